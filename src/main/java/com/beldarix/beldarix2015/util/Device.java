package com.beldarix.beldarix2015.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.beldarix.beldarix2015.BuildConfig;

import java.util.UUID;

/** The device details sent to support and the id the server knows this installation by. */
public class Device {
    private static final String PREFS = "device_prefs";

    /** HTML lines appended to the support e-mail. */
    public static String getString(Context context) {
        return "App: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ", " + BuildConfig.FLAVOR + ")<br/>"
                + "Dispositivo: " + Build.MANUFACTURER + " " + Build.MODEL + "<br/>"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")<br/>"
                + "ID: " + getUUID(context) + "<br/>";
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
