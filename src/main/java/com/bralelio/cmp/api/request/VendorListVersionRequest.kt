/*
 * Describes a JSON request to a fixed vendor list version URL with no parameters; decode parses
 * the returned text into VendorListVersion using the supplied Json instance.
 */
package com.bralelio.cmp.api.request

import com.bralelio.cmp.api.model.VendorListVersion
import com.bralelio.cmp.util.network.json.JsonRequest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class VendorListVersionRequest : JsonRequest<VendorListVersion>() {
    override val url: String = "https://cmp-api.vendor-host.example/vendorlistversion"

    override fun decode(decoder: Json, string: String): VendorListVersion =
        decoder.decodeFromString(string)
}
