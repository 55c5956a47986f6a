/*
 * Reads an out-of-band segment's type from its three-bit segment-type field.
 */
@file:JvmName("ConsentStringV2Kt")

package com.bralelio.cmp.tcf.decoder

import com.bralelio.cmp.tcf.model.Fields
import com.bralelio.cmp.tcf.util.BitReader

val BitReader.segmentType: SegmentType
    get() = SegmentType.from(readBits3(Fields.OOB_SEGMENT_TYPE))
