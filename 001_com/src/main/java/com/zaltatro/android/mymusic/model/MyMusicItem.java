package com.zaltatro.android.mymusic.model;

import com.zaltatro.android.common.entity.KGMusic;

/**
 * One song row of a my-music list: the song it shows (SongDao looks its id up by the song's hash
 * value).
 */
public class MyMusicItem {
    public KGMusic music;
}
