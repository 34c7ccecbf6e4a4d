/*
 * Reads ad unit IDs from the configuration's meta JSON into a map keyed by slot number, then uses
 * them to request AdMob interstitial and banner ads. additionalInitialization must fill mUnitIds
 * first, because both load methods return at once while the map is null. The interstitial path
 * uses mCurrentlyDisplaying and mFullView as a guard so that only one full-screen request runs at
 * a time, and the ad listener clears that guard when the ad fails, closes, leaves the app or
 * arrives too late. Ad views are built and shown inside runOnUiThread on the delegate's activity.
 * A banner is built once, kept in mBannerView and handed to the delegate when it loads; a
 * configuration change drops it so a new one is built.
 */
package com.zalnovio.app.ads.AdManager;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.ads.AdsConfiguration;
import com.zalnovio.app.ads.IAdManager;
import com.zalnovio.app.core.Injector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMobAdManager extends BaseAdManager {

    private static final String TAG = "AdMobAdManager";

    private static final String SLOT_KEY = "slot";
    private static final String AD_UNIT_ID_KEY = "adUnitID";
    private static final String SLOTS_KEY = "slots";

    /**
     * Maps a slot number to an ad unit ID. It stays null when there is no meta, or when there is
     * no slots array and the top-level ID is blank; both loaders then do nothing.
     */
    private Map<Integer, String> mUnitIds;

    public AdMobAdManager(IAdManager.ManagerDelegate delegate, AdsConfiguration configuration) {
        super(delegate, configuration);
    }

    @Override
    protected void additionalInitialization() {
        if (mConfiguration != null && mConfiguration.getMeta() != null) {
            JSONObject meta = mConfiguration.getMeta();
            JSONArray slots = meta.optJSONArray(SLOTS_KEY);
            // Array form: each entry gives its own slot number and unit ID, and a later entry with
            // the same slot overwrites an earlier one.
            if (slots != null) {
                int slotsCount = slots.length();
                mUnitIds = new HashMap<Integer, String>();
                for (int i = 0; i < slotsCount; i++) {
                    JSONObject slot = slots.optJSONObject(i);
                    if (slot != null) {
                        int slotId;
                        try {
                            // A missing or null slot becomes -1, which the check below drops. A
                            // non-numeric slot throws JSONException, and the empty catch skips
                            // only that entry. For example,
                            // [{"slot":2,"adUnitID":"a"},{"adUnitID":"b"}] gives {2:"a"}.
                            slotId = slot.isNull(SLOT_KEY) ? -1 : slot.getInt(SLOT_KEY);
                            String unitId = ParseUtils.getStringValueNotNull(slot, AD_UNIT_ID_KEY, null);
                            if (unitId != null && slotId >= 0) {
                                mUnitIds.put(slotId, unitId);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            } else {
                // Single-ID form: one ID is stored under several slots. Bar ads add slot 1, and
                // full ads add slots 2 and 4. With both enabled the map is {1:id, 2:id, 4:id}.
                // With neither enabled the map is empty but not null, so the loaders find no ID.
                String unitId = ParseUtils.getStringValueNotNull(meta, AD_UNIT_ID_KEY, null);
                if (!Utils.Strings.isBlankString(unitId)) {
                    mUnitIds = new HashMap<Integer, String>();
                    if (mConfiguration.isBarAdEnabled()) {
                        mUnitIds.put(1, unitId);
                    }
                    if (mConfiguration.isFullAdEnabled()) {
                        mUnitIds.put(2, unitId);
                        mUnitIds.put(4, unitId);
                    }
                }
            }
        }
    }

    @Override
    protected void loadFullScreenAd() {
        Utils.Log.w(TAG, "should load full ad: " + (!mCurrentlyDisplaying) + " id: " + this);
        if (mUnitIds == null) {
            return;
        }

        // A request starts only when no interstitial is held and none is in progress.
        if (mFullView == null && !mCurrentlyDisplaying) {
            String unitId = mUnitIds.get(AdsUtils.getFullScreenSlot(mDelegate.getActivityContext()));
            // Falls back to slot 2 when the slot chosen for the current activity has no ID.
            if (Utils.Strings.isBlankString(unitId)) {
                unitId = mUnitIds.get(2);
            }
            if (!Utils.Strings.isBlankString(unitId)) {
                // The flag is set before the work is posted to the UI thread, so a second call
                // made before the runnable runs returns early.
                mCurrentlyDisplaying = true;
                final String fullUnitId = unitId;
                mFullAdLoadingStart = System.currentTimeMillis();
                mDelegate.getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.Log.w(TAG, "loading full ad: " + mCurrentlyDisplaying);
                        final InterstitialAd fullAd = new InterstitialAd(mDelegate.getActivityContext());
                        fullAd.setAdUnitId(fullUnitId);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        fullAd.loadAd(adRequest);
                        fullAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Utils.Log.w(TAG, "error while trying to load full ad, error code: " + errorCode);
                                // Clearing both fields lets the next loadFullScreenAd call try
                                // again.
                                mFullView = null;
                                mCurrentlyDisplaying = false;
                            }

                            @Override
                            public void onAdLeftApplication() {
                                mFullView = null;
                                mCurrentlyDisplaying = false;
                            }

                            @Override
                            public void onAdOpened() {
                                Utils.Log.w(TAG, "presenting full ad");
                                Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder().category(0).action(7).build());
                            }

                            @Override
                            public void onAdLoaded() {
                                Utils.Log.w(TAG, "full ad received: " + mFullAdLoadingStart);
                                // The ad is shown only if loading took less than the configured
                                // timespan. For example, with a start at 1000 ms and a load at
                                // 4000 ms, the elapsed time is 3000 ms: a timespan of 5000 shows
                                // the ad, and a timespan of 2000 discards it and resets the state.
                                boolean shouldDisplay = (System.currentTimeMillis() - mFullAdLoadingStart < mConfiguration.getFullAdShowTimespan());
                                if (shouldDisplay) {
                                    if (mDelegate != null) {
                                        mDelegate.getActivityContext().runOnUiThread(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                Utils.Log.w(TAG, "full ad will be shown");
                                                fullAd.show();
                                            }
                                        });
                                    }
                                } else {
                                    Utils.Log.w(TAG, "full ad will not be shown. too much time past");
                                    mFullView = null;
                                    mCurrentlyDisplaying = false;
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                mFullView = null;
                                mCurrentlyDisplaying = false;
                            }
                        });

                        // Set at the end of the UI-thread runnable; until then mFullView is null,
                        // but the flag already blocks new requests.
                        mFullView = fullAd;
                    }
                });
            }
        }
    }

    @Override
    protected void loadBannerAds() {
        // A non-null mBannerView blocks reloading; only onConfigurationChange clears it.
        if (mUnitIds == null || mBannerView != null) {
            return;
        }
        // Banners always use slot 1.
        final String unitId = mUnitIds.get(1);
        if (!Utils.Strings.isBlankString(unitId)) {
            mDelegate.getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.Log.w(TAG, "loading banners");
                    final AdView adView = new AdView(mDelegate.getActivityContext());
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(unitId);
                    // Stored before the load finishes, so calls made while the request is pending
                    // return early.
                    mBannerView = adView;

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Utils.Log.w(TAG, "error while trying to load banner ad, error code: " + errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                        @Override
                        public void onAdOpened() {
                            Utils.Log.w(TAG, "presenting banner ad");
                            // Records the same analytics event (category 0, action 7) as an opened
                            // interstitial.
                            Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder().category(0).action(7).build());
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdLoaded() {
                            mDelegate.getActivityContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.Log.w(TAG, "displaying banner ads");
                                    // Passes the mBannerView field, not the local adView, to the
                                    // delegate.
                                    mDelegate.displayBannerAd(mBannerView);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * No work is done on resume, pause or stop; the AdView is not paused, resumed or destroyed
     * here.
     */
    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public int getHeight() {
        // Reports the layout constant WRAP_CONTENT rather than a pixel height, so the container
        // sizes itself to the SMART_BANNER view.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onConfigurationChange(Configuration newConfig) {
        // Only when ads and bar ads are enabled. Clearing mBannerView lets loadBannerAds pass its
        // guard and build a new AdView, since a smart banner's size depends on the screen width of
        // the new configuration.
        if (mConfiguration != null && mConfiguration.isEnabled() && mConfiguration.isBarAdEnabled()) {
            mBannerView = null;
            loadBannerAds();
        }
    }

}
