package com.zaltatro.android.netmusic.bills;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.viper.R;

/**
 * One tab of the old singer detail page: a list under the page's scrolling head. Above the rows it
 * shows one state at a time (loading, refresh, empty or the list itself); below them a loading
 * footer while pages remain, a count footer once every row is in, and blank space under short
 * content so that the head can still scroll away.
 */
public abstract class SingerDetailTabContentViewBase extends ListView {
    private final LinearLayout stateLayout;
    private final View loadingView;
    private final TextView refreshView;
    private final View emptyView;
    private final TextView emptyText;
    private final View loadingFooter;
    private final TextView statisticsFooter;
    private final View footerSpace;
    private boolean loading;
    private boolean footerSpaceEnabled = true;
    private int scrollHeaderLimitHeight;

    /**
     * @param id                the list's view id, or -1 to keep none
     * @param emptyViewLayoutId the layout shown above the empty text
     * @param scrollCache       whether the list keeps its scrolling cache
     * @param playingBar        whether a footer keeps the last rows clear of the playing bar
     */
    public SingerDetailTabContentViewBase(Context context, int id, int emptyViewLayoutId, boolean scrollCache,
                                          boolean playingBar) {
        super(context);
        if (id != -1) {
            setId(id);
        }
        setScrollingCacheEnabled(scrollCache);
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(context);

        stateLayout = new LinearLayout(context);
        stateLayout.setOrientation(LinearLayout.VERTICAL);
        stateLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingView = new ProgressBar(context);
        refreshView = new TextView(context);
        refreshView.setText(R.string.comment_list_retry_button);
        refreshView.setGravity(Gravity.CENTER);
        LinearLayout emptyLayout = new LinearLayout(context);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyLayout.addView(inflater.inflate(emptyViewLayoutId, emptyLayout, false));
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyLayout.addView(emptyText);
        emptyView = emptyLayout;
        stateLayout.addView(loadingView);
        stateLayout.addView(refreshView);
        stateLayout.addView(emptyView);
        addHeaderView(stateLayout, null, false);

        loadingFooter = new ProgressBar(context);
        statisticsFooter = new TextView(context);
        statisticsFooter.setGravity(Gravity.CENTER);
        footerSpace = new View(context);
        footerSpace.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addFooterView(loadingFooter, null, false);
        addFooterView(statisticsFooter, null, false);
        addFooterView(footerSpace, null, false);
        if (playingBar) {
            addFooterView(inflater.inflate(R.layout.playing_bar_list_footer, this, false), null, false);
        }
        setListLoadingFooterViewVisibility(false);
        setListStatisticsFooterVisibility(Integer.MIN_VALUE);
        showLoading();
    }

    /** The height (px) that the tab's rows take, 0 while it is not known. */
    protected abstract int getContentHeight();

    /** The scroll (px) at which the page's head is fully hidden. */
    public void setScrollHeaderLimitHeight(int height) {
        scrollHeaderLimitHeight = height;
        updateFooterSpace();
    }

    public void setRefreshButtonOnClickListener(OnClickListener listener) {
        refreshView.setOnClickListener(listener);
    }

    public boolean isLoading() {
        return loading;
    }

    public void showLoading() {
        showState(loadingView);
        loading = true;
        setListLoadingFooterViewVisibility(false);
        setListStatisticsFooterVisibility(Integer.MIN_VALUE);
    }

    public void showRefresh() {
        showState(refreshView);
        loading = false;
        setListLoadingFooterViewVisibility(false);
        setListStatisticsFooterVisibility(Integer.MIN_VALUE);
    }

    public void showEmpty(int textRes) {
        emptyText.setText(textRes);
        showState(emptyView);
        loading = false;
        setListLoadingFooterViewVisibility(false);
        setListStatisticsFooterVisibility(Integer.MIN_VALUE);
    }

    /** Shows the rows, with no state view above them. */
    public void showList() {
        showState(null);
        loading = false;
    }

    private void showState(View shown) {
        View[] states = {loadingView, refreshView, emptyView};
        for (View state : states) {
            state.setVisibility(state == shown ? View.VISIBLE : View.GONE);
        }
    }

    public void setListLoadingFooterViewVisibility(boolean visible) {
        loadingFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Integer.MIN_VALUE hides the count footer; any other value is shown as the tab's count. */
    public void setListStatisticsFooterVisibility(int count) {
        if (count == Integer.MIN_VALUE) {
            statisticsFooter.setVisibility(View.GONE);
        } else {
            statisticsFooter.setText(String.valueOf(count));
            statisticsFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While more pages remain (hasMore) the loading footer shows and the count footer hides; a
     * finished list shows the count of its rows when showCount is set.
     */
    public void setLoadingFooter(boolean hasMore, boolean showCount) {
        setListLoadingFooterViewVisibility(hasMore);
        if (hasMore || !showCount) {
            setListStatisticsFooterVisibility(Integer.MIN_VALUE);
        } else {
            setListStatisticsFooterVisibility(getCount() - getHeaderViewsCount() - getFooterViewsCount());
        }
    }

    protected void setFooterSpaceEnabled(boolean enabled) {
        footerSpaceEnabled = enabled;
        int height = 0;
        if (enabled) {
            // Enough blank space under the rows for the list to scroll the head away: the list's
            // height plus the head's scroll, less what the state view and the rows take.
            int used = stateLayout.getHeight() + getContentHeight();
            height = Math.max(0, getHeight() + scrollHeaderLimitHeight - used);
        }
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) footerSpace.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            footerSpace.setLayoutParams(params);
        }
    }

    /** Sizes the blank footer to the current content; tabs that measure their rows override it. */
    public void updateFooterSpace() {
        setFooterSpaceEnabled(footerSpaceEnabled);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh) {
            updateFooterSpace();
        }
    }
}
