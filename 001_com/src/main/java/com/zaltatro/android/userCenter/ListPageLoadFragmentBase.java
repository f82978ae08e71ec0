package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A user list (follows, fans, friends) loaded page by page: the subclass makes the request of
 * currentPage (createRequest, run off the main thread) and fills its adapter with the first page
 * (onDataLoaded) or a later one (onMoreDataLoaded). A scroll near the end loads the next page while
 * the total isn't reached; the star status of each page's users follows (onUserUpdated). A tap on
 * a row opens that user's page.
 */
public abstract class ListPageLoadFragmentBase extends DelegateFragment {
    public static final int PAGE_LOADED = 1;
    public static final int PAGE_FAILED = 2;

    protected View rootView;
    protected View loadingView;
    protected View emptyView;
    protected ListView listView;
    /** The page the next request asks for; 1 is the first. */
    protected int currentPage = 1;

    private boolean loading;
    private boolean hasMore = true;
    private int loadedCount;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected abstract FollowListResult createRequest();

    protected abstract BaseAdapter getAdapter();

    protected abstract void onDataLoaded(FollowListResult result);

    protected abstract void onMoreDataLoaded(FollowListResult result);

    protected abstract void onUserUpdated(StarStatusApi.StarStatusResult result);

    /** The source of the list, handed on when a user's page is opened from it. */
    protected abstract int getSource();

    /** The list's name, given as the page source of the user pages opened from it. */
    protected abstract String getListName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.kg_user_friend_list_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loading_bar);
        emptyView = view.findViewById(R.id.common_empty);
        listView = (ListView) view.findViewById(android.R.id.list);
        view.findViewById(R.id.letter_view).setVisibility(View.GONE);
        view.findViewById(R.id.refresh_bar).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onListItemClick(listView, row, position, id);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                if (totalCount > 0 && firstVisible + visibleCount >= totalCount - getFooterCount() && hasMore) {
                    loadPage(false);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        initTitleBar();
        initEmptyView(emptyView);
        listView.setAdapter(getAdapter());
        loadPage(true);
    }

    public void initTitleBar() {
        getTitleDelegate().setTitle(getListName());
    }

    /** Fills the empty view's icon and texts; emptyView shows when a loaded list has no user. */
    protected void initEmptyView(View emptyView) {
    }

    /** Loads the first page again (refresh) or the next one. */
    protected void loadPage(final boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        if (refresh) {
            currentPage = 1;
            loadedCount = 0;
            hasMore = true;
            onRefreshStart();
        }
        setLoading(true);
        Subscription subscription = Observable.just(currentPage)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, FollowListResult>() {
                    @Override
                    public FollowListResult call(Integer page) {
                        FollowListResult result = createRequest();
                        return result != null ? result : new FollowListResult();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowListResult>() {
                    @Override
                    public void call(FollowListResult result) {
                        loading = false;
                        onFollowListLoaded(result, refresh);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                        onPageStateChanged(PAGE_FAILED, currentPage, hasMore);
                        setLoading(false);
                    }
                });
        subscriptions.add(subscription);
    }

    /** A page has come back; result is never null (status 1 when it was read). */
    public void onFollowListLoaded(FollowListResult result, boolean isRefresh) {
        if (result.getStatus() == 1) {
            if (isRefresh) {
                onDataLoaded(result);
            } else {
                onMoreDataLoaded(result);
            }
            int size = result.getList() == null ? 0 : result.getList().size();
            loadedCount += size;
            hasMore = size > 0 && loadedCount < result.getTotalCount();
            onPageStateChanged(PAGE_LOADED, currentPage, hasMore);
            onCountChanged(hasMore, result.getTotalCount());
            currentPage++;
            loadStarStatus(result);
        } else {
            onPageStateChanged(PAGE_FAILED, currentPage, hasMore);
        }
        setLoading(false);
    }

    private void loadStarStatus(FollowListResult result) {
        if (result.getList() == null || result.getList().isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (FollowUser user : result.getList()) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(user.getUserId());
        }
        Subscription subscription = Observable.just(ids.toString())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, StarStatusApi.StarStatusResult>() {
                    @Override
                    public StarStatusApi.StarStatusResult call(String userIds) {
                        return new StarStatusApi().fetchStarStatus(userIds);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StarStatusApi.StarStatusResult>() {
                    @Override
                    public void call(StarStatusApi.StarStatusResult status) {
                        if (status != null && status.isSuccess()) {
                            onUserUpdated(status);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        subscriptions.add(subscription);
    }

    /** Shows the loading view while an empty list loads, the empty view when it stays empty. */
    public void setLoading(boolean isLoading) {
        boolean empty = getAdapter() == null || getAdapter().getCount() == 0;
        loadingView.setVisibility(isLoading && empty ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(!isLoading && empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /** Opens the page of the user in the tapped row. */
    public void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position - getHeaderCount();
        if (getAdapter() == null || index < 0 || index >= getAdapter().getCount()) {
            return;
        }
        Object item = getAdapter().getItem(index);
        if (item instanceof FollowUser) {
            NavigationUtils.startUserCenterWithSource(this, ((FollowUser) item).getUserId(), getSource(), getListName());
        }
    }

    /** The title with the list's total, e.g. "关注(12)". */
    protected String buildTitle(String title, int total) {
        return total > 0 ? title + "(" + total + ")" : title;
    }

    /** After each page: PAGE_LOADED or PAGE_FAILED, the page asked for, whether more follow. */
    public void onPageStateChanged(int state, int page, boolean hasMore) {
    }

    public void onRefreshStart() {
    }

    /** After each loaded page: whether more pages follow, and the list's total. */
    public void onCountChanged(boolean enableLoadingMore, long count) {
    }

    /** Rows above the users in the list. */
    public int getHeaderCount() {
        return 0;
    }

    /** Rows below the users in the list. */
    public int getFooterCount() {
        return 0;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        loading = false;
        super.onDestroyView();
    }
}
