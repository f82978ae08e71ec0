package com.zaltatro.framework.netmusic.bills.entity;

public class SingerAlbum {
}
