package com.zaltatro.android.common.utils;

import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;

/**
 * The callbacks a page's song list adapter is given, taken from the page's list delegate.
 */
public class SongListUtils {

    /**
     * Row views that an adapter wires itself report their clicks as clicks on their row, as
     * KGPullListDelegate.getItemCallback does.
     */
    public static View.OnClickListener getItemCallback(final DelegateFragment fragment) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListDelegate delegate = fragment.getListDelegate();
                ListView list = delegate == null ? null : delegate.getListView();
                int position = list == null ? ListView.INVALID_POSITION : list.getPositionForView(v);
                if (position != ListView.INVALID_POSITION) {
                    delegate.onItemClick(list, v, position, list.getItemIdAtPosition(position));
                }
            }
        };
    }

    /** The row menu's pick goes to the page's list delegate, which hands it to the page. */
    public static MenuItemActionListener getMenuCallback(DelegateFragment fragment) {
        return fragment.getListDelegate();
    }
}
