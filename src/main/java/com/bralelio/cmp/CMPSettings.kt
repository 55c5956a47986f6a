package com.bralelio.cmp

/**
 * Private, so instances come only from Builder or defaultSettings.
 */
class CMPSettings private constructor(consentPreferenceValidityDays: Int) {
    var consentPreferenceValidityDays: Int

    init {
        this.consentPreferenceValidityDays = consentPreferenceValidityDays
    }

    /**
     * Builder for CMPSettings.
     */
    class Builder {
        /**
         * Default validity used by defaultSettings and any builder left unchanged.
         */
        private var consentPreferenceValidityDays = 180

        /**
         * Create a builder with default values.
         */
        constructor()

        /**
         * Sets the number of days after which the consent preference expires.
         *
         * @param consentPreferenceValidityDays number of days after which the consent preference expires.
         * @return builder for further configuration.
         */
        fun setConsentPreferenceValidityDays(consentPreferenceValidityDays: Int): Builder {
            // Not validated: 0 re-prompts once a full day has passed, and a negative value
            // re-prompts on every check.
            this.consentPreferenceValidityDays = consentPreferenceValidityDays
            return this
        }

        /**
         * Build CMPSettings instance.
         *
         * @return CMPSettings
         */
        fun build(): CMPSettings {
            return CMPSettings(consentPreferenceValidityDays)
        }
    }

    companion object {
        /**
         * Return CMPSettings instance holding default values.
         */
        @JvmStatic
        fun defaultSettings(): CMPSettings = Builder().build()
    }
}
