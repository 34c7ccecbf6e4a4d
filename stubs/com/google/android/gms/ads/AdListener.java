/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (an ad service, not rebuilt here): the ad
 * events, each doing nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
