/*
 * Shows the songs of one cloud upload-history collection, either an album or a song list, in a
 * pull list with a sliding header. onActivityCreated reads the arguments, registers a broadcast
 * receiver, sets up the delegates, list and header, then loadSongs fetches the detail on an IO
 * thread and binds the header, cover and adapter on the main thread. Item taps go to
 * playOrShowMusic, which pauses or resumes the current song or starts list playback after a fly
 * animation. Every Rx subscription is kept in subscriptions so onDestroyView can cancel it. Static
 * wrappers with weak references forward callbacks only while the fragment is alive.
 */
package com.zaltatro.android.ugc.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDetailDialog;
import com.zaltatro.android.ugc.enity.UgcAlbum;
import com.zaltatro.android.ugc.enity.UgcCollectionsEnity;
import com.zaltatro.android.ugc.enity.UgcMusic;
import com.zaltatro.android.ugc.history.adapter.HistorySongAdapter;
import com.zaltatro.android.ugc.history.remote.AlbumInfoLoader;
import com.zaltatro.android.ugc.history.remote.HistoryDetailData;
import com.zaltatro.android.ugc.history.remote.SongListInfoLoader;
import com.zaltatro.android.ugc.history.view.SingleColorImageView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Needs an arguments bundle with "list_name", "list_type", "list_id" and "list_status"; a
 * list_type of 1 means album, and any other value means song list.
 */
public class UgcHistoryCloudMusicDetailFragment extends DelegateFragment {

    /**
     * Last detail that loaded with success == 1; it stays null until then, and header taps are
     * ignored while it is null.
     */
    private HistoryDetailData detailData;
    private HistorySongAdapter adapter;

    protected MarqueeTextView titleView;

    // 滑动时用于判断标题栏背景的高度。
    private int headerBottomHeight;
    /**
     * Set only on SDK 19 and above in updateTitleBarHeight; below that it stays 0, so the scroll
     * threshold is headerBottomHeight alone.
     */
    private int titleBarHeight;

    /**
     * Created and registered once in onActivityCreated, then unregistered and set to null in
     * onDestroyView.
     */
    private WeakReceiver receiver;
    /**
     * True while the detail dialog is showing, so repeated header taps cannot open a second one;
     * the dialog's dismiss listener clears it.
     */
    private boolean menuOpening;

    /**
     * 1 selects AlbumInfoLoader and the singer/publish header binding; any other value selects
     * SongListInfoLoader and the intro binding.
     */
    private int listType;
    private long listId;
    private String listName;
    /**
     * 0 shows the big check icon in the header; any other value shows the fail icon.
     */
    private int listStatus;

    /**
     * Holds every load and rescan subscription so onDestroyView can unsubscribe them; it is null
     * after onDestroyView.
     */
    private ArrayList<Subscription> subscriptions;


    /**
     * Text view inside the footer loading view, captured in createLoadingView; after a successful
     * load it shows the song count.
     */
    private TextView progressInfo;

    private SingleColorImageView checkImage;

