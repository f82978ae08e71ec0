package com.zaltatro.common.widget.listview.extra;

import android.view.View;

/**
 * Implemented by a refreshable list whose setEmptyView goes to its pull-to-refresh wrapper; the
 * wrapper reaches the list's own empty-view setter through setEmptyViewInternal.
 */
public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
