package com.zaltatro.android.app.player;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeManager;
import com.zaltatro.android.app.eq.widget.EqDialog;
import com.zaltatro.android.app.player.domain.func.event.FuncSwitchEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.domain.menu.PlayerMoreMenu;
import com.zaltatro.android.app.player.domain.menu.PlayerQueueMenu;
import com.zaltatro.android.app.player.domain.menu.PlayerShareMenu;
import com.zaltatro.android.app.player.domain.rec.RecAdapter;
import com.zaltatro.android.app.player.domain.rec.RecDomain;
import com.zaltatro.android.app.player.domain.rec.model.AlbumInfo;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.helper.LyricLoader;
import com.zaltatro.android.app.player.helper.PlayerModes;
import com.zaltatro.android.app.player.helper.PlayerViewUtil;
import com.zaltatro.android.app.player.helper.SongInfoLoader;
import com.zaltatro.android.app.player.model.PlayerSongInfo;
import com.zaltatro.android.app.player.musicpkg.MusicPackageManager;
import com.zaltatro.android.app.player.runmode.player.RunModePlayer;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ImmersionUtil;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.lyric.LyricDisplayManager;
import com.zaltatro.android.stat.PageStatistics;
import com.zaltatro.common.app.debug.TimeTracker;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.environment.EnvStore;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ScreenUtils;
import com.zaltatro.fanxing.event.FanxingEvent;
import com.zaltatro.framework.avatar.entity.AvatarEntity;
import com.zaltatro.framework.common.utils.PeriodicTask;
import com.zaltatro.framework.common.utils.ResultListener;
import com.zaltatro.framework.database.AlbumInfoDao;
import com.zaltatro.framework.database.FavoriteSongDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricRefreshController;
import com.zaltatro.framework.lyric.data.language.LyricLanguage;
import com.zaltatro.framework.netmusic.request.NetMusicRequest;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.event.ServiceEventDispatcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.QualitySettings;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Player page fragment. It switches between the three lyric view modes and keeps the cover, lyric,
 * recommendation and menu views in step with the playback service.
 */
