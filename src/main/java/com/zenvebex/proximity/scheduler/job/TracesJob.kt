/*
 * Triggers the traces manager's send as a scheduled job when the SDK is initialized, logging
 * before and after.
 */
package com.zenvebex.proximity.scheduler.job

import android.annotation.TargetApi
import android.app.job.JobParameters

import com.zenvebex.proximity.ProximitySDK
import com.zenvebex.proximity.manager.getTracesManager
import com.zenvebex.proximity.scheduler.job.core.CoroutineJob
import com.zenvebex.proximity.util.log_verbose

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
class TracesJob : CoroutineJob() {
    override suspend fun onStartJobSuspending(params: JobParameters?): Boolean {
        // This job has no withContext switch, so send runs in whatever coroutine context
        // CoroutineJob starts this method in.
        if (ProximitySDK.isInitialized()) {
            log_verbose("TracesJob is started")
            val manager = getTracesManager()
            manager.send()
            log_verbose("TracesJob has finished")
        }
        return false
    }
}
