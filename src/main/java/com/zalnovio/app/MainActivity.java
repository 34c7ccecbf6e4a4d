/*
 * Starts the app. onCreate lays out the screen, loads the logo and binds the logging IAnalytics
 * into the shared Injector. It then builds an AdMobAdManager from the raw JSON ads configuration
 * and asks it to load ads. The activity is that manager's delegate: the manager gets its context
 * from it and hands each banner to displayBannerAd. The resume, pause, stop and
 * configuration-change callbacks are all passed on to the same manager, so onCreate must have
 * created it first.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.Analytics.LogAnalytics;
import com.zalnovio.app.ads.AdManager.AdMobAdManager;
import com.zalnovio.app.ads.AdsConfiguration;
import com.zalnovio.app.ads.IAdManager;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.utils.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start: shows the logo and the ads.
 */
public class MainActivity extends Activity implements IAdManager.ManagerDelegate {

    private IAdManager mAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImageLoader.getInstance().loadImage(findViewById(R.id.logo), R.raw.logo);

        // This is bound before the ad manager exists. Injector.inject casts whatever the map
        // holds, so a lookup of IAnalytics made earlier would return null.
        Injector.getInstance().bind(IAnalytics.class, new LogAnalytics());
        mAdManager = new AdMobAdManager(this, new AdsConfiguration(readJson(R.raw.ads_configuration)));
        mAdManager.loadAds();
    }

    private JSONObject readJson(int resourceId) {
        try (InputStream in = getResources().openRawResource(resourceId)) {
            // The "\\A" delimiter matches only at the start of input, so the scanner's single
            // token is the whole stream, decoded as UTF-8.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            // A read or parse failure is rethrown unchecked with the resource id, so the activity
            // fails at start rather than run with no ads configuration.
            throw new IllegalStateException("unreadable raw resource " + resourceId, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdManager.resume();
    }

    @Override
    protected void onPause() {
        mAdManager.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mAdManager.stop();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAdManager.onConfigurationChange(newConfig);
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public void displayBannerAd(View bannerView) {
        ViewGroup container = findViewById(R.id.banner_container);
        container.removeAllViews();
        // Clearing the container first means a repeated call replaces the banner instead of
        // stacking a second one. The banner fills the width, and its height comes from the ad
        // manager.
        container.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAdManager.getHeight()));
    }
}
