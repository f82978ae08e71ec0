package com.zaltatro.android.mymusic.playlist.mv.entity;

/**
 * A row of the video history list: its view type and its id.
 */
public abstract class HistoryItem {

    public abstract int getType();

    public abstract long getId();
}
