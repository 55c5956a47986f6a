/*
 * Covers StringDecoder.decode from both sides. A full string with core, disclosed-vendor and
 * publisher TC segments must yield every field, and a version-1 string or a bad vendor range must
 * throw. coreSegment supplies the fixed core fields, and each test appends its own vendor
 * sections.
 */
package com.bralelio.cmp.tcf.decoder

import com.bralelio.cmp.tcf.model.PublisherRestriction
import com.bralelio.cmp.tcf.model.RestrictionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * TCF v2 consent strings written bit by bit after the published layout, then decoded.
 */
@RunWith(RobolectricTestRunner::class)
class StringDecoderTest {

    @Test
    fun decodesCoreFieldsVendorsRestrictionsAndOutOfBandSegments() {
        // The bit field 10101 over max vendor 5 reads MSB first as vendors 1, 3 and 5. Each range
        // entry is a one-bit flag followed by either one id or a start and an end.
        val core = coreSegment(vendorListVersion = 120, cmpVersion = 7)
            // vendor consent as a bit field: max vendor 5, vendors 1, 3, 5
            .bits(5, 16).bit(false).bits(0b10101, 5)
            // vendor legitimate interest as ranges: max 20, vendor 2 and vendors 10-12
            .bits(20, 16).bit(true).bits(2, 12)
            .bit(false).bits(2, 16)
            .bit(true).bits(10, 16).bits(12, 16)
            // one publisher restriction: purpose 7 requires consent for vendor 4 and vendors 6-8
            .bits(1, 12).bits(7, 6).bits(1, 2).bits(2, 12)
            .bit(false).bits(4, 16)
            .bit(true).bits(6, 16).bits(8, 16)
        // disclosed vendors: type 1, max 4, ranges: vendor 1 and vendors 3-4
        val disclosed = Bits().bits(1, 3).bits(4, 16).bit(true).bits(2, 12)
            .bit(false).bits(1, 16)
            .bit(true).bits(3, 16).bits(4, 16)
        // publisher TC: type 3, purposes 1 and 2 consented, purpose 2 LI, 2 custom purposes: 1 consent, 2 LI
        val publisherTc = Bits().bits(3, 3).bits(0b11 shl 22, 24).bits(1 shl 22, 24).bits(2, 6)
            .bits(0b10, 2).bits(0b01, 2)

        // Segments are joined with dots in the order core, disclosed, publisher TC. Each segment
        // after the core opens with its 3-bit type, here 1 and 3.
        val consent = StringDecoder.decode(
            core.encode() + "." + disclosed.encode() + "." + publisherTc.encode()
        )

        assertEquals(2, consent.version())
        // created was written as 16000000000 in 36 bits and reads back as 1600000000, so the field
        // holds tenths of a second and the decoder returns seconds.
        assertEquals(1600000000L, consent.created())
        assertEquals(1700000000L, consent.updated())
        assertEquals(10, consent.cmpId())
        assertEquals(7, consent.cmpVersion())
        assertEquals(2, consent.consentScreen())
        assertEquals("IT", consent.consentLanguage())
        assertEquals(120, consent.vendorListVersion())
        assertEquals(2, consent.tcfPolicyVersion())
        assertTrue(consent.isServiceSpecific())
        assertFalse(consent.useNonStandardStacks())
        assertEquals(setOf(1), consent.specialFeatureOptIns())
        // The 24 purpose bits run from purpose 1 at the top bit, so 0b1010…0001 gives purposes 1,
        // 3 and 24.
        assertEquals(setOf(1, 3, 24), consent.purposesConsent())
        assertEquals(setOf(2), consent.purposesLITransparency())
        assertFalse(consent.purposeOneTreatment())
        assertEquals("DE", consent.publisherCC())

        assertEquals(setOf(1, 3, 5), consent.vendorConsent())
        // The range entries expand: 2 on its own, then 10 to 12.
        assertEquals(setOf(2, 10, 11, 12), consent.vendorLegitimateInterest())
        // Type 1 in the 2-bit restriction field maps to REQUIRE_CONSENT.
        assertEquals(
            listOf(PublisherRestriction(7, RestrictionType.REQUIRE_CONSENT, setOf(4, 6, 7, 8))),
            consent.publisherRestrictions()
        )

        assertEquals(setOf(1, 3, 4), consent.disclosedVendors())
        // No segment of type 2 was given, so allowed vendors come back empty.
        assertEquals(emptySet<Int>(), consent.allowedVendors())
        assertEquals(setOf(1, 2), consent.pubPurposesConsent())
        assertEquals(setOf(2), consent.pubPurposesLITransparency())
        // After the custom-purpose count of 2 come 2 consent bits, 10, and then 2
        // legitimate-interest bits, 01.
        assertEquals(setOf(1), consent.customPurposesConsent())
        assertEquals(setOf(2), consent.customPurposesLITransparency())
    }

