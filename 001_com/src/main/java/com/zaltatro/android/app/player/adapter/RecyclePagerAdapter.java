/*
 * Pager adapter base that owns a view recycler and sizes it by the view type count at
 * construction.
 */
package com.zaltatro.android.app.player.adapter;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RecyclePagerAdapter extends PagerAdapter {
    private final ViewRecycler viewRecycler;

    public int getViewTypeCount() {
        return 1;
    }

    public RecyclePagerAdapter() {
        this(new ViewRecycler());
    }

    RecyclePagerAdapter(ViewRecycler viewRecycler) {
        this.viewRecycler = viewRecycler;
        // Called from the constructor, so a subclass override runs before the subclass's own
        // fields are set and must not rely on them.
        viewRecycler.setViewTypeCount(getViewTypeCount());
    }
}
