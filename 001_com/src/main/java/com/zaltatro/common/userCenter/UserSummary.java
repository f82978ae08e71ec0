package com.zaltatro.common.userCenter;

/**
 * One karaoke work shown in a guest page's sing header: the song, its cover, listen count, score
 * and work type (3 chorus, 5 invite, 6 part, 8 activity, 10 match).
 */
public class UserSummary {
    private long itemId;
    private String name;
    private String title;
    private String imageUrl;
    private int listenCount;
    private String score;
    private int type;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getListenCount() {
        return listenCount;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
