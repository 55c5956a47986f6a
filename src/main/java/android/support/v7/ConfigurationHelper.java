/*
 * Overwrites the given Configuration's public colorMode field with the supplied value, unchecked.
 */
package android.support.v7;

import android.content.res.Configuration;

public final class ConfigurationHelper {

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
}
