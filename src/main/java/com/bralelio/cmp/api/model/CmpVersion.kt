/*
 * kotlinx.serialization model holding one Int, serialized under the field name version.
 */
package com.bralelio.cmp.api.model

import kotlinx.serialization.Serializable

@Serializable
data class CmpVersion(val version: Int)
