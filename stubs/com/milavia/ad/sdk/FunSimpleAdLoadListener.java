// Stand-in for the vendor's ad SDK (FunAdSdk): the load listener, with no-op defaults.
package com.milavia.ad.sdk;

public class FunSimpleAdLoadListener {
    public void onAdLoaded(String sid) {
    }

    public void onError(String sid, String message) {
    }
}
