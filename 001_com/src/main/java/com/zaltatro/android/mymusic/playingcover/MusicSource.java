package com.zaltatro.android.mymusic.playingcover;

public class MusicSource {
}
