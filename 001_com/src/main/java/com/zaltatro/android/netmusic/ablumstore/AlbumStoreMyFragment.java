/*
 * Shows the signed-in user's purchased digital albums as a paged list, falling back to an empty,
 * login or error state when there is nothing to list. A page request posts message 1 to
 * LoadHandler on the work looper. That handler fetches 15 albums for the current page, stores page
 * 0 on disk under the user id, and passes the result to ResultHandler on the main thread, which
 * appends or replaces rows and advances the page. After a login, logout or login-failure
 * broadcast, loadCachedAlbums can fill an empty list from the disk cache while the network request
 * runs; a network result arriving later replaces those cached rows. The page counter, the albums
 * list and the hasNetworkData and hasMore flags are shared by both handlers and the cache path, so
 * each path resets them in a set order.
 */
package com.zaltatro.android.netmusic.ablumstore;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.netmusic.ablumstore.adapter.AlbumListWrapperAdapter;
import com.zaltatro.android.netmusic.ablumstore.adapter.StoreAlbumAdapter;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreAlbumsEntity;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.netmusic.ablumstore.recommend.AlbumStoreAlbumsLoader;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.cache.DiskCache;
import com.zaltatro.framework.musicfees.ui.OnPositionChangedListener;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import com.zaltatro.framework.service.util.BackgroundServiceUtil;
/**
 * 数字专辑商店- 个人中心-已购专辑
 */
public class AlbumStoreMyFragment extends AbsAlbumStoreSubFragment implements View.OnClickListener {
    /**
     * Holds the empty message and the login and buy buttons; showEmptyState and showLoginPrompt
     * choose which of them are visible.
     */
    private RelativeLayout emptyLayout;
    private Button buyButton, loginButton;
    private TextView emptyMessage;
    /**
     * storeAdapter holds the rows, and albumAdapter wraps it with item paddings for the ListView;
     * every data change notifies both.
     */
    private StoreAlbumAdapter storeAdapter;
    private AlbumListWrapperAdapter albumAdapter;
    boolean fromPersonalCenter = false;


    private LoadHandler workHandler;
    private ResultHandler resultHandler;
    /**
     * Mirrors the adapter rows in the same order, because item clicks index this list by adapter
     * position.
     */
    private ArrayList<StoreAlbum> albums;
    private ListView albumList;
    /**
     * Set only when cached rows are shown; the next successful network result clears those rows,
     * replaces them and resets this flag. While true, onLazyLoad skips its request and refreshData
     * asks for page 0 without clearing the list first.
     */
    private boolean hasNetworkData = false;
    /**
     * Zero-based index of the next page to fetch, with 15 albums per page; only ResultHandler
     * advances it, and only when more albums remain.
     */
    private int page = 0;
    /**
     * Opened lazily by openAlbumCache and closed in onDestroyView.
     */
    private DiskCache albumCache;

