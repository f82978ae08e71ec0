/*
 * Pairs one HifiAlbum with its songs as KGSong objects. audios starts as an empty list, so
 * getAudios returns a list rather than null unless setAudios was given null.
 */
package com.zaltatro.hw.biz.repo.entity;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;
import java.util.List;

public class PremiumAlbumCardEntity {

    private HifiAlbum album;
    private List<KGSong> audios=new ArrayList<>();

    public HifiAlbum getAlbum() {
        return album;
    }

    public void setAlbum(HifiAlbum album) {
        this.album = album;
    }

    public List<KGSong> getAudios() {
        return audios;
    }

    public void setAudios(List<KGSong> audios) {
        this.audios = audios;
    }
}
