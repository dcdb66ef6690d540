package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner listener (an ad service, not rebuilt here).
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
