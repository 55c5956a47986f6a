/*
 * Describes a JSON request whose URL embeds the given API key as a path segment; decode parses the
 * response text into CmpVersion with kotlinx.serialization.
 */
package com.bralelio.cmp.api.request

import com.bralelio.cmp.api.model.CmpVersion
import com.bralelio.cmp.util.network.json.JsonRequest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class CmpVersionRequest(apiKey: String) : JsonRequest<CmpVersion>() {
    override val url: String = "https://cmp.vendor-host.example/$apiKey/version.json"

    override fun decode(decoder: Json, string: String): CmpVersion =
        decoder.decodeFromString(string)
}
