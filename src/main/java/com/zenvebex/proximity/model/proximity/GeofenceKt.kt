/*
 * Extension helpers build an Android Location from a geofence's coordinates and test whether
 * another location lies strictly within its radius.
 */
@file:JvmName("GeofenceKt")

package com.zenvebex.proximity.model.proximity

import android.location.Location

// Coordinates are stored as [longitude, latitude].
internal val Geofence.latitude: Double
    get() = coordinates.lastOrNull() ?: 0.0

internal val Geofence.longitude: Double
    get() = coordinates.firstOrNull() ?: 0.0

internal val Geofence.location: Location
    get() = Location("ProximitySDK").apply {
        latitude = this@location.latitude
        longitude = this@location.longitude
        accuracy = 100f
    }

internal fun Geofence.contains(location: Location): Boolean {
    val distance = this.location.distanceTo(location)
    // Distance is in meters, so a point exactly on the radius is outside.
    return distance < radius
}
