/*
 * Converts URL-safe Base64 text to the standard alphabet with padding, and widens bytes to ints
 * for BitReader.
 */
@file:JvmName("StringDecoderKt")

package com.bralelio.cmp.tcf.decoder

fun String.base64UrlDecoded(): String {
    return this
        .replace("-", "+")
        .replace("_", "/")
        .padded()
}

fun String.padded(): String {
    // Pads to a multiple of four: length 6 gets two '=' and length 8 gets none.
    val ending = "=".repeat((4 - length % 4) % 4)
    return "$this$ending"
}

fun ByteArray.toIntArray(): IntArray {
    // Each byte keeps its sign, so 0xFF becomes -1.
    return this.map{ i -> i.toInt() }.toIntArray()
}
