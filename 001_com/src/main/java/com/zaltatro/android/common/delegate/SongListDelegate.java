package com.zaltatro.android.common.delegate;

/**
 * 歌单的delegate: the song-list part of a page whose rows, edit mode and search come from its list,
 * edit and search delegates. It has nothing of its own to set up.
 */
public class SongListDelegate extends BaseDelegate {

    public SongListDelegate(DelegateFragment fragment) {
        super(fragment);
    }

    public void init() {
    }
}