@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements
        PlayerCallback, PlayerStateListener, MusicPackageManager.MusicPackageListener,
        ResultCallback<LyricLoader.LyricLoadRequest, Void>, BaseListener, NetMusicRequest.NetMusicListener {
    public static boolean isPlayerShown = false;

    private DoubleClickView doubleClickView;
    private TextView titleText;
    private View headerView;

    private QueueHandler lyricHandler;
    public boolean isActive = false;

    private boolean isPaused2 = false;
    public ImageView rightImage;
    public ImageView leftImage;
    private PlayerPanelHost lyricPanel;
    private ImageButton actionButton;

    private View lyricContainer2;
    private PlayerImageButton lyricButton;

    public View rootView;
    private PlayerUiHandler apmHandler;
    private FragmentHandler mainHandler;

    private String currentLyricPath = null;
    private String avatarPath = null;
    private PlayerController playerController;

    private PlayerSwitchCard switchCard;
    private HandlerThread handlerThread;
    private SongInfoHandler playerHandler;
    private PlayerBroadcastReceiver broadcastReceiver;
    /**
     * 0 until a start time is recorded.
     */
    private long lastEventTime;

    private boolean isLyricShown = false;
    private boolean isCoverRotating = false;

    private EqPrivilegeManager eqPrivilege;
    private EqDialog eqDialog;

    private RecAdapter recAdapter;

    private boolean isActivityVisible = true;
    private boolean isPaused = false;
    private LyricSelectView lyricSelectView;
    private PeriodicTask loopTimer;
    private boolean isCommentOpened = false;
    private View mainView;

    private LyricFailLayout.LyricFailListener lyricFailListener;
    private PlayerPercentRelativeLayout.PercentLayoutListener percentLayoutListener;
    private LyricSelectView.LyricSelectListener lyricSelectListener;

    private DoubleClickView.DoubleClickListener doubleClickListener = new DoubleClickView.DoubleClickListener() {
        @Override
        public void onSingleClick() {
        }

        @Override
        public void onDoubleClick() {
            // A double tap resets the view only in mode 3. In the other modes this view is hidden.
            if (PlayerState.viewMode == 3) {
                resetPlayerView();
            }
        }
    };
    private String currentLyricText = "";
    private LyricLanguage lyricType = LyricLanguage.Origin;
    private String currentHash2 = "";
    private ServiceEventDispatcher.Listener lyricLoadCallback = new ServiceEventDispatcher.Listener() {};
    /**
     * Holds only 1 or 2, set by the full and normal enter methods. Mode 3 does not change it, so
     * leaving mode 3 returns to whichever of those two was last used.
     */
    private int lastLyricMode = 2;

    private boolean lyricPendingFlag = false;
    private boolean isLoadingSong = false;
    private boolean isLoadingBlur = false;
    private LyricLoader lyricCache = null;
    private ViewStub blurStub = null;
    private View emptyView = null;
    private boolean isOverlayShown = false;
    private ValueAnimator blurAnimator = null;
    private AnimatorSet animatorSet = null;
    private RecDomain recDomain;
    private View accompanimentRedDotLayout;

    /**
     * Loads the cover of the current song on the io scheduler. The emitted item carries no data;
     * the work is the loadSongCover side effect.
     */
    private void preLoadAvatar() {
        rx.e_2.a(new rx.e_2.a_2() {
            @Override
            public void call(Object o) {
                rx.k subscriber = (rx.k) o;
                String avatarPath = PlaybackServiceUtil.getCurrentFullPath();

                // With no player mode, or in run mode, the fixed "default_full_path" is used
                // instead of the current file path.
                if (PlayerState.getMode() == PlayerModes.Mode.None || PlayerState.getMode() == PlayerModes.Mode.Run) {
                    avatarPath = "default_full_path";
                }

                if (DebugLog.isDebug) {
                    DebugLog.debug("ShareLyric", "PlayerFragment-->preLoadAvatar-call,fullPath=" + avatarPath);
                }

                loadSongCover(avatarPath, false);

                subscriber.onNext(subscriber);
                subscriber.onCompleted();
            }
        }).b(Schedulers.io()).l();
    }

    private class PagerItemListener implements ViewPagerItemLayout.ViewPagerItemListener {}

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        logPlayer("onFragmentFirstStart");
        LyricDisplayManager.getInstance().init();
        LyricDisplayManager.getInstance().refresh();
        if (isPlayerFragmentShowing()) {
            if (ImmersionUtil.isEnabled()) {
                // Immersion is applied only when the reported screen height differs from the real
                // screen height.
                if (ScreenUtils.getScreenHeight(getContext()) != ScreenUtils.getRealScreenHeight(getContext())) {
                    ImmersionUtil.apply(getContext(), false, true);
                }
            }
        }
    }

    @Override
    public void onSlideCallback(boolean toLeft) {
        super.onSlideCallback(toLeft);
        logPlayer("onSlideCallback--toleft=" + toLeft);
        if (!toLeft) {
            traceFragmentExit();
        } else {
            if (RunModePlayer.isRunning()) {
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceIds.SLIDE_OUT_RUN_MODE));
            }
            EventBus.getDefault().post(new FanxingEvent(275));
        }
    }

    @Override
    public void onBeforeEnterFragmentCallback(boolean toLeft) {
        logPlayer("onBeforeEnterFragmentCallback--toleft=" + toLeft);
        if (PlaybackServiceUtil.isPlaying()) {
            EventBus.getDefault().post(new PlayerEvent(3, 0));
        } else {
            EventBus.getDefault().post(new PlayerEvent(5, 0));
        }
        // When entering from the right with the card switched, the view goes back to card 1 and
        // the cover indicator is selected.
        if (!toLeft && this.switchCard.isSwitched()) {
            this.switchCard.switchTo(1, false);
            this.playerController.setCoverSelected(true);
            setIndicatorSelected(false);
        }
    }

    private void updateMenuAlbumInfo(boolean showLoading) {
        // Runs only while the player menu is showing. The adapter's cached album info is used
        // first.
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing()) {
            AlbumInfo albumInfo = this.recAdapter.getAlbumInfo();
            if (albumInfo != null) {
                PlayerMenuHandler.getInstance().showAlbumInfo(albumInfo.albumName, showLoading);
            } else {
                // Nothing is cached in the adapter yet, so the album info is loaded
                // asynchronously. Errors are only printed, and the menu keeps whatever it showed
                // before.
                loadAlbumInfoObservable(PlaybackServiceUtil.getCurrentMusicWrapper())
                        .a(AndroidSchedulers.mainThread())
                        .a(new rx.b.b_2() {
                            @Override
                            public void call(Object o) {
                                AlbumInfo albumBean = (AlbumInfo) o;

                                if (DebugLog.isDebug) {
                                    DebugLog.debug("wwhLog", "fill menu album info done : " + (albumBean == null));
                                }

                                // The name is shown only if the adapter still holds album info
                                // when the result arrives on the main thread. Otherwise the menu's
                                // album line is cleared.
                                if (albumBean != null && OldPlayerFragment.this.recAdapter.getAlbumInfo() != null) {
                                    PlayerMenuHandler.getInstance().showAlbumInfo(albumBean.albumName, showLoading);
                                } else {
                                    PlayerMenuHandler.getInstance().clearAlbumInfo();
                                }
                            }
                        }, new rx.b.b_2() {
                            @Override
                            public void call(Object o) {
                                Throwable t = (Throwable) o;
                                t.printStackTrace();
                            }
                        });
            }
        }
    }

    private void updateMenuAlbum(boolean isFav) {
        // Runs only while the menu is showing and the adapter exists.
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing() && recAdapter != null) {
            updateRecInfo(recAdapter.getRecInfo(), isFav);
        }
    }

    private void loadCurrentLyric() {
        KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurrentMusicWrapper();
        // With no song or an empty hash, default info is applied without loading anything.
        if (currentMusic == null || TextUtils.isEmpty(currentMusic.getHash())) {
            applyLyricData(PlayerSongInfo.createDefault());
            return;
        }
        SongInfoLoader.getInstance().load(currentMusic.getHash(), new ResultListener<PlayerSongInfo, Void>() {
            @Override
            public void onResult(PlayerSongInfo lyricData) {
                String hash = PlaybackServiceUtil.getCurrentHash();
                // Only apply the result if it still belongs to the current song
                boolean hashEquals = lyricData != null && !TextUtils.isEmpty(hash) && hash.equals(lyricData.getHash());
                if (hashEquals) {
                    OldPlayerFragment.this.applyLyricData(lyricData);
                } else {
                    OldPlayerFragment.this.applyLyricData(PlayerSongInfo.createDefault());
                }
            }
        });
    }

    private void applyLyricData(PlayerSongInfo lyricData) {
        if (recAdapter != null) {
            recAdapter.setSongInfo(lyricData);
            recAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The parameter is not read: the current wrapper is fetched again when this is called. A null
     * wrapper is filtered out, so the sequence completes without emitting and the subscriber's
     * next callback never runs. The album lookup in the map step runs on the io scheduler.
     */
    @NonNull
    private rx.e_2<AlbumInfo> loadAlbumInfoObservable(KGMusicWrapper currentMusic) {
        return rx.e_2.a(PlaybackServiceUtil.getCurrentMusicWrapper())
                .b(new rx.b.f() {
                    @Override
                    public Object call(Object p1) {
                        return isValid((KGMusicWrapper) p1);

                    }

                    public Boolean isValid(KGMusicWrapper music) {
                        return music != null;
                    }
                })
                .b(Schedulers.io()).d(new rx.b.f() {
                    @Override
                    public Object call(Object p1) {
                        return buildAlbumInfo((KGMusicWrapper) p1);
                    }

                    public AlbumInfo buildAlbumInfo(KGMusicWrapper music) {
                        // The album id comes from the stored avatar row when one exists.
                        // Otherwise, for a local song only, the file's album id string is parsed:
                        // "123" gives 123, while null, empty or non-numeric text gives 0. A
                        // non-local song with no stored row also gets 0.
                        AvatarEntity avatarBean = AlbumInfoDao.query(music.getDisplayName(), music.getHash());
                        int count = 0;
                        if (avatarBean == null) {
                            int tmpCount = 0;
                            if (PlaybackServiceUtil.isCurrentSongLocal()) {
                                KGFile localMusic = PlaybackServiceUtil.getCurrentKGFile();
                                if (localMusic != null) {
                                    try {
                                        tmpCount = Integer.parseInt(localMusic.getAlbumId());
                                    } catch (NumberFormatException nfe) {
                                        // Ignore
                                    }
                                }
                            }
                            count = tmpCount;
                        } else {
                            count = avatarBean.getAlbumId();
                        }

                        return recDomain.createAlbumInfo(music, count);
                    }
                });
    }

    /**
     * The looper is quit and the thread field is cleared only when a looper exists. PlayerState is
     * reset before the superclass teardown, and the EQ dialog is dismissed after it.
     */
    @Override
    public void onDestroyView() {
        logPlayer("onDestroyView");
        BroadcastSender.unregister(this.broadcastReceiver);
        if (this.handlerThread != null) {
            if (this.handlerThread.getLooper() != null) {
                this.handlerThread.getLooper().quit();
                this.handlerThread = null;
            }
        }
        this.playerController.release();
        PlayerMenuHandler.release();
        PlayerResources.release();
        PlayerShareMenu.release();
        PlayerMoreMenu.release();
        PlayerQueueMenu.release();
        EventBus.getDefault().post(new PlayerEvent(2));
        ServiceEventDispatcher.getInstance().unregister((short) 1, this.lyricLoadCallback);
        if (this.loopTimer != null) {
            this.loopTimer.cancel();
        }
        PlayerState.reset();
        super.onDestroyView();
        if (this.eqDialog != null) {
            this.eqDialog.dismiss();
        }
    }

    FragmentHandler getMainHandler() {
        return this.mainHandler;
    }

    // Lazily created on the work looper
    Handler getWorkHandler() {
        // Double-checked creation under the instance lock, so concurrent callers share one handler
        // on the work looper.
        if (this.playerHandler == null) synchronized (this) {
            if (this.playerHandler == null) {
                this.playerHandler = new SongInfoHandler(getWorkLooper(), this);
            }
        }
        return this.playerHandler;
    }

    Handler getSecondaryWorkHandler() {
        if (this.lyricHandler == null) synchronized (this) {
            if (this.lyricHandler == null) {
                this.lyricHandler = new QueueHandler(getWorkLooper(), this);
            }
        }
        return this.lyricHandler;
    }

    Handler getAvatarHandler() {
        if (this.apmHandler == null) {
            // Locks on the class rather than the instance, so it does not contend with the two
            // work-handler getters. This handler runs on the light work looper.
            synchronized (OldPlayerFragment.class) {
                if (this.apmHandler == null) {
                    this.apmHandler = new PlayerUiHandler(getLightWorkLooper(), this);
                }
            }
        }
        return this.apmHandler;
    }

    /**
     * Returns every player view and cache to the empty-song state: cover, lyrics, progress,
     * favourite, recommendations and, if it is open, the menu.
     */
    private void resetPlayerState() {
        if (DebugLog.isDebug) {
            DebugLog.printCallStack("OldPlayerFragment");
        }
        BroadcastSender.send(new Intent("com.zaltatro.android.ACTION_RESET_AVATAR"));
        this.currentLyricPath = null;
        this.avatarPath = null;
        // Pending message 6 is removed before it is sent again, so only one is queued after a
        // reset. Message 5 is only cancelled.
        getAvatarHandler().removeMessages(5);
        LyricManager.getInstance().clear();
        getMainHandler().removeMessages(8);
        getAvatarHandler().removeMessages(6);
        getAvatarHandler().sendEmptyMessage(6);
        refreshCover(true);
        this.playerController.resetViews();
        setBottomViewVisible(false);
        PlayerEventBus.post(new FuncSwitchEvent((short) 48, Boolean.valueOf(false)));
        PlayerEventBus.post(new PlayerFuncEvent((short) 17));
        this.playerController.setSongName(null);
        this.refreshListenPanel();
        updateLyricSelectVisibility(null);
        this.playerController.setSingerName(null);
        this.playerController.setSongTexts(null, null);
        this.playerController.resetProgress();
        this.playerController.setFavorite(false);
        this.playerController.setPlaying(false, true);
        this.playerController.setProgress(0);
        updateLyricFailState(false);
        hideShareLyricGuide(false);
        updateLyricDefaultMsg(false);
        this.recAdapter.setData(null, 1, true);
        this.recAdapter.setSongInfo(PlayerSongInfo.createDefault());
        this.recAdapter.notifyDataSetChanged();
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing()) {
            PlayerMenuHandler.getInstance().reset();
            PlayerMenuHandler.getInstance().clearAlbumInfo();
        }
    }

    /**
     * Posts a pair of values: forBigFans, and whether the song has a favourite row with an id
     * above 0.
     */
    private void updateSongFavoriteState(boolean forBigFans, int musicId, String musicHash) {
        long songId = FavoriteSongDao.queryFavoriteId((long) musicId, musicHash);
        boolean[] favState = new boolean[]{forBigFans, songId > 0};
        PlayerEventBus.post(new FuncSwitchEvent((short) 49, favState));
    }

    public void setIndicatorsEnabled(boolean enabled) {
        PlayerViewUtil.setViewsEnabled(enabled, new View[]{this.leftImage, this.rightImage});
    }

    /**
     * Passing true puts the current drawable on the right image. Passing false puts it on the left
     * image.
     */
    public void setIndicatorSelected(boolean left) {
        this.leftImage.setImageResource(left ? com.zaltatro.viper.R.drawable.ic_player_indicator_common : com.zaltatro.viper.R.drawable.ic_player_indicator_current);
        this.rightImage.setImageResource(left ? com.zaltatro.viper.R.drawable.ic_player_indicator_current : com.zaltatro.viper.R.drawable.ic_player_indicator_common);
    }

    private void setBottomViewVisible(boolean visible) {
        if (this.mainView == null) {
            return;
        }

        if (visible) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            this.mainView.setVisibility(0);
        } else {
            this.mainView.setVisibility(8);
        }
    }

    /**
     * isLyricShown stores the last seen playing state here. The broadcast goes out only when that
     * state changes, and nothing happens while the service is not ready.
     */
    private void notifyPlayStateChanged() {
        if (!PlaybackServiceUtil.isServiceReady()) {
            return;
        }
        if (this.isLyricShown != PlaybackServiceUtil.isPlaying()) {
            BroadcastSender.send(new Intent("com.zaltatro.android.music.playstatechanged"));
        }
        this.isLyricShown = PlaybackServiceUtil.isPlaying();
    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatistics.onPageEnd(getClass().getSimpleName());
        this.getTopFuncView().onHostPause();
        // Background work is paused here only when the fragment is not active. Otherwise
        // onFragmentPause handles it.
        if (!this.isActive) {
            this.pauseBackgroundWork();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PageStatistics.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onFragmentPause() {
        // The fragmentResumed guard makes the body run once per resume. The network mode and the
        // share view are reset on every call.
        if (this.fragmentResumed) {
            super.onFragmentPause();
            this.fragmentResumed = false;
            LyricRefreshController.getInstance().setActive(false);
            this.logPlayer("onFragmentPause");
            this.onPlayPageHidden();
            this.syncPlayModeState();
            this.closeOpenMenus();
            ScreenUtils.hideSoftInput(this.getActivity());
            this.onSwipeRightHide();
            this.recordListenDuration();
            this.pauseBackgroundWork();
            if (this.isCoverRotating) {
                PlayerViewUtil.setViewActive(this.getView(), false);
            }
            EventBus.getDefault().post(new PlayerEvent(1));
            this.playerController.onFragmentPause();
            this.isPaused = true;
            EnvStore.getInstance().put(82, 0);
            this.getAvatarHandler().removeMessages(4);
            this.fragmentResumed = false;
            LyricRefreshController.getInstance().setActive(false);
            this.notifyControllerRefresh();
        }
        NetworkUtil.setMode(0, NetworkUtil.MODE_DEFAULT);
        showShareView(false);
    }

    /**
     * lastEventTime of 0 means no start was recorded, so nothing is counted. The start time is
     * reset even for short spans, so for example a 2500 ms span is dropped, not carried over.
     */
    private void recordListenDuration() {
        if (this.lastEventTime > 0) {
            long duration;
            // Only durations longer than three seconds are recorded
            if ((duration = System.currentTimeMillis() - this.lastEventTime) > 3000) {
                QualitySettings.getInstance().addListenDuration(QualitySettings.getInstance().getCurrentListenType(), duration);
                QualitySettings.getInstance().increaseListenCount(QualitySettings.getInstance().getCurrentListenType());
            }
            this.lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * View modes used here: 1 is full lyric, 2 is normal lyric and 3 is the extra-full lyric mode.
     * With needToggle false, the current mode is only re-applied.
     */
    public void switchLyricMode(boolean toFullLyric, boolean needToggle, boolean isPortrait) {
        QualitySettings mSP = QualitySettings.getInstance();
        if (needToggle) {
            // This branch always enters mode 3. It stores lastLyricMode (1 or 2) as the persisted
            // preference, so the saved setting never records 3.
            if (isPortrait) {
                mSP.setLyricViewMode(this.lastLyricMode);
                this.lyricButton.setVisibility(8);
                this.lyricPanel.setLyricButtonShown(false);
                PlayerState.viewMode = 3;
                EventBus.getDefault().post(new PlayerEvent(4));
                updateLyricLayout(false, true);
            } else {
                // This branch cycles the modes: 1 goes to 2, 2 goes to 1, and 3 returns to
                // lastLyricMode. Any other value leaves the mode unchanged, but the layout is
                // still updated.
                PlayerState.lastViewMode = PlayerState.viewMode;
                switch (PlayerState.viewMode) {
                    case 1: {
                        mSP.setLyricViewMode(2);
                        PlayerState.viewMode = 2;
                        this.lyricButton.setVisibility(8);
                        EventBus.getDefault().post(new PlayerEvent(4));
                        break;
                    }
                    case 2: {
                        mSP.setLyricViewMode(1);
                        PlayerState.viewMode = 1;
                        EventBus.getDefault().post(new PlayerEvent(1));
                        break;
                    }
                    case 3: {
                        this.lyricButton.setVisibility(8);
                        this.lyricPanel.setLyricButtonShown(false);
                        mSP.setLyricViewMode(this.lastLyricMode);
                        PlayerState.viewMode = this.lastLyricMode;
                        if (this.lastLyricMode == 2 && PlayerMenuHandler.hasInstance()) {
                            PlayerMenuHandler.getInstance().refresh();
                        }
                        if (this.lastLyricMode == 2) {
                            EventBus.getDefault().post(new PlayerEvent(4));
                        } else if (this.lastLyricMode == 1) {
                            EventBus.getDefault().post(new PlayerEvent(1));
                        }
                        break;
                    }
                }
                updateLyricLayout(true, true);
            }
        }
        // Modes 1 and 2 clear lyricPendingFlag and mode 3 sets it. A value outside 1 to 3 skips
        // all of this, but the panel is still refreshed below.
        switch (PlayerState.viewMode) {
            case 1: {
                boolean hadPending = this.lyricPendingFlag;
                this.lyricPendingFlag = false;
                this.enterFullLyricStatus();
                if (this.getListenPanel() != null) {
                    this.getListenPanel().setShown(false, true);
                }
                break;
            }
            case 2: {
                boolean hadPending = this.lyricPendingFlag;
                this.lyricPendingFlag = false;
                this.enterNormalLyricStatus();
                if (this.getListenPanel() != null && PlaybackServiceUtil.isPrepared()) {
                    this.getListenPanel().setShown(true, true);
                }
                break;
            }
            case 3: {
                this.hideViperTips();
                this.lyricPendingFlag = true;
                enterXFullLyricStatus();
                hideShareLyricGuide(false);
                break;
            }
        }
        lyricPanel.refresh();
        lyricSelectView.setClickable(true);
        // The auto-hide timer is scheduled only when switching into full lyric.
        if (toFullLyric) {
            this.scheduleAutoHide();
        }
    }

    private void enterXFullLyricStatus() {
        TimeTracker.mark("setXFullLyricStatus");
        PlayerState.viewMode = 3;
        this.playerController.onXFullLyricMode();
        switchCard.setSlidingEnabled(false);
        getDelegate().setFragmentSlidable(this, false);
        PlayerViewUtil.hideViews(new View[]{lyricContainer2});
        // Scrolling to the next song from the lyric view is allowed here except in "KuqunMode".
        lyricPanel.getLyricView().setCanScrollNext(!"KuqunMode".equals(PlayerState.playerMode));
        if (DebugLog.isDebug) {
            DebugLog.verbose("zlx_lyric", "setLanguage: " + 5);
        }
        refreshLyricLanguage(false);
        lyricPanel.onEnterXFull(getActivity());
        updateLyricViews();
        // The first-time flag is cleared only while the player page is showing, so entering the
        // mode off-screen leaves it set.
        if (QualitySettings.getInstance().isXFullLyricFirstTime()) {
            if (this.isPlayerFragmentShowing()) {
                QualitySettings.getInstance().setXFullLyricFirstTime(false);
            }
        }
        // The top margin is 20 dp, converted to pixels for the current display.
        lyricPanel.setTopMargin(PlayerViewUtil.dpToPx(getContext(), 20.0F));
        this.saveLyricOffset();
        setLyricThemeColor(PlayerViewUtil.isVisible(actionButton));
        PlayerViewUtil.syncVisibility(actionButton, accompanimentRedDotLayout);
        this.onPlayStateChanged(false);
        this.setIndicatorsEnabled(false);

        doubleClickView.setVisibility(View.VISIBLE);
        // Removing message 70 before sending it keeps exactly one queued, even when this mode is
        // entered repeatedly.
        this.mainHandler.removeMessages(70);
        this.mainHandler.sendEmptyMessage(70);
        this.lyricPanel.hideOverlay();
        this.lyricPanel.startXFullAnimation();
        TimeTracker.mark("setXFullLyricStatus");
    }

    private void enterFullLyricStatus() {
        TimeTracker.mark("setFullLyricStatus");
        PlayerState.viewMode = 1;
        this.playerController.onFullLyricMode();
        switchCard.setSlidingEnabled(true);
        getDelegate().setFragmentSlidable(this, true);
        lyricPanel.getLyricView().setCanScrollNext(false);
        refreshFavState();
        PlayerViewUtil.showViews(new View[]{lyricContainer2});
        lyricPanel.resetLayout();
        updateLyricViews();
        if (DebugLog.isDebug) {
            DebugLog.verbose("zlx_lyric", "setLanguage: " + 3);
        }
        lyricPanel.setLyricButtonShown(true);
        // The lyric button is shown only when the play queue is non-empty. Otherwise it keeps its
        // previous visibility.
        if (PlaybackServiceUtil.getQueueSize() > 0) {
            lyricButton.setVisibility(View.VISIBLE);
        }
        refreshLyricLanguage(true);
        if (QualitySettings.getInstance().isFullLyricFirstTime()) {
            if (this.isPlayerFragmentShowing()) {
                QualitySettings.getInstance().setFullLyricFirstTime(false);
            }
        }
        this.lastLyricMode = 1;
        this.doubleClickView.setVisibility(View.GONE);
        this.setIndicatorsEnabled(true);
        setLyricThemeColor(PlayerViewUtil.isVisible(actionButton));
        onPlayStateChanged(PlayerViewUtil.isVisible(actionButton));
        lyricPanel.showOverlay();
        if (QualitySettings.getInstance().isFullLyricTipPending()) {
            QualitySettings.getInstance().setFullLyricTipPending(false);
        }
        TimeTracker.mark("setFullLyricStatus");
    }

    private void enterNormalLyricStatus() {
        PlayerState.viewMode = 2;
        this.playerController.onNormalLyricMode();
        this.switchCard.setSlidingEnabled(true);
        this.getDelegate().setFragmentSlidable(this, true);
        this.lyricPanel.getLyricView().setCanScrollNext(false);
        this.refreshFavState();
        this.refreshLyricLanguage(false);
        this.lyricPanel.resetLayout();
        this.updateLyricViews();
        this.lastLyricMode = 2;
        this.lyricButton.setVisibility(View.GONE);
        this.doubleClickView.setVisibility(View.GONE);
        this.setIndicatorsEnabled(true);
        PlayerViewUtil.showViews(new View[]{lyricContainer2});
        setLyricThemeColor(PlayerViewUtil.isVisible(actionButton));
        onPlayStateChanged(PlayerViewUtil.isVisible(actionButton));
        this.lyricPanel.showOverlay();
    }

}
