/*
 * Holds a WeChat login token for Gson storage. updateMillis defaults to the moment of construction
 * and compareTo orders tokens by it. equals and hashCode use only openId, so the store treats a
 * newer token for the same openid as a replacement.
 */
package com.zaltatro.common.useraccount

import com.google.gson.annotations.SerializedName

/**
 * 微信登录授权信息
 */
class WeChatAccessToken(
    @SerializedName("access_token") private val accessToken: String? = "",
    @SerializedName("expires_in") private val expiresIn: Int = 0,
    @SerializedName("refresh_token") private val refreshToken: String? = "",
    @SerializedName("openid") val openId: String = "",
    @SerializedName("unionid") private val unionId: String? = "",
    @SerializedName("code") private val code: String? = "",
    @SerializedName("updateMillis") private val updateMillis: Long = System.currentTimeMillis()
) : Comparable<WeChatAccessToken> {

    override fun compareTo(other: WeChatAccessToken) = compareByUpdateMillis(other)

    fun compareByUpdateMillis(other: WeChatAccessToken): Int {
        val thisVal: Long = this.updateMillis
        val anotherVal: Long = other.updateMillis
        return if (thisVal < anotherVal) -1 else if (thisVal == anotherVal) 0 else 1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WeChatAccessToken

        // Only openId is compared, so two tokens with different access tokens but the same openid
        // count as equal. hashCode below uses the same field.
        if (openId != other.openId) return false

        return true
    }

    override fun hashCode(): Int {
        return openId.hashCode()
    }

}
