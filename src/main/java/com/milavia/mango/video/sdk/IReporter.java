package com.milavia.mango.video.sdk;

import java.util.Map;

/** Receives the video part's events; the app forwards plays to its analytics. */
public interface IReporter {
    /**
     * Implemented by the host app and given through VideoConfig.setReporter.
     */
    void reportEvent(String event);

    void reportEventObject(String event, Map<String, Object> attrs);

    void reportPlay(String videoId, String videoTitle, String videoUrl, boolean portrait);
}
