/*
 * Callbacks through which the host learns the channel list and which tab the user selects.
 */
package com.milavia.mango.video.sdk;

import androidx.annotation.Keep;

import com.milavia.mango.video.entity.Channel;

import java.util.List;

@Keep
public interface VideoChannelChangeListener {

    void onChannelsLoaded(List<Channel> channels);

    @Keep
    void onChannelChanged(String channelId, String channelName, int position);
}
