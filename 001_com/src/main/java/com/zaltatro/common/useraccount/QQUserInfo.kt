/*
 * Holds a QQ user entry keyed by openid: equality and the hash use only openId, while ordering
 * follows updateMillis.
 */
package com.zaltatro.common.useraccount

import com.google.gson.annotations.SerializedName

class QQUserInfo : Comparable<QQUserInfo> {
    @SerializedName("openid")
    private var openId: String = ""

    /**
     * This starts at 0 rather than the current time, so an instance whose JSON lacks the field
     * sorts before any stamped one.
     */
    @SerializedName("updateMillis")
    private var updateMillis: Long = 0

    override fun compareTo(other: QQUserInfo) = compareByUpdateMillis(other)

    fun compareByUpdateMillis(other: QQUserInfo): Int {
        val thisVal: Long = this.updateMillis
        val anotherVal: Long = other.updateMillis
        return if (thisVal < anotherVal) -1 else if (thisVal == anotherVal) 0 else 1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QQUserInfo

        if (openId != other.openId) return false

        return true
    }

    override fun hashCode(): Int {
        return openId.hashCode()
    }
}
