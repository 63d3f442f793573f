/*
 * Holds two mutable counters, a save count and a total count.
 */
package com.obtetro.coloringbynumber.database

data class PicSaveFetchCount(
    var saveCount: Int,
    var totalCount: Int
)
