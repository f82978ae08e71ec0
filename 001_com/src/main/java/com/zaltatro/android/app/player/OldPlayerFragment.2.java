package com.zaltatro.android.app.player;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import com.zaltatro.android.app.mode.ModeConfig;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.event.CommentCountEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncActionEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncViewEvent;
import com.zaltatro.android.app.player.domain.func.event.SongLoadEvent;
import com.zaltatro.android.app.player.domain.func.view.BottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.TopFuncView;
import com.zaltatro.android.app.player.domain.func.view.ViperArrowTextView;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.domain.menu.FontMenuPanel;
import com.zaltatro.android.app.player.domain.menu.LyricMenuPanel;
import com.zaltatro.android.app.player.domain.menu.SpeedMenuPanel;
import com.zaltatro.android.app.player.domain.radio.PlayerRadioPanel;
import com.zaltatro.android.app.player.event.BroadcastEvent;
import com.zaltatro.android.app.player.event.LyricMakerTipsHideEvent;
import com.zaltatro.android.app.player.event.PlayerFragmentEvent;
import com.zaltatro.android.app.player.musicpkg.MusicPackageManager;
import com.zaltatro.android.app.player.runmode.PlayerRunReadyView;
import com.zaltatro.android.app.player.runmode.RunModeChangeEvent;
import com.zaltatro.android.app.player.runmode.RunModeResetEvent;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.util.LyricLoadTask;
import com.zaltatro.android.app.player.util.PlayerViewUtil;
import com.zaltatro.android.app.player.util.ScreenMode;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.PlayerViewHolder;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.lyric.widget.KGNewLyricView;
import com.zaltatro.android.mymusic.localmusic.LocalMusicManager;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.setting.CommonSettings;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.blur.event.BlurDialogEvent;
import com.zaltatro.common.widget.percent.PercentLayoutHelper;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.framework.common.utils.TaskScheduler;
import com.zaltatro.framework.netmusic.loader.NetMusicLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.framework.common.config.KtvConfig;

import de.greenrobot.event.EventBus;

