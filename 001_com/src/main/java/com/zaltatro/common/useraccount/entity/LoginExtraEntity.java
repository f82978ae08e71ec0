package com.zaltatro.common.useraccount.entity;

/**
 * What a verify-code login sends beside the mobile and code: the account to log into (userId),
 * the account being verified (verifyUserId), and what a carrier one-key or third-party sign-in
 * hands over. The carrier and third-party sign-in SDKs are not available here (they never sign
 * in), so isOneKeyLogin stays false and the third and token info stay null.
 */
public class LoginExtraEntity {
    private String userId;
    private String verifyUserId;
    private boolean oneKeyLogin;
    private String accessId;
    private String accessKey;
    private String commOper;
    private String accessToken;
    private ThirdInfo thirdInfo;
    private TokenInfo tokenInfo;

    /** A third-party account's profile as its sign-in SDK returns it. */
    public static class ThirdInfo {
        public boolean third;
        public int thirdType;
        public String nickname;
        public String photo;
        public String extraInfo;
        public String verifyData;
    }

    /** The carrier one-key login's token. */
    public static class TokenInfo {
        public long atExpiresIn;
        public String loginMode;
        public String refreshToken;
        public long rfExpiresIn;
    }

    /** The carrier's security parameters, handed to its authorization callback. */
    public static class TeleSecurityParam {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVerifyUserId() {
        return verifyUserId;
    }

    public void setVerifyUserId(String verifyUserId) {
        this.verifyUserId = verifyUserId;
    }

    public boolean isOneKeyLogin() {
        return oneKeyLogin;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getCommOper() {
        return commOper;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }
}
