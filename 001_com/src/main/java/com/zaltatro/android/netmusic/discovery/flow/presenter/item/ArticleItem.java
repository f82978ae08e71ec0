package com.zaltatro.android.netmusic.discovery.flow.presenter.item;

/** Feed item type 6: a video card (bean type 2). */
public class ArticleItem extends BaseItem {

    public ArticleItem() {
        super(6);
    }
}
