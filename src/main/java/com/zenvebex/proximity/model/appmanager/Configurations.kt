/*
 * Describes a proximity feature configuration: boolean switches for each feature plus numeric
 * limits for location updates, place refresh, trace sending, beacon areas and geofences.
 * kotlinx.serialization maps the snake_case keys given by @SerialName to these properties, so the
 * JSON uses those keys rather than the Kotlin names.
 */
package com.zenvebex.proximity.model.appmanager

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every parameter has a default, so Configurations() yields all switches off except beacon area
 * positioning, and any key missing from decoded input keeps its default value.
 */
@Serializable
data class Configurations(
    @SerialName("enabled")
    val isEnabled: Boolean = false,
    @SerialName("bluetooth_enabled")
    val isBluetoothEnabled: Boolean = false,
    @SerialName("beaconareas_enabled")
    val isBeaconareasEnabled: Boolean = false,
    @SerialName("advertising_enabled")
    val isAdvertisingEnabled: Boolean = false,
    @SerialName("package_tracking_enabled")
    val isPackageTrackingEnabled: Boolean = false,
    @SerialName("minimum_location_update_interval")
    val minimumLocationUpdateInterval: Int = 600,
    @SerialName("minimum_location_update_distance")
    val minimumLocationUpdateDistance: Float = 200f,
    @SerialName("minimum_places_update_distance")
    val minimumPlacesUpdateDistance: Int = 5000,
    @SerialName("traces_send_interval")
    val tracesSendInterval: Int = 300,
    @SerialName("places_update_radius")
    val placesUpdateRadius: Int = 20000,
    /**
     * Beacon area operating mode, e.g. 'average'. Serialized under the key "average".
     */
    @SerialName("average")
    val beaconareasMode: String = "average",
    /**
     * Beacon area timeout. The default is 30.
     */
    @SerialName("beaconareas_timeout")
    val beaconareasTimeout: Int = 30,
    @SerialName("beaconareas_position_enabled")
    val isBeaconareasPositionEnabled: Boolean = true,
    @SerialName("geofence_region_limit")
    val geofenceRegionLimit: Int = 20,
)
