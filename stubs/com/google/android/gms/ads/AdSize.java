/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (an ad service, not rebuilt here): only the
 * smart banner size, which the stand-in AdView draws as a full-width bar.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
