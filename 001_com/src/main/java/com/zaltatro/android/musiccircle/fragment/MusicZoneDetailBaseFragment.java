/*
 * Shared base for the music-circle detail tabs that list users in a pull list. onViewCreated reads
 * the Bundle arguments, wires the loading, empty and refresh views, sets up the list with a slide
 * header and a loading footer, and then attaches a MusicZoneUserAdapter whose rows open the tapped
 * user's profile. Subclasses supply loadData, getSourceType and getEmptyTip. loadData is called
 * from the refresh button and when scrolling nears the list end. Paging and loaded-user callbacks
 * update pageIndex and are passed on to the parent fragment when it implements ZoneDetailCallback.
 * Scroll events go to the MusicZoneCallbacks given to setScrollListener, and scrollToOffset keeps
 * the list and its top spacer in step with an outer header.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGPullListView;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.MusicZoneCallbacks;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.adapter.MusicZoneUserAdapter;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.List;

public abstract class MusicZoneDetailBaseFragment extends DelegateFragment implements MusicZoneUserView {
    /**
     * Set in onViewCreated after initViews and initPullList have run, so it is null during those
     * calls and for any caller before the view is created.
     */
    protected MusicZoneUserAdapter adapter;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent callback is optional. When the parent does not implement ZoneDetailCallback
        // it stays null, and onRangeChanged, notifyRangeChanged and onUsersLoaded then forward
        // nothing.
        if(getParentFragment() instanceof ZoneDetailCallback) {
            parentCallback = (ZoneDetailCallback) getParentFragment();
        }
        // Arguments are read first so subclasses' loadData finds zoneBean or commentEntity.
        // initPullList enables the pull-list delegate that the adapter is attached to just below.
        initArguments();
        initViews();
        initPullList();
        adapter = new MusicZoneUserAdapter(this);
        getKGPullListDelegate().setAdapter(adapter);
        getKGPullListDelegate().getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views such as the slide header, so the header count
                // is subtracted to get the adapter index. For example, with one header, position 1
                // maps to item 0. The null check skips rows for which getItem gives no bean.
                int index = position - getKGPullListDelegate().getListView().getHeaderViewsCount();
                MusicZoneUserBean bean = adapter.getItem(index);
                if (bean != null) {
                    MusicZoneUtils.openUserCenter(MusicZoneDetailBaseFragment.this, bean.getUserid(), bean.getName(), bean.getPic());
                }
            }
        });
        // Full spacer height is 125dp plus the status bar, in px. resizeHeadEmptyView subtracts
        // the scroll range from it. Unlike the slide header height in initPullList, it leaves out
        // the title bar.
        collapsedHeight = DisplayUtils.dip2px(getContext(), 125.0F) + (int) DisplayUtils.getStatusBarHeight();
    }

    protected MusicZoneBean zoneBean;
    protected MsgCommentEntity commentEntity;

    /**
     * FROM_SOURCE 0 or 1 reads a MusicZoneBean and 2 reads a MsgCommentEntity. A missing key reads
     * as 0. Any other value, or a null Bundle, leaves both fields null, and the subclasses'
     * loadData then loads nothing.
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            int type = arguments.getInt("FROM_SOURCE");
            if (0 == type || 1 == type) {
                zoneBean = arguments.getParcelable("musiczoneBean");
            } else if (2 == type) {
                commentEntity = arguments.getParcelable("MsgCommentEntity");
            }
        }
    }

    protected View headEmptyView;
    protected View loadingBar;
    protected View emptyView;
    protected View refreshLayout;

    private void initViews() {
        headEmptyView = findViewById(R.id.head_empty_view);
        loadingBar = $(R.id.loading_bar);
        emptyView = $(R.id.common_empty);
        refreshLayout = $(R.id.refresh_layout);
        emptyView.setPadding(0, 0, 0, 0);
        emptyView.setPadding(0, 0, 0, 0);
        // Retry only goes ahead when ensureNetworkAvailable reports a network. Otherwise the click
        // does nothing.
        refreshLayout.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                    return;
                }
                loadData();
            }
        });
        ImageView commonEmptyImageview = emptyView.findViewById(R.id.common_empty_imageview);
        commonEmptyImageview.setImageResource(R.drawable.empty_icon);
        TextView showTips = emptyView.findViewById(R.id.show_tips);
        // getEmptyTip is called from within super.onViewCreated, before a subclass's own
        // onViewCreated code runs, so it must not depend on state set there.
        showTips.setText(getEmptyTip());
        showTips.setVisibility(View.VISIBLE);
    }

    // 状态：0 加载中，1 无数据，2 显示刷新按钮，3 显示内容
    @Override
    public void setEmptyState(int emptyState) {
        // The list is hidden only when the state is not 3 and the adapter is empty. For example,
        // state 2 with 5 loaded users shows both the refresh layout and the list, while state 1
        // with no users shows only the empty view.
        loadingBar.setVisibility(emptyState == 0 ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(emptyState == 2 ? View.VISIBLE : View.GONE);
        getKGPullListDelegate().getListView().setVisibility(emptyState != 3 &&
                adapter.isEmpty() ? View.GONE : View.VISIBLE);
        if (emptyState == 3) {
            // Sliding starts disabled in initPullList and is turned on here once content is shown.
            // No other state turns it back off.
            getKGPullListDelegate().getListView().setSlideEnable(true);
        }
        emptyView.setVisibility(emptyState != 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public MusicZoneUserAdapter getAdapter() {
        return adapter;
    }

    private void initPullList() {
        enableKGPullListDelegate(null);
        initDelegates();
        // Header height in px is 125dp plus the status bar plus the title bar. It is converted to
        // dp with px2dip and back with dipToPx, and the same result sets both the background
        // height and the default slide header height.
        int height = DisplayUtils.dip2px(getContext(), 125.0F) + (int) DisplayUtils.getStatusBarHeight() + DisplayUtils.getTitleBarHeight();
        int heightDimension = DisplayUtils.px2dip(getContext(), height);
        getKGPullListDelegate().getListView().getSlideHeaderView().setSlideHeaderBackgroundHeight(DisplayUtils.dipToPx(heightDimension));
        // Drag and slide start off. setEmptyState(3) is what turns sliding on.
        getKGPullListDelegate().getListView().setDragEnabled(false);
        getKGPullListDelegate().getListView().setSlideEnable(false);
        getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(DisplayUtils.dipToPx(heightDimension));
        getKGPullListDelegate().getListView().setSlideHeaderView(createEmptyHeader());
        getKGPullListDelegate().addFooterView(getFooterView());
        // The footer spinner starts hidden.
        setRefreshing(false);
        getKGPullListDelegate().getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getSourceType());
                // This count covers both header and footer views. When it equals totalItemCount
                // the adapter is empty and nothing loads. Otherwise loadData runs once the visible
                // rows reach past the last adapter item. Example: 1 header, 1 footer and 10 users
                // give a total of 12, so the threshold is 10, and first 5 with 8 visible gives 13
                // > 10, so it loads. onScroll fires repeatedly, so loadData is gated by the
                // subclasses' presenter.canLoad.
                int footViewCount = getKGPullListDelegate().getListView().getFooterViewsCount() +
                        getKGPullListDelegate().getListView().getHeaderViewsCount();
                // 滚动到底部时加载下一页
                if (footViewCount == totalItemCount) {
                } else if (firstVisibleItem + visibleItemCount > totalItemCount - footViewCount) {
                    if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                        return;
                    }
                    loadData();
                }
            }
        });
        getKGPullListDelegate().getListView().setOnRollBackListener(new KGPullListView.RollBackListener() {
            @Override
            public void onRollBack(KGPullListView p, float x, float r, boolean flag) {
                if (!flag && x <= 0.1F && r >= 0.5F) {
                    if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                        return;
                    }
                }
            }

            @Override
            public void onRollBackDone(KGPullListView p) {

            }
        });
    }

    @Override
    public void setRefreshing(boolean enable) {
        // Toggles only the progress view inside the lazily inflated footer, which initPullList has
        // already added to the list.
        getFooterView().findViewById(R.id.progress_footer).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on each refresh click and on many scroll callbacks near the end, so implementations
     * must tolerate repeated calls.
     */
    protected abstract void loadData();

    @Override
    public abstract void onSkinAllChanged();

    private int pageIndex;

    @Override
    public void onRangeChanged(int range, int start) {
        // Stores start as the current page so that nextPage and previousPage step from it, then
        // forwards range and start to the parent's onPageChanged.
        pageIndex = start;
        if (parentCallback != null) {
            parentCallback.onPageChanged(range, start);
        }
    }

    @Override
    public void notifyRangeChanged(int start, int total) {
        if (parentCallback != null) {
            parentCallback.onRangeChanged(start, total);
        }
    }

    @Override
    public void onUsersLoaded(List<MusicZoneUserBean> userBeans, int sourceType) {
        if (parentCallback != null) {
            parentCallback.onDataLoaded(userBeans, sourceType);
        }
    }

    public int nextPage() {
        // Pre-increment, so the changed value is returned. For example, after onRangeChanged(r,
        // 3), nextPage returns 4 and previousPage then returns 3 again.
        return ++pageIndex;
    }

    public int previousPage() {
        return --pageIndex;
    }

    protected abstract int getSourceType();

    private View footerView;

    protected View getFooterView() {
        // Inflated once with no parent and cached, so initPullList and setRefreshing work on the
        // same footer view.
        if (footerView == null) {
            footerView = getLayoutInflater().inflate(R.layout.loading_layout2, null);
        }
        return footerView;
    }

    protected abstract String getEmptyTip();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected ZoneDetailCallback parentCallback;

    /**
     * Lets the parent fragment receive paging changes and loaded users from a tab. sourceType
     * tells it which tab's list was loaded.
     */
    public interface ZoneDetailCallback {
        void onPageChanged(int range, int curPage);

        void onDataLoaded(List<MusicZoneUserBean> users, int sourceType);

        void onRangeChanged(int start, int end);
    }

    protected MusicZoneCallbacks scrollListener;

    public View createEmptyHeader() {
        return getLayoutInflater().inflate(R.layout.kg_music_zone_detail_empty_head, null);
    }

    private int collapsedHeight;

    public void resizeHeadEmptyView(int range) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headEmptyView.getLayoutParams();
        // Spacer height is collapsedHeight minus range. For example, 400px minus a range of 150
        // gives 250. The cast requires head_empty_view to sit in a LinearLayout.
        layoutParams.height = collapsedHeight - range;
        headEmptyView.setLayoutParams(layoutParams);
    }

    public void setScrollListener(MusicZoneCallbacks scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void scrollToOffset(int offset, int range) {
        // Row 0 is pinned at -offset from the top when offset is below range, or when the list is
        // at its start with its first child's top at or below -offset. For example, offset 100
        // with range 300 always repositions. The spacer is then resized by offset.
        boolean canScrollUp = offset < range;
        View v = getListView().getChildAt(0);
        boolean selectSec = (getListView().getFirstVisiblePosition() <= 0
                && v != null && -offset <= v.getTop()) || canScrollUp;
        if (selectSec) {
            getListView().setSelectionFromTop(0, -offset);
        }
        resizeHeadEmptyView(offset);
    }

    public ListView getListView() {
        return getKGPullListDelegate().getListView();
    }
}
