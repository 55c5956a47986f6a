/*
 * @file:JvmName lets Java call this as Logs.log_verbose; messages are logged at verbose level
 * under the ProximitySDK tag.
 */
@file:JvmName("Logs")

package com.zenvebex.proximity.util

import android.util.Log

fun log_verbose(message: String) {
    Log.v("ProximitySDK", message)
}
