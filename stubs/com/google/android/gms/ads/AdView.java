/*
 * Stand-in for the Google Mobile Ads SDK's AdView (an ad service, not rebuilt here). loadAd
 * reports onAdLoaded later on the main thread, to the listener set by then, and the loaded view is
 * a plain solid bar with the word "Ad"; a click on it reports onAdOpened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener mListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onAdOpened();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Always succeeds here; the SDK's load can fail, reporting onAdFailedToLoad instead.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText("Ad");
                setTextColor(Color.WHITE);
                setPadding(0, 24, 0, 24);
                setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }
        });
    }
}
