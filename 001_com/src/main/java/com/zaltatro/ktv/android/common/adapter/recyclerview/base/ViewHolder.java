/*
 * RecyclerView holder that keeps its item view and context. inflate builds the item view from a
 * layout id and wraps it.
 */
package com.zaltatro.ktv.android.common.adapter.recyclerview.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views;
    private Context context;
    private View view;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        view = itemView;
        views = new SparseArray<View>();
    }

    public static ViewHolder create(Context context, View view) {
        return new ViewHolder(context, view);
    }

    public static ViewHolder inflate(Context context, ViewGroup parent, int layoutId) {
        // Passing the parent with attachToRoot false gives the root the parent's layout params
        // while leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    public View getView() {
        return view;
    }
}
