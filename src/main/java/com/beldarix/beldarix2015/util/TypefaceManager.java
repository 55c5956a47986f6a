package com.beldarix.beldarix2015.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/** Loads the fonts kept in assets/fonts once and hands them out. */
public class TypefaceManager {
    private final AssetManager assets;
    private Typeface latoBold;

    public TypefaceManager(AssetManager assets) {
        this.assets = assets;
    }

    /** Lato Bold, or the default bold face when the font file is not bundled. */
    public Typeface getLatoBold() {
        if (latoBold == null) {
            try {
                latoBold = Typeface.createFromAsset(assets, "fonts/Lato-Bold.ttf");
            } catch (RuntimeException e) {
                latoBold = Typeface.DEFAULT_BOLD;
            }
        }
        return latoBold;
    }
}
