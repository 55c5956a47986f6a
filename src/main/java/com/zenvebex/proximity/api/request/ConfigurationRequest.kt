package com.zenvebex.proximity.api.request

import com.zenvebex.proximity.api.ApiRequest
import com.zenvebex.proximity.api.core.JsonApiRequest
import com.zenvebex.proximity.api.core.SignedApiRequest
import com.zenvebex.proximity.model.appmanager.Configurations
import kotlinx.serialization.json.Json

class ConfigurationRequest(private val endpoint: String,
                           override val apiKey: String,
                           override val apiSecret: String)
    : SignedApiRequest<Configurations>() {

    override val authorization: SignedApiRequest.Authorization = SignedApiRequest.Authorization.BASIC

    override fun endpoint(): String = "${endpoint}configuration"

    override fun method(): ApiRequest.Method = ApiRequest.Method.GET

    override fun decode(decoder: Json, string: String): JsonApiRequest.ApiResponse<Configurations> =
        decoder.decodeFromString(string)
}
