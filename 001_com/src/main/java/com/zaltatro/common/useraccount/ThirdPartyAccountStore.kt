/*
 * Persists WeChat and QQ login data in the "kg_3rd_plat_info" preferences, with one
 * PrefsEntityStore per entity type, each bound to its own key and using this object as its
 * storage. The save methods skip any entity whose openId is blank and hand the rest to the
 * matching store.
 */
package com.zaltatro.common.useraccount

import android.annotation.SuppressLint
import com.zaltatro.common.preferences.BasePreferences

@SuppressLint("StaticFieldLeak")
object ThirdPartyAccountStore : BasePreferences("kg_3rd_plat_info") {

    /**
     * Each store is built lazily on first use. It receives this object, so it reads and writes
     * through the same preferences file.
     */
    private val wechatTokenStore by lazy {
        PrefsEntityStore(
                "wechat_acc_tn_key",
                WeChatAccessToken::class.java,
                this
        )
    }

    private val wechatUserInfoStore by lazy {
        PrefsEntityStore(
                "wechat_user_info_key",
                WeChatUserInfo::class.java,
                this
        )
    }

    private val qqTokenStore by lazy {
        PrefsEntityStore(
                "qq_acc_tn_key",
                QQAccessToken::class.java,
                this
        )
    }

    private val qqUserInfoStore by lazy {
        PrefsEntityStore(
                "qq_user_info_key",
                QQUserInfo::class.java,
                this
        )
    }

    /**
     * 保存微信登录的token
     */
    fun saveWeChatToken(wechatAccessToken: WeChatAccessToken) {
        if (wechatAccessToken.openId.isNotBlank()) {
            wechatTokenStore.saveEntity(wechatAccessToken)
        }
    }

    fun saveWeChatUserInfo(weChatUserInfo: WeChatUserInfo) {
        if (weChatUserInfo.openId.isNotBlank()) {
            wechatUserInfoStore.saveEntity(weChatUserInfo)
        }
    }
}
