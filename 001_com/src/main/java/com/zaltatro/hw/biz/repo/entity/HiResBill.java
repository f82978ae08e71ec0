/*
 * Pairs a Bill with its HifiSong list. Both start null, and setHifiSongs keeps the given list
 * reference rather than a copy.
 */
package com.zaltatro.hw.biz.repo.entity;

import java.util.List;

public class HiResBill {

    /** 歌单 */
    private Bill bill;

    /** 歌单中的歌曲 */
    private List<HifiSong> hifiSongs;

    public Bill getBill() {
        return bill;
    }

    public void setBill(Bill bill) {
        this.bill = bill;
    }

    public void setHifiSongs(List<HifiSong> songs) {
        this.hifiSongs = songs;
    }

    public List<HifiSong> getHifiSongs() {
        return hifiSongs;
    }

}
