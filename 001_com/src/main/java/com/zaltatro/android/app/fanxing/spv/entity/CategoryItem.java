package com.zaltatro.android.app.fanxing.spv.entity;

/**
 * A channel (category) of the video pages: its id, name and picture, and whether it is the one shown.
 */
public class CategoryItem {
    private long id;
    private String name;
    private String img;
    private boolean selected;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
