package com.bralelio.cmp.tcf.decoder

import com.bralelio.cmp.tcf.model.PublisherRestriction

/**
 * Decoded TCF consent string.
 */
interface ConsentString {
    /**
     * Throws InvalidRangeFieldException when a restriction's vendor range has its start above its
     * end.
     */
    @Throws(InvalidRangeFieldException::class)
    fun publisherRestrictions(): List<PublisherRestriction>

    /**
     * Vendor ids from the allowed vendors segment, empty when that segment is absent.
     */
    @Throws(InvalidRangeFieldException::class)
    fun allowedVendors(): Set<Int>

    /**
     * Returns the ids of the vendors the user consents to.
     */
    @Throws(InvalidRangeFieldException::class)
    fun vendorConsent(): Set<Int>

    /**
     * Vendor ids from the disclosed vendors segment, empty when that segment is absent.
     */
    @Throws(InvalidRangeFieldException::class)
    fun disclosedVendors(): Set<Int>

    /**
     *  The Publisher Purposes Consent field is bit encoded per purpose.
     *  A value of 1 indicates consent for the corresponding purpose.
     */
    fun pubPurposesConsent(): Set<Int>

    /**
     *  Like Publisher Purposes Consent, the PC Purposes LI Transparency field is user signaled
     *  per purpose with a value of 1 indicated user given Legitimate Interest transparency.
     */
    fun pubPurposesLITransparency(): Set<Int>

    /**
     * Indicates if the Publisher is using Non-Standard Stacks.
     */
    fun useNonStandardStacks(): Boolean

    /**
     *  Indicates the legitimate interest consent information for each vendor.
     */
    @Throws(InvalidRangeFieldException::class)
    fun vendorLegitimateInterest(): Set<Int>

    /**
     * Custom purposes from the publisher TC segment, empty when that segment is absent.
     */
    fun customPurposesConsent(): Set<Int>

    fun customPurposesLITransparency(): Set<Int>

    fun cmpId(): Int

    fun cmpVersion(): Int

    fun consentLanguage(): String

    fun tcfPolicyVersion(): Int

    fun purposesConsent(): Set<Int>

    fun purposesLITransparency(): Set<Int>

    fun specialFeatureOptIns(): Set<Int>

    fun publisherCC(): String

    fun consentScreen(): Int

    /**
     * The V2 implementation always returns false.
     */
    fun defaultVendorConsent(): Boolean

    fun vendorListVersion(): Int

    fun version(): Int

    /**
     * Creation time as stored in the string divided by 10, which turns TCF deciseconds into
     * seconds.
     */
    fun created(): Long

    fun updated(): Long

    fun isServiceSpecific(): Boolean

    fun purposeOneTreatment(): Boolean
}
