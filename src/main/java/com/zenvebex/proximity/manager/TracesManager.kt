/*
 * Sends the locally stored traces to the server. send reads the READY rows on the IO dispatcher
 * and posts them in one request with the SDK's endpoint and credentials. On success those rows
 * move to QUEUED. On failure they stay READY, so a later call sends them again.
 */
package com.zenvebex.proximity.manager

import com.zenvebex.proximity.ProximitySDK
import com.zenvebex.proximity.api.request.TracesRequest
import com.zenvebex.proximity.model.sql.Trace
import com.zenvebex.proximity.repository.Repositories
import com.zenvebex.proximity.util.Result
import com.zenvebex.proximity.util.log_verbose

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TracesManager internal constructor(private val sdk: ProximitySDK) {

    /**
     * Posts the READY traces and marks them QUEUED once the server has them.
     */
    suspend fun send() = withContext(Dispatchers.IO) {
        val repository = Repositories.getTraceRepository(sdk.context)
        val ready = repository.getByState(Trace.State.READY)
        if (ready.isEmpty()) {
            return@withContext
        }
        when (val result = TracesRequest(sdk.endpoint, sdk.apiKey, sdk.apiSecret, ready).execute()) {
            is Result.Success -> {
                // Only the rows read above change state, so traces added while the request ran
                // stay READY for the next call.
                repository.setState(ready, Trace.State.QUEUED)
                log_verbose("${ready.size} traces sent")
            }
            is Result.Failure -> log_verbose("Traces not sent: ${result.error}")
        }
    }
}
