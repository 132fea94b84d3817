// Stand-in for the vendor's ad SDK (FunAdSdk): a loaded native ad. The stand-in never loads one.
package com.milavia.ad.sdk;

public interface FunNativeAd {
    String getSid();
}
