/*
 * Serializable geofence record; every field defaults, so missing keys still decode.
 */
package com.zenvebex.proximity.model.proximity

import kotlinx.serialization.Serializable

@Serializable
data class Geofence(
    val id: String = "",
    val place: String = "",
    val coordinates: List<Double> = emptyList(),
    val radius: Int = 0
)