@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment
        implements PlayerCallback, PlayerStateListener,
        MusicPackageManager.MusicPackageListener,
        ResultCallback<LyricLoadTask.LyricLoadRequest, Void>,
        BaseListener,
        NetMusicLoader.NetMusicListener {
    public static boolean sIsShowing;
    private PlayerSwitchCard switchCard;
    private DoubleClickView doubleClickView;
    private PlayerPanelHost lyricPanel;
    private PlayerPercentRelativeLayout lyricContainer;
    private View contentView;
    private ImageButton actionButton;
    private View accompanimentRedDotLayout;
    private ImageView accompanimentRedDotIcon;//伴唱小红点
    private TextView titleText;
    private boolean isLyricInited;
    private LyricSelectView lyricSelectView;
    private PlayerImageButton lyricButton;
    private RelativeLayout bottomLayout;
    private MainHandler mainHandler;
    private WorkHandler lyricHandler;
    private PlayerReceiver playerReceiver;
    private PlayerUiController playerController;
    private boolean isViewReady;
    private TaskScheduler taskScheduler;
    private KGNewLyricView lyricView;
    private View lyricContainer2;
    public ImageView leftIndicator;
    public ImageView rightIndicator;
    public View rootView;
    public PlayerImageLayout albumBackground;
    public View bottomHolderView;
    private View mainView;
    private LyricFailLayout lyricFailLayout;
    private ViewGroup container;
    public boolean isActive = false;
    private boolean isPaused = false;
    private int currentPageIndex = 0;
    private int currentSongIndex = -1;
    private PlayerViewHolder viewHolder = null;
    private String modeExtraId = null;
    private String modeExtraName = null;
    private boolean isFirstLoad = true;
    private boolean hasResumedOnce = false;
    private boolean isAutoScroll = true;
    private boolean isCommentOpened = false;
    private boolean isAnimationEnabled = true;
    private float lyricOffsetY = 0.0F;
    private boolean isTipsShown = false;
    private boolean albumPending = false;
    private String lastHash = "";
    private boolean isLoadingBlur = false;
    private boolean isLyricFailNoNetwork = false;
    private LyricLoadTask lyricLoadTask = null;

    @Override
    public TopFuncView getTopFuncView() {
        return (TopFuncView) $(com.zaltatro.viper.R.id.player_top_func);
    }

    @Override
    public BottomFuncView getBottomFuncView() {
        return (BottomFuncView) $(com.zaltatro.viper.R.id.player_bottom_func);
    }

    @Override
    public CtrlFuncView getCtrlFuncView() {
        return (CtrlFuncView) $(com.zaltatro.viper.R.id.player_fragment_bottom_holder);
    }

    @Override
    public PlayerFrontLyric getFrontLyric() {
        return (PlayerFrontLyric) $(com.zaltatro.viper.R.id.player_front_lyric);
    }

    @Override
    public PlayerRadioPanel getPlayerRadioPanel() {
        return (PlayerRadioPanel) $(com.zaltatro.viper.R.id.player_radio_panel_root);
    }

    public ViewPagerItemLayout getViewPagerLayout() {
        return lyricPanel.getViewPagerItemLayout();
    }

    @Override
    public PlayerRunReadyView getRunReadyView() {
        return switchCard.getRunReadyContainer();
    }

    @Override
    @Nullable
    public ViperArrowTextView getViperTipsView() {
        ViperArrowTextView viperArrowTextView = (ViperArrowTextView) $(com.zaltatro.viper.R.id.player_viper_tips_view);
        if (!CommonSettings.getInstance().isViperTipsEnabled()) {
            CommonSettings.getInstance().setViperTipsEnabled(false);
            if (viperArrowTextView != null && viperArrowTextView.getVisibility() == View.VISIBLE) {
                viperArrowTextView.setVisibility(View.GONE);
            }
            return null;
        } else {
            if (viperArrowTextView != null) {
                return viperArrowTextView;
            }

            viperArrowTextView = new ViperArrowTextView(getContext());
            viperArrowTextView.setId(com.zaltatro.viper.R.id.player_viper_tips_view);
            PercentRelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, com.zaltatro.viper.R.id.player_top_func);
            lp.addRule(RelativeLayout.ALIGN_LEFT, com.zaltatro.viper.R.id.player_top_func);
            ((PlayerPercentRelativeLayout) getRootContainer()).addView(viperArrowTextView, lp);
            viperArrowTextView.setAlignView($(com.zaltatro.viper.R.id.player_eq_btn));
            return viperArrowTextView;
        }
    }

    @Override
    public ViewGroup getUsbAudioOutGroup() {
        return (ViewGroup) $(com.zaltatro.viper.R.id.usb_audio_out_group);
    }

    private void hideViperTips() {
        View viewViperTips = getViperTipsView();
        if (viewViperTips != null && viewViperTips.getVisibility() == View.VISIBLE) {
            CommonSettings.getInstance().setViperTipsEnabled(false);
            viewViperTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPlayerMode(@PlayerMode String mode) {
        if (isAlbumPlaying()) {
            lyricPanel.getLyricLayout().resetLyric();
        }
        View lyricAreaView = lyricPanel.getLyricAreaView();
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) lyricAreaView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
        switch (mode) {
            case "Normal":
            case "Radio":
                modeExtraId = null;
                modeExtraName = null;
                lyricPanel.setKuqunMode(false);
                info.bottomMarginPercent = 0.0F;
                break;
            case "KuqunMode":
                info.bottomMarginPercent = 0.0F;
                PlayerViewUtil.updateViews(PlayerState.pageType == 2, new View[0]);
                lyricPanel.setKuqunMode("KuqunMode".equals(mode));
                updateLyricViews();
                break;
            default:
                break;
        }
        lyricAreaView.setLayoutParams(layoutParams);
    }

    @Override
    public void setCanScrollNext(boolean canScrollNext) {
        lyricPanel.getViewPager().setCanScrollNext(canScrollNext);
    }

    public void postToUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    public void hideLoadingState() {
        if (isAutoScroll) {
            isAutoScroll = false;
            mainHandler.removeMessages(64);
            dismissProgressDialog();
        }
    }

    private void openComments() {
        String hash = PlaybackServiceUtil.getCurrentHash();
        String filename = PlaybackServiceUtil.getCurrentDisplayName();

        KGMusic music = new KGMusic();
        music.setHash(hash);
        music.setDisplayName(filename);
        if (TextUtils.isEmpty(hash)) {
            showToast(com.zaltatro.viper.R.string.kg_comment_no_support);
            return;
        }

        if (!canOpenComments()) return;

        // Comment info not cached yet: load it first and show progress after a delay
        if (!LocalMusicManager.getInstance().hasCommentInfo(hash)) {
            isAutoScroll = true;
            lyricHandler.removeMessages(5);
            Message msg = lyricHandler.obtainMessage(5, music);
            msg.sendToTarget();
            mainHandler.removeMessages(64);
            mainHandler.sendEmptyMessageDelayed(64, 1000);
            return;
        }
        isCommentOpened = true;
        int type = 3;
        String tag = "";
        CommentsListFragment.startComments("", this, hash, null,
                filename, type, PlaybackServiceUtil.getCurrentMixId(), tag);
    }

    private void initViews() {
        lyricContainer = (PlayerPercentRelativeLayout) $(com.zaltatro.viper.R.id.play_page_id);
        actionButton = (ImageButton) $(com.zaltatro.viper.R.id.player_btn_accompaniment);
        contentView = $(com.zaltatro.viper.R.id.player_btn_accompaniment_layout);
        accompanimentRedDotLayout = $(com.zaltatro.viper.R.id.player_accompaniment_red_dot_layout);
        accompanimentRedDotLayout.setVisibility(View.GONE);
        accompanimentRedDotIcon = (ImageView) $(com.zaltatro.viper.R.id.player_accompaniment_red_dot_icon_iv);
        titleText = (TextView) $(com.zaltatro.viper.R.id.player_accompaniment_red_num_tv);
        container = (ViewGroup) $(com.zaltatro.viper.R.id.player_bottom_half_layout);
        applyAccompanimentPercent(com.zaltatro.viper.R.fraction.player_nor_barrage_switch_lyric_mb);
        lyricSelectView = (LyricSelectView) $(com.zaltatro.viper.R.id.player_btn_lyric_type);
        lyricSelectView.setColorByConfig(true);
        lyricFailLayout = (LyricFailLayout) $(com.zaltatro.viper.R.id.player_lyric_fail_layout);

        lyricButton = (PlayerImageButton) $(com.zaltatro.viper.R.id.player_btn_lyric_menu);
        bottomLayout = (RelativeLayout) $(com.zaltatro.viper.R.id.player_lyric_menu_layout);

        leftIndicator = (ImageView) $(com.zaltatro.viper.R.id.player_indicator_left);
        rightIndicator = (ImageView) $(com.zaltatro.viper.R.id.player_indicator_right);
        rootView = $(com.zaltatro.viper.R.id.player_indicator_group_bottom);
        bottomHolderView = $(com.zaltatro.viper.R.id.player_fragment_bottom_holder);
        doubleClickView = (DoubleClickView) $(com.zaltatro.viper.R.id.player_full_lyric_event_area);
        mainView = $(com.zaltatro.viper.R.id.player_buffering);
        addIgnoredView(bottomHolderView);

        albumBackground = (PlayerImageLayout) $(com.zaltatro.viper.R.id.player_album_background);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) albumBackground.getLayoutParams();
        params.height = 0;
        params.width = 0;
        albumBackground.setLayoutParams(params);

        lyricView = (KGNewLyricView) $(com.zaltatro.viper.R.id.player_fragment_lyric_slide);
        lyricContainer2 = $(com.zaltatro.viper.R.id.player_fragment_lyric_group);
        lyricView.setCanSlide(false);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) lyricView
                .getLayoutParams();
        params2.height = SystemUtils.getScreenSize(getContext())[1] / 3;
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lyricView.setLayoutParams(params2);
        lyricView.setVisibility(View.GONE);
        lyricView.setShadowColor(getResources().getColor(
                com.zaltatro.viper.R.color.share_lyric_selected_item_color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ViewCompat.setLayerType(lyricView, View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void applyAccompanimentPercent(int percentFraction) {
        ViewGroup.LayoutParams accompanimentParams = contentView.getLayoutParams();
        if (accompanimentParams == null ||
                !(accompanimentParams instanceof PercentRelativeLayout.LayoutParams)) return;

        PercentRelativeLayout.LayoutParams percentParams = (PercentRelativeLayout.LayoutParams) accompanimentParams;
        PercentLayoutHelper.PercentLayoutInfo percentInfo = percentParams.getPercentLayoutInfo();

        percentInfo.bottomMarginPercent = PlayerViewUtil.getFraction(getResources(), percentFraction);
    }

    public ViewStub getFontStyleStub() {
        return (ViewStub) $(com.zaltatro.viper.R.id.player_fragment_font_style_stub);
    }

    public ViewStub getSpeedStyleStub() {
        return (ViewStub) $(com.zaltatro.viper.R.id.player_fragment_speed_style_stub);
    }

    public ViewStub getLyricMenuStub() {
        return (ViewStub) $(com.zaltatro.viper.R.id.player_fragment_lyric_menu_stub);
    }

    public PlayerPanelHost getPlayerDelegate() {
        return lyricPanel;
    }

    public void ignoreView(View v) {
        Preconditions.checkNotNull(v);

        addIgnoredView(v);
    }

    public void unignoreView(View v) {
        Preconditions.checkNotNull(v);

        removeIgnoredView(v);
    }

    public void onEventBackgroundThread(BroadcastEvent event) {
        BroadcastSender.send(event.payload);
    }

    public void onEvent(FuncActionEvent event) {
        switch (event.what) {
            case 1:
                albumPending = true;
                finish();
                break;
            case 2:
                playSingerDetail();
                break;
            case 19:
                notifyPlayStateChanged();
                break;
            case 20:
                if (SystemUtils.isRestrictedMode(getContext()) &&
                        !ModeConfig.isBypassEnabled()) {
                    SystemUtils.showRestrictedModeTip(getContext());
                    return;
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceIds.PLAYER_FUNC_ENTRY));
                break;
            case 21:
                boolean movetofirstpage = event.argument == null || !(event.argument instanceof Integer) || (Integer) event.argument != 0;
                hideNewShareHint(movetofirstpage, true);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(RunModeChangeEvent event) {
        if (event.isEnabled()) {
            isAnimationEnabled = true;
            lyricContainer.setAnimatorIntercept(false);
            removeIgnoredView(lyricContainer);
        } else {
            isAnimationEnabled = false;
            lyricContainer.setAnimatorIntercept(true);
            addIgnoredView(lyricContainer);
        }
    }

    public void onEventMainThread(RunModeResetEvent event) {
        playerController.setRunState(0);
    }

    @Override
    public boolean canSlide() {
        return super.canSlide();
    }

    public void onEventMainThread(SongLoadEvent eventObject) {
        switch (eventObject.what) {
            case 17:
                int type = (Integer) eventObject.argument;
                playerController.setLoadingState(PlayerState.getCurrentMode() == ScreenMode.PlayerViewMode.Run ? 4 : type);
                break;
            case 18:
                boolean isCompleteSongList = (Boolean) eventObject.argument;
                playerController.setLoadComplete(isCompleteSongList);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(CommentCountEvent event) {
        if (!TextUtils.isEmpty(event.getHash())) {
            int publishGroup = LocalMusicManager.getInstance().getCommentCount(event.getHash());
            if (event.getHash().equals(PlaybackServiceUtil.getCurrentHash())) {
                playerController.setCommentCount(publishGroup);
            }
        }
        dismissProgressDialog();
    }

    public void onEventMainThread(LyricMakerTipsHideEvent event) {
        if (DebugLog.isEnabled) {
            DebugLog.log("", "onEventMainThread LyricMakerTipsHideEvent");
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLyricVisibility();
            }
        }, 1000);
    }

    public void onEventMainThread(LyricEvent event) {
        switch (event.what) {
            case 0:
                lyricPanel.onLyricMakerStart();
                break;
            case 1:
                lyricPanel.onLyricMakerFinish();
                break;
            case 18:
                playerController.enterLyricMaker();
                break;
        }
    }

    //event bus订阅方法
    public void onEvent(LyricEvent event) {
        switch (event.what) {
            case 16:
                long time = (Long) event.argument;
                playerController.seekLyric(time);

                break;
            case 17:
                if (isFirstLoad) {
                    isFirstLoad = false;
                    applyLyricColor();
                }
                playerController.setLyricData(lyricPanel.getLyricData());

                break;

            case 32:
                if (isLyricFailNoNetwork) {
                    ((LyricFailLayout) getLyricFailLayout()).setLyricFailMode(3);
                    lyricPanel.getLyricLayout().setLyricFailMode(3);
                } else if (isLoadingBlur) {
                    ((LyricFailLayout) getLyricFailLayout()).setLyricFailMode(1);
                    lyricPanel.getLyricLayout().setLyricFailMode(1);
                } else {
                    ((LyricFailLayout) getLyricFailLayout()).setLyricFailMode(2);
                    lyricPanel.getLyricLayout().setLyricFailMode(2);
                }

                lyricPanel.showLyricFailLayout();
                lyricPanel.setLyricFailShown(true);

                if (lyricPanel.isLyricPageShowing()) {
                    lyricPanel.getLyricLayout().refreshFailState();

                    PlayerViewUtil.updateViewsDefault(new View[]{});
                } else {
                    PlayerViewUtil.updateViews(false, new View[]{});

                    long delaytime = 300L;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lyricPanel.getLyricLayout().updateFailState();
                            hideShareLyricGuide(false);
                        }
                    }, delaytime);
                }

                break;

            case 33:
                lyricPanel.resetLyricFailLayout();

                long delaytime = 300L;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLyricVisibility();
                    }
                }, delaytime);

                break;

            default:
                break;
        }
    }

    public void onEventMainThread(FuncViewEvent event) {
        Preconditions.checkEqual(Looper.getMainLooper(), Looper.myLooper());

        switch (event.what) {
            case 96:
                exitSimilarChannel();
                break;
            case 1:
                playerController.refreshFuncViews();
                break;

            case 33:
                resetPlayerState();
                break;
            case 32:
                if (lyricHandler != null) {
                    getAvatarHandler().removeMessages(6);
                    getAvatarHandler().sendEmptyMessage(6);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(PlayerFragmentEvent event) {
        if (event.what == 20) {
            setLyricBitmap((Bitmap) event.argument);
        } else if (event.what == 25) {
            isLyricInited = true;
            Boolean isNetAvailable = NetworkUtil.isNetworkAvailable();
            if (isNetAvailable) {
                PlayerViewUtil.updateViewsDefault(new View[]{});

                int coverOpus = KtvConfig.getInt("keyCoverOpusSwitch", 0);
                if (coverOpus == 1 && lyricHandler != null) {
                    getSecondaryWorkHandler().removeMessages(6);
                    getSecondaryWorkHandler().sendEmptyMessage(6);
                } else {
                    accompanimentRedDotLayout.setVisibility(View.GONE);
                }

                setLyricThemeColor(PlayerViewUtil.getViewColor(actionButton));
                onPlayStateChanged(true);
            }
        } else {
            switch (event.what) {
                case 1:
                    int resId = (Integer) event.argument;
                    showToast(resId);
                    break;
                case 2:
                    boolean isSlide = isPlayerFragmentScrolling();
                    event.setScrolling(isSlide);
                    break;
                case 80:
                    if (PlayerMenuHandler.hasInstance() &&
                            PlayerMenuHandler.getInstance().isMenuShowing()) {
                        PlayerMenuHandler.getInstance().setPanelBackground(currentPageIndex);
                    }
                    if (PlayerMoreMenuHandler.hasInstance() &&
                            PlayerMoreMenuHandler.getInstance().isShowing()) {
                        PlayerMoreMenuHandler.getInstance().setPanelBackground(currentPageIndex);
                    }

                    if (SpeedMenuPanel.hasInstance() &&
                            SpeedMenuPanel.getInstance().isShowing()) {
                        SpeedMenuPanel.getInstance().setPanelBackground(currentPageIndex);
                    }

                    if (FontMenuPanel.hasInstance() &&
                            FontMenuPanel.getInstance().isShowing()) {
                        FontMenuPanel.getInstance().setPanelBackground(currentPageIndex);
                    }

                    playerController.setThemeColor(currentSongIndex);
                    setLyricThemeColor(currentSongIndex);

                    if (LyricMenuPanel.hasInstance() &&
                            LyricMenuPanel.getInstance().isShowing()) {
                        LyricMenuPanel.getInstance().setPanelBackground(currentPageIndex);
                        LyricMenuPanel.getInstance().setThemeColor(currentSongIndex);
                    }

                    EventBus.getDefault().post(new BlurDialogEvent((short) 1));
                    EventBus.getDefault().post(new BlurDialogEvent((short) 4, Integer.valueOf(currentPageIndex)));
                    if (PlayerViewUtil.getViewMode() == ScreenMode.PlayerViewMode.Album) {
                        lyricPanel.setCoverColor(currentPageIndex);
                    } else {
                        lyricPanel.setCoverColor(getResources().getColor(com.zaltatro.viper.R.color.player_cover_color));
                    }
                    break;
                case 81:
                    event.setColors(currentPageIndex, currentSongIndex);
                    break;
                case 82:
                    event.setThemeColor(currentSongIndex);
                    break;

                default:
                    break;
            }
        }
    }
}
