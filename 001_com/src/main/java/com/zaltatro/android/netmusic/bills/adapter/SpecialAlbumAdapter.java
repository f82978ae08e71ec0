package com.zaltatro.android.netmusic.bills.adapter;

/**
 * The albums of a playlist page. The old playlist page declares a Callback and sets none.
 */
public class SpecialAlbumAdapter {

    /** What the album rows tell their page. */
    public interface Callback {
    }
}
