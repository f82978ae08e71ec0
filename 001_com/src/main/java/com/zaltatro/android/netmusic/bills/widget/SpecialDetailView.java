package com.zaltatro.android.netmusic.bills.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.viper.R;

/**
 * One tab page of the playlist detail screen: the tab's list, with a loading state, a failed
 * state (the refresh button, id btn_refresh) and an empty state shown in its place. The screen
 * calls showLoading where a load failed or there is no network (updateTabVisibility, with
 * reportStatistics(false)), and showLoadingView before it posts a load. The states sit below the
 * shared header: the head view is the list's header spacer, and setEmptyViewHeight gives the
 * header's scroll, so the state follows the header as it collapses.
 */
public class SpecialDetailView extends FrameLayout {
    private ListView listView;
    private View headView;
    private final LinearLayout statusView;
    private final ProgressBar loadingView;
    private final TextView emptyView;
    private final Button refreshButton;

    public SpecialDetailView(Context context) {
        super(context);
        statusView = new LinearLayout(context);
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingView = new ProgressBar(context);
        emptyView = new TextView(context);
        emptyView.setText(R.string.bill_info_detail_empty_text);
        refreshButton = new Button(context);
        refreshButton.setId(R.id.btn_refresh);
        refreshButton.setText(R.string.kg_music_zone_refresh);
        statusView.addView(loadingView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        statusView.addView(emptyView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        statusView.addView(refreshButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hideStatusView();
    }

    /** The tab's list; it fills the page under the state views. */
    public void setListView(ListView list) {
        if (listView != null) {
            removeView(listView);
        }
        listView = list;
        if (list != null) {
            if (list.getParent() instanceof ViewGroup) {
                ((ViewGroup) list.getParent()).removeView(list);
            }
            addView(list, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setRefreshClickListener(View.OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    /** The list's header spacer: the states are drawn below it. */
    public void setHeadView(View view) {
        headView = view;
        setEmptyViewHeight(0);
    }

    /** Places the states below the header, which has scrolled up by scrollY. */
    public void setEmptyViewHeight(int scrollY) {
        int headHeight = 0;
        if (headView != null) {
            headHeight = headView.getHeight();
            if (headHeight <= 0 && headView.getLayoutParams() != null) {
                headHeight = Math.max(0, headView.getLayoutParams().height);
            }
        }
        statusView.setPadding(0, Math.max(0, headHeight - scrollY), 0, 0);
    }

    /** The failed state: the refresh button. */
    public void showLoading() {
        showStatus(false, false, true);
    }

    /** A load is running. */
    public void showLoadingView() {
        showStatus(true, false, false);
    }

    /** The list, with no state over it. */
    public void showContent() {
        hideStatusView();
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmpty() {
        showStatus(false, true, false);
    }

    public void showEmptyView() {
        showEmpty();
    }

    public void hideStatusView() {
        statusView.setVisibility(View.GONE);
    }

    private void showStatus(boolean loading, boolean empty, boolean refresh) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        refreshButton.setVisibility(refresh ? View.VISIBLE : View.GONE);
        statusView.setVisibility(View.VISIBLE);
        statusView.bringToFront();
    }
}
