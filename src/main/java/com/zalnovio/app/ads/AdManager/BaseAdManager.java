package com.zalnovio.app.ads.AdManager;

import android.view.View;

import com.zalnovio.app.ads.AdsConfiguration;
import com.zalnovio.app.ads.IAdManager;

/**
 * Holds the delegate, the configuration and the ad state, and loads the kinds of ads that the
 * configuration enables.
 */
public abstract class BaseAdManager implements IAdManager {

    protected IAdManager.ManagerDelegate mDelegate;
    protected AdsConfiguration mConfiguration;
    protected View mBannerView;
    protected Object mFullView;
    protected boolean mCurrentlyDisplaying;
    protected long mFullAdLoadingStart;

    public BaseAdManager(IAdManager.ManagerDelegate delegate, AdsConfiguration configuration) {
        mDelegate = delegate;
        mConfiguration = configuration;
        // This runs inside the super constructor, before subclass field initializers, so a field
        // given a value at its declaration overwrites what is set here.
        additionalInitialization();
    }

    /**
     * runs at the end of the constructor, before any load
     */
    protected abstract void additionalInitialization();

    protected abstract void loadBannerAds();

    protected abstract void loadFullScreenAd();

    @Override
    public void loadAds() {
        // A null configuration or a false enabled flag loads nothing; each kind also needs its own
        // flag.
        if (mConfiguration != null && mConfiguration.isEnabled()) {
            if (mConfiguration.isBarAdEnabled()) {
                loadBannerAds();
            }
            if (mConfiguration.isFullAdEnabled()) {
                loadFullScreenAd();
            }
        }
    }
}
