/*
 * Downloads a URL into a local file with a shared OkHttp client and reports the outcome as a
 * Boolean on the main thread. The call is asynchronous. A successful response with a body replaces
 * any file at the path with the streamed bytes and posts true. A network failure, a non-success
 * response or an exception while writing each post false. fileExists lets callers check the path
 * for an earlier download.
 */
package com.ads.sdk;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * 基于 {@link okhttp3.OkHttpClient}的文件下载器.
 */
public class HttpDownloader {
    /**
     * Built on first use by getClient and then reused for every download.
     */
    public static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connect, read and write each time out after 60 seconds, and failed connections are
            // retried.
            client = builder.connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return client;
    }

    /**
     * 下载一个文件.
     *
     * @param url      下载链接
     * @param filePath 本地文件保存位置
     * @param callback 下载结果回调
     */
    public static void downloadFile(String url, final String filePath, final ResultCallback<Boolean> callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = getClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a worker thread, so the result is posted to the main
                // thread.
                MainThreadExecutor.post(() -> notifyFailed(callback));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    int length;
                    byte[] buf = new byte[2048];
                    InputStream ins = null;
                    FileOutputStream fos = null;
                    try {
                        ins = response.body().byteStream();
                        File file = new File(filePath);
                        // The results of delete and createNewFile are ignored; the
                        // FileOutputStream opens or creates the file itself, and any failure there
                        // lands in the catch below.
                        if (file.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                        }
                        //noinspection ResultOfMethodCallIgnored
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        // read returns -1 at end of stream; up to 2048 bytes are copied per pass.
                        while ((length = ins.read(buf)) != -1) {
                            fos.write(buf, 0, length);
                        }
                        MainThreadExecutor.post(() -> notifySuccess(callback));
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainThreadExecutor.post(() -> notifyNotFound(callback));
                    } finally {
                        if (ins != null) {
                            Util.closeQuietly(ins);
                        }
                        if (fos != null) {
                            Util.closeQuietly(fos);
                        }
                    }
                } else {
                    // No body is read on this path, so the response is closed to release its
                    // connection.
                    response.close();
                    MainThreadExecutor.post(() -> notifyError(callback));
                }
            }
        });
    }

    /**
     * The four notify methods differ only in name: success passes true, the other three pass
     * false, and each skips a null callback.
     */
    private static void notifySuccess(ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    private static void notifyError(ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    private static void notifyFailed(ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    private static void notifyNotFound(ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * 文件是否存在.
     *
     * @param filePath 本地文件路径
     * @return 该文件是否存在
     */
    public static boolean fileExists(String filePath) {
        // Null or empty paths return false without touching the file system.
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        return file.exists();
    }
}
