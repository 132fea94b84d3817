/*
 * Static entry points for setting up the reporting and config layers and for sending events.
 * initSdk copies the InitConfig values into SdkSettings, ConfigProvider and SdkCore. reportEvent,
 * reportSource and reportWithJson all end in EventReporter.report. fetchCachedValue reads a cached
 * value on a background thread and also registers for later updates of the same key.
 */
package com.ads.sdk;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 报表上报相关工具类。
 */
public class ReportUtils {

    /**
     * 回调
     */
    public interface StringCallback {
        /**
         * SDK 回调
         *
         * @param type     类型
         * @param response 描述
         */
        void onResult(String type, String response);
    }

    /**
     * 初始化 SDK
     *
     * @param initConfig 初始化配置
     */
    public static void initSdk(InitConfig initConfig) {
        SdkSettings.setSourceId(initConfig.sourceId);
        // Each URL reads initConfig.baseUrl at call time, so later changes to that field change
        // the URLs. Token and refresh-token share one path: a baseUrl of B gives B + "/api/tokens"
        // for both.
        ConfigProvider.setUrlProvider(new ConfigProvider.UrlProvider() {
            @Override
            public String getTokenUrl() {
                return initConfig.baseUrl + "/api/tokens";
            }

            @Override
            public String getFeedbackUrl() {
                return initConfig.baseUrl + "/feedback";
            }

            @Override
            public String getDataUrl() {
                return initConfig.baseUrl + "/api/data";
            }

            @Override
            public String getRefreshTokenUrl() {
                return initConfig.baseUrl + "/api/tokens";
            }
        });
        ConfigProvider.setAppId(initConfig.appId);
        ConfigProvider.init(initConfig.context, initConfig.useCache);
        ConfigProvider.setLogEnabled(initConfig.enableLog);
        SdkCore.RequestConfig requestConfig = new SdkCore.RequestConfig();
        // The path is getPath plus "/get"; a null getPath gives "null/get".
        requestConfig.path = initConfig.getPath + "/get";
        requestConfig.context = initConfig.context;
        requestConfig.debug = initConfig.debug;
        // Reads the package name from the context set just above, so a null context throws here.
        requestConfig.packageName = requestConfig.context.getPackageName();
        requestConfig.appId = initConfig.appId;
        SdkCore.start(requestConfig);
    }

    /**
     * 上报事件
     *
     * @param context 上下文
     * @param key     key
     * @param value   val
     */
    public static void reportEvent(Context context, String key, String value) {
        EventReporter.getInstance(context).report(key, 0, 1, 4, value);
    }

    /**
     * 上报一次来源视频的播放
     *
     * @param sourceId 视频的来源 id
     */
    public static void reportSource(String sourceId) {
        reportEvent(AppInfo.getContext(), "video_source_play", sourceId);
    }

    /**
     * 上报事件
     *
     * @param context 上下文
     * @param key     key
     * @param json    包含值的json
     */
    public static void reportWithJson(Context context, String key, JSONObject json) {
        // A null JSON object is sent as the text "null" rather than skipped.
        String data = json != null ? json.toString() : "null";
        reportEvent(context, key, data);
    }

    /**
     * 读取缓存值并监听更新
     *
     * @param key      请求的key
     * @param callback 回调
     */
    public static void fetchCachedValue(final String key, final StringCallback callback) {
        // The cache read runs off the calling thread, and an empty value is not delivered, so a
        // callback may first hear of a key only through the listener.
        runAsync(new Runnable() {
            @Override
            public void run() {
                String cacheData = SdkCore.readCache(key);
                if (!TextUtils.isEmpty(cacheData)) {
                    callback.onResult(key, cacheData);
                }
            }
        });
        // The listener is registered at once, not after the cache read, so an update may reach the
        // callback before or after the cached value.
        SdkCore.registerListener(key, new SdkCore.DataListener() {
            @Override
            public void onData(final String dataKey, final String data) {
                callback.onResult(dataKey, data);
            }
        });
    }

    /**
     * 线程运行相关
     *
     * @param runnable 可运行对象
     */
    public static void runAsync(Runnable runnable) {
        ThreadUtils.execute(runnable);
    }

    /**
     * 系统相关信息
     *
     * @param context 上下文
     * @return 系统信息字符串
     */
    public static String getSystemInfo(Context context) {
        return DeviceInfo.getInfo(context);
    }

    /**
     * 初始化配置类，自定义上报的主机等信息
     */
    public static class InitConfig {
        /**
         * 上下文
         */
        public Context context;
        /**
         * id
         */
        public String appId;
        /**
         * 上报基础url
         */
        public String baseUrl;
        /**
         * 上报后续路径
         */
        public String getPath;
        /**
         * 是否使用缓存，默认 false
         */
        public boolean useCache = false;
        /**
         * 是否启用日志
         */
        public boolean enableLog = false;
        /**
         * 是否debug
         */
        public boolean debug;
        /**
         * source_id
         */
        public int sourceId;
    }
}
