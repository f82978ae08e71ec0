package com.zaltatro.common.userCenter;

/**
 * One live (fanxing) work shown in a guest page's live header: its cover and title. userId is the
 * id that a click opens, the work's MV id.
 */
public class FollowedUser {
    private long userId;
    private String imageUrl;
    private String title;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
