package com.zaltatro.framework.database.contact;

/**
 * A registered user that the server matched to one of the phone contacts of the signed-in user
 * (localUserId): the contact's key and name, the user's id, nickname and picture, whether the
 * signed-in user follows them (followStatus 1) and whether they joined newly (isNew 1).
 */
public class UserContact {

    private long localUserId;
    private long userId;
    private String contactId;
    private String contactName;
    private String addrName;
    private String nickName;
    private String pic;
    private int isNew;
    private int followStatus;

    public long getLocalUserId() {
        return localUserId;
    }

    public void setLocalUserId(long localUserId) {
        this.localUserId = localUserId;
    }

    public long getUserId() {
        return userId;
    }

    public long getPlayerId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactKey() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /** The contact's name; the server's addr_name when the row came from the server. */
    public String getContactName() {
        return contactName != null ? contactName : addrName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNickname() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew == 1;
    }

    public boolean isNewlyJoined() {
        return isNew == 1;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew ? 1 : 0;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public boolean isFollowed() {
        return followStatus == 1;
    }

    public void setFollowed(boolean followed) {
        this.followStatus = followed ? 1 : 0;
    }
}