    /**
     * From the arguments; it decides whether the buy button appears and whether a purchase
     * broadcast reloads the list.
     */
    boolean isFromAssetMusic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_ablum_store_my_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            isFromAssetMusic = getArguments().getBoolean("is_from_asset_music", false);
            fromPersonalCenter = getArguments().getBoolean("from_personal_center", false);
        }
        // Paired with waitForFragmentFirstStart, which LoadHandler calls before posting each
        // result.
        setFragmentFirstStartInvoked();
        resultHandler = new ResultHandler(this);
        // Fetches run on the work looper, off the main thread, while ResultHandler is bound to the
        // thread running this method.
        workHandler = new LoadHandler(this, getWorkLooper());
        albums = new ArrayList<>();
        initEmptyViews();

        albumList = (ListView) findViewById(R.id.album_list);
        setupListView(albumList);

        registerLoginReceiver();

        storeAdapter = new StoreAlbumAdapter(this);
        storeAdapter.setFromPersonalCenter(fromPersonalCenter);
        albumAdapter = new AlbumListWrapperAdapter<>(this, storeAdapter, getResources().getDimensionPixelOffset(R.dimen.kg_album_store_item_vertical_padding), getResources().getDimensionPixelOffset(R.dimen.kg_album_store_top_item_vertical_padding), true);
        listView.setAdapter(albumAdapter);

        // The position indexes albums, so albums must match the adapter order; the bundle carries
        // the album fields and source flags to the detail page.
        albumAdapter.setOnItemClickListener(new AlbumListWrapperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int positon) {
                StoreAlbum storeAlbum = albums.get(positon);
                Bundle bundle = new Bundle();
                bundle.putInt("albumid", storeAlbum.albumid);
                bundle.putString("singer", storeAlbum.singername);
                bundle.putString("description", storeAlbum.intro);
                bundle.putString("mTitle", storeAlbum.albumname);
                bundle.putString("mTitleClass", storeAlbum.albumname);
                bundle.putInt("singerid", storeAlbum.singerid);
                bundle.putString("imageurl", storeAlbum.img);
                bundle.putInt("album_count", storeAlbum.buy_count);
                bundle.putBoolean("from_personal_center", fromPersonalCenter);
                bundle.putBoolean("from_album_store", true);
                bundle.putBoolean("is_from_asset_and_albumstore_asset", true);//标记已购音乐数字站决歌跳过来的
                ViperUtils.setPlayPath("个人中心/已购音乐/数字专辑/" + storeAlbum.albumname);//记录路径
                startFragment(AlbumDetailFragment.class, bundle);
            }
        });

        // If a first load was requested before the view existed, run it once now.
        if (firstLoadPending) {
            firstLoadPending = false;
            refreshData();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field lets openAlbumCache reopen the cache on the next read or save.
        if (albumCache != null) {
            albumCache.close();
            albumCache = null;
        }
    }

    /**
     * Shows the cached first page for the logged-in user only when the list is still empty;
     * reading runs on an io thread and delivery happens on the main thread.
     */
    private void loadCachedAlbums() {
        //加缓存
        Observable.just(page)
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer pageNum) {
                        return pageNum == 0
                                && NetworkUtils.isConnected(getContext())
                                && UserVipHelper.hasLoginUser();
                    }
                })
                .map(new Func1<Integer, AlbumStoreAlbumsEntity>() {
                    @Override
                    public AlbumStoreAlbumsEntity call(Integer pageNum) {
                        String cacheStr = null;
                        AlbumStoreAlbumsEntity cacheData = null;
                        long userId = UserVipHelper.getUserId();
                        // The cache is read only when its directory exists and the user id is
                        // positive, with the id as key. A read or parse failure leaves cacheData
                        // null, and an open failure returns null; the next filter drops both.
                        if (new File(CommonConstants.ALBUM_STORE_CACHE_PATH).exists()
                                && userId > 0) {
                            try {
                                albumCache = openAlbumCache(CommonConstants.ALBUM_STORE_CACHE_PATH);
                                try {
                                    cacheStr = albumCache.get(String.valueOf(userId)).getString();
                                    cacheData = new Gson().fromJson(cacheStr, AlbumStoreAlbumsEntity.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (DebugLog.isDebug)
                                    DebugLog.log("zlx_store", "get cache success: " + cacheStr);
                                return cacheData;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                })
                .filter(new Func1<AlbumStoreAlbumsEntity, Boolean>() {
                    @Override
                    public Boolean call(AlbumStoreAlbumsEntity cache) {
                        return cache != null
                                && cache.isSuccess()
                                && albums.size() == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object t) {
                        // Network rows may have arrived on the main thread after the io-thread check.
                        if (albums.size() == 0) {
                            handleAlbums((AlbumStoreAlbumsEntity) t);
                        }
                    }

                    // Setting hasNetworkData makes the next network result replace these rows
                    // rather than add to them. page stays 0, so with total 12 the check 15 >= 12
                    // clears hasMore, while with total 40 it stays true.
                    public void handleAlbums(AlbumStoreAlbumsEntity cacheData) {
                        if (cacheData.mAblums != null && cacheData.mAblums.size() > 0) {
                            hasNetworkData = true;
                            albums.addAll(cacheData.mAblums);
                            if ((page + 1) * 15 >= cacheData.getTotal()) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            // false makes showAlbums replace the adapter rows instead of
                            // appending.
                            showAlbums(cacheData.mAblums, false);
                            notifyContentChanged();
                        } else {
                            showEmptyState();
                        }
                    }
                });
    }

    /**
     * Synchronized because cache reads and first-page saves both run on io threads and share one
     * instance. Uses version 1 and a 1024 * 1024 = 1,048,576 byte limit.
     */
    private synchronized DiskCache openAlbumCache(String filename) throws Exception {
        if (albumCache == null) {
            albumCache = DiskCache.open(new File(filename), 1, 1024 * 1024L);
        }
        return albumCache;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets paging to page 0 with hasMore true and empties both the list and the adapter. Does
     * nothing before onViewCreated creates workHandler.
     */
    private void reloadAlbums(boolean forceReload) {
        if (workHandler != null) {
            hasMore = true;
            page = 0;
            albums.clear();
            storeAdapter.clearData();
            storeAdapter.notifyDataSetChanged();
            albumAdapter.notifyDataSetChanged();
            // forceReload true only clears; refreshData uses it for the logged-out state, where no
            // fetch should run.
            if (!forceReload)
                requestPage();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reloadAlbums(false);
        showLoading();
        ViewUtils.refreshListView(listView);
    }

    /**
     * Refreshes only while the progress view is showing and both network and login are available.
     */
    public void refreshIfShown() {
        if (progressView != null && progressView.isShown()) {
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }
            if (!LoginManager.isAvailable()) {
                return;
            }
            onRefresh();
        }
    }

    @Override
    public void onLazyLoad() {
        // Cached rows suppress this fetch; a broadcast or refresh fetches instead.
        if (!hasNetworkData) {
            requestPage();
        }
    }


    private void requestPage() {
        if (workHandler != null) {
            // The offline dialog is shown, but the request is still sent.
            if (!BackgroundServiceUtil.isOnlineMode() && UserVipHelper.hasLoginUser()) {
                DisplayUtils.showOfflineDialog(getActivity());
            }
            // Removing the pending message first collapses repeated requests into one fetch, which
            // reads page when it runs.
            workHandler.removeMessages(1);
            workHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Stores page 0 as JSON under the user id for loadCachedAlbums; other pages and non-positive
     * ids are not stored. Unsuccessful results are stored too, but the reader's isSuccess filter
     * ignores them.
     */
    private void saveFirstPage(int pageNum, final AlbumStoreAlbumsEntity result) {
        final long userId = UserVipHelper.getUserId();
        if (pageNum == 0
                && userId > 0) {
            Observable.just(result)
                    .map(new Func1<AlbumStoreAlbumsEntity, String>() {
                        @Override
                        public String call(AlbumStoreAlbumsEntity result) {
                            String str = null;
                            // A null result is stored as an empty string; if Gson throws, str
                            // stays null.
                            if (result == null) {
                                return "";
                            }
                            try {
                                str = new Gson().toJson(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return str;
                        }
                    })
                    .map(new Func1<String, Object>() {
                        @Override
                        public Object call(String show) {
                            if (DebugLog.isDebug)
                                DebugLog.log("zlx_store", "save page one date: " + show);
                            // If the cache directory cannot be created, nothing is stored.
                            if (FileUtils.ensureDir(CommonConstants.ALBUM_STORE_CACHE_PATH)) {
                                try {
                                    openAlbumCache(CommonConstants.ALBUM_STORE_CACHE_PATH);
                                    albumCache.put(String.valueOf(userId), show);
                                    if (DebugLog.isDebug)
                                        DebugLog.log("zlx_store", "save page one date success");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * The parameter shadows the albums field and holds only the new rows. clearOld true appends
     * them with addData, and false replaces the adapter contents with setData. An empty first page
     * shows the empty state, but an empty later page (page != 0) still hides the empty layout.
     */
    private void showAlbums(List<StoreAlbum> albums, boolean clearOld) {
        if ((albums != null && albums.size() > 0) || page != 0) {
            hideLoading();
            emptyLayout.setVisibility(View.GONE);
            if (clearOld)
                storeAdapter.addData(albums);
            else
                storeAdapter.setData(albums);
            storeAdapter.notifyDataSetChanged();
            albumAdapter.notifyDataSetChanged();
        } else {
            showEmptyState();
        }
    }

    /**
     * Binds the shared empty-state views; this fragment handles both buttons in onClick.
     */
    private void initEmptyViews() {
        emptyLayout = (RelativeLayout) findViewById(R.id.comm_empty_layout);
        emptyMessage = (TextView) findViewById(R.id.comm_tv_empty_msg);
        loginButton = (Button) findViewById(R.id.comm_tv_empty_login);
        buyButton = (Button) findViewById(R.id.comm_tv_empty_tobuy);
        buyButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_tv_empty_tobuy:
                // Outside the purchased-music entry, the buy button only shows a toast, since the
                // user is already in the store.
                if (isFromAssetMusic)
                    FragmentLauncher.startFragment(AlbumStoreMainFragment.class, null);
                else
                    ToastUtils.show(getContext(), "当前已在唱片店");
                break;
            case R.id.comm_tv_empty_login:
                // Opens the login route; the login broadcast then reloads the list.
                NavigationUtils.startDelegateRoute(this);
                break;
        }

    }

    /**
     * Covers login success, login failure, logout and purchase success.
     */
    private void registerLoginReceiver() {
        receiver = new EventReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.login_faild");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("action_music_fees_buy_success");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A purchase reloads only with network and login both available, and then only when opened
        // from purchased music with a logged-in user.
        if ("action_music_fees_buy_success".equals(intent.getAction())) {
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }
            if (!LoginManager.isAvailable()) {
                return;
            }
            if (isFromAssetMusic && DisplayUtils.isNetworkAvailable(getContext()) && UserVipHelper.hasLoginUser()) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                reloadAlbums(false);
                showLoading();
            }
        } else {
            // Clearing hasNetworkData makes refreshData do a full reload, after which the cache
            // may fill the empty list before the network result arrives.
            hasNetworkData = false;
            refreshData();
            loadCachedAlbums();
        }

    }

    private void refreshData() {
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            if (UserVipHelper.hasLoginUser()) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Cached rows stay on screen; ResultHandler clears and replaces them when the page
                // 0 result arrives.
                if (hasNetworkData) {
                    if (workHandler != null) {
                        page = 0;
                        requestPage();
                    }
                } else {
                    reloadAlbums(false);
                    showLoading();
                }
            } else {
                // When logged out, rows are cleared without a fetch and the login prompt is shown.
                reloadAlbums(true);
                showLoginPrompt();
            }
        } else {
            // With no network, existing rows stay; the error view appears only when nothing is
            // listed.
            if (albums == null || albums.size() == 0) {
                showError();
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        // The buy button appears only when the list was opened from purchased music.
        buyButton.setVisibility(isFromAssetMusic ? View.VISIBLE : View.GONE);
        if (isFromAssetMusic) {
            emptyMessage.setText("暂无购买记录");
            buyButton.setText("去唱片店");
        } else {
            emptyMessage.setText("暂无购买记录");
        }
        loadingView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    private void showLoginPrompt() {
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyMessage.setText("登录后查看已购专辑");
        loginButton.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }


    /**
     * The weak reference keeps queued results from holding the fragment; a result is dropped once
     * the fragment is gone or no longer alive.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<AlbumStoreMyFragment> fragmentRef;

        public ResultHandler(AlbumStoreMyFragment fragment) {
            this.fragmentRef = new WeakReference<AlbumStoreMyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumStoreMyFragment frag = fragmentRef.get();
            if (frag == null || !frag.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    AlbumStoreAlbumsEntity result = (AlbumStoreAlbumsEntity) msg.obj;
                    if (result != null && result.isSuccess()) {
                        // true means no cached rows are shown, so the rows are appended. When
                        // cached rows are shown, they are cleared, the footer is hidden and the
                        // flag is reset, so the page replaces them.
                        boolean clearOld = !frag.hasNetworkData;
                        if (frag.hasNetworkData) {
                            frag.albums.clear();
                            if (frag.footerView.getVisibility() == View.VISIBLE) {
                                frag.footerView.setVisibility(View.GONE);
                            }
                            frag.hasNetworkData = false;
                        }

                        // The parent receives the total album count.
                        if (frag.getParentFragment() instanceof OnPositionChangedListener) {//刷新顶部列表的状态
                            ((OnPositionChangedListener) frag.getParentFragment()).onPositionChanged(result.getTotal());
                        }

                        if (result.mAblums != null && result.mAblums.size() > 0) {
                            frag.albums.addAll(result.mAblums);

                            // Example with total 40: page 0 gives 15 < 40, so page becomes 1; page
                            // 1 gives 30 < 40, so page becomes 2; page 2 gives 45 >= 40, so
                            // hasMore goes false.
                            if ((frag.page + 1) * 15 >= result.getTotal()) {
                                frag.hasMore = false;
                            } else {
                                frag.hasMore = true;
                                ++frag.page;
                            }

                            frag.showAlbums(result.mAblums, clearOld);
                            frag.notifyContentChanged();
                            //自动加载下一页
                            if (!clearOld && frag.hasMore) {
                                if (frag.listView.getLastVisiblePosition() == frag.listView.getCount() - 1) { // 到最后一行了
                                    frag.requestPage();
                                }
                            }
                        } else {
                            // A successful result with no rows shows the empty state.
                            frag.showEmptyState();
                        }
                    } else {
                        // On failure, an empty list shows the error view. Otherwise the rows stay,
                        // the footer is hidden and hasMore is kept true, so paging can ask again.
                        if (frag.albums == null || frag.albums.size() == 0) {
                            frag.showError();
                            frag.emptyLayout.setVisibility(View.GONE);
                        } else {
                            if (BackgroundServiceUtil.isOnlineMode()) {
                                frag.showToast(R.string.kg_no_available_network);
                            }
                            frag.hasMore = true;
                            frag.footerView.setVisibility(View.GONE);
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Runs the blocking fetch on the work looper and hands each result to ResultHandler.
     */
    private static class LoadHandler extends Handler {
        private final WeakReference<AlbumStoreMyFragment> fragmentRef;

        public LoadHandler(AlbumStoreMyFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<AlbumStoreMyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumStoreMyFragment frag = this.fragmentRef.get();
            if ((frag == null) || (!frag.isAlive())) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // page is read when the message runs, not when it was sent.
                    int pageNum = frag.page;
                    // Page size 15 matches the paging arithmetic in ResultHandler and
                    // loadCachedAlbums.
                    AlbumStoreAlbumsEntity result = new AlbumStoreAlbumsLoader(frag.getContext()).fetchLocalAlbums(frag.getContext(), pageNum, 15);
                    Message resultMsg = frag.resultHandler.obtainMessage();
                    resultMsg.what = 1;
                    resultMsg.obj = result;
                    // The save is queued before posting, but it runs asynchronously on an io
                    // thread.
                    frag.saveFirstPage(pageNum, result);
                    frag.waitForFragmentFirstStart();
                    // Drops any undelivered older result, so only the newest one reaches the list.
                    frag.resultHandler.removeMessages(1);
                    frag.resultHandler.sendMessage(resultMsg);
                    break;
            }
        }
    }
}
