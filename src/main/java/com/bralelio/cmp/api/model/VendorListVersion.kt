/*
 * kotlinx.serialization model holding one Int, serialized under the field name vendorListVersion.
 */
package com.bralelio.cmp.api.model

import kotlinx.serialization.Serializable

@Serializable
data class VendorListVersion(val vendorListVersion: Int)