    /**
     * listView, emptyView and loadingBar are toggled together by showList, showEmpty and
     * showLoading, so exactly one of them is visible.
     */
    private ListView listView;
    private View emptyView;
    private View loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_ugc_history_cloudlist_layout, container, false);

    }

    /**
     * Missing keys read as null for the name and 0 for the numbers, so a missing list_status
     * counts as the passed state and a missing list_type loads a song list.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        listName = arguments.getString("list_name");
        listType = arguments.getInt("list_type");
        listId = arguments.getLong("list_id");
        listStatus = arguments.getInt("list_status");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run first: initListView uses listName, initHeader uses listStatus, and loadSongs
        // uses listId and listType.
        readArguments();

        // Created before loadSongs and before any broadcast can arrive, because both add
        // subscriptions to it.
        subscriptions = new ArrayList<>();

        if (receiver == null) {
            receiver = new WeakReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.music.listchanged");
            filter.addAction("com.zaltatro.android.music.changeto_stopstate");
            filter.addAction("com.zaltatro.viper.action.local_audio_change");
            filter.addAction("com.zaltatro.viper.action.cache_complete");
            filter.addAction("com.zaltatro.viper.clear_song_cache");
            registerReceiver(receiver, filter);
        }

        // Order matters: initTitleDelegate enables the pull list delegate that initListView and
        // initHeader use, and initListView finds the three views that showLoading toggles.
        initTitleDelegate();
        initListView();
        initHeader();

        showLoading();
        loadSongs();

    }

    /**
     * Emits listId, switches to the IO scheduler to fetch and scan, then switches to the main
     * thread to bind. Only a non-null result with success == 1 shows the list; a null result or
     * any other success value shows the empty view, whose refresh button calls this method again.
     */
    private void loadSongs() {
        showLoading();

        Subscription subscription = Observable.just(listId)
                .observeOn(Schedulers.io())
                // 后台线程，可以自由地做工作了。
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        // The emitted value is listId boxed as a Long by Observable.just.
                        Long songcollectionid = (Long) o;
                        HistoryDetailData detailData = null;
                        if (listType == 1) {
                            detailData = AlbumInfoLoader.fetchAlbumInfo(songcollectionid);
                        } else {
                            detailData = SongListInfoLoader.fetchSongListInfo(songcollectionid);
                        }
                        // Scanning runs only when the loaded detail has a non-empty song list, and
                        // it uses this fragment's source path.
                        if (detailData != null && EmptyUtils.isNotEmpty(detailData.songs)) {
                            UgcSongConverter.scanUgcMusics(detailData.songs, getSourcePath());
                        }
                        // Called on the IO thread after the fetch and scan, so the main-thread
                        // binding below runs only after it returns.
                        waitForFragmentFirstStart();
                        return detailData;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                // 绑定专辑信息。
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        HistoryDetailData historyDetailData = (HistoryDetailData) o;
                        if (historyDetailData != null && historyDetailData.success == 1) {
                            // The result is stored before binding so that a header tap can open
                            // the detail dialog with this data.
                            showList();
                            detailData = historyDetailData;
                            bindDetail(historyDetailData);
                            adapter.setMusics(historyDetailData.songs);
                            // The count comes from the adapter after setMusics; for example, with
                            // 12 items it reads "共有12首歌".
                            progressInfo.setText(String.format("共有%d首歌", adapter.getCount()));
                        } else {
                            showEmpty();
                        }

                    }
                });

        // Kept so onDestroyView can cancel a load that is still running.
        subscriptions.add(subscription);
    }


    /**
     * Called by WeakCoverTarget once Glide has decoded the cover; null or recycled bitmaps are
     * ignored, so the placeholder stays.
     */
    public void setHeaderBackground(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            getKGPullListDelegate().getListView().setSlideHeaderBackground(bitmap);
        }
    }

    /**
     * Sets a placeholder header background first, then asks Glide for the url as a Bitmap. The
     * weak target replaces the placeholder on success or forwards the error to onLoadError on
     * failure.
     */
    private void loadCover(String url) {
        if (listType == 1) {
            getKGPullListDelegate().getListView().setSlideHeaderBackground(R.drawable.playlist_default_mine_create);
        } else {
            getKGPullListDelegate().getListView().setSlideHeaderBackground(R.drawable.playlist_default_mine_create);
        }
        Glide.with(this)
                .load(url)
                .asBitmap()
                .into(new WeakCoverTarget(this));
    }

    /**
     * Glide target with only a weak reference to the fragment, so a pending cover load does not
     * keep the fragment alive; results are dropped once it is collected or no longer alive.
     */
    private static class WeakCoverTarget extends SimpleTarget {

        private WeakReference<UgcHistoryCloudMusicDetailFragment> fragmentRef;

        public WeakCoverTarget(UgcHistoryCloudMusicDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Glide 回调转给外部 Fragment 处理。
         *
         * @param bitmap
         * @param glideAnimation
         */
        @Override
        public void onResourceReady(Object bitmap, GlideAnimation glideAnimation) {
            setCover((Bitmap) bitmap, glideAnimation);
        }

        /**
         * The alive check comes before any view access because Glide can deliver the result after
         * the fragment's view is gone.
         */
        public void setCover(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().setHeaderBackground(bitmap);
            }
        }

        /**
         * Uses the same liveness check as setCover before forwarding the failure.
         */
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onLoadError(e);
            }
        }
    }

    /**
     * Shown when the load fails or returns success != 1; it holds the refresh button.
     */
    private void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Configures the pull list: dragging off, a default header background, and no dividers. The
     * footer is added before the adapter is set, as older ListView versions require. Also captures
     * the title, header height and the three state views.
     */
    private void initListView() {

        getKGPullListDelegate().getListView().setDragEnabled(false);
        getKGPullListDelegate().getListView().setSlideHeaderBackground(R.drawable.kg_cloud_music_list_header_def);
        getKGPullListDelegate().getListView().setHeaderDividersEnabled(false);
        getKGPullListDelegate().getListView().setDivider(null);

        // The footer is the loading view with the count text; its null data and false flag make it
        // non-selectable.
        getKGPullListDelegate().addFooterView(createLoadingView(), null, false);

        // The adapter gets this fragment as well as the context; its list backs both item lookup
        // in onItemClick and the song list passed to the player.
        adapter = new HistorySongAdapter(getContext(), this);
        getKGPullListDelegate().setAdapter(adapter);

        getKGPullListDelegate().getListView().setOnScrollListener(scrollListener);
        getKGPullListDelegate().getListView().setDragEnabled(false);

        titleView = (MarqueeTextView) findViewById(R.id.kg_marquee_title);
        titleView.setText(listName);

        // Height of the slide header's bottom bar in pixels, added to titleBarHeight to form the
        // scroll threshold in onScroll.
        headerBottomHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.bills_detail_slideheader_bottombar_content_height);

        // These ids must exist in kg_ugc_history_cloudlist_layout; the three views are used by the
        // show* state helpers.
        listView = (ListView) findViewById(android.R.id.list);
        emptyView = findViewById(R.id.refresh_layout);
        loadingBar = findViewById(R.id.loading_bar);

        View reloadView = findViewById(R.id.btn_refresh);
        // Routed through WeakClickListener to onClick, which matches R.id.btn_refresh.
        reloadView.setOnClickListener(new WeakClickListener(this));
        titleView = (MarqueeTextView) findViewById(R.id.kg_marquee_title);
    }

    /**
     * Dispatches by view id. Refresh reloads only when the network is up and a user is logged in;
     * otherwise it shows a toast or the login dialog. A header tap opens the collection detail
     * dialog.
     */
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_refresh) {
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }

            if (!UserVipHelper.hasLoginUser()) {
                DisplayUtils.showLoginDialog(getActivity());
                return;
            }
            loadSongs();
        } else if (i == R.id.kg_ugc_history_list_head) {
            // Ignores taps before any successful load and while a dialog is already open.
            if (menuOpening || detailData == null) {
                return;
            }
            menuOpening = true;
            Bundle bundle = new Bundle();
            bundle.putString("imageurl", detailData.info.getImg());
            bundle.putString("description", detailData.info.getIntro());
            bundle.putString("mTitle", detailData.info.getName());
            bundle.putInt("type", BillInfoDetailDialog.TYPE_UGC);
            final BillInfoDetailDialog dialog = new BillInfoDetailDialog(this, bundle, getSourcePath());

            // Clears the flag on dismiss so the next header tap can open the dialog again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    menuOpening = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Unsubscribes pending loads and rescans so their main-thread callbacks never touch a
     * destroyed view, then unregisters the receiver. Setting the list to null means nothing may
     * add a subscription afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        subscriptions = null;
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The position counts header views, so it is shifted to an adapter index; with one header, a
     * position of 3 maps to music 2. Rows without a hash are ignored.
     */
    public void onItemClick(ListView l, View v, int position, long id) {
        int headerCount = getKGPullListDelegate().getListView().getHeaderViewsCount();
        UgcMusic ugcMusic = adapter.getMusic(position - headerCount);
        if (ugcMusic != null && !TextUtils.isEmpty(ugcMusic.getHash())) {
            playOrShowMusic(ugcMusic, position, l, v);
        }
    }


    /**
     * Enables the title delegate and the pull list delegate, whose callbacks go through
     * WeakListCallback. initDelegates must run before any get*Delegate call. Afterwards the title
     * text is hidden, the bar is translucent with no shadow, and search and menu are hidden.
     */
    private void initTitleDelegate() {

        enableTitleDelegate(null);
        enableKGPullListDelegate(new WeakListCallback(this));
        initDelegates();

        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setTitleVisibility(View.GONE);
        getTitleDelegate().setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setTitleVisibility(View.GONE);

        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);

        // Tapping the title several times scrolls the list back to the top.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {

            @Override
            public void onTitleMultiTap(View paramView) {
                if (getListDelegate() != null) {
                    getListDelegate().scrollToTop();
                }
            }
        });

        // Runs last so titleBarHeight is ready before the first onScroll.
        updateTitleBarHeight();
    }

    /**
     * Installs the inflated header as the slide header with a default background and the shared
     * default height, then picks the check icon from listStatus.
     */
    public void initHeader() {
        View headView = createHeaderView();
        getKGPullListDelegate().getListView().setSlideHeaderBackground(R.drawable.ic_billsdetail_bg_default);
        getKGPullListDelegate().getListView().setSlideHeaderView(headView);

        getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(DisplayUtils.getSlideHeaderHeight());
        checkImage = (SingleColorImageView) headView.findViewById(R.id.kg_ugc_history_detail_head_check);
        if (listStatus == 0) {
            checkImage.setImageResource(R.drawable.kg_ugc_upload_history_big_check);
        } else {
            checkImage.setImageResource(R.drawable.kg_ugc_upload_history_big_check_fail);
        }
    }

    /**
     * Loads the cover, then fills the header text. Albums show a singer label, the author name and
     * "<publish> 发行"; song lists show a source label, the current user's name and the intro. An
     * empty publish or intro hides the info line.
     */
    private void bindDetail(HistoryDetailData detailData) {
        UgcCollectionsEnity collection = detailData.info;
        loadCover(collection.getImg());
        TextView info = (TextView) findViewById(R.id.user_songlist_intro);
        TextView username_lab = (TextView) findViewById(R.id.playlist_username_lab);
        TextView username = (TextView) findViewById(R.id.user_name_text_view);
        if (listType == 1) {
            String lab = getActivity().getResources().getString(R.string.kg_detail_singer);
            username_lab.setText(lab);
            username.setText(collection.getAuthorName());
            // The cast requires AlbumInfoLoader to put a UgcAlbum into info whenever listType is
            // 1.
            String albumInfo = ((UgcAlbum) collection).getPublish();
            if (!TextUtils.isEmpty(albumInfo)) {
                info.setText(albumInfo + " 发行");
                info.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.kg_title_info_icon, 0);
            } else {
                info.setVisibility(View.GONE);
            }
        } else {
            String lab = getActivity().getResources().getString(R.string.kg_detail_from);
            username_lab.setText(lab);
            username.setText(UserVipHelper.getUserName());
            if (!TextUtils.isEmpty(collection.getIntro())) {
                info.setText(collection.getIntro());
                info.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_title_intro_forward, 0);
            } else {
                info.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Sets the header's move-down type before inflating it. Header clicks reach onClick, which
     * matches R.id.kg_ugc_history_list_head, so the root of this layout must carry that id.
     */
    public View createHeaderView() {
        getKGPullListDelegate().getListView().setSlideHeaderViewMoveDownType(2);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mSlideHeaderView = inflater.inflate(R.layout.kg_ugc_history_list_head, null);

        mSlideHeaderView.setOnClickListener(new WeakClickListener(this));
        return mSlideHeaderView;
    }

    /**
     * Below SDK 19, titleBarHeight keeps its previous value, which is 0 on first use.
     */
    private void updateTitleBarHeight() {
        // 沉浸式状态栏下，标题栏高度需加上状态栏高度
        if (DisplayUtils.getSdkVersion() >= 19) {
            titleBarHeight = getContext().getResources().getDimensionPixelSize(
                    R.dimen.common_title_bar_height) + DisplayUtils.getStatusBarHeight(getContext());
        }
    }

    /**
     * getChildAt takes a visible child index, so at the top of the list this is the first row
     * after the header views. The title bar stays translucent without a shadow only while that
     * row's top is below headerBottomHeight + titleBarHeight and the list is at its first item.
     * For example, with 48 and 73 the row's top must exceed 121 px; otherwise the bar is opaque
     * with a shadow.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // 修改标题以及标题栏的背景
            View headView = view.getChildAt(getKGPullListDelegate().getListView()
                    .getHeaderViewsCount());
            if (headView != null) {
                int top = headView.getTop();
                if (top > headerBottomHeight + titleBarHeight && firstVisibleItem == 0) {
                    getTitleDelegate().setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
                    getTitleDelegate().setShadowVisible(false);
                } else {
                    getTitleDelegate().restoreTitleBackground();
                    getTitleDelegate().setShadowVisible(true);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    /**
     * No options menu for this screen.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Inflated with the list view as layout parent but not attached, so its layout params fit the
     * list. The scanning image is hidden, and progressInfo is captured for the song count.
     */
    protected View createLoadingView() {
        LayoutInflater inflater = getContext().getLayoutInflater();
        View loadingView = inflater.inflate(R.layout.common_loading_layout2, getListDelegate().getListView(), false);
        loadingView.findViewById(R.id.scanning_img).setVisibility(View.GONE);
        progressInfo = (TextView) loadingView.findViewById(R.id.progress_info);
        return loadingView;
    }

    /**
     * No-op target of WeakListCallback.onListIndex.
     */
    public void onListIndex(int paramInt) {

    }

    public void onLoadError(Exception paramException) {
    }

    /**
     * Always false, so menu index events are not consumed here.
     */
    public boolean onMenuIndex(int paramInt) {
        return false;
    }

    public void onMenuItem(MenuItem paramMenuItem, int paramInt, View paramView) {
    }

    /**
     * Converts the row to a KGSong and ignores rows without a hash or a conversion. When the
     * device is offline, the user is logged out or traffic protection is on, a playing current
     * song is paused. Other songs with no local copy at the preferred quality (-1) and not
     * completed show a no-network toast, the login dialog, or a mobile-data warning whose confirm
     * button re-calls this method. In every other case, control falls through to the toggle or to
     * list playback below.
     */
    public void playOrShowMusic(final UgcMusic ugcMusic, final int position, final ListView l, final View v) {
        if (TextUtils.isEmpty(ugcMusic.getHash())) {
            return;
        }
        final KGSong song = UgcSongConverter.toKGSong(ugcMusic, getSourcePath());
        if (song == null) return;
        boolean has_network = DisplayUtils.isNetworkAvailable(getContext());
        boolean islogin = LoginManager.isLogin();
        boolean trafficProtection = CommonSettingPrefs.getInstance().isTrafficProtected();
        if (!has_network || !islogin || trafficProtection) {
            if (PlaybackServiceUtil.isCurrentSong(song) && PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_PAUSE));
                return;
            } else {
                boolean isCompleted = song.isCompleted();
                if (LocalSongDao.checkQualityAvailable(song, AudioPlaybackUtils.getPreferredQuality(getApplicationContext())) == -1
                        && !isCompleted) {
                    if (!has_network) {
                        showToast(R.string.no_network);
                        return;
                    } else if (!islogin) {
                        DisplayUtils.showLoginDialog(getContext());
                        return;
                    } else if (DisplayUtils.isMobileNetwork(getContext())) {
                        DisplayUtils.showMobileWarning(getContext(), "继续播放",
                                new WeakMusicClickListener(this, ugcMusic, position, l, v));
                        return;
                    }
                }
            }
        }
        // Adapter index of the tapped row; it is also the start index for playSongList.
        int localIndex = position - getKGPullListDelegate().getListView().getHeaderViewsCount();
        // Tapping the current song toggles between pause and play, and records the matching trace
        // event.
        if (PlaybackServiceUtil.isCurrentSong(song)) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_PAUSE));
            } else {
                PlaybackServiceUtil.play();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_PLAY));
            }
        } else {
            FlyAnimationUtil.AnimationCallback animationCallback = new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    // Starts playback of the whole adapter song list at localIndex only after the
                    // fly animation ends.
                    UgcSongPlayer.playSongList(UgcHistoryCloudMusicDetailFragment.this, adapter.getSongs(), localIndex);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_PLAY));
                }
            };
            // Converts the adapter index to a visible child index: with localIndex 5, first
            // visible 3 and one header, the child index is 3. If that row is not visible, the
            // clicked view is used instead.
            int visiblePosition = l.getFirstVisiblePosition();
            int headViewCount = l.getHeaderViewsCount();
            View item = l.getChildAt(localIndex - visiblePosition + headViewCount);
            View target = item != null ? item : v;
            FlyAnimationUtil.flyFromViewPosition(getContext(), target, animationCallback);
        }
    }


    /**
     * List-change and stop-state broadcasts only redraw the rows. Local audio, cache-complete and
     * cache-clear broadcasts first rescan the adapter's songs on the IO thread, then redraw on the
     * main thread.
     */
    public void onBroadcast(Context paramContext, Intent paramIntent) {
        String action = paramIntent.getAction();
        if ("com.zaltatro.android.music.listchanged".equals(action)) {
            notifyDataSetChanged(adapter);
        } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
            notifyDataSetChanged(adapter);
        } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)
                || "com.zaltatro.viper.action.cache_complete".equals(action)
                || "com.zaltatro.viper.clear_song_cache".equals(action)) {
            // Observable.just("") just triggers the chain; the emitted value and the null result
            // are ignored.
            final Subscription subscription = Observable.just("")
                    .observeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object s) {
                            if (EmptyUtils.isNotEmpty(adapter.getMusics())) {
                                UgcSongConverter.scanUgcMusics(adapter.getMusics(), getSourcePath());
                            }
                            return null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            notifyDataSetChanged(adapter);
                        }
                    });
            // Kept so onDestroyView can cancel a rescan that is still running.
            subscriptions.add(subscription);
        }
    }

    /**
     * Forwards refresh and header clicks to onClick only while the fragment is still reachable and
     * alive.
     */
    private static class WeakClickListener implements View.OnClickListener {

        private WeakReference<UgcHistoryCloudMusicDetailFragment> fragmentRef;

        public WeakClickListener(UgcHistoryCloudMusicDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View view) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onClick(view);
            }
        }
    }

    /**
     * Forwards list callbacks only while the fragment is alive. onItemLongClick answers false when it
     * is gone.
     */
    private static class WeakListCallback implements ListDelegate.ListDelegateCallback {

        private WeakReference<UgcHistoryCloudMusicDetailFragment> fragmentRef;

        public WeakListCallback(UgcHistoryCloudMusicDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onListIndex(int index) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onListIndex(index);
            }
        }

        @Override
        public boolean onMenuIndex(int index) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().onMenuIndex(index);
            }
            return false;
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onMenuItem(item, position, view);
            }
        }

        @Override
        public void onItemClick(ListView listView, View view, int position, long id) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onItemClick(listView, view, position, id);
            }

        }
    }

    /**
     * Holds the arguments of a play request blocked by the mobile-data warning; confirming re-runs
     * playOrShowMusic with them if the fragment is still alive.
     */
    private static class WeakMusicClickListener implements View.OnClickListener {
        public WeakMusicClickListener(UgcHistoryCloudMusicDetailFragment fragment, UgcMusic ugcMusic, int position,
                                      ListView l, View v) {
            fragmentRef = new WeakReference<>(fragment);
            this.ugcMusic = ugcMusic;
            this.position = position;
            this.l = l;
            this.v = v;
        }

        private WeakReference<UgcHistoryCloudMusicDetailFragment> fragmentRef;
        private UgcMusic ugcMusic;
        private int position;
        private ListView l;
        private View v;

        @Override
        public void onClick(View view) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().playOrShowMusic(ugcMusic, position, l, v);
            }
        }
    }

    /**
     * Registered for the five actions in onActivityCreated; it forwards to onBroadcast only while
     * the fragment is reachable and alive.
     */
    private static class WeakReceiver extends BroadcastReceiver {
        private WeakReference<UgcHistoryCloudMusicDetailFragment> fragmentRef;

        public WeakReceiver(UgcHistoryCloudMusicDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onBroadcast(context, intent);
            }
        }
    }

}
