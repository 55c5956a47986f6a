package com.bralelio.cmp

import android.content.Context
import android.content.SharedPreferences

import com.bralelio.cmp.tcf.decoder.InvalidRangeFieldException
import com.bralelio.cmp.tcf.decoder.StringDecoder
import com.bralelio.cmp.tcf.decoder.UnsupportedVersionException
import com.bralelio.cmp.util.cmpPreferences

/**
 * The stored consent: the IAB TCF v2 keys in the app's default preferences, plus when it was given.
 */
class CMPStorage private constructor(private val context: Context) {
    private val preferences: SharedPreferences = context.cmpPreferences()

    /**
     * Milliseconds of the last stored consent, 0 when none was ever given.
     */
    val consentTimestamp: Long
        get() = preferences.getLong(KEY_CONSENT_TIMESTAMP, 0L)

    val vendorListVersion: Int
        get() = preferences.getInt(KEY_VENDOR_LIST_VERSION, 0)

    val cmpVersion: Int
        get() = preferences.getInt(IABTCF_CMP_SDK_VERSION, 0)

    var gdprApplies: Boolean
        get() = preferences.getInt(IABTCF_GDPR_APPLIES, 1) == 1
        set(value) {
            preferences.edit().putInt(IABTCF_GDPR_APPLIES, if (value) 1 else 0).apply()
        }

    fun getTCString(): String? = preferences.getString(IABTCF_TC_STRING, null)

    fun getAddtlConsent(): String? = preferences.getString(IABTCF_ADDTL_CONSENT, null)

    /**
     * Stores a consent string handed back by the consent page, with the CMP and vendor list versions it
     * was given under. An undecodable string throws and leaves the stored consent as it was.
     */
    @Throws(UnsupportedVersionException::class, InvalidRangeFieldException::class)
    fun saveConsent(
        tcString: String,
        addtlConsent: String?,
        timestamp: Long = System.currentTimeMillis()
    ) {
        val consent = StringDecoder.decode(tcString)
        // reading the vendor section checks its ranges before anything is stored
        consent.vendorConsent()
        val editor = preferences.edit()
            .putString(IABTCF_TC_STRING, tcString)
            .putInt(IABTCF_CMP_SDK_ID, consent.cmpId())
            .putInt(IABTCF_CMP_SDK_VERSION, consent.cmpVersion())
            .putInt(IABTCF_POLICY_VERSION, consent.tcfPolicyVersion())
            .putInt(KEY_VENDOR_LIST_VERSION, consent.vendorListVersion())
            .putLong(KEY_CONSENT_TIMESTAMP, timestamp)
        if (addtlConsent.isNullOrEmpty()) {
            editor.remove(IABTCF_ADDTL_CONSENT)
        } else {
            editor.putString(IABTCF_ADDTL_CONSENT, addtlConsent)
        }
        editor.apply()
    }

    companion object {
        private const val IABTCF_TC_STRING = "IABTCF_TCString"
        private const val IABTCF_ADDTL_CONSENT = "IABTCF_AddtlConsent"
        private const val IABTCF_CMP_SDK_ID = "IABTCF_CmpSdkID"
        private const val IABTCF_CMP_SDK_VERSION = "IABTCF_CmpSdkVersion"
        private const val IABTCF_POLICY_VERSION = "IABTCF_PolicyVersion"
        private const val IABTCF_GDPR_APPLIES = "IABTCF_gdprApplies"
        private const val KEY_VENDOR_LIST_VERSION = "NEXT14CMP_VENDOR_LIST_VERSION"
        private const val KEY_CONSENT_TIMESTAMP = "NEXT14CMP_CONSENT_TIMESTAMP"

        @Volatile private var instance: CMPStorage? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CMPStorage {
            val appContext = context.applicationContext
            if (instance?.context !== appContext) {
                instance = CMPStorage(appContext)
            }
            return instance!!
        }
    }
}
