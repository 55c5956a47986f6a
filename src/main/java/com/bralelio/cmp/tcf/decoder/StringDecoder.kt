/*
 * Turns a dot-separated consent string into a ConsentString. The first part is the core segment:
 * it is Base64-decoded as URL-safe text and wrapped in a BitReader, and its version field must
 * equal 2. Every later part is decoded the same way into an out-of-band segment reader for
 * ConsentStringV2.
 */
package com.bralelio.cmp.tcf.decoder

import android.util.Base64
import com.bralelio.cmp.tcf.model.Fields
import com.bralelio.cmp.tcf.util.BitReader

object StringDecoder {

    @Throws(UnsupportedVersionException::class)
    internal fun decode(consentString: String): ConsentString {
        val split = consentString.split(".")
        val core = Base64.decode(split[0], Base64.URL_SAFE)
        val coreBits = BitReader(core.toIntArray())
        val version = coreBits.readBits6(Fields.CORE_VERSION)

        if (version != 2) {
            throw UnsupportedVersionException()
        }

        return split.buildConsentString(coreBits)
    }

    private fun List<String>.buildConsentString(coreBits: BitReader): ConsentStringV2 {
        return ConsentStringV2(
            coreBits,
            // enumeration of out-of-band segment readers
            this.drop(1).map {
                BitReader(Base64.decode(it, Base64.URL_SAFE).toIntArray())
            }
        )
    }


}
