package com.zaltatro.common.utils;

import android.widget.ListView;

/**
 * Small list view moves used by the list pages.
 */
public class ListViewUtils {

    private ListViewUtils() {
    }

    /** Shows the list from its first row (header rows included); a null list is left alone. */
    public static void scrollToTop(ListView listView) {
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
