package com.milavia.mango.video.sdk;

import android.util.SparseArray;

import com.milavia.mango.video.entity.CustomChannel;

/** Lets the host app drop channels and insert its own pages between them. */
public interface VideoChannelCustomer {
    /** True drops the channel; VideoFragment passes the channel's name. */
    boolean filter(String channelName);

    /** The host's own channels, keyed by the tab position to insert them at. */
    SparseArray<CustomChannel> inserts();
}
