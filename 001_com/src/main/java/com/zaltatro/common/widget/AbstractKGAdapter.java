package com.zaltatro.common.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that holds its rows in dataList and hands them out by position. Subclasses make
 * the row views; callers refresh the list with notifyDataSetChanged after changing the data.
 */
public abstract class AbstractKGAdapter<T> extends BaseAdapter {
    protected ArrayList<T> dataList = new ArrayList<T>();

    public AbstractKGAdapter() {
    }

    public AbstractKGAdapter(List<T> data) {
        if (data != null) {
            dataList.addAll(data);
        }
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    public ArrayList<T> getDatas() {
        return getDataList();
    }

    /** Replaces the rows with a copy of data; null leaves the adapter empty. */
    public void setData(List<T> data) {
        dataList.clear();
        addData(data);
    }

    public void addData(List<T> data) {
        if (data != null) {
            dataList.addAll(data);
        }
    }

    /** Adds one row at the end. */
    public void addItem(T item) {
        dataList.add(item);
    }

    /** Inserts one row at position (0 puts it first); the caller refreshes the list. */
    public void addData(int position, T item) {
        dataList.add(position, item);
    }

    /** Removes the first row equal to item, if any; the caller refreshes the list. */
    public void removeData(T item) {
        dataList.remove(item);
    }

    /** Removes the row at position; the caller refreshes the list. */
    public void removeItem(int position) {
        dataList.remove(position);
    }

    public void clearData() {
        dataList.clear();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
