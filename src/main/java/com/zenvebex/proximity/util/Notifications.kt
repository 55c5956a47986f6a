/*
 * Makes sure the app's default advert notification channel exists on Android 8 and later; Java
 * calls it as Notifications.createDefaultNotificationChannel(context).
 */
@file:JvmName("Notifications")

package com.zenvebex.proximity.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Creates the "ZenvebexAdv" channel, named after the app, unless it exists already.
 */
fun Context.createDefaultNotificationChannel() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return
    }
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
    // An existing channel is left as it is, so a later change of the app label does not rename it.
    if (manager.getNotificationChannel("ZenvebexAdv") == null) {
        val name = applicationInfo.loadLabel(packageManager)
        manager.createNotificationChannel(
            NotificationChannel("ZenvebexAdv", name, NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
}
