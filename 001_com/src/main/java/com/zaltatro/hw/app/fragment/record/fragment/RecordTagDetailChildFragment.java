/*
 * Album grid page for one tag category, reused by each tab of RecordTagDetailFragment.
 * onViewCreated reads category id and name from the arguments, wires the failure and loading
 * views, and picks the sort mode. It then builds the footers, attaches the adapter in a
 * three-column grid and sets the bottom spacing. The sort mode comes either from stored per-tag
 * preferences or from the parent's static sortType, depending on the parent's static showSortBar.
 * Subclasses supply loadData and onRefreshed. The show*State methods switch between grid, loading
 * bar and failure view through a PageStateHelper that must be built before they are called.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.pagestate.PageStateHelperBuilder;
import com.zaltatro.common.pagestate.PageStateHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.record.adapter.RecordTagAlbumAdapter;
import com.zaltatro.hw.app.fragment.record.widget.RecordTagAlbumGridView;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

public abstract class RecordTagDetailChildFragment extends RecordTagDetailSubFragmentBase {

    protected RecordTagDetailFragment parentFragment;
    protected String categoryName;

    public void setParentFragment(RecordTagDetailFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("category_id");
            categoryName = getArguments().getString("category_name");
        }
        loadFailureView = view.findViewById(R.id.refresh_bar);
        loadingBar = view.findViewById(R.id.loading_bar);
        // Tapping the failure view rebuilds the state helper and checks network and login, which
        // may show a toast or open login. Only then does it flag the refresh as manual and reload.
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStateHelper();
                if (!hasNetwork()) {
                    showFailureState();
                    return;
                }
                RecordTagDetailChildFragment.this.isManualRefresh = true;
                refreshData();
            }
        });
        initStateHelper();
        // With the sort bar visible, the mode is restored per tag from preferences. Otherwise the
        // sort type passed to the parent in its arguments is used as is.
        if (RecordTagDetailFragment.showSortBar) {
            restoreSortMode();
        } else {
            sortMode = RecordTagDetailFragment.sortType;
        }
        sortLayout = findViewById(R.id.sort_layout);
        sortLayout.setVisibility(RecordTagDetailFragment.showSortBar ? View.VISIBLE : View.GONE);
        newSortView = (TextView) findViewById(R.id.new_sort_view);
        hotSortView = (TextView) findViewById(R.id.hot_sort_view);
        updateSortTabs();
        this.requestManager = Glide.with(this);
        this.albumGrid = view.findViewById(R.id.tag_album_list);
        // createLoadingFooter also assigns emptyImage, which updateViewMargin reads at the end of
        // this method, so the footer must be built before that call.
        loadingFooter = createLoadingFooter();
        initFooterView();
        initDelegates();
        albumGrid.addOnLayoutChangeListener(layoutChangeListener);
        loadData();
        albumGrid.setGridInnerMargin(DisplayUtils.dp2px(getContext(), 8.0F));
        albumGrid.setGridOutMargin(DisplayUtils.dp2px(getContext(), 12.0F));
        albumGrid.setAdapter(adapter);
        // The loading footer is attached while setAdapterWithMode runs and is removed right after,
        // so the grid starts with no footer; showLoadingFooter adds it back when needed.
        albumGrid.addFooterView(loadingFooter);
        albumGrid.setAdapterWithMode(adapter, ViperGridView.LayoutMode.GRID);
        albumGrid.removeFooterView(loadingFooter);// 用完删除
        albumGrid.setNumColumns(3);
        updateViewMargin();
    }

    /**
     * 恢复排序模式
     */
    private void restoreSortMode() {
        String sortConfig = CommonSettingPrefs.getInstance().getRecordSortType();
        int tagId = RecordTagDetailFragment.secondTagId;
        // Default mode 2 is kept when the preference is empty or has no entry for the current tag.
        sortMode = 2;
        if (TextUtils.isEmpty(sortConfig)) {
            return;
        }
        String sortValue = null;
        // The preference holds "tagId,mode" pairs joined by ";". For example, with secondTagId 15
        // and "7,3;15,3", the item "15,3" matches and sortMode becomes 3. A single pair with no
        // ";" is handled by the else branch.
        if (sortConfig.contains(";")) {
            // 恢复上次的排序
            String[] split = sortConfig.split(";");
            for (String item : split) {
                if (TextUtils.isEmpty(item)) continue;
                if (item.contains(",")) {
                    String key = item.split(",")[0];
                    // The tag id is turned into text because the stored key is compared as a
                    // string.
                    if (("" + tagId).equals(key)) {
                        sortValue = item.split(",")[1];
                        break;
                    }
                }
            }
        } else {
            // 恢复上次的排序
            if (sortConfig.contains(",")) {
                String key = sortConfig.split(",")[0];
                if (("" + tagId).equals(key)) {
                    sortValue = sortConfig.split(",")[1];
                }
            }
        }
        // The matched value is parsed with Integer.parseInt, so it must be a plain integer.
        if (!TextUtils.isEmpty(sortValue)) {
            sortMode = Integer.parseInt(sortValue);
        }
    }

    /**
     * 更新排序tab
     */
    protected void updateSortTabs() {
        // Mode 3 highlights the hot tab. Any other value, including the default 2, highlights the
        // new tab.
        if (sortMode == 3) {
            hotSortView.setBackground(getResources().getDrawable(R.drawable.viper_record_third_tag_select_bg));
            newSortView.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            newSortView.setBackground(getResources().getDrawable(R.drawable.viper_record_third_tag_select_bg));
            hotSortView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    private void initFooterView() {
        footerView = ViperUtils.createEndOfListView(getContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The cached width is updated before notifying, so items are laid out again with the new
        // screen width. The adapter must already be set here.
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the pending request and the current state helper when the view goes away.
        if (this.netRequest != null) {
            this.netRequest.release();
        }
        if (stateHelper != null) {
            stateHelper.release();
        }
    }

    /**
     * Does nothing unless network and login checks pass. Otherwise it empties the grid, shows the
     * loading bar and calls onRefreshed(true), where subclasses issue the request.
     */
    public void refreshData() {
        if (!hasNetwork()) {
            return;
        }
        adapter.clearAlbums();
        adapter.notifyDataSetChanged();
        showLoadingState();
        onRefreshed(true);
    }

    /**
     * 检查网络与登录状态，不满足时给出提示
     *
     * @return
     */
    public boolean hasNetwork() {
        return checkNetwork(true);
    }

    /**
     * Network is checked before login, so a device that is offline and logged out only gets the
     * toast. Returns true only when both checks pass; message false checks silently.
     */
    public boolean checkNetwork(boolean message) {
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            if (message)
                ToastUtils.showToast(getContext(), R.string.no_network);
            return false;
        }
        if (!LoginManager.isLoggedIn()) {
            if (message) {
                KGSystemUtil.startLoginFragment(getContext(), false, false);
            }
            return false;
        }
        return true;
    }

    /**
     * Empty hook; isRefresh is true when called from refreshData.
     */
    protected void onRefreshed(boolean isRefresh) {
    }

    protected void showLoadingFooter() {
        // Both footers are removed first so the loading footer never appears twice and never sits
        // beside the end-of-list footer.
        albumGrid.removeFooterView(loadingFooter);
        albumGrid.removeFooterView(footerView);
        albumGrid.addFooterView(loadingFooter);
    }

    protected void removeLoadingFooter() {
        albumGrid.removeFooterView(loadingFooter);
    }

    protected void showEmptyFooter() {
        // With footers present, both are cleared before the end-of-list footer is added, so it
        // ends up alone. With none present, it is simply added.
        if (albumGrid.getFooterViewsCount() > 0) {
            albumGrid.removeFooterView(loadingFooter);
            albumGrid.removeFooterView(footerView);
            albumGrid.addFooterView(footerView);
        } else {
            albumGrid.addFooterView(footerView);
        }
    }

    private void initStateHelper() {
        // Built again on each failure-view tap; only the last helper is released in onDestroyView.
        stateHelper = PageStateHelperBuilder.getInstance().bind(loadFailureView).build();
    }

    public void showLoadingState() {
        stateHelper.hideFailure();
        removeLoadingFooter();
        albumGrid.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showFailureState() {
        stateHelper.showFailure();
        albumGrid.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        removeLoadingFooter();
    }

    public void showContentState() {
        stateHelper.hideFailure();
        stateHelper.showContent();
        albumGrid.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        removeLoadingFooter();
    }

    /**
     * 根据播放栏状态调整底部间距
     */
    @Override
    public void updateViewMargin() {
        // A playing queue means the playback bar is showing, so the end-of-list footer is made
        // 130dp tall instead of 110dp. The empty image gets an 80dp bottom margin either way.
        if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getQueueSize() > 0) {
            if (emptyImage != null) {
                ViewUtils.setMargins(emptyImage, 0, 0, 0, DisplayUtils.dp2px(80.0F));
                emptyImage.requestLayout();
            }
            if (footerView != null) {
                footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(130.0F)));
            }
        } else {
            if (emptyImage != null) {
                ViewUtils.setMargins(emptyImage, 0, 0, 0, DisplayUtils.dp2px(80.0F));
                emptyImage.requestLayout();
            }
            if (footerView != null) {
                footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(110.0F)));
            }
        }
    }

    private View createLoadingFooter() {
        View layout = getContext().getLayoutInflater().inflate(R.layout.loading_layout2, null);
        // The 30dp bottom margin for the playback bar is decided once, when the footer is built;
        // updateViewMargin does not revisit it.
        if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getQueueSize() > 0) {
            LinearLayout progressFooter = layout.findViewById(R.id.progress_footer);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = DisplayUtils.dp2px(30.0F);
            progressFooter.setLayoutParams(params);
        }
        TextView textView = layout.findViewById(R.id.progress_info);
        textView.setText(R.string.more);
        emptyImage = layout.findViewById(R.id.loading_empty);
        return layout;
    }

    @Override
    public int getPageType() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void loadPage() {
    }

    /**
     * Read by updateSortTabs as 3 for hot and anything else for new.
     */
    public int sortMode;
    public int position;
    protected int categoryId = 0;
    protected int screenWidth;

    private View loadingFooter;
    protected boolean hasLoaded = false;
    private View footerView;
    protected RecordTagAlbumGridView albumGrid;
    private PageStateHelper stateHelper = null;
    protected RecordTagAlbumAdapter adapter;
    protected RequestManager requestManager;
    protected NetRequestor netRequest;
    private View sortLayout;
    protected View loadingBar;
    protected KGLoadFailureCommonViewBase loadFailureView;
    protected boolean isManualRefresh;
    /**
     * volatile so a write from one thread is seen by reads on another.
     */
    protected volatile boolean isRefreshing = false;
    protected boolean hasMore = false;// 是否有更多数据
    protected boolean loadPending = false;
    public boolean autoLoad = true;// 是否自动加载
    /**
     * Paging starts at 1.
     */
    protected int pageNumber = 1;// 当前请求分页号
    protected TextView newSortView;
    protected TextView hotSortView;
    private ImageView emptyImage;

    protected abstract void loadData();

    /**
     * Notifies the adapter only when the new width is positive, differs from the previous layout
     * width and differs from the cached screenWidth. For example, a change from 1080 to 2160 after
     * onConfigurationChanged has already cached 2160 causes no second refresh.
     */
    protected View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int widthFinding = right - left;
            if (adapter != null &&
                    widthFinding > 0 && widthFinding != oldRight - oldLeft && widthFinding != screenWidth) {
                screenWidth = widthFinding;
                adapter.notifyDataSetChanged();
            }
        }
    };
}
