package com.zaltatro.android.netmusic.album.hbshare.entity;

/**
 * The singer whose red packet a page offers.
 */
public class RedPacketSinger {
    public long singerId;
}
