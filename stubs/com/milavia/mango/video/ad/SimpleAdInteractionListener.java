// Stand-in for the video SDK's ad glue over the vendor's ad SDK: the ad listener, with no-op defaults.
package com.milavia.mango.video.ad;

public class SimpleAdInteractionListener {
    public void onAdShow(String sid) {
    }

    public void onAdClose(String sid) {
    }

    public void onAdError(String error) {
    }
}
