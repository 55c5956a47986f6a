// Stand-in for FlagKit (com.jwang123.flagkit), because that library isn't served here. Instead of the flag art
// it ships, each ISO 3166 country code gets a plain solid placeholder (a colour derived from the code, at flag
// proportions); like the real lookup, a code without a flag throws Resources.NotFoundException.
package com.jwang123.flagkit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.Arrays;
import java.util.Locale;

public final class FlagKit {
    private FlagKit() {
    }

    public static Drawable drawableWithFlag(Context context, String flagName) {
        if (flagName == null || !Arrays.asList(Locale.getISOCountries()).contains(flagName.toUpperCase(Locale.ROOT))) {
            throw new Resources.NotFoundException("No flag for " + flagName);
        }
        float density = context.getResources().getDisplayMetrics().density;
        float[] hsv = {Math.floorMod(flagName.hashCode(), 360), 0.6f, 0.8f};
        GradientDrawable flag = new GradientDrawable();
        flag.setColor(Color.HSVToColor(hsv));
        flag.setSize(Math.round(21 * density), Math.round(15 * density));
        return flag;
    }
}
