package com.zaltatro.common.useraccount.entity;

/**
 * A third-party account (QQ, WeChat, ...) that a password login binds: its open id, the partner
 * id of the platform and the access token its sign-in handed over.
 */
public class ThirdPartyInfo {
    private final String openId;
    private final int partnerId;
    private final String accessToken;

    public ThirdPartyInfo(String openId, int partnerId, String accessToken) {
        this.openId = openId;
        this.partnerId = partnerId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
