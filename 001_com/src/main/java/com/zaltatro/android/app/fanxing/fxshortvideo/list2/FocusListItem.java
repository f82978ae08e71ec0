package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

/**
 * An entry of the follow feed: its kind (a title, a video pair, a room pair, ...) and the value it
 * shows.
 */
public interface FocusListItem<T> {
    int getType();

    T getValue();
}
