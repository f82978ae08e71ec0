package com.zaltatro.android.netmusic.discovery.flow.presenter.item;

/** Feed item type 8: a picture and text dynamic (bean type 4). */
public class AlbumItem extends BaseItem {

    public AlbumItem() {
        super(8);
    }
}
