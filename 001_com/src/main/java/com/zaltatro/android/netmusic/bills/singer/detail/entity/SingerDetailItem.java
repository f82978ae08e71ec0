/*
 * Base type for singer detail rows; each subclass returns the view type the adapter dispatches on.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity;

public abstract class SingerDetailItem {
    public abstract int getViewType();
}
