/*
 * Converts WeixinLoginHelper results into the WeChat entities that ThirdPartyAccountStore saves.
 */
@file:JvmName("WeChatEntityMapper")

package com.zaltatro.common.useraccount

import com.zaltatro.common.wxapi.WeixinLoginHelper

/**
 * expiresIn is fixed at 0, and updateMillis is left to its default, so the token is stamped with
 * the time of mapping.
 */
fun toWeChatAccessToken(entity: WeixinLoginHelper.WeixinAccessToken) =
        WeChatAccessToken(
                accessToken = entity.accessToken,
                expiresIn = 0,
                refreshToken = entity.scope,
                openId = entity.openId,
                unionId = entity.authCode
        )

fun toWeChatUserInfo(entity: WeixinLoginHelper.WeixinUserInfo) =
    WeChatUserInfo(
            openId = entity.openId,
            nickName = entity.nickname,
            avatarUrl = entity.headImageUrl,
            unionId = entity.unionId
    )
