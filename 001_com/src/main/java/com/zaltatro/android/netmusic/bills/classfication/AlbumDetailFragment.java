/*
 * Shows one album's detail page: a collapsing header, the song list, a title bar with a second
 * marquee title, and a blurred cover behind them. loadData creates the AlbumDetailPresenter once,
 * shows the progress footer and posts HANDLER_DATE_LOADING to WorkHandler, which runs the
 * presenter load. The presenter answers through showAlbum and showSongs, and the first of these to
 * arrive builds the header. WorkHandler runs on the looper from getWorkLooper() and handles
 * fetching, playlist saving and loading, while UiHandler shows toasts, runs the play animation and
 * toggles the footer. Broadcasts, EventBus events and KtvScrollableLayout callbacks then refresh
 * the list, favourite counts, header offset and title state.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.netmusic.album.detail.adapter.AlbumDetailAdapter;
import com.zaltatro.android.netmusic.album.detail.controller.AlbumHeaderHolder;
import com.zaltatro.android.netmusic.album.detail.controller.AlbumPlaylistController;
import com.zaltatro.android.netmusic.album.detail.entity.AlbumDetailInfo2;
import com.zaltatro.android.netmusic.album.detail.item.SingerAlbumItem;
import com.zaltatro.android.netmusic.album.detail.presenter.AlbumDetailPresenter;
import com.zaltatro.android.netmusic.album.detail.ui.AlbumBaseDetailFragment;
import com.zaltatro.android.netmusic.album.detail.ui.AlbumDetailBaseView;
import com.zaltatro.android.netmusic.album.detail.ui.AlbumSongListView;
import com.zaltatro.android.netmusic.album.detail.ui.view.AlbumHeaderView;
import com.zaltatro.android.netmusic.album.detail.ui.view.AlbumSongsView;
import com.zaltatro.android.netmusic.bills.bitmap.CoverBitmapHolder;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialSwitchLayout;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.hw.app.util.GradientBgUtil;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the host and listener interfaces that the title bar, location view and scroll layout
 * call back into, and serves as the scroll layout's scrollable container by handing over the song
 * list's scrollable view.
 */
