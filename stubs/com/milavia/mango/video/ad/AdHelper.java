// Stand-in for the video SDK's ad glue over the vendor's ad SDK: there are no ads, so showing one
// reports "no ad" to the listener at once.
package com.milavia.mango.video.ad;

import android.app.Activity;

import com.milavia.ad.sdk.FunAdSdk;
import com.milavia.ad.sdk.FunAdSlot;
import com.milavia.ad.sdk.FunSimpleAdLoadListener;

public final class AdHelper {
    private AdHelper() {
    }

    public static void loadAd(Activity activity, String sid) {
        FunAdSdk.getAdFactory().loadAd(activity, new FunAdSlot.Builder().setSid(sid).build(),
                new FunSimpleAdLoadListener());
    }

    public static void showAd(Activity activity, String sid, SimpleAdInteractionListener listener) {
        if (listener != null) {
            listener.onAdError("no ad");
        }
    }
}
