/*
 * Replacement for svg-android's SVGParser (svg-android is not served by any registry here): hands
 * the parsing and rendering on to androidsvg. Like svg-android's, a document that can't be parsed
 * throws an unchecked exception.
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

public class SVGParser {

    private SVGParser() {
    }

    public static SVG getSVGFromInputStream(InputStream svgData) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(svgData).renderToPicture());
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("unreadable SVG", e);
        }
    }

    public static SVG getSVGFromResource(Resources resources, int resId) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId).renderToPicture());
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("unreadable SVG", e);
        }
    }
}
