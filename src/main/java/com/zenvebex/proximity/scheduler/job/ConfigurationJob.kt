/*
 * Runs a configuration update as a scheduled job. When the SDK singleton is initialized, it
 * switches to the IO dispatcher, logs, asks the SDK instance to update its configuration and logs
 * again. Otherwise it does nothing.
 */
package com.zenvebex.proximity.scheduler.job

import android.annotation.TargetApi
import android.app.job.JobParameters

import com.zenvebex.proximity.ProximitySDK
import com.zenvebex.proximity.scheduler.job.core.CoroutineJob
import com.zenvebex.proximity.util.log_verbose

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
class ConfigurationJob : CoroutineJob() {
    override suspend fun onStartJobSuspending(params: JobParameters?): Boolean {
        if (ProximitySDK.isInitialized()) {
            withContext(Dispatchers.IO) {
                log_verbose("ConfigurationJob is started")
                val sdk = ProximitySDK.getInstance()
                sdk.updateConfiguration()
                log_verbose("ConfigurationJob has finished")
            }
        }

        // Returns false on both paths. When the update runs, this is reached only after it
        // finishes, because withContext suspends until its block completes.
        return false
    }
}
