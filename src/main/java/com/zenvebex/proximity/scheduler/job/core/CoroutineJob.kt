package com.zenvebex.proximity.scheduler.job.core

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * A JobService whose work is a suspend function run in a coroutine on the main thread.
 */
@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
abstract class CoroutineJob : JobService() {
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Returns true when work is still going on after it returns; that work then calls jobFinished itself.
     */
    abstract suspend fun onStartJobSuspending(params: JobParameters?): Boolean

    override fun onStartJob(params: JobParameters?): Boolean {
        scope.launch {
            val stillRunning = try {
                onStartJobSuspending(params)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("ProximitySDK", "${javaClass.simpleName} failed", e)
                jobFinished(params, true)
                return@launch
            }
            if (!stillRunning) {
                jobFinished(params, false)
            }
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        scope.coroutineContext.cancelChildren()
        return true
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
