package com.zaltatro.framework.share.entity;

public class ShareSong {
}
