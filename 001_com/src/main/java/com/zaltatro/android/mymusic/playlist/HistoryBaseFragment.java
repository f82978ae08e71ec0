package com.zaltatro.android.mymusic.playlist;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

public abstract class HistoryBaseFragment extends DelegateFragment {
    private View emptyLayout;

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    /**
     * Called by the history page when this tab is left, or on back while it is in edit mode: the
     * tab leaves edit mode.
     */
    public void onListLoaded() {
        exitEditMode();
    }

    /** Leaves edit mode; the tabs that have one override it (or onListLoaded itself). */
    public void exitEditMode() {
    }

    /**
     * The argument is applied as the empty layout's View visibility. 0 (VISIBLE) also hides the
     * location view.
     */
    public void scrollToPosition(int position) {
        // The lookup is cached after the first successful find.
        if (this.emptyLayout == null) {
            this.emptyLayout = findViewById(R.id.history_empty_layout);
        }
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(position);
        }
        if (position == 0 && getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().hide();
        }
    }

    /**
     * Appends a 10dp clickable, focusable spacer. Nothing is added when the container is null or
     * is neither a ListView nor a KGRecyclerView.
     */
    public void addListFooter() {
        TextView footerView = new TextView(getContext());
        footerView.setHeight(DisplayUtils.dip2px(getContext(), 10.0f));
        footerView.setClickable(true);
        footerView.setFocusable(true);
        View listContainer = getListContainer();
        if (listContainer == null) {
            return;
        }
        if (listContainer instanceof ListView) {
            ((ListView) listContainer).addFooterView(footerView);
        } else if (listContainer instanceof KGRecyclerView) {
            ((KGRecyclerView) listContainer).addFooterView(footerView);
        }
    }

    public abstract void refreshContent();

    public abstract int getContentViewId();

    public abstract View getListContainer();
}
