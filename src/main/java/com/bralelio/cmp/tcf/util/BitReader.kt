package com.bralelio.cmp.tcf.util

import com.bralelio.cmp.tcf.model.Field

/**
 * Reads big-endian bit fields from the decoded bytes of a segment. Bits past the last byte read as 0.
 */
class BitReader(private val bytes: IntArray) {

    private fun bit(offset: Int): Int {
        val byteIndex = offset / 8
        if (offset < 0 || byteIndex >= bytes.size) {
            return 0
        }
        return (bytes[byteIndex] shr (7 - offset % 8)) and 1
    }

    fun readBits(offset: Int, length: Int): Long {
        var value = 0L
        for (i in 0 until length) {
            value = (value shl 1) or bit(offset + i).toLong()
        }
        return value
    }

    fun readBits1(offset: Int): Boolean = bit(offset) == 1
    fun readBits1(field: Field): Boolean = readBits1(field.offset)

    fun readBits2(offset: Int): Int = readBits(offset, 2).toInt()

    fun readBits3(offset: Int): Int = readBits(offset, 3).toInt()
    fun readBits3(field: Field): Int = readBits3(field.offset)

    fun readBits6(offset: Int): Int = readBits(offset, 6).toInt()
    fun readBits6(field: Field): Int = readBits6(field.offset)

    fun readBits12(offset: Int): Int = readBits(offset, 12).toInt()
    fun readBits12(field: Field): Int = readBits12(field.offset)

    fun readBits16(offset: Int): Int = readBits(offset, 16).toInt()
    fun readBits16(field: Field): Int = readBits16(field.offset)

    fun readBits36(offset: Int): Long = readBits(offset, 36)
    fun readBits36(field: Field): Long = readBits36(field.offset)

    /**
     * Two 6-bit letters, 0 being 'A'.
     */
    fun readStr2(field: Field): String {
        val first = 'A' + readBits6(field.offset)
        val second = 'A' + readBits6(field.offset + 6)
        return "$first$second"
    }

    /**
     * The 1-based indexes of the set bits of the field.
     */
    fun readIndexSet(field: Field): Set<Int> =
        (1..field.length).filter { readBits1(field.offset + it - 1) }.toSet()
}
