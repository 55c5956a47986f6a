@file:JvmName("Managers")

package com.zenvebex.proximity.manager

import com.zenvebex.proximity.ProximitySDK

fun getPlacesManager(): PlacesManager = ProximitySDK.getInstance().placesManager

fun getTracesManager(): TracesManager = ProximitySDK.getInstance().tracesManager
