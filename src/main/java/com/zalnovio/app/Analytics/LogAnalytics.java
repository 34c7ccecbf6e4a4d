package com.zalnovio.app.Analytics;

import com.zalnovio.app.Utils;

/**
 * Writes each analytics record to the log; there is no analytics service to send to.
 */
public class LogAnalytics implements IAnalytics {

    public final static String TAG = "Analytics";

    @Override
    public void addGlobalAnalyticsRecord(AnalyticsBuilderObject record) {
        // AdMobAdManagerTest counts records by this tag and exact message text, so keep both as
        // they are.
        Utils.Log.i(TAG, "category: " + record.getCategory() + " action: " + record.getAction());
    }
}
