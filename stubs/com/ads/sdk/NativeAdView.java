// Stand-in for the ad SDK's native-ad view: it shows the ad's sid as text (the stand-in SDK never loads
// an ad, so nothing reaches it).
package com.ads.sdk;

import android.content.Context;
import android.widget.TextView;

import com.milavia.ad.sdk.FunNativeAd;
import com.milavia.mango.video.ad.SimpleAdInteractionListener;

public class NativeAdView extends TextView {
    public NativeAdView(Context context) {
        super(context);
    }

    public void bindAd(FunNativeAd ad, SimpleAdInteractionListener listener) {
        setText(ad.getSid());
        listener.onAdShow(ad.getSid());
    }
}
