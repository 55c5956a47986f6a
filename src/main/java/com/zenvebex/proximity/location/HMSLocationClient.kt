package com.zenvebex.proximity.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

import com.huawei.hms.location.LocationSettingsResponse
import com.zenvebex.proximity.ProximitySDK
import com.zenvebex.proximity.model.appmanager.Configurations
import com.zenvebex.proximity.util.log_verbose

/**
 * Location on Huawei devices: once HMS reports the location settings satisfied, location updates are
 * requested at the configuration's interval and distance, which keeps the last known location that the
 * places status is computed from up to date.
 */
class HMSLocationClient(context: Context) {
    private val context = context.applicationContext

    var isLocationAvailable = false
        private set

    private val listener = LocationListener { location: Location ->
        log_verbose("Location update ${location.latitude}, ${location.longitude}")
    }

    fun locationSettingsSuccess(response: LocationSettingsResponse) {
        isLocationAvailable = true
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        val configurations =
            if (ProximitySDK.isInitialized()) ProximitySDK.getInstance().configurations else Configurations()
        try {
            manager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                configurations.minimumLocationUpdateInterval * 1000L,
                configurations.minimumLocationUpdateDistance,
                listener,
                Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            isLocationAvailable = false
            log_verbose("No location permission: $e")
        } catch (e: IllegalArgumentException) {
            isLocationAvailable = false
            log_verbose("No network location provider: $e")
        }
    }

    fun locationSettingsFailure(e: Exception) {
        isLocationAvailable = false
        log_verbose("Location settings not satisfied: $e")
    }

    fun stop() {
        (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(listener)
    }
}
