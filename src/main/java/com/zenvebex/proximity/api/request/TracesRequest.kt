package com.zenvebex.proximity.api.request

import com.zenvebex.proximity.api.ApiRequest
import com.zenvebex.proximity.api.core.JsonApiRequest
import com.zenvebex.proximity.api.core.SignedApiRequest
import com.zenvebex.proximity.model.sql.Trace
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class TracesRequest(private val endpoint: String,
                    override val apiKey: String,
                    override val apiSecret: String,
                    traces: List<Trace>)
    : SignedApiRequest<TracesRequest.Receipt>() {

    private val payload = Payload(traces.map { Item(it._id, it.ts, it.trace) })

    override val authorization: SignedApiRequest.Authorization = SignedApiRequest.Authorization.BASIC

    @Serializable
    data class Item(val id: String?, val ts: Long, val trace: String)

    @Serializable
    data class Payload(val traces: List<Item>)

    @Serializable
    data class Receipt(val received: Int = 0)

    override fun endpoint(): String = "${endpoint}traces"

    override fun method(): ApiRequest.Method = ApiRequest.Method.POST

    override fun encode(encoder: Json): String = encoder.encodeToString(Payload.serializer(), payload)

    override fun decode(decoder: Json, string: String): JsonApiRequest.ApiResponse<Receipt> =
        decoder.decodeFromString(string)
}
