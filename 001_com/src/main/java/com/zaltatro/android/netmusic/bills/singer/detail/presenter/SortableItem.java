/*
 * Holds the list of page items for one section and orders sections against each other by an
 * integer sort order, so a list of sections sorts ascending by that order.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import androidx.annotation.NonNull;

import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerDetailItem;

import java.util.ArrayList;
import java.util.List;

public class SortableItem implements Comparable {
    private List<SingerDetailItem> items = new ArrayList<>();
    private int sortOrder;

    public void addItem(SingerDetailItem item){
        // Null items are skipped, so the list never holds null.
        if(null != item)
            items.add(item);
    }

    public void removeItem(SingerDetailItem item){
        items.remove(item);
    }

    public boolean isEmpty(){
        return null != items ? items.isEmpty() :true;
    }

    public List<SingerDetailItem> getItems() {
        return items;
    }
    
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int compareSortOrder(@NonNull SortableItem other) {
        // A null argument compares as equal instead of throwing.
        if (other == null) {
            return 0;
        }
        // The lower order sorts first: this at 1 against other at 3 gives -1.
        if (other.getSortOrder() > this.getSortOrder()) {
            return -1;
        } else if (other.getSortOrder() < this.getSortOrder()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast means comparing with anything that is not a SortableItem throws
        // ClassCastException.
        return compareSortOrder((SortableItem) o);
    }
}
