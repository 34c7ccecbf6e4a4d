package com.zalnovio.app;

import org.json.JSONObject;

/**
 * Helpers for reading values out of JSON.
 */
public final class ParseUtils {

    private ParseUtils() {
    }

    /**
     * returns the key's string, or defaultValue when the key is missing or JSON null
     */
    public static String getStringValueNotNull(JSONObject json, String key, String defaultValue) {
        // isNull comes first because optString turns a JSON null into the text "null".
        return json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }
}