    @Test
    fun rejectsOtherVersionsAndInvalidRanges() {
        try {
            StringDecoder.decode(Bits().bits(1, 6).bits(0, 250).encode())
            fail("version 1 decoded")
        } catch (expected: UnsupportedVersionException) {
        }

        // vendor range 5-3 is reversed; range 3-9 ends above the max vendor id 8
        for ((start, end) in listOf(5 to 3, 3 to 9)) {
            // Max vendor 8, range encoding, and one entry that is a range from start to end.
            val core = coreSegment(vendorListVersion = 1, cmpVersion = 1)
                .bits(8, 16).bit(true).bits(1, 12).bit(true).bits(start, 16).bits(end, 16)
            try {
                // vendorConsent() is read inside the try as well, so the test passes whether the
                // range is checked while decoding or when the set is read.
                StringDecoder.decode(core.encode()).vendorConsent()
                fail("range $start-$end decoded")
            } catch (expected: InvalidRangeFieldException) {
            }
        }
    }

    /**
     * The core segment up to the vendor consent section.
     */
    private fun coreSegment(vendorListVersion: Int, cmpVersion: Int): Bits = Bits()
        .bits(2, 6)
        .bits(16000000000L, 36)
        .bits(17000000000L, 36)
        .bits(10, 12)
        .bits(cmpVersion.toLong(), 12)
        .bits(2, 6)
        .letters("IT")
        .bits(vendorListVersion.toLong(), 12)
        .bits(2, 6)
        .bit(true)
        .bit(false)
        .bits(0b100000000000, 12)
        .bits(0b101000000000000000000001, 24)
        .bits(0b010000000000000000000000, 24)
        .bit(false)
        .letters("DE")

    /**
     * Collects bits as '0' and '1' characters, most significant bit first, for the string builders
     * above.
     */
    private class Bits {
        private val bits = StringBuilder()

        // Writes only the low length bits of value. bits(5, 3) gives 101, and bits(9, 3) gives 001
        // because the higher bit is dropped.
        fun bits(value: Long, length: Int): Bits {
            for (i in length - 1 downTo 0) {
                bits.append(if ((value shr i) and 1L == 1L) '1' else '0')
            }
            return this
        }

        fun bits(value: Int, length: Int): Bits = bits(value.toLong(), length)

        fun bit(value: Boolean): Bits = bits(if (value) 1L else 0L, 1)

        // Each letter is written as its offset from 'A' in 6 bits, so 'C' becomes 000010.
        fun letters(code: String): Bits = bits(code[0] - 'A', 6).bits(code[1] - 'A', 6)

        // Pads the buffer itself with zeros up to whole bytes, so encode must be the last call on
        // a Bits.
        fun encode(): String {
            while (bits.length % 8 != 0) {
                bits.append('0')
            }
            // toInt(2) yields 0 to 255 and toByte keeps the low 8 bits, so values over 127 become
            // negative bytes with the same bits.
            val bytes = ByteArray(bits.length / 8) { bits.substring(it * 8, it * 8 + 8).toInt(2).toByte() }
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        }
    }
}
