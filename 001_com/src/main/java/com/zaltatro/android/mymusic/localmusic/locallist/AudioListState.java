/*
 * Holds the main local song list's version number and song count, which LocalListUtil stores as
 * JSON.
 */
package com.zaltatro.android.mymusic.localmusic.locallist;

/**
 * 本地歌曲列表的一般信息，主要是版本和数量。
 */
public class AudioListState{
	public int version;
	public int audioCount;
}