public class AlbumDetailFragment extends AlbumBaseDetailFragment implements LocationViewDelegate.LocationViewHost,
        TitleBarDelegate.ShareListener,
        AlbumSongsView, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {

    /** Argument flags of the page that opened the album: the song info dialog, the local music list. */
    public static final String FROM_SONG_INFO_KEY = "from_song_info";
    public static final String KEY_FROM_LOCAL = "from_local_music";

    /**
     * 标题栏
     */
    private TextView titleSubText;//标题下的文字
    private TextView titleSecondText;//横向的第二个标题栏
    /**
     * Switches between the normal title and titleSecondText; onScroll moves it to the bottom or
     * the top as the header scrolls past its half range.
     */
    private SpecialSwitchLayout switchLayout;

    /**
     * Collapsing container for header and list; its max Y is kept equal to the header's scroll
     * range in initHeaderView and in onScroll.
     */
    private KtvScrollableLayout scrollLayout;
    private ViewGroup headLayout;
    /**
     * Loading indicator under the list, shown through UiHandler message 10 and hidden through
     * message 11.
     */
    private View footerView;

    /**
     * content view
     */
    private AlbumHeaderView headerDelegate;
    /**
     * Set only by createContentDelegate for tab 0; every accessor returns null, 0 or false while
     * it is unset.
     */
    private AlbumSongListView contentDelegate;

    /**
     * Runs message 1 (fetch singer album songs), HANDLER_REFRESH_SECOND_TITLE (save album to
     * playlist table) and HANDLER_DATE_LOADING (presenter load).
     */
    private WorkHandler workHandler;
    /**
     * Bound to the looper of the thread that runs onCreate, so its messages touch views on the
     * fragment's main thread.
     */
    private UiHandler uiHandler;
    private AlbumPlaylistController shareDelegate;
    /**
     * Timing record for the album detail page: started in onCreate, aborted when a load message
     * runs, finished in showSongs and completed in stopStatistics.
     */
    private ApmDataTracker performanceTracker = new ApmDataTracker(ApmDataEnum.APM_HIFI_ALBUM_DETAIL);

    /**
     * Holds the fragment weakly so pending messages do not keep a destroyed fragment in memory.
     */
    private static class UiHandler extends Handler {

        private WeakReference<AlbumDetailFragment> fragmentRef;

        public UiHandler(AlbumDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumDetailFragment fragment = fragmentRef.get();
            // Every message is dropped once the fragment is collected or no longer alive, so no
            // case needs its own lifecycle check.
            if (fragment == null || !fragment.isAlive()) return;

            switch (msg.what) {
                // Message 8 comes from WorkHandler case 1 after songs have been fetched; it
                // requires a non-empty list and an attached context and activity.
                case 8:
                    if (fragment.songs != null && fragment.songs.size() > 0 && fragment.getContext() != null && fragment.getActivity() != null) {
                        // The songs are copied into an array before the animation starts, so the
                        // callback plays the list as it was at this moment.
                        final KGSong[] songArray = new KGSong[fragment.songs.size()];
                        final KGSong[] finalSongArray = fragment.songs.toArray(songArray);
                        FlyAnimationUtil.flyFromCenterX(fragment.getContext(), fragment.anchorView, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                // Playback starts at index 0 only after the fly animation from
                                // anchorView has finished. The album is then recorded in the
                                // playlist table on the work handler.
                                PlaybackServiceUtil.playAll(fragment.getContext(), finalSongArray, 0, -3L,
                                        fragment.getContext().getPagePath(), fragment.getContext().getMusicFeesDelegate(), true);
                                // Each remove-then-send pair in this class leaves at most one copy
                                // of a message queued, so repeated triggers collapse into one run.
                                fragment.workHandler.removeMessages(HANDLER_REFRESH_SECOND_TITLE);
                                fragment.workHandler.sendEmptyMessage(HANDLER_REFRESH_SECOND_TITLE);
                            }
                        });
                    }
                    return;
                case HANDLER_LOAD_FAILED:
                    fragment.showToast(R.string.viper_load_data_error);
                    return;
                // Message 10 asks the list to load more and shows the footer; message 11 only
                // hides it.
                case 10:
                    if (fragment.contentDelegate != null)
                        fragment.contentDelegate.onLoadMore();
                    if (fragment.footerView != null) {
                        fragment.footerView.setVisibility(View.VISIBLE);
                    }
                    return;
                case 11:
                    if (fragment.footerView != null) {
                        fragment.footerView.setVisibility(View.GONE);
                    }
            }
        }
    }

    /**
     * Holds the fragment weakly for the same reason as UiHandler, and reads its fields directly
     * from the work looper.
     */
    private static class WorkHandler extends Handler {

        private final WeakReference<AlbumDetailFragment> fragmentRef;

        public WorkHandler(Looper looper, AlbumDetailFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumDetailFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;

            switch (msg.what) {
                case 1:// 点击播放
                    // singerAlbum is set by the SingerAlbumItem event before that handler posts
                    // message 1; the request asks for page 1 of that album.
                    if (fragment.singerAlbum != null) {
                        try {
                            fragment.songs = HifiProtocol.getAlbumDetailSongs((int) fragment.singerAlbum.getAlbumId(), fragment.singerAlbum.getTitle(), 1, fragment.getSourcePath(), "").getSongs();
                            if (fragment.songs != null && fragment.songs.size() != 0) {
                                // The folder path is the play path up to its last "/", followed
                                // directly by the album title, and every fetched song gets the
                                // same value.
                                String folderPath = ViperUtils.getPlayPath().substring(0, ViperUtils.getPlayPath().lastIndexOf("/")) + "" + fragment.singerAlbum.getTitle();
                                for (KGSong song : fragment.songs) {
                                    song.setFolderPath(folderPath);
                                }
                            } else {
                                // An empty or null result ends here quietly, with no toast and no
                                // playback.
                                return;
                            }
                            fragment.uiHandler.removeMessages(8);
                            fragment.uiHandler.sendEmptyMessage(8);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fragment.uiHandler.removeMessages(HANDLER_LOAD_FAILED);
                            fragment.uiHandler.sendEmptyMessage(HANDLER_LOAD_FAILED);
                        }
                    }
                    break;
                // Reached only from the playback callback of message 8, which runs only when songs
                // is non-empty, so songs and singerAlbum are both set here.
                case HANDLER_REFRESH_SECOND_TITLE:
                    AlbumItem item = new AlbumItem();
                    item.setListId((int) fragment.singerAlbum.getAlbumId());
                    item.setListName(fragment.singerAlbum.getTitle());
                    item.setListImg(fragment.singerAlbum.getImageUrl());
                    item.setSingerName(fragment.singerAlbum.getSingerName());
                    item.setUserId(UserVipHelper.getLoginUserId());
                    item.setListCount(fragment.songs.size());
                    item.setLastPlayTime(System.currentTimeMillis());
                    item.setIsAlbum(AlbumItem.TYPE_ALBUM);
                    // Any non-zero album privilege is stored as 1; zero leaves the item's
                    // privilege at its default.
                    if (fragment.singerAlbum.getPrivilege() != 0) {
                        item.setPrivilege(1);
                    }
                    // Writes an album-type entry with the current time as last play time, so the
                    // entry reflects this playback.
                    PlaylistDao.insertOrUpdatePlaylist(item, true);
                    break;
                case HANDLER_DATE_LOADING:
                    // The timing report is aborted before every load, including reloads after a
                    // purchase.
                    fragment.performanceTracker.abortReport();
                    fragment.detailData.loadDetail(fragment.fromAlbumStoreAsset);
                    break;
            }
        }
    }

    /**
     * Counts the loaded songs whose transfer parameter is switched on; for example, 5 songs with 2
     * such flags give 2. Returns 0 before any list exists.
     */
    public int countPaidSongs() {
        int num = 0;
        if (contentDelegate == null || contentDelegate.getSongs() == null) {
            return num;
        }

        for (KGMusicForUI music : contentDelegate.getSongs()) {
            if (MusicTransParamUtils.isTransParamOn(music.getMusicTransParamEnenty())) {
                num++;
            }
        }
        return num;
    }

    /**
     * Returns null until createContentDelegate has run; callers must check for null.
     */
    @Override
    public AlbumDetailAdapter getAlbumAdapter() {
        if (contentDelegate == null) {
            return null;
        }

        return contentDelegate.getSongAdapter();
    }

    @Override
    public ListDelegate getListDelegate() {
        if (contentDelegate == null) {
            return null;
        }

        return contentDelegate.getListDelegate();
    }

    @Override
    public EditModeDelegate getEditModeDelegate() {
        if (contentDelegate == null) {
            return null;
        }

        return contentDelegate.getEditModeDelegate();
    }

    /**
     * Cleanup order: stop the header's load subscription, unregister the broadcast receiver and
     * EventBus, cancel any pending cover blur, then release the list and the login-state holder.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (headerDelegate != null) {
            headerDelegate.unsubscribeLoad();
            headerDelegate = null;
        }
        // Pairs with registerReceivers, which registers the same receiver and this fragment with
        // EventBus.
        BroadcastUtils.unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);
        if (bitmapSubscription != null) {
            bitmapSubscription.unsubscribe();
        }

        if (contentDelegate != null) {
            contentDelegate.release();
        }

        if (loginStateDelegate != null) {
            loginStateDelegate.onDestroy();
        }
    }

    /**
     * Work-handler message that runs the presenter load; posted by loadData, by the purchase
     * broadcast and by the music fees event.
     */
    private static final int HANDLER_DATE_LOADING = 3;

    /**
     * Runs after onDestroyView has already released the content delegate; the delegate gets its
     * own onDestroy here as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentDelegate != null) {
            contentDelegate.onDestroy();
        }

    }


    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The same pause is also forwarded from onPause, so the content delegate can receive it
        // twice in one cycle.
        if (contentDelegate != null) {
            contentDelegate.onPause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both handlers must exist before onViewCreated, because loadData posts to workHandler
        // straight away.
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(getWorkLooper(), this);
        // Timing starts here, before any view is inflated.
        performanceTracker.startReport();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viper_album_detail_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: arguments first, then title bar and second title (which read the album
        // name), then the list container, header views, and finally loadData, so presenter
        // callbacks find every view in place.
        super.onViewCreated(view, savedInstanceState);
        initArguments();
        initTitleBar();
        initSpecialList(savedInstanceState);
        initHeadViews();
        loadData();
    }

    private void initTitleBar() {
        enableTitleDelegate();
        enableDownFeeSongFinishDelegate();
        initDelegates();

        // The title starts empty and transparent with white text and back icon, so it sits on the
        // blurred cover.
        getTitleDelegate().setTitle("");
        getTitleDelegate().setTitleMarquee(true);
        if (getTitleDelegate().getTitleTextView() != null) {
            getTitleDelegate().getTitleTextView().setSingleLine(true);
        }
        getTitleDelegate().setTitleBackgroundColor(0);
        getTitleDelegate().setMenuVisible(false);
        // A multi-tap on the title scrolls the collapsing layout back to the top; the scroll is
        // handed to the list's postToList instead of running at once.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (contentDelegate != null) {
                    contentDelegate.postToList(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollLayout != null) {
                                scrollLayout.scrollTo(0, 0);
                            }
                        }
                    });
                }
            }
        });

        getTitleDelegate().setTitleColor(Color.WHITE);
        getTitleDelegate().setBackTint(Color.WHITE);
        getTitleDelegate().setShareListener(this);
        // Without a root view the subtitle and second title are not set up.
        if (getView() == null)
            return;
        titleSubText = (TextView) getView().findViewById(R.id.common_title_bar_sub_text);
        titleSubText.setSingleLine();
        titleSubText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee run forever; selection and focus are what start
        // it scrolling.
        titleSubText.setMarqueeRepeatLimit(-1);
        titleSubText.setFocusable(true);
        titleSubText.setFocusableInTouchMode(true);
        titleSubText.setSelected(true);

        initSecondTitle();
    }

    /**
     * The header's layout depends on the configuration, so it is redrawn after rotation or a
     * resize.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshHeader();
    }

    /**
     * 特殊列表的第二个标题栏
     */
    private void initSecondTitle() {
        switchLayout = (SpecialSwitchLayout) findViewById(R.id.kg_special_detail_title_switch);
        titleSecondText = (MarqueeTextView) findViewById(R.id.common_title_bar_second_view_text);
        titleSecondText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleSecondText.setMarqueeRepeatLimit(-1);
        titleSecondText.setFocusable(true);
        titleSecondText.setFocusableInTouchMode(true);
        titleSecondText.setSelected(true);

        // Starts with the album name; onScroll writes it again when the header collapses.
        setSecondTitle(getAlbumName());
    }

    private void setSecondTitle(String str) {
        titleSecondText.setText(str);
    }

    /**
     * 特殊列表
     *
     * @param savedInstanceState
     */
    private void initSpecialList(Bundle savedInstanceState) {
        // Only tab 0 builds a song list; its root view goes into the special_list_content frame.
        AlbumDetailBaseView contentDelegate = createContentDelegate(savedInstanceState, 0);
        View listRoot = contentDelegate.getRootView();
        FrameLayout parent = (FrameLayout) findViewById(R.id.special_list_content);
        parent.addView(listRoot);
    }

    /**
     * Returns the delegate for the given tab and stores tab 0's in the field, so the rest of the
     * fragment can reach it.
     */
    private AlbumDetailBaseView createContentDelegate(Bundle savedInstanceState, int tab) {
        AlbumSongListView contentDelegate = null;
        if (0 == tab) {
            contentDelegate = new AlbumSongListView(this);
            this.contentDelegate = contentDelegate;
        }
        return contentDelegate;
    }

    /**
     * 特殊列表的头图信息
     */
    private void initHeadViews() {
        // Only looks up containers here; the header itself is added later by initHeaderView once
        // data arrives. Wrap content lets the head layout size itself to the header.
        headLayout = (ViewGroup) findViewById(R.id.kg_superior_special_head_layout);
        ViewGroup.LayoutParams params = headLayout.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        scrollLayout = (KtvScrollableLayout) findViewById(R.id.kg_superior_special_scroll_layout);
        footerView = findViewById(R.id.progress_footer);
        blurBackground = (ImageView) findViewById(R.id.iv_blur_bg);
    }

    /**
     * Called lazily by showAlbum or showSongs, whichever comes first. It sets the scroll range
     * from the header's height and registers this fragment as scroll listener and container.
     */
    private void initHeaderView() {
        headerDelegate = new AlbumHeaderView(this);
        headLayout.addView(headerDelegate.getHeaderView());
        scrollLayout.setMaxY(headerDelegate.getScrollRange(), true);
        scrollLayout.getHelper().setCurrentScrollableContainer(this);
        scrollLayout.setOnScrollListener(this);

        initSubDelegates();
        refreshHeader();
    }

    /**
     * Created in initSubDelegates; it receives login, logout and header-visibility changes.
     */
    private AlbumHeaderHolder loginStateDelegate;
    /**
     * Created once in loadData with the album id, source path and statistics tag; later reloads
     * reuse it.
     */
    private AlbumDetailPresenter detailData;

    private void initSubDelegates() {
        loginStateDelegate = new AlbumHeaderHolder(this);
        // Its favourite action is what showSharePanel calls.
        shareDelegate = new AlbumPlaylistController(this);
        shareDelegate.setListener(new AlbumPlaylistController.PlaylistListener() {

            @Override
            public void onPlaylistDeleted(final String source) {
            }

        });
    }

    /**
     * 只刷新内容的头图信息
     */
    private void refreshHeader() {
        // Does nothing before initHeaderView has run.
        if (headerDelegate != null) {
            headerDelegate.refreshHeader();
        }
    }

    /**
     * Hides the footer and tells the list that loading has ended.
     */
    private void resetContent() {
        hideFooter();
        if (contentDelegate != null) {
            contentDelegate.onLoadComplete();
        }
    }

    /**
     * The footer is changed only through UiHandler, so these helpers can be called from any
     * thread.
     */
    private void hideFooter() {
        if (uiHandler != null) {
            uiHandler.removeMessages(11);
            uiHandler.sendEmptyMessage(11);//隐藏loading 图标
        }
    }

    private void showFooter() {
        if (uiHandler != null) {
            uiHandler.removeMessages(10);
            uiHandler.sendEmptyMessage(10);
        }
    }

    public void loadData() {
        // The statistics tag is "9" when the arguments mark a search origin, and "4" otherwise.
        String tag = "4";
        if (getArguments() != null) {
            boolean isFromSearch = getArguments().getBoolean("statis_from_search_key");
            if (isFromSearch)
                tag = "9";
        }
        if (detailData == null) {
            detailData = new AlbumDetailPresenter(this, this, getAlbumId(), getSourcePath(), tag);
        }


        if (detailData != null) {
            // The footer appears before loading starts; showAlbum and showSongs hide it again.
            showFooter();
            /**发送此消息加载网络数据*/
            workHandler.removeMessages(HANDLER_DATE_LOADING);
            workHandler.sendEmptyMessage(HANDLER_DATE_LOADING);
        } else {
            resetContent();
        }
    }

    @Override
    public List<KGMusicForUI> getSongList() {
        if (contentDelegate == null) {
            return null;
        }
        return contentDelegate.getSongs();
    }

    @Override
    public void showAlbum(AlbumDetailInfo2 albums, boolean isAlbumPublic) {
        // The footer is hidden even when albums is null; in that case nothing else changes.
        hideFooter();
        if (albums != null) {
            setAlbumDetail(albums);
            if (headerDelegate == null) {
                initHeaderView();
            }
            // The header is refreshed after the detail is stored, so it draws the new album data.
            headerDelegate.refreshHeader();
            if (contentDelegate.getSongAdapter() != null) {
                contentDelegate.notifyAdapterChanged();
            }
            setDelegateEnabled(true);
        }
    }


    @Override
    public void showSongs(final boolean isSpecialCollect, final List<KGMusicForUI> songs, boolean isEnd) {
        // Timing is finished only if it is still marked as reported, and the special-collect flag
        // is recorded with it.
        if (performanceTracker.isReported()) {
            performanceTracker.finishReport();
            performanceTracker.setFlag(isSpecialCollect);
        }
        // After a purchase event, the first song result is thrown away and the flag cleared. The
        // following load then supplies the list.
        if (isBuyPending) {
            isBuyPending = false;
            return;
        }

        runOnUITread(new Runnable() {

            @Override
            public void run() {
                stopStatistics();
                hideFooter();
                if (headerDelegate == null) {
                    initHeaderView();
                }
                if (contentDelegate != null) {
                    // 专辑未处于发布状态
                    if (albumDetail != null && albumDetail.getPublishStatus() != 1) {
                        if (getTitleDelegate() != null) {
                            getTitleDelegate().setShareVisible(false);
                        }
                        contentDelegate.showAlbumOffline();
                        return;
                    }
                    contentDelegate.setSongs(isSpecialCollect, songs);

                }
                boolean noSongs = false;
                if (headerDelegate != null) {
                    headerDelegate.refreshHeader();
                    // The header is hidden only when this is not a special collection and songs is
                    // null. For example, isSpecialCollect false with songs null gives
                    // setDelegateEnabled(false), while an empty list keeps it shown.
                    noSongs = !isSpecialCollect && songs == null;
                }
                setDelegateEnabled(!noSongs);

            }
        });
    }

    /**
     * Completes the timing once and clears the reported flag, so later calls do nothing.
     */
    private void stopStatistics() {
        if (performanceTracker != null && performanceTracker.isReported()) {
            performanceTracker.completeReport();
            performanceTracker.setReported(false);
        }

    }

    @Override
    public View getScrollableView() {
        View scrollableView = null;
        if (contentDelegate != null) {
            scrollableView = contentDelegate.getScrollableView();
        }
        return scrollableView;
    }

    @Override
    public void onScroll(int currentY, int maxY, int mScrollY) {
        if (DebugLog.enabled) {
            DebugLog.log("ViperDetailFragment", "currentY " + currentY + " maxY " + maxY + " moveY " + mScrollY);
        }
        if (headerDelegate != null) {
            // The header's spacer follows the scroll offset. If the header's height has changed,
            // the layout's max Y is reset to the new scroll range.
            headerDelegate.setSpacerHeight(currentY);
            if (headerDelegate.checkHeightChanged()) {
                scrollLayout.setMaxY(headerDelegate.getScrollRange(), true);
            }
            // Past the header's half range, the second title is refreshed and shown. For example,
            // with a half range of 300, currentY 350 shows it and 200 brings the normal title
            // back.
            if (currentY > headerDelegate.getHalfScrollRange()) {
                setSecondTitle(getAlbumName());
                switchLayout.scrollToBottom();
            } else {
                switchLayout.scrollToTop();
            }
        }
        if (contentDelegate != null) {
            // Head scrolling is on only strictly between the ends. With maxY 600, offsets 1 to 599
            // enable it and 0 or 600 disable it.
            if (currentY > 0 && currentY < maxY) {
                contentDelegate.enableHeadScroll();
            } else {
                contentDelegate.disableHeadScroll();
            }
            // While editing, the scroll locator and location view are left unchanged.
            if (getEditModeDelegate() != null) {
                if (!getEditModeDelegate().isEditing()) {
                    if (currentY > 0 && currentY < maxY) {
                        contentDelegate.getScrollLocator().setScrolling(true);
                    } else {
                        contentDelegate.getScrollLocator().setScrolling(false);
                    }
                    getLocationViewDeleagate().updateLocation(contentDelegate.getSongAdapter().getSongList());
                }
            }
        }

    }

    @Override
    public void onAction(MotionEvent ev, int currentY, int maxY, int mScrollY) {
        // Only the end of a touch (up or cancel) turns head scrolling off and passes the gesture
        // to the list for settling.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            if (contentDelegate != null) {
                contentDelegate.disableHeadScroll();
                contentDelegate.onListScroll(ev, currentY, maxY, mScrollY);
            }
        }
    }

    /**
     * Every action listed here is handled in actionReceiver. EventBusKeys registration routes the
     * onEventMainThread handlers below.
     */
    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("com.zaltatro.viper.add_net_fav_success");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.viper.cloud_music_saved");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.avatarchanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.viper.action.buy_music_success");
        BroadcastUtils.registerLocal(actionReceiver, filter);
        EventBusKeys.register(getActivity().getClassLoader(), getClass().getName(), this);

    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                if (contentDelegate == null)
                    return;

                // The count moves by one toward the new state when the shown favourite state
                // differs from canFavorite. For example, shown unfavourited, logged in with songs,
                // count 10 becomes 11 and favourited. The favourite cache is refreshed in every
                // case.
                if (isFavorited() != canFavorite()) {
                    long count = getFavoriteCount();
                    boolean fav = canFavorite();
                    if (fav) {
                        count++;
                    } else
                        count--;
                    contentDelegate.updateFavStatus(fav, count);
                }
                contentDelegate.updateFavCache();
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action) ||
                    "com.zaltatro.viper.action.cache_complete".equals(action) || "com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                // Any change to local files, cache or downloads makes the list rescan song states
                // in the background.
                contentDelegate.scanSongsAsync();
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                if (contentDelegate != null) {
                    contentDelegate.updateFavCache();
                }
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                onUserLogin();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                onUserLogout();
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {//歌曲切换时，切换播放指示
                if (contentDelegate.getSongAdapter() != null) {
                    // When the list is marked loaded, the adapter is simply redrawn. Otherwise, on
                    // tab 0, the location view gets a copy of the current song list.
                    if (isLoaded()) {
                        contentDelegate.getSongAdapter().notifyDataSetChanged();
                    } else {
                        if (getTab() == 0 && isCurrentTab && getLocationViewDeleagate() != null) {
                            getLocationViewDeleagate().updateLocation(new ArrayList(contentDelegate.getSongAdapter().getSongList()));
                        }
                    }
                }
                // The loaded flag is cleared on every track change, and the adapter is redrawn
                // again after the branch above.
                setLoaded(false);
                if (contentDelegate != null) {
                    contentDelegate.getSongAdapter().notifyDataSetChanged();
                    if (contentDelegate.getListDelegate() != null && contentDelegate.getListDelegate().getListView() != null) {
                        contentDelegate.getListDelegate().getListView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loginStateDelegate != null) {
                                }
                            }
                        }, 500);
                    }
                }
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                // VIP 状态变化时此处无需刷新
            } else if (TextUtils.equals(intent.getAction(), "com.zaltatro.viper.cloud_music_delete_success")) {
                if (contentDelegate != null) {
                    contentDelegate.updateFavCache();
                }
            } else if ("com.zaltatro.android.music.avatarchanged".equals(intent.getAction())) {
                if (contentDelegate.getSongAdapter() != null) {
                    contentDelegate.getSongAdapter().notifyDataSetChanged();
                }
            } else if ("com.zaltatro.viper.action.buy_music_success".equals(action)) {
                // A purchase reloads the album after 500 ms, replacing any reload already waiting.
                if (detailData != null) {
                    workHandler.removeMessages(HANDLER_DATE_LOADING);
                    workHandler.sendEmptyMessageDelayed(HANDLER_DATE_LOADING, 500);
                }
            }
        }
    };

    private void onUserLogout() {
        // Does nothing before the header has been built.
        if (loginStateDelegate != null) {
            loginStateDelegate.onLogout();
        }
    }

    private void onUserLogin() {
        if (loginStateDelegate != null) {
            loginStateDelegate.onLogin();
        }
    }


    private boolean isCurrentTab = true;

    public AlbumHeaderView getHeaderDelegate() {
        // Null until album data has arrived.
        return headerDelegate;
    }

    // 滚动到第 (tab + 1) 个三分之一的位置
    public void isPaidStatus(int tab) {
        // Integer division floors each third. For example, maxY 900 gives 300 for tab 0 and 600
        // for tab 1, and maxY 100 gives 33 per third.
        int paidY = (tab + 1) * (scrollLayout.getMaxY() / 3);
        scrollLayout.scrollTo(0, paidY);
    }

    @Override
    public int getThisPage() {
        // The guess flag is read from the arguments on every call and kept in the field; requires
        // non-null arguments.
        if (getArguments().containsKey("is_guess_special")) {
            isGuessSpecial = getArguments().getBoolean("is_guess_special");
        }
        if (isGuessSpecial) {
            return 110;
        }
        return 2;
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        // A network change only redraws the rows; no reload is started.
        if (DebugLog.enabled) {
            DebugLog.log("", "监听到网络变化");
        }
        if (contentDelegate != null && contentDelegate.getSongAdapter() != null) {
            contentDelegate.getSongAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public String getSourcePath() {
        // Appends the end_fo argument, or nothing when it is missing or empty. For example, a base
        // path "A/B" with end_fo "/C" gives "A/B/C".
        String fo = getArguments().getString("end_fo");
        if (TextUtils.isEmpty(fo)) {
            fo = "";
        }
        return super.getSourcePath() + fo;
    }

    public void playAll(View partView) {
        // Starts playback from index 0 of the list.
        if (contentDelegate != null) {
            contentDelegate.playAll(partView, 0);
        }
    }

    @Override
    public void onLocationClick(View v) {
        if (contentDelegate != null) {
            contentDelegate.onLocationClick(v);
        }
    }


    @Override
    public void turnToEditMode() {
        super.turnToEditMode();
        if (contentDelegate != null) {
            contentDelegate.enterEditMode();
        }
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        int albumId = args.getInt("album_id");
        // The same positive album id plays the whole list and selects page 0. Any other id opens a
        // fresh fragment. For example, an open album 5 receiving 7 starts a new page with album_id
        // 7.
        if (albumId > 0 && albumId == getAlbumId()) {
            playAll(null);
            onPageSelected(0, true);
        } else {
            Bundle newBundle = new Bundle();
            newBundle.putInt("album_id", albumId);
            newBundle.putBoolean("flag_new_instance", true);
            newBundle.putBoolean("iscontious", true);
            startFragment(AlbumDetailFragment.class, newBundle);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Forwards resume to the list; it also runs from onResume, so the list can be resumed
        // twice.
        if (contentDelegate != null)
            contentDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (contentDelegate != null)
            contentDelegate.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentDelegate != null)
            contentDelegate.onResume();
    }

    /**
     * Posted to UiHandler when fetching a singer album's songs fails.
     */
    private static final int HANDLER_LOAD_FAILED = 9;
    /**
     * Written by WorkHandler case 1 and read by UiHandler message 8 and WorkHandler's playlist
     * save.
     */
    private ArrayList<KGSong> songs;
    /**
     * The album from the most recent SingerAlbumItem event.
     */
    private SingerAlbum singerAlbum;
    private View anchorView;                                                            //添加到时定位的view
    /**
     * Work-handler message that saves the played singer album into the playlist table.
     */
    private static final int HANDLER_REFRESH_SECOND_TITLE = 2;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list was created in onViewCreated, so it normally exists by now and receives the
        // saved state.
        if (contentDelegate != null)
            contentDelegate.onCreate(savedInstanceState);
    }

    /**
     * Shows or hides the header content through the login-state holder; does nothing before it
     * exists.
     */
    private void setDelegateEnabled(boolean enabled) {
        if (loginStateDelegate != null)
            loginStateDelegate.setHeaderShown(enabled);
    }

    /**
     * Forwards to the playlist controller's favourite click with the anchor, placement flag and
     * tips text.
     */
    public void showSharePanel(View anchor, boolean isOuter, String operationTips) {
        if (shareDelegate != null) {
            shareDelegate.onFavoriteClick(anchor, isOuter, operationTips);
        }

    }

    private boolean isGuessSpecial = false;

    @Override
    public void onShareClick(View v) {
        // Repeated taps are throttled for 500 ms. The share is dropped when offline or before
        // album details are loaded.
        DisplayUtils.preventDoubleClick(v, 500);
        if (!DisplayUtils.isNetworkAvailable(getContext()))
            return;
        if (getAlbumDetail() == null)
            return;
        // An audio total of -1 with an empty list shows a waiting toast; with songs loaded,
        // sharing goes ahead.
        if (getAlbumDetail() != null && getAlbumDetail().getAudioTotal() == -1) {
            if (getSongList().size() > 0) {
            } else {
                showToast(R.string.waiting);
                return;
            }
        }
        if (detailData != null) {
            detailData.onShareClick(v);
        }
    }

    private boolean isBuyPending = false;//付费中标记，如正在付费，返回刷新专辑信息

    public void onEventMainThread(SingerAlbumItem event) {
        // Events without an album are ignored. A checked event fetches and plays that album's
        // songs from the tapped view; an unchecked one opens its detail page.
        if (event != null && event.album != null) {
            singerAlbum = event.album;
            if (event.checked) {
                anchorView = event.view;
                workHandler.removeMessages(1);//歌手专辑开始播放
                workHandler.sendEmptyMessage(1);
                if (getContext() != null) {
                    showToast(R.string.more);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("albumid", (int) singerAlbum.getAlbumId());
                bundle.putString("time", singerAlbum.getTime());
                bundle.putString("singer", singerAlbum.getSingerName());
                bundle.putString("description", singerAlbum.getDescription());
                // The cover URL is resized through DisplayUtils, and both title keys carry the
                // album title.
                bundle.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), singerAlbum.getImageUrl(), 1, true));
                bundle.putString("mTitle", singerAlbum.getTitle());
                bundle.putString("mTitleClass", singerAlbum.getTitle());
                bundle.putInt("singerid", singerAlbum.getSingerId());
                bundle.putBoolean("flag_new_instance", true);
                startFragment(AlbumDetailFragment.class, bundle);
            }
        }
    }

    public void onEventMainThread(com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent event) {
        // Marks a purchase as pending so the next showSongs result is skipped, then reloads after
        // 500 ms.
        if (detailData != null) {
            isBuyPending = true;
            workHandler.removeMessages(HANDLER_DATE_LOADING);
            workHandler.sendEmptyMessageDelayed(HANDLER_DATE_LOADING, 500);
        }
    }

    public void updateFavoriteCount(boolean isFav, long count) {

        // Forwards directly to the list delegate, so it expects the list to exist.
        contentDelegate.updateFavStatus(isFav, count);
    }


    public boolean isFavorited() {
        // False until the list exists.
        if (contentDelegate == null)
            return false;
        return contentDelegate.isFavSelected();
    }

    public long getFavoriteCount() {
        // 0 until the list exists.
        if (contentDelegate == null)
            return 0;
        return contentDelegate.getFavNum();
    }

    /** The number of songs in the album's list; 0 before they load. */
    private int getPlaylistTrackCount() {
        if (contentDelegate == null || contentDelegate.getSongs() == null) {
            return 0;
        }
        return contentDelegate.getSongs().size();
    }

    /**
     * True only for a logged-in user with at least one song loaded; the favourite broadcast
     * compares this with the shown state.
     */
    public boolean canFavorite() {
        return UserVipHelper.hasLoginUser() && getPlaylistTrackCount() > 0;
    }

    /**
     * Found in initHeadViews; filled with the blurred cover.
     */
    private ImageView blurBackground;
    /**
     * Current cover blur job, cancelled when a newer cover arrives and in onDestroyView.
     */
    private Subscription bitmapSubscription;

    public void onEventMainThread(CoverBitmapHolder event) {
        // Missing or recycled bitmaps are ignored, so the blur never reads freed pixels.
        if (blurBackground == null || event == null || event.getBitmap() == null ||
                event.getBitmap().isRecycled())
            return;

        // Cancelling the previous job keeps a slower, older blur from replacing a newer cover.
        if (bitmapSubscription != null) {
            bitmapSubscription.unsubscribe();
        }

        bitmapSubscription = Observable.just(event.getBitmap()).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bmp) {
                // RGB_565 has no alpha channel, so the blurred bitmap is converted to ARGB_8888
                // before the fade alpha is applied. The intermediate copy is recycled.
                Bitmap larger = GradientBgUtil.blurScaled(bmp, 30);
                if (larger.getConfig() == Bitmap.Config.RGB_565) {
                    Bitmap argb8888 = GradientBgUtil.toArgb8888(larger);
                    larger.recycle();
                    larger = argb8888;
                }
                GradientBgUtil.applyFadeAlpha(larger);
                return larger;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Bitmap>() {

                    @Override
                    public void onNext(Bitmap blurredCover) {
                        blurBackground.setImageBitmap(blurredCover);
                        if (headerDelegate != null) {
                            // The header redraws its tags after the background changes.
                            headerDelegate.invalidateTags();
                        }
                    }
                });
    }

    public void onPageSelected(int tab, boolean isEditing) {
    }

    @Override
    public String getIdentifier() {
        return "";
    }
}
