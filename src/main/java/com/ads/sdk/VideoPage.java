package com.ads.sdk;

import com.milavia.mango.video.entity.Video;

import java.util.List;

/** A page of videos from the video server: a channel's feed page, a tiny-video page or search results. */
public class VideoPage {
    /**
     * Null when the answer has no videos field.
     */
    public List<Video> videos;
    /** The feed page to go on with; 0 when the feed has no more. */
    public int page;
    /** The tiny-video page to go on with; 0 when there are no more. */
    public int cursor;
}
