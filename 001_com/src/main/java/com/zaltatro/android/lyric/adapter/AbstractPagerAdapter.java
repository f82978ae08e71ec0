/*
 * Base pager adapter backed by its own item list: setItems calls the prepareData hook, which
 * checks for the main thread, then replaces the list. The page count equals the list size, and
 * getItem returns null for any position outside the list.
 */
package com.zaltatro.android.lyric.adapter;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器模板
 */
public abstract class AbstractPagerAdapter<T> extends PagerAdapter {

    protected ArrayList<T> items = new ArrayList<T>();

    /**
     * 在{@link #items}列表初始化之前调用
     */
    protected void prepareData() {
        AudioPlaybackUtils.checkMainThread();
    }

    /**
     * The passed list is copied, not kept, and a null list leaves the adapter empty; a subclass
     * overriding prepareData without calling super loses the main-thread check.
     */
    public void setItems(List<T> list) {
        prepareData();
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }
}
