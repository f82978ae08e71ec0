package com.zaltatro.android.netmusic.ablumstore.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * 给专辑列表的每一行加上下边距（第一行用顶部边距），点击一行交给 OnItemClickListener
 */
public class AlbumListWrapperAdapter<T extends BaseAdapter> extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Fragment fragment;
    private final T adapter;
    private final int itemVerticalPadding;
    private final int topItemVerticalPadding;
    private final boolean clickable;
    private OnItemClickListener itemClickListener;

    public AlbumListWrapperAdapter(Fragment fragment, T adapter, int itemVerticalPadding,
                                   int topItemVerticalPadding, boolean clickable) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.itemVerticalPadding = itemVerticalPadding;
        this.topItemVerticalPadding = topItemVerticalPadding;
        this.clickable = clickable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout row = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(fragment.getActivity());
        View old = row.getChildCount() > 0 ? row.getChildAt(0) : null;
        View item = adapter.getView(position, old, row);
        if (item != old) {
            row.removeAllViews();
            row.addView(item);
        }
        row.setPadding(0, position == 0 ? topItemVerticalPadding : itemVerticalPadding, 0, itemVerticalPadding);
        if (clickable) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
        return row;
    }
}
