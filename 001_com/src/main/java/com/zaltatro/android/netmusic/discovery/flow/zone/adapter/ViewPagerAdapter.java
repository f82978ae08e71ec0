/*
 * Pages a fixed list of views, reusing the same View objects instead of creating pages. Each page
 * position maps onto the list by modulo, and a view is detached from any earlier parent before it
 * is added to the container. In loop mode more than one view reports an effectively endless count,
 * so positions wrap around the list.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> items;
    private boolean loopEnabled;

    public ViewPagerAdapter(List<View> items) {
        this.items = items;
        this.loopEnabled = false;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Java's % keeps the sign of the position, so a negative result is shifted into range;
        // with 3 views, position -1 gives -1, which becomes 2.
        int index = position % items.size();
        if (index < 0) {
            index = index + items.size();
        }
        View view = items.get(index);
        // A view can belong to only one parent, so it is detached from its current container
        // before being added again.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(view);
        }
        container.addView(view);
        return view;
    }

    /**
     * Leaves the view in place; instantiateItem detaches it again before reusing it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // In loop mode a single view gives a count of 1, so it does not repeat; two or more give
        // Integer.MAX_VALUE, and an empty list gives 0.
        if (loopEnabled) {
            if (items.size() == 1) {
                return 1;
            }
            if (items.size() > 1) {
                return Integer.MAX_VALUE;
            }
            return 0;
        }
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
