/*
 * Loads typefaces from the app's assets on first request and reuses them for later requests of the
 * same name, for every caller in the process.
 */
package com.welvato.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Typefaces from assets/fonts, each made once.
 */
public class FontCache {

    /**
     * Static, so entries last as long as the process and are never evicted.
     */
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    /**
     * Null where the font can't be made.
     */
    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            } catch (Exception ex) {
                // Failures are not cached, so a bad name is retried on every call.
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}
