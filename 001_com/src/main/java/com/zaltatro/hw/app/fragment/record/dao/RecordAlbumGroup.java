/*
 * Pairs a display name with a list of HifiAlbum entries, read through two getters only.
 */
package com.zaltatro.hw.app.fragment.record.dao;

import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.List;

public class RecordAlbumGroup {
    private String name;
    private List<HifiAlbum> albums;

    public String getName() {
        return name;
    }

    public List<HifiAlbum> getAlbums() {
        return albums;
    }
}
