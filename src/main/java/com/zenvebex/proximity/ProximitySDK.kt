package com.zenvebex.proximity

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences

import com.zenvebex.proximity.api.request.ConfigurationRequest
import com.zenvebex.proximity.manager.PlacesManager
import com.zenvebex.proximity.manager.TracesManager
import com.zenvebex.proximity.model.appmanager.Configurations
import com.zenvebex.proximity.scheduler.job.ConfigurationJob
import com.zenvebex.proximity.scheduler.job.DatabaseCleanupJob
import com.zenvebex.proximity.scheduler.job.PlaceStatusJob
import com.zenvebex.proximity.scheduler.job.TracesJob
import com.zenvebex.proximity.util.Result
import com.zenvebex.proximity.util.log_verbose

import kotlinx.serialization.json.Json

/**
 * The proximity SDK: its key, secret and server endpoint (ending with '/'), the configuration the server
 * sends, and the four periodic jobs.
 */
class ProximitySDK private constructor(
    context: Context,
    val apiKey: String,
    val apiSecret: String,
    val endpoint: String
) {
    val context: Context = context.applicationContext

    internal val preferences: SharedPreferences =
        this.context.getSharedPreferences("zenvebex_proximity", Context.MODE_PRIVATE)

    internal val placesManager by lazy { PlacesManager(this) }
    internal val tracesManager by lazy { TracesManager(this) }

    /**
     * The last configuration the server sent, or the defaults.
     */
    val configurations: Configurations
        get() = preferences.getString(KEY_CONFIGURATIONS, null)?.let {
            runCatching { json.decodeFromString(Configurations.serializer(), it) }.getOrNull()
        } ?: Configurations()

    suspend fun updateConfiguration() {
        when (val result = ConfigurationRequest(endpoint, apiKey, apiSecret).execute()) {
            is Result.Success -> result.value.data?.let { configurations ->
                preferences.edit()
                    .putString(KEY_CONFIGURATIONS, json.encodeToString(Configurations.serializer(), configurations))
                    .apply()
                log_verbose("Configuration updated: $configurations")
            }
            is Result.Failure -> log_verbose("Configuration not updated: ${result.error}")
        }
    }

    private fun scheduleJobs() {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
        val configurations = configurations
        schedule(scheduler, JOB_CONFIGURATION, ConfigurationJob::class.java, DAY_MS, true)
        schedule(scheduler, JOB_DATABASE_CLEANUP, DatabaseCleanupJob::class.java, DAY_MS, false)
        schedule(scheduler, JOB_PLACE_STATUS, PlaceStatusJob::class.java,
            configurations.minimumLocationUpdateInterval * 1000L, true)
        schedule(scheduler, JOB_TRACES, TracesJob::class.java, configurations.tracesSendInterval * 1000L, true)
    }

    private fun schedule(scheduler: JobScheduler, id: Int, job: Class<*>, intervalMs: Long, network: Boolean) {
        val builder = JobInfo.Builder(id, ComponentName(context, job))
            .setPeriodic(maxOf(intervalMs, MIN_PERIOD_MS))
        if (network) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        }
        scheduler.schedule(builder.build())
    }

    companion object {
        const val JOB_CONFIGURATION = 0x5A0001
        const val JOB_DATABASE_CLEANUP = 0x5A0002
        const val JOB_PLACE_STATUS = 0x5A0003
        const val JOB_TRACES = 0x5A0004

        private const val KEY_CONFIGURATIONS = "configurations"
        private const val DAY_MS = 24L * 60 * 60 * 1000
        private const val MIN_PERIOD_MS = 15L * 60 * 1000

        internal val json = Json { ignoreUnknownKeys = true }

        @Volatile private var instance: ProximitySDK? = null

        /**
         * Creates the SDK with its credentials and server endpoint, and schedules its jobs.
         */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context, apiKey: String, apiSecret: String, endpoint: String): ProximitySDK {
            val sdk = ProximitySDK(context, apiKey, apiSecret, endpoint)
            instance = sdk
            sdk.scheduleJobs()
            return sdk
        }

        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        @JvmStatic
        fun getInstance(): ProximitySDK =
            instance ?: throw IllegalStateException("ProximitySDK.initialize has not been called")
    }
}
