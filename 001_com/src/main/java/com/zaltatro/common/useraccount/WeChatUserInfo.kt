/*
 * Holds a WeChat user's profile for Gson storage. openId is the only required parameter and the
 * only field used by equals and hashCode, while compareTo orders entries by updateMillis.
 */
package com.zaltatro.common.useraccount

import com.google.gson.annotations.SerializedName

/**
 * 微信用户信息
 */
class WeChatUserInfo(
        @SerializedName("openid") val openId: String,
        @SerializedName("nickName") private val nickName: String? = "",
        @SerializedName("avatarUrl") private val avatarUrl: String? = "",
        @SerializedName("unionid") private val unionId: String? = "",
        @SerializedName("updateMillis") private val updateMillis: Long = System.currentTimeMillis()
) : Comparable<WeChatUserInfo> {
    override fun compareTo(other: WeChatUserInfo): Int = compareByUpdateMillis(other)

    fun compareByUpdateMillis(other: WeChatUserInfo): Int {
        val thisVal: Long = this.updateMillis
        val anotherVal: Long = other.updateMillis
        // An explicit three-way compare keeps the Long difference from being cut down to an Int.
        // For example, entries stamped 1000 and 2000 give -1.
        return if (thisVal < anotherVal) -1 else if (thisVal == anotherVal) 0 else 1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WeChatUserInfo

        if (openId != other.openId) return false

        return true
    }

    override fun hashCode(): Int {
        return openId.hashCode()
    }
}
