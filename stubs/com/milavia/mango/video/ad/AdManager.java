// Stand-in for the video SDK's native-ad slots over the vendor's ad SDK: a slot loads nothing, so it
// never has a native ad to give.
package com.milavia.mango.video.ad;

import android.app.Activity;
import android.content.Context;

import com.milavia.ad.sdk.FunAdSdk;
import com.milavia.ad.sdk.FunAdSlot;
import com.milavia.ad.sdk.FunNativeAd;
import com.milavia.ad.sdk.FunSimpleAdLoadListener;

public final class AdManager {
    private final String sid;

    private AdManager(String sid) {
        this.sid = sid;
    }

    /** The native-ad slot of a sid. */
    public static AdManager get(String sid) {
        return new AdManager(sid);
    }

    public static void destroy(String sid) {
        FunAdSdk.getAdFactory().destroyAd(sid);
    }

    public void load(Activity activity) {
        FunAdSdk.getAdFactory().loadAd(activity, new FunAdSlot.Builder().setSid(sid).build(),
                new FunSimpleAdLoadListener());
    }

    /** The slot's loaded ad, or null when none is ready. */
    public FunNativeAd getNativeAd(Context context) {
        return null;
    }
}
