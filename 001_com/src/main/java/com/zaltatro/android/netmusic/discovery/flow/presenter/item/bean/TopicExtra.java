package com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean;

/** A recommended author of the feed: id is the user id, url the avatar, imageUrl the intro, sort the verified level. */
public class TopicExtra {
    private long id;
    private String name;
    private String url;
    private String imageUrl;
    private int sort;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
