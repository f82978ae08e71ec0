package com.zaltatro.android.netmusic.bills;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListViewDelegate;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.mymusic.playlist.PlaylistSongAdapter;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectView;
import com.zaltatro.common.dialog8.popdialogs.PopupDialog;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PerfTracker;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.tracker.StatisticsDelegate;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.MagazineRepository;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OldSpecialDetailFragment extends DelegateFragment implements View.OnClickListener, ListViewDelegate.Callback, SwipeDelegate.Host, CollectView, SkinTabView.TabSelector {
    private KGScrollRelateLayout scrollRelateLayout;
    private static final View EMPTY_VIEW = null;
    private SkinMainFramLyout mainFrameLayout;
    protected MagazineRepository repository;

    private String albumName;
    private String albumIntro;
    private ListViewDelegate.Controller loadMoreController;
    private PlaylistSongAdapter songAdapter;
    private final List<KGMusicForUI> musicList;
    private View loadingView;

    PopupDialog popDialog;
    private boolean fromDiscovery;
    private int listType2;

    private static final String TAG = OldSpecialDetailFragment.class.getSimpleName();
    private ListView listView;
    private View emptyView;
    private ListView albumListView;
    private StatisticsDelegate statisticsHelper;
    private boolean forceRefresh;
    private int playlistId;
    private int listData;
    private long listUserId;
    private String playlistName;
    private String coverUrl2;
    private boolean hasCollected;
    private boolean isMenuOpen;
    private boolean isHeaderShown;
    private boolean isListShown;
    private com.zaltatro.android.common.widget.drawable.ScrollAlphaDrawable headDrawableFactory;
    private com.zaltatro.android.common.widget.drawable.ScrollAlphaDrawable moreMenu;
    private Bitmap cachedBitmap;

    private boolean isBannerShown;
    private View headerBackgroundView;
    private ImageView coverImage;
    private int specialId;

    public List<Integer> pendingPlayIndexes;

    private GuestSpecialListEntity guestSpecialList;
    private String guestName;

    View bottomBarView;
    View historyListContainer;
    Long extraId;

    private MagazineEntity magazineEntity;

    private int colorChangeLimit;
    private int headerScrollThreshold;
    private int titleScrollOffset;
    private int lastVisiblePosition;

    private boolean hasSongs;

    private int trackCount;

    private boolean isHeaderCollapsed;

    private boolean albumRefreshed;

    private boolean albumFirstLoad;
    private boolean albumPending;

    private boolean headBgReady;
    private boolean isCollapsed;
    private final Handler uiHandler;

    /**
     * Holds the fragment only weakly, so a queued message does not keep a closed page in memory;
     * once the fragment is collected the message is ignored.
     */
    private static class PlaybackHandler extends Handler {
        private WeakReference<OldSpecialDetailFragment>
                mFragment;

        public PlaybackHandler(OldSpecialDetailFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (this.mFragment != null && this.mFragment.get() != null) {
                        // Queues each pending adapter position for playback, then empties the list
                        // so the same songs are not inserted twice by a later message.
                        for (Integer integer : ((OldSpecialDetailFragment)this.mFragment.get()).pendingPlayIndexes) {
                            KGMusicForUI musicForUI = (KGMusicForUI) ((OldSpecialDetailFragment)this.mFragment.get()).songAdapter.getItem(integer.intValue());
                            try {
                                PlaybackServiceUtil.insertPlay(((OldSpecialDetailFragment)this.mFragment.get()).getContext().getApplicationContext(), musicForUI, false, ((OldSpecialDetailFragment)this.mFragment.get()).getPagePath(), ((OldSpecialDetailFragment)this.mFragment.get()).getContext().getMusicFeesDelegate());
                            } catch (com.zaltatro.common.exceptions.KGPlaybackException e) {
                                e.printStackTrace();
                            }
                        }
                        ((OldSpecialDetailFragment)this.mFragment.get()).pendingPlayIndexes.clear();
                        break;
                    }
            }
        }
    }

    @Override
    public int getTab() {
        return getSwipeViewDelegate().getCurrentTab();
    }

    @Override
    public void setTab(int tab) {
        // The second argument asks the swipe delegate to switch tabs with animation, as a user tap
        // would.
        getSwipeViewDelegate().setCurrentTab(tab, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPagePause in onPause, so each visible stretch of the page is reported
        // under the class's simple name.
        com.zaltatro.android.tracker.PageTracker.onPageResume(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        com.zaltatro.android.tracker.PageTracker.onPagePause(getClass().getSimpleName());
    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        this.isMenuOpen = false;
        this.headBgReady = false;

        // A custom skin supplies its own header, so the blur is cleared with null; otherwise the
        // last cover bitmap is blurred again for the new skin, and nothing happens if no cover has
        // loaded yet.
        if (!com.zaltatro.common.skinpro.profile.SkinProfileUtil.isCustomSkin()) {
            if (this.cachedBitmap != null) {
                blurHeadBackground(this.cachedBitmap);
            }
        } else
            blurHeadBackground(null);
        // The title bar keeps the alpha reached while scrolling; a ratio of 0.5 gives (int) 127.5
        // = 127.
        getTitleDelegate().setBackgroundAlpha((int) (this.moreMenu.getAlphaRatio() * 255.0F));
        // A collapsed header must show the frame background and repaint the tabs in their pinned
        // style, or the new skin would show the expanded look over scrolled content.
        if (this.isHeaderCollapsed) {
            this.mainFrameLayout.showBackground();
            getSwipeViewDelegate().getTabView().updateSkin();
            getSwipeViewDelegate().getTabView().onHeadScroll(this.scrollRelateLayout.getScrollY(), this.scrollRelateLayout.getLimmitHeight(), true);
        } else if (com.zaltatro.common.skinpro.profile.SkinProfileUtil.isCustomSkin()) {
            getSwipeViewDelegate().getTabView().onHeadScroll(this.scrollRelateLayout.getScrollY(), this.scrollRelateLayout.getLimmitHeight(), false);
        }

        if (this.listView != null) {
            this.listView.setSelector(com.zaltatro.common.skinpro.manager.SkinResourceManager.getInstance().getListSelector());
        }
       // Rows are redrawn last so they use the selector and colours of the new skin.
       refreshListOnUiThread();
    }

    public void noOp() {}

    @Override
    public DelegateFragment getHostFragment() {
        return this;
    }

    private class SpecialScrollListener extends KGScrollHeadListener {
        public SpecialScrollListener(KGScrollRelateLayout layout, com.bumptech.glide.l requestManager) {
            super(layout);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            DebugLog.info("wwhLog", "mScrollHead.getScrollY() : ----" + scrollRelateLayout.getScrollY());
            // Each scroll step feeds the same scrollY to both drawables; the menu only starts
            // fading after titleScrollOffset, e.g. scrollY 300 with an offset of 120 gives 180,
            // and anything at or below the offset gives 0.
            headDrawableFactory.setScrollPosition(scrollRelateLayout.getScrollY());
            if (scrollRelateLayout.getScrollY() > titleScrollOffset) {
                moreMenu.setScrollDistance(scrollRelateLayout.getScrollY() - titleScrollOffset);
            } else {
                moreMenu.setScrollDistance(0);
            }
            if (firstVisibleItem <= 0 && scrollRelateLayout.getScrollY() < headerScrollThreshold) {
                View childAt = view.getChildAt(0);
                if (childAt != null && DebugLog.DEBUG) {
                    DebugLog.debug("wwhLog", "view height:" + childAt.getLayoutParams().height);
                }
                if (childAt != null && childAt.getTop() < -colorChangeLimit
                        && colorChangeLimit != 0
                        && scrollRelateLayout.getScrollY() >= headerScrollThreshold) {
                    getTitleDelegate().setTitleVisible(false);
                    if (childAt.getTop() < -headerScrollThreshold && headerScrollThreshold != 0
                            && scrollRelateLayout.getScrollY() >= scrollRelateLayout.getLimmitHeight()) {
                        mainFrameLayout.showBackground();
                        if (getSwipeViewDelegate() != null && getSwipeViewDelegate().getTabView() != null) {
                            getSwipeViewDelegate().getTabView().onHeadScroll(scrollRelateLayout.getScrollY(),
                                    scrollRelateLayout.getLimmitHeight(), true);
                        }
                    } else {
                        mainFrameLayout.hideBackground();
                        if (getSwipeViewDelegate() != null && getSwipeViewDelegate().getTabView() != null) {
                            getSwipeViewDelegate().getTabView().onHeadScroll(scrollRelateLayout.getScrollY(),
                                    scrollRelateLayout.getLimmitHeight(), false);
                        }
                    }
                    isHeaderCollapsed = true;
                } else {
                    getTitleDelegate().setTitleVisible(false);
                    mainFrameLayout.hideBackground();
                    if (getSwipeViewDelegate() != null && getSwipeViewDelegate().getTabView() != null) {
                        getSwipeViewDelegate().getTabView().onHeadScroll(scrollRelateLayout.getScrollY(),
                                scrollRelateLayout.getLimmitHeight(), false);
                    }
                    isHeaderCollapsed = false;
                }
            } else {
                // Once the first row has left the top, the frame background and pinned tabs depend
                // only on whether scrollY has reached the limit height of the scroll layout.
                getTitleDelegate().setTitleVisible(false);
                if (scrollRelateLayout.getScrollY() >= scrollRelateLayout.getLimmitHeight()) {
                    mainFrameLayout.showBackground();
                    getSwipeViewDelegate().getTabView().onHeadScroll(scrollRelateLayout.getScrollY(),
                            scrollRelateLayout.getLimmitHeight(), true);
                } else {
                    mainFrameLayout.hideBackground();
                    getSwipeViewDelegate().getTabView().onHeadScroll(scrollRelateLayout.getScrollY(),
                            scrollRelateLayout.getLimmitHeight(), false);
                }
                isHeaderCollapsed = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Load-more and the locate view only follow the song tab (tab 0), and never while rows
            // are being edited.
            if (!getEditModeDelegate().isEditMode() && getTab() == 0) {
                // AbsListView reports 0 for idle, so any other state counts as scrolling.
                if (scrollState == 0) {
                    loadMoreController.setScrolling(false);
                } else {
                    loadMoreController.setScrolling(true);
                }
                getLocationViewDeleagate().updateData(songAdapter.getDatas());
            }
            // State 1 is a touch scroll; the last visible row is recorded as the drag begins.
            if (scrollState == 1) {
                lastVisiblePosition = view.getLastVisiblePosition();
            }
            if (scrollState == 0) {
                // the list's tag holds the index of the tab it belongs to
                if (((Integer) view.getTag()).intValue() == 0) {
                    // When one list settles, the other tab's list is aligned to it, but only once
                    // the list is shown and has songs.
                    if (isListShown && hasSongs) {
                        alignListScroll(albumListView, ((Integer) view.getTag()).intValue());
                    }
                } else if (isListShown && hasSongs) {
                    alignListScroll(listView, ((Integer) view.getTag()).intValue());
                }
            }
        }
    }

    private class DataLoadHandler extends Handler {
        public DataLoadHandler(Looper paramLooper) {
            super(paramLooper);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            String sourcePath;
            sourcePath = getSourcePath();
            if (DebugLog.DEBUG) {
                DebugLog.debug(TAG, "DelHandler msg.what is " + paramMessage.what + ", source is " + sourcePath);
            }
            switch (paramMessage.what) {
                case 3:
                    if (DebugLog.DEBUG) {
                        DebugLog.debug(TAG, "MSG_LOADDATA_WORK");
                    }
                    // Guards against a second load request while one is in progress; the flag is
                    // cleared at the end of this case.
                    if (isHeaderShown)
                        return;
                    isHeaderShown = true;

                    if (!hasCollected) {
                        // A playlist id of 0 means none was passed in, so it is looked up from the
                        // owner id and list data.
                        if (playlistId == 0) {
                            playlistId = KGPlayListDao.queryPlaylistId(listUserId, listData);
                        }
                        Playlist list = KGPlayListDao.queryPlaylist(playlistId);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("syd", "MSG_LOADDATA_WORK - updateFlag");
                        }

                        // The song count is taken from the stored playlist only when a user is
                        // logged in (user id above 0).
                        if (NetworkUtil.getUserId() > 0L) {
                            if (list != null) {
                                trackCount = list.getSongCount();
                            } else if (KGPlayListDao.queryPlaylist(playlistId) != null) {
                                trackCount = KGPlayListDao.queryPlaylist(playlistId).getSongCount();
                            }
                        }

                        if (list != null)
                            postPlaylistMessage(23, list);
                    }


                    List musicListForUis = new ArrayList();
                    List musicList = musicListForUis;
                    boolean isLocalList = false;
                    if (DebugLog.DEBUG) {
                        DebugLog.debug(TAG, "load from server");
                    }
                    if (SystemUtils.isNetworkAvailable(getContext())) {
                        if ((statisticsHelper != null) && (statisticsHelper.isActive())) {
                            // A forced refresh starts a new statistics session with flag 5; a
                            // normal load only marks the request in the session already open.
                            if (forceRefresh) {
                                forceRefresh = false;
                                statisticsHelper.begin();
                                statisticsHelper.markStart();

                                statisticsHelper.markRequest();
                                statisticsHelper.setFlag(5);
                            } else {
                                statisticsHelper.markRequest();
                            }
                        }

                        // The source path gets one suffix when the guest list belongs to the
                        // logged-in user and the other suffix when it does not; an owner id of 0
                        // adds neither.
                        if ((guestSpecialList != null) && (guestSpecialList.a() != 0L)) {
                            if (guestSpecialList.a() == NetworkUtil.getUserId())
                                sourcePath = sourcePath + "$%&主态";
                            else {
                                sourcePath = sourcePath + "$%&客态";
                            }

                        }

                        if (fromDiscovery) {
                            musicList = loadSongListMusic(listUserId, specialId, ViperUtils.getDeviceTag(), guestName);
                        } else{
                            musicList = loadCloudPlaylistMusic(listUserId, listData, sourcePath);
                        }

                        // Any non-null result, even an empty one, counts as a successful load; a
                        // null result falls back to the empty list so the loop below still runs.
                        if (musicList != null) {
                            isLocalList = true;
                        } else {
                            musicList = musicListForUis;
                        }

                        if ((statisticsHelper != null) && (statisticsHelper.isActive())) {
                            // The result counts as non-empty only when at least one song came
                            // back.
                            statisticsHelper.markResult(isLocalList, (musicList != null) && (musicList.size() > 0));
                            statisticsHelper.markResponse();
                        }
                    } else {
                        if ((statisticsHelper != null) && (statisticsHelper.isActive())) {
                            statisticsHelper.markNoNetwork();
                        }
                        isLocalList = false;
                    }
                    // The statistics session is closed with code 3 whether or not the network was
                    // available.
                    if ((statisticsHelper != null) && (statisticsHelper.isActive()))
                        statisticsHelper.finish(3);

                    if (DebugLog.DEBUG) {
                        DebugLog.debug(TAG, "done loading");

                    }

                    musicListForUis = new ArrayList();

                    String s = "";

                    // The source tag is "6" when the page was opened from search, "1" for a
                    // nonzero list type, and empty otherwise; search takes priority.
                    if ((getArguments() != null) && (getArguments().getBoolean("statis_from_search_key")))
                        s = "6";
                    else if (listType2 != 0) {
                        s = "1";
                    }

                    // Each playlist entry is wrapped for the UI with its playlist id, sort order,
                    // source tag and module id 1013.
                    for (int i = 0; i < musicList.size(); i++) {
                        KGMusicForUI kgMusicForUI = new KGMusicForUI(((KGPlaylistMusic)musicList.get(i)).getMusic());
                        kgMusicForUI.setPlaylistId(((KGPlaylistMusic)musicList.get(i)).getPlaylistId());
                        kgMusicForUI.setMusicSort(((KGPlaylistMusic)musicList.get(i)).getMusicSort());
                        kgMusicForUI.setFromSource(s);
                        kgMusicForUI.moduleId = 1013;
                        musicListForUis.add(kgMusicForUI);
                        if (DebugLog.DEBUG)
                            DebugLog.error("zzm-cus", "musicForUI sourceHash:" + kgMusicForUI.getSourceHash());
                    }

                    if (isLocalList) {
                        isBannerShown = false;

                        // The final list is filled in place because the field is final and the
                        // adapter may hold the same instance.
                        OldSpecialDetailFragment.this.musicList.clear();
                        OldSpecialDetailFragment.this.musicList.addAll(musicListForUis);
                        // Songs already on the device are marked before any UI message is posted,
                        // so the first draw shows them.
                        ScanUtil.markLocalSongs(OldSpecialDetailFragment.this.musicList, false);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug(TAG, "local mark setted");
                        }
                        // Waits for the fragment's first start, so the UI messages below do not
                        // arrive before the views exist.
                        waitForFragmentFirstStart();
                        postMessage(1);
                        postMessage(4);

                    } else {
                        // A failed load shows the banner and posts 9 instead of the list messages.
                        isBannerShown = true;
                        waitForFragmentFirstStart();
                        postMessage(9);

                    }
                    // Clearing isHeaderShown here lets the next load request run.
                    isCollapsed = true;
                    isHeaderShown = false;
                    break;
                case 9:
                    sendMusicListMessage(false);
                    break;
                case 5:
                    if (DebugLog.DEBUG)
                        DebugLog.info("BLUE", "Notice, MSG_LOADING_LIST_DATA called, i've removed the code");
                    break;
                case 12:
                    sendMusicListMessage(true);
                    break;
                case 13:
                    // Messages 13 and 14 both mark local songs again in the current list and
                    // differ only in the UI message they post next.
                    if (OldSpecialDetailFragment.this.musicList != null) {
                        ScanUtil.markLocalSongs(OldSpecialDetailFragment.this.musicList, false);
                        postMessage(18);
                    }
                    break;
                case 14:
                    if (OldSpecialDetailFragment.this.musicList != null) {
                        ScanUtil.markLocalSongs(OldSpecialDetailFragment.this.musicList, false);
                        postMessage(2);
                    }
                    break;
                case 16:
                    // The magazine is fetched on the io scheduler and handled on the main thread;
                    // a failed fetch gives null, and message 26 is posted either way.
                    rx.e_2.a(Long.valueOf(OldSpecialDetailFragment.this.listUserId)).b(Schedulers.io()).d(new rx.b.f() {
                        @Override
                        public Object call(Object o) {
                            return loadMagazine((Long) o);
                        }

                        public MagazineEntity loadMagazine(Long magazineId) {
                            try {
                                magazineEntity = repository.fetchMagazine(specialId, SystemUtils.getClientVersion(getContext()), SystemUtils.getClientChannel(getContext()));
                                return magazineEntity;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }).a(AndroidSchedulers.mainThread()).b(new rx.b.b_2() {
                        @Override
                        public void call(Object o) {
                            onMagazineLoaded((MagazineEntity) o);
                        }

                        public void onMagazineLoaded(MagazineEntity entity) {
                            postMessage(26);
                        }
                    });
                    break;
                case 15:
                    // Only one album load may run at a time; the flag is cleared once the loader
                    // returns.
                    if (albumFirstLoad)
                        return;
                    albumFirstLoad = true;
                    try {
                        // Marks "1" and "2" record elapsedRealtime before the load and after the
                        // result, and the report carries the loader's status info.
                        PerfTracker.start("42213");
                        PerfTracker.mark("42213", "1", String.valueOf(SystemClock.elapsedRealtime()));
                        com.zaltatro.android.netmusic.discovery.loader.SpecialInfoLoader discoveryItemSpecialLoader = new com.zaltatro.android.netmusic.discovery.loader.SpecialInfoLoader(getContext());

                        com.zaltatro.android.netmusic.discovery.DiscoverySpecialInfo discoveryItemSpecial = discoveryItemSpecialLoader.load(OldSpecialDetailFragment.this.specialId);

                        discoveryItemSpecialLoader.release();
                        albumRefreshed = true;
                        albumFirstLoad = false;

                        // Status 1 is the only state in which the album info is handed to the UI.
                        if ((discoveryItemSpecial != null) && (discoveryItemSpecial.status == 1)) {
                            albumPending = false;
                            waitForFragmentFirstStart();
                            if ((uiHandler != null) && (isAlive())) {
                                // Any queued album message is removed first, so the UI receives
                                // only the newest info.
                                uiHandler.removeMessages(19);
                                uiHandler.obtainMessage(19, discoveryItemSpecial).sendToTarget();
                            }

                            discoveryItemSpecial.statInfo.setResult(1);
                            PerfTracker.mark("42213", "2", String.valueOf(SystemClock.elapsedRealtime()));
                            PerfTracker.report("42213", discoveryItemSpecial.statInfo);

                        } else {
                            // Any other result marks the album as pending and posts 9 instead.
                            albumPending = true;
                            waitForFragmentFirstStart();
                            postMessage(9);
                            discoveryItemSpecial.statInfo.setResult(0);
                            PerfTracker.mark("42213", "2", String.valueOf(SystemClock.elapsedRealtime()));
                            PerfTracker.report("42213", discoveryItemSpecial.statInfo);
                        }
                    } catch (Exception ex) {
                        // a failed load leaves the page as it is
                    }
                    break;
            }

        }
    }


}
