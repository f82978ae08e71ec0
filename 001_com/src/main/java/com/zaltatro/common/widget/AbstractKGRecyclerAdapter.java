package com.zaltatro.common.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler adapter that holds its rows in dataList and hands them out by position; subclasses
 * make and bind the row holders. Callers refresh with notifyDataSetChanged after changing the data.
 */
public abstract class AbstractKGRecyclerAdapter<T> extends RecyclerView.Adapter<KGRecyclerView.ViewHolder> {

    protected ArrayList<T> dataList = new ArrayList<T>();

    public AbstractKGRecyclerAdapter() {
    }

    public AbstractKGRecyclerAdapter(List<T> data) {
        setList(data);
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    /** Replaces the rows with a copy of list; null leaves the adapter empty. */
    public void setList(List<T> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
    }

    public void clearData() {
        dataList.clear();
    }

    public T getItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    /**
     * Rebinds the row at this position. Without animate the row is rebound in place (a change with
     * a payload), so the recycler runs no change animation over it.
     */
    public void refreshItem(int position, boolean animate) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        if (animate) {
            notifyItemChanged(position);
        } else {
            notifyItemChanged(position, Boolean.FALSE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
