/*
 * Feeds a ViewPager with pages built on demand from each MenuItem2's view provider, and removes
 * each page from the container when the pager discards it. The list is held by reference, so its
 * owner can change it and call notifyDataSetChanged. Since getItemPosition answers POSITION_NONE,
 * every page is then destroyed and created again.
 */
package com.zaltatro.android.app.player.domain.menu;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 播放器菜单View适配器
 */
public class MenuAdapter extends PagerAdapter {

    private List<MenuItem2> items;
    private View currentView;

    public MenuAdapter(List<MenuItem2> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentView = (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MenuItem2 item = items.get(position);
        View view = null;
        try {
            // If createView throws, the error is printed and null is returned as this page's key.
            view = item.viewProvider.createView();
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
