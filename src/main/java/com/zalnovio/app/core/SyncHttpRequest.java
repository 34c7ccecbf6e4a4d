package com.zalnovio.app.core;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Blocking HTTP requests; call them off the UI thread.
 */
public final class SyncHttpRequest {

    private SyncHttpRequest() {
    }

    /**
     * GETs the url and returns the response with its entity still readable, or null when no
     * response comes
     */
    public static HttpResponse http(String url) {
        try {
            // A new client per call; only IOException maps to null, so a malformed URL still
            // throws IllegalArgumentException.
            return new DefaultHttpClient().execute(new HttpGet(url));
        } catch (IOException e) {
            return null;
        }
    }
}
