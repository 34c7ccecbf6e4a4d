package com.zalnovio.app.Analytics;

/**
 * Receives the app's analytics records.
 */
public interface IAnalytics {

    /**
     * MainActivity binds LogAnalytics for this, which only writes the record to the log.
     */
    public void addGlobalAnalyticsRecord(AnalyticsBuilderObject record);
}
