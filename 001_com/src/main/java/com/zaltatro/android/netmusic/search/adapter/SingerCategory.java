package com.zaltatro.android.netmusic.search.adapter;

import android.view.View;

/**
 * A row of the singer categories: its title and id, the listener its tap goes to, and whether
 * it opens a group (header), closes one (footer) or is followed by a divider.
 */
public class SingerCategory {

    public final String title;
    public final int id;
    public final View.OnClickListener clickListener;
    public final boolean showHeader;
    public final boolean showFooter;
    public final boolean showDivider;

    public SingerCategory(String title, int id, View.OnClickListener clickListener,
                          boolean showHeader, boolean showFooter, boolean showDivider) {
        this.title = title;
        this.id = id;
        this.clickListener = clickListener;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.showDivider = showDivider;
    }
}
