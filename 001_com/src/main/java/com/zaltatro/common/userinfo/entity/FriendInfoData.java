package com.zaltatro.common.userinfo.entity;

import java.util.ArrayList;

/**
 * The friend-info answer for the login user: the user's own id, nickname and picture, and the
 * asked-for friends with their ids, nicknames and pictures.
 */
public class FriendInfoData {

    private long userId;
    private String nickName;
    private String avatar;
    private ArrayList<FriendEntity> friends;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ArrayList<FriendEntity> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<FriendEntity> friends) {
        this.friends = friends;
    }
}
