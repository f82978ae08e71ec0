package com.zaltatro.android.netmusic.discovery.flow.presenter.item;

/** Feed item type 5: an article card with three or more covers. */
public class MvItem extends BaseItem {

    public MvItem() {
        super(5);
    }
}
