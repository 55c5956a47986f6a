/*
 * Thrown when a decoded vendor range is reversed or exceeds its bound.
 */
package com.bralelio.cmp.tcf.decoder

class InvalidRangeFieldException(startOrOnlyVendorId: Int, endVendorId: Int) : Exception()
