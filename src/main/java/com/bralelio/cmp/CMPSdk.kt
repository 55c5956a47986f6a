/*
 * Keeps one cached SDK object that stores an API key and remote version numbers through preference
 * delegates, checks whether consent must be asked for again, and opens CMPActivity on a consent
 * URL. start records the key and fetches the vendor-list and CMP versions. shouldPresentCMP
 * compares those versions and the consent age against CMPStorage. present and
 * buildCmpActivityIntent throw until a key has been stored, and shouldPresentCMP returns false
 * until then.
 */
package com.bralelio.cmp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.bralelio.cmp.api.request.CmpVersionRequest
import com.bralelio.cmp.api.request.VendorListVersionRequest
import com.bralelio.cmp.util.intPreference
import com.bralelio.cmp.util.nullableStringPreference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CMPSdk(context: Context) {
    private val storage: CMPStorage = CMPStorage.getInstance(context)

    private val apiKeyPreference = nullableStringPreference(context, "NEXT14CMP_API_KEY")
    private val remoteVendorListVersionPreference =
        intPreference(context, "NEXT14CMP_REMOTE_VENDOR_LIST_VERSION")
    private val remoteCmpVersionPreference = intPreference(context, "NEXT14CMP_REMOTE_CMP_VERSION")
    private val consentPreferenceValidityDaysPreference =
        intPreference(context, "NEXT14CMP_CONSENT_PREFERENCE_VALIDITY_DAYS")

    /**
     * These properties read and write through the preference objects above, so isStarted reflects
     * whatever key those delegates hold.
     */
    private var apiKey by apiKeyPreference
    private var remoteVendorListVersion by remoteVendorListVersionPreference
    private var remoteCmpVersion by remoteCmpVersionPreference
    private var consentPreferenceValidityDays by consentPreferenceValidityDaysPreference
    /**
     * The Main dispatcher runs the start completion callback on the main thread. SupervisorJob
     * keeps one failed launch from cancelling the scope for later calls.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    val isStarted: Boolean
        get() = apiKey != null

    fun interface OnSdkStartedListener {
        fun onStarted(success: Boolean, error: Throwable?)
    }

    @JvmOverloads
    fun present(activity: Activity, gdprApplies: Boolean = true, requestCode: Int = 0) {
        val intent = buildCmpActivityIntent(activity, gdprApplies)
        // A requestCode of 0 or below starts the activity without asking for a result.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
    }

    fun shouldPresentCMP(): Boolean {
        if (apiKey == null) {
            return false
        }
        val timeSinceLastConsent = System.currentTimeMillis() - storage.consentTimestamp
        // Integer division truncates to whole days. For example, 180.9 days gives 180, which is
        // not above the default limit of 180. At 181 days the check returns true.
        val daysSinceLastConsent = timeSinceLastConsent / (1000 * 60 * 60 * 24)
        if (daysSinceLastConsent > consentPreferenceValidityDays) {
            return true
        }
        // A stored version lower than the fetched remote one means the saved consent was given
        // against an older version.
        if (storage.vendorListVersion < remoteVendorListVersion) {
            return true
        }
        if (storage.cmpVersion < remoteCmpVersion) {
            return true
        }
        return false
    }

    @JvmOverloads
    fun start(apiKey: String, settings: CMPSettings = CMPSettings.defaultSettings(), completion: OnSdkStartedListener) {
        // The key and validity are stored before the coroutine starts, so isStarted is already
        // true even if the fetches later fail.
        this.apiKey = apiKey
        consentPreferenceValidityDays = settings.consentPreferenceValidityDays
        scope.launch {
            val result = start(apiKey, settings)
            result.onSuccess {
                completion.onStarted(true, null)
            }.onFailure { error ->
                completion.onStarted(false, error)
            }
        }
    }

    suspend fun start(apiKey: String, settings: CMPSettings = CMPSettings.defaultSettings()): Result<Int> {
        // runCatching turns request errors and getOrThrow failures into a failure Result. The
        // vendor-list version is saved before the CMP request runs, so a failure in that second
        // request leaves the first value updated. The success Int is the value returned by Log.i,
        // not a version.
        return runCatching {
            this.apiKey = apiKey
            consentPreferenceValidityDays = settings.consentPreferenceValidityDays
            val vlvResponse = VendorListVersionRequest().execute().getOrThrow()
            remoteVendorListVersion = vlvResponse.vendorListVersion
            val cmpVersionResponse = CmpVersionRequest(apiKey).execute().getOrThrow()
            remoteCmpVersion = cmpVersionResponse.version
            Log.i("CMPSdk", "Remote CMP configurations loaded")
        }
    }

    internal fun buildCmpActivityIntent(activity: Context, gdprApplies: Boolean): Intent {
        val cmpVersionedUrlTemplate = "https://cmp.consent-host.example/%s/cmp-m-2.html"
        // The URL needs the stored key, so calling this before start throws.
        val cmpApiKey = apiKey ?: throw IllegalStateException("CMPSdk not started")
        var cmpUrl = String.format(cmpVersionedUrlTemplate, cmpApiKey)

        val builder = Uri.parse(cmpUrl).buildUpon()
        // The saved consent string and additional consent are appended only when they are present
        // and non-empty.
        storage.getTCString()?.takeIf { it.isNotEmpty() }?.let {
            builder.appendQueryParameter("code64", it)
        }
        storage.getAddtlConsent()?.takeIf { it.isNotEmpty() }?.let {
            builder.appendQueryParameter("atp_consents", it)
        }
        cmpUrl = builder.build().toString()

        val intent = Intent(activity, CMPActivity::class.java)
        // The receiving activity must read these exact extra keys.
        intent.putExtra("com.bralelio.cmp.extra.CONSENT_URL", cmpUrl)
        intent.putExtra("com.bralelio.cmp.extra.GDPR_APPLIES", gdprApplies)
        return intent
    }

    companion object {
        @Volatile private var instance: CMPSdk? = null
        val Context.cmpSdk: CMPSdk
            get() = getInstance(this)

        /**
         * Return CMPSdk instance.
         *
         * @param context Android context; its application context is used.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CMPSdk {
            if (instance == null) {
                // Keeping the application context stops the cached instance from holding on to an
                // Activity.
                val appContext = context.applicationContext
                instance = CMPSdk(appContext)
            }
            return instance!!
        }
    }
}
