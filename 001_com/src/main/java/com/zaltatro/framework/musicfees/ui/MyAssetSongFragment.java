/*
 * Shows a paged list of the user's purchased songs and lets them play, queue, share, download or
 * edit these songs. Each page is fetched on a worker looper by SongLoadHandler, which calls
 * loadSongs through applyLoadResult or finishLoad. Those methods change songData, page and
 * totalCount, then post what-codes to ViewStateHandler, which switches between the loading bar,
 * refresh bar, empty view and list. Scrolling onto the footer calls loadMore while totalCount
 * exceeds the songs held. A broadcast receiver registered with the view handles cache, metadata
 * and purchase events, and a purchase reloads from page one. stateCallback supplies the fee data
 * and binds the empty-state and header views.
 */
package com.zaltatro.framework.musicfees.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate.EditModeCallback;
import com.zaltatro.android.common.delegate.ListDelegate.ListDelegateCallback;
import com.zaltatro.android.common.delegate.LocationViewDelegate.LocalLocationDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate.LocationViewHost;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter2;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.ModuleInfo;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.loading.ILoadingPresenter;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyAssetSongFragment extends DelegateFragment implements OnScrollListener, LocationViewHost {

    /**
     * Next page number to request. It starts at 1, and loadSongs increments it only when the buy
     * request returns a response, so it is 2 right after the first page arrives, which updateList
     * checks.
     */
    private int page = 1;
    /**
     * Every song loaded so far across pages, plus the flag that blocks a second load-more while
     * one is pending. It is written on the work looper and read on the main thread.
     */
    protected SongHolder songData = new SongHolder();
    private LocalLocationDelegate locationDelegate;
    /**
     * Snapshot of the adapter's songs taken by the play-all click; SongLoadHandler case 3 plays it
     * from index 0.
     */
    private KGSong[] songs;
    // 列表适配器
    private SongListAdapter2 songAdapter;
    /**
     * Adapter position of the last row tapped for playback, so the next tap on the same row can be
     * recognized.
     */
    private int playingPosition;
    /**
     * Holder shared by the loader and the UI; loadMore sets isLoadingMore and finishLoad clears
     * it.
     */
    protected static class SongHolder {
        public List<KGSong> songs = new ArrayList<KGSong>();
        public boolean isLoadingMore;
    }
    /**
     * Position of the row whose progress indicator was last shown, so the next tap can hide it
     * before showing its own.
     */
    private int progressPosition = 0;
    /**
     * Server-reported number of purchased songs. onScrollStateChanged and showSongList compare it
     * with songData.songs.size() to decide whether more pages exist. An empty page resets it to
     * the count already held, which ends paging.
     */
    private int totalCount = 0;
    /**
     * Positions queued by the play-later menu item; playHandler adds each one's song to playback,
     * then clears the list.
     */
    private List<Integer> mPendingPlayPositions = new ArrayList<Integer>();

    private LinearLayout footerView;
    private LinearLayout progressFooter;
    private ILoadingPresenter loadingPresenter;

    private SongLoadHandler loadHandler = null;
    private ViewStateHandler stateHandler = null;

    /**
     * Subscriptions started by cache-change broadcasts; onDestroyView unsubscribes all of them.
     */
    private ArrayList<Subscription> subscriptions;

    /**
     * Set by loadSongs when the fee response or the buy response is null. An empty first page with
     * this flag set shows the refresh bar instead of the empty view.
     */
    private boolean loadFailed = false;
    /**
     * Attached to the refresh button, loading bar, refresh bar and empty view, but it retries only
     * for a view with the btn_refresh id. Network is checked first, then login, and a retry
     * restarts from page one.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_refresh) {
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                } else if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showOfflineDialog(getContext());
                } else {
                    // Resetting page to 1 sends requestSongs down the first-page branch, which
                    // shows the loading state before posting the load.
                    page = 1;
                    loadFailed = false;
                    showLoading();
                    requestSongs(false);
                }
            }
        }
    };

    private LinearLayout loadingBar;
    private LinearLayout refreshBar;
    private Button refreshButton;
    private LinearLayout emptyView;
    private ListView listView;
    private ImageView emptyImage;
    protected TextView tipsView;
    protected Button emptyButton;
    /**
     * Host view that fetches fee pages, binds the empty-state tips and button, binds loaded songs
     * to the edit bar and refreshes on package changes. Each use is null-checked, and without it
     * loadSongs gets no fee response.
     */
    MusicFeeView stateCallback;
    /**
     * Set after an item tap. The next metadata broadcast then redraws every row instead of only
     * syncing the locate button, and clears the flag.
     */
    private boolean dataDirty = false;
    /**
     * True when the host's title equals from_myasset_pck_tab; songs downloaded from this list are
     * then marked as coming from the package tab.
     */
    boolean fromPckTab = false;
    private boolean fromPersonalCenter = false;

    public void setStateCallback(MusicFeeView stateCallback) {
        this.stateCallback = stateCallback;
    }

    /**
     * Times the first page load. It starts in onCreate, is aborted and finished around the
     * first-page loadSongs call, is flagged by the outcome, and is completed the first time the
     * list is shown.
     */
    private ApmDataTracker apmStat = new ApmDataTracker(ApmDataEnum.APM_HIFI_PURCHASED_MUSIC);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apmStat.startReport();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kg_myassets_song_fragment, container, false);
        return view;
    }

    /**
     * Wires the delegates, both handlers, the receiver and the views, then starts the first load.
     * setupDelegates must run before initViews, which reads the list delegate, and initEditBar
     * must run before showLoading, which dereferences editBar.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read without a null check, so they must be set before the view is
        // created.
        if (this.getArguments().containsKey("from_personal_center")) {
            fromPersonalCenter = this.getArguments().getBoolean("from_personal_center");
        }
        setupDelegates();

        stateHandler = new ViewStateHandler(this);
        // The load handler runs on the work looper, so the blocking requests in loadSongs stay off
        // the main thread. Their results reach the UI only through stateHandler messages.
        loadHandler = new SongLoadHandler(getWorkLooper(), this);

        subscriptions = new ArrayList<Subscription>();
        registerChangeReceiver();

        loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
        refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);
        refreshButton = (Button) refreshBar.findViewById(R.id.btn_refresh);
        emptyView = (LinearLayout) view.findViewById(R.id.common_empty);
        emptyImage = (ImageView) view.findViewById(R.id.common_empty_imageview);
        tipsView = (TextView) view.findViewById(R.id.show_tips);
        emptyButton = (Button) view.findViewById(R.id.myasset_empty_btn);
        listView = (ListView) view.findViewById(android.R.id.list);
        footerView = (LinearLayout) createFooterView();
        progressFooter = (LinearLayout) footerView.findViewById(R.id.progress_footer);
        // The footer is added once and never removed; showFooter and hideFooter only change the
        // height of its progress row.
        listView.addFooterView(footerView);
        loadingPresenter = ((CommonLoadingView) progressFooter.findViewById(R.id.scanning_img)).getLoadingPresenter();

        // stateCallback must be set before the view is created, or fromPckTab stays false.
        if (stateCallback != null) {
            fromPckTab = "from_myasset_pck_tab".equals(stateCallback.getTitle());
        }

        initEditBar();
        initViews();
        showLoading();
        requestSongs(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The receiver is registered in onViewCreated and unregistered here, once per view.
        if (changeReceiver != null) {
            BroadcastUtils.unregisterGlobal(changeReceiver);
        }

        // Unsubscribing keeps a pending rescan chain from redrawing the adapter after the view is
        // gone.
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
        }

    }

    /**
     * When a fling or idle state leaves the last row, the footer, visible, it loads the next page
     * if more remain and none is pending. Network and the service flag are checked first. If no
     * more remain, it tells the locate delegate so. Outside edit mode it also updates the locate
     * button's scrolling state and position.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // bottom
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING
                || (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
            // Example: with 30 songs plus the footer, getCount is 31, so this holds once the last
            // visible position reaches 30.
            if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                if (songData.isLoadingMore) {
                    return;
                }
                if (totalCount > songData.songs.size()) {
                    // Collapsing the footer on these checks removes the spinner for a load that
                    // will not start.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        hideFooter();
                        showToast(R.string.no_network);
                    } else if (!UserVipHelper.isServiceFlag()) {
                        hideFooter();
                        DisplayUtils.showOfflineDialog(getContext());
                    } else {
                        loadMore();
                    }
                } else {
                    getLocationViewDeleagate().setHasMore(false);
                }
            }
        }
        // While editing, the locate button is hidden by turnToEditMode, so it is not updated here.
        if (!getEditModeDelegate().isEditing()) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                locationDelegate.setScrolling(false);
            } else {
                locationDelegate.setScrolling(true);
            }
            getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Builds the statistics path from a fixed prefix and the localized singer-song label. Click
     * reports, the play-mode binding and the edit-mode source all use it.
     */
    @Override
	public String getSourcePath() {
		Resources res = getResources();
		String sourceName = res.getString(R.string.singer_song);
		final String sourcePath = "/个人信息/我购买的音乐/" + sourceName;
		return sourcePath;
	}

    /**
     * Enables the play-mode, list, edit-mode and song-source delegates and initializes them
     * together; initViews and initEditBar use the results.
     */
    private void setupDelegates() {
        enablePlayModeDelegate();
        enableListDelegate(listItemListener);
        enableEditModeDelegate(editModeListener);
        enableSongSourceDelegate();
        initDelegates();
    }

    /**
     * The null check lets the host call this before the delegates exist.
     */
    public void refreshEditMode() {
        if (getEditModeDelegate() != null)
            getEditModeDelegate().exitEditMode();
    }

    // 购买成功后重新加载
    private void reloadOnResume() {
        // Returns without a toast or dialog when offline or logged out.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            return;
        } else if (!LoginManager.isLoggedIn()) {
            return;
        }
        loadFailed = false;
        page = 1;
        showLoading();
        // Passing true makes SongLoadHandler clear songData and reload page one from scratch.
        requestSongs(true);
    }

    /**
     * Retries only while the refresh bar is on screen, that is after a failed or blocked load, and
     * only when network and login allow it.
     */
    public void refreshIfShown() {
        if (refreshBar != null && refreshBar.isShown()) {
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            } else if (!LoginManager.isLoggedIn()) {
                return;
            }
            loadFailed = false;
            page = 1;
            showLoading();
            requestSongs(false);
        }
    }

    private void initViews() {
        // 歌曲列表
        songAdapter = new SongListAdapter2(this, null);
        listView.setOnScrollListener(this);
        // The locate delegate is built around the adapter, so the adapter must be created first.
        locationDelegate = new LocalLocationDelegate( getListDelegate().getListView(), songAdapter);
        enableLocationViewDeleagate(locationDelegate, this, 1, true);
        getLocationViewDeleagate().init();
        getListDelegate().setAdapter(songAdapter);
        // Returning true consumes the long press, so rows get no other long-click handling.
        getListDelegate().getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				return true;
			}
		});
        refreshButton.setOnClickListener(refreshClickListener);
        loadingBar.setOnClickListener(refreshClickListener);
        refreshBar.setOnClickListener(refreshClickListener);
        emptyView.setOnClickListener(refreshClickListener);

        //播放按钮
        View playButton = findViewById(R.id.local_music_play_btn);
		if (playButton != null) {
			playButton.setVisibility(View.VISIBLE);
			playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Plays a copy of every loaded song starting at index 0, so later page loads
					// do not change the list handed to playback.
					List<KGSong> songsToPlay = new ArrayList<KGSong>(songData.songs);
					PlaybackServiceUtil.playAll(getContext(),
							songsToPlay.toArray(new KGSong[0]), 0, -1L, getPagePath(), getContext().getMusicFeesDelegate(), true);
				}
			});
		}
    }

    /**
     * Handles the edit-mode button and, when no play-mode delegate claimed it, the play-all
     * button. Play-all snapshots the adapter's songs into songs and posts what 3 so the load
     * handler plays them.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            ClickEventTrace.reportHeaderSource(v.getId(), getContext(), getSourcePath());
            if (id == R.id.list_common_bar_header_editmode) {

                turnToEditMode();
            } else if (id == R.id.list_common_bar_header_randomplay) {

                songs = songAdapter.getSongArray();

                if (songs != null && songs.length == 0) {
                    showToast(R.string.emptyplaylist);
                    return;
                }
                // Dropping a pending what 3 first means rapid taps start playback only once per
                // queued message.
                loadHandler.removeMessages(3);
                loadHandler.sendEmptyMessage(3);
            }
        }
    };

    /**
     * Refuses when the adapter is empty. Otherwise it hides the locate button, swaps the normal
     * header for the edit header and binds the edit delegate to the adapter and list. It uses
     * source type 4 and the purchased-music title.
     */
    @Override
    public void turnToEditMode() {
        if (songAdapter == null || songAdapter.getCount() <= 0) {
            showToast(R.string.to_editmode_song_is_empty);
            return;
        }
        getLocationViewDeleagate().hide();

        headerBar.setVisibility(View.GONE);

        editModeHeader.setVisibility(View.VISIBLE);

        getEditModeDelegate().setSourceType(4);
        getEditModeDelegate().setPlaylistTitle("已购音乐");
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
    }

    private View headerBar;
    private View randomPlayButton;
    private View editModeButton;
    private View editModeHeader;

    /**
     * Each show method sets the visibility of the loading bar, refresh bar, empty view, edit bar
     * and list so one state is visible. They touch views, so they run on the main thread and only
     * after initEditBar has set editBar.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        editBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showRefreshBar() {
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        refreshBar.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.GONE);
        getListDelegate().getListView().setVisibility(View.GONE);
    }

    private void showEmptyView() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        editBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyImage.setImageResource(R.drawable.common_viper_empty_data_icon);
        emptyView.setVisibility(View.VISIBLE);
        // The host decides the empty-state text and what the button does.
        if (stateCallback != null)
            stateCallback.bindButtons(tipsView, emptyButton);
    }

    private void showSongList() {
        // setReported(false) makes the report complete only on the first list display, not on
        // later page loads.
        if (apmStat.isReported()) {
            apmStat.completeReport(); // 统计
            apmStat.setReported(false);
        }
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);

        editBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        hideFooter();

        // An empty list falls through to the empty view, which hides the list and edit bar shown
        // just above.
        if (songData.songs.size() == 0) {
            showEmptyView();
        }
        if (stateCallback != null)
            stateCallback.bindSongs(songData.songs, editBar);

        // Example: with totalCount 45 and 30 songs loaded, the footer stays expanded so scrolling
        // onto it loads page 2. At 45 of 45 it collapses.
        if (songData.songs.size() < totalCount) {
            showFooter();
        } else {
            hideFooter();
        }
    }

    /**
     * Restoring wrap_content height makes the progress row visible again without re-adding the
     * footer.
     */
    private void showFooter() {
        ViewGroup.LayoutParams params = progressFooter.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressFooter.setLayoutParams(params);
    }

    /**
     * Height 0 collapses the row but leaves it in the list, so the last visible position can still
     * reach the footer. The spinner is stopped as well.
     */
    private void hideFooter() {
        ViewGroup.LayoutParams params = progressFooter.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = 0;
        progressFooter.setLayoutParams(params);
        loadingPresenter.stopLoading();
    }

    private View editBar;

    /**
     * Finds the header views inside editBar and labels the play button with the repeat-all text.
     * That button goes to the play-mode delegate when one exists, otherwise to
     * toolbarClickListener. The edit header starts hidden.
     */
    private void initEditBar() {
        editBar = findViewById(R.id.myassets_songs_edit_bar);
        headerBar = editBar.findViewById(R.id.common_bar_header_bg);
        randomPlayButton = headerBar.findViewById(R.id.list_common_bar_header_randomplay);
        TextView text = (TextView) headerBar.findViewById(R.id.tv_list_common_bar_header_randomplay);
        text.setText(getContext().getString(R.string.playmode_repeat_all_play));
        editModeButton = headerBar.findViewById(R.id.list_common_bar_header_editmode);
        editModeButton.setOnClickListener(toolbarClickListener);

        editModeHeader = editBar.findViewById(R.id.common_bar_edit_mode_header_bg);
        editModeHeader.setOnClickListener(toolbarClickListener);
        editModeHeader.setVisibility(View.GONE);

        if (this.getPlayModeDelegate() != null)
            getPlayModeDelegate().bindModeGroupWithArrow(randomPlayButton, getSourcePath());
        else {
            randomPlayButton.setOnClickListener(toolbarClickListener);
        }
    }

    /**
     * Registered once per view and unregistered in onDestroyView; onReceive dispatches on the
     * action string.
     */
    private void registerChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.viper.action.music_package_state_change");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("action_music_fees_buy_success");
        filter.addAction("com.zaltatro.viper.action.buy_music_success");
        BroadcastUtils.registerReceiver2(changeReceiver, filter);
    }

    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)
                    || "com.zaltatro.android.music.changeto_stopstate".equals(action)) {

            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action) || "com.zaltatro.viper.action.cache_complete".equals(action) || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                // On local-audio, cache-complete or cache-clear events, the adapter's list is
                // copied on the main thread and passed to ScanUtil on an io thread. The adapter is
                // then redrawn on the main thread. The io step works on a separate list object
                // rather than the adapter's own list.
                Subscription delegate = Observable.just((Object) songAdapter.getSongList())
                        .observeOn(AndroidSchedulers.mainThread()).map(new Func1() {

                            @Override public Object call(Object kgSongs) {
                                return new ArrayList<KGSong>((ArrayList<KGSong>) kgSongs);
                            }
                        }).observeOn(Schedulers.io()).map(new Func1() {

                            @Override public Object call(Object kgSongs) {
                                ScanUtil.addSongsToList((ArrayList<KGSong>) kgSongs, false);
                                return kgSongs;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {

                            @Override public void call(Object kgSongs) {
                                songAdapter.notifyDataSetChanged();
                            }
                        });
                // The subscription is kept so onDestroyView can cancel it.
                subscriptions.add(delegate);
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {

            } else if ("com.zaltatro.android.music.metachanged".equals(action))
            {
                // After a tap (dataDirty) every row is redrawn; otherwise only the locate position
                // is synced.
                if (songAdapter != null) {
                    if(dataDirty){
                        songAdapter.notifyDataSetChanged();
                    } else {
                        getLocationViewDeleagate().updateLocation(songAdapter.getSongList());//同步滚动显示位置刷新
                    }
                }
                dataDirty = false;
            }
            else if("action_music_fees_buy_success".equals(action) || "com.zaltatro.viper.action.buy_music_success".equals(action))
            {
                // A purchase reloads from page one with the list cleared, provided there is
                // network and login.
                reloadOnResume();
            }
            else if ("com.zaltatro.viper.action.music_package_state_change".equals(action)) {
                if (stateCallback != null) {
                    stateCallback.refresh();
                }
            }
        }
    };

    /**
     * Message 1 hands each queued play-later position's song to addSong in tap order, then clears
     * the queue so each position is added once.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                for (Integer arrayIndex : mPendingPlayPositions) {
                    PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter.getSong(arrayIndex), false, getPagePath(), getContext().getMusicFeesDelegate());
                }
                mPendingPlayPositions.clear();
            }
        };
    };

    /**
     * Row callbacks from the list delegate: tap to play, row menu actions and selectability.
     */
    ListDelegateCallback listItemListener = new ListDelegateCallback() {

        // Offline or logged out, a tap can still pause the current song or play a song with a full
        // file or a locally available quality; other songs get a toast or the login dialog.
        // Online, a tap on the current song toggles play and pause. Any other song starts playAll
        // of the adapter's list at that position after a fly animation.
        @Override
        public void onItemClick(ListView parent, View view, final int position, long id) {
            KGSong mTempSong;
            boolean hasNetwork = DisplayUtils.isNetworkAvailable(getApplicationContext());
            boolean isLogin = LoginManager.isLoggedIn();
            if (!hasNetwork || !isLogin) {
                if (position < songAdapter.getCount()) {
                    mTempSong = songAdapter.getSong(position);

                    if (PlaybackServiceUtil.isCurrentSong(mTempSong) && PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                        return;
                    }
                    boolean hasFullFile = mTempSong.hasFullFile();
                    int ret = LocalSongDao.checkQualityAvailable(mTempSong, AudioPlaybackUtils.getPreferredQuality(getApplicationContext()));
                    // Network and login block the tap only when the quality check returns -1 and
                    // there is no full file.
                    if (ret == -1 && !hasFullFile) {
                        if (!hasNetwork) {
                            showToast(R.string.no_network);
                            return;
                        } else if (!isLogin) {
                            DisplayUtils.showOfflineDialog(getContext());
                            return;
                        }
                    }
                }
            }

            if (position < songAdapter.getCount()) {
                mTempSong = songAdapter.getSong(position);
                notifyDataSetChanged(songAdapter);

                if (PlaybackServiceUtil.isCurrentSong(mTempSong)) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                    // Recording the position lets the next tap on the same row be recognized.
                    playingPosition = position;
                } else {
                    if (playingPosition == position && PlaybackServiceUtil.isCurrentSong(mTempSong)) {
                        int listFirstItemPosition = position - parent.getFirstVisiblePosition();
                        View listView = parent.getChildAt(listFirstItemPosition);
                        if (listView == null) {
                            listView = view;
                        }
                        FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), listView,
                                new FlyAnimationUtil.AnimationCallback() {

                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.play();
                            }
                        });
                    } else {
                        // The previously marked row's indicator is hidden before this row's is
                        // shown.
                        View v = getListDelegate().getListView().getChildAt(progressPosition);
                        if (v != null && v.findViewById(android.R.id.progress) != null) {
                            v.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                        }
                        if (view.findViewById(android.R.id.progress) != null) {
                            view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                        }
                        progressPosition = position;
                        if (mTempSong != null) {
                            // getChildAt takes an index among visible children, so the adapter
                            // position is shifted by the first visible position. Example: position
                            // 12 with first visible 10 gives child 2. A missing child falls back
                            // to the tapped view.
                            int listFirstItemPosition = position - parent.getFirstVisiblePosition();
                            View listView = parent.getChildAt(listFirstItemPosition);
                            if (listView == null) {
                                listView = view;
                            }
                            FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), listView, new FlyAnimationUtil.AnimationCallback() {

                                @Override
                                public void onAnimationFinished() {
                                    // The array is read when the animation ends, so it includes
                                    // pages loaded meanwhile. The current path key is built from
                                    // the tapped song's display name and source type before the
                                    // whole array is played from that position.
                                    KGSong[] songs = songAdapter.getSongArray();
                                    if (songs != null && songs.length > 0) {
                                        final KGSong[] songsreal = new KGSong[1];
                                        songsreal[0] = songs[position];

                                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache
                                                        .buildKey(songsreal[0].getDisplayName(), "",
                                                                songsreal[0].getSourceType()));
                                        PlaybackServiceUtil.playAll(getContext(),
                                                songs, position, -3L, getPagePath(), getContext().getMusicFeesDelegate());
                                    }
                                }
                            });
                            playingPosition = position;
                        }
                    }
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PURCHASED_SONG_CLICK));
            }
            // Marks the adapter stale so the next metadata broadcast redraws every row.
            dataDirty = true;
        }

        // Reports the click, then dispatches on the item id. Of these branches, only sharing
        // checks network and login first.
        @Override
        public void onMenuItemClick(MenuItem item, final int position, View anchor) {
            String pageKey = getSourcePath();
            ClickEventTrace.reportMenuSource(item.getItemId(), getApplicationContext(), pageKey);
            int id = item.getItemId();
            if (id == R.id.pop_rightmenu_addto) {
                final KGSong song = songAdapter.getSong(position);
                KGSystemUtil.addToPlayList(getContext(), song, -1L, "MyAssetSongFragment");

            } else if (id == R.id.pop_rightmenu_shareto) {
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                } else if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                ShareSong shareSong = ShareSong.fromSong(songAdapter.getSong(position));
                // Fixed statistics tags for shares made from this list.
                shareSong.statTab = 25;
                shareSong.statSource = "14";
                shareSong.statExtra = "1";
                ShareHelper.shareSongTo(getContext(), shareSong, null);
            } else if (id == R.id.pop_rightmenu_download || id == R.id.pop_rightmenu_download_fee || id == R.id.pop_rightmenu_single_buy) {
                final KGSong song = songAdapter.getSong(position);
                // Both download items and single-buy go through the same selector, differing only
                // in the singleBuy flag.
                boolean singleBuy = (id == R.id.pop_rightmenu_single_buy);
                if (song != null) {
                    String defaultPath = SDcardManager.resolvePath("/viper/down_c/default/");
                    if (fromPckTab) {
                        song.setFromPackageTab(true);
                    }
                    downloadMusicWithSelector(song, defaultPath, singleBuy);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PURCHASED_SONG_DOWNLOAD));
                }
            } else if (id == R.id.pop_rightmenu_playlater) {
                // The position is queued before the animation. If animations overlap, the first
                // message adds every queued position and later messages find the list empty.
                mPendingPlayPositions.add(position);
                FlyAnimationUtil.flyInToPlaylist(getApplicationContext(), anchor, new FlyAnimationUtil.AnimationCallback() {

                    @Override
                    public void onAnimationFinished() {
                        playHandler.sendEmptyMessage(1);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PURCHASED_SONG_PLAY_LATER));
                    }
                });
            } else if (id == R.id.pop_rightmenu_play) {
                // Unlike play-later, this passes true to addSong and skips the queue and
                // animation.
                PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter.getSong(position), true, getPagePath(), getContext().getMusicFeesDelegate());
            } else if (id == R.id.pop_rightmenu_info) {
                KGSong mTempSong;

                mTempSong = songAdapter.getSong(position);
                ConfirmDialogHelper.showScannedMusicConfirmDialog(mTempSong.toMusic(), MyAssetSongFragment.this);
            } else if (id == R.id.pop_rightmenu_match_mv) {
                // MV playback gets the whole adapter list, with the tapped position as the start.
                new MvPlaybackHelper(MyAssetSongFragment.this).playSongs(songAdapter.getSongList(), getSourcePath(), position, 2);
            } else if (id == R.id.pop_rightmenu_comment) {
                KGSong song = songAdapter.getSong(position);
                CommentMenuHelper.openComments(MyAssetSongFragment.this, song.getDisplayName(), song.getHash(), 3, null, "播放展开栏", song);
            } else if (id == R.id.pop_rightmenu_fav) {
                MyFavUtils.getInstance().addFavorite(getPageKey(), songAdapter.getSong(position).toMusic(), "MyAssetSongFragment",
                        getContext().getMusicFeesDelegate());
            }
        }

        // Converts the list position to an adapter position by subtracting header rows. The footer
        // and songs without a full local file are selectable; songs with a full file are not.
        // Example: with one header, list position 5 checks adapter position 4.
        @Override
        public boolean isItemSelectable(int position) {
            position = position - getListDelegate().getListView().getHeaderViewsCount();
            if(position == songAdapter.getFooterPosition()) {
                return true;
            }
            KGSong kgSong = songAdapter.getSong(position);
            if(kgSong != null && kgSong.hasFullFile()) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onItemDismiss(int position) {
        }
    };

    EditModeCallback editModeListener = new EditModeCallback() {

        // Restores the normal header and shows the locate button again if its delegate reports
        // itself available.
        @Override
        public void onEditModeExit() {
            if (editModeHeader != null) {
                editModeHeader.setVisibility(View.GONE);
            }
            if (headerBar != null) {
                headerBar.setVisibility(View.VISIBLE);
            }
            if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isAvailable()) {
                getLocationViewDeleagate().show();
            }
        }

        @Override
        public void onTitleChanged(String title) {
        }

        @Override
        public void onAllCheckedChanged(boolean isAllChecked) {
        }

        @Override
        public void downloadMusicWithSelector(KGSong[] songs, String defaultPath) {
        }

        @Override
        public void onCheckToggled() {

        }
    };

    /**
     * Inflated without a parent; onViewCreated attaches it to the list as the footer.
     */
    private View createFooterView() {
        return getContext().getLayoutInflater().inflate(R.layout.loading_layout2, null);

    }

    /**
     * Pushes songData into the adapter and redraws it, on the main thread via message 1 after each
     * load. When page is 2 the first page has just arrived, so a full locate runs; otherwise only
     * the locate position is updated.
     */
    private void updateList() {
        if (songAdapter == null) {
            return;
        }
        loadingPresenter.stopLoading();
        songAdapter.setData(songData.songs);
        songAdapter.notifyDataSetChanged();
        if (page == 2) {
            getLocationViewDeleagate().locate(songAdapter.getSongList(), true, true);
        } else {
            getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
        }
    }

    /**
     * 加载一页已购歌曲
     * @param pageNumber
     * @return
     */
    protected List<KGSong> loadSongs(int pageNumber) {

        // Blocks on the work looper. It requests a fee page of 30 from stateCallback, then asks
        // BuyRequester for download data on those items, stores that data in the fees database and
        // returns songs built from it. totalCount and the parent's count are taken from the fee
        // response.
        MusicFeesResponse response = null;
        List<KGSong> localSongs = new ArrayList<KGSong>();
        List<KGSong> netSongs = new ArrayList<KGSong>();
        if (stateCallback != null) {
            response = stateCallback.getFeeEntity(pageNumber, 30);
        }
        // 返回空列表时也要通知父容器总数
        if (response != null && response.getStatus() == 1) {
            // A status-1 response with no items marks the end: totalCount drops to the songs
            // already held, which stops paging, and an empty list returns before the buy request.
            if (response.getData() == null || response.getData().getList() == null
                    || response.getData().getList().size() == 0) {
                totalCount = songData.songs.size(); //一共只有songData.songs.size()首歌
                if (getParentFragment() instanceof OnValueChangedListener) {
                    ((OnValueChangedListener) getParentFragment()).onValueChanged(totalCount);
                }
                return netSongs;
            }
        }

        String sourcePath = "";
        // The personal-center flag picks the source path stored on each built song.
        if (fromPersonalCenter) {
            sourcePath = "/个人中心/已购音乐$%&主态";
        } else {
            sourcePath = "/个人信息/已购音乐";
        }

        if (response != null && response.getData() != null) {
            totalCount = response.getData().getTotal();
            if (getParentFragment() instanceof OnValueChangedListener) {
                ((OnValueChangedListener) getParentFragment()).onValueChanged(totalCount);
            }
            localSongs = FeeChecker.buildSongs(response.getData().getList(), sourcePath, 1);
        }

        // The buy request runs whether or not a fee response arrived; loadFailed then records
        // whether either step came back null.
        List<MediaItemEntity> mediaItems = FeeChecker.buildMediaItems(response, true);
        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.type = "audio";
        moduleInfo.module = "special_local_query";
        MusicFeesResponse newResp = new BuyRequester()
                .request(moduleInfo, "download", 1, mediaItems, 0);
        loadFailed = (response == null || newResp == null);

        if (newResp != null) {
            FeesDataUpdater.newTaskFactory().insertTask(newResp.getList()).executeInsert(false);
            netSongs = FeeChecker.buildSongs(newResp.getList(), sourcePath, 1);

            // page advances only when the buy request returns, so a failed page is requested again
            // next time.
            page++;
        }

        // 给netSongs赋fileHash
        for (int netSong = 0; netSong < (localSongs == null ? 0 : localSongs.size()); netSong++) {
            for (int locSongIdx = 0; locSongIdx < (netSongs == null ? 0 : netSongs.size()); locSongIdx++) {
                if (netSongs.get(locSongIdx) != null && localSongs.get(netSong) != null
                        && netSongs.get(locSongIdx).getHash() != null
                        && netSongs.get(locSongIdx).getHash().equals(
                        localSongs.get(netSong).getHash())) {
                    netSongs.get(locSongIdx).setFileHash(localSongs.get(netSong).getFileHash());
                    break;
                }
                netSongs.get(locSongIdx).setBuySourcePath("个人中心/已购音乐/付费单曲");
            }
        }

        // The returned songs go through ScanUtil on this worker thread, the same call the cache
        // broadcasts make on an io thread.
        ScanUtil.addSongsToList(netSongs, false);
        return netSongs;
    }

    /**
     * Shows the spinner footer and sets isLoadingMore so more scroll events are ignored. It then
     * posts what 2, replacing any pending one, so finishLoad loads the next page on the work
     * looper.
     */
    private void loadMore() {
        showFooter();
        loadingPresenter.startLoading();

        songData.isLoadingMore = true;

        loadHandler.removeMessages(2);
        loadHandler.sendEmptyMessage(2);
    }

    /**
     * Without the service flag it shows the offline dialog and refresh bar directly, and offline
     * it posts the refresh-bar state. Otherwise a purchase reload posts what 1 with obj true, and
     * a page-one load shows loading and posts what 1. Any later page only re-shows and redraws the
     * data already held.
     */
    private void requestSongs(boolean reloadOnResumed) {
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showOfflineDialog(getContext());
            showRefreshBar();
        } else if (NetworkUtils.isConnected(getContext())) {
            if (reloadOnResumed) {
                loadHandler.removeMessages(1);
                Message loadMsg = Message.obtain();
                loadMsg.what = 1;
                // obj true tells SongLoadHandler to clear and reload from page one; with no obj it
                // reads false.
                loadMsg.obj = true;
                loadHandler.sendMessage(loadMsg);
            } else if (page == 1) {
                stateHandler.obtainMessage(2).sendToTarget();
                loadHandler.removeMessages(1);
                loadHandler.sendEmptyMessage(1);
            } else {
                sendLoadMessages();
            }
        } else {
            stateHandler.obtainMessage(3).sendToTarget();
        }
    }

    /**
     * Posts show-list then update-adapter to the UI handler, which delivers them in that order, so
     * the list is visible before it is refilled. Removing a pending 4 first keeps repeated loads
     * from stacking it.
     */
    private void sendLoadMessages() {
        stateHandler.removeMessages(4);
        stateHandler.obtainMessage(4).sendToTarget(); // show songs list.
        stateHandler.obtainMessage(1).sendToTarget(); // load and update.
    }

    /**
     * Runs on the work looper. A purchase reload clears songData and loads page one without the
     * empty or failure checks. A first load returns early on an empty page, sending the refresh
     * bar if it failed or the empty view if not; otherwise it appends. Other pages load nothing
     * here. Paths that reach the end call sendLoadMessages.
     */
    private void applyLoadResult(boolean loadFromScratch) {
        if (loadFromScratch) {
            page = 1;
            songData.songs.clear();
            songData.songs.addAll(loadSongs(page));
        } else if (page == 1) {
            List<KGSong> songs;
            boolean isFirstReported = apmStat.isReported();
            // During the first-load report, earlier timing is dropped and only this loadSongs call
            // is timed. The flag is false for a failed empty load and true otherwise.
            if (isFirstReported) {
                apmStat.abortReport(); //丢弃之前的统计
            }
            songs = loadSongs(page);
            if (isFirstReported) {
                apmStat.finishReport();
            }
            if (songs.size() == 0) {
                if (loadFailed) {
                    if (isFirstReported) {
                        apmStat.setFlag(false);
                    }
                    stateHandler.obtainMessage(3).sendToTarget();
                } else {
                    if (isFirstReported) {
                        apmStat.setFlag(true);
                    }
                    stateHandler.obtainMessage(6).sendToTarget();
                }
                return;
            } else {
                if (isFirstReported) {
                    apmStat.setFlag(true);
                }
            }

            songData.songs.addAll(songs);
        }

        sendLoadMessages();
    }

    /**
     * Load-more step on the work looper: it appends the next page, clears isLoadingMore and
     * refreshes the list. A failure collapses the footer and shows a toast on the UI thread. A
     * non-empty page posts 7, which unchecks all rows while editing.
     */
    private void finishLoad() {
        List<KGSong> songs = loadSongs(page);
        songData.songs.addAll(songs);
        songData.isLoadingMore = false;

        sendLoadMessages();

        if (loadFailed) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideFooter();
                    showToast(R.string.no_network);
                }
            });
        }
        if (songs.size() > 0) {
            stateHandler.obtainMessage(7).sendToTarget();
        }

    }
    /**
     * Locate-button tap: runs a locate over the adapter's current list.
     */
    @Override
    public void onLocationClick(View view) {
        getLocationViewDeleagate().locate(songAdapter.getSongList(), true,true ,true);
    }

    /**
     * Main-thread half of loading. Codes: 1 updates the adapter, 2 loading, 3 refresh bar, 4 song
     * list, 5 footer spinner, 6 empty view, 7 uncheck all while editing. The weak reference and
     * isAlive checks drop messages that arrive after the fragment is gone.
     */
    private static class ViewStateHandler extends Handler {
        private final WeakReference<MyAssetSongFragment> fragmentRef;

        public ViewStateHandler(MyAssetSongFragment fragment) {
            fragmentRef = new WeakReference<MyAssetSongFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyAssetSongFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case 1:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.updateList();
                    break;
                case 2:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.showLoading();
                    break;
                case 3:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.showRefreshBar();
                    break;
                case 4:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.showSongList();
                    break;
                case 5:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.showFooter();
                    fragment.loadingPresenter.startLoading();
                    break;
                case 6:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.showEmptyView();
                    break;
                case 7:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    if (fragment.getEditModeDelegate().isEditing()) {
                        fragment.getEditModeDelegate().setAllChecked(false);
                    }
                    break;
            }
        }
    }

    /**
     * Work-looper half of loading. What 1 runs applyLoadResult with the reload flag taken from
     * obj, what 2 runs finishLoad, and what 3 plays the songs snapshot from index 0. Like
     * ViewStateHandler, it holds the fragment weakly and skips messages once the fragment is not
     * alive.
     */
    private static class SongLoadHandler extends Handler {
        private final WeakReference<MyAssetSongFragment> fragmentRef;

        public SongLoadHandler(Looper looper, MyAssetSongFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<MyAssetSongFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyAssetSongFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case 1:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    boolean isReloadOnResume = msg.obj != null ? (Boolean) msg.obj : false;
                    fragment.applyLoadResult(isReloadOnResume);
                    break;
                case 2:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.finishLoad();
                    break;
                case 3:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    // songs was set by the play-all click just before this message was posted.
                    PlaybackServiceUtil.playAll(fragment.getApplicationContext(),
                            fragment.songs, 0, -3L, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                    break;
            }
        }
    }

}
