package com.bralelio.cmp.tcf.model

data class PublisherRestriction(
    val purposeId: Int,
    val restrictionType: RestrictionType,
    val vendorIds: Set<Int>
)
