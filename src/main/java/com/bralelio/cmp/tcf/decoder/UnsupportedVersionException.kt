package com.bralelio.cmp.tcf.decoder

/**
 * Thrown for consent strings of a TCF version other than 2.
 */
class UnsupportedVersionException : Exception("Only TCF v2 consent strings are supported")
