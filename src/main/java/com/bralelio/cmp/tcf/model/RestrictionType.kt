package com.bralelio.cmp.tcf.model

enum class RestrictionType(val value: Int) {
    NOT_ALLOWED(0),
    REQUIRE_CONSENT(1),
    REQUIRE_LEGITIMATE_INTEREST(2),
    UNDEFINED(3);

    companion object {
        @JvmStatic
        fun from(value: Int): RestrictionType = values().firstOrNull { it.value == value } ?: UNDEFINED
    }
}
