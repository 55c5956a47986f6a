package com.bralelio.cmp.tcf.decoder

/**
 * TCF v2 segment types as written in the first 3 bits of an out-of-band segment.
 */
enum class SegmentType(val value: Int) {
    DEFAULT(0),
    DISCLOSED_VENDOR(1),
    ALLOWED_VENDOR(2),
    PUBLISHER_TC(3);

    companion object {
        /**
         * Unknown types map to DEFAULT, which is never looked up among the out-of-band segments.
         */
        @JvmStatic
        fun from(value: Int): SegmentType = values().firstOrNull { it.value == value } ?: DEFAULT
    }
}
