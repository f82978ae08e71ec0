/*
 * Holds one entry of the nearby-user list: NearbyUserListResult fills it from each list element,
 * and NearbyUserAdapter reads it to draw a row.
 */
package com.zaltatro.android.musiccircle.nearby;

public class NearbyUser {

    /**
     * May contain a {size} placeholder, which the adapter replaces with 100 before loading the
     * avatar.
     */
    private String photoUrl;
    private String nickname;
    private long userId;
    /**
     * The adapter reads this as metres when building the distance text.
     */
    private int distance;
    private int followState;
    /**
     * 1 selects the male icon, 0 the female icon, and any other value shows no icon.
     */
    private int sex;


    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
