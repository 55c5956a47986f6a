package com.zenvebex.proximity.api.core

import android.util.Base64

/**
 * A request signed with the SDK's key and secret.
 */
abstract class SignedApiRequest<T> : JsonApiRequest<T>() {
    abstract val apiKey: String
    abstract val apiSecret: String
    abstract val authorization: Authorization

    override fun headers(): Map<String, String> =
        mapOf("Authorization" to authorization.header(apiKey, apiSecret))

    enum class Authorization {
        /**
         * HTTP basic authentication with the key as user and the secret as password.
         */
        BASIC {
            override fun header(apiKey: String, apiSecret: String): String {
                val credentials = "$apiKey:$apiSecret".toByteArray(Charsets.UTF_8)
                return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP)
            }
        };

        abstract fun header(apiKey: String, apiSecret: String): String
    }
}
