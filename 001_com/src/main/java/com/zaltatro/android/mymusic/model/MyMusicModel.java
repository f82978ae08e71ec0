package com.zaltatro.android.mymusic.model;

/**
 * The "my music" data a web page's logic may hold; FlexoWebLogic keeps a field of this type and
 * calls none of its members yet.
 */
public class MyMusicModel {
}
