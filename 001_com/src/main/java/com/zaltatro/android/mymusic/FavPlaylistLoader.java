package com.zaltatro.android.mymusic;

public class FavPlaylistLoader {
}
