/*
 * Checks whether one Android runtime permission is granted and asks for it through an activity or
 * a fragment, so the answer carries the given request code.
 */
package com.beldarix.beldarix2015.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/** Runtime permissions; the answer comes back to the caller's onRequestPermissionsResult. */
public class Permissions {
    public static boolean checkPermission(Context context, String permission) {
        // Any other result, such as denied or never asked, gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void requestPermission(Fragment fragment, String permission, int requestCode) {
        // Asking through the fragment, not its activity, routes the answer to the fragment's
        // callback.
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }
}
