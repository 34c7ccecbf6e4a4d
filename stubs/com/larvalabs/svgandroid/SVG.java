/*
 * Replacement for svg-android's SVG (svg-android is not served by any registry here): a parsed
 * image as a Picture, rendered by androidsvg.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final Picture mPicture;

    SVG(Picture picture) {
        mPicture = picture;
    }

    public Picture getPicture() {
        return mPicture;
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(mPicture);
    }
}
