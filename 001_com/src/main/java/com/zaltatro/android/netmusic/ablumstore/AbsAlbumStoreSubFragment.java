package com.zaltatro.android.netmusic.ablumstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

/**
 * 唱片店的一个标签页：专辑列表（R.id.album_list）、加载中（R.id.loading_bar）、失败重试（R.id.refresh_bar）
 * 与列表底部的加载更多。标签第一次可见（setUserVisibleHint）时调 loadDataOnVisible；
 * 重试、滑到底部加载下一页都走 onRetry，默认交给 onLazyLoad
 */
public abstract class AbsAlbumStoreSubFragment extends DelegateFragment {
    protected ListView listView;
    /** 加载中 */
    protected View loadingView;
    /** 加载失败或离线时的重试页 */
    protected View progressView;
    /** 列表底部“加载更多” */
    protected View footerView;
    protected View emptyView;
    protected boolean hasMore = true;
    /** 第一次加载还没做 */
    protected boolean pendingLoad = true;
    /** 视图建好之前就要求了加载，由子类在视图建好后补上 */
    protected boolean firstLoadPending = false;
    protected Object cachedData;
    protected BroadcastReceiver receiver;
    private boolean visibleLoadDone;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loading_bar);
        progressView = view.findViewById(R.id.refresh_bar);
        emptyView = view.findViewById(R.id.kg_album_store_empty_text);
        View retryButton = view.findViewById(R.id.btn_refresh);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DisplayUtils.isNetworkAvailable(getContext())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    showLoading();
                    onRetry();
                }
            });
        }
        View list = view.findViewById(R.id.album_list);
        if (list instanceof ListView) {
            // 唱片店的登录/套餐头部，状态刷新前隐藏：标签页从列表里找到并绑定它的视图
            ((ListView) list).addHeaderView(getLayoutInflater().inflate(R.layout.kg_album_store_package_header, (ListView) list, false), null, false);
            setupListView((ListView) list);
        }
    }

    /** 给列表加上加载更多的底部，并在滑到底部时加载下一页 */
    protected void setupListView(ListView list) {
        if (listView == list) {
            return;
        }
        listView = list;
        footerView = getLayoutInflater().inflate(R.layout.loading_layout_for_grid, list, false);
        footerView.setVisibility(View.GONE);
        list.addFooterView(footerView, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && hasMore
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && footerView.getVisibility() != View.VISIBLE) {
                    if (!DisplayUtils.isNetworkAvailable(getContext())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    // 请求期间不再触发，结果回来后子类重设 hasMore
                    hasMore = false;
                    footerView.setVisibility(View.VISIBLE);
                    onRetry();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** 视图已建好，可以加载 */
    protected boolean isReady() {
        return listView != null && isAlive();
    }

    /** 标签第一次可见：视图已建好就加载，否则记下，等视图建好后再加载 */
    protected void loadDataOnVisible() {
        if (visibleLoadDone) {
            return;
        }
        visibleLoadDone = true;
        if (!isReady()) {
            firstLoadPending = true;
            return;
        }
        onLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadDataOnVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 可见时视图还没建好、子类也没有自己补上的加载，在这里补上
        if (firstLoadPending && isReady()) {
            firstLoadPending = false;
            loadDataOnVisible();
        }
    }

    /** 加载（下一页）数据 */
    public void onLazyLoad() {
    }

    /** 重试与加载下一页 */
    public void onRetry() {
        onLazyLoad();
    }

    /** 重新从第一页加载；子类清空数据后请求 */
    public void onRefresh() {
        hasMore = true;
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /** 新的一页已显示：收起加载更多 */
    protected void notifyContentChanged() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    protected void showLoading() {
        setStateVisible(loadingView);
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    protected void showError() {
        setStateVisible(progressView);
    }

    protected void showContent() {
        setStateVisible(listView);
    }

    protected void showEmptyView() {
        setStateVisible(emptyView);
    }

    private void setStateVisible(View shown) {
        View[] states = {listView, loadingView, progressView, emptyView};
        for (View state : states) {
            if (state != null) {
                state.setVisibility(state == shown ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** receiver 收到的广播 */
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        listView = null;
    }

    /** 把广播交给标签页的 onReceive，只弱引用标签页 */
    protected static class EventReceiver extends BroadcastReceiver {
        private final WeakReference<AbsAlbumStoreSubFragment> fragmentRef;

        public EventReceiver(AbsAlbumStoreSubFragment fragment) {
            fragmentRef = new WeakReference<AbsAlbumStoreSubFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AbsAlbumStoreSubFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.onReceive(context, intent);
            }
        }
    }
}
