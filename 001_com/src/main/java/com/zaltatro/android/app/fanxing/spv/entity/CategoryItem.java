package com.zaltatro.android.app.fanxing.spv.entity;

import java.io.Serializable;

/**
 * A channel (category) of the video pages: its id, name and picture, whether it is the one shown,
 * and whether its list may be re-sorted. Passed to KanTypedCmmFragment in its arguments.
 */
public class CategoryItem implements Serializable {
    private long id;
    private String name;
    private String img;
    private boolean selected;
    private boolean sortable;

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

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }
}
