/*
 * Asks the platform LocationManager for a single location fix and reports it through a callback.
 * The provider is chosen once, at request time. Android delivers the fix on the main thread, then
 * drops the listener.
 */
package com.beldarix.beldarix2015.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * One location fix from the platform LocationManager: the network provider when it is on (fast,
 * coarse), otherwise GPS. Nothing is delivered when both are off. The caller holds the location
 * permission.
 */
public class SingleShotLocationProvider {

    /**
     * Called at most once per request, and not at all when no provider is on or the permission is
     * missing.
     */
    public interface LocationCallback {
        void onNewLocationAvailable(Location location);
    }

    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No location service means no request and no callback.
        if (locationManager == null)
            return;
        String provider;
        // The network provider is checked first, so GPS is used only when network location is off.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            provider = LocationManager.NETWORK_PROVIDER;
        else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            provider = LocationManager.GPS_PROVIDER;
        else
            return;
        try {
            // requestSingleUpdate removes the listener after the first fix, so no cleanup is
            // needed.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The main looper was passed in, so the callback runs on the UI thread and may
                    // touch views.
                    callback.onNewLocationAvailable(location);
                }

                // These three callbacks are abstract on older APIs, so they must be implemented
                // even though they are empty.
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // permission withdrawn meanwhile: no fix
        }
    }
}
