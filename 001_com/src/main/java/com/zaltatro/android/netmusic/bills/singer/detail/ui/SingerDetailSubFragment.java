/*
 * Base class for the tabs of the singer detail page, holding their shared list handling. A
 * ListLoadingHelper owns the list and its loading, failed, empty and content states, alongside an
 * optional count header, footer views and paging state. When the base class is the scroll
 * listener, scrolling reports the first visible row to the parent and calls loadMore once the last
 * row shows, the network is up and no load is running or finished. Subclasses override loadData,
 * loadMore, getListAdapter and initHeader, and use the onLoad helpers to pick full-page or footer
 * feedback by pageIndex. setDetailFragment must be called before the view is created, because
 * initHeader and scrolling read the parent.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.widget.TabListView;
import com.zaltatro.android.netmusic.listing.ListLoadingHelper;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

/**
 * Description:二级页面基类 
 */
public class SingerDetailSubFragment extends DelegateFragment implements AbsListView.OnScrollListener, ScrollableHelper.ScrollableContainer {
    /**
     * Parent page, set through setDetailFragment and read without null checks in initHeader,
     * onScroll and getSourcePath.
     */
    protected SingerDetailFragment detailFragment;
    /**
     * Starts at 1; onRetry resets it to 1, and the onLoad helpers treat 1 as the first page.
     */
    protected int pageIndex = 1;
    protected int offset;
    /**
     * Together with finished this blocks loadMore in onScroll; subclasses set both and onRetry
     * clears them.
     */
    protected boolean loading = false;
    protected boolean finished = false;
    protected ListLoadingHelper loadingHelper;
    protected int scrollPosition;
    protected View loadingFooter;
    protected View progressFooter;
    private TextView countText;
    private View countView;
    private View endView;
    private int screenHeight;
    /**
     * Reused buffer for getLocationInWindow in getRealVisibleCount.
     */
    private int location[] = new int[2];

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
    }

    protected void initPresenter() {
        loadingHelper = new ListLoadingHelper(this);
        // Tapping the refresh bar of the failed state retries from the first page.
        loadingHelper.getRefreshBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        // Runs after loadingHelper exists because the default initHeader adds its header to the
        // helper's list.
        initHeader();
    }

    public long getSingerId() {
        return detailFragment.getSingerId();
    }

    public String getSingerName() {
        return detailFragment.getSingerName();
    }

    protected void onRetry() {
        if (!isNetworkReady(true))
            return;
        // Paging state returns to the first page and the adapter is emptied before loading again.
        pageIndex = 1;
        offset = 0;
        loading = false;
        finished = false;
        if (getListAdapter() != null) {
            getListAdapter().clearData();
            getListAdapter().notifyDataSetChanged();
        }
        showLoading();
        loadData();
    }

    public ListView getListView() {
        return loadingHelper != null ? loadingHelper.getListView() : null;
    }

    public void onHeaderTouch(MotionEvent event, int headHeight, int maxHeaderHeight, int top) {

    }

    public AbstractKGAdapter getListAdapter() {
        return null;
    }

    protected void initHeader() {
        // The count header is added with its text hidden; updateTitle shows it once a count is
        // positive.
        countView = detailFragment.getLayoutInflater().inflate(R.layout.singer_detail_list_count, null);
        countText = (TextView) countView.findViewById(R.id.singer_detail_list_count);
        loadingHelper.getListView().addHeaderView(countView);
        countText.setVisibility(View.GONE);
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅消费点击
            }
        });
    }

    public void showContent() {
        if (loadingHelper != null)
            loadingHelper.showContent();
    }

    public void showFailed() {
        if (loadingHelper != null)
            loadingHelper.showFailed();
    }

    public void showError(int what, String msg) {
    }

    public void showLoading() {
        if (loadingHelper != null)
            loadingHelper.showLoading();
    }

    public void showEmpty() {
        if (loadingHelper != null)
            loadingHelper.showEmpty();
    }

    public String getSubTitle() {
        return "";
    }

    /** The detail page's pager selected the tab at tabIndex. */
    public void onPageSelected(int tabIndex) {

    }

    /** The detail page's pager scrolled while showing the tab at tabIndex. */
    public void onPageRefreshed(int tabIndex) {

    }

    /** The detail page's pager changed its scroll state (idle, dragging, settling). */
    public void onPageScrollStateChanged(int state) {
    }

    /** The detail page's header started scrolling; the tab's list stops handling its own scroll. */
    public void onHeadScrollStart() {
    }

    /** The detail page's header stopped scrolling. */
    public void onHeadScrollStop() {
    }

    @Override
    public int getThisPage() {
        return 25;
    }

    public void onSkinPause() {

    }

    public void onSkinResume() {
    }

    @Override
    public View getScrollableView() {
        return loadingHelper != null ? loadingHelper.getListView() : null;
    }

    public TabListView getTabListView() {
        if (loadingHelper == null)
            return null;
        return loadingHelper.getListView() instanceof TabListView ? (TabListView) loadingHelper.getListView() : null;
    }

    public void postScrollToTop(Runnable scrollRunnable) {
        if (loadingHelper != null)
            loadingHelper.postScrollToTop(scrollRunnable);
    }

    public void setDetailFragment(SingerDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    public void setScrollMaxY(int scrollMaxY) {

    }

    public void refreshSkin() {
        onSkinAllChanged();
    }

    /**
     * 初始化底部菊花
     */
    protected void initFooters() {
        // Both the spinner footer and the no-more footer are added and then hidden; subclasses
        // reveal them with the footer helpers. Only this method makes the base class the scroll
        // listener, so load-more depends on it.
        loadingFooter = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingFooter.setLayoutParams(params);
        progressFooter = loadingFooter.findViewById(R.id.progress_footer);
        ViewUtils.setViewSize(progressFooter, -1, DeviceUtils.dpToPx(getContext(), 60.0F));
        initEndView();
        loadingHelper.getListView().addFooterView(loadingFooter);
        loadingHelper.getListView().addFooterView(endView);
        hideFooterLoading();
        hideEndView();
        loadingHelper.getListView().setOnScrollListener(this);
    }

    /**
     * 初始化没有更多的底部view
     */
    private void initEndView() {
        endView = ViperUtils.createNoMoreViewWithMargin(getContext());
        ViewUtils.setViewSize(endView, -1, DeviceUtils.dpToPx(getContext(), 30.0F));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load more needs the last row visible, a network connection, and no load running or
        // finished.
        detailFragment.onHeightChanged(getTabKey(), firstVisibleItem);
        if (canLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount, 0)
                && isNetworkReady(true)
                && !loading
                && !finished) {
            loadMore();
        }
    }

    public int getTabKey() {
        Bundle bundle = getArguments();
        // Missing arguments or a missing key give a tab key of -1.
        if (bundle == null) {
            return -1;
        }
        int tabKey = bundle.getInt("singer_tab_key", -1);
        return tabKey;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public String getSourcePath() {
        return detailFragment.getSourcePath();
    }

    protected void loadData() {

    }

    protected void loadMore() {

    }

    public int resolveCount(int countType, int count) {
        // Count type 0 asks for the number of rows that fit on screen; any other type returns the
        // given count unchanged.
        return countType == 0 ? getRealVisibleCount() : count;
    }

    public int getRealVisibleCount() {
        long st = System.currentTimeMillis();
        ListView listView = getListView();
        int realVisibleCount = 0;
        // Computed only when the list is scrolled to its top, laid out, has children and sits
        // below the window's top edge; otherwise the result is 0.
        if (listView != null
                && getListView().getFirstVisiblePosition() == 0
                && getListView().getHeight() > 0
                && getListView().getChildCount() > 0) {
            getListView().getLocationInWindow(location);
            View lastView = getListView().getChildAt(getListView().getChildCount() - 1);
            int singleChildHeight = lastView != null ? lastView.getHeight() : 0;
            if (singleChildHeight > 0 && location[1] > 0) {
                // Height from the list's top to the screen bottom, capped at the list's own
                // height.
                int visibleHeight = getScreenHeight() - location[1];
                visibleHeight = visibleHeight >= getListView().getHeight() ? getListView().getHeight() : visibleHeight;
                // Integer division plus one for a partly shown row: screen 1920, list top 400 and
                // list height 1800 give visibleHeight 1520; rows of 200 give 7, the remainder 120
                // adds one, so 8.
                realVisibleCount = visibleHeight / singleChildHeight;
                realVisibleCount += visibleHeight > realVisibleCount * singleChildHeight ? 1 : 0;
            }
        }
        DebugLog.log("14124", "-----------getRealVisibleCount time------ = " + (System.currentTimeMillis() - st) + " realVisibleCount = " + realVisibleCount);
        return realVisibleCount;
    }

    private int getScreenHeight() {
        // The screen height is read once and cached after the first positive value.
        if (screenHeight > 0) {
            return screenHeight;
        }
        screenHeight = DisplayUtils.getScreenHeight(getContext());
        return screenHeight;
    }

    /**
     * 触发加载更多的时机
     */
    protected boolean canLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int maxShowCount) {
        boolean isScrollToEnd = false;
        if (!(view instanceof ListView)) {
            return isScrollToEnd;
        }
        this.scrollPosition = firstVisibleItem;
        ListView listView = (ListView) view;
        // Header and footer views are left out, so a list showing only those never triggers a
        // load.
        int effectiveCount = visibleItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
        // With maxShowCount 0, as onScroll passes it, first 30 plus visible 10 reaches total 40
        // and loads, while first 29 does not.
        if (effectiveCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount - maxShowCount) {
            int lastIndex = view.getChildCount() - 1;
            if (view.getChildAt(lastIndex) != null) {
                isScrollToEnd = true;
            }
        }
        return isScrollToEnd;
    }

    protected boolean isNetworkReady(boolean tips) {
        return DisplayUtils.isNetworkAvailable(getContext());
    }

    protected void showFooterLoading() {
        if (progressFooter != null) {
            progressFooter.setVisibility(View.VISIBLE);
            LoadingManager.getInstance().startLoading(progressFooter, R.id.scanning_img);
        }
    }

    protected void hideFooterLoading() {
        if (progressFooter != null) {
            progressFooter.setVisibility(View.GONE);
        }
    }

    protected void showEndView() {
        if (endView != null) {
            endView.setVisibility(View.VISIBLE);
        }
    }

    /** Puts "title count" in the count header that initHeader adds; without it nothing shows. */
    protected void updateTitle(int count, String title) {
        if (countText == null) {
            return;
        }
        countText.setText(title + " " + count);
        // A count of 0 or less hides the text.
        countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    protected void hideEndView() {
        if (endView != null) {
            endView.setVisibility(View.GONE);
        }
    }

    protected void onLoadStart() {
        // Page 1 shows the full loading state; later pages show only the footer spinner.
        if (pageIndex == 1) {
            showLoading();
        } else {
            showFooterLoading();
        }
    }

    protected void onLoadEmptyOrFailed() {
        // Page 1 switches to the empty state; later pages keep the loaded rows and show a failure
        // toast.
        if (pageIndex == 1) {
            showEmpty();
        } else {
            showContent();
            showToast("加载失败");
        }
    }

    protected void onLoadFailed() {
        // Page 1 switches to the failed state with its retry bar; later pages keep the loaded rows
        // and show a failure toast.
        if (pageIndex == 1) {
            showFailed();
        } else {
            showContent();
            showToast("加载失败");
        }
    }

}
