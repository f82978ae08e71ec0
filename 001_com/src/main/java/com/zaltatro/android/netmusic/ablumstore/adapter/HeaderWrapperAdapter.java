package com.zaltatro.android.netmusic.ablumstore.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * 列表头之下的专辑行：每行左右留 horizontalPadding，上下留 verticalPadding
 */
public class HeaderWrapperAdapter extends BaseAdapter {
    private final Fragment fragment;
    private final BaseAdapter adapter;
    private final int verticalPadding;
    private final int horizontalPadding;

    public HeaderWrapperAdapter(Fragment fragment, BaseAdapter adapter, int verticalPadding, int horizontalPadding) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.verticalPadding = verticalPadding;
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout row = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(fragment.getActivity());
        View old = row.getChildCount() > 0 ? row.getChildAt(0) : null;
        View item = adapter.getView(position, old, row);
        if (item != old) {
            row.removeAllViews();
            row.addView(item);
        }
        row.setPadding(horizontalPadding, verticalPadding / 2, horizontalPadding, verticalPadding / 2);
        return row;
    }
}
