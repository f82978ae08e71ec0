package com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean;

/** A banner of the feed: sort is its type, name the image, color the title, icon the banner's JSON, extra the item it opens. */
public class TagExtra {
    private int id;
    private int sort;
    private String name;
    private String color;
    private String icon;
    private Object extra;

    public void setId(int id) {
        this.id = id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
