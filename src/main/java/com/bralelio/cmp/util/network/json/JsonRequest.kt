package com.bralelio.cmp.util.network.json

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * A GET of [url] whose JSON body is decoded by [decode].
 */
abstract class JsonRequest<T> {
    abstract val url: String

    abstract fun decode(decoder: Json, string: String): T

    suspend fun execute(): Result<T> = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(requestUrl(url)).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.setRequestProperty("Accept", "application/json")
                val code = connection.responseCode
                if (code !in 200..299) {
                    throw IOException("HTTP $code for $url")
                }
                val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                decode(json, body)
            } finally {
                connection.disconnect()
            }
        }
    }

    companion object {
        private const val TIMEOUT_MS = 15000

        private val json = Json { ignoreUnknownKeys = true }

        /**
         * With the system property beldarix.api set, the request goes to that base, keeping path and query.
         */
        internal fun requestUrl(url: String): String {
            val base = System.getProperty("beldarix.api")?.trimEnd('/')
            if (base.isNullOrEmpty()) {
                return url
            }
            val original = URL(url)
            val query = original.query?.let { "?$it" } ?: ""
            return base + original.path + query
        }
    }
}
