package com.zaltatro.android.netmusic.discovery.flow.presenter.item;

/** Feed item type 7: a playlist card (bean type 3). */
public class SpecialItem extends BaseItem {

    public SpecialItem() {
        super(7);
    }
}
