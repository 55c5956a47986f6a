/*
 * Runs CMPSdk against StubServer. start fetches the remote versions, and shouldPresentCMP compares
 * them and the consent's age with what CMPStorage holds. present launches CMPActivity, whose
 * WebView page hands a new consent back to storage. consentString builds the TCF v2 strings these
 * tests store.
 */
package com.bralelio.cmp

import android.app.Activity
import android.app.Application
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.beldarix.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CMPSdkTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Points beldarix.api at the port StubServer.start returns; stopServer clears it so no
        // later test sees it.
        System.setProperty("beldarix.api", "http://127.0.0.1:" + StubServer.start(0))
    }

    @After
    fun stopServer() {
        StubServer.stop()
        System.clearProperty("beldarix.api")
    }

    @Test
    fun startFetchesRemoteVersionsThatDecideWhetherToPresent() {
        val sdk = CMPSdk(app)
        val storage = CMPStorage.getInstance(app)
        // Before start has run, no consent prompt is due, even though no consent is stored.
        assertFalse(sdk.shouldPresentCMP())

        assertTrue(runBlocking { sdk.start("demo-key") }.isSuccess)
        // never consented
        assertTrue(sdk.shouldPresentCMP())

        // the server's vendor list 120 and CMP version 7
        storage.saveConsent(consentString(vendorListVersion = 120, cmpVersion = 7), null)
        assertFalse(sdk.shouldPresentCMP())
        // A consent from an older vendor list (119) or an older CMP version (6) than the server's
        // asks again.
        storage.saveConsent(consentString(vendorListVersion = 119, cmpVersion = 7), null)
        assertTrue(sdk.shouldPresentCMP())
        storage.saveConsent(consentString(vendorListVersion = 120, cmpVersion = 6), null)
        assertTrue(sdk.shouldPresentCMP())

        // 180 days by default: day 180 keeps the consent, day 181 asks again
        val day = 24L * 60 * 60 * 1000
        val now = System.currentTimeMillis()
        // The third argument is the consent time in milliseconds. The extra minute puts this
        // consent past 180 whole days, yet it is still kept.
        storage.saveConsent(consentString(120, 7), null, now - 180 * day - 60000)
        assertFalse(sdk.shouldPresentCMP())
        storage.saveConsent(consentString(120, 7), null, now - 181 * day - 60000)
        assertTrue(sdk.shouldPresentCMP())
    }

    @Test
    fun presentOpensTheConsentPageWhichStoresTheConsent() {
        val sdk = CMPSdk(app)
        val stored = consentString(120, 7)
        // The second argument reappears as atp_consents in the page's query.
        CMPStorage.getInstance(app).saveConsent(stored, "1~2.3")
        runBlocking { sdk.start("demo-key") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // true reaches the activity as the GDPR-applies extra, and 100 becomes the request code.
        sdk.present(activity, true, 100)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, started.requestCode)
        val intent = started.intent
        assertEquals(CMPActivity::class.java.name, intent.component!!.className)
        // The consent string is URL-safe Base64 without padding, so it sits in the query
        // unescaped.
        val url = "https://cmp.consent-host.example/demo-key/cmp-m-2.html?code64=$stored&atp_consents=1~2.3"
        assertEquals(url, intent.getStringExtra("com.bralelio.cmp.extra.CONSENT_URL"))
        assertTrue(intent.getBooleanExtra("com.bralelio.cmp.extra.GDPR_APPLIES", false))

        // CMPActivity is built from the very intent present started, and its content view is the
        // WebView that loads the page.
        val cmp = Robolectric.buildActivity(CMPActivity::class.java, intent).setup().get()
        val webView = shadowOf(cmp).contentView as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // a link off the consent host opens in the browser, not in the page that has the bridge
        val client = shadowOf(webView).webViewClient
        // true means the SDK handled the link itself by starting an activity with the link as its
        // data; false leaves a same-host page to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://vendor.example/privacy"))
        assertEquals("https://vendor.example/privacy", shadowOf(cmp).nextStartedActivity.dataString)
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://cmp.consent-host.example/demo-key/vendors.html"))

        // the page hands back a new consent
        val given = consentString(121, 8)
        // Called directly, as the page would call it. Storage then takes the vendor list and CMP
        // versions, 121 and 8, from the string itself.
        cmp.onConsentReady(given, null)
        assertTrue(cmp.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(cmp).resultCode)
        assertEquals(given, CMPStorage.getInstance(app).getTCString())
        assertEquals(121, CMPStorage.getInstance(app).vendorListVersion)
        assertEquals(8, CMPStorage.getInstance(app).cmpVersion)
    }

    /**
     * A TCF v2 core segment with the given versions and no vendors.
     */
    private fun consentString(vendorListVersion: Int, cmpVersion: Int): String {
        val bits = StringBuilder()
        // Appends the low length bits of value, most significant bit first.
        fun put(value: Long, length: Int) {
            for (i in length - 1 downTo 0) bits.append(if ((value shr i) and 1L == 1L) '1' else '0')
        }
        put(2, 6)
        put(16000000000L, 36)
        put(16000000000L, 36)
        put(10, 12)
        put(cmpVersion.toLong(), 12)
        put(1, 6)
        put(8 * 64 + 19L, 12) // "IT"
        put(vendorListVersion.toLong(), 12)
        put(2, 6)
        // Zeros for service-specific, non-standard stacks, special features, purpose consents,
        // purpose legitimate interests and purpose-one treatment.
        put(0, 1 + 1 + 12 + 24 + 24 + 1)
        put(8 * 64 + 19L, 12)
        put(0, 16 + 1) // no vendor consent
        put(0, 16 + 1) // no legitimate interest
        put(0, 12) // no publisher restrictions
        // Pads to whole bytes before the URL-safe, unpadded Base64 below.
        while (bits.length % 8 != 0) bits.append('0')
        val bytes = ByteArray(bits.length / 8) { bits.substring(it * 8, it * 8 + 8).toInt(2).toByte() }
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}
