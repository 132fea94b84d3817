package com.milavia.mango.video.sdk;

import java.util.HashMap;
import java.util.Map;

/** The video part's settings, given once to VideoSdk.init. */
public class VideoConfig {
    public IImageLoader imageLoader;
    public IReporter reporter;
    public String downloadPath;
    /**
     * Keyed by slot name, for example sid_video_playing. Setting the same slot again overwrites
     * its id.
     */
    public Map<String, String> sidsMap = new HashMap<>();
    public boolean logEnable;
    public boolean adEnable;
    public float videoStartAdRatio;
    public float tinyVideoPlayingRatio;
    public int videoStartOrEndAdDuration;
    public int videoPlayingAdInterval;
    public int videoDetailAdInterval;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final VideoConfig config = new VideoConfig();

        public Builder setImageLoader(IImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder setReporter(IReporter reporter) {
            config.reporter = reporter;
            return this;
        }

        public Builder setDownloadPath(String downloadPath) {
            config.downloadPath = downloadPath;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            config.logEnable = logEnable;
            return this;
        }

        public Builder setAdEnable(boolean adEnable) {
            config.adEnable = adEnable;
            return this;
        }

        public Builder setVideoListAdConfig(String sid) {
            config.sidsMap.put("sid_video_list", sid);
            return this;
        }

        /**
         * The id and the interval are set together. A second call replaces both.
         */
        public Builder setVideoPlayingAdConfig(String sid, int interval) {
            config.sidsMap.put("sid_video_playing", sid);
            config.videoPlayingAdInterval = interval;
            return this;
        }

        public Builder setVideoDetailAdConfig(String sid, int interval) {
            config.sidsMap.put("sid_video_detail_list", sid);
            config.videoDetailAdInterval = interval;
            return this;
        }

        /**
         * One id serves both the start and the end ad, under the key sid_video_end.
         */
        public Builder setVideoStartOrEndAdConfig(String sid, int duration) {
            config.sidsMap.put("sid_video_end", sid);
            config.videoStartOrEndAdDuration = duration;
            return this;
        }

        public Builder setVideoStartAdConfig(float ratio) {
            config.videoStartAdRatio = ratio;
            return this;
        }

        public Builder setVideoDownloadAdConfig(String sid) {
            config.sidsMap.put("sid_video_download", sid);
            return this;
        }

        /**
         * Returns the builder's own object, not a copy. Setters called on this builder afterwards
         * still change it.
         */
        public VideoConfig build() {
            return config;
        }
    }
}
