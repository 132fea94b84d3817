/*
 * A process-wide singleton holding the video module's host settings: image loader, reporter, ad
 * sids by key, download path, token and channel callbacks. Ad sids live in sidsMap and are read
 * through getSid, for example by the video home fragment; ratios, intervals and flags go to
 * SpHelper instead. init keeps the application context, applies a VideoConfig, sets up the
 * back-press manager and starts a timer that reports play records. The getters for channel,
 * download path and token fall back to defaults when nothing was set.
 */
package com.milavia.mango.video.sdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ads.sdk.AppInfo;
import com.ads.sdk.BackPressManager;
import com.ads.sdk.ConfigBuilder;
import com.ads.sdk.DeviceUtils;
import com.ads.sdk.LogUtils;
import com.ads.sdk.SpHelper;
import com.ads.sdk.VideoRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Keep
public class VideoSdk {
    private Timer timer;
    private TimerTask timerTask;

    /**
     * The instance is created when the holder class is first initialised, which happens on the
     * first getInstance call.
     */
    public static class InstanceHolder {
        public static VideoSdk instance = new VideoSdk();
    }

    public static VideoSdk getInstance() {
        return InstanceHolder.instance;
    }

    private Context appContext;
    private IImageLoader imageLoader;
    private IReporter reporter;
    private String channel;
    private String downloadPath;
    private String loadingText;
    private String token;
    private Map<String, String> sidsMap = new HashMap<>();
    private List<String> searchHotWords = new ArrayList<>();

    private VideoChannelChangeListener videoChannelChangeListener;
    private VideoChannelCustomer videoChannelCustomer;

    private VideoSdk() {
    }

    public String getChannel() {
        // An empty or unset channel reads as "default".
        if (TextUtils.isEmpty(channel)) {
            return "default";
        }
        return channel;
    }

    public Context getContext() {
        return appContext;
    }

    public String getDownloadPath() {
        // Falls back to the public Downloads directory and stores it, so later calls return that
        // path until setDownloadPath changes it.
        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        return downloadPath;
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }

    public String getLoadingText() {
        return loadingText;
    }

    public IReporter getReporter() {
        return reporter;
    }

    public List<String> getSearchHotWords() {
        return searchHotWords;
    }

    public String getSid(String key) {
        // Returns null for an unknown key, or when a config without a sid map has replaced the
        // map.
        return sidsMap == null ? null : sidsMap.get(key);
    }

    public String getToken() {
        // While no token is set, the device token is fetched on every call and is not stored.
        if (TextUtils.isEmpty(token)) {
            return DeviceUtils.getDeviceToken();
        }
        return token;
    }

    public VideoChannelChangeListener getVideoChannelChangeListener() {
        return videoChannelChangeListener;
    }

    public VideoChannelCustomer getVideoChannelCustomer() {
        return videoChannelCustomer;
    }

    public void init(Context context, VideoConfig config) {
        // Only the application context is kept, so a passed Activity is not held.
        appContext = context.getApplicationContext();
        setVideoConfig(config);
        // The back-press manager is always configured with debug on.
        BackPressManager.init(ConfigBuilder.create().setContext(AppInfo.getContext()).setDebug(true).build());
        startVideoPlayRecordReportTask();
    }

    public void setAdEnable(boolean adEnable) {
        SpHelper.setAdEnable(adEnable);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public void setLogEnable(boolean debug) {
        LogUtils.setEnabled(debug);
    }

    public void setReporter(IReporter reporter) {
        this.reporter = reporter;
    }

    public void setSearchHotWords(List<String> searchHotWords) {
        this.searchHotWords = searchHotWords;
    }

    private void putSids(String key, String sid) {
        // Recreates the map when setVideoConfig left it null, so the per-slot setters keep
        // working.
        if (sidsMap == null) {
            sidsMap = new HashMap<>();
        }
        sidsMap.put(key, sid);
    }

    public void setTinyVideoDrawAdConfig(String sid) {
        putSids("sid_tiny_video_draw", sid);
    }

    public void setTinyVideoPlayingConfig(String sid, float ratio) {
        putSids("sid_tiny_video_playing", sid);
        SpHelper.setTinyVideoPlayingRatio(ratio);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoChannelChangeListener(VideoChannelChangeListener listener) {
        this.videoChannelChangeListener = listener;
    }

    public void setVideoChannelCustomer(VideoChannelCustomer customer) {
        this.videoChannelCustomer = customer;
    }

    public void setVideoConfig(VideoConfig config) {
        // A null config changes nothing.
        if (config == null) {
            return;
        }
        imageLoader = config.imageLoader;
        reporter = config.reporter;
        downloadPath = config.downloadPath;
        // Replaces the whole sid map, so sids put by the per-slot setters before this call are
        // dropped; later setters write into the config's map.
        sidsMap = config.sidsMap;
        LogUtils.setEnabled(config.logEnable);
        SpHelper.setAdEnable(config.adEnable);
        SpHelper.setVideoStartAdRatio(config.videoStartAdRatio);
        SpHelper.setTinyVideoPlayingRatio(config.tinyVideoPlayingRatio);
        SpHelper.setVideoStartOrEndAdDuration(config.videoStartOrEndAdDuration);
        SpHelper.setVideoPlayingAdInterval(config.videoPlayingAdInterval);
        SpHelper.setVideoDetailAdInterval(config.videoDetailAdInterval);
    }

    /**
     * The detail interval is also set by setVideoConfig; whichever of the two runs last wins.
     */
    public void setVideoDetailAdConfig(String sid, int detailAdInterval) {
        putSids("sid_video_detail_list", sid);
        SpHelper.setVideoDetailAdInterval(detailAdInterval);
    }

    public void setVideoDownloadAdConfig(String sid) {
        putSids("sid_video_download", sid);
    }

    public void setVideoListAdConfig(String sid) {
        putSids("sid_video_list", sid);
    }

    public void setVideoPlayingAdConfig(String sid, int interval) {
        putSids("sid_video_playing", sid);
        SpHelper.setVideoPlayingAdInterval(interval);
    }

    public void setVideoSearchAdConfig(String sid) {
        putSids("sid_search", sid);
    }

    public void setVideoStartAdConfig(float ratio) {
        SpHelper.setVideoStartAdRatio(ratio);
    }

    public void setVideoStartOrEndAdConfig(String sid, int durationMS) {
        putSids("sid_video_end", sid);
        SpHelper.setVideoStartOrEndAdDuration(durationMS);
    }

    private void startVideoPlayRecordReportTask() {
        // Cancels any earlier task and timer, so calling init again leaves only one reporting
        // timer running.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                VideoRequest.reportPlayRecord();
            }
        };
        // The first report comes one full period after init rather than at once, then repeats at a
        // fixed rate on the timer's own thread.
        timer = new Timer();
        //5分钟汇报一次
        timer.scheduleAtFixedRate(timerTask, 300000L, 300000L);
    }
}
