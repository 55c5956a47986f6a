package com.bralelio.cmp.tcf.util

import com.bralelio.cmp.tcf.model.Field

object BitRangeFieldUtils {

    /**
     * The vendor section starting at [startOffset]: with range encoding, the 12-bit entry count and its
     * entries (17 bits each, 33 for a range); otherwise one bit per vendor up to the max vendor id.
     */
    @JvmStatic
    fun bitrangeField(
        reader: BitReader,
        isRangeEncodingField: Field,
        maxVendorField: Field,
        startOffset: Int
    ): Field {
        if (!reader.readBits1(isRangeEncodingField)) {
            return Field(reader.readBits16(maxVendorField), startOffset)
        }
        val numEntries = reader.readBits12(startOffset)
        var index = startOffset + 12
        for (i in 0 until numEntries) {
            index += if (reader.readBits1(index)) 33 else 17
        }
        return Field(index - startOffset, startOffset)
    }
}
