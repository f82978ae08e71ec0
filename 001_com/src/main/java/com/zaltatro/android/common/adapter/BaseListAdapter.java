package com.zaltatro.android.common.adapter;

import android.app.Activity;
import android.view.View;

import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.List;

/**
 * List adapter holding its rows, with the activity it inflates its rows for and an optional
 * listener for clicks on a row's own buttons.
 */
public abstract class BaseListAdapter<T> extends AbstractKGAdapter<T> {

    /** Click on a view inside the row at position. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Activity activity;
    protected OnItemClickListener clickListener;

    public BaseListAdapter() {
    }

    public BaseListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /** Replaces the rows with a copy of items and refreshes the list. */
    public void setItems(List<T> items) {
        setData(items);
        notifyDataSetChanged();
    }

    /** Adds items after the current rows and refreshes the list. */
    public void appendItems(List<T> items) {
        addData(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        clearData();
        notifyDataSetChanged();
    }
}
