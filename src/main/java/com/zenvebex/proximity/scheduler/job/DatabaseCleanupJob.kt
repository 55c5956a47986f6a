/*
 * Performs database cleanup as a scheduled job. Once the SDK is initialized, it moves to the IO
 * dispatcher and calls cleanup on four repositories in turn: requests, beacon areas, beacon
 * proximities and traces. Each repository is obtained from Repositories with the job's application
 * context.
 */
package com.zenvebex.proximity.scheduler.job

import android.annotation.TargetApi
import android.app.job.JobParameters

import com.zenvebex.proximity.ProximitySDK
import com.zenvebex.proximity.repository.Repositories
import com.zenvebex.proximity.scheduler.job.core.CoroutineJob
import com.zenvebex.proximity.util.log_verbose

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
class DatabaseCleanupJob : CoroutineJob() {
    override suspend fun onStartJobSuspending(params: JobParameters?): Boolean {
        // Before SDK initialization nothing is cleaned, and the job still returns false.
        if (ProximitySDK.isInitialized()) {
            withContext(Dispatchers.IO) {
                log_verbose("DatabaseCleanupJob is started")
                // The cleanups run one after another, so an exception from one skips all later
                // calls.
                Repositories.getRequestRepository(applicationContext).cleanup()
                Repositories.getBeaconareaRepository(applicationContext).cleanup()
                Repositories.getBeaconProximityRepository(applicationContext).cleanup()
                Repositories.getTraceRepository(applicationContext).cleanup()
                log_verbose("DatabaseCleanupJob has finished")
            }
        }
        return false
    }
}
