package com.zaltatro.android.netmusic.album.hbshare.entity;

/**
 * The singer a page offers red packets for, as the page reports it (HbShareListener.getShareInfo).
 */
public class HbShareInfo {
    public long singerId;
    public String singerName;
}
