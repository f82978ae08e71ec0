/*
 * Keeps delegates in a SparseArrayCompat keyed by view type. getItemViewType returns the key of a
 * delegate that accepts the item, getItemViewLayout turns that key back into a layout id, and
 * convert binds with the matching delegate.
 */
package com.zaltatro.ktv.android.common.adapter.recyclerview.base;

import androidx.collection.SparseArrayCompat;

public class ItemViewDelegateManager<T> {
    SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getDelegateCount() {
        return this.delegates.size();
    }

    public int getItemViewType(T item, int position) {
        int delegateCount = this.delegates.size();
        // Scanning from the highest index means that when several delegates accept an item, the
        // one with the largest key wins. For example, with keys 0 and 1 both matching, type 1 is
        // returned.
        for (int i = delegateCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = this.delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return this.delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }


    /**
     * Checks from the highest index down, like getItemViewType, so the last matching delegate binds; no match throws.
     */
    public void convert(ViewHolder holder, T item, int position) {
        int delegateCount = this.delegates.size();
        for (int i = delegateCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = this.delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

    /**
     * viewKey is expected to be a key returned by getItemViewType.
     */
    public int getItemViewLayout(int viewKey) {
        return this.delegates.get(viewKey).getItemViewLayoutId();
    }
}
