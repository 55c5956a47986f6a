package com.zenvebex.proximity.manager

import android.content.Context
import android.location.Location
import android.location.LocationManager

import com.zenvebex.proximity.ProximitySDK
import com.zenvebex.proximity.api.request.PlacesRequest
import com.zenvebex.proximity.model.proximity.Geofence
import com.zenvebex.proximity.model.proximity.contains
import com.zenvebex.proximity.model.proximity.location
import com.zenvebex.proximity.model.sql.Trace
import com.zenvebex.proximity.repository.Repositories
import com.zenvebex.proximity.util.Result
import com.zenvebex.proximity.util.log_verbose

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import org.json.JSONObject

/**
 * Keeps the geofences of the places around the device and which of them the device is in.
 */
class PlacesManager internal constructor(private val sdk: ProximitySDK) {

    /**
     * Ids of the geofences that contained the last known location at the last refresh.
     */
    val currentPlaces: Set<String>
        get() = sdk.preferences.getStringSet(KEY_CURRENT_PLACES, null)?.toSet() ?: emptySet()

    /**
     * Finds the stored geofences that contain the last known location; entering or leaving one is
     * recorded as a trace. The geofences are fetched again once the device has moved further than the
     * configuration's minimum places update distance from where they were fetched.
     */
    suspend fun refreshPlacesStatus() = withContext(Dispatchers.IO) {
        val location = lastKnownLocation() ?: run {
            log_verbose("No known location")
            return@withContext
        }
        val inside = geofencesAround(location)
            .filter { it.contains(location) }
            .map { it.id }
            .toSet()
        val previous = currentPlaces
        val traces = Repositories.getTraceRepository(sdk.context)
        val now = System.currentTimeMillis()
        (inside - previous).forEach { traces.add(placeTrace(now, it, true, location)) }
        (previous - inside).forEach { traces.add(placeTrace(now, it, false, location)) }
        sdk.preferences.edit().putStringSet(KEY_CURRENT_PLACES, inside).apply()
        log_verbose("Inside places $inside")
    }

    private suspend fun geofencesAround(location: Location): List<Geofence> {
        val stored = storedGeofences()
        val fetchedAt = Location("ProximitySDK").apply {
            latitude = sdk.preferences.getFloat(KEY_FETCH_LATITUDE, 0f).toDouble()
            longitude = sdk.preferences.getFloat(KEY_FETCH_LONGITUDE, 0f).toDouble()
        }
        val configurations = sdk.configurations
        if (stored != null && fetchedAt.distanceTo(location) <= configurations.minimumPlacesUpdateDistance) {
            return stored
        }
        val request = PlacesRequest(
            sdk.endpoint, sdk.apiKey, sdk.apiSecret,
            location.latitude, location.longitude, configurations.placesUpdateRadius
        )
        return when (val result = request.execute()) {
            is Result.Success -> {
                val geofences = (result.value.data ?: emptyList())
                    .sortedBy { it.location.distanceTo(location) }
                    .take(configurations.geofenceRegionLimit)
                sdk.preferences.edit()
                    .putString(KEY_GEOFENCES, ProximitySDK.json.encodeToString(serializer, geofences))
                    .putFloat(KEY_FETCH_LATITUDE, location.latitude.toFloat())
                    .putFloat(KEY_FETCH_LONGITUDE, location.longitude.toFloat())
                    .apply()
                geofences
            }
            is Result.Failure -> {
                log_verbose("Places not updated: ${result.error}")
                stored ?: emptyList()
            }
        }
    }

    private fun storedGeofences(): List<Geofence>? =
        sdk.preferences.getString(KEY_GEOFENCES, null)?.let {
            runCatching { ProximitySDK.json.decodeFromString(serializer, it) }.getOrNull()
        }

    private fun lastKnownLocation(): Location? {
        val manager = sdk.context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            .mapNotNull {
                try {
                    manager.getLastKnownLocation(it)
                } catch (e: SecurityException) {
                    null
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
            .maxByOrNull { it.time }
    }

    private fun placeTrace(ts: Long, placeId: String, enter: Boolean, location: Location): Trace {
        val trace = JSONObject()
            .put("type", "geofence")
            .put("placeId", placeId)
            .put("enter", enter)
            .put("lat", location.latitude)
            .put("lng", location.longitude)
        return Trace(ts = ts, state = Trace.State.READY, trace = trace.toString())
    }

    companion object {
        private const val KEY_CURRENT_PLACES = "current_places"
        private const val KEY_GEOFENCES = "geofences"
        private const val KEY_FETCH_LATITUDE = "geofences_latitude"
        private const val KEY_FETCH_LONGITUDE = "geofences_longitude"

        private val serializer = ListSerializer(Geofence.serializer())
    }
}
