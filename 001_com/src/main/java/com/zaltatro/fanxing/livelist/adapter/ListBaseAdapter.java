/*
 * Generic BaseAdapter base that keeps its rows in one ArrayList, which every method reads or
 * changes, so subclasses only supply getView. setItems replaces the rows, appendItems adds to the
 * end, and clear empties the list. None of these calls notifyDataSetChanged, so callers must do
 * that after changing the rows.
 */
package com.zaltatro.fanxing.livelist.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items = new ArrayList<T>();

    public ListBaseAdapter() {
        super();
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void appendItems(List<T> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Returns the list this adapter reads from, so changes made through it show up in getCount and
     * getItem.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        T retObj = null;

        // An index outside 0..size-1 gives null instead of throwing, so getItem(-1) on any list
        // returns null.
        if (position >= 0 && position < items.size()) {
            retObj = items.get(position);
        }

        return retObj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
