@file:JvmName("Preferences")

package com.bralelio.cmp.util

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's default preferences file, where the IAB TCF keys live too.
 */
internal fun Context.cmpPreferences(): SharedPreferences =
    applicationContext.getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)

/**
 * An Int kept in the preferences under [key]; 0 until written.
 */
fun intPreference(context: Context, key: String): ReadWriteProperty<Any?, Int> {
    val preferences = context.cmpPreferences()
    return object : ReadWriteProperty<Any?, Int> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Int = preferences.getInt(key, 0)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
            preferences.edit().putInt(key, value).apply()
        }
    }
}

/**
 * A String kept in the preferences under [key]; writing null removes it.
 */
fun nullableStringPreference(context: Context, key: String): ReadWriteProperty<Any?, String?> {
    val preferences = context.cmpPreferences()
    return object : ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String? =
            preferences.getString(key, null)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            if (value == null) {
                preferences.edit().remove(key).apply()
            } else {
                preferences.edit().putString(key, value).apply()
            }
        }
    }
}
