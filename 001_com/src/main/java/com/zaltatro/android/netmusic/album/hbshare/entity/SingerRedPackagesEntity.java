package com.zaltatro.android.netmusic.album.hbshare.entity;

/**
 * The server's answer listing a singer's red packets; the view shows it as a whole.
 */
public class SingerRedPackagesEntity {
}
