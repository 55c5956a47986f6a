package com.bralelio.cmp.tcf.model

/**
 * A run of bits in a consent string segment: [length] bits starting at bit [offset].
 */
data class Field(val length: Int, val offset: Int)

/**
 * The first bit after the field.
 */
val Field.end: Int
    get() = offset + length

/**
 * The field of [length] bits that starts where [field] ends.
 */
fun next(field: Field, length: Int): Field = Field(length, field.end)
