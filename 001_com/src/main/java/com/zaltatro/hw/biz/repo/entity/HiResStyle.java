/*
 * Groups albums under one tag, pairing a tag name and numeric id with an album list that starts
 * empty; getAlbums hands back the list itself, so callers' changes show through.
 */
package com.zaltatro.hw.biz.repo.entity;

import java.util.ArrayList;
import java.util.List;

public class HiResStyle {
    private String tagName;
    private int tagId;
    private List<HifiAlbum> albums = new ArrayList<>();

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public List<HifiAlbum> getAlbums() {
        return albums;
    }

    /**
     * Stores the reference as given, so passing null makes getAlbums return null.
     */
    public void setAlbums(List<HifiAlbum> albums) {
        this.albums = albums;
    }
}
