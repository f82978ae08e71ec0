package com.zaltatro.android.common.delegate;

import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * The ListDelegate of a page whose rows sit in a KGRecyclerView (id android.R.id.list): it takes
 * the rows' clicks, long clicks and menu picks to the page's callback, holds the page's recycler
 * edit mode and sets, refreshes and scrolls the list.
 */
public class RecyclerViewDelegate implements MenuItemActionListener {

    public interface RecyclerViewCallback {
        void onItemClick(KGRecyclerView recyclerView, View view, int position, long id);

        /** Pages without row menus leave them alone. */
        default void onMenuItemClick(MenuItem item, int position, View view) {
        }

        /** Pages that take no long clicks leave them to the list. */
        default boolean onItemLongClick(int position) {
            return false;
        }

        default void onItemSelected(int position) {
        }

        /** Rows that answer false take no long click at all. */
        default boolean isLongClickEnabled(int position) {
            return true;
        }

        /** Opens the row's own menu; a long click that the page does not take asks for it. */
        default void onItemMenu(int position) {
        }

        /** A disabled row still takes its clicks, but the edit mode does not select it. */
        default boolean isItemDisabled(int position) {
            return false;
        }

        /** Rows that answer false cannot be checked in the edit mode. */
        default boolean isItemCheckable(int position) {
            return true;
        }
    }

    public final DelegateFragment fragment;
    /** May be null when the delegate was made only to carry the edit delegate. */
    public final RecyclerViewCallback callback;
    private KGRecyclerView recyclerView;
    private EditModeDelegate2 editModeDelegate;
    /** Row menus pass their clicks on only while this is set. */
    private boolean menuEnabled = true;

    public RecyclerViewDelegate(DelegateFragment fragment, RecyclerViewCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    /** Finds the page's list and takes its row clicks; a page may call it again once its views change. */
    public void init() {
        attachRecyclerView((KGRecyclerView) fragment.findViewById(android.R.id.list));
    }

    public void attachRecyclerView(KGRecyclerView view) {
        recyclerView = view;
        if (recyclerView == null) {
            return;
        }
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                RecyclerViewDelegate.this.onItemClick(parent, view, position, id);
            }
        });
        recyclerView.setOnItemLongClickListener(new KGRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(KGRecyclerView parent, View view, int position, long id) {
                if (callback == null || !callback.isLongClickEnabled(position)) {
                    return false;
                }
                if (callback.onItemLongClick(position)) {
                    return true;
                }
                callback.onItemMenu(position);
                return false;
            }
        });
    }

    /**
     * While the edit mode is on, the edit delegate takes the row clicks; it passes back the ones it
     * does not handle itself.
     */
    public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
        if (callback != null) {
            callback.onItemClick(parent, view, position, id);
        }
    }

    /** Row menus call this with the chosen item; adapters take the delegate as their menu listener. */
    @Override
    public void onMenuItemClick(MenuItem item, int position, View view) {
        if (callback != null && menuEnabled) {
            callback.onMenuItemClick(item, position, view);
        }
    }

    /** Whether the edit mode may select this row: it is checkable and not disabled. */
    public boolean isItemSelectable(int position) {
        return callback == null || (callback.isItemCheckable(position) && !callback.isItemDisabled(position));
    }

    public MenuItemActionListener getMenuItemActionListener() {
        return this;
    }

    public void setMenuEnabled(boolean enabled) {
        this.menuEnabled = enabled;
    }

    public KGRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LinearLayoutManager getLayoutManager() {
        return recyclerView == null ? null : recyclerView.getLinearLayoutManager();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /** Sets the adapter on the list if it isn't there yet, else tells the list its data changed. */
    public void refreshAdapter(RecyclerView.Adapter adapter) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Draws the rows of the list's own adapter again, as when the playing song changes. */
    public void notifyDataSetChanged() {
        if (recyclerView != null) {
            notifyDataChanged(recyclerView.getAdapter());
        }
    }

    public void addFooterView(View footer) {
        if (recyclerView != null && footer != null) {
            recyclerView.addFooterView(footer);
        }
    }

    public void removeFooterView(View footer) {
        if (recyclerView != null && footer != null) {
            recyclerView.removeFooterView(footer);
        }
    }

    /** Puts the row at this adapter position at the top of the list. */
    public void scrollToPosition(int position) {
        LinearLayoutManager manager = getLayoutManager();
        if (manager != null) {
            manager.scrollToPositionWithOffset(position, 0);
        } else if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    public void smoothScrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void initEditModeDelegate(DelegateFragment fragment, EditModeDelegate2.EditModeCallback callback,
            RecyclerViewDelegate listDelegate) {
        editModeDelegate = new EditModeDelegate2(fragment, callback, listDelegate);
    }

    /**
     * The edit bar is found by its id in the fragment's views when the edit delegate inits, so the
     * given bar layout needs no extra handling here.
     */
    public void initEditModeDelegate(DelegateFragment fragment, EditModeDelegate2.EditModeCallback callback,
            RecyclerViewDelegate listDelegate, View editBaseBarLayout) {
        initEditModeDelegate(fragment, callback, listDelegate);
    }

    public EditModeDelegate2 getEditModeDelegate() {
        return editModeDelegate;
    }

    /** Rows take their colours from the skin when they are bound again. */
    public void onSkinColorChanged() {
        notifyDataSetChanged();
    }

    public void onDestroyView() {
        if (recyclerView != null) {
            recyclerView.setOnItemClickListener(null);
            recyclerView.setOnItemLongClickListener(null);
        }
    }
}
