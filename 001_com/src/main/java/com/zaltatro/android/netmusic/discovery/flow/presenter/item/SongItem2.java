package com.zaltatro.android.netmusic.discovery.flow.presenter.item;

/** Feed item type 9: a video dynamic (bean type 5). */
public class SongItem2 extends BaseItem {

    public SongItem2() {
        super(9);
    }
}
