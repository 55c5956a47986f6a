/*
 * Fetches an image over HTTP and decodes it, returning the package's Result instead of throwing.
 * The URL first passes through resolveUrl. A non-2xx status or a body that does not decode becomes
 * an IOException, and every exception ends up as Failure.
 */
package com.zenvebex.proximity.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object BitmapDownloader {
    /**
     * Blocking: call off the main thread.
     */
    @JvmStatic
    fun download(url: String): Result<Bitmap> {
        return try {
            val connection = URL(resolveUrl(url)).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                if (connection.responseCode !in 200..299) {
                    throw IOException("HTTP ${connection.responseCode} for $url")
                }
                val bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("Not an image: $url")
                Result.Success(bitmap)
            } finally {
                // Runs on success and failure alike.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }
}
