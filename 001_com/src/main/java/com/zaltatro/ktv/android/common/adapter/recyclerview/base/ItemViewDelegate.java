/*
 * Contract for one item view type: its layout, which items it accepts, and how to bind them.
 */
package com.zaltatro.ktv.android.common.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {
    public int getItemViewLayoutId();

    public boolean isForViewType(T item, int position);

    public void convert(ViewHolder holder, T t, int position);
}
