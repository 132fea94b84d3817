package com.milavia.mango.video.entity;

import androidx.annotation.Keep;

/** A tab of the video part: the channel's id and its shown name. */
@Keep
public class Channel {
    public String id;
    public String name;
}
