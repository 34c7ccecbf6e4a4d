package com.zalnovio.app.ads.AdManager;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Helpers shared by the ad managers.
 */
public final class AdsUtils {

    private AdsUtils() {
    }

    /**
     * the full-screen slot of the screen as it is now: 4 in landscape, 2 otherwise
     */
    public static int getFullScreenSlot(Activity activity) {
        // Read on each call, so it follows rotations; square or undefined orientation gives 2.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
    }
}
