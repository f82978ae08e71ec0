package com.zaltatro.android.netmusic.discovery.flow.presenter.item;

/** Feed item type 9: a video dynamic (bean type 5). */
public class VideoItem extends BaseItem {

    public VideoItem() {
        super(9);
    }
}
