/*
 * Builds a signed POST request that sends one event payload as JSON to the "adv" path under a base
 * endpoint and reads back an Adv. The class fills in the endpoint, method, authorization and
 * encode/decode pair that its SignedApiRequest base requires.
 */
package com.zenvebex.proximity.api.request

import com.zenvebex.proximity.api.ApiRequest
import com.zenvebex.proximity.api.core.JsonApiRequest
import com.zenvebex.proximity.api.core.SignedApiRequest
import com.zenvebex.proximity.model.adv.Adv
import com.zenvebex.proximity.util.log_verbose
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AdvRequest(private val endpoint: String,
                 override val apiKey: String,
                 override val apiSecret: String,
                 private val payload: Payload)
    : SignedApiRequest<Adv>() {

    override val authorization: SignedApiRequest.Authorization = SignedApiRequest.Authorization.BASIC

    /**
     * Property names become JSON keys; extId and appVersion are the only nullable fields.
     */
    @Serializable
    data class Payload(
        val ts: Long,
        val type: String,
        val enter: Boolean,
        val placeId: String,
        val areaId: String,
        val sessionId: String,
        val udid: String,
        val gaid: String,
        val extId: String?,
        val lang: String,
        val tz: Long,
        val os: String,
        val osVersion: Int,
        val brand: String,
        val model: String,
        val screenSize: Double,
        val screenDensity: Double,
        val screenResolution: String,
        val sdkBuild: Int,
        val sdkVersion: String,
        val appId: String,
        val appBuild: Long,
        val appVersion: String?
    )

    /**
     * Plain concatenation with no separator: base "api/" gives "api/adv", but base "api" gives
     * "apiadv".
     */
    override fun endpoint(): String = "${endpoint}adv"

    override fun method(): ApiRequest.Method = ApiRequest.Method.POST

    override fun encode(encoder: Json): String {
        val encoded = encoder.encodeToString(payload)
        // Logs the full serialized payload, including udid and gaid, at verbose level.
        log_verbose("Adv Request = $encoded")
        return encoded
    }

    override fun decode(decoder: Json, string: String): JsonApiRequest.ApiResponse<Adv> {
        // The target type, ApiResponse of Adv, is inferred from the return type; a body that does
        // not match it makes decodeFromString throw.
        return decoder.decodeFromString(string)
    }
}
