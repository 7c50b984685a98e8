/*
 * Stand-in for Google Mobile Ads (play-services-ads, old API), which is not available here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
