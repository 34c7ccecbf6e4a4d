package com.zalnovio.app.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

/**
 * Loads and shows banner and full-screen ads for the screen that its delegate gives.
 */
public interface IAdManager {

    /**
     * The screen that shows the ads.
     */
    public interface ManagerDelegate {

        public Activity getActivityContext();

        /**
         * MainActivity replaces whatever the banner container holds with this view.
         */
        public void displayBannerAd(View bannerView);
    }

    public void loadAds();

    public void resume();

    public void pause();

    public void stop();

    /**
     * height of the banner, in layout params terms
     */
    public int getHeight();

    /**
     * AdMobAdManagerTest expects a new banner here only when ads and bar ads are both enabled.
     */
    public void onConfigurationChange(Configuration newConfig);
}
