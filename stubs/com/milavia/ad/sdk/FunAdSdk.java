// Stand-in for the vendor's ad SDK (FunAdSdk), which no registry serves: it has no ads, so every load
// reports "no ad" to its listener at once and no ad is ever ready.
package com.milavia.ad.sdk;

import android.app.Activity;
import android.util.Log;

public final class FunAdSdk {
    private static final AdFactory FACTORY = new AdFactory();

    private FunAdSdk() {
    }

    public static AdFactory getAdFactory() {
        return FACTORY;
    }

    /** Loads, checks and drops the ads of a slot (sid). */
    public static final class AdFactory {
        public void loadAd(Activity activity, FunAdSlot slot, FunSimpleAdLoadListener listener) {
            listener.onError(slot.getSid(), "no ad");
        }

        public boolean isAdReady(String sid) {
            return false;
        }

        public void destroyAd(String sid) {
            Log.d("FunAdSdk", "ad SDK stand-in: nothing to destroy for " + sid);
        }
    }
}
