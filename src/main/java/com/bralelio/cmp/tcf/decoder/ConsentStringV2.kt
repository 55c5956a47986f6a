/*
 * Answers each consent query by reading bit fields from BitReaders on demand, with nothing cached.
 * Fixed core fields are read at known positions. Out-of-band lookups pick a segment by its type
 * and give an empty set when none matches. Core sections after vendor consent have no fixed
 * position, so legitimate interest and publisher restrictions are located by first measuring the
 * sections before them. Range-encoded lists go through readRangeEntries, which also returns the
 * bit position after its last entry so publisherRestrictions can chain lists.
 */
package com.bralelio.cmp.tcf.decoder

import com.bralelio.cmp.tcf.model.Field
import com.bralelio.cmp.tcf.model.Fields
import com.bralelio.cmp.tcf.model.PublisherRestriction
import com.bralelio.cmp.tcf.model.RestrictionType
import com.bralelio.cmp.tcf.model.end
import com.bralelio.cmp.tcf.model.next
import com.bralelio.cmp.tcf.util.BitRangeFieldUtils
import com.bralelio.cmp.tcf.util.BitReader

/**
 * V2 Consent String, read from the core segment and the out-of-band segments.
 */
class ConsentStringV2(
    private val coreBits: BitReader,
    // Pass empty list to ignore OOB segments
    private val remainingSegments: List<BitReader> = emptyList()
) : ConsentString {

    /**
     * DEFAULT maps to the core reader; other types take the first out-of-band segment whose
     * segment-type field matches, so a repeated type is ignored after its first occurrence, and
     * null means no such segment was supplied.
     */
    private fun findSegment(type: SegmentType): BitReader? =
        if (type == SegmentType.DEFAULT) {
            coreBits
        } else {
            remainingSegments.find { it.segmentType == type }
        }

    /**
     * Its 16-bit max vendor id begins where the vendor consent section ends and is followed by the
     * range-encoding bit, from which bitrangeField sizes the legitimate interest section.
     */
    private fun legitimateInterestVendorField(): Field {
        // the legitimate interest section follows the vendor consent section
        val maxVendorField = next(vendorConsentField(), 16)
        val isRangeEncodingField = next(maxVendorField, 1)
        return BitRangeFieldUtils.bitrangeField(
            coreBits,
            isRangeEncodingField,
            maxVendorField,
            isRangeEncodingField.end
        )
    }

    @Throws(InvalidRangeFieldException::class)
    override fun allowedVendors(): Set<Int> {
        // A missing allowed-vendor segment gives an empty set; a present one is read with the same
        // max id, encoding bit and vendor section layout as disclosedVendors.
        val oob = findSegment(SegmentType.ALLOWED_VENDOR)

        if (oob != null) {
            val maxVendorId = Field(16, 3)
            val isRangeEncoding = next(maxVendorId, 1)
            val vendorField = BitRangeFieldUtils.bitrangeField(
                oob,
                isRangeEncoding,
                maxVendorId,
                isRangeEncoding.end
            )
            return oob.readVendorSet(maxVendorId, vendorField)
        } else {
            return setOf()
        }
    }

    override fun customPurposesConsent(): Set<Int> {
        val oob = findSegment(SegmentType.PUBLISHER_TC)
        if (oob != null) {
            // The 6-bit count N sizes both custom purpose bitfields: with N = 2 the consent bits
            // are the two bits right after the count.
            val numCustomPurposes = oob.readBits6(Fields.PPTC_NUM_CUSTOM_PURPOSES)
            val field = next(Fields.PPTC_NUM_CUSTOM_PURPOSES, numCustomPurposes)
            return oob.readBitSet(field)
        } else {
            return setOf()
        }
    }

    override fun customPurposesLITransparency(): Set<Int> {
        val oob = findSegment(SegmentType.PUBLISHER_TC)
        if (oob != null) {
            val numCustomPurposes = oob.readBits6(Fields.PPTC_NUM_CUSTOM_PURPOSES)
            // The N consent bits are skipped first, so with N = 2 the transparency bits start two
            // bits later and are two bits long.
            val field =
                next(next(Fields.PPTC_NUM_CUSTOM_PURPOSES, numCustomPurposes), numCustomPurposes)
            return oob.readBitSet(field)
        } else {
            return setOf()
        }
    }

    @Throws(InvalidRangeFieldException::class)
    override fun disclosedVendors(): Set<Int> {
        val oob = findSegment(SegmentType.DISCLOSED_VENDOR)
        if (oob != null) {
            val maxVendorId = Field(16, 3)
            val isRangeEncoding = next(maxVendorId, 1)
            val disclosedVendorsField = BitRangeFieldUtils.bitrangeField(
                oob,
                isRangeEncoding,
                maxVendorId,
                isRangeEncoding.end
            )
            return oob.readVendorSet(maxVendorId, disclosedVendorsField)
        } else {
            return setOf()
        }
    }

    override fun pubPurposesConsent(): Set<Int> {
        val oob = findSegment(SegmentType.PUBLISHER_TC)
        if (oob != null) {
            return oob.readBitSet(Field(24, 3))
        } else {
            return setOf()
        }
    }

    override fun pubPurposesLITransparency(): Set<Int> {
        val oob = findSegment(SegmentType.PUBLISHER_TC)
        if (oob != null) {
            return oob.readBitSet(Fields.PPTC_PUB_PURPOSES_LI_TRANSPARENCY)
        } else {
            return setOf()
        }
    }

    @Throws(InvalidRangeFieldException::class)
    override fun publisherRestrictions(): List<PublisherRestriction> {
        val field = publisherRestrictionsField()
        // The count is 12 bits; each entry then holds 6 bits of purpose id, 2 bits of restriction
        // type and a range list of varying length, so index must advance through the entries
        // strictly in order.
        val numRestrictions = coreBits.readBits12(field)

        var index = field.offset + 12
        val list = mutableListOf<PublisherRestriction>()

        if (numRestrictions > 0) {
            for (i in 1..numRestrictions) {
                val purposeId = coreBits.readBits6(index)
                index += 6

                val restrictionType = RestrictionType.from(coreBits.readBits2(index))
                index += 2

                // No max vendor field is passed, so range ends are only checked for start not
                // exceeding end; the returned position becomes the start of the next entry.
                val result =
                    coreBits.readRangeEntries(index, null)
                index = result.first
                val vendorIds = result.second

                list.add(PublisherRestriction(purposeId, restrictionType, vendorIds))
            }
        }

        return list
    }

    @Throws(InvalidRangeFieldException::class)
    override fun vendorLegitimateInterest(): Set<Int> {
        val liMaxVendorField = next(vendorConsentField(), 16)
        return coreBits.readVendorSet(liMaxVendorField, legitimateInterestVendorField())
    }

    /**
     * The vendor consent section follows the core max vendor id and range-encoding bit; its extent
     * fixes where every later core section begins, and it is recomputed on each call.
     */
    private fun vendorConsentField(): Field {
        return BitRangeFieldUtils.bitrangeField(
            coreBits,
            Fields.CORE_VENDOR_IS_RANGE_ENCODING,
            Fields.CORE_VENDOR_MAX_VENDOR_ID,
            Fields.CORE_VENDOR_IS_RANGE_ENCODING.end
        )
    }

    private fun publisherRestrictionsField(): Field {
        // The 12-bit restriction count begins where the legitimate interest section ends.
        val bitfield = next(legitimateInterestVendorField(), 12)

        return bitfield
    }

    override fun cmpId(): Int = coreBits.readBits12(Fields.CORE_CMP_ID)

    override fun cmpVersion(): Int = coreBits.readBits12(Fields.CORE_CMP_VERSION)

    override fun consentLanguage(): String = coreBits.readStr2(Fields.CORE_CONSENT_LANGUAGE)

    override fun consentScreen(): Int = coreBits.readBits6(Fields.CORE_CONSENT_SCREEN)

    /**
     * Integer division by 10 drops the last digit, e.g. 16000000005 becomes 1600000000; updated
     * does the same.
     */
    override fun created(): Long = coreBits.readBits36(Fields.CORE_CREATED) / 10

    override fun defaultVendorConsent(): Boolean = false

    override fun isServiceSpecific(): Boolean = coreBits.readBits1(Fields.CORE_IS_SERVICE_SPECIFIC)

    /**
     * The two letter ASCII code for the country that the publisher has legal presence in.
     */
    override fun publisherCC(): String = coreBits.readStr2(Fields.CORE_PUBLISHER_CC)

    override fun purposeOneTreatment(): Boolean =
        coreBits.readBits1(Fields.CORE_PURPOSE_ONE_TREATMENT)

    override fun purposesConsent(): Set<Int> = coreBits.readIndexSet(Fields.CORE_PURPOSES_CONSENT)

    /**
     *  The Purposes LI Transparency field is user signaled per purpose with a
     *  value of 1 indicating the user has given Legitimate Interest transparency
     */
    override fun purposesLITransparency(): Set<Int> =
        coreBits.readBitSet(Fields.CORE_PURPOSES_LI_TRANSPARENCY)

    override fun specialFeatureOptIns(): Set<Int> =
        coreBits.readBitSet(Fields.CORE_SPECIAL_FEATURE_OPT_INS)

    override fun tcfPolicyVersion(): Int = coreBits.readBits6(Fields.CORE_TCF_POLICY_VERSION)

    override fun updated(): Long = coreBits.readBits36(Fields.CORE_UPDATED) / 10

    override fun useNonStandardStacks(): Boolean =
        coreBits.readBits1(Fields.CORE_USE_NON_STANDARD_STOCKS)

    @Throws(InvalidRangeFieldException::class)
    override fun vendorConsent(): Set<Int> {
        return coreBits.readVendorSet(Fields.CORE_VENDOR_MAX_VENDOR_ID, vendorConsentField())
    }

    override fun vendorListVersion(): Int = coreBits.readBits12(Fields.CORE_VENDOR_LIST_VERSION)

    /**
     * The version the core string starts with.
     */
    override fun version(): Int = coreBits.readBits6(Fields.CORE_VERSION)

    companion object {
        // Bit k of the field, counting from 1, puts k in the set: a 3-bit field holding 101 gives
        // {1, 3}, and a zero-length field gives an empty set.
        private fun BitReader.readBitSet(field: Field): Set<Int> {
            val returnSet = mutableSetOf<Int>()

            for (index in 1..field.length) {
                if (readBits1(field.offset + index - 1)) {
                    returnSet.add(index)
                }
            }

            return returnSet
        }

        // reads either a range section or a bit field, depending on the range encoding bit
        @Throws(InvalidRangeFieldException::class)
        private fun BitReader.readVendorSet(maxVendor: Field, vendorField: Field): Set<Int> {
            val maxVendorId = readBits16(maxVendor)

            // The range-encoding bit is read right after the max vendor id, so callers must pass a
            // maxVendor field placed immediately before that bit.
            val isRangeEncoding = readBits1(maxVendor.end)

            if (isRangeEncoding) {
                return readRangeEntries(vendorField.offset, maxVendor).second
            } else {
                // Bitfield form: one bit per vendor id from 1 to maxVendorId, e.g. max 4 with bits
                // 0110 gives {2, 3}; a max of 0 gives an empty set.
                val returnSet = mutableSetOf<Int>()

                for (index in 1..maxVendorId) {
                    if (readBits1(vendorField.offset + index - 1)) {
                        returnSet.add(index)
                    }
                }

                return returnSet
            }
        }

        /**
         * Throws if a range is reversed or ends above the max vendor id.
         */
        @Throws(InvalidRangeFieldException::class)
        private fun BitReader.readRangeEntries(
            numberOfVendorEntriesOffset: Int,
            maxVendor: Field?
        ): Pair<Int, Set<Int>> {
            // Layout: a 12-bit entry count, then per entry one range bit, a 16-bit start id and,
            // for ranges only, a 16-bit end id, so a single entry takes 17 bits and a range 33.
            val numEntries = readBits12(numberOfVendorEntriesOffset)

            var index = numberOfVendorEntriesOffset + 12
            // Without a maxVendor field the bound is Int.MAX_VALUE, so no 16-bit end can exceed
            // it.
            val maxVendorId = maxVendor?.let { readBits16(it) } ?: Int.MAX_VALUE

            val returnSet = mutableSetOf<Int>()

            if (numEntries > 0) {
                for (i in 1..numEntries) {
                    val isRange = readBits1(index)
                    index += 1

                    val startOrOnlyVendorId = readBits16(index)
                    index += 16

                    if (isRange) {
                        val endVendorId = readBits16(index)
                        index += 16

                        if (startOrOnlyVendorId > endVendorId) {
                            throw InvalidRangeFieldException(startOrOnlyVendorId, endVendorId)
                        }

                        if (endVendorId > maxVendorId) {
                            throw InvalidRangeFieldException(endVendorId, maxVendorId)
                        }

                        // Start 3 and end 5 adds 3, 4 and 5; overlapping or repeated entries
                        // collapse in the set.
                        returnSet.addAll(startOrOnlyVendorId..endVendorId)
                    } else {
                        returnSet.add(startOrOnlyVendorId)
                    }
                }
            }

            // The first element is the bit position just past the last entry, which
            // publisherRestrictions uses to continue reading.
            return Pair(index, returnSet)
        }
    }
}
