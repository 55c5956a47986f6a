/*
 * Refreshes place status as a scheduled job. If the SDK is initialized, it obtains the places
 * manager on the IO dispatcher and calls its refresh between two verbose log lines.
 */
package com.zenvebex.proximity.scheduler.job

import android.annotation.TargetApi
import android.app.job.JobParameters

import com.zenvebex.proximity.ProximitySDK
import com.zenvebex.proximity.manager.getPlacesManager
import com.zenvebex.proximity.scheduler.job.core.CoroutineJob
import com.zenvebex.proximity.util.log_verbose

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
class PlaceStatusJob : CoroutineJob() {
    override suspend fun onStartJobSuspending(params: JobParameters?): Boolean {
        if (ProximitySDK.isInitialized()) {
            // withContext suspends this method until the refresh returns, so false is returned
            // only after the work completes.
            withContext(Dispatchers.IO) {
                log_verbose("PlaceStatusJob is started")
                val manager = getPlacesManager()
                manager.refreshPlacesStatus()
                log_verbose("PlaceStatusJob has finished")
            }
        }
        return false
    }
}
