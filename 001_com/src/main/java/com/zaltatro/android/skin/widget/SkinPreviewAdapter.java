package com.zaltatro.android.skin.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the skin preview: one prepared view per background (an image URL or a drawable). The
 * screen fills the view list itself; the adapter shows one page per background in the data list.
 */
public class SkinPreviewAdapter extends PagerAdapter {
    private final List<? extends View> views;
    private List<?> data;

    public SkinPreviewAdapter(List<? extends View> views) {
        this.views = views;
    }

    /** Keeps a copy: the screen refills its own list and compares its size with getCount before handing it over. */
    public void setData(List<?> data) {
        this.data = data == null ? null : new ArrayList<Object>(data);
    }

    @Override
    public int getCount() {
        int count = data == null ? 0 : data.size();
        return Math.min(count, views.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
