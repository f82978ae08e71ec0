/*
 * Models one focus-list section that loads its count as an Observable and exposes its data as raw
 * items, ids or wrapped list items.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import java.util.List;

import rx.Observable;

public interface ItemChannel<T> {
    void pause();

    int getCount();

    Observable<Integer> loadCount();

    void setLoading(boolean isLoading);

    List<T> getItems();

    List<Integer> getIds();

    boolean isLoaded();

    FocusListItem<T> getItem(int index);

    List<FocusListItem<T>> getItemWrappers();

    void clear();
}
