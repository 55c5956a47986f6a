/*
 * Writes the gdprApplies flag from its intent to CMPStorage, then either finishes at once or loads
 * the consent URL in a WebView whose page calls back through the CMPAndroid bridge. Bridge calls
 * are posted to the UI thread. onConsentReady stores a string that decodes and returns RESULT_OK
 * with it; back from the first page, close, and a missing or failing string return
 * RESULT_CANCELED.
 */
package com.bralelio.cmp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the consent page and stores the consent string it hands back through the JavaScript bridge
 * `CMPAndroid.onConsentReady(tcString, addtlConsent)`; `CMPAndroid.close()` leaves without storing.
 */
class CMPActivity : Activity() {
    private lateinit var storage: CMPStorage
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storage = CMPStorage.getInstance(this)

        // The flag defaults to true when the extra is missing. It is stored before any other
        // check, so it is written even when the activity ends at once.
        val gdprApplies = intent.getBooleanExtra(EXTRA_GDPR_APPLIES, true)
        storage.gdprApplies = gdprApplies
        val consentUrl = intent.getStringExtra(EXTRA_CONSENT_URL)
        // Outside the GDPR no consent is asked.
        if (!gdprApplies || consentUrl == null) {
            // When GDPR applies but there is no URL, the caller gets RESULT_CANCELED. When GDPR
            // does not apply, the caller gets RESULT_OK with no consent string.
            setResult(if (gdprApplies) RESULT_CANCELED else RESULT_OK)
            finish()
            return
        }

        val view = WebView(this)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        // Links off the consent page's host open in the browser, so no other page reaches the bridge.
        view.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Only a URL with exactly the consent page's host stays in the WebView; any other
                // host is handed to an ACTION_VIEW intent.
                if (Uri.parse(url).host == Uri.parse(consentUrl).host) return false
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        }
        view.addJavascriptInterface(ConsentBridge(), "CMPAndroid")
        setContentView(view)
        webView = view
        view.loadUrl(consentUrl)
    }

    internal fun onConsentReady(tcString: String?, addtlConsent: String?) {
        // A null or empty string counts as no consent, and nothing is stored.
        if (tcString.isNullOrEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            // saveConsent throws for a string it cannot decode and then stores nothing. The
            // activity then ends cancelled, so RESULT_OK always comes with a string that was
            // stored.
            try {
                storage.saveConsent(tcString, addtlConsent)
                setResult(RESULT_OK, Intent().putExtra(EXTRA_TC_STRING, tcString))
            } catch (e: Exception) {
                Log.w("CMPActivity", "Consent string not stored", e)
                setResult(RESULT_CANCELED)
            }
        }
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val view = webView
        // Back first walks the consent page's own history, and leaves, cancelled, only from its
        // first page.
        if (view != null && view.canGoBack()) {
            view.goBack()
        } else {
            setResult(RESULT_CANCELED)
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    private inner class ConsentBridge {
        @JavascriptInterface
        fun onConsentReady(tcString: String?, addtlConsent: String?) {
            // JavascriptInterface methods run on a WebView background thread, so setResult and
            // finish are posted to the UI thread.
            runOnUiThread { this@CMPActivity.onConsentReady(tcString, addtlConsent) }
        }

        @JavascriptInterface
        fun close() {
            runOnUiThread {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    companion object {
        /**
         * The caller passes the consent URL and the GDPR flag as these extras, and an OK result
         * carries the stored TC string under EXTRA_TC_STRING.
         */
        const val EXTRA_CONSENT_URL = "com.bralelio.cmp.extra.CONSENT_URL"
        const val EXTRA_GDPR_APPLIES = "com.bralelio.cmp.extra.GDPR_APPLIES"
        const val EXTRA_TC_STRING = "com.bralelio.cmp.extra.TC_STRING"
    }
}
