/*
 * Launches MainActivity under Robolectric and checks its start screen. The logo bitmap must be
 * opaque white at its centre and fully transparent at its top-left corner. Once the main looper
 * has run its posted tasks, the banner container must hold exactly one AdView.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsWhiteLogoAndBanner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Bitmap logo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.logo)).getDrawable()).getBitmap();
        assertEquals(0xFFFFFFFF, logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));
        assertEquals(0, logo.getPixel(0, 0));

        // Banner loads report back through tasks posted to the main looper, so the container stays
        // empty until those tasks run.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = activity.findViewById(R.id.banner_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
    }
}
