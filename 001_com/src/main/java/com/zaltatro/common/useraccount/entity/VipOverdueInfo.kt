/*
 * Pairs an integer type with an integer day count and holds no logic.
 */
package com.zaltatro.common.useraccount.entity

data class VipOverdueInfo(
    val type: Int,
    val day: Int
)
