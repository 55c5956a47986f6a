package com.bralelio.cmp.tcf.model

/**
 * Bit layout of the TCF v2 core segment and of the out-of-band segments.
 */
object Fields {
    @JvmField val CORE_VERSION = Field(6, 0)
    @JvmField val CORE_CREATED = next(CORE_VERSION, 36)
    @JvmField val CORE_UPDATED = next(CORE_CREATED, 36)
    @JvmField val CORE_CMP_ID = next(CORE_UPDATED, 12)
    @JvmField val CORE_CMP_VERSION = next(CORE_CMP_ID, 12)
    @JvmField val CORE_CONSENT_SCREEN = next(CORE_CMP_VERSION, 6)
    @JvmField val CORE_CONSENT_LANGUAGE = next(CORE_CONSENT_SCREEN, 12)
    @JvmField val CORE_VENDOR_LIST_VERSION = next(CORE_CONSENT_LANGUAGE, 12)
    @JvmField val CORE_TCF_POLICY_VERSION = next(CORE_VENDOR_LIST_VERSION, 6)
    @JvmField val CORE_IS_SERVICE_SPECIFIC = next(CORE_TCF_POLICY_VERSION, 1)
    @JvmField val CORE_USE_NON_STANDARD_STOCKS = next(CORE_IS_SERVICE_SPECIFIC, 1)
    @JvmField val CORE_SPECIAL_FEATURE_OPT_INS = next(CORE_USE_NON_STANDARD_STOCKS, 12)
    @JvmField val CORE_PURPOSES_CONSENT = next(CORE_SPECIAL_FEATURE_OPT_INS, 24)
    @JvmField val CORE_PURPOSES_LI_TRANSPARENCY = next(CORE_PURPOSES_CONSENT, 24)
    @JvmField val CORE_PURPOSE_ONE_TREATMENT = next(CORE_PURPOSES_LI_TRANSPARENCY, 1)
    @JvmField val CORE_PUBLISHER_CC = next(CORE_PURPOSE_ONE_TREATMENT, 12)
    @JvmField val CORE_VENDOR_MAX_VENDOR_ID = next(CORE_PUBLISHER_CC, 16)
    @JvmField val CORE_VENDOR_IS_RANGE_ENCODING = next(CORE_VENDOR_MAX_VENDOR_ID, 1)

    @JvmField val OOB_SEGMENT_TYPE = Field(3, 0)

    // publisher TC segment: type, 24 consent bits, 24 LI bits, then the custom purposes count
    @JvmField val PPTC_PUB_PURPOSES_LI_TRANSPARENCY = Field(24, 27)
    @JvmField val PPTC_NUM_CUSTOM_PURPOSES = next(PPTC_PUB_PURPOSES_LI_TRANSPARENCY, 6)
}
