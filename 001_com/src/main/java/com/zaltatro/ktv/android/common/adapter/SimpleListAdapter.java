/*
 * List adapter that keeps its own copy of the items and leaves row creation and binding to
 * subclasses. getView builds a row through createItemView only when no recycled view is given. It
 * caches the children named by getViewIds in a ViewCache stored as the row's tag, then calls
 * bindItemView with that cache. setItems and addItems throw unless they run on the main thread,
 * and they notify the list after each change.
 */
package com.zaltatro.ktv.android.common.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<TItem> extends NullSafeBaseAdapter {
    protected Context context;
    protected LayoutInflater inflater = null;
    /**
     * setItems replaces this list rather than changing it, so a list obtained earlier from
     * getItems no longer reflects the adapter after that call.
     */
    public List<TItem> items;

    public SimpleListAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<TItem>();
    }

    /**
     * Throws if not called on the main thread.
     */
    protected void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException(
                    "Make sure the content of your adapter is modified from UI thread");
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<TItem> data) {
        checkMainThread();
        // Copying means later edits to the caller's list cannot change what getCount reports
        // without a notify. Null or empty input gives a fresh empty list.
        if (CollectionUtils.isEmpty(data))
            items = new ArrayList<TItem>();
        else
            items = new ArrayList<TItem>(data);
        notifyDataSetChanged();
    }

    public void addItems(List<TItem> data) {
        checkMainThread();
        // Null or empty input changes nothing and sends no notification.
        if (data != null && data.size() > 0) {
            items.addAll(new ArrayList<TItem>(data));
            notifyDataSetChanged();
        }
    }

    public List<TItem> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, for example position 3 or -1 when there are three
        // items.
        if (CollectionUtils.isEmpty(items) || position >= items.size() || position < 0)
            return null;
        return items.get(position);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache cache = null;
        if (convertView == null) {
            cache = new ViewCache();
            convertView = createItemView(inflater, position);
            if (convertView == null)
                return null;
            int[] viewIds = getViewIds(position);
            if (viewIds == null) viewIds = new int[0];
            for (int id : viewIds) {
                View view = convertView.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                }
            }
            convertView.setTag(cache);
        } else {
            // A recycled row reuses the cache that was set as its tag when the row was first
            // created here.
            cache = (ViewCache) convertView.getTag();
        }
        // An out-of-range position still returns the row, only without binding it.
        if (position < 0 || CollectionUtils.isEmpty(items) || position >= items.size())
            return convertView;
        bindItemView(position, convertView, cache);
        return convertView;
    }

    /**
     * Creates the view for the item at the given position.
     */
    public abstract View createItemView(LayoutInflater inflater, int position);

    /**
     * Binds the item at the given position to its view.
     */
    public abstract void bindItemView(int position, View convertView, ViewCache cache);

    /**
     * Ids of the child views to cache for the given position.
     */
    public abstract int[] getViewIds(int position);


}
