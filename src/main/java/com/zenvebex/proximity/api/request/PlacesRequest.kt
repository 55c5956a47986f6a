package com.zenvebex.proximity.api.request

import com.zenvebex.proximity.api.ApiRequest
import com.zenvebex.proximity.api.core.JsonApiRequest
import com.zenvebex.proximity.api.core.SignedApiRequest
import com.zenvebex.proximity.model.proximity.Geofence
import kotlinx.serialization.json.Json

/**
 * The geofences of the places within [radius] metres of a position.
 */
class PlacesRequest(private val endpoint: String,
                    override val apiKey: String,
                    override val apiSecret: String,
                    private val latitude: Double,
                    private val longitude: Double,
                    private val radius: Int)
    : SignedApiRequest<List<Geofence>>() {

    override val authorization: SignedApiRequest.Authorization = SignedApiRequest.Authorization.BASIC

    override fun endpoint(): String = "${endpoint}places?lat=$latitude&lng=$longitude&radius=$radius"

    override fun method(): ApiRequest.Method = ApiRequest.Method.GET

    override fun decode(decoder: Json, string: String): JsonApiRequest.ApiResponse<List<Geofence>> =
        decoder.decodeFromString(string)
}
