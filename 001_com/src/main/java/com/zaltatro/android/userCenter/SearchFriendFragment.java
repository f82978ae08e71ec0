/*
 * Runs a paged user search screen. The search button and the keyboard's search action go through
 * doSearch, and the refresh button goes straight to search; search resets paging state and calls
 * requestSearch. requestSearch loads the followed-user set on an io thread while none is held,
 * then fetches one page through querySearch, and delivers it on the main thread to
 * onSearchSuccess, onSearchEmpty or onSearchFailed. Reaching the list end loads the next page
 * while hasMore is set, and isLoading keeps page requests from overlapping. Star-status results
 * arrive as handler messages, and FollowOperator callbacks patch followedIds and redraw the
 * adapter.
 */
package com.zaltatro.android.userCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.userCenter.invite.FollowOperator;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.LyricCalculateManager;
import com.zaltatro.common.userCenter.LyricLineInfo;
import com.zaltatro.common.userCenter.LyricSection;
import com.zaltatro.common.userCenter.UserBatchLoader;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.userCenter.protocol.UserListApi2;
import com.zaltatro.common.userCenter.protocol.UserSearchProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements FollowListener so the adapter's follow buttons reach onFollowClick.
 */
public class SearchFriendFragment extends com.zaltatro.android.common.delegate.DelegateFragment implements View.OnClickListener,
        FriendSearchAdapter.FollowListener {
    protected View loadingView, contentView, emptyView, refreshView;
    protected FragmentHandler handler;
    protected ListView listView;
    private FriendSearchAdapter adapter;
    /**
     * Starts true so that reaching the list end before any search has finished neither loads a
     * page nor shows the total.
     */
    protected boolean isLoading = true;//在ListView中是否在加载底部
    /**
     * Next page to request: search and resetSearch set it to 1, and only onSearchSuccess
     * increments it, so a failed page is asked for again with the same number.
     */
    protected int page = 1;

    private View clearButton;
    private EditText searchEdit;

    /**
     * Query of the current search; every result handler compares the returned section against it
     * with matchesKey before showing anything, and resetSearch sets it to "".
     */
    private String keyword;
    /**
     * Set from the adapter's row count after each accepted page, so it counts the rows loaded so
     * far and is shown in the footer.
     */
    private int totalCount;
    /**
     * Taken from isEnabled of the last accepted page; false makes the list end show the total
     * instead of loading.
     */
    private boolean hasMore;

    private int textSize, textMaxWidth;
    private boolean firstResume = true;
    /**
     * The request in flight; requestSearch unsubscribes the previous one so only the newest
     * request delivers, onCompleted clears it and onDestroy unsubscribes it.
     */
    private Subscription subscription = null;
    /**
     * Maps an id to a Boolean follow state; null until the first successful load, and while null
     * each requestSearch loads it before searching.
     */
    private LongSparseArray followedIds = null;
    private FollowOperator followOperator = new InviteCallback();
    /**
     * Only successful status results are forwarded, as message 1 on the main-looper handler, where
     * onHandlerMessage passes them to updateStarStatus.
     */
    private UserBatchLoader.BatchCallback batchCallback = new UserBatchLoader.BatchCallback() {
        @Override
        public void onStatusResult(StarStatusApi.StarStatusResult result) {
            if (result.isSuccess()) {
                handler.obtainMessage(1, result).sendToTarget();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.zaltatro.viper.R.layout.kg_userinfo_list_search_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created first because showKeyboardDelayed and batchCallback post to it.
        handler = new FragmentHandler(Looper.getMainLooper(), this);
        setupDelegates();
        initViews(getView());
        initDimens();
        followOperator.register();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Skipped until initViews has built the adapter; otherwise all calculation state is marked
        // dirty before the list is redrawn.
        if (this.adapter != null) {
            LyricCalculateManager.getInstance().markAllDirty();
            this.adapter.notifyDataSetChanged();
        }
    }

    public void initDimens() {
        textSize = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.textExMediumSize);
        // Width available for a row's text, e.g. a 1080px screen at density 3 gives 1080 - 210 =
        // 870px; querySearch passes it with textSize to startHighlighting.
        textMaxWidth = DisplayUtils.getScreenSize(getContext())[0] - DeviceUtils.dpToPx(getContext(), 70.0F);
    }

    /**
     * 初始化ui
     */
    private void initViews(View paramView) {
        this.loadingView = paramView.findViewById(com.zaltatro.viper.R.id.loading_bar);
        this.contentView = paramView.findViewById(com.zaltatro.viper.R.id.content);
        this.emptyView = paramView.findViewById(com.zaltatro.viper.R.id.common_empty);
        this.refreshView = paramView.findViewById(com.zaltatro.viper.R.id.refresh_bar);
        // An OutOfMemoryError while setting the empty-state image is caught so the rest of the
        // view setup still runs.
        try {
            ImageView empty_icon = (ImageView) this.emptyView.findViewById(com.zaltatro.viper.R.id.empty_icon);
            empty_icon.setImageResource(com.zaltatro.viper.R.drawable.search_noresult_img);
            empty_icon.setVisibility(View.VISIBLE);
            TextView empty_primary_title = (TextView) paramView.findViewById(com.zaltatro.viper.R.id.empty_primary_title);
            empty_primary_title.setText("未找到相关用户");
            empty_primary_title.setVisibility(View.VISIBLE);
        } catch (OutOfMemoryError localOutOfMemoryError) {
            localOutOfMemoryError.printStackTrace();
        }
        adapter = new FriendSearchAdapter(this);
        adapter.setFollowListener(this);
        ListView localListView = (ListView) paramView.findViewById(android.R.id.list);
        this.listView = localListView;
        // The footer is added before setAdapter, as older platform versions require for ListView
        // footers.
        localListView.addFooterView(createFooterView());
        this.listView.setAdapter(this.adapter);
        paramView.findViewById(com.zaltatro.viper.R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // Repeats the stored keyword through search, so the retry starts again from page
                // 1.
                search(SearchFriendFragment.this.keyword);
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView paramAnonymousAbsListView, int paramAnonymousInt) {
                // Acts only when scrolling settles to idle (0) or is a fling (2); touch scrolling
                // is ignored.
                if ((paramAnonymousInt != 2) && (paramAnonymousInt != 0))
                    return;
                // The footer counts as the last item, so with 20 rows getCount is 21 and this
                // fires once position 20, the footer, is visible.
                if (paramAnonymousAbsListView.getLastVisiblePosition() >= -1 + paramAnonymousAbsListView.getCount()) {
                    // A request is already in flight, so no second page is started.
                    if (SearchFriendFragment.this.isLoading)
                        return;
                    if (!SearchFriendFragment.this.hasMore)
                        SearchFriendFragment.this.showTotalCount();
                    else
                        SearchFriendFragment.this.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView paramAnonymousAbsListView, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
            }
        });
        this.clearButton = findViewById(com.zaltatro.viper.R.id.search_text_clear_button);
        // 8 is View.GONE; the clear button stays hidden until there is text.
        this.clearButton.setVisibility(8);
        this.searchEdit = ((EditText) findViewById(com.zaltatro.viper.R.id.search_edit));
        this.searchEdit.setHint("昵称/酷狗ID/繁星号");
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView paramAnonymousTextView, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent) {
                // 3 is IME_ACTION_SEARCH, the keyboard's search key.
                if (paramAnonymousInt == 3) {
                    SearchFriendFragment.this.doSearch();
                    return true;
                }
                return false;
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable paramAnonymousEditable) {
                String str = "";
                if (searchEdit.getText() != null)
                    str = searchEdit.getText().toString();
                if (TextUtils.isEmpty(str))
                    clearButton.setVisibility(8);
                else
                    clearButton.setVisibility(0);
                // Any edit after a search drops the results and keyword but keeps the typed text;
                // resetSearch(true) empties the field, which re-enters this watcher with keyword
                // already "", so it does not reset twice.
                if (!TextUtils.isEmpty(keyword))
                    SearchFriendFragment.this.resetSearch(false);
            }

            @Override
            public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
            }

            @Override
            public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
            }
        });

        // All four state views start hidden until the first search picks one.
        this.loadingView.setVisibility(8);
        this.contentView.setVisibility(8);
        this.emptyView.setVisibility(8);
        this.refreshView.setVisibility(8);

        findViewById(com.zaltatro.viper.R.id.search_main_text).setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Opens the keyboard only on the first resume, not on returning from other screens.
        if (this.firstResume) {
            showKeyboardDelayed();
            firstResume = false;
        }
    }

    /**
     * 延时打开键盘
     */
    private void showKeyboardDelayed() {
        if (this.searchEdit != null) {
            long time = 300;
            // Posted on the fragment's handler, so onDestroy's removeCallbacksAndMessages drops it
            // if the fragment is destroyed first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput();
                    searchEdit.requestFocus();
                }
            }, time);
        }
    }

    public void setupDelegates() {
        enableTitleDelegate();
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemSelected(int paramAnonymousInt) {
            }

            @Override
            public void onItemClick(ListView paramAnonymousListView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                // Null items are ignored; otherwise the row is cast to LyricLineInfo and its
                // getLyricId is passed with source 3, the same source InviteCallback reports.
                if (adapter.getItem(paramAnonymousInt) != null) {
                    hideSoftInput();
                    LyricLineInfo localLyricLineInfo = (LyricLineInfo) adapter.getItem(paramAnonymousInt);
                    NavigationUtils.startUserCenterWithSource(SearchFriendFragment.this, localLyricLineInfo.getLyricId(),
                            3, "搜索入口");
                }
            }

            @Override
            public void onMenuItemClick(MenuItem paramAnonymousMenuItem, int paramAnonymousInt, View paramAnonymousView) {
            }

            @Override
            public boolean onItemLongClick(int paramAnonymousInt) {
                return false;
            }

        });
        // Called after both enable calls and before getTitleDelegate is used below.
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle("找朋友");
    }

    @Override
    public void onClick(View paramView) {
        int id = paramView.getId();
        if (id == com.zaltatro.viper.R.id.search_main_text) {
            doSearch();
        } else if (id == com.zaltatro.viper.R.id.search_text_clear_button) {
            resetSearch(true);
        }
    }

    /**
     * Returns the screen to its idle state; flag true also empties the search field and hides the
     * clear button.
     */
    private void resetSearch(boolean flag) {
        loadingView.setVisibility(8);
        contentView.setVisibility(8);
        emptyView.setVisibility(8);
        refreshView.setVisibility(8);
        page = 1;
        keyword = "";
        adapter.clearUsers();
        if (flag) {
            this.searchEdit.setText("");
            this.clearButton.setVisibility(8);
        }
    }

    /**
     * 执行搜索
     */
    private void doSearch() {
        String s = "";
        if (searchEdit.getText() != null)
            s = searchEdit.getText().toString();
        if (s == null)
            s = "";
        // Whitespace-only input is rejected, but the untrimmed text is searched, so " ab " is sent
        // as " ab ".
        if (TextUtils.isEmpty(s.trim())) {
            showToast("请输入昵称/账号/繁星号");
        } else
            search(s);
    }

    private void search(String keyword) {
        // Both checks return before any state changes, so the previous results stay on screen.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(com.zaltatro.viper.R.string.no_network);
            return;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }
        // Set before the request so scroll-end events wait for it; page 1, the new keyword and
        // hasMore true make this a fresh search.
        isLoading = true;
        page = 1;
        this.keyword = keyword;
        hasMore = true;
        adapter.clearUsers();
        loadingView.setVisibility(0);
        contentView.setVisibility(8);
        emptyView.setVisibility(8);
        refreshView.setVisibility(8);
        // Puts the footer back into its loading state, undoing a failure or total text left by an
        // earlier search.
        footerText.setText(com.zaltatro.viper.R.string.kg_loading_tips);
        footerProgress.setVisibility(0);
        searchEdit.clearFocus();
        hideSoftInput();
        requestSearch();
    }

    private View footerView = null;
    private TextView footerText;
    private View footerProgress;

    protected View createFooterView() {
        View localView = getContext().getLayoutInflater().inflate(com.zaltatro.viper.R.layout.common_loading_layout2, this.listView, false);
        this.footerView = localView;
        this.footerProgress = localView.findViewById(com.zaltatro.viper.R.id.scanning_img);
        this.footerText = ((TextView) this.footerView.findViewById(com.zaltatro.viper.R.id.progress_info));
        return this.footerView;
    }

    private void showTotalCount() {
        this.isLoading = false;
        this.footerProgress.setVisibility(8);
        this.footerText.setText(String.format("共%1$d位", totalCount));
    }

    private void loadNextPage() {
        this.isLoading = true;
        this.footerText.setText(com.zaltatro.viper.R.string.kg_loading_tips);
        this.footerProgress.setVisibility(0);
        requestSearch();
    }

    /**
     * Runs the follow-list fetch synchronously, so it is only called from the io step of
     * requestSearch. Returns null unless the status is 1; otherwise each listed user id is put
     * with true.
     */
    private static LongSparseArray loadFollowedIds() {
        FollowListResult localFollowListResult = new UserListApi2().fetchList(0);
        if ((localFollowListResult != null) && (localFollowListResult.getStatus() == 1)) {
            LongSparseArray localLongSparseArray = new LongSparseArray();
            Iterator localIterator = localFollowListResult.getUsers().iterator();
            while (localIterator.hasNext())
                localLongSparseArray.put(((FollowUser) localIterator.next()).getUserId(), true);
            return localLongSparseArray;
        }
        return null;
    }

    /**
     * 在后台加载关注列表（尚未加载时）和当前页的搜索结果，再回到主线程显示
     */
    private void requestSearch() {
        ErrorReporter.checkThread();
        // The earlier request is dropped, so its result is never delivered and cannot overwrite
        // this one.
        if (this.subscription != null)
            this.subscription.unsubscribe();
        // Page and keyword are captured now so the background work uses this request's values even
        // if the fields change before it runs.
        final int requestPage = this.page;
        final String requestKeyword = this.keyword;
        // hasFollowedIds is read on the main thread when the chain is built; the map then runs on
        // an io thread.
        this.subscription = Observable.just(Boolean.valueOf(hasFollowedIds()))
                .observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object paramAnonymousObject) {
                        return buildResult((Boolean) paramAnonymousObject);
                    }

                    public SearchFriendFragment.SearchResult buildResult(Boolean paramAnonymousBoolean) {
                        SearchResult result = new SearchResult();
                        if (!paramAnonymousBoolean.booleanValue()) {
                            LongSparseArray followed = SearchFriendFragment.loadFollowedIds();
                            // When the follow list cannot be loaded no page is queried, and the
                            // result goes back with only empty fields.
                            if (followed == null)
                                return result;
                            result.followedIds = followed;
                        }
                        result.result = SearchFriendFragment.this.querySearch(requestKeyword, requestPage, batchCallback);
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    public void handleResult(SearchFriendFragment.SearchResult paramAnonymousSearchResult) {
                        if (paramAnonymousSearchResult == null) {
                            onSearchFailed(null);
                        } else if (!LyricSection.isTypeOne(paramAnonymousSearchResult.result)) {
                            onSearchFailed(paramAnonymousSearchResult.result);
                        } else {
                            // The loaded set is kept only on the isTypeOne path; on any other path
                            // it is discarded and loaded again by the next request.
                            if (paramAnonymousSearchResult.followedIds != null)
                                followedIds = paramAnonymousSearchResult.followedIds;
                            LyricSection lyricSection = paramAnonymousSearchResult.result;

                            if (lyricSection.isEmptyHeader()) {
                                onSearchEmpty(lyricSection);
                            } else {
                                onSearchSuccess(lyricSection);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Only completion clears the field; onError leaves it set.
                        SearchFriendFragment.this.subscription = null;
                    }

                    @Override
                    public void onError(Throwable paramAnonymousThrowable) {
                        if (DebugLog.isDebug)
                            DebugLog.e(paramAnonymousThrowable);
                        // Any thrown error shows the full-screen refresh state, since a null error
                        // always passes the keyword check.
                        onSearchFailed(null);
                    }

                    @Override
                    public void onNext(Object paramAnonymousObject) {
                        this.handleResult((SearchResult) paramAnonymousObject);
                    }

                });
    }

    /**
     * Carries one request's outcome from the io thread; followedIds stays null when the set was
     * already held.
     */
    private static final class SearchResult {
        public LongSparseArray followedIds;
        public LyricSection result;
    }

    /**
     * Holds the fragment weakly so pending messages do not keep it alive; messages arriving after
     * it is collected are ignored.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<SearchFriendFragment> fragmentRef;

        public FragmentHandler(Looper paramLooper, SearchFriendFragment fragment) {
            super(paramLooper);
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if ((fragmentRef != null) && (this.fragmentRef.get() != null))
                ((SearchFriendFragment) this.fragmentRef.get()).onHandlerMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        adapter.clearBitmapCache();
        LyricCalculateManager.getInstance().clearTasks();
        // Drops the delayed keyboard runnable and any pending star-status messages before teardown
        // completes.
        handler.removeCallbacksAndMessages(null);
        if (this.subscription != null)
            this.subscription.unsubscribe();
        followOperator.unregister();
    }

    private boolean hasFollowedIds() {
        return followedIds != null;
    }

    private LyricSection querySearch(String keyword, int page, UserBatchLoader.BatchCallback batchCallback) {
        LyricSection lyricSection = new UserSearchProvider().searchUsers(keyword, page);
        // Only isTypeOne sections are prepared; others are returned untouched for handleResult to
        // treat as failures.
        if (LyricSection.isTypeOne(lyricSection)) {
            // Tasks are cleared for the first page only, so later pages keep the work queued for
            // earlier rows.
            if (page == 1) {
                LyricCalculateManager.getInstance().clearTasks();
            }
            Iterator localIterator = lyricSection.getLines().iterator();
            while (localIterator.hasNext())
                ((LyricLineInfo) localIterator.next()).startHighlighting(keyword, textMaxWidth, textSize);
            // The batch status load is started only for sections that are not isEmptyHeader and
            // only when a callback is given, keyed by getLyricId.
            if ((!lyricSection.isEmptyHeader()) && (batchCallback != null))
                new UserBatchLoader<LyricLineInfo>(lyricSection.getLines()) {
                    @Override
                    public long getKey(LyricLineInfo paramAnonymousLyricLineInfo) {
                        return paramAnonymousLyricLineInfo.getLyricId();
                    }
                }.load(batchCallback);
        }
        return lyricSection;
    }

    public void onSearchSuccess(LyricSection lyricSection) {
        // A result for an older keyword is ignored and leaves isLoading and page unchanged.
        if (!lyricSection.matchesKey(keyword)) {
            return;
        }
        this.isLoading = false;
        this.page++;

        // An isHeader section replaces the list and shows the content view; any other section is
        // appended to the rows already shown.
        if (lyricSection.isHeader()) {

            loadingView.setVisibility(8);
            contentView.setVisibility(0);
            emptyView.setVisibility(8);
            refreshView.setVisibility(8);

            setResults(lyricSection);
        } else {
            appendResults(lyricSection);
        }

        // After this page, e.g. 20 rows plus 15 appended gives 35.
        this.totalCount = this.adapter.getCount();
        this.hasMore = lyricSection.isEnabled();

        // Without more pages the footer switches from the loading text to the total.
        if (!this.hasMore)
            showTotalCount();
        this.adapter.notifyDataSetChanged();
        if (lyricSection.isHeader()) {
            // A header page scrolls back to the top so a new search starts at its first row.
            this.listView.setSelection(0);
        }
    }

    public void onSearchFailed(@Nullable LyricSection errorResult) {
        // Errors for an older keyword are ignored; a null error is always handled.
        if ((errorResult != null) && (!errorResult.matchesKey(keyword)))
            return;
        isLoading = false;
        // A null or isHeader error replaces the screen with the refresh view; an error on a later
        // page only turns the footer into a tap-to-retry row.
        if ((errorResult == null) || (errorResult.isHeader())) {

            loadingView.setVisibility(8);
            contentView.setVisibility(8);
            emptyView.setVisibility(8);
            refreshView.setVisibility(0);

        } else {
            footerProgress.setVisibility(8);
            footerText.setText("加载失败，点击重试");
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    // Removed on the first tap so one failure starts at most one retry.
                    footerView.setOnClickListener(null);
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(com.zaltatro.viper.R.string.no_network);
                        return;
                    }
                    if (!UserVipHelper.isServiceFlag()) {
                        DisplayUtils.showOfflineDialog(getActivity());
                        return;
                    }
                    // Retries the same page, since page is only incremented on success.
                    loadNextPage();
                }
            });
        }
    }

    public void onSearchEmpty(LyricSection lyricSection) {
        if (!lyricSection.matchesKey(this.keyword))
            return;
        // Clears isLoading so the empty state does not block a later search's scroll handling.
        this.isLoading = false;

        loadingView.setVisibility(8);
        contentView.setVisibility(8);
        emptyView.setVisibility(0);
        refreshView.setVisibility(8);
    }

    public void onHandlerMessage(Message message) {
        // Message 0 dismisses the progress dialog; message 1 comes from batchCallback.
        switch (message.what) {
            case 0:
                dismissProgressDialog();
                break;
            case 1:
                updateStarStatus((StarStatusApi.StarStatusResult) message.obj);
                break;
            default:
                break;
        }
    }

    private void updateStarStatus(StarStatusApi.StarStatusResult star) {
        if (this.adapter != null) {
            // Passes the status result to the adapter and redraws so rows reflect it.
            this.adapter.setFriendStateListener(star);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 关注
     */
    @Override
    public void onFollowClick(LyricLineInfo item) {
        // Clicks are ignored while the operator is busy with an earlier follow.
        if (this.followOperator != null && !this.followOperator.isBusy()) {
            this.followOperator.follow(item.getLyricId(), true);
        }
    }

    protected void appendResults(LyricSection paramLyricSection) {
        this.adapter.appendUsers(paramLyricSection);
        // The follow map is applied again after every append, so new rows show their state.
        this.adapter.setFollowStateMap(this.followedIds);
    }

    protected void setResults(LyricSection paramLyricSection) {
        this.adapter.setUsers(paramLyricSection);
        // Same as appendResults, but replacing the rows instead of adding to them.
        this.adapter.setFollowStateMap(this.followedIds);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Applies follow results to this screen; register and unregister are called in
     * onActivityCreated and onDestroy.
     */
    private final class InviteCallback extends FollowOperator {
        private void showToastSafely(String paramString) {
            AbsBaseActivity localFragmentActivity = getContext();
            // Skips the toast when the fragment has no activity or the message is empty.
            if ((localFragmentActivity == null) || (TextUtils.isEmpty(paramString)))
                return;
            localFragmentActivity.showToast(paramString);
        }

        @Override
        protected void onFollowStateChanged(long paramLong, boolean paramBoolean, int paramInt) {
            // Changes are ignored until followedIds has been loaded.
            if (!SearchFriendFragment.this.hasFollowedIds())
                return;
            // Stores the new state for the id and redraws, so the row's button changes without a
            // new search.
            SearchFriendFragment.this.followedIds.put(paramLong, Boolean.valueOf(paramBoolean));
            SearchFriendFragment.this.adapter.setFollowStateMap(SearchFriendFragment.this.followedIds);
            SearchFriendFragment.this.adapter.notifyDataSetChanged();
            Context localContext = KGCommonApplication.getContext();
            // The success toast with the user's name is shown only when the last argument is 2 and
            // the adapter knows the name.
            if (paramInt == 2) {
                String str = SearchFriendFragment.this.adapter.getNameByUserId(paramLong);
                if (!TextUtils.isEmpty(str))
                    showToastSafely(localContext.getString(com.zaltatro.viper.R.string.search_friend_toast_follow_succeed, str));
            }
        }

        @Override
        protected void onFollowError(long paramLong, boolean paramBoolean, String paramString, int paramInt) {
            // Error messages are shown only for the same value 2 that gates the success toast.
            if (paramInt == 2) {
                showToastSafely(paramString);
            }
        }

        @Override
        protected void onClose() {
            super.onClose();
            // Finishes the fragment after the base class handles the close.
            finish();
        }

        @Override
        protected int getSource() {
            // Source 3, the same value this screen passes when opening a user center.
            return 3;
        }
    }

}
