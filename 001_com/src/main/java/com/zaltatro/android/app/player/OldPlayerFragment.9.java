package com.zaltatro.android.app.player;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeManager;
import com.zaltatro.android.app.eq.widget.EqWidget;
import com.zaltatro.android.app.playbar.PlaybarHelper;
import com.zaltatro.android.app.player.domain.func.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.domain.menu.QualityMenu;
import com.zaltatro.android.app.player.domain.menu.SpeedMenu;
import com.zaltatro.android.app.player.domain.menu.TimerMenu;
import com.zaltatro.android.app.player.domain.rec.RecAdapter;
import com.zaltatro.android.app.player.event.PlayerColorEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerStatusEvent;
import com.zaltatro.android.app.player.model.BlurRequest;
import com.zaltatro.android.app.player.musicpkg.MusicPackageHelper;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.util.PlayerStatusUtil;
import com.zaltatro.android.app.player.util.PlayerViewUtil;
import com.zaltatro.android.app.player.util.ScreenMode;
import com.zaltatro.android.app.player.util.task.LyricLoadRequest;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.lyric.LyricManager;
import com.zaltatro.android.netmusic.bills.singer.SingerDetailLoader;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.BlurHelper;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.datacollect.event.DataCollectHelper;
import com.zaltatro.common.environment.EnvironmentConfig;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.event.PlayerPageStateEvent;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinColorManager;
import com.zaltatro.common.statistics.StatisticsReporter;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.KGFile;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.lifecycle.event.LifecycleEvent;
import com.zaltatro.framework.lyric.LyricEngine;
import com.zaltatro.framework.netmusic.api.NetMusicHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback,
        PlayerStateListener, MusicPackageHelper.MusicPackageListener,
        ResultCallback<LyricLoadRequest, Void>, BaseListener, NetMusicHelper.NetMusicListener {
    public View rootView;
    public ImageView rightImage;
    public ImageView leftImage;
    private PlayerSwitchCard switchCard;
    private PlayerPanelHost lyricPanel;
    public boolean isActive = false;
    private int currentPageIndex = 0;
    private int currentSongIndex = -1;
    private String avatarPath = null;
    private boolean isCoverRotating = false;
    private boolean isDragging = false;
    private boolean blurDarkened = false;

    private boolean isActivityVisible = true;
    private boolean isFirstLoad = true;
    private boolean isPaused = false;

    private Bitmap blurBitmap = null;
    private Bitmap blurredBitmap = null;

    private boolean hasStopped = false;
    private boolean isLyricVisible = true;
    private boolean albumPending = false;
    private long lastEventTime;
    /**
     * The refresh is skipped when no listen panel exists, so it can be posted at any time.
     */
    private Runnable refreshRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (getListenPanel() != null) refreshListenPanel();
                }
            };
    private PlayerController playerController;
    private MainHandler mainHandler;
    private LyricHandler lyricHandler;
    private PlayerHandler playerHandler;
    private View.OnClickListener clickListener;

    /**
     * This is static, so it is shared by all instances. onPlayPageShown and onPlayPageHidden are
     * the only places here that set it.
     */
    public static boolean isPlayerShown;

    private String currentHash2 = "";
    private boolean lyricPendingFlag = false;
    private boolean isLyricFailNoNetwork = false;
    private boolean isLyricSearchable = true;
    private ViewStub blurStub = null;
    private PromotingSharingView sharingView = null;
    private View emptyView = null;
    private boolean isOverlayShown = false;
    private TextView titleText;
    private ImageButton actionButton;
    private ValueAnimator blurAnimator = null;
    private ValueAnimator bgAnimator = null;
    private AnimatorSet animatorSet = null;
    private RecAdapter recAdapter;
    private Subscription subscription;
    private Subscription blurSubscription;
    private LyricSelectView.OnLyricSelectListener lyricSelectListener;
    private View accompanimentRedDotLayout;
    private View mainView;
    private String currentPlayingHash = null;
    private SingerDetailLoader singerDetailLoader;
    private EqWidget eqWidget;
    private EqPrivilegeManager eqPrivilege;

    private class PagerItemListener implements ViewPagerItemLayout.ViewPagerItemListener {}

    @Override
    public void onFragmentStop() {
        logPlayer("onFragmentStop");
        super.onFragmentStop();
        // While the page is stopped the suffix is 2006. updateSourceIdSuffix sets it back to a
        // 2005-based value on the next resume.
        NetworkUtil.setSourceIdSuffix(2006);
        // When isLyricSearchable is false, this stop skips message 51 and the live room stop. The
        // flag is then reset, so only one stop is ever skipped per time it is cleared.
        if (isLyricSearchable) {
            // Removing before sending keeps at most one message 51 queued, however often stop is
            // called.
            getMainHandler().removeMessages(51);
            getMainHandler().sendEmptyMessage(51);
            this.playerController
                    .getLiveRoomDelegate()
                    .stop();
        } else isLyricSearchable = true;

        hasStopped = true;
        if (singerDetailLoader != null)
            singerDetailLoader.cancel();
    }

    @Override
    public void onFragmentResume() {
        // A suspended fragment skips only this block. The page flags, lyric flags, source suffix
        // and statistics below run on every resume.
        if (!isSuspended()) {
            logPlayer("onFragmentResume");
            isResumed = true;
            LyricEngine.getInstance()
                    .setPageVisible(true);
            super.onFragmentResume();
            DataCollectHelper.record("播放页打开");
            isPaused = false;
            EnvironmentConfig.getInstance()
                    .putInt(82, 1);
            // Removing before sending keeps at most one message 4 pending on the avatar handler.
            getAvatarHandler()
                    .removeMessages(4);
            getAvatarHandler()
                    .sendEmptyMessage(4);
            onPlayPageShown();
            syncPlayModeState();
            reportPageEnter();
            refreshPlayerPage();

            SystemUtils.hideSoftInput(getActivity());

            lastEventTime = System.currentTimeMillis();

            lyricPanel.setOffset(0.0F, false);

            if (PlayerMenuHandler.hasInstance()) {
                PlayerMenuHandler.getInstance()
                        .refreshProgressIfShowing();
            }
            sendApmMessage();
            // The page is marked visible again only if the cover was rotating when the page was
            // left.
            if (isCoverRotating)
                PlayerViewUtil.setPageVisible(getView(), true);
            this.playerController
                    .onPageResume();
            isResumed = true;
            LyricEngine.getInstance()
                    .setPageVisible(true);
            sendRefreshMessage(false);

            showEqPrivilegeDialog();

            if (DebugLog.isEnabled)
                DebugLog.error("dev-log", "播放页-- onFragmentResume");

            PrivilegeManager.getInstance()
                    .checkUpdate();
        }

        // This runs even while suspended, so the network layer always sees the player page as the
        // current page after a resume.
        NetworkUtil.setPageFlag(1, NetworkUtil.pageFlag);
        NetworkUtil.setPageType(1);

        // Status event 3 is posted only when music is playing, the player is not hidden and the
        // device is not at the lock screen.
        if (PlaybackServiceUtil.isPlaying() && !PlayerStatusUtil.isPlayerHidden()) {
            final KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService("keyguard");
            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                EventBus.getDefault()
                        .post(new PlayerStatusEvent(3));
            }
        }

        if (getListenPanel() != null) getListenPanel().onPlayerResume();

        // isActive holds for at most one resume. Every resume clears it.
        if (isActive)
            isActive = false;

        loadLyricFlags();
        updateSourceIdSuffix();
        StatisticsReporter.setPageState(1);

        if (PlaybackServiceUtil.isPlaying()) {
            StatisticsReporter.reportPlaying();
        }

        // Resuming in status 3 while in Run mode refreshes Run mode without the flag set.
        if (PlayerState.status == 3 &&
                PlayerState.getViewMode() == ScreenMode.PlayerViewMode.Run) {
            this.playerController.updateRunMode(false);
        }

        recordListenDuration();

        showHighQualityTip();
    }


    /**
     * This is created lazily on first use and then reused for the fragment's lifetime.
     */
    private EqPrivilegeManager getEqPrivilege() {
        if (eqPrivilege == null) {
            eqPrivilege = new EqPrivilegeManager();
        }
        return eqPrivilege;
    }

    /**
     * The check runs one second after resume on the main handler. Any EQ widget still showing is
     * dismissed before a new one replaces it, so at most one is on screen.
     */
    private void showEqPrivilegeDialog() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getEqPrivilege().shouldShowPrivilegeDialog()) {
                    if (eqWidget != null) {
                        if (eqWidget.isShowing()) {
                            eqWidget.dismiss();
                        }
                    }
                    eqWidget = new EqWidget(getContext(), 4, 3);
                    eqWidget.show();
                }
            }
        }, 1000L);
    }

    @Override
    public void onPersistentFragmentRestart() {
        logPlayer("onPersistentFragmentRestart");
        super.onPersistentFragmentRestart();
    }

    private void updateSourceIdSuffix() {
        final KGMusicWrapper music = PlaybackServiceUtil.getCurrentMusicWrapper();
        String source = "";
        if (music != null && !TextUtils.isEmpty(music.getSourcePath())) {
            source = music.getSourcePath();
        } else {
            source = getSourcePath();
        }
        // Only the second path segment picks the suffix. For example, "a/b/c" gives "b". A source
        // with no "/" splits into one element, so nextSource is "" and none of the contains checks
        // on it can match.
        String[] sourceArray = source.split("/");
        String nextSource = sourceArray.length > 1 ? sourceArray[1] : "";  //二级页面
        // The checks run top to bottom and the first match wins. The personal-centre check matches
        // against the whole path, not just the second segment. When nothing matches, the default
        // 2005 is kept.
        int suffix = 2005;
        if (nextSource.contains("本地音乐"))
            suffix = 200501;
        else if (nextSource.contains("搜索"))
            suffix = 200502;
        else if (nextSource.contains("我喜欢"))
            suffix = 200503;
        else if (nextSource.contains("最近播放"))
            suffix = 200504;
        else if (nextSource.contains("下载管理"))
            suffix = 200505;
        else if (nextSource.contains("乐库"))
            suffix = 200506;
        else if (source.contains("个人中心/收藏歌单") || source.contains("个人中心/自建歌单"))
            suffix = 200507;
        else if (nextSource.contains("电台"))
            suffix = 200508;
        // A suffix is always set here, even when no source path is known.
        NetworkUtil.setSourceIdSuffix(suffix);

        if (DebugLog.isEnabled)
            DebugLog.info("player_dev", "sourceIdSuffix:" + suffix);

    }

    private void onSwipeRightHide() {
        PlayerViewUtil.onSwipeExit(getActivity());
        hidePlayQueue();
        if (DebugLog.isEnabled) DebugLog.debug("右滑时播放列表消失");
        // albumPending is used once. The first swipe exit after it is set traces the pending event
        // and clears it. Later swipes trace the normal exit.
        if (albumPending) {
            albumPending = false;
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(getContext(), EasyTraceIds.PLAYER_SWIPE_EXIT_PENDING));
        } else {
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(getContext(), EasyTraceIds.PLAYER_SWIPE_EXIT).setSource("播放页"));
        }
        this.playerController.updateListenState();
        // The lyric update is scheduled only in status 3 outside Run mode. Run mode is handled
        // separately in onFragmentResume.
        if (PlayerState.status == 3 &&
                PlayerState.getViewMode() != ScreenMode.PlayerViewMode.Run) {
            scheduleLyricUpdate();
        }
    }

    private void syncPlayModeState() {
        // A missing controller is reported but not thrown, so the rest of the resume still runs.
        if (this.playerController != null) {
            this.playerController.setPendingFlag(lyricPendingFlag);
        } else {
            Preconditions.reportError();
        }
        if (getBackgroundHandler() != null)
            getAvatarHandler().sendEmptyMessage(1);
    }

    private void traceFragmentExit() {
        FragmentExitTask.traceFragmentExit(7);
    }

    private void reportPageEnter() {
        AbsFrameworkFragment cf = getCurrentFragment();
        String key = "";
        // When the current fragment is neither type, the trace is sent with an empty source.
        if (cf != null && cf instanceof DelegateFragment) {
            key = "播放页";
        } else if (cf != null && cf instanceof MainFragmentContainer) {
            key = "/主页";
        }

        BackgroundServiceUtil.trace(
                new EasyTraceTask(getApplicationContext(), EasyTraceIds.PLAYER_PAGE_ENTER).setSource(key));

        initEmptyB();

        refreshRecommend();

        lastEventTime = System.currentTimeMillis();

        if (this.playerController != null) {
            this.playerController.updateListenState();
        }
    }

    /**
     * This mirrors onPlayPageShown. Visibility, cover rotation, the static isPlayerShown flag and
     * the page-state event must stay in step between the two.
     */
    private void onPlayPageHidden() {
        PlayerViewUtil.setPageVisible(getView(), false);
        isCoverRotating = false;
        if (DebugLog.isEnabled)
            DebugLog.debug("dev log 去除隐藏房间信息");

        getMainHandler().removeMessages(51);
        playerController.getLiveRoomDelegate()
                .stop();

        EventBus.getDefault()
                .post(new PlayerPageStateEvent(1));
        isPlayerShown = false;
        // Status event 1 is posted only while playing, matching the playing-only event 3 posted on
        // resume.
        if (PlaybackServiceUtil.isPlaying()) {
            EventBus.getDefault()
                    .post(new PlayerStatusEvent(1));
        }

        if (isAlbumPlaying()) {
            PlaybarHelper.setPlaybarVisible(true);
        }

        playerController.onPageHidden();
    }

    private void onPlayPageShown() {
        PlayerViewUtil.setPageVisible(getView(), true);
        isCoverRotating = true;
        onPlayStateChanged(PlayerViewUtil.getPlayState(actionButton));
        reportCustomSingerPhoto(PlayerViewUtil.getPlayState(actionButton));
        PlayerEventBus.post(new PlayerFuncEvent((short) 20));

        // isDragging marks a blur request that is still pending. applyBlurBackground clears it,
        // and passing true delays the blur by 500 ms.
        if (this.isDragging)
            applyBlurBackground(blurredBitmap, blurDarkened,
                    true);

        playPendingMusic();

        EventBus.getDefault()
                .post(new PlayerPageStateEvent(0));
        isPlayerShown = true;

        if (this.playerController == null)
            Preconditions.reportError();
        else this.playerController.onPageShown();

        // isFirstLoad gates the one-time load work done the first time the page is shown.
        if (this.isFirstLoad)
            onPlayPageShownLoad();

        setEqNotified(avatarPath);

        // The recommendation list is refreshed on show only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            if (recAdapter != null)
                recAdapter.notifyDataSetChanged();
        }

        scheduleLyricUpdate2();
    }

    // Plays a song that was queued for the player page before it was opened.
    private void playPendingMusic() {
        // The flag and the parcelable are both cleared before playback starts. A later show
        // therefore never replays the same queued song, even if playback fails.
        if (EnvironmentConfig.getInstance()
                .getBoolean(10050, false)) {
            EnvironmentConfig.getInstance()
                    .putBoolean(10050, false);
            KGMusic music = (KGMusic) EnvironmentConfig.getInstance()
                    .getParcelable(10049);
            EnvironmentConfig.getInstance()
                    .putParcelable(
                            10049,
                            (Parcelable) null);

            if (music != null) {
                // A single-song array is played starting at index 0.
                final KGMusic[] musics = new KGMusic[]{music};
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        PlaybackServiceUtil.playMusics(getActivity(), musics,
                                0, -3L,
                                ((MediaActivity) getActivity()).getPagePath(),
                                getContext().getMusicFeesDelegate());
                    }
                };

                // If the service is not yet bound, the play waits for it. The listener removes
                // itself after the first connect or failure. On failure the queued song is
                // dropped, because the flag was already cleared.
                if (PlaybackServiceUtil.isServiceConnected()) {
                    runnable.run();
                } else {
                    PlaybackServiceUtil.addServiceConnectListener(new PlaybackServiceUtil.ServiceConnectListener() {
                        @Override
                        public void onConnected() {
                            runnable.run();
                            PlaybackServiceUtil.removeServiceConnectListener(this);
                        }

                        @Override
                        public void onConnectFailed() {
                            PlaybackServiceUtil.removeServiceConnectListener(this);
                        }
                    });
                }
            }
        }
    }

    private void refreshPlayerPage() {
        refreshDefaultPanel();
        LyricManager.getInstance()
                .reloadLyric();
        playerController.refreshViews();
    }

    private void resetLyricView() {
        Preconditions.check();
        onPlayStateChanged(PlayerViewUtil.getPlayState(actionButton));
        reportCustomSingerPhoto(PlayerViewUtil.getPlayState(actionButton));
    }

    private void closeOpenMenus() {
        // Each menu is checked and dismissed on its own, so any combination of open menus is
        // closed.
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance()
                .isShowing()) {
            PlayerMenuHandler.getInstance()
                    .dismiss();
        }

        if (MenuManager.hasInstance() && MenuManager.getInstance()
                .isShowing()) {
            MenuManager.getInstance()
                    .dismiss();
        }

        if (QualityMenu.hasInstance() && QualityMenu.getInstance().isShowing()) {
            MenuManager.getInstance()
                    .dismissQualityMenu();
        }

        if (TimerMenu.hasInstance() && TimerMenu.getInstance().isShowing()) {
            MenuManager.getInstance()
                    .dismissTimerMenu();
        }

        if (MenuManager.hasInstance() && SpeedMenu.hasInstance() && SpeedMenu.getInstance().isShowing()) {
            MenuManager.getInstance().dismissSpeedMenu();
        }

    }

    @Override
    protected void onSkinAllChanged() {
        PlayerState.resetSkin();
        // The cover and skin colour are reloaded only when no custom cover is in use, meaning
        // avatarPath is empty or the default marker.
        if (getBackgroundHandler() != null && ("default_full_path".equals(avatarPath) || TextUtils.isEmpty(avatarPath))) {
            refreshCover(true);
            loadSkinColor();
        }

        // Removing before sending keeps a single refresh message 32 pending.
        if (getBackgroundHandler() != null) {
            getAvatarHandler().removeMessages(32);
            getAvatarHandler().sendEmptyMessage(32);
        }
    }

    private void loadSkinColor() {
        // The colour lookup runs on the io scheduler, so the fields below are written and the
        // event is posted off the main thread.
        Observable.just(PlayerViewUtil.getViewMode())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Action1<ScreenMode.PlayerViewMode>() {
                            @Override
                            public void call(ScreenMode.PlayerViewMode mod) {
                                // Album mode is skipped and keeps whatever colours it already has.
                                if (ScreenMode.PlayerViewMode.Album != mod) {
                                    currentSongIndex =
                                            SkinColorManager.getInstance()
                                                    .getColor(
                                                            SkinColorType.PLAYERPAGE_CONTROL);

                                    // A zero control colour leaves the previous colours and posts
                                    // nothing.
                                    if (currentSongIndex == 0) {
                                        return;
                                    }
                                    currentPageIndex =
                                            ImageUtil.getContrastColor(
                                                    currentSongIndex);
                                    // If no contrast colour is found, the colour is adjusted once
                                    // and the contrast is computed again. That second result is
                                    // kept even if it is still zero.
                                    if (0 == currentPageIndex) {
                                        int adjustedColor =
                                                ImageUtil.adjustColor(
                                                        currentSongIndex, 1);
                                        currentPageIndex =
                                                ImageUtil.getContrastColor(
                                                        adjustedColor);
                                    }
                                    PlayerEventBus.post(
                                            new PlayerColorEvent(
                                                    (short) 80,
                                                    Integer.valueOf(
                                                            currentSongIndex)));
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (throwable != null && DebugLog.isEnabled)
                                    DebugLog.error(
                                            "player_dev8", "throwable: " + throwable.getMessage());
                            }
                        });
    }

    public void refreshDefaultPanel() {
        refreshLyricLanguage(true);
    }

    public void setCurrentHash(String source) {
        currentHash2 = source;
    }

    private void savePhotoToSdcard() {
        final String fileName = FileUtil.getFileName(PlaybackServiceUtil.getSingerPhotoPath());
        // Saving works only in modes other than None and Run. Every other case shows the failure
        // toast.
        if (PlayerState.getViewMode() != ScreenMode.PlayerViewMode.None &&
                PlayerState.getViewMode() != ScreenMode.PlayerViewMode.Run) {
            final String destDir = FileUtil.getPhotoSaveDir();
            if (!TextUtils.isEmpty(destDir)) {
                final String path = destDir + File.separator + fileName;
                // An existing file with the same name counts as already saved, so success is shown
                // without copying.
                if (!FileUtil.isFileExist(path)) {
                    FileUtil.copyFile(PlaybackServiceUtil.getSingerPhotoPath(), path);
                    // The copy is checked by looking for the file afterwards. The media scan
                    // broadcast is sent only for a file that actually exists.
                    if (FileUtil.isFileExist(path)) {
                        final Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(new KGFile(path)));
                        BroadcastSender.sendBroadcast(intent);
                        showSuccessedToast(getContext().getResources().getString(com.zaltatro.viper.R.string.player_singer_photo_saved));
                    } else {
                        showFailToast(getContext().getResources().getString(com.zaltatro.viper.R.string.player_singer_save_photo_failed));
                    }
                } else {
                    showSuccessedToast(getContext().getResources().getString(com.zaltatro.viper.R.string.player_singer_photo_saved));
                }
            } else {
                showToast(com.zaltatro.viper.R.string.player_singer_save_photo_failed);
            }
        } else {
            showToast(com.zaltatro.viper.R.string.player_singer_save_photo_failed);
        }
    }

    private boolean isSystemBarVisible() {
        return SystemUtils.isSystemBarVisible(getActivity());
    }

    private void applyBlurBackground(Bitmap bitmap, final boolean storeResult, final boolean delayed) {
        // Any blur still in flight is cancelled, so only the latest request can update the
        // background.
        if (this.blurSubscription != null && !this.blurSubscription.isUnsubscribed()) {
            blurSubscription.unsubscribe();
        }
        BlurRequest request = new BlurRequest();
        request.isEnabled =
                storeResult;
        request.sourceBitmap = bitmap;
        isDragging = false;
        // The pipeline scales and blurs on io, runs applyBlurResult on computation, and touches
        // views only on the main thread. The DESTROY binding stops delivery once the fragment is
        // destroyed.
        this.blurSubscription =
                Observable.just(request)
                        .delay(
                                delayed ? 500L : 0L,
                                TimeUnit.MILLISECONDS,
                                Schedulers.io())
                        .map(
                                new Func1<BlurRequest, BlurRequest>() {
                                    @Override
                                    public BlurRequest call(BlurRequest request) {
                                        Bitmap bitmap = request.sourceBitmap;
                                        // An unusable source is replaced with a small solid-colour
                                        // bitmap so the chain still produces a result.
                                        if (!BitmapUtils.isUsable(bitmap)) {
                                            request.sourceBitmap =
                                                    ImageUtil.createColorBitmap(
                                                            -7829368,
                                                            2,
                                                            2);
                                            bitmap =
                                                    request.sourceBitmap;
                                        }

                                        // The bitmap is downscaled by 8 on each side before
                                        // blurring. For example, 800x600 becomes 100x75, which
                                        // keeps the blur cheap.
                                        Bitmap scaledBitmap =
                                                android.graphics.Bitmap.createScaledBitmap(
                                                        bitmap,
                                                        bitmap.getWidth()
                                                                / 8,
                                                        bitmap.getHeight()
                                                                / 8,
                                                        true);
                                        Bitmap result =
                                                BlurHelper.blur(
                                                        getContext(),
                                                        scaledBitmap,
                                                        5);

                                        request.blurredBitmap = result;
                                        request.isDone = true;
                                        return request;
                                    }
                                })
                        .compose(
                                OldPlayerFragment.this.bindUntilEvent(
                                        LifecycleEvent.DESTROY))
                        .observeOn(Schedulers.computation())
                        .doOnNext(
                                new Action1<BlurRequest>() {
                                    @Override
                                    public void call(BlurRequest resultPair) {
                                        OldPlayerFragment.this.applyBlurResult(resultPair);
                                    }
                                })
                        .compose(
                                OldPlayerFragment.this.bindUntilEvent(
                                        LifecycleEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<BlurRequest>() {
                                    @Override
                                    public void call(BlurRequest response) {
                                        // An unusable result leaves the previous background and
                                        // the stored blurBitmap untouched.
                                        if (BitmapUtils.isUsable(
                                                response.blurredBitmap)) {
                                            blurBitmap = response.blurredBitmap;
                                            switchCard.setPlayerBlurBg(response.blurredBitmap);
                                            lyricPanel.setBlurBackground(response.blurredBitmap);
                                        }

                                        if (isLyricVisible) {
                                            isLyricVisible = false;
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e) {
                                        // Failures are only printed. The background stays as it
                                        // was, and the next call starts a fresh request.
                                        e.printStackTrace();
                                    }
                                });
    }


}
