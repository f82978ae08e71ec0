package com.zaltatro.android.app.player;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.app.AppPageJumper;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.app.eq.event.EqEffectEvent;
import com.zaltatro.android.app.eq.widget.EqEffectDialog;
import com.zaltatro.android.app.player.domain.ad.event.AdLyricEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncSwitchEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.domain.func.event.async.FuncAsyncEvent;
import com.zaltatro.android.app.player.domain.radio.event.RadioDataEvent;
import com.zaltatro.android.app.player.event.PlayerAvatarViewEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerMessageEvent;
import com.zaltatro.android.app.player.event.ViperTipsHideEvent;
import com.zaltatro.android.app.player.event.async.PlayerQueryEvent;
import com.zaltatro.android.app.player.helper.AvatarRotateHelper;
import com.zaltatro.android.app.player.helper.ViewModeHelper;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.lyric.widget.KGNewLyricView;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.setting.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.ViewUtils;
import com.zaltatro.common.widget.blur.event.BlurDialogEvent;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.dto.sing.accompany.ResponseResult;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.event.LyricSourceChangedEvent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.TraceTaskIds;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Player screen fragment that receives player, lyric, avatar, radio and share events over the
 * event bus and turns them into view, broadcast and handler actions.
 */
@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback, PlayerStateListener,
        com.zaltatro.android.app.player.musicpkg.MusicPackageManager.MusicPackageListener,
        com.zaltatro.android.common.utils.ResultCallback<com.zaltatro.android.app.player.helper.lyric.LyricLoadRequest, Void>,
        com.zaltatro.common.base.BaseListener,
        com.zaltatro.framework.netmusic.data.NetMusicLoader.NetMusicListener {

    public static boolean isEnabled;

    private PlayerSwitchCard switchCard;
    private DoubleClickView doubleClickView;
    private PlayerPanelHost lyricPanel;
    private LyricSelectView.OnLyricSelectListener lyricSelectListener;
    private View contentView;
    private View accompanimentRedDotLayout;
    private ImageView redDotImage;
    private TextView titleText;
    private boolean isLyricInited;
    private LyricSelectView lyricSelectView;
    private RelativeLayout bottomLayout;
    private com.zaltatro.framework.lyric2.LyricManager lyricManager;
    private FragmentHandler mainHandler;
    private PlayerController playerController;
    private boolean hasPendingCommand;
    private com.zaltatro.framework.common.utils.LoopTimer loopTimer;
    private ArrayList<AuthorBaseInfo> authorInfoList;
    private KGNewLyricView lyricView;
    private View lyricContainer2;
    private EqEffectDialog eqDialog;
    private rx.Subscription fullScreenSubscription;
    private rx.Subscription refreshSubscription;
    public ImageView leftImage;
    public ImageView rightImage;
    public View rootView;
    private LyricFailLayout lyricFailLayout;
    private ViewGroup container;
    public boolean isActive = false;
    private boolean isPaused2 = false;
    private int currentPageIndex = 0;
    private String avatarPath = null;
    private boolean isLyricShown = false;
    private boolean isLyricEnabled = true;
    private boolean canShowPrevToast = true;
    private boolean isCoverRotating = false;
    private boolean isActivityVisible = true;
    private Bitmap coverBitmap = null;
    private Bitmap blurBitmap = null;
    /**
     * Starts true so no default cover is loaded until a mode switch clears it.
     */
    private AtomicBoolean avatarChanged = new AtomicBoolean(true);
    private float lyricAlpha = 0.0F;

    /**
     * Restarts the cover rotation with no delay when the scheduled hide runs.
     */
    Runnable coverRefreshTask = new Runnable() {
        @Override
        public void run() {
            AvatarRotateHelper.startRotate(
                    OldPlayerFragment.this.lyricPanel.getAlbumView().getPhotoSwitcher().getRoundImageView(), 0L);
        }
    };
    private boolean hasShownShare = false;

    private String currentHash = null;
    private com.zaltatro.framework.lyric.entity.language.LyricLanguage lyricType =
            com.zaltatro.framework.lyric.entity.language.LyricLanguage.Origin;
    private boolean albumPending = false;
    private boolean isLyricFailNoNetwork = false;
    private boolean isLyricSearchable = true;

    /**
     * All callbacks are empty, so pager show and hide transitions trigger nothing here.
     */
    private class PagerItemListener implements ViewPagerItemLayout.ViewPagerItemListener {
        @Override
        public void onHideStart() {
        }

        @Override
        public void onHideEnd() {

        }

        @Override
        public void onShowStart() {

        }

        @Override
        public void onShowEnd() {

        }
    }


    /**
     * Requests the accompaniment red-dot count for the current song; it returns early without
     * touching the dot when no user id, no current song, or no collection id is available.
     */
    private void loadKtvRedPoint() {
        //判断是否登录
        final long kugouId = com.zaltatro.ktv.android.common.user.KtvUserManager.getUserId();
        // An id of 0 or less means no logged-in user.
        if (kugouId <= 0L) return;
        KGSong song = PlaybackServiceUtil.getCurSong();
        if (song == null) return;
        final KGMusic kgMusic = com.zaltatro.framework.database.MusicDao.queryMusic(song.getMusicHash());
        if (kgMusic == null || TextUtils.isEmpty(kgMusic.getCollectionId())) return;
        new com.zaltatro.ktv.android.protocol.RedPointProtocol(getContext()).request(kugouId, kgMusic.getCollectionId(),
                kgMusic.getSongName(), new com.zaltatro.ktv.android.protocol.RedPointProtocol.Callback() {
            @Override
            public void onSuccess(ResponseResult response) {
                int redPoint = 0;
                if (response != null) {
                    redPoint = response.getRedPointNum();
                }
                if (getMainHandler() != null) {
                    // Removing message 69 first means only the latest red-dot count reaches the
                    // main thread.
                    getMainHandler().removeMessages(69);
                    Message message = getMainHandler().obtainMessage();
                    message.what = 69;
                    message.obj = redPoint;
                    getMainHandler().sendMessage(message);
                }
            }

            @Override
            public void onFail(int errorCode, String msg, com.zaltatro.ktv.android.protocol.base.RequestError info) {
                if (getMainHandler() != null) {
                    getMainHandler().removeMessages(69);
                    Message message = getMainHandler().obtainMessage();
                    message.what = 69;
                    // A failed request posts 0, which hides the red dot rather than keeping an old
                    // count.
                    message.obj = 0;
                    getMainHandler().sendMessage(message);
                }
            }
        });
    }

    private void updateRedDot(int redPoint) {
        // Arrives through the handler after the request, so it does nothing once the fragment is
        // no longer alive.
        if (!isAlive()) return;
        if (redPoint > 0) {
            accompanimentRedDotLayout.setVisibility(View.VISIBLE);
            // 超过10条显示为10+
            if (redPoint > 10) {
                titleText.setText("10+");
                redDotImage.setImageResource(com.zaltatro.viper.R.drawable.kg_red_dot_two_number2);
            } else {
                titleText.setText(String.valueOf(redPoint));
                redDotImage.setImageResource(com.zaltatro.viper.R.drawable.kg_red_dot_single_number);
            }
        } else {
            //无红点
            accompanimentRedDotLayout.setVisibility(View.GONE);
        }
    }

    private void setLyricThemeColor(int color) {
        lyricSelectView.setThemeColor(com.zaltatro.android.tool.ThemeColors.primaryColor);
    }

    private void updateLyricSelectVisibility(View currentPageView) {
        if (lyricSelectView != null) {
            // Shown only when it is the current page and reports itself available.
            boolean isLyricVisible = currentPageView == lyricSelectView;
            if (!lyricSelectView.isAvailable()) {
                isLyricVisible = false;
            }
            ViewUtils.setVisible(lyricSelectView, isLyricVisible);
        }
    }

    public void onEvent(BlurDialogEvent blurDialogEvent) {
        switch (blurDialogEvent.type) {
            case 2:
                blurDialogEvent.setResult(getBlurTargetView());
                break;
            case 3:
                blurDialogEvent.setResult(currentPageIndex);
                break;
            default:
                break;
        }
    }

    public void onEvent(PlayerEvent event) {
        switch (event.what) {
            case 3:
                // data must be a Long here.
                showPlayTimeToast(((Long) event.data).longValue());
                break;
            case 4:
                currentHash = (String) event.data;
                break;
            case 5:
                com.zaltatro.android.app.player.domain.queue.QueueManager.getInstance(getContext()).setDirty(true);
                com.zaltatro.android.app.player.domain.queue.QueueManager.getInstance(getContext()).refresh();
                break;
            case 6:
                showToast(com.zaltatro.viper.R.string.tips_no_song_to_play);
                break;
            case 7:
                // data is either the tip text or an Integer string resource id; any other type
                // throws ClassCastException.
                if (event.data instanceof String) {
                    com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips.show(getContext(), (String) event.data);
                } else {
                    com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips.show(getContext(),
                            getString(((Integer) event.data).intValue()));
                }
                break;
            case 16:
                event.setResult(isLyricViewReady());
                break;
            case 17:
                event.setResult(isLyricViewReady(), getMiniLyricData());
                break;
            case 18:
                // The result is set only when the slide lyric view exists; otherwise the event
                // keeps whatever result it had.
                if (getSlideLyricView2() != null) {
                    event.setResult(getSlideLyricData(), lyricType);
                }
                break;
            case 19:
                refreshFavState();
                break;
            case 21:
                // Without network the whole event is dropped, with no login prompt.
                if (!com.zaltatro.android.netmusic.musicstore.MusicStoreUtil.checkNetwork(getActivity())) {
                    return;
                }
                // User id 0 means not logged in; isPaused2 records that the login page was opened
                // from here.
                if (com.zaltatro.common.environment.CommonEnvManager.getUserId() == 0L) {//未登陆
                    if (DebugLog.isDebug) {
                        DebugLog.d("xyz", "no login ,to login");
                    }
                    KGSystemUtil.startLoginFragment(getActivity(), false, false);
                    isPaused2 = true;
                } else {
                    isPaused2 = false;
                    // When the previous fragment is the chat, finishing returns to it instead of
                    // stacking another one.
                    if (getLastFragment() != null
                            && getLastFragment() instanceof com.zaltatro.android.kuqun.kuqunchat.KuqunChatFragment) {
                        finish();
                    } else {
                        com.zaltatro.android.kuqun.KuqunLauncher.start(this, PlaybackServiceUtil.getCurKuqunInfo(), null, 2);
                    }
                }
                break;
            case 22:
                // Radio mode is set only when the play source type is 2.
                if (PlaybackServiceUtil.getPlaySourceType() == 2) {
                    setPlayerMode("Radio");
                }
                break;
            case 24://是否显示旋转
                event.setResult(isCoverRotating);
                break;
            case 33: {
                // Unboxes data, so it must be a non-null Boolean.
                boolean isShowSharePanelInPlayer = (boolean) event.data;
                playerController.setShareVisible(isShowSharePanelInPlayer);
                break;
            }
            case 34:
                break;
            case 48:
            // 48 and 49 both switch to lyric mode.
            case 49://其他模式改为歌词模式
                switchLyricMode(true, true, false);
                break;
            case 50: // 歌词灯光
                switchLyricMode(false, true, true);
                break;
            case 51: {
                if (DebugLog.isDebug) {
                    DebugLog.d("abc_dev8", "switch photo mode");
                }
                ViewModeHelper.PlayerViewMode viewMode = PlayerState.getViewMode();
                // Taken before any broadcast so apm_begin_time marks the moment the user switched.
                final long startTime = System.currentTimeMillis();
                switch (viewMode) {
                    case FullScreen: {
                        PlaybackServiceUtil.prepareAvatarSwitch();
                        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
                        intent.putExtra("apm_begin_time", startTime);
                        if (DebugLog.isDebug) {
                            DebugLog.e("qa-apm-PlayerFragment",
                                    "onEvent \u7528\u6237\u5207\u6362\u6a21\u5f0f CHANGE_AVATAR_FULL_SCREEN_ACTION " + startTime);
                        }
                        BroadcastSender.send(intent);
                        EventBus.getDefault().post(new PlayerAvatarViewEvent(2));
                        // Must be cleared before scheduleAvatarRestore, or the timer would see no
                        // pending switch and skip the default cover.
                        avatarChanged.set(false);
                        scheduleAvatarRestore();
                        com.zaltatro.framework.avatar.protocol.AvatarModeProtocol.getInstance().reportScreenMode("screen", true);
                        break;
                    }
                    // Album sends both the full-screen and the change_avatar broadcasts and posts
                    // no PlayerAvatarViewEvent, unlike the other modes.
                    case Album: {
                        PlaybackServiceUtil.prepareAvatarSwitch();
                        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
                        intent.putExtra("apm_begin_time", startTime);
                        if (DebugLog.isDebug) {
                            DebugLog.e("qa-apm-PlayerFragment",
                                    "onEvent \u7528\u6237\u5207\u6362\u6a21\u5f0f CHANGE_AVATAR_FULL_SCREEN_ACTION " + startTime);
                        }
                        BroadcastSender.send(intent);
                        BroadcastSender.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                        avatarChanged.set(false);
                        scheduleAvatarRestore();
                        com.zaltatro.framework.avatar.protocol.AvatarModeProtocol.getInstance().reportAvatarMode("avatar", true);
                        break;
                    }
                    // None and Run share one path and send the broadcast without apm_begin_time.
                    case None:
                    case Run:
                        PlaybackServiceUtil.prepareAvatarSwitch();
                        BroadcastSender.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));//通知播服 页面更新
                        EventBus.getDefault().post(new PlayerAvatarViewEvent(2));
                        avatarChanged.set(false);
                        scheduleAvatarRestore();
                        com.zaltatro.framework.avatar.protocol.AvatarModeProtocol.getInstance().reportAvatarMode("avatar", true);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 52:
                event.setResult(lyricPanel.getLyricMode());
                break;
            case 83:
                event.setResult(coverBitmap);
                break;
            case 98:
                openComments();
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceIds.PLAYER_COMMENT));
                break;
            case 128:
                doubleClickView.setEventUp(true);
                break;
            case 130:
                switchCard.resetCard();
                break;
            case 131:
                playerController.hidePopups();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(ViperTipsHideEvent event) {
        View view = getViperArrowView();
        // Hides the arrow only when it is visible, and the tips preference is cleared only if
        // still set.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            CommonSettingPrefs settings = CommonSettingPrefs.getInstance();
            if (settings.isViperTipsShowing()) {
                settings.setViperTipsShowing(false);
            }
        }
    }

    public void onEventMainThread(EqEffectEvent event) {
        EQSettingFragment.EffectCheckResult result = EQSettingFragment.checkEffect(event);
        if (!result.shouldShow()) {
            return;
        }
        // The dialog is created once and reused; its data is replaced on every show.
        if (eqDialog == null) {
            eqDialog = new EqEffectDialog(getContext());
            eqDialog.setCanceledOnTouchOutside(true);
            eqDialog.setListener(eqDialogListener);
        }
        eqDialog.setData(event.id, event.name, event.icon, event.type, result.getTitle(), event.extra, result.getDesc());
        eqDialog.show();
    }

    /**
     * 注册定时刷新回调
     */
    private void scheduleAvatarRestore() {
        // Cancels the previous timer first so only one restore is ever pending; switching modes
        // again within the second restarts the full 1000 ms wait.
        cancelAvatarRestore();
        fullScreenSubscription = rx.Observable
                .b(1000L, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.io())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The switch cleared avatarChanged; if it is still false when the timer
                        // fires, it is set back to true and the default full-screen cover is
                        // loaded, so a switch can never leave the flag cleared.
                        if (!avatarChanged.get()) {
                            avatarChanged.set(true);
                            loadSongCover("default_full_path", false);
                        }
                    }
                });
    }

    /**
     * 注销定时刷新回调
     */
    private void cancelAvatarRestore() {
        if (fullScreenSubscription != null) {
            if (!fullScreenSubscription.isUnsubscribed()) fullScreenSubscription.unsubscribe();
        }
    }

    /**
     * Removing message 7 before the delayed send debounces it: several source changes within a
     * second lead to one run, 1000 ms after the last change.
     */
    public void onEvent(LyricSourceChangedEvent event) {
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        intent.putExtra("source_apm_lyric_load", 6);
        BroadcastSender.send(intent);
        getMainHandler().sendEmptyMessage(73);
        getWorkHandler().removeMessages(7);
        getWorkHandler().sendEmptyMessageDelayed(7, 1000L);
    }

    // 将事件转发给主线程 handler
    public void onEventMainThread(PlayerMessageEvent event) {
        if (getMainHandler() == null) {
            return;
        }
        // Drops any pending message with the same what first, so only the newest message of each
        // kind is ever waiting on the main handler.
        getMainHandler().removeMessages(event.what);

        Object obj = event.getObj();
        // Integer.MIN_VALUE as obj means cancel only: the pending message of this what has just
        // been removed and nothing new is sent.
        if (obj != null && obj instanceof Integer && (Integer) obj == Integer.MIN_VALUE) {
            return;
        }

        Message msg = getMainHandler().obtainMessage(event.what);

        // obj is copied only when non-null, so a null obj leaves the obtained message's obj unset.
        if (event.getObj() != null) {
            msg.obj = event.getObj();
        }

        // Negative arg1 or arg2 is treated as absent and the message keeps its default of 0; for
        // example arg1 -1 gives msg.arg1 0, arg1 3 gives 3.
        if (-1 < event.getArg1()) {
            msg.arg1 = event.getArg1();
        }
        if (-1 < event.getArg2()) {
            msg.arg2 = event.getArg2();
        }
        getMainHandler().sendMessage(msg);
    }

    public void onEvent(PlayerFuncEvent event) {
        // Must run on the main thread; the check compares the main looper with the current looper.
        Preconditions.checkLooper(Looper.getMainLooper(), Looper.myLooper());
        switch (event.what) {
            case 1:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceIds.PLAYER_PLAYLIST));
                PlaybackServiceUtil.getCurMusicWrapper();
                break;
            case 2:
                togglePlayQueue();
                break;
            case 3:
                AppPageJumper.openPlayModeSetting(this, 1, (int) event.getValue());
                break;
            case 5:
                onMoreFuncClick();
                break;
            case 16: {
                // progress drives two opposite fades: controls, title and side images get 1 -
                // progress while rootView gets progress; for example progress 0.25 gives controls
                // 0.75 and rootView 0.25.
                float progress = event.getValue();
                switchCard.setBlurLayoutAlpha(progress);
                float alpha = 1.0F - progress;
                playerController.setTitleAlpha(alpha);
                playerController.setTopAlpha(alpha);
                playerController.setBottomAlpha(alpha);
                playerController.setCtrlAlpha(alpha);
                playerController.setRadioAlpha(alpha);

                leftImage.setAlpha(alpha);
                rightImage.setAlpha(alpha);

                rootView.setAlpha(progress);
                break;
            }
            default:
                break;
        }
    }

    public void onEvent(AdLyricEvent event) {
        switch (event.action) {
            case 1:
                playerController.getLyricAdController().hide();
                playerController.getLyricAdController().reset();
                getPlayerDelegate().showLyricMessage(event.data);
                break;
            case 2:
                getPlayerDelegate().hideLyricMessage();
                break;
            case 3:
                playerController.getLyricAdController().seek();
                break;
            default:
                break;
        }
    }

    public void onEvent(RadioDataEvent event) {
        switch (event.what) {
            case 3: {
                int[] offset = (int[]) event.data;
                playerController.recordManualClick(offset[0], offset[1]);
                break;
            }
            case 48:
                // All views move by the negated offset, so an offset of 120 shifts them up 120 px;
                // the same negated value is kept in lyricAlpha.
                contentView.setTranslationY(-event.offset);
                bottomLayout.setTranslationY(-event.offset);
                lyricSelectView.setTranslationY(-event.offset);
                container.setTranslationY(-event.offset);
                lyricFailLayout.setTranslationY(-event.offset);
                lyricPanel.translate(event.progress, -event.offset);
                lyricAlpha = -event.offset;
                // Passes the positive offset; it becomes the bottom view's margin, truncated to
                // int, so 120.6 gives 120.
                updateBottomMargin(event.offset);
                break;
            default:
                break;
        }
    }

    private void updateBottomMargin(float transY) {
        View bottomView = lyricPanel.getBottomView();
        if (bottomView != null) {
            ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
            // Only PercentRelativeLayout params get the margin; other layout params are left
            // unchanged.
            if (layoutParams != null && layoutParams instanceof PercentRelativeLayout.LayoutParams) {
                ((PercentRelativeLayout.LayoutParams) layoutParams).bottomMargin = (int) transY;
            }
        }
    }

    public void onEvent(FuncSwitchEvent event) {
        Preconditions.checkMainThread();
        switch (event.what) {
            case 1:
                playerController.toggleDesktopLyric();
                break;
            case 2: {
                KGMusicWrapper playingSong1 = PlaybackServiceUtil.getCurMusicWrapper();
                if (playingSong1 != null) {
                    ShareSong entity;
                    if (playingSong1.isMusic()) {
                        entity = ShareSong.fromMusic(playingSong1.getMusic(true));
                    } else {
                        entity = ShareSong.fromFile(playingSong1.getFile());
                    }
                    entity.fromPlayer = true;
                    // Marks the fragment active when a share is launched.
                    isActive = true;
                    entity.source = "13";
                    entity.sourceType = "1";
                    com.zaltatro.framework.share.util.ShareHelper.share(getActivity(), entity);
                }
                // The share view is hidden even when nothing is playing and no share was started.
                postToUiThread(() -> showShareView(false));
                break;
            }
            case 5:
                handleMenuKey();
                break;
            case 6:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceTaskIds.PLAYER_ALL_LIST));
                AppPageJumper.openPlayQueue(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a background thread, so refreshState is called off the main thread.
     */
    public void onEventBackgroundThread(FuncAsyncEvent event) {
        if (event.what == 2) {
            playerController.refreshState();
        }
    }

    /**
     * Runs on a background thread; callers read the values set through setResult.
     */
    public void onEventBackgroundThread(PlayerQueryEvent event) {
        switch (event.what) {
            case 1:
                playerController.hideShareFromPlaybar();
                break;
            case 2:
                event.setResult(playerController.getPlayerMode());
                break;
            case 3: {
                String lyricMode = playerController.getPlayerMode();
                boolean playerFragmentShowing = isPlayerFragmentShowing();
                boolean aBoolean = getPlayerPopLayout().isShowing();
                event.setResult(lyricMode, playerFragmentShowing, aBoolean);
                break;
            }
            case 48:
                event.setResult(getPagePath());
                break;
            case 82:
                event.setResult(blurBitmap);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(PlayerAvatarViewEvent event) {
        // With avatar mode off, every avatar event only starts the lyric animation and the type is
        // ignored.
        if (!CommonSettingPrefs.getInstance().isAvatarModeEnabled()) {
            startLyricAnimation();
            return;
        }
        logPlayer("onEvent--->eventType=" + event.type);
        switch (event.type) {
            case 1:
                stopLyricAnimation();
                break;
            case 2:
                startLyricAnimation();
                break;
            case 3:
                tryPostHideCover((long) event.delay);
                break;
            case 4:
                if (isAlbumPlaying() && !isLyricAlbumMode() && isPlayerFragmentShowing()) {
                    // While playing with the cover shown, rotation pauses and the cover hide is
                    // scheduled; otherwise rotation resumes.
                    if (PlaybackServiceUtil.isPlaying() && isCoverShowing) {
                        pauseCoverRotate();
                        postHideCover((long) event.delay);
                    } else {
                        resumeCoverRotate();
                    }
                }
                // The load-failed flag is cleared for this type whether or not the cover
                // conditions above held.
                AvatarRotateHelper.setLoadFailed(false);
                break;
            case 5:
                if (isAlbumPlaying() && !isLyricAlbumMode() && isPlayerFragmentShowing()) {
                    resumeCoverRotate();
                }
                break;
            case 6://加载失败
                AvatarRotateHelper.setLoadFailed(true);
                startLyricAnimation();
                break;
            case 7:
                // After a failed load, the lyric animation always runs instead of a cover hide.
                if (!AvatarRotateHelper.isLoadFailed()) {
                    if (PlaybackServiceUtil.isPlaying() && isCoverShowing) {
                        tryPostHideCover((long) event.delay);
                    } else {
                        stopLyricAnimation();
                    }
                } else {
                    startLyricAnimation();
                }
                break;
            default:
                break;
        }
    }

    private void tryPostHideCover(long time) {
        // A hide is scheduled only for a playing album, outside lyric album mode, with the player
        // fragment showing.
        if (isAlbumPlaying() && !isLyricAlbumMode()
                && isPlayerFragmentShowing()) {
            postHideCover(time);
        }
    }

    private void pauseCoverRotate() {
        AvatarRotateHelper.pauseRotate();
    }

    private void resumeCoverRotate() {
        // Resumes only a paused rotation, so a rotation already running is not restarted.
        if (lyricPanel.getAlbumView().getPhotoSwitcher().getRoundImageView().isRotatePaused()) {
            AvatarRotateHelper.resumeRotate(lyricPanel.getAlbumView().getPhotoSwitcher().getRoundImageView());
        }
    }

    private void postHideCover(long time) {
        // Removing the task first keeps at most one pending; a later call replaces the earlier
        // delay.
        mainHandler.removeCallbacks(coverRefreshTask);
        mainHandler.postDelayed(coverRefreshTask, time);
    }
}
