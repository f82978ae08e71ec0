package com.zaltatro.android.netmusic.bills.classfication.entity;

/**
 * One category of the music library's category list, as ClassficationStore reads it from the
 * list's answer.
 */
public class ClassficationItem {
    private int id;
    private String name;
    private String imgUrl;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
