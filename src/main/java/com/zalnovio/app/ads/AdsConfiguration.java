package com.zalnovio.app.ads;

import org.json.JSONObject;

/**
 * Ads settings, read from a JSON object whose keys are named after the getters: enabled,
 * barAdEnabled, fullAdEnabled, fullAdShowTimespan (ms) and meta.
 */
public class AdsConfiguration {

    private final boolean mEnabled;
    private final boolean mBarAdEnabled;
    private final boolean mFullAdEnabled;
    private final long mFullAdShowTimespan;
    private final JSONObject mMeta;

    public AdsConfiguration(JSONObject json) {
        // A missing key, or a value that is neither boolean nor the text "true"/"false", gives
        // false.
        mEnabled = json.optBoolean("enabled");
        mBarAdEnabled = json.optBoolean("barAdEnabled");
        mFullAdEnabled = json.optBoolean("fullAdEnabled");
        // A missing or unparseable value gives 0.
        mFullAdShowTimespan = json.optLong("fullAdShowTimespan");
        // null when the key is missing or not a JSON object.
        mMeta = json.optJSONObject("meta");
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isBarAdEnabled() {
        return mBarAdEnabled;
    }

    public boolean isFullAdEnabled() {
        return mFullAdEnabled;
    }

    public long getFullAdShowTimespan() {
        return mFullAdShowTimespan;
    }

    public JSONObject getMeta() {
        return mMeta;
    }
}
