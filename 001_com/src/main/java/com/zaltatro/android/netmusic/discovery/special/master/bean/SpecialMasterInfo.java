/*
 * Holds one master user's fields, filled in by SpecialMasterProtocol's parser and read by
 * SpecialMasterAdapter. It is a plain bean with no logic, and playText and collectText have
 * setters but no getters.
 */
package com.zaltatro.android.netmusic.discovery.special.master.bean;

public class SpecialMasterInfo {
    private long userId;
    private String nickname;
    private String avatarUrl;
    private String playText;
    private String collectText;
    /**
     * Type 3 marks users who get an auth badge in the list and whose non-empty auth info replaces
     * their signature.
     */
    private int userType;
    /**
     * After parsing, this may hold the auth info rather than the user's own signature; see
     * userType.
     */
    private String signature;
    private String authInfo;
    /**
     * Taken from the "collection_total" response field, and 0 when that field is absent.
     */
    private int collectionTotal;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * The value is a formatted count with a "收藏" suffix.
     */
    public void setCollectText(String collectText) {
        this.collectText = collectText;
    }

    public void setPlayText(String playText) {
        this.playText = playText;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public int getCollectionTotal() {
        return collectionTotal;
    }

    public void setCollectionTotal(int collectionTotal) {
        this.collectionTotal = collectionTotal;
    }
}
