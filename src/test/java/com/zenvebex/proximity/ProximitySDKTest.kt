/*
 * Runs ProximitySDK's scheduled jobs and tasks one at a time under Robolectric while StubServer is
 * up. initialize schedules the jobs. Each test then starts one job service or task by hand, waits
 * for it to finish, and checks the stored configuration, the trace repository, the places manager,
 * the posted notification or what StubServer received.
 */
package com.zenvebex.proximity

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.beldarix.stub.StubServer
import com.zenvebex.proximity.api.request.AdvRequest
import com.zenvebex.proximity.manager.getPlacesManager
import com.zenvebex.proximity.model.adv.Adv
import com.zenvebex.proximity.model.sql.Trace
import com.zenvebex.proximity.notification.NotificationTask
import com.zenvebex.proximity.repository.Repositories
import com.zenvebex.proximity.scheduler.job.ConfigurationJob
import com.zenvebex.proximity.scheduler.job.DatabaseCleanupJob
import com.zenvebex.proximity.scheduler.job.PlaceStatusJob
import com.zenvebex.proximity.scheduler.job.TracesJob
import com.zenvebex.proximity.scheduler.job.core.CoroutineJob
import com.zenvebex.proximity.util.Result
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProximitySDKTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var sdk: ProximitySDK

    @Before
    fun initialize() {
        // The property is set before initialize and cleared after each test, so every test starts
        // with a fresh StubServer address.
        System.setProperty("beldarix.api", "http://127.0.0.1:" + StubServer.start(0))
        sdk = ProximitySDK.initialize(app, "demo-key", "demo-secret", ENDPOINT)
    }

    @After
    fun stopServer() {
        StubServer.stop()
        System.clearProperty("beldarix.api")
    }

    @Test
    fun configurationJobStoresTheServerConfiguration() {
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // initialize has scheduled four jobs, and the traces interval stays 300 until
        // ConfigurationJob runs.
        assertEquals(4, scheduler.allPendingJobs.size)
        assertEquals(300, sdk.configurations.tracesSendInterval)

        run(ConfigurationJob::class.java)

        // The configuration that StubServer serves replaces that value.
        assertEquals(120, sdk.configurations.tracesSendInterval)
        assertTrue(sdk.configurations.isEnabled)
    }

    @Test
    fun databaseCleanupJobRemovesOldRowsAndKeepsNewOnes() {
        val traces = Repositories.getTraceRepository(app)
        val now = System.currentTimeMillis()
        // Eight days old against one minute old: the cleanup cutoff lies somewhere between the
        // two.
        traces.add(Trace(ts = now - 8L * 24 * 60 * 60 * 1000, state = Trace.State.READY, trace = "old"))
        traces.add(Trace(ts = now - 60000, state = Trace.State.READY, trace = "new"))

        run(DatabaseCleanupJob::class.java)

        assertEquals(listOf("new"), traces.getByState(Trace.State.READY).map { it.trace })
    }

    @Test
    fun placeStatusJobFindsTheGeofenceAroundTheLocation() {
        // 200 m from the Stadio Olimpico (g1, radius 500 m); the other geofences are hundreds of km away
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.9359
            longitude = 12.4547
            time = System.currentTimeMillis()
        }
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Robolectric's LocationManager shadow returns this fix as the last known GPS location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)

        run(PlaceStatusJob::class.java)

        assertEquals(setOf("g1"), getPlacesManager().currentPlaces)
        // single() also asserts that entering g1 wrote exactly one READY trace.
        val entered = Repositories.getTraceRepository(app).getByState(Trace.State.READY).single()
        // The trace body is a JSON string carrying placeId and an enter flag.
        assertEquals("g1", JSONObject(entered.trace).getString("placeId"))
        assertTrue(JSONObject(entered.trace).getBoolean("enter"))
    }

    @Test
    fun tracesJobPostsTheReadyTracesAndMarksThem() {
        val traces = Repositories.getTraceRepository(app)
        val now = System.currentTimeMillis()
        // a is the older trace, and StubServer receives a before b.
        traces.add(Trace(ts = now - 2000, state = Trace.State.READY, trace = "a"))
        traces.add(Trace(ts = now - 1000, state = Trace.State.READY, trace = "b"))

        run(TracesJob::class.java)

        val received = StubServer.proximityTraces()
        assertEquals(listOf("a", "b"), (0 until received.length()).map { received.getJSONObject(it).getString("trace") })
        // Sent traces move from READY to QUEUED instead of being deleted, so both rows remain.
        assertEquals(emptyList<Trace>(), traces.getByState(Trace.State.READY))
        assertEquals(2, traces.getByState(Trace.State.QUEUED).size)
    }

    @Test
    fun notificationTaskShowsTheAdv() {
        val content = Adv.Content("url", "https://example.org/offer")
        val adv = Adv(
            title = "Offerta", message = "Sconto allo stadio", content = content,
            actions = listOf(Adv.Action("Apri", content)), ruleId = "rule-g1"
        )

        // execute returns a Job, so the test waits for it to complete before looking for the
        // notification.
        val job = NotificationTask(app, adv, 7).execute()
        waitFor { job.isCompleted }

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is posted with tag ZenvebexAdv and the id 7 given to the task, and its
        // channel id is the same string.
        val notification = shadowOf(manager).getNotification("ZenvebexAdv", 7)
        assertEquals("Offerta", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Sconto allo stadio", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Apri"), notification.actions.map { it.title.toString() })
        assertEquals("ZenvebexAdv", notification.channelId)
    }

    @Test
    fun advRequestSendsThePayloadSigned() {
        // Twenty-three positional fields, two of them null.
        val payload = AdvRequest.Payload(
            1700000000000L, "geofence", true, "g1", "", "s1", "u1", "", null, "it", 3600000L, "android",
            35, "brand", "model", 6.1, 2.0, "1080x1920", 1, "1.0", "com.beldarix.beldarix2015", 1L, null
        )

        val result = runBlocking { AdvRequest(ENDPOINT, "demo-key", "demo-secret", payload).execute() }

        val sent = StubServer.proximityAdvRequests().getJSONObject(0)
        assertEquals("g1", sent.getString("placeId"))
        assertTrue(sent.getBoolean("enter"))
        assertTrue(sent.isNull("extId"))
        // The body carries 23 keys, matching the 23 payload fields.
        assertEquals(23, sent.length())
        // the stand-in has no adverts to give
        assertTrue(result is Result.Failure)
    }

    /**
     * Builds the job service with Robolectric, starts it with null JobParameters, and waits until
     * the shadow reports the job finished.
     */
    private fun run(jobClass: Class<out CoroutineJob>) {
        val job = Robolectric.buildService(jobClass).create().get()
        job.onStartJob(null)
        waitFor { shadowOf(job).getIsJobFinished() }
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper on each pass so work posted to it
     * runs. On timeout, check throws IllegalStateException.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    companion object {
        /**
         * Used by both initialize and AdvRequest.
         */
        private const val ENDPOINT = "https://api.proximity.example/sdk/"
    }
}
