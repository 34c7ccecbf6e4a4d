/*
 * Drives AdMobAdManager directly, with the launched MainActivity as delegate. Each test builds its
 * own manager from inline JSON and reads the outcome from the banner container and from the log.
 * Ad loads answer through tasks posted to the main looper, so tests idle it before asserting.
 * Analytics records are counted as the lines LogAnalytics writes, and full ad loads as the
 * manager's "loading full ad" lines. launch() clears both after MainActivity's own start, so only
 * each test's work is counted.
 */
package com.zalnovio.app.ads.AdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.zalnovio.app.MainActivity;
import com.zalnovio.app.R;
import com.zalnovio.app.ads.AdsConfiguration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * AdMobAdManager's jobs, with the launched MainActivity as the delegate and the ads stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdManagerTest {

    /**
     * Meta with only a top-level adUnitID, which the tests expect to serve whichever kinds of ad
     * are enabled.
     */
    private static final String ONE_ID = "{\"adUnitID\":\"unit\"}";

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void launch() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Lets MainActivity's own banner finish loading before the container is cleared, so it
        // cannot arrive later and be counted by a test.
        idle();
        // forget what MainActivity's own start showed and logged
        ((ViewGroup) mActivity.findViewById(R.id.banner_container)).removeAllViews();
        ShadowLog.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The JSON is built by concatenation, so meta must already be JSON text. For example, (true,
     * false, true, 0, ONE_ID) gives
     * {"enabled":true,"barAdEnabled":false,"fullAdEnabled":true,"fullAdShowTimespan":0,"meta":{"adUnitID":"unit"}}.
     */
    private AdMobAdManager manager(boolean enabled, boolean bar, boolean full, long timespan, String meta) throws Exception {
        return new AdMobAdManager(mActivity, new AdsConfiguration(new JSONObject("{\"enabled\":" + enabled + ",\"barAdEnabled\":" + bar
                + ",\"fullAdEnabled\":" + full + ",\"fullAdShowTimespan\":" + timespan + ",\"meta\":" + meta + "}")));
    }

    /**
     * Returns null when the container is empty, so assertNull(banner()) means no banner was shown.
     */
    private View banner() {
        ViewGroup container = mActivity.findViewById(R.id.banner_container);
        return container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    /** analytics records, as the IAnalytics implementation bound by MainActivity logs them */
    private static long records() {
        // Only records with category 0 and action 7 count, which is the record these tests expect
        // the manager to send; other lines under the tag are ignored.
        return ShadowLog.getLogsForTag("Analytics").stream().filter(log -> log.msg.equals("category: 0 action: 7")).count();
    }

    private static long fullAdLoads() {
        return ShadowLog.getLogsForTag("AdMobAdManager").stream().filter(log -> log.msg.startsWith("loading full ad")).count();
    }

    private void rotateToLandscape() {
        // "+land" adds the landscape qualifier, and configurationChange delivers the change to the
        // activity. From then on getFullScreenSlot returns 4 instead of 2.
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange();
        idle();
    }

    @Test
    public void slotsWinOverAdUnitIdAndBadEntriesAreDroppedAlone() throws Exception {
        // Four of the entries are skipped one by one: the null slot, the missing slot, the missing
        // id and the non-numeric slot. Only slot 2, the portrait full-screen slot, is used, so one
        // full ad is recorded. No banner appears, even though bar ads are on and a top-level id is
        // present.
        manager(true, true, true, 5000, "{\"adUnitID\":\"top\",\"slots\":[{\"slot\":null,\"adUnitID\":\"a\"},{\"adUnitID\":\"b\"},"
                + "{\"slot\":1},{\"slot\":\"x\",\"adUnitID\":\"c\"},{\"slot\":2,\"adUnitID\":\"full\"}]}").loadAds();
        idle();
        assertNull(banner());
        assertEquals(1, records());
    }

    @Test
    public void oneAdUnitIdServesOnlyEnabledKindsAndBlankLoadsNothing() throws Exception {
        // Each of the first two calls asks for a kind of ad its configuration disables, and the
        // third has only a blank id. So neither a banner nor a full ad load may follow.
        manager(true, true, false, 5000, ONE_ID).loadFullScreenAd();
        manager(true, false, true, 5000, ONE_ID).loadBannerAds();
        manager(true, true, true, 5000, "{\"adUnitID\":\" \"}").loadAds();
        idle();
        assertNull(banner());
        assertEquals(0, fullAdLoads());
    }

    @Test
    public void bannerIsShownOnceAndItsClickIsRecorded() throws Exception {
        AdMobAdManager manager = manager(true, true, false, 5000, ONE_ID);
        manager.loadAds();
        idle();
        View banner = banner();
        assertEquals(AdView.class, banner.getClass());
        // A second load on the same manager must leave the first banner in place as the same
        // object.
        manager.loadAds();
        idle();
        assertSame(banner, banner());

        // A click reaches the listener's onAdOpened, which is expected to add exactly one record.
        banner.performClick();
        assertEquals(1, records());
    }

    @Test
    public void fullAdIsShownAndRecordedThenTheNextLoadStarts() throws Exception {
        AdMobAdManager manager = manager(true, false, true, 5000, ONE_ID);
        manager.loadAds();
        idle();
        // With a 5000 ms timespan each full ad arrives in time and is shown, so two loads give two
        // records.
        manager.loadAds();
        idle();
        assertEquals(2, records());
    }

    @Test
    public void fullAdLoadedAfterTheTimespanIsDroppedAndTheNextLoadStarts() throws Exception {
        // With a timespan of 0, every full ad arrives too late. Nothing is shown or recorded, yet
        // each loadAds call still starts a load, two in all.
        AdMobAdManager manager = manager(true, false, true, 0, ONE_ID);
        manager.loadAds();
        idle();
        manager.loadAds();
        idle();
        assertEquals(0, records());
        assertEquals(2, fullAdLoads());
    }

    @Test
    public void landscapeFullAdFallsBackToSlot2() throws Exception {
        // In landscape the slot is 4; with only slot 2 configured, the test expects the manager to
        // use that entry.
        rotateToLandscape();
        manager(true, false, true, 5000, "{\"slots\":[{\"slot\":2,\"adUnitID\":\"portrait\"}]}").loadAds();
        idle();
        assertEquals(1, records());
    }

    @Test
    public void portraitLoadWithoutAnIdDoesNotBlockTheLandscapeAd() throws Exception {
        // In portrait the slot is 2 and no entry matches, so the first load shows nothing. The
        // same manager must still load the slot 4 ad after rotating.
        AdMobAdManager manager = manager(true, false, true, 5000, "{\"slots\":[{\"slot\":4,\"adUnitID\":\"landscape\"}]}");
        manager.loadAds();
        idle();
        assertEquals(0, records());
        rotateToLandscape();
        manager.loadAds();
        idle();
        assertEquals(1, records());
    }

    @Test
    public void rotationShowsANewBannerOnlyWhenBarAdsAreEnabled() throws Exception {
        // The rotation reaches MainActivity's own manager, which is expected to show a new banner.
        rotateToLandscape();
        assertNotNull(banner());

        ((ViewGroup) mActivity.findViewById(R.id.banner_container)).removeAllViews();
        // One manager is disabled as a whole and the other has bar ads off; neither may put a
        // banner in the cleared container.
        manager(false, true, true, 5000, ONE_ID).onConfigurationChange(mActivity.getResources().getConfiguration());
        manager(true, false, true, 5000, ONE_ID).onConfigurationChange(mActivity.getResources().getConfiguration());
        idle();
        assertNull(banner());
    }
}
