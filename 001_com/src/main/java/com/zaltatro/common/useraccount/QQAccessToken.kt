/*
 * Holds a QQ login token that Gson reads and writes under the serialized names shown. Tokens are
 * ordered by when they were updated, but two tokens count as equal whenever their openid matches.
 */
package com.zaltatro.common.useraccount

import com.google.gson.annotations.SerializedName

/**
 * QQ登录授权信息
 */
class QQAccessToken(
    @SerializedName("openid") private val openId: String = "",
    @SerializedName("access_token") private val accessToken: String? = "",
    @SerializedName("expires_in") private val expiresIn: Int = 0,
    @SerializedName("updateMillis") private val updateMillis: Long = System.currentTimeMillis()
) : Comparable<QQAccessToken> {

    override fun compareTo(other: QQAccessToken) = compareByUpdateMillis(other)

    fun compareByUpdateMillis(other: QQAccessToken): Int {
        val thisVal: Long = this.updateMillis
        val anotherVal: Long = other.updateMillis
        // The timestamps are compared directly rather than subtracted, so a large gap between the
        // two Long values can't overflow an Int result. For example, 5 versus 9 gives -1.
        return if (thisVal < anotherVal) -1 else if (thisVal == anotherVal) 0 else 1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QQAccessToken

        if (openId != other.openId) return false

        return true
    }

    override fun hashCode(): Int {
        return openId.hashCode()
    }
}
