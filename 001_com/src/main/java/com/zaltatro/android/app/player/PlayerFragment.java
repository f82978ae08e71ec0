/*
 * Runs the full-screen player page. It is a lazily built fragment whose swipe pager holds the
 * music, lyric and recommendation pages, and it mirrors playback service state into a
 * PlayerPresenter and into the lyric, cover and buffering views. Service changes arrive as local
 * broadcasts, which ActionReceiver handles, and as event-bus events, which the onEvent methods
 * handle. Slow lookups run on worker handlers: TaskHandler and LyricHandler on the work looper,
 * LightHandler on its own HandlerThread. Each posts its result to UiHandler on the main thread.
 * Avatar changes flow through Rx chains that decode and blur the cover, derive theme colours with
 * Palette and set the page background, while cover mode and player mode live in static
 * PlayerConfig fields that all these paths read and write.
 */
package com.zaltatro.android.app.player;

import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.environment.UserVipHelper;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.palette.graphics.Palette;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.player.bean.AvatarBlurBean;
import com.zaltatro.android.app.player.bean.LyricReportEvent;
import com.zaltatro.android.app.player.bean.ThemeColors;
import com.zaltatro.android.app.player.lyric.LyricFetchResult;
import com.zaltatro.android.app.player.lyric.LyricFetcher;
import com.zaltatro.android.app.player.domain.dlna.DlnaManager;
import com.zaltatro.android.app.player.domain.func.event.FuncActionEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncButtonEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncRefreshEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncStateEvent;
import com.zaltatro.android.app.player.domain.func.event.bitmap.FuncBitmapEvent;
import com.zaltatro.android.app.player.domain.func.event.store.StoreEvent;
import com.zaltatro.android.app.player.domain.func.notify.MetaFinishEvent;
import com.zaltatro.android.app.player.domain.func.view.PlayerQualityLayout;
import com.zaltatro.android.app.player.domain.func.view.ViperBottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.ViperTopFuncView;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.domain.qualitysel.SongQualityDialogHelper;
import com.zaltatro.android.app.player.domain.queue.QueuePanelHelper;
import com.zaltatro.android.app.player.domain.radio.event.RadioCoverEvent;
import com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips;
import com.zaltatro.android.app.player.event.HandlerMessageEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.domain.func.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.event.ExtendedCommandEvent;
import com.zaltatro.android.app.player.event.SingerSongsEvent;
import com.zaltatro.android.app.player.event.query.PlayerStateQueryEvent;
import com.zaltatro.android.app.player.menu.PlayerStyleMenuItem;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpage.delegate.SwipeDelegateHost;
import com.zaltatro.android.app.player.musicpage.event.BufferingEvent;
import com.zaltatro.android.app.player.musicpkg.ListenPromptController;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.recommpage.PlayerRecommendTabLayout;
import com.zaltatro.android.app.player.config.PlayerModeNotifier;
import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerIndicatorView;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.PlayerTipPopup;
import com.zaltatro.android.app.player.view.ScrollablePlayerRelativeLayout;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.NetworkHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.lyric.utils.LanguageUtils;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.MyMusicConfig;
import com.zaltatro.android.mymusic.MyMusicNotifier;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.common.apm.ApmConstants;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.debug.TagTimer;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.base.IPlayerPage;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.maincontainer.MainContainerEvent;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.page.PageCollector;
import com.zaltatro.common.environment.CommonEnv;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.MediaStoreEvent;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.StatisticsReporter;
import com.zaltatro.common.statistics.StatisticsReporter;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.SystemUtil;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.blur.event.BlurDialogEvent;
import com.zaltatro.fanxing.event.FanxingEvent;
import com.zaltatro.framework.avatar.format.AvatarFormat;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.common.utils.SystemObserver;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LyricListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.event.LyricSourceEvent;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric.LyricVisibleManager;
import com.zaltatro.framework.lyric.entiy.LyricListBean;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric2.LyricHeaderMessage;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.SongWrapperUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.CustomSingerPhotoTask;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import com.zaltatro.framework.statistics.easytrace.task.LyricViewTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.TraceTask;
import com.zaltatro.hw.app.pair.IntPair;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.factory.ExtendedMenuFactory;
import com.zaltatro.hw.app.ui.view.TaskStatusPanel;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.app.util.PlayerTipHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;
import com.zaltatro.framework.events.EventBusKeys;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The host of the player pages. The swipe-pager pages call back through PlayerPageHost, the listen
 * panel asks isPanelShowing, and the NetRequestor callbacks at the end start playback of songs
 * that a request has loaded.
 */
@AnimationAccelerate(viewType = 0)
public class PlayerFragment extends KGLazyFragment implements PlayerPageHost,
        ListenPromptController.PanelShowingChecker, IPlayerPage,
        NetRequestor.RequestCallback {
    private static final String TAG = "PlayerFragment";
    /**
     * Static, so it is shared by every instance. showRoomInfo sets it and hideRoomInfo clears it,
     * and LightHandler's download check reads it from its own thread to decide whether to post a
     * MediaStoreEvent.
     */
    public static boolean isPageShown = false;
    /**
     * The fast-blurred cover made by loadBlurBitmap on an io thread. It is sent as the payload of
     * ExtendedCommandEvent 20 and recycled in onDestroyView.
     */
    Bitmap blurBitmap;
    private ViperTopFuncView topFuncView;
    private ViperBottomFuncView bottomFuncView;
    /**
     * The main-thread handler, created in onActivityCreated. The worker handlers send their
     * results here, and setBufferingVisible uses this field directly, so it must exist before any
     * buffering change arrives.
     */
    private UiHandler uiHandler;
    /**
     * Created lazily by taskHandler() on the looper from getWorkLooper(). It runs lyric-info
     * fetches, the tip helper, effect-state reads and singer-song playback.
     */
    private TaskHandler taskHandler;
    /**
     * Created lazily by lightHandler() on lightThread. It is set to null in onDestroyView, so the
     * next lightHandler() call builds a fresh thread and handler.
     */
    private LightHandler lightHandler;
    /**
     * Started by lightLooper() on first use. onDestroyView quits its looper and drops the
     * reference.
     */
    private HandlerThread lightThread;
    /**
     * Created lazily by lyricHandler(). It reads the current file's audio info and retries every 3
     * s until that info is available.
     */
    private LyricHandler lyricHandler;
    private ActionReceiver receiver;
    private View bufferingView;
    private LyricSelectView lyricSelectView;
    /**
     * Audio details of the current file. LyricHandler's message 7 fills it in, and the
     * download-complete broadcast overwrites it when the intent carries a songInfo extra.
     */
    private AudioInfo audioInfo = null;
    /**
     * A metachanged broadcast sets this true. The next buffering_resume_play then schedules the
     * audio-info read once, 500 ms later, and clears it.
     */
    private boolean firstLoad = true;
    private KGFile currentFile = null;
    /**
     * Set true when a share starts from the page (FuncButtonEvent 2). The next onFragmentResume
     * clears it.
     */
    public boolean isSlidingBack = false;
    /**
     * loadAvatarWith moves currentPath here before it stores the new one, so a repeat of the same
     * path can skip the decode and blur.
     */
    private String previousPath = null;
    /**
     * The last requested avatar path: a file path, the "default_full_path" sentinel, or null after
     * resetPlayer.
     */
    private String currentPath = null;
    /**
     * The small blurred bitmap last set as the page background. PlayerFuncEvent 83 queries read
     * it.
     */
    private Bitmap blurredBackground = null;
    /**
     * The source image that applyBlur blurs into the background. It is the decoded avatar, or the
     * album bitmap when the cover style is Album and the default avatar is in use.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * A crop of the blurred cover made in applyPalette. It is posted for the radio and function
     * views and returned to PlayerStateQueryEvent 82.
     */
    private Bitmap smallCoverBitmap = null;
    /**
     * Set by loadBlurBitmap once it has a usable bitmap and cleared by applyBlur. showRoomInfo
     * reruns the blur only while this is true.
     */
    private boolean hasBlurBackground = false;
    /**
     * Whether the pending background came from the default avatar outside the Album style. It is
     * passed on to applyBlur as the isDefault flag.
     */
    private boolean blurNeedsMask = false;
    /**
     * True until the first LyricEvent 17. That event applies the default lyric colour once and
     * clears it.
     */
    private boolean lyricFirstShow = true;
    /**
     * Set through setLyricFlags. While true, the lyric view is GONE and reportPageView skips
     * unforced reports.
     */
    private boolean lyricHidden = false;
    /**
     * The second flag of setLyricFlags. LyricEvent 32 picks fail mode 1 from it, and it also
     * blocks unforced page-view reports.
     */
    private boolean lyricLoadFail = false;
    /**
     * The third flag of setLyricFlags. It takes priority over lyricLoadFail when LyricEvent 32
     * picks fail mode 3.
     */
    private boolean lyricEmptyFail = false;
    private boolean lyricLoading = false;
    /**
     * A tip popup that shows the file size above the bottom menu. It is created in initLyricState,
     * so showFileSize does nothing before then.
     */
    private PlayerTipPopup fileSizePopup = null;
    private PlayerTipPopup secondaryPopup = null;
    /**
     * Released in onDestroyView.
     */
    private SystemObserver helper;
    private PlayerSwipeTabViewPagerLayout swipePager;
    private PlayerPercentRelativeLayout.OnPreTouchEventListener preTouchListener;
    /**
     * The lyric version on screen now. It starts as Origin, and only applyLanguage changes it,
     * which keeps the pager and the selector in step.
     */
    private LyricVersion lyricLanguage = LyricVersion.Origin;
    private LyricSelectView.OnTypeChangeListener lyricTypeListener;
    /**
     * The root play layout. It takes touches only while pager index 1 is selected, and it receives
     * the composed blurred background.
     */
    private ScrollablePlayerRelativeLayout playPageLayout;
    private TaskStatusPanel taskStatusPanel;
    /**
     * Created in onLazyCreate. Many callbacks here use it without a null check, so they rely on
     * the lazy content existing first.
     */
    private PlayerPresenter presenter;
    /** The page's DLNA output: its device list and the switch back to the phone. */
    private DlnaManager dlnaManager;
    private final String instanceTag = String.valueOf(hashCode());
    /**
     * True between onFragmentPause and the next onFragmentResume. While it is true, LightHandler's
     * message 4 stops rescheduling itself.
     */
    private boolean paused = false;
    /** Between onFragmentResume and onFragmentPause, once the lazy content exists. */
    private boolean isLazyResumed;
    /**
     * buffering_resume_play clears it and play_buffering or startbuffer sets it. On weak networks
     * it decides whether the buffering view is forced on.
     */
    private boolean allowBuffering = true;
    private AtomicBoolean fullScreenAvatarReady = new AtomicBoolean(true);
    /**
     * Created on the first FuncRefreshEvent 1 and reused after that. FuncRefreshEvent 4 dismisses
     * it and drops it.
     */
    private SongQualityDialogHelper qualitySelector;

    /**
     * Writes to the debug log only when DebugLog.DEBUG is set.
     */
    private void log(String msg) {
        if (DebugLog.DEBUG)
            DebugLog.i("playerFramework", "KGLazyFragment-->log," + msg);
    }

    /**
     * The cover mode that leaving mode 3 returns to. switchLyricMode stores it as the setting when
     * it enters or leaves mode 3, and setFullLyricStatus resets it to 1.
     */
    private int defaultLyricMode = 1;
    /**
     * Becomes true on the markLyricShown call made after both translation and transliteration have
     * been seen. metachanged resets all three flags for the new song.
     */
    private boolean allLanguagesShown = false;
    private boolean translationShown = false;
    private boolean transliterationShown = false;
    // True while the lyric is shown in mini mode (lyric state 3)
    private boolean pendingLyricRestore = false;


    /**
     * Wall-clock ms of the last resume or the last recorded interval. recordPlayTime measures from
     * it and then moves it to now.
     */
    private long lastResumeTime;
    /**
     * While false, onKeyDown swallows BACK without leaving the page.
     */
    private boolean backEnabled = true;
    /**
     * Built once by createLyricHeader and then updated in place by updateLyricHeader.
     */
    private LyricHeaderMessage lyricHeaderMessage;
    /**
     * Kept so that the full-screen-avatar broadcast can cancel the preload before it loads the new
     * path.
     */
    private Subscription preloadSubscription;
    /**
     * Kept so that each loadBlurBitmap cancels the previous decode and blur before it starts a new
     * one.
     */
    private Subscription blurSubscription;
    /**
     * Kept so that each applyBlur cancels the previous background pipeline.
     */
    private Subscription bgSubscription;
    /**
     * The singer lookup in flight. It is cancelled on stop and before a new lookup starts.
     */
    private SingerDetailLoader singerDialog;

    /**
     * Builds the lazy content in a fixed order. The pager comes first because initViews reads its
     * lyric-type button, and the presenter comes before initLyricState because that method calls
     * presenter setters. Player state, buffering, play state, EQ icon and lyric language are
     * applied 500 ms later through the decor view's main-thread queue.
     */
    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        setLazyContentView(R.layout.viper_player_fragment);
        enableMvpLayoutLifecycleDelegate();
        enableRxLifeDelegate();
        // Must run before initViews and initLyricState, because both dereference swipePager.
        initSwipePager();
        presenter = new PlayerPresenter(this);
        initViews();
        initListeners();
        bindListeners();
        initLyricState();
        presenter.start();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // initPlayerState forces full-lyric mode (1) whatever cover mode initLyricState
                // applied.
                initPlayerState();
                updateBufferingState();
                if (PlaybackServiceUtil.isPlaying()) {
                    // Only the playing state is pushed here. A paused state keeps the music page's
                    // default.
                    swipePager.getPlayerMusicPage().setPlayingState(true);
                }
                presenter.updateEqIcon();
                // Passing true lets the selector appear if the lyric view already offers more than
                // one version.
                updateLyricLanguage(true);
            }
        }, 500L);
        // Refreshes climax points now, or asks again for them if the meta-changed-finish broadcast
        // has not gone out yet.
        notifyClimax();
        refreshMusicInfo();
    }

    /**
     * Finds the pager and wires two listeners. Page callbacks keep the top indicator, the touch
     * and slide permissions and the page-switch events in step. The lyric-load listener picks the
     * lyric version to show and fills the selector with the versions on offer.
     */
    private void initSwipePager() {
        swipePager = (PlayerSwipeTabViewPagerLayout) $(R.id.player_swipe_tab_viewpager);
        final PlayerIndicatorView playerIndicatorView = getTopFuncView().getPlayerIndicatorView();
        swipePager.initTabs(PlayerFragment.this, new SwipeDelegateHost.SwipeTabSource() {

            // Records whether the last reported scroll state was 0. onPageSelected then moves the
            // indicator at once rather than after a 200 ms delay.
            private boolean atFirstPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "mPlayerSwipeTabViewPagerLayout -->onPageScrolled: "
                            + "position" + position + " positionOffset=" + positionOffset
                            + " positionOffsetPixels=" + positionOffsetPixels);
                }

                // The indicator follows the drag offset so that it moves with the finger.
                playerIndicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                atFirstPage = position == 0;
            }

            @Override
            public void onPageVisible(int position) {
                // Queues the tip helper on the task handler, replacing any pending request.
                refreshMusicInfo();
                playerIndicatorView.setCurrentItem(position);
            }

            @Override
            public void onPageSettled(int curIndex) {
                // A settle is posted as PageSwitchEvent type 2 and a selection as type 1. This
                // fragment reacts only to type 1.
                EventBus.getDefault().post(new PlayerSwipeTabViewPagerLayout.PageSwitchEvent((short) 2, curIndex, swipePager.getViewPagerCount()));
            }

            @Override
            public void onPageSelected(int curIndex) {
                // Only index 1, the page initLyricState opens on, lets the play layout take
                // touches and lets the fragment be slid away. Every other page turns both off.
                if (curIndex == 1) {
                    playPageLayout.setTouchEnabled(true);
                    playPageLayout.setVerticalFadingEdgeEnabled(true);
                    getDelegate().setFragmentSlidable(PlayerFragment.this, true);
                } else {
                    playPageLayout.setTouchEnabled(false);
                    playPageLayout.setVerticalFadingEdgeEnabled(false);
                    getDelegate().setFragmentSlidable(PlayerFragment.this, false);
                }

                if (atFirstPage) {
                    playerIndicatorView.setCurrentItem(curIndex);
                } else {
                    // When the selection did not follow scroll state 0, the indicator is moved 200
                    // ms later, and only if it has not already reached curIndex.
                    playerIndicatorView.postDelayed(() -> {
                        if (playerIndicatorView.getCurrentPos() != curIndex)
                            playerIndicatorView.setCurrentItem(curIndex);
                    }, 200L);
                }
                EventBus.getDefault().post(new PlayerSwipeTabViewPagerLayout.PageSwitchEvent((short) 1, curIndex, swipePager.getViewPagerCount()));
            }
        });

        // Lyric data can report that several versions exist, such as original, translation or
        // transliteration. This listener turns those versions into the selector's list and the
        // version that is shown.
        swipePager.setLyricDataLoadListener(new BaseLyricView.OnLyricDataLoadListener() {
                @Override
                public void onLyricDataLoaded(LyricData lyricData) {
                    if (lyricData != null) {
                        final List<LyricVersion> useTypeList = lyricData.getLanguageVersions();
                        // The view work is posted to the main looper so that it runs on the UI
                        // thread wherever the load callback ran.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // chooseLanguage reads the stored preference for this shape of
                                // version list, and applyLanguage writes it back. The user's last
                                // choice therefore carries over to the next song.
                                applyLanguage(useTypeList, chooseLanguage(useTypeList));
                                setLanguageList(useTypeList);
                                // Counts the version as shown only when the selector is usable,
                                // the pager is still, the page is in full-lyric mode (1) and the
                                // fragment is on screen.
                                if (lyricSelectView.isSelectable() && !swipePager.isScrolling()
                                        && PlayerConfig.defaultCoverMode == 1
                                        && isPlayerFragmentShowing()) {
                                    markLyricShown();
                                }
                                // The selector is offered only in full-lyric mode. Passing null to
                                // updateSelectView hides it.
                                LyricSelectView showLyricSelect = PlayerConfig.defaultCoverMode == 1 ? lyricSelectView : null;
                                updateSelectView(showLyricSelect);
                                updateLyricHeader();
                            }
                        });
                    } else {
                        // No lyric data: the selector lists only Origin.
                        List<LyricVersion> useTypeList = new ArrayList<LyricVersion>(1);
                        useTypeList.add(LyricVersion.Origin);
                        setLanguageList(useTypeList);
                    }
                }
            });
    }


    /**
     * Posts a CardEvent ACTION_UPDATE with the three flags boxed. metachanged calls it with (true,
     * false, false) whenever a song is loaded.
     */
    private void saveRecommendState(boolean isTop, boolean isFloating, boolean needOffset) {
        EventBus.getDefault().post(new PlayerRecommendTabLayout.CardEvent(PlayerRecommendTabLayout.CardEvent.ACTION_UPDATE,
                Boolean.valueOf(isTop), Boolean.valueOf(isFloating), Boolean.valueOf(needOffset)));
    }

    /**
     * Null is ignored. The presenter hears of the mode only when PlayerConfig.setPlayerMode
     * returns true, so repeated calls with the same outcome do not rebuild it.
     */
    public void applyPlayerMode(@PlayerMode String modeName) {
        if (modeName != null) {
            if (PlayerConfig.setPlayerMode(modeName)) {
                presenter.onPlayerModeChanged(modeName);
            }
        }
    }


    /**
     * Creates the UI handler on the main thread and then both worker handlers, starts the avatar
     * preload and registers for broadcasts and bus events. It then queues the first background
     * jobs and asks PlayerUtils for the current mode, whose callback fills in the presenter.
     * uiHandler is created before anything that can post to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiHandler = new UiHandler(this);
        // Called for its side effect: the first call creates the handler on the work looper.
        taskHandler();
        // Called for its side effect: the first call starts the light thread and its handler.
        lightHandler();
        // Loads the last full-screen avatar on an io thread so the background can be ready before
        // the first avatar-changed broadcast.
        preLoadAvatar();
        helper = new SystemObserver(getContext());
        receiver = new ActionReceiver(this);
        // Each action below acts only through its branch in ActionReceiver.onReceive. An action
        // added here without a branch is logged and otherwise ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.dlnavolumechanged");
        filter.addAction("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM");
        filter.addAction("com.zaltatro.android.music.playmodechanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.playbackcomplete");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.meta.had.changed");
        filter.addAction("com.zaltatro.android.buffering_resume_play");
        filter.addAction("com.zaltatro.android.updata_buffering");
        filter.addAction("com.zaltatro.android.music.music_hash_updated");
        filter.addAction("com.zaltatro.android.music.listen_part_changed");
        filter.addAction("com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH");
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.android.music.playbackend");
        filter.addAction("com.zaltatro.android.music.lyrloadsuccess");
        filter.addAction("com.zaltatro.android.music.lyrstartload");
        filter.addAction("com.zaltatro.android.music.lyrloadfail");
        filter.addAction("com.zaltatro.viper.delete_audio_over");
        filter.addAction("com.zaltatro.viper.update_fav_btn_state");
        filter.addAction("com.zaltatro.viper.action.eq.change");
        filter.addAction("com.zaltatro.viper.action.eq.enter");
        filter.addAction("com.zaltatro.viper.action.playback_service_initialized");
        filter.addAction("com.zaltatro.viper.song.change.name.success");
        filter.addAction("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED");
        filter.addAction("com.zaltatro.android.music.avatarfullscreenrepeat");
        filter.addAction("com.zaltatro.android.music.avatarchanged");
        filter.addAction("com.zaltatro.android.music.queuechanged");
        filter.addAction("com.zaltatro.android.reload_queue");
        filter.addAction("com.zaltatro.android.play_buffering");
        filter.addAction("com.zaltatro.viper.action_unicom_proxy_tip");
        filter.addAction("com.zaltatro.android.music.startbuffer");
        filter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        filter.addAction("com.zaltatro.android.turn_on_loading_radio_mode");
        filter.addAction("com.zaltatro.android.turn_off_loading_radio_mode");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.android.dlnafunctionchange");
        filter.addAction("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER");
        filter.addAction("android.kugou.fm.playdata.complete.init");
        filter.addAction("com.zaltatro.viper.dlna_devicestate_change");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("com.zaltatro.viper.action.ACTION_SHOW_PLAY_QUEUE");
        filter.addAction("com.zaltatro.android.action.play_from_h5");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        filter.addAction("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.action.notify_refresh_climax_point");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("com.zaltatro.viper.action.author_base_detail");
        filter.addAction("com.zaltatro.viper.action.usb_audio_output_state_changed");
        BroadcastUtils.registerLocal(receiver, filter);
        // Registers this fragment's onEvent methods. onDestroyView unregisters it from the default
        // EventBus.
        EventBusKeys.register(getActivity().getClassLoader(), PlayerFragment.class.getName(), this);
        // Message 4 starts the self-rescheduling tick, message 1 checks the favourite state,
        // message 2 makes the UI thread reapply the lyric mode and message 6 reads the play queue.
        lightHandler().sendEmptyMessage(4);
        lightHandler().sendEmptyMessage(1);
        lightHandler().sendEmptyMessage(2);
        lightHandler().sendEmptyMessage(6);
        lightHandler().sendEmptyMessage(32);
        // The mode callback applies the resolved mode. For Radio it also sets the channel name,
        // and for Radio or KuqunMode the play mode, before a common refresh.
        PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {
            @Override
            public void onModeResolved(@PlayerMode String modeName) {
                applyPlayerMode(modeName);
                switch (modeName) {
                    case "Radio":
                        PlayerConfig.setPlayerMode("Radio");
                        Channel c = PlaybackServiceUtil.getChannel();
                        if (c != null) {
                            presenter.setChannelName(c.getName());
                        }
                        presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                        presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                        break;
                    case "KuqunMode":
                        PlayerConfig.setPlayerMode("KuqunMode");
                        presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                        break;
                    default:
                        break;
                }
                // Runs for every mode, so Radio queries the song info twice: once in its case and
                // once here.
                presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                updateListenPanel();
                // The audio-info read is restarted only while something is loaded, and
                // removeMessages keeps just one request queued.
                if ((PlaybackServiceUtil.getCurrentWrapper() != null)) {
                    lyricHandler().removeMessages(7);
                    lyricHandler().sendEmptyMessage(7);
                }
                // Posted to the main looper so the presenter's play state is set on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.setPlaying(PlaybackServiceUtil.isPlaying());
                    }
                });
            }
        });
        // Asks the service to reload the lyric. The source tag tells the callers apart: 4 here, 5
        // from listenPlayerMode and 6 from a LyricSourceEvent.
        Intent setLyrModeIntent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        setLyrModeIntent.putExtra("source_apm_lyric_load", 4);
        BroadcastUtils.send(setLyrModeIntent);

        EventBus.getDefault().post(new FanxingEvent(276));
    }


    /**
     * Restarts lyric refreshing from a clean state. If one-key boost is on while the page is
     * showing and the volume is below its maximum, boost is turned off. The DLNA manager is
     * created and started here, which is why its users check for null.
     */
    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        log("onFragmentFirstStart");
        LyricRefreshManager.getInstance().reset();
        LyricRefreshManager.getInstance().startRefresh();

        if (isPlayerFragmentShowing() && AudioPlaybackUtils.isOneKeyBoostEnabled() && PlayerUtils.getCurrentVolume(getContext()) != PlayerUtils.getMaxVolume(getContext())) {
            AudioPlaybackUtils.setOneKeyBoost(getContext(), false, true);
        }

        dlnaManager = new DlnaManager(this);
        dlnaManager.start();
    }

    /**
     * The pause work runs only after a lazy resume, so a pause before the lazy content exists does
     * nothing but record page state 0. It stops the presenter and the refresh tick, records play
     * time and hides the room info.
     */
    @Override
    public void onFragmentPause() {
        if (isLazyResumed) {
            EventBus.getDefault().post(new MainContainerEvent(false, true));
            super.onFragmentPause();
            isLazyResumed = false;
            LyricVisibleManager.getInstance().setForeground(false);
            log("onFragmentPause");
            hideRoomInfo();
            refreshLyricState();
            resetFinish();
            SystemUtil.refreshStatusBar(getActivity());
            // onPauseTasks already records play time. The recordPlayTime call below then finds
            // less than 3 s since the reset and only moves the start time.
            onPauseTasks();
            recordPlayTime();
            if (pageVisible) {
                PlayerUtils.setRoomInfoVisible(getView(), false);
            }
            presenter.stop();
            // Together with removing message 4 below, this stops LightHandler's tick from
            // rescheduling until the next resume.
            paused = true;
            VariableStore.getInstance().putInt(82, 0);
            lightHandler().removeMessages(4);
            isLazyResumed = false;
            LyricVisibleManager.getInstance().setForeground(false);
        }
        CommonEnv.setPageState(0, CommonEnv.PLAYER_PAGE);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (DebugLog.DEBUG)
            DebugLog.d("zlx_guide", "setMenuVisibility: " + menuVisible);
    }

    /**
     * Cancels any singer lookup still loading so its callback cannot open a singer page after the
     * page has stopped.
     */
    @Override
    public void onFragmentStop() {
        log("onFragmentStop");
        super.onFragmentStop();
        UserVipHelper.setInt10082(2006);
        if (singerDialog != null) {
            singerDialog.cancel();
        }
    }

    /**
     * Does the resume work only once the lazy content exists, mirroring onFragmentPause. It sets
     * the flags, restarts the tick, shows room info, traces the resume and refreshes the lyric, EQ
     * and download state. Page state, player state, the listen prompt and statistics are updated
     * whether or not the content exists.
     */
    @Override
    public void onFragmentResume() {
        if (!isLazyPending()) {
            log("onFragmentResume");
            // Passes the service's buffering flag to the presenter before the page counts as
            // resumed.
            updatePresenter(PlaybackServiceUtil.isBuffering(), false);
            isLazyResumed = true;
            EventBus.getDefault().post(new MainContainerEvent(false, false));
            LyricVisibleManager.getInstance().setForeground(true);
            super.onFragmentResume();
            PageCollector.onPageShow("\u64ad\u653e\u9875\u6253\u5f00");
            paused = false;
            VariableStore.getInstance().putInt(82, 1);
            lightHandler().removeMessages(4);
            // Removing message 4 first keeps exactly one tick chain running, however many resumes
            // happen.
            lightHandler().sendEmptyMessage(4);
            showRoomInfo();
            refreshLyricState();
            traceResume();
            presenter.updateEqIcon();
            SystemUtil.refreshStatusBar(getActivity());
            if (swipePager.getLyricPageLayout() != null) {
                swipePager.getLyricPageLayout().onPageResume();
            }
            // The start of the interval that recordPlayTime measures at the next pause or HOME
            // press.
            lastResumeTime = System.currentTimeMillis();
            refreshDownloadState();
            if (pageVisible) {
                PlayerUtils.setRoomInfoVisible(getView(), true);
            }
            presenter.start();
            isLazyResumed = true;
            LyricVisibleManager.getInstance().setForeground(true);
            // Schedules an unforced lyric page-view report 500 ms later. reportPageView drops it
            // if this song was already reported.
            postVisibilityUpdate(false);
            if (DebugLog.DEBUG) {
                DebugLog.e("zzm-log", "\u64ad\u653e\u9875-- onFragmentResume");
            }
            PrivilegeManager.getInstance().refresh();
        }
        CommonEnv.setPageState(1, CommonEnv.PLAYER_PAGE);
        CommonEnv.setPlayerState(1);
        if (PlaybackServiceUtil.isPlaying() && !((KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked()) {
            KeyguardManager mKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        }
        if (getListenPanel() != null) {
            getListenPanel().refreshPrompt();
        }
        if (isSlidingBack) {
            isSlidingBack = false;
        }
        StatisticsReporter.setPageState(1);
        if (PlaybackServiceUtil.isPlaying()) {
            StatisticsReporter.reportPlaying();
        }
        // The effect state is read on the task handler one second later, and its result refreshes
        // the EQ icon.
        scheduleRefresh();

    }

    /**
     * Saves the cover mode under "LyricState". onViewStateRestored reads it back and uses 2 when
     * it is missing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("LyricState", PlayerConfig.defaultCoverMode);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * On a restore while in KuqunMode, resets the static mode to Normal, tells the presenter the
     * old mode name, and then reapplies Radio or KuqunMode once the real mode resolves. It then
     * restores the cover mode and refreshes the song info and listen panel.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if ("KuqunMode".equals(PlayerConfig.playerMode)) {
                String kuqunMode = PlayerConfig.playerMode;
                PlayerConfig.playerMode = "Normal";
                presenter.onPlayerModeChanged(kuqunMode);
                PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {

                    @Override
                    public void onModeResolved(@PlayerMode String modeName) {
                        switch (modeName) {
                            case "Normal":
                                break;
                            case "Radio":
                            case "KuqunMode":
                                PlayerConfig.setPlayerMode(modeName);
                                break;
                        }
                    }
                });
            }

            if (DebugLog.DEBUG) {
                DebugLog.i("zlx_dev8", "onViewStateRestored");
            }
            PlayerConfig.defaultCoverMode = savedInstanceState.getInt("LyricState", 2);
            presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
            presenter.refreshSongInfo();
            updateListenPanel();
        }
    }

    /**
     * Tears down what onActivityCreated and onLazyCreate set up. It recycles the blur bitmap,
     * unregisters the receiver and the bus, quits the light thread, releases the presenter and
     * observer, clears the static bitmap cache and destroys the pager.
     */
    @Override
    public void onDestroyView() {
        log("onDestroyView");
        if (blurBitmap != null) {
            if (!blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
        }
        BroadcastUtils.unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        // Both references are dropped after the quit, so a later lightHandler() call builds a new
        // thread rather than posting to a dead looper.
        if (lightThread != null && lightThread.getLooper() != null) {
            lightThread.getLooper().quit();
            lightThread = null;
            lightHandler = null;
        }
        presenter.release();
        if (helper != null) {
            helper.release();
        }


        PlayerConfig.clearBitmapCache();

        if (swipePager != null && getPlayerMusicTab() != null) {
            swipePager.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Looked up on the first call and cached.
     */
    @Override
    public ViperTopFuncView getTopFuncView() {
        if (topFuncView == null) {
            topFuncView = (ViperTopFuncView) $(R.id.player_top_func);
        }
        return topFuncView;
    }

    /**
     * True only while the page is lazily resumed and its activity reports itself resumed.
     */
    @Override
    public boolean isPlayerActive() {
        return isLazyResumed && ((AbsFrameworkActivity) getActivity()).isActivityResumed();
    }

    @Override
    public boolean canSlide() {
        return super.canSlide();

    }

    /**
     * A slide to the right traces an exit. A slide to the left moves to the lyric page and posts
     * FuncActionEvent 1, the code that onEvent(FuncActionEvent) here turns into finishedByUser and
     * finish().
     */
    @Override
    public void onSlideCallback(boolean toleft) {
        super.onSlideCallback(toleft);
        log("onSlideCallback--toleft=" + toleft);
        if (!toleft) {
            traceSlideExit();
        } else {
            slideToLyric();
            EventPoster.postPlayerEvent(new FuncActionEvent((short) 1));
        }
    }

    /** Shows the swipe pager's page at that index (0 the music page). */
    public void selectPage(int index) {
        swipePager.setCurrentItem(index);
    }

    /**
     * Acts only from index 0: it selects index 1 and makes the music tab visible again.
     */
    private void slideToLyric() {
        if (swipePager != null && swipePager.getCurrentIndex() == 0) {
            swipePager.selectItem(1, false);
            getPlayerMusicTab().setVisibility(View.VISIBLE);
        }
    }

    private void traceSlideExit() {
        FragmentExitTask.traceFragmentExit(7);
    }

    /**
     * Pushes the mini-lyric flag to the presenter and queues a favourite check. A missing
     * presenter fails the precondition.
     */
    private void refreshLyricState() {
        if (presenter != null) {
            presenter.setMiniLyric(pendingLyricRestore);
        } else {
            Preconditions.fail();
        }
        if (taskHandler() != null) {
            lightHandler().sendEmptyMessage(1);
        }
    }

    /**
     * The trace source depends on the fragment that is current: one path for a DelegateFragment,
     * another for the main container, and empty otherwise. The resume time is reset here too.
     */
    private void traceResume() {
        AbsFrameworkFragment curFragment = getCurrentFragment();
        String sourcePath = "";
        if (curFragment != null && curFragment instanceof DelegateFragment) {
            sourcePath = "\u64ad\u653e\u9875";
        } else if (curFragment != null && curFragment instanceof MainFragmentContainer) {
            sourcePath = "/\u4e3b\u9875";
        }

        BackgroundServiceUtil.trackTask(
                new TraceTask(getApplicationContext(), TraceEvents.PLAYER_PAGE_SHOW)
                        .setSource(sourcePath));
        lastResumeTime = System.currentTimeMillis();
        if (presenter != null) {
            presenter.traceStat();
        }
    }

    /**
     * Marks the page hidden in both the instance flag and the static flag, drops pending UI
     * message 51, and shows the playing bar again in Album style.
     */
    private void hideRoomInfo() {
        PlayerUtils.setRoomInfoVisible(getView(), false);
        pageVisible = false;
        if (DebugLog.DEBUG)
            DebugLog.w("cwt log \u53bb\u9664\u9690\u85cf\u623f\u95f4\u4fe1\u606f");
        uiHandler().removeMessages(51);
        EventBus.getDefault().post(new FanxingEvent(1));
        isPageShown = false;
        if (isAlbumType()) {
            getDelegate().setPlayingBarVisible(true);
        }
    }

    /**
     * Marks the page visible. If loadBlurBitmap left a pending source, the blur is rerun with the
     * 500 ms resume delay. A custom singer photo is reported again for the current path.
     */
    private void showRoomInfo() {
        PlayerUtils.setRoomInfoVisible(getView(), true);
        pageVisible = true;
        EventPoster.postPlayerEvent(new FuncRefreshEvent((short) 20));
        if (hasBlurBackground) {
            applyBlur(backgroundBitmap, blurNeedsMask, true);
        }

        EventBus.getDefault().post(new FanxingEvent(0));
        isPageShown = true;
        if (presenter == null) {
            Preconditions.fail();
        }

        reportCustomSinger(currentPath);
    }

    /**
     * Depends on swipePager from initSwipePager, because the lyric-type button lives in the pager.
     */
    private void initViews() {
        playPageLayout = (ScrollablePlayerRelativeLayout) $(R.id.play_page_id);
        bufferingView = $(R.id.player_buffering);
        lyricSelectView = swipePager.getBtnLyricType();
        lyricSelectView.setColorByConfig(true);
        taskStatusPanel = (TaskStatusPanel) $(R.id.viper_task_panel);
        if (taskStatusPanel != null) {
            taskStatusPanel.updatePanelUI(TaskStatusPanel.getTaskType(), TaskStatusPanel.getViperTaskStatus());
        }
    }

    @Override
    public ViperBottomFuncView getBottomFuncView() {
        if (bottomFuncView == null) {
            bottomFuncView = (ViperBottomFuncView) $(R.id.viper_bottom_func_view);
        }
        return bottomFuncView;
    }

    /**
     * A version change cycles to the next available version and counts it as shown. The pre-touch
     * listener never intercepts.
     */
    private void initListeners() {
        lyricTypeListener = new LyricSelectView.OnTypeChangeListener() {
            @Override
            public void onTypeChanged(LyricVersion language) {
                switchLanguage();
                markLyricShown();
            }

            @Override
            public void onTypeListChanged(List<LyricVersion> useTypeList) {
            }
        };

        preTouchListener = new PlayerPercentRelativeLayout.PreTouchAdapter(getApplicationContext()) {
            @Override
            public boolean intercept() {
                return false;
            }
        };
    }

    private void bindListeners() {
        lyricSelectView.setOnTypeChangeListener(lyricTypeListener);
        playPageLayout.setOnPreTouchEventListener(preTouchListener);
    }


    /**
     * A stored lyric type of 3 is rewritten to 2, so the page never opens in mode 3. The pager
     * opens on index 1, lyric font sizes are fitted and saved, the presenter is reset to an empty
     * state, and the stored type becomes the cover mode that switchLyricMode applies without
     * toggling.
     */
    private void initLyricState() {
        if (SettingPreferences.getInstance().getAppPlayLyricType() == 3) {
            if (DebugLog.DEBUG) {
                DebugLog.d("zlx_player", "LYRIC_XFULL toggle");
            }
            SettingPreferences.getInstance().setAppPlayLyricType(2);
        }
        swipePager.setCurrentItem(1);
        secondaryPopup = new PlayerTipPopup(getActivity(), 1);
        // The row margin defaults to -1, which is outside 8..14, so fitLyricFontSize returns its
        // defaults {18, 20} until a margin in range has been stored.
        float[] val = fitLyricFontSize(AudioSettingsPreferences.getInstance().getLyricTextSize(18.0F), AudioSettingsPreferences.getInstance().getLyricRowMargin(-1.0F));
        saveLyricSize(val[0], val[1]);
        presenter.querySongInfo((String) null);
        presenter.refreshSongInfo();
        presenter.setChannelName(null);
        presenter.setPlayMode(false, PlaybackServiceUtil.getPlayMode());
        presenter.setPlaying(false);
        presenter.setControlEnabled(true);
        presenter.updateButtons();
        EventPoster.postPlayerEvent(new FuncButtonEvent((short) 48, Boolean.valueOf(false)));
        PlayerConfig.defaultCoverMode = SettingPreferences.getInstance().getAppPlayLyricType();


        // With isUserInteraction false nothing toggles; the current cover mode is only applied.
        switchLyricMode(false, false, false);

        fileSizePopup = new PlayerTipPopup(getContext(), 1);
        Rect outRect = new Rect();
        getContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        swipePager.setLyricLanguage(lyricLanguage);
        // Only the FullScreen and None cover styles record a show trace.
        CoverTypeHelper.CoverType type = PlayerConfig.getCoverStyle();
        switch (type) {
            case FullScreen:
                BackgroundServiceUtil.trackTask(
                        new TraceTask(getContext(), TraceEvents.FULLSCREEN_AVATAR_SHOW)
                                .setSource("\u64ad\u653e\u9875"));
                break;
            case None:
                BackgroundServiceUtil.trackTask(
                        new TraceTask(getContext(), TraceEvents.NO_AVATAR_SHOW)
                                .setSource("\u64ad\u653e\u9875"));
                break;
            default:
                break;
        }

        addIgnoredView(getBottomFuncView());
        addIgnoredView(swipePager.getLyricPageLayout());
    }

    /**
     * Loads the full-screen avatar on an io thread. For the None and Run styles the path is
     * replaced by the "default_full_path" sentinel, which loadAvatarWith treats like an empty path
     * and answers with the default bitmap.
     */
    private void preLoadAvatar() {
        preloadSubscription = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                String fullPath = CommonServiceUtil2.getFullScreenAvatarPath();
                if (PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.None
                        || PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Run) {
                    fullPath = "default_full_path";
                }

                if (DebugLog.DEBUG)
                    DebugLog.i("ShareLyric", "PlayerFragment-->preLoadAvatar-call,fullPath=" + fullPath);
                loadAvatar(fullPath, false);
                subscriber.onNext(subscriber);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }


    /**
     * Maps the available versions to the one shown, using the stored preference. For example,
     * [Origin, Translation] with the translate preference on gives Translation, and off gives
     * Origin. Three versions use the stored multi-type; a single version, or more than three,
     * gives Origin. Two versions holding neither Translation nor Transliteration also give Origin.
     */
    private LyricVersion chooseLanguage(List<LyricVersion> useTypeList) {
        LyricVersion showLanguage = LyricVersion.Origin;
        if (useTypeList.size() == 2) {
            if (LanguageUtils.contains(useTypeList, LyricVersion.Translation)) {
                showLanguage = (SettingPreferences.getInstance().isPlayerLyricTranslateType()) ? LyricVersion.Translation : LyricVersion.Origin;
            } else if (LanguageUtils.contains(useTypeList, LyricVersion.Transliteration)) {
                showLanguage = SettingPreferences.getInstance().isPlayerLyricTransliterationTypeNew() ? LyricVersion.Transliteration : LyricVersion.Origin;
            }
        } else if (useTypeList.size() == 3) {
            showLanguage = SettingPreferences.getInstance().getPlayerLyricMultiType();
        } else {
            showLanguage = LyricVersion.Origin;
        }

        return showLanguage;
    }

    /**
     * Records which secondary versions have been displayed for this song. After translation and
     * then transliteration have each been seen, the next call sets allLanguagesShown and later
     * calls change nothing. metachanged resets all three flags.
     */
    private void markLyricShown() {
        if (!allLanguagesShown) {
            if (translationShown && transliterationShown) {
                allLanguagesShown = true;
            } else {
                if (!translationShown && lyricLanguage == LyricVersion.Translation) {
                    translationShown = true;
                }
                if (!transliterationShown && lyricLanguage == LyricVersion.Transliteration) {
                    transliterationShown = true;
                }
            }
        }
    }

    /**
     * LanguageUtils.next picks the version after the current one in the pager's available list.
     */
    private void switchLanguage() {
        LyricVersion nextLanguage = LanguageUtils.next(swipePager.getCanUseType(), lyricLanguage);
        applyLanguage(swipePager.getCanUseType(), nextLanguage);
    }

    /**
     * Every language change goes through here: it updates the field, the stored preference, the
     * pager and the selector together.
     */
    private void applyLanguage(List<LyricVersion> useTypeList, LyricVersion nextLanguage) {
        lyricLanguage = nextLanguage;
        saveLanguageConfig(useTypeList, lyricLanguage);
        swipePager.setLyricLanguage(lyricLanguage);
        lyricSelectView.setLanguage(lyricLanguage);
    }

    private void setLanguageList(List<LyricVersion> useTypeList) {
        lyricSelectView.setLanguageList(useTypeList);
    }

    /**
     * Mirrors chooseLanguage so the next song with the same shape of list opens on this version.
     * With two versions only the matching boolean is saved, for example translation on when
     * Translation is chosen. With three the version itself is saved, and other sizes save nothing.
     */
    private void saveLanguageConfig(List<LyricVersion> useTypeList, LyricVersion language) {
        if (DebugLog.DEBUG) {
            DebugLog.d("zlx_lyric", "config handleSetLanguageConfig language: " + language);
        }
        if (useTypeList.size() == 2) {
            if (LanguageUtils.contains(useTypeList, LyricVersion.Translation)) {
                SettingPreferences.getInstance().setPlayerLyricTranslateType(language == LyricVersion.Translation);
            } else if (LanguageUtils.contains(useTypeList, LyricVersion.Transliteration)) {
                SettingPreferences.getInstance().setPlayerLyricTransliterationTypeNew(language == LyricVersion.Transliteration);
            }
        } else if (useTypeList.size() == 3) {
            SettingPreferences.getInstance().setPlayerLyricMultiType(language);
        }
    }

    private void applyThemeColor(int color) {
        lyricSelectView.setThemeColor(-340330);
    }

    @Override
    public PlayerFrontLyric getFrontLyric() {
        return swipePager.getPlayerFrontLyricView();
    }

    /**
     * Toggles or applies the lyric cover mode. With user interaction and showToast it enters mode
     * 3, storing defaultLyricMode as the setting. Without showToast it remembers the old mode as
     * fallbackCoverMode and toggles, 1 to 2 and 2 to 1, with 3 returning to defaultLyricMode.
     * Example: mode 2 toggled stores 1, and then setFullLyricStatus runs.
     */
    public void switchLyricMode(boolean playing, boolean isUserInteraction, boolean showToast) {
        SettingPreferences setting = SettingPreferences.getInstance();
        if (isUserInteraction) {
            if (showToast) {
                setting.setAppPlayLyricType(defaultLyricMode);
                PlayerConfig.defaultCoverMode = 3;
            } else {
                PlayerConfig.fallbackCoverMode = PlayerConfig.defaultCoverMode;
                switch (PlayerConfig.defaultCoverMode) {
                    case 1:
                        setting.setAppPlayLyricType(2);
                        PlayerConfig.defaultCoverMode = 2;
                        break;
                    case 2:
                        setting.setAppPlayLyricType(1);
                        PlayerConfig.defaultCoverMode = 1;
                        break;
                    case 3:
                        setting.setAppPlayLyricType(defaultLyricMode);
                        PlayerConfig.defaultCoverMode = defaultLyricMode;
                        break;
                    default:
                        break;
                }
            }
        }
        // Applies the resulting mode. Mode 1 shows full lyrics and closes the listen panel. Mode 2
        // opens the panel only during a try-listen. Mode 3 only marks the mini lyric as pending.
        switch (PlayerConfig.defaultCoverMode) {
            case 1:
                boolean showInListenPanel = pendingLyricRestore;
                pendingLyricRestore = false;
                setFullLyricStatus();
                if (getListenPanel() != null) {
                    getListenPanel().setPanelStatus(false, true);
                }
                break;
            case 2:
                showInListenPanel = pendingLyricRestore;
                pendingLyricRestore = false;
                if (getListenPanel() != null && PlaybackServiceUtil.isTryListen()) {
                    getListenPanel().setPanelStatus(true, true);
                }
                break;
            case 3:
                pendingLyricRestore = true;
                break;
            default:
                break;
        }
        // The selector stays clickable whichever mode results.
        lyricSelectView.setClickable(true);
    }

    /**
     * Adds the time since the last resume to the statistics of the current lyric type, but only
     * for stays over 3 s. The start is always moved to now. Example: a resume 10 s ago adds 10000
     * ms and one visit, while 2 s adds nothing.
     */
    private void recordPlayTime() {
        if (lastResumeTime > 0) {
            long playTime = System.currentTimeMillis() - lastResumeTime;
            if (playTime > 3 * 1000) {
                SettingPreferences.getInstance().addPlayModeTime(SettingPreferences.getInstance().getAppPlayLyricType(), playTime);
                SettingPreferences.getInstance().incrementPlayModeFrequency(SettingPreferences.getInstance().getAppPlayLyricType());
            }
            lastResumeTime = System.currentTimeMillis();
        }
    }

    /**
     * Brings the selector's version in line with the field. The selector is shown only when the
     * lyric is loaded, the page is in mode 1, and the lyric view is a NewLyricView offering more
     * than one version. In every other case updateSelectView(null) hides it.
     */
    private void updateLyricLanguage(boolean lyricLoaded) {
        if (lyricSelectView != null && lyricLanguage != lyricSelectView.getLanguage()) {
            lyricSelectView.setLanguage(lyricLanguage);
        }
        View selectView = null;
        if (getLyricView() != null && lyricLoaded && PlayerConfig.defaultCoverMode == 1) {
            if (getLyricView() instanceof NewLyricView) {
                NewLyricView v = (NewLyricView) getLyricView();
                try {
                    setLanguageList(v.getCanUseType());
                    if (v.getCanUseType().size() > 1) {
                        selectView = lyricSelectView;
                        markLyricShown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        updateSelectView(selectView);
    }

    /**
     * Both the slide lyric view and the mini lyric view show the loading text only while loading
     * and while the lyric page is not hidden. Otherwise they show the fixed slogan string.
     */
    private void setDefaultLyricMsg(boolean isLoading) {
        boolean isLyricPagerHidden = swipePager.getLyricPageLayout().isHidden;
        getSlideLyricView().setDefaultMsg((isLoading && !isLyricPagerHidden) ? getResources().getString(R.string.kg_playingbar_default_loading_lrc) : getResources().getString(R.string.kugou_slogan));
        getSlideLyricView().invalidate();
        getMiniLyricView().setDefaultMsg((isLoading && !isLyricPagerHidden) ? getResources().getString(R.string.kg_playingbar_default_loading_lrc) : getResources().getString(R.string.kugou_slogan));
        getMiniLyricView().invalidate();
    }

    /**
     * Null until the pager exists.
     */
    public View getLyricView() {
        if (swipePager != null)
            return swipePager.getLyricPageLayout().getSlideLyricView();
        else
            return null;
    }

    public MultipleLineLyricView getSlideLyricView() {
        if (swipePager != null)
            return swipePager.getLyricPageLayout().getSlideLyricView();
        else
            return null;
    }

    public BaseLyricView getMiniLyricView() {
        if (swipePager != null)
            return swipePager.getPlayerMusicPage().getMiniLyricView();
        else
            return null;
    }

    /**
     * Forces mode 1 and enables sliding on both the pager and the fragment. It resets the lyric
     * position, reapplies visibility, the header and the version, and clears the one-time lyric
     * guide flags. defaultLyricMode becomes 1, so leaving mode 3 later returns here. TagTimer
     * marks both ends so the duration can be timed.
     */
    private void setFullLyricStatus() {
        TagTimer.mark("setFullLyricStatus");
        PlayerConfig.defaultCoverMode = 1;
        presenter.onFullLyric();
        swipePager.setSlidingEnabled(true);
        getDelegate().setFragmentSlidable(this, true);
        swipePager.resetLyricPosition();
        updateLyricVisibility();
        if (DebugLog.DEBUG)
            DebugLog.d("zlx_lyric", "setLanguage: 3");
        swipePager.setHeaderMessageVisible(true);
        this.updateLyricLanguage(true);
        if (SettingPreferences.getInstance().isPlayerGuideLyricGuide() && isPlayerFragmentShowing()) {
            SettingPreferences.getInstance().setPlayerGuideLyricGuide(false);
        }
        defaultLyricMode = 1;
        if (SettingPreferences.getInstance().isFirstShowMutiLinesLyric()) {
            SettingPreferences.getInstance().setFirstShowMutiLinesLyric(false);
        }
        TagTimer.mark("setFullLyricStatus");
    }

    /**
     * Posts LyricEvent 32 when hidden and 33 otherwise; onEventMainThread(LyricEvent) here maps
     * those codes to showing or hiding the fail view. The lyric itself is made visible only in
     * mode 1.
     */
    private void updateLyricVisibility() {
        if (lyricHidden) {
            EventPoster.postPlayerEvent(new LyricEvent((short) 32));
            swipePager.setLyricVisibility(View.GONE);
        } else {
            EventPoster.postPlayerEvent(new LyricEvent((short) 33));
            if (PlayerConfig.defaultCoverMode == 1) {
                swipePager.setLyricVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears both failure flags along with setting the hidden state.
     */
    private void setLyricState(boolean hidden) {
        setLyricFlags(hidden, false, false, false);
    }

    private void setLyricFlags(boolean hidden, boolean failed, boolean failedStrict, boolean lrcUgc) {
        lyricHidden = hidden;
        lyricLoadFail = failed;
        lyricEmptyFail = failedStrict;
        updateLyricVisibility();
    }

    /**
     * True only when the slide lyric view exists and holds lyric data.
     */
    public boolean hasLyric() {
        return getLyricView() != null && getLyricData() != null;
    }

    public LyricData getLyricData() {
        return getLyricDataOf(getSlideLyricView());
    }

    /**
     * Returns {text size, row margin}. Out-of-range input, text outside 16..28 or margin outside
     * 8..14, gives the defaults {18, 20}. Otherwise the text is cut to a whole size and the margin
     * is always half of it, so the stored margin only decides whether the defaults are used.
     * Example: 22.7 with a margin of 10 gives {22, 11}.
     */
    private float[] fitLyricFontSize(float text, float paddingV) {
        float[] size = new float[2];
        size[0] = 18f;
        size[1] = 20f;
        if (text > 28 || text < 16 || paddingV > 14 || paddingV < 8) {
            return size;
        }
        switch ((int) text) {
            case 16:
                size[0] = 16f;
                break;
            case 17:
                size[0] = 17f;
                break;
            case 18:
                size[0] = 18f;
                break;
            case 19:
                size[0] = 19f;
                break;
            case 20:
                size[0] = 20f;
                break;
            case 21:
                size[0] = 21f;
                break;
            case 22:
                size[0] = 22f;
                break;
            case 23:
                size[0] = 23f;
                break;
            case 24:
                size[0] = 24f;
                break;
            case 25:
                size[0] = 25f;
                break;
            case 26:
                size[0] = 26f;
                break;
            case 27:
                size[0] = 27f;
                break;
            case 28:
                size[0] = 28f;
                break;
            default:
                break;
        }
        size[1] = (float) (size[0] * 0.5);
        return size;
    }

    public void setLyricFontColor(int color) {
        swipePager.setLyricFontColor(color);
        lyricSelectView.refreshColor();
    }

    /**
     * Stores the raw values in settings, then hands the pager pixel sizes converted through
     * PlayerUtils.
     */
    private void saveLyricSize(float textSize, float paddingV) {
        AudioSettingsPreferences.getInstance().setLyricRowMargin(paddingV);
        AudioSettingsPreferences.getInstance().setLyricTextSize(textSize);
        swipePager.setLyricRowMargin(PlayerUtils.toRowMargin(getContext(), paddingV));
        swipePager.setLyricTextSize(PlayerUtils.toTextSize(getContext(), textSize));
    }

    /**
     * The lyric clock is the playback position plus the left, right and extra offsets, so all of
     * them shift where the lyric points. Example: a position of 60000 with a left offset of 500
     * syncs to 60500.
     */
    private void syncLyricTime() {
        long time = (PlaybackServiceUtil.getLeftOffset() + PlaybackServiceUtil.getPosition() + PlaybackServiceUtil.getRightOffset() + PlaybackServiceUtil.getExtraOffset());
        LyricManager.getInstance().syncTime(time);
        LyricManager.getInstance().refresh();
    }

    /**
     * If the popup is already up, only its text changes. Otherwise it opens bottom-centre, raised
     * by the menu height plus 25 px plus the status-bar height, so it sits above the bottom menu.
     */
    private void showFileSize(long filesize) {
        if (fileSizePopup != null) {
            String info = StringUtils.formatFileSize(filesize);
            if (fileSizePopup.isShowing()) {
                fileSizePopup.setText(info);
            } else {
                int paddingV = getResources().getDimensionPixelSize(R.dimen.player_page_menu_height) + 25 + DisplayUtils.getStatusBarHeight(getActivity());
                fileSizePopup.show(getContext(), getView(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, paddingV, info);
            }
        }
    }

    /**
     * Acts only when no lyric data is loaded: it resets the lyric page and asks the service to
     * send the lyric data again.
     */
    private void syncLyric() {
        if (!hasLyric()) {
            swipePager.resetLyricPage();
            BroadcastUtils
                    .send(new Intent("com.zaltatro.android.music.SYNC_LYRIC_DATA"));
        }
    }

    /**
     * The selector is visible only when the view passed in is the selector itself and that
     * selector is selectable. Passing null hides it.
     */
    private void updateSelectView(View view) {
        if (lyricSelectView != null) {
            boolean showLyricType = (view == lyricSelectView);
            if (showLyricType) {
                showLyricType = lyricSelectView.isSelectable();
            }
            ViewUtils.setVisible(lyricSelectView, showLyricType);
        }
    }

    /**
     * On a song change the available versions go back to Origin only, so the previous song's
     * translations are not offered.
     */
    private void resetLanguageList() {
        List<LyricVersion> useTypeList = new ArrayList<>(1);
        useTypeList.add(LyricVersion.Origin);
        if (getLyricView() instanceof NewLyricView) {
            NewLyricView v = (NewLyricView) getLyricView();
            v.getCanUseType().clear();
            v.getCanUseType().addAll(useTypeList);
        }
        setLanguageList(useTypeList);
    }

    /**
     * Only NewLyricView and LyricView carry lyric data here. Any other view, or null, gives null.
     */
    private LyricData getLyricDataOf(View view) {
        if (view != null) {
            LyricData data = null;
            if (view instanceof NewLyricView) {
                data = ((NewLyricView) view).getLyricData();
            } else if (view instanceof LyricView) {
                data = ((LyricView) view).getLyricData();
            }
            return data;
        }
        return null;
    }

    /**
     * Shows the lyric authors stored for the current hash above the lyric. An empty hash returns
     * and leaves the header as it is, and a record with no authors removes the header. Several
     * authors show a count with the ellipsize flag set, and one author shows the nickname cut to
     * fit.
     */
    private void updateLyricHeader() {
        String hash = PlaybackServiceUtil.getCurrentHash();
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        LyricListBean lyricBeanTmp = LyricListDao.findByHash(hash);
        if (!isBeanEmpty(lyricBeanTmp)) {
            int lyricViewHeight = swipePager.getSlideLyricViewHeight();
            if (lyricHeaderMessage == null) {
                lyricHeaderMessage = createLyricHeader(lyricViewHeight, lyricBeanTmp);
            } else {
                int authorNum = lyricBeanTmp.getAuthors().size();
                boolean authorEllipsize = authorNum > 1;
                String authorText = "";
                if (authorEllipsize) {
                    authorText = " (" + authorNum + "\u4eba)";
                } else {
                    LyricAuthorBean author = (LyricAuthorBean) lyricBeanTmp.getAuthors().get(0);
                    authorText = author.getNickName();
                    authorText = ellipsizeAuthor(lyricHeaderMessage.getPaint(), authorText);
                }

                // The header sits above the centre line: offset = -(viewHeight/2 - 2 × textHeight
                // - 35dp). Example: 1200 px high, 30 px text and 35dp = 105 px gives 600 - 60 -
                // 105 = 435, so the offset is -435.
                int lyricHeaderHeight = (int) (lyricViewHeight / 2 - lyricHeaderMessage.getTextHeight() * 2.0F - DisplayUtils.dp2px(getContext(), 35.0F));
                lyricHeaderMessage.setOffsetY(-lyricHeaderHeight);
                lyricHeaderMessage.setEllipsize(authorEllipsize);
                lyricHeaderMessage.setText(authorText);
            }

            swipePager.setLyricHeadererMessage(lyricHeaderMessage);

            swipePager.setLyricHeaderClickListener(new EventLyricView.OnHeaderClickListener() {
                @Override
                public void onHeaderClick() {
                }
            });
        } else {
            swipePager.setLyricHeadererMessage(null);
        }
    }

    /**
     * The width available for the name is the screen width minus 2 × 40dp, minus the width of the
     * fixed label string in this paint, minus 7dp. Longer names end in an ellipsis.
     */
    private String ellipsizeAuthor(TextPaint textPaint, String author) {
        return TextUtils.ellipsize(author, textPaint,
                DisplayUtils.getScreenWidth(getApplicationContext()) - DisplayUtils.dip2px(getApplicationContext(), 40.0F) * 2
                        - Layout.getDesiredWidth("\u6b4c\u8bcd\u5236\u4f5c", textPaint) - DisplayUtils.dip2px(getApplicationContext(), 7.0F),
                TextUtils.TruncateAt.END).toString();
    }

    /**
     * Builds a white, anti-aliased 12dp header with small dp offsets. It uses the same author-text
     * and vertical-offset rules that updateLyricHeader later reapplies.
     */
    private LyricHeaderMessage createLyricHeader(int lyricViewHeight, LyricListBean lyricBeanTmp) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(DisplayUtils.dp2px(getContext(), 12.0F));
        int headerTextMoveX = DisplayUtils.dp2px(getContext(), 3.0F);
        int headerMovieY = DisplayUtils.dp2px(getContext(), 1.0F);
        int authorPaddingLeft = DisplayUtils.dp2px(getContext(), 5.0F);
        int authorPaddingTop = DisplayUtils.dp2px(getContext(), 7.0F);
        int authorNum = lyricBeanTmp.getAuthors().size();
        boolean authorEllipsize = authorNum > 1;
        String authorText = authorEllipsize ? " (" + authorNum + "\u4eba)" : ((LyricAuthorBean) lyricBeanTmp.getAuthors().get(0)).getNickName();
        LyricHeaderMessage tmpLyricHeaderMessage = new LyricHeaderMessage(authorText, 0, textPaint,
                authorPaddingLeft, authorPaddingTop, authorEllipsize, headerTextMoveX, headerMovieY);
        tmpLyricHeaderMessage.setOffsetY(-(int) (lyricViewHeight / 2 - tmpLyricHeaderMessage.getTextHeight() * 2.0F - DisplayUtils.dp2px(getContext(), 35.0F)));
        return tmpLyricHeaderMessage;
    }

    /**
     * A null record, or one with a null or empty author list, counts as empty.
     */
    private boolean isBeanEmpty(LyricListBean bean) {
        if (bean == null)
            return true;
        else
            return bean.getAuthors() == null || bean.getAuthors().size() == 0;

    }

    /**
     * Run 500 ms after onLazyCreate: requests lyric data if none is loaded, applies the default
     * colour and enters full-lyric mode.
     */
    private void initPlayerState() {
        syncLyric();
        applyDefaultColor();
        setFullLyricStatus();
    }

    private void applyDefaultColor() {
        setLyricFontColor(-10630913);
    }

    /**
     * The buffering view is requested only while the service buffers and the current song has type
     * 1. Any other case hides it.
     */
    public void updateBufferingState() {
        KGSong song = PlaybackServiceUtil.getCurrentSong();
        if (PlaybackServiceUtil.isBuffering() && song != null && song.getSongType() == 1) {
            setBufferingVisible(true);
        } else {
            setBufferingVisible(false);
        }
    }

    /**
     * A user-finished exit (finishedByUser) records a slide-finish trace and clears the flag,
     * while any other pause records a page exit.
     */
    private void onPauseTasks() {
        PlayerUtils.onPageLeave(getActivity());
        recordPlayTime();
        if (DebugLog.DEBUG)
            DebugLog.w("\u53f3\u6ed1\u65f6\u64ad\u653e\u5217\u8868\u6d88\u5931");
        if (finishedByUser) {
            finishedByUser = false;
            BackgroundServiceUtil.trackTask(
                    new TraceTask(getContext(), TraceEvents.PLAYER_SLIDE_FINISH));
        } else {
            BackgroundServiceUtil.trackTask(
                    new TraceTask(getContext(), TraceEvents.PLAYER_PAGE_EXIT)
                            .setSource("\u64ad\u653e\u9875"));
        }
        presenter.traceStat();


        if (PlayerConfig.defaultCoverMode == 3) {
            PlayerConfig.getCoverStyle();
            CoverTypeHelper.CoverType runType = CoverTypeHelper.CoverType.Run;
        }
    }

    /**
     * Returns the page to an empty state when playback ends or the service is unbound. It resets
     * the avatar, clears the lyric, reloads the queue, reloads the default blur and resets the
     * presenter, the buttons, the listen panel and the selector.
     */
    private void resetPlayer() {
        if (DebugLog.DEBUG) {
            DebugLog.printStack(TAG);
        }
        BroadcastUtils.send(new Intent("com.zaltatro.android.ACTION_RESET_AVATAR"));
        // Clearing both paths means the next avatar, even the same file, is decoded again instead
        // of being skipped by loadAvatarWith.
        previousPath = null;
        currentPath = null;
        LyricManager.getInstance().clear();
        uiHandler().removeMessages(8);
        lightHandler().removeMessages(6);
        lightHandler().sendEmptyMessage(6);
        loadBlur(true);
        presenter.updateButtons();
        setBufferingVisible(false);
        EventPoster.postPlayerEvent(new FuncButtonEvent((short) 48, Boolean.valueOf(false)));
        EventPoster.postPlayerEvent(new FuncRefreshEvent((short) 17));
        presenter.querySongInfo((String) null);
        presenter.refreshSongInfo();
        updateListenPanel();
        updateSelectView(null);
        presenter.setChannelName(null);
        presenter.resetProgress();
        presenter.setPlaying(false);
        presenter.setDownloadState(false, true);
        setLyricState(false);
        setDefaultLyricMsg(false);
        EventBus.getDefault().post(new PlayerRecommendTabLayout.CardEvent(PlayerRecommendTabLayout.CardEvent.ACTION_REFRESH));
    }

    /**
     * Hiding works at once, while showing waits 2 s through UI message 81. Removing 81 first
     * cancels a pending show, so buffering that ends within 2 s never shows the circle. The
     * presenter and BufferingEvent listeners are told immediately either way.
     */
    private void setBufferingVisible(boolean show) {
        if (bufferingView == null) return;
        uiHandler.removeMessages(81);
        if (show) {
            // the buffering circle only shows when buffering lasts longer than 2s
            uiHandler.sendEmptyMessageDelayed(81, 2000L);
        } else {
            bufferingView.setVisibility(View.GONE);
        }
        updatePresenter(show, true);

        EventBus.getDefault().post(new BufferingEvent(show));
    }

    /**
     * Forwards both flags to presenter.setBuffering only while this fragment is the current
     * fragment.
     */
    public void updatePresenter(boolean isUserEnvironment, boolean isMobile) {
        if (getCurrentFragment() instanceof PlayerFragment) {
            if (presenter != null) {
                presenter.setBuffering(isUserEnvironment, isMobile);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Run when the playback service reports it is ready. After the mode resolves, it reloads the
     * queue and favourite state, asks for the lyric (tag 5) and the full-screen avatar, refreshes
     * the song and play state, restarts the tick and lyric refresh, and then applies the mode.
     */
    private void listenPlayerMode() {
        PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {
            @Override
            public void onModeResolved(@PlayerMode String modeName) {
                lightHandler().removeMessages(6);
                lightHandler().sendEmptyMessage(6);

                lightHandler().removeMessages(1);
                lightHandler().sendEmptyMessage(1);

                Intent setLyrModeIntent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
                setLyrModeIntent.putExtra("source_apm_lyric_load", 5);
                BroadcastUtils.send(setLyrModeIntent);

                BroadcastUtils.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));
                presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                updateListenPanel();
                presenter.setPlaying(PlaybackServiceUtil.isPlaying());
                lightHandler().removeMessages(4);

                lightHandler().sendEmptyMessage(4);
                LyricRefreshManager.getInstance().reset();
                LyricRefreshManager.getInstance().startRefresh();
                applyPlayerMode(modeName);
                switch (modeName) {
                    case "Normal":
                        presenter.setPlayMode(false, PlaybackServiceUtil.getPlayMode());
                        break;
                    case "Radio":
                        Channel c = PlaybackServiceUtil.getChannel();
                        presenter.setChannelName(c != null ? c.getName() : null);
                        presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                        presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                        break;
                    case "KuqunMode":
                        presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Refreshes the channel name and play mode for Radio and the play mode for KuqunMode. Normal
     * is left alone.
     */
    private void applyRadioMode() {
        PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {
            @Override
            public void onModeResolved(@PlayerMode String modeName) {
                switch (modeName) {
                    case "Normal":
                        break;
                    case "Radio":
                        Channel c = PlaybackServiceUtil.getChannel();
                        presenter.setChannelName(c != null ? c.getName() : null);
                        presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                        presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                        break;
                    case "KuqunMode":
                        presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                        break;
                }

            }
        });
    }

    /**
     * Queues the download-state check (light message 52), replacing any pending one. It uses the
     * field directly, so the light handler must already exist.
     */
    private void refreshDownloadState() {
        lightHandler.removeMessages(52);
        lightHandler.sendEmptyMessage(52);
    }

    /**
     * The effect-state read (task message 7) runs one second later; any earlier pending read is
     * dropped.
     */
    private void scheduleRefresh() {
        taskHandler().removeMessages(7);
        taskHandler().sendEmptyMessageDelayed(7, 1000L);
    }

    /**
     * arg1 is 1 when the intent's fav_raise extra names this page. LightHandler passes it on as
     * arg2 of UI message 1, which sets fromUser. Example: source "PlayerFragment" with the song
     * favourited gives UI message 1 with (1, 1), and so a favourite event marked fromUser.
     */
    private void onFavRaise(Intent intent) {
        String source = IntentExtrasUtils.getStringExtra(intent, "fav_raise");
        lightHandler().removeMessages(1);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = "PlayerFragment".equals(source) ? 1 : 0;
        lightHandler().sendMessage(msg);
    }

    UiHandler uiHandler() {
        return uiHandler;
    }

    /**
     * Double-checked lazy creation, locked on this fragment, so concurrent first calls build only
     * one handler.
     */
    Handler lyricHandler() {
        if (lyricHandler == null) {
            synchronized (this) {
                if (lyricHandler == null) {
                    lyricHandler = new LyricHandler(getWorkLooper(), this);
                }
            }
        }
        return lyricHandler;
    }


    Handler taskHandler() {
        if (taskHandler == null) {
            synchronized (this) {
                if (taskHandler == null) {
                    taskHandler = new TaskHandler(getWorkLooper(), this);
                }
            }
        }
        return taskHandler;
    }

    /**
     * Locked on the class rather than the instance. Two fragments creating handlers at once
     * therefore wait for each other.
     */
    public Handler lightHandler() {
        if (lightHandler == null) {
            synchronized (PlayerFragment.class) {
                if (lightHandler == null) {
                    lightHandler = new LightHandler(lightLooper(), this);
                }
            }
        }
        return lightHandler;
    }

    /**
     * Starts the light thread on first call with the work-looper priority. getLooper blocks until
     * the thread's looper is ready.
     */
    public Looper lightLooper() {
        if (lightThread == null) {
            lightThread = new HandlerThread("PlayerFragmentLightWork", getWorkLooperThreadPriority());
            lightThread.start();
        }
        return lightThread.getLooper();
    }


    /**
     * Hides the quality line when there is no file, when the source type is 1 or 2, or when the
     * source type is 4 and the file is missing. Otherwise it shows the sample rate and bit depth,
     * with ISO images hidden. The cover-mode check at the end sets visibility last: hidden in mode
     * 3, shown otherwise.
     */
    private void updateQuality(KGFile qualityInfo) {
        PlayerQualityLayout v = getBottomFuncView().getPlayerQualityLayout();
        if (qualityInfo == null) {
            v.setSongInfoVisible(false);
        } else {
            KGMusicWrapper music = PlaybackServiceUtil.getCurrentWrapper();
            if (music != null && (music.getSourceType() == 2 || music.getSourceType() == 1)) {
                v.setSongInfoVisible(false);
            } else if (music != null && music.getSourceType() == 4 && !FileUtils.isExist(qualityInfo.getFilePath())) {
                v.setSongInfoVisible(false);
            } else {
                v.setSongInfoVisible(true);

                AudioInfo audioInfo = ViperUtils.buildAudioInfo(qualityInfo, PlaybackServiceUtil.getCurrentQuality());
                audioInfo.getBitrate();
                int sampleRate = audioInfo.getSampleRate();
                int bitReserve = audioInfo.getBitDepth();
                boolean isISO = "iso".equals(audioInfo.getFormat());

                // A sample rate of 0 and any ISO image both show the fixed unknown text.
                String sampleRateStr = (sampleRate == 0 || isISO) ? "\u672a\u77e5" : formatFreq(sampleRate);

                String bitStr = isISO ? "\u672a\u77e5" : bitReserve + "bit";
                if (isISO) {
                    v.setSongInfoVisible(false);
                } else {
                    v.setBitRateText(sampleRateStr, bitStr);
                    v.setSongInfoVisible(true);
                }
                if (PlayerConfig.defaultCoverMode == 3) {
                    v.setSongInfoVisible(false);
                } else {
                    v.setSongInfoVisible(true);
                }

            }
        }
    }

    private static String formatFreq(int sampleRate) {
        return (sampleRate > 1000) ? sampleRate / 1000f + "MHz" : sampleRate + "kHz";
    }

    public PlayerMusicTabLayout getPlayerMusicTab() {
        return swipePager.getPlayerMusicPage();
    }

    /**
     * Stops a preload still loading so it cannot overwrite the avatar that just arrived.
     */
    private void unsubscribePreload() {
        if (preloadSubscription != null && !preloadSubscription.isUnsubscribed()) {
            preloadSubscription.unsubscribe();
        }
    }

    /**
     * If decoding the cover runs out of memory, a blank 480 × 480 RGB_565 bitmap is returned
     * instead, so callers always get a bitmap from this path.
     */
    public Bitmap getDefaultBitmap() {
        try {
            return PlayerConfig.getCoverBitmap(getContext());
        } catch (OutOfMemoryError e) {
            return Bitmap.createBitmap(480, 480, Bitmap.Config.RGB_565);
        }

    }

    private void loadAvatar(String path, boolean isSwitchAvatarType) {
        loadAvatarWith(path, isSwitchAvatarType, 0);
    }

    /**
     * An empty path, the sentinel or an avatar-type switch loads the default cover. The same path
     * as before is skipped unless the mini lyric is pending. Anything else is decoded from the
     * path. Example: receiving "a.jpg" twice in mode 1 blurs it only once.
     */
    private void loadAvatarWith(String path, boolean isSwitchAvatarType, int apmKey) {
        previousPath = currentPath;
        currentPath = path;
        if (TextUtils.isEmpty(currentPath)
                || currentPath.equals("default_full_path")
                || isSwitchAvatarType) {
            loadBlurBitmap(true, apmKey);
        } else if (currentPath.equals(previousPath) && !pendingLyricRestore) {
            // same avatar as before, nothing to reload
        } else {
            loadBlurBitmap(false, apmKey);
        }
        reportCustomSinger(currentPath);
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    /** The listen panel's prompt counts as seen while the player page shows. */
    @Override
    public boolean isPanelShowing() {
        return pageVisible;
    }

    /**
     * Reports a custom singer photo only while the page is visible, for a local path containing
     * "customsingerphoto" (not starting with http), and in FullScreen cover style.
     */
    private void reportCustomSinger(String path) {
        if (isPageVisible() && !TextUtils.isEmpty(path)
                && path.contains("customsingerphoto")
                && !path.startsWith("http")
                && PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.FullScreen
        ) {
            BackgroundServiceUtil.trackTask(
                    CustomSingerPhotoTask.create(getContext(),
                            PlaybackServiceUtil.getCurrentSongName(),
                            PlaybackServiceUtil.getCurrentSinger(),
                            FileUtils.getFileName(path))
            );
        }
    }

    private void loadBlur(boolean switchToDefaultAvatar) {
        loadBlurBitmap(switchToDefaultAvatar, 0);
    }

    /**
     * Set by showRoomInfo and cleared by hideRoomInfo. It gates blurring and answers
     * PlayerFuncEvent 24.
     */
    private boolean pageVisible;

    /**
     * Cancels the previous job and, on an io thread, decodes the avatar or the default cover,
     * fast-blurs it and posts the result. When an APM key is given it also records timing and a
     * status.
     */
    private void loadBlurBitmap(boolean isDefaultAvatar, int apmKey) {
        if (blurSubscription != null && !blurSubscription.isUnsubscribed()) {
            blurSubscription.unsubscribe();
        }

        blurSubscription = Observable.just(new Pair<>(isDefaultAvatar, apmKey)).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return processBlurAndApm((Pair<Object, Integer>) o);
            }

            private Pair<Object, Integer> processBlurAndApm(Pair<Object, Integer> pair) {
                boolean isDefaultAvatar = (Boolean) pair.first;
                int apmKey = (int) pair.second;

                int[] screenWidthHeight = PlayerUtils.getScreenSize(getContext());
                Bitmap bmp;
                // apm status bits: 1 = avatar loaded, 2 = bitmap ready, 4 = default avatar
                int status;
                boolean bitmapReady;
                // The default cover is ready only if it decoded, while a decoded path always
                // counts as ready. Only a non-null decode sets status bit 1.
                if (isDefaultAvatar) {
                    bmp = getDefaultBitmap();
                    status = 0;
                    bitmapReady = bmp != null;
                } else {
                    bmp = PlayerUtils.decodeFileScaled(currentPath, screenWidthHeight, false);
                    status = bmp != null ? 1 : 0;
                    bitmapReady = true;
                }

                // The album bitmap is used only for the default avatar in Album style. The default
                // avatar in other styles needs the mask flag.
                boolean albumType = isDefaultAvatar && isAlbumType();
                boolean needsMask = isDefaultAvatar && !isAlbumType();
                if (bmp != null && !bmp.isRecycled()) {
                    backgroundBitmap = albumType ? PlayerConfig.getAlbumBitmap(getContext()) : bmp;
                    hasBlurBackground = true;
                    blurNeedsMask = needsMask;
                    // Radius 10 on the full-size decode. This copy feeds the album image and is
                    // separate from the small background blur in applyBlur.
                    blurBitmap = ImageUtil.fastBlur(bmp, 10);
                } else {
                    blurBitmap = getDefaultBitmap();
                }
                // While the page is hidden, showRoomInfo runs the background blur later because
                // hasBlurBackground is now true.
                if (pageVisible) {
                    applyBlur(backgroundBitmap, needsMask, false);
                }
                // Code 20 reaches onEventMainThread(ExtendedCommandEvent) here, which sets the
                // bitmap as the music tab's album image.
                EventPoster.postPlayerEvent(new ExtendedCommandEvent((short) 20, blurBitmap));
                // APM data is recorded only for a non-zero key. The file size is reported in KB.
                // Example: a decoded custom avatar gives status 1 | 2 = 3, and a successful
                // default cover gives 2 | 4 = 6.
                if (apmKey != 0) {
                    ApmDataEnum apmType = isAlbumType() ? ApmDataEnum.APM_TING_ALUM_PHOTO
                            : PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.FullScreen
                            ? ApmDataEnum.APM_TING_FULLSCREEN_PHOTO : null;
                    if (!TextUtils.isEmpty(currentPath)) {
                        File file = new FileHelper2(currentPath);
                        AvatarFullScreenApm.getInstance().addKeyValue(apmKey, "format", String.valueOf(AvatarFormat.isNewFormat() ? ApmConstants.IMAGE_FORMAT_COMPRESSED : ApmConstants.IMAGE_FORMAT_ORIGINAL));
                        AvatarFullScreenApm.getInstance().addKeyValue(apmKey, "ss", String.valueOf(file.length() / 1024L));
                    }

                    if (bitmapReady) {
                        status |= 2;
                    }
                    if (isDefaultAvatar) {
                        status |= 4;
                    }
                    AvatarFullScreenApm.getInstance().endData(apmKey, System.currentTimeMillis(), 18, apmType, status);
                }
                if (DebugLog.DEBUG)
                    DebugLog.e("vz-apm-" + TAG, "processBlurBmpAndApm,apmKey " + apmKey);
                return null;
            }
        }).subscribe();
    }

    private boolean isAlbumType() {
        return PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Album;
    }

    /**
     * Cancels the previous pipeline and blurs the background source. It waits 500 ms when called
     * on resume, derives palette colours on the computation thread and sets the background on the
     * main thread. Both stages stop at the DESTROY lifecycle event.
     */
    private void applyBlur(Bitmap bitmap, boolean isDefaultAvatar, boolean isResume) {
        if (bgSubscription != null && !bgSubscription.isUnsubscribed()) {
            bgSubscription.unsubscribe();
        }
        AvatarBlurBean wrapper = new AvatarBlurBean();
        wrapper.isDefault = isDefaultAvatar;
        wrapper.source = bitmap;
        // Cleared so showRoomInfo does not rerun the blur until loadBlurBitmap produces a new
        // source.
        hasBlurBackground = false;
        bgSubscription = Observable.just(wrapper)
                .delay(isResume ? 500L : 0L, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object obj) {
                        return computeBlur((AvatarBlurBean) obj);
                    }

                    private AvatarBlurBean computeBlur(AvatarBlurBean wrapperTmp) {
                        // An invalid source becomes a 2 × 2 grey bitmap, so the later steps always
                        // have pixels to work on.
                        if (!BitmapUtils3.isValid(wrapperTmp.source)) {
                            wrapperTmp.source = ImageUtil.createColorBitmap(0xFF888888, 2, 2);
                        }
                        final Bitmap avatar = wrapperTmp.source;
                        // Scales to one eighth, at least 1 px and at most 60 px per side, before
                        // blurring. Example: 1080 × 1920 gives 135 × 240, capped to 60 × 60.
                        int desiredWidth = Math.max(1, avatar.getWidth() / 8);
                        int desiredHeight = Math.max(1, avatar.getHeight() / 8);
                        int maxSize = 60;
                        desiredWidth = desiredWidth > maxSize ? maxSize : desiredWidth;
                        desiredHeight = desiredHeight > maxSize ? maxSize : desiredHeight;
                        Bitmap scaled = Bitmap.createScaledBitmap(avatar, desiredWidth, desiredHeight, true);
                        int blurRadius = 10;
                        wrapperTmp.blurred = BitmapBlur.blur(getContext(), scaled, blurRadius);
                        wrapperTmp.isProcessed = true;
                        return wrapperTmp;
                    }
                })
                .compose(bindUntilEvent(LifecycleEvent2.DESTROY))
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object obj) {
                        savePalette((AvatarBlurBean) obj);
                    }

                    private void savePalette(AvatarBlurBean wrapper) {
                        applyPalette(wrapper);
                    }
                })
                .compose(bindUntilEvent(LifecycleEvent2.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object obj) {
                        showBlurBackground((AvatarBlurBean) obj);
                    }

                    // Only a valid blurred bitmap replaces the background, so a failed blur leaves
                    // the previous one in place.
                    private void showBlurBackground(AvatarBlurBean wrapper) {
                        if (BitmapUtils3.isValid(wrapper.blurred)) {
                            blurredBackground = wrapper.blurred;
                            playPageLayout.setBackground(new BitmapDrawable(getResources(), blurView(playPageLayout, blurredBackground)));
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object e) {
                        printError((Throwable) e);
                    }

                    private void printError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Composes a bitmap one third of the view's size. The blurred image is stretched 6% past each
     * edge, a translucent dark layer is drawn over it, and a drawable layer is scaled to the full
     * width while keeping its aspect ratio. Example: a 1080 × 2340 view gives 360 × 780, with the
     * image drawn from (-21, -46) to (381, 826).
     */
    public Bitmap blurView(View view, Bitmap bitmap) {
        Context context = view.getContext();
        int actualWidth = view.getWidth() / 3;
        int actualHeight = view.getHeight() / 3;
        BitmapDrawable BitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        ColorDrawable ColorDrawable = new ColorDrawable(Color.parseColor("#CC0F0F0F"));
        Drawable Drawable = context.getResources().getDrawable(R.drawable.viper_player_top_bg_layer3);
        Bitmap dest = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        float width = actualWidth;
        BitmapDrawable.setBounds((int) (-actualWidth * 0.06f), (int) (-actualHeight * 0.06f), (int) (width * 1.06f), (int) (actualHeight * 1.06f));
        ColorDrawable.setBounds(0, 0, actualWidth, actualHeight);
        Drawable.setBounds(0, 0, actualWidth, (int) (Drawable.getIntrinsicHeight() * (width * 1.0f / Drawable.getIntrinsicWidth())));
        BitmapDrawable.draw(canvas);
        ColorDrawable.draw(canvas);
        Drawable.draw(canvas);
        return dest;
    }

    /**
     * Theme colours from the last palette pass. ExtendedCommandEvent 81 and 82 queries read them.
     */
    private int themeDarkColor = 0;
    private int themeColor = -1;

    /**
     * Must run off the main thread, because Palette work is checked for that. The default avatar
     * outside Album style uses a fixed colour for Run or the skin's control colour otherwise.
     * Every other case, including a skin colour of 0, falls through to Palette: vibrant, then dark
     * vibrant, then the dominant colour. A dark shade is derived each time.
     */
    private void applyPalette(AvatarBlurBean wrapper) {
        Preconditions.checkFalse(Looper.myLooper() == Looper.getMainLooper());
        boolean isDefaultAvatar = wrapper.isDefault;
        final Bitmap original = wrapper.source;
        final Bitmap smallCover = wrapper.blurred;
        boolean handled = false;

        CoverTypeHelper.CoverType type = PlayerConfig.getCoverStyle();
        if (CoverTypeHelper.CoverType.Album != type && isDefaultAvatar) {
            if (DebugLog.DEBUG) {
                DebugLog.d("zzk8", "getPaletteAsync CoverTypeHelper.CoverType.None");
            }
            if (CoverTypeHelper.CoverType.Run == type) {
                themeColor = Color.parseColor("#77b0d4");
                handled = true;
            } else {
                themeColor = SkinEngine.getInstance().getColorByType(SkinColorType.PLAYERPAGE_CONTROL);
            }
            if (themeColor != 0) {
                themeDarkColor = ImageUtil.getDarkerColor(themeColor);
                // A darker colour of 0 is retried on an adjusted colour, so the dark theme is not
                // left at 0.
                if (themeDarkColor == 0) {
                    themeDarkColor = ImageUtil.getDarkerColor(ImageUtil.adjustColor(themeColor, 1));
                }
                handled = true;
            }
        }
        if (!handled) {
            Palette.Swatch swatch = Palette.generate(original).getVibrantSwatch();
            if (swatch == null) {
                swatch = Palette.generate(original).getDarkVibrantSwatch();
            }
            if (swatch == null) {
                themeColor = ImageUtil.getDominantColor(original, 1);
            } else {
                int tmpColor = swatch.getRgb();
                themeColor = ImageUtil.adjustColor(tmpColor, 1);
            }
            themeDarkColor = ImageUtil.getDarkerColor(themeColor);
        }

        final ThemeColors colors = new ThemeColors();
        colors.darkColor = themeDarkColor;
        colors.color = themeColor;
        wrapper.colors = colors;
        EventPoster.postPlayerEvent(new ExtendedCommandEvent((short) 80, Integer.valueOf(colors.color)));
        EventPoster.postPlayerEvent(new ExtendedCommandEvent((short) 84, Integer.valueOf(themeDarkColor)));
        // Crops one fifth of each side from the blurred cover: the second column of the bottom row
        // of a 5 × 5 grid. Example: 60 × 60 gives x 12, y 48, size 12 × 12.
        int paddingX = smallCover.getWidth() / 5;
        int paddingY = smallCover.getHeight() / 5;
        smallCoverBitmap = Bitmap.createBitmap(smallCover, paddingX, 4 * paddingY, paddingX, paddingY);
        EventPoster.postPlayerEvent(new FuncBitmapEvent((short) 80, smallCoverBitmap));
        EventPoster.postPlayerEvent(new RadioCoverEvent((short) 5, smallCoverBitmap, themeColor));
    }

    private void setAlbumImage(Bitmap bitmap) {
        getPlayerMusicTab().setAlbumImage(bitmap);
    }

    /**
     * Posts FuncButtonEvent 49 with [isSuccess, whether PlaylistSongDao finds an id above 0 for
     * (failResult, msg)].
     */
    private void sendCloudState(boolean isSuccess, int failResult, String msg) {
        long tag = PlaylistSongDao.findPlaylistIdByHash((long) failResult, msg);
        boolean[] flag = new boolean[]{isSuccess, tag > 0};
        EventPoster.postPlayerEvent(new FuncButtonEvent((short) 49, flag));
    }

    /**
     * Checks whether the current hash is in the favourites playlist: the playlist found by its
     * fixed name with type 2, or playlist id 1 when no user is logged in (id 0) or the lookup
     * fails. An empty hash, or any exception, gives false.
     */
    private boolean isFavorite() {
        String currentHash = PlaybackServiceUtil.getCurrentHash();
        if (TextUtils.isEmpty(currentHash)) {
            return false;
        }
        long inPlaymy = -1L;
        try {
            Playlist playlist = KGPlayListDao.getPlaylistByName("\u6211\u559c\u6b22", 2);
            if (UserVipHelper.getUserId() == 0L || playlist == null) {
                playlist = KGPlayListDao.getPlaylistById(1L);
            }
            if (playlist != null) {
                inPlaymy = PlaylistSongDao.findPlaylistIdByHash((long) playlist.getPlaylistId(), currentHash);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Preconditions.fail();
        }
        return inPlaymy > 0;
    }

    private boolean isSupported() {
        return AudioPlaybackUtils.checkNetworkBeforePlay(getActivity());
    }

    /**
     * After the network check, with a playing file, it loads the singer's details. An empty or
     * unknown singer name gives a toast instead. A found author opens the singer page, and
     * otherwise the id is looked up from the hash and name, and the page opens only when that id
     * is above 0.
     */
    public void showSinger() {
        if (isSupported()) {
            if ((PlaybackServiceUtil.getCurrentWrapper() != null)) {
                KGFile file = PlaybackServiceUtil.getCurrentKGFile();
                if (file != null) {
                    if (TextUtils.isEmpty(file.getSingerName()) || file.getSingerName().equals(getString(R.string.unknown_artist_name))) {
                        showToast("\u627e\u4e0d\u5230\u8be5\u6b4c\u624b");
                        return;
                    }
                    // Only one lookup runs at a time, so cancelling here stops an older callback
                    // from opening a second page.
                    if (singerDialog != null) {
                        singerDialog.cancel();
                    }

                    singerDialog = new SingerDetailLoader();
                    singerDialog.setListener(new SingerDetailLoader.SingerDetailListener() {
                        @Override
                        public void onLoaded(AuthorDetail authorDetail) {
                            if (authorDetail != null) {
                                startSingerDetail(authorDetail.authorId, authorDetail.authorName, "/\u64ad\u653e\u9875/\u66f4\u591a/\u6b4c\u624b\u9875", -1);
                            } else {
                                int singerId = AvatarUtils.findSingerId(file.getHash(), 0L, file.getDisplayName());
                                if (singerId > 0) {
                                    startSingerDetail(singerId, file.getSingerName(), "/\u64ad\u653e\u9875/\u66f4\u591a/\u6b4c\u624b\u9875", -1);
                                }
                            }
                        }
                    });
                    singerDialog.load((AbsFrameworkActivity) getActivity(), file);
                }
            }
        }
    }

    /** Whether the page's menu may open (the menu handler asks before it shows). */
    public boolean menuEnabled = true;

    /** The page's menu (ViperPlayerMenuHandler), made on first use. */
    public ViperPlayerMenuHandler getMenuHelper() {
        return ViperPlayerMenuHandler.getOrCreate(this);
    }

    /** The stub the page's menu is inflated from. */
    public android.view.ViewStub getMenuStub() {
        return (android.view.ViewStub) findViewById(R.id.player_fragment_lyric_menu_stub);
    }

    /** The view the menu blurs behind it: the play page. */
    public View getBlurView() {
        return playPageLayout;
    }

    /** While the menu shows, its group takes the touches the page would otherwise swallow. */
    public void onMenuShown(View menuGroup) {
        removeIgnoredView(menuGroup);
    }

    /**
     * Undoes onMenuShown by adding the group back to the ignored views.
     */
    public void onMenuHidden(View menuGroup) {
        addIgnoredView(menuGroup);
    }

    /** Opens the album page of the playing song. */
    public void showAlbumDetail() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
        // A missing wrapper or an album id of 0 or less gives the no-playing-song toast. The id is
        // then cast to int for the album page.
        if (wrapper == null || wrapper.getAlbumId() <= 0) {
            showToast(R.string.no_playing_song);
            return;
        }
        KGMusic music = wrapper.getMusic();
        String albumName = music != null ? music.getAlbumName() : null;
        Bundle args = new Bundle();
        args.putString("apm_from_page_source", "player");
        args.putInt("albumid", (int) wrapper.getAlbumId());
        args.putString("singer", wrapper.getSingerName());
        args.putString("mTitle", albumName);
        args.putString("mTitleClass", albumName);
        args.putBoolean("flag_new_instance", true);
        startFragment(com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment.class, args);
    }

    /** Lets the user put the playing song into one of their playlists. */
    public void showAddToPlaylist() {
        KGSong song = PlaybackServiceUtil.getCurrentSong();
        if (song != null && getActivity() instanceof AbsBaseActivity) {
            com.zaltatro.android.common.utils.KGSystemUtil.addToPlayList((AbsBaseActivity) getActivity(), song, -1L, "播放页");
        }
    }

    /** Shows the playing song's info dialog. */
    public void showSongDetail() {
        KGSong song = PlaybackServiceUtil.getCurrentSong();
        if (song != null) {
            com.zaltatro.hw.app.ui.dialog.music.MusicInfoDialog.open(getActivity(), this, song.toKGMusic());
        }
    }

    /**
     * The sort key is written only when sort is not -1. The identifier is also written into this
     * fragment's own arguments and set as the play path before the singer page opens.
     */
    private void startSingerDetail(int singerId, String singerName, String customIdentifier, int sort) {
        Bundle bundle = new Bundle();
        bundle.putString("apm_from_page_source", "player");
        bundle.putString("singer_search", singerName);
        bundle.putInt("singer_id_search", singerId);
        if (sort != -1) {
            bundle.putInt("singer_song_sort_type", sort);
        }
        bundle.putParcelable("singer_info", null);
        getArguments().putString("key_custom_identifier", customIdentifier);
        ViperUtils.setPlayPath(customIdentifier);
        startFragment(SingerDetailFragment.class, bundle);
    }

    /**
     * Builds the song menu from the current wrapper's KGMusic, or from its file. Blank names are
     * filled from the service, and the avatar path is the current one unless it is the sentinel.
     * The style item is inserted at index 3, so the factory list must hold at least three items.
     */
    private void showSongMenu() {
        KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (kgMusicWrapper == null) {
            return;
        }
        // Starts an APM timing for the menu opening.
        ApmForegroundModel.getInstance().beginAt("113505", SystemClock.elapsedRealtime());
        KGMusic music = null;
        if (kgMusicWrapper.hasKGMusic()) {
            music = kgMusicWrapper.getKGMusic();
        } else {
            music = kgMusicWrapper.getKGFile().toKGMusic();
        }
        if (music == null) {
            return;
        }
        if (TextUtils.isEmpty(music.getDisplayName())) {
            music.setDisplayName(PlaybackServiceUtil.getDisplayName());
        }
        if (TextUtils.isEmpty(music.getSingerName())) {
            music.setSingerName(PlaybackServiceUtil.getCurrentSinger());
        }
        if (!TextUtils.isEmpty(currentPath) && !currentPath.equals("default_full_path")) {
            music.setAvatarPath(currentPath);
        } else {
            music.setAvatarPath(CommonServiceUtil2.getAvatarPath());
        }
        AbsBaseActivity fragmentActivity = getContext();
        ExtendedMenuFactory batchOperate = new ExtendedMenuFactory();
        List<IconEntry> funcOperateList = batchOperate.createMenuItems(fragmentActivity, this, music);
        PlayerStyleMenuItem guessOperate = new PlayerStyleMenuItem(fragmentActivity, this, music);
        funcOperateList.add(3, guessOperate);
        new MusicMenuDialog.MusicMenuBuilder(this, music, funcOperateList)
                .setTraceInfo(ViperTraceCodes.playPageMoreExpose).setTraceInfoSecondary(ViperTraceCodes.playPageMoreClick)
                .loadAndShow();
    }

    /**
     * Retries updateListenPanel once the panel has a height.
     */
    private Runnable refreshPanelRunnable = new Runnable() {
        @Override
        public void run() {
            if (getListenPanel() != null) {
                updateListenPanel();
            }
        }
    };

    /**
     * A panel that is attached but has an auto height of 0 is not laid out yet, so the update is
     * retried in 300 ms. During a try-listen the seek range covers the allowed part as fractions
     * of the duration; otherwise it is 0 to 0. Example: 30000 to 90000 of 240000 gives 0.125 to
     * 0.375.
     */
    public void updateListenPanel() {
        PlayerListenPanel panel = getListenPanel();
        if (panel != null && panel.getAutoHeight() == 0 && panel.isAttachedToWindow()) {
            panel.removeCallbacks(refreshPanelRunnable);
            panel.postDelayed(refreshPanelRunnable, 300L);
            return;
        }
        if (PlaybackServiceUtil.isTryListen()) {
            if (panel != null) {
                panel.setPanelStatus(true, true);
            }
            long totalDuration = PlaybackServiceUtil.checkDuration(false);
            HashOffset hashOffset = PlaybackServiceUtil.getHashOffset();
            if (panel != null) {
                panel.setPanelStatus(false, HashOffset.isFullSong(hashOffset));
            }
            if (hashOffset != null && totalDuration > 0L) {
                getBottomFuncView().setSeekRange(((float) hashOffset.getStart()) / (float) totalDuration,
                        ((float) hashOffset.getEnd()) / (float) totalDuration);
            } else {
                getBottomFuncView().setSeekRange(0f, 0f);
            }
        } else {
            if (panel != null) {
                panel.setPanelStatus(false, true);
            }
            getBottomFuncView().setSeekRange(0f, 0f);
            if (DebugLog.DEBUG)
                DebugLog.e("listen_part_log_playpage", "updataMusicpackAdvancePrompt  setPanelStatus false");
        }
    }

    /**
     * Reconfigures the panel on every call: auto height, mode 2, the coupon button text when a
     * coupon exists, and this fragment as its prompt listener.
     */
    public PlayerListenPanel getListenPanel() {
        PlayerListenPanel listenPanel = (PlayerListenPanel) $(R.id.kg_play_music_pkg_viewstub);
        if (listenPanel != null) {
            listenPanel.setAutoHeight(true);
            listenPanel.setListenPanelMode(2);
            if (SettingPreferences.getInstance().hasCoupon()) {
                listenPanel.setListenPanelButtonText("\u4f1a\u5458\u534a\u4ef7\u5f00\u901a");
            }
            listenPanel.setPromptListener(0, this);
        }
        return listenPanel;
    }


    /**
     * Leaves similar-song radio only when radio is playing and the channel's name equals the
     * similar-song menu string, then shows the exit tip.
     */
    private void showSimilarExit() {
        String channelSimilar = getContext().getResources().getString(R.string.player_menu_song_similar);
        if (PlaybackServiceUtil.isRadioPlaying()) {
            Channel channel = PlaybackServiceUtil.getChannel();
            if (channel != null && channel.getName().equals(channelSimilar)) {
                BackgroundServiceUtil.trackTask(
                        new TraceTask(getActivity(), TraceEvents.EXIT_SIMILAR_SONG));
                presenter.exitSimilar();
                EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 7,
                        Integer.valueOf(R.string.player_menu_song_exit_similar)));
            }
        }
    }

    private void traceMenu() {
        EventPoster.postPlayerEvent(new FuncRefreshEvent((short) 4));
    }


    /**
     * If the meta-changed-finish broadcast has already gone out, climax points are refreshed on
     * the view's next frame. Otherwise a request to send them again is dispatched.
     */
    private void notifyClimax() {
        if (MediaActivity.hadSendMetaChangedFinishBroadcast) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    presenter.refreshClimax();
                }
            });
        } else {
            BroadcastUtils.dispatch(new Intent("com.zaltatro.viper.action.notify_refresh_climax_point_again"), true);
        }
    }

    /**
     * Only download changes lead to a download-state check.
     */
    public void onEvent(MediaStoreEvent event) {
        if (event.getType() == MediaStoreEvent.TYPE_DOWNLOAD_CHANGED) {
            refreshDownloadState();
        }
    }

    /**
     * Forwards a bus event to the UI handler, replacing any pending message with the same what.
     * The obj is copied when it is non-null, and arg1 and arg2 only when they are 0 or more, so -1
     * leaves them unset.
     */
    public void onEventMainThread(HandlerMessageEvent event) {
        if (uiHandler() == null) {
            return;
        }
        uiHandler().removeMessages(event.what);

        // Integer.MIN_VALUE only cancels the pending message
        if (event.getObj() != null && event.getObj() instanceof Integer
                && (Integer) event.getObj() == Integer.MIN_VALUE) {
            return;
        }

        Message msg = uiHandler().obtainMessage(event.what);
        if (event.getObj() != null) {
            msg.obj = event.getObj();
        }
        if (-1 < event.getArg1()) {
            msg.arg1 = event.getArg1();
        }
        if (-1 < event.getArg2()) {
            msg.arg2 = event.getArg2();
        }
        uiHandler().sendMessage(msg);
    }

    /**
     * Delivered on a background thread. Code 2 makes the presenter recheck the store state.
     */
    public void onEventBackgroundThread(StoreEvent event) {
        if (event.what == 2) {
            presenter.refreshStoreState();
        }
    }

    /**
     * Code 2 shares the current song as a file or as online music and marks the page as sliding
     * back. Code 5 opens the song menu. Code 6 opens sound effects, unless float32 playback is
     * allowed and the song is Hi-Res or above, which gives a toast.
     */
    public void onEvent(FuncButtonEvent event) {
        Preconditions.checkMainThread();
        switch (event.what) {
            case 2:
                KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurrentWrapper();
                if (musicWrapper != null) {
                    ShareSong shareSong;
                    if (musicWrapper.isLocalFile()) {
                        shareSong = ShareSong.fromFile(musicWrapper.getKGFile());
                    } else {
                        shareSong = ShareSong.fromMusic(musicWrapper.getKGMusic());
                    }
                    shareSong.isFromPlayer = true;
                    isSlidingBack = true;
                    shareSong.statSource = "13";
                    shareSong.statExtra = "1";
                    com.zaltatro.framework.share.helper.ShareHelper.shareSongTo(getActivity(), shareSong, null);
                }
                break;
            case 5:
                showSongMenu();
                break;
            case 6:
                if (AudioSettingsPreferences.getInstance().isAllowFloat32Play() && PlaybackServiceUtil.isHiResQuality(PlaybackServiceUtil.getCurrentWrapper())) {
                    ToastUtils.show(KGCommonApplication.getContext(), "Hi-Res\u4ee5\u4e0a\u97f3\u8d28\u6682\u4e0d\u652f\u6301\u97f3\u6548");
                } else {
                    BackgroundServiceUtil.trackTask(
                            new TraceTask(getContext(),
                                    TraceEvents.SOUND_EFFECT_ENTER));
                    ActivityNavigator.openViperEq(getActivity());
                }
                break;
            default:
                break;
        }
    }

    public void onEvent(FuncActionEvent event) {
        switch (event.what) {
            case 1: {
                // The flag makes onPauseTasks record a slide-finish trace instead of a page exit.
                finishedByUser = true;
                finish();
                break;
            }
            case 2:
                showSinger();
                break;
            default:
                break;
        }
    }

    /**
     * Main-thread state codes: 98 hides buffering, 33 resets the player, 1 refreshes the buttons,
     * 32 reloads the queue and 96 leaves similar-song radio.
     */
    public void onEventMainThread(FuncStateEvent event) {
        Preconditions.checkMainThread();
        switch (event.what) {
            case 98:
                setBufferingVisible(false);
                break;
            case 33:
                resetPlayer();
                break;
            case 1:
                presenter.updateButtons();
                break;
            case 32:
                if (taskHandler != null) {
                    lightHandler().removeMessages(6);
                    lightHandler().sendEmptyMessage(6);
                }
                break;
            case 96:
                showSimilarExit();
                break;
            default:
                break;
        }
    }

    /**
     * Code 4 dismisses and drops the quality dialog. Code 1 traces, creates the dialog on the
     * quality layout the first time, and shows it for the current song.
     */
    public void onEvent(FuncRefreshEvent event) {
        Preconditions.checkMainThread();
        switch (event.what) {
            case 4:
                if (qualitySelector != null) {
                    qualitySelector.dismiss();
                    qualitySelector = null;
                }
                break;
            case 1:
                BackgroundServiceUtil.trackTask(
                        new TraceTask(getContext(), TraceEvents.QUALITY_SELECT));

                KGMusicWrapper channelMusic = PlaybackServiceUtil.getCurrentWrapper();
                if (qualitySelector == null) {
                    PlayerQualityLayout v = getBottomFuncView().getPlayerQualityLayout();
                    qualitySelector = new SongQualityDialogHelper((FrameworkActivity) getActivity(), v);
                }
                qualitySelector.show(channelMusic);
                break;
            default:
                break;
        }
    }

    /**
     * Switches the lyric source in the service and asks for a reload with tag 6. The audio-info
     * read and the EQ icon refresh both run a second later.
     */
    public void onEvent(LyricSourceEvent event) {
        PlaybackServiceUtil.setLyricSource(event.getSource());
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        intent.putExtra("source_apm_lyric_load", 6);
        BroadcastUtils.send(intent);
        uiHandler().sendEmptyMessage(73);
        lyricHandler().removeMessages(7);
        lyricHandler().sendEmptyMessageDelayed(7, 1000L);
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.updateEqIcon();
            }
        }, 1000L);

    }

    /**
     * Answered synchronously on a background thread. The caller reads its result from the event
     * after posting it, so each case only sets a value.
     */
    public void onEventBackgroundThread(PlayerStateQueryEvent event) {
        switch (event.what) {
            case 1:
                presenter.onSwitchFlag();
                break;
            case 2:
                event.setResult(PlayerConfig.playerMode);
                break;
            case 3:
                event.setResult(PlayerConfig.playerMode, isPlayerFragmentShowing(), false);
                break;
            case 82:
                event.setResult(smallCoverBitmap);
                break;
            case 48:
                event.setResult(getPagePath());
                break;
            default:
                break;
        }
    }

    /**
     * Code 20 sets the album image, and 80 applies the theme and tells blur dialogs the dark
     * colour. Code 1 shows the toast whose resource id is the payload. Codes 2, 81 and 82 answer
     * queries through setResult.
     */
    public void onEventMainThread(ExtendedCommandEvent event) {
        switch (event.code) {
            case 20:
                setAlbumImage((Bitmap) event.payload);
                break;
            case 80:
                applyThemeColor(themeColor);
                EventBus.getDefault().post(new BlurDialogEvent((short) 1));
                EventBus.getDefault().post(new BlurDialogEvent((short) 4, Integer.valueOf(themeDarkColor)));
                break;
            case 1:
                showToast(((Integer) event.payload).intValue());
                break;
            case 2:
                event.setResult(isPlayerFragmentScrolling());
                break;
            case 81:
                event.setResult(themeDarkColor, themeColor);
                break;
            case 82:
                event.setResult(themeColor);
                break;
            default:
                break;
        }
    }

    /**
     * Codes 48 and 49 toggle the lyric mode, and 50 enters mode 3. Code 3 shows the file size and
     * needs a Long obj. Code 7 shows a similar-song tip from a String or a string resource id. The
     * other cases answer queries or move between pages.
     */
    public void onEvent(PlayerFuncEvent event) {
        switch (event.what) {
            case 24:
                event.setResult(pageVisible);
                break;
            case 22:
                if (PlaybackServiceUtil.getPlaySourceType() == 2) {
                    applyPlayerMode("Radio");
                }
                break;
            case 35:
                int indexOfLyricTab = swipePager.getIndexOfLyricTab();
                swipePager.setCurrentItem(indexOfLyricTab);
                break;
            case 83:
                event.setResult(blurredBackground);
                break;
            case 98:
                BackgroundServiceUtil.trackTask(new TraceTask(getContext(), TraceEvents.PLAYER_MORE_TRACE));
                break;
            case 16:
                event.setResult(hasLyric());
                break;
            case 17:
                event.setResult(hasLyric(), getLyricData());
                break;
            case 52:
                event.setResult(swipePager.getSeekToTime());
                break;
            case 48:
            case 49:
                switchLyricMode(true, true, false);
                break;
            case 50:
                switchLyricMode(false, true, true);
                break;
            case 3:
                showFileSize(((Long) event.obj).longValue());
                break;
            case 4:
                break;
            case 5:
                QueuePanelHelper.getInstance(getContext()).setScrollToCurrent(true);
                QueuePanelHelper.getInstance(getContext()).show();
                break;
            case 7:
                if (event.obj instanceof String) {
                    SimilarSongTips.show(getContext(), (String) event.obj);
                } else {
                    SimilarSongTips.show(getContext(),
                            getString(((Integer) event.obj).intValue()));
                }
                break;
            case 6:
                showToast(R.string.tips_no_song_to_play);
                break;
            default:
                break;
        }
    }

    /**
     * The songs from the last SingerSongsEvent. TaskHandler message 9 plays them from index 0.
     */
    private List<KGSong> songList = new ArrayList<>();

    /**
     * Acts only while the player page is showing and the list is not empty. Type 1 opens the first
     * song's singer page sorted by type 1. Other types move to index 1 and play the list 500 ms
     * later through the task handler.
     */
    public void onEventMainThread(SingerSongsEvent event) {
        if (getCurrentFragment().isPlayerFragmentShowing() && event != null) {
            songList = event.getSongs();
            if (songList != null && songList.size() > 0) {
                if (event.getType() == 1) {
                    startSingerDetail((int) songList.get(0).getSingerId(), songList.get(0).getSingerName(), "/\u64ad\u653e\u9875/\u63a8\u8350/\u6b4c\u624b\u5176\u4ed6\u70ed\u95e8\u6b4c\u66f2", 1);
                } else {
                    swipePager.setCurrentItem(1);
                    taskHandler.removeMessages(9);
                    taskHandler.sendEmptyMessageDelayed(9, 500L);
                }
            }
        }
    }

    /**
     * Queues the tip helper on the task handler, replacing a pending request.
     */
    private void refreshMusicInfo() {
        if (taskHandler() != null) {
            taskHandler().removeMessages(8);
            taskHandler().sendEmptyMessage(8);
        }
    }


    /**
     * True until index 2 is first selected. That selection refreshes the recommendations once per
     * fragment.
     */
    private boolean firstLyricTab = true;

    public void onEventMainThread(IntPair event) {
        if (event == null) {
            return;
        }
        if (taskStatusPanel != null) {
            taskStatusPanel.updatePanelUI(event.getFirst(), event.getSecond());
        }
    }

    /**
     * Reacts only to selections (type 1). Index 0 hides the listen panel, the middle view and the
     * bottom bar. Other indexes show them, and the first visit to index 2 also refreshes
     * recommendations.
     */
    public void onEventMainThread(PlayerSwipeTabViewPagerLayout.PageSwitchEvent event) {
        if (getView() == null)
            return;
        if (event.getType() == 1) {
            if (getPlayerMusicTab() != null) {
                int curIndex = (Integer) event.getArg(0);
                if (curIndex == 0) {
                    getListenPanel().setVisibility(View.GONE);
                    getPlayerMusicTab().getPlayerMiddleView().setVisibility(View.GONE);
                    getBottomFuncView().setVisibility(View.GONE);
                } else {
                    updateListenPanel();
                    getPlayerMusicTab().getPlayerMiddleView().setVisibility(View.VISIBLE);
                    getBottomFuncView().setVisibility(View.VISIBLE);
                    if (curIndex == 2 && firstLyricTab) {
                        firstLyricTab = false;
                        swipePager.refreshRecommend(true);
                    }

                }
            }
        }
    }

    /**
     * Codes 0, 1 and 18 pass the seek gestures through. Code 16 updates the notice time, and 17
     * applies the default colour once and reports the lyric position. Code 32 picks the fail mode,
     * 3, 1 or 2 in that priority, and shows the fail view after 300 ms. Code 33 hides it.
     */
    public void onEventMainThread(LyricEvent event) {
        switch (event.type) {
            case 0:
                swipePager.onSeekStart();
                break;
            case 1:
                swipePager.syncSeekTimeFromLyric();
                break;
            case 16:
                long seekTime = (Long) event.data;
                presenter.updateNoticeTime(seekTime);
                break;
            case 17:
                if (lyricFirstShow) {
                    lyricFirstShow = false;
                    applyDefaultColor();
                }
                presenter.onLyricUpdate(swipePager.getLyricViewPosition());
                break;
            case 18:
                presenter.onSeekEnd();
                break;
            case 32:
                if(lyricEmptyFail){
                    swipePager.getLyricPageLayout().setLyricFailMode(3);
                }else if(lyricLoadFail){
                    swipePager.getLyricPageLayout().setLyricFailMode(1);
                }else{
                    swipePager.getLyricPageLayout().setLyricFailMode(2);
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipePager.getLyricPageLayout().showFailView();
                        setDefaultLyricMsg(false);
                    }
                }, 300L);
                break;
            case 33:
                swipePager.getLyricPageLayout().hideFailView();
                break;
            default:
                break;
        }
    }

    public void onEvent(LyricReportEvent event) {
        if (event != null) {
            postVisibilityUpdate(event.isForce());
        }
    }

    /**
     * LightHandler message 64 runs reportPageView 500 ms later. The boxed flag forces the report.
     */
    private void postVisibilityUpdate(boolean blocking) {
        Message msg = Message.obtain();
        msg.what = 64;
        msg.obj = blocking;
        lightHandler().sendMessageDelayed(msg, 500L);
    }

    public String lastReportedSong = null;

    /**
     * An unforced report is skipped when there is no hash, when the song was already reported,
     * when the page is not resumed, or when the lyric is hidden or failed. A forced report always
     * goes out. Storing the hash makes each song report at most once unforced.
     */
    private void reportPageView(boolean blocking) {
        String currentHash = PlaybackServiceUtil.getCurrentHash();
        if (!blocking) {
            if (TextUtils.isEmpty(currentHash) || currentHash.equals(lastReportedSong)) {
                return;
            }
            if (!isLazyResumed) {
                return;
            }
            if (lyricHidden || lyricLoadFail) {
                return;
            }
        }

        String mtvHash = PlaybackServiceUtil.getDisplayName();
        String playTimes = String.valueOf(PlaybackServiceUtil.getPlayCount());
        String lyrHash = PlaybackServiceUtil.getCurrentHash();
        // The lyric id for the hash, or "-1" when there is no hash.
        String effectCount = TextUtils.isEmpty(lyrHash) ? "-1" : String.valueOf(LyricListDao.getLyricIdByHash(lyrHash));
        lastReportedSong = currentHash;

        BackgroundServiceUtil.trackTask(new LyricViewTraceTask(KGCommonApplication.getContext(), TraceEvents.LYRIC_PAGE_VIEW)
                .setHash(currentHash).setSongName(mtvHash).setPlayCount(playTimes).setLyricId(effectCount));

    }

    /**
     * A job id above 0 announces a new download, and anything else asks the download list to
     * refresh. A null file does nothing.
     */
    public void downloadOrRefresh(KGFile kgFile) {
        if (kgFile != null) {
            if (DownloadManager.getInstance().addDownload(kgFile, true).getJobId() > 0L) {
                BroadcastUtils
                        .send(new Intent("com.zaltatro.viper.add_to_download_manager"));
            } else {
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.download_list_refresh"));
            }
        }
    }

    /**
     * Set on a user finish (FuncActionEvent 1) and cleared by onPauseTasks after it records the
     * slide-finish trace.
     */
    private boolean finishedByUser = false;

    public KGFile getCurrentKGFile() {
        return currentFile;
    }

    private void resetFinish() {

    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    protected boolean isLazyEnabled() {
        return true;
    }

    @Override
    public int getFragmentType() {
        return 3;
    }

    @Override
    public PlayerFragment getPlayerFragment() {
        return this;
    }


    @Override
    public int getThisPage() {
        return 4;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Switches on the event's key code. MENU is always consumed, opening the song menu outside
     * mode 3. HOME records play time and falls through to the default handling. BACK is consumed
     * when disabled, leaves mode 3 back to defaultLyricMode, or else traces, records time and
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int keyCode_ = event.getKeyCode();
        switch (keyCode_) {
            case KeyEvent.KEYCODE_MENU:
                if (PlayerConfig.defaultCoverMode == 3) {
                } else {
                    showSongMenu();
                }
                return true;
            case KeyEvent.KEYCODE_HOME:
                recordPlayTime();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (!backEnabled) {
                    return true;
                }
                if (isPlayerFragmentShowing()) {
                    if (PlayerConfig.defaultCoverMode == 3) {
                        switchLyricMode(true, true, false);
                        return true;
                    }
                    FragmentExitTask.traceFragmentExit(8);
                    recordPlayTime();
                    finish();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPanelAction() {

    }

    /**
     * Plays the loaded singer songs from index 0 with source id -3. A null or empty array does
     * nothing.
     */
    @Override
    public void onSongsLoaded(KGSong[] singerSongs) {
        if (singerSongs != null && singerSongs.length != 0) {
            PlaybackServiceUtil.playAll(getContext(), singerSongs, 0,
                    -3L, getPagePath(),
                    getContext().getMusicFeesDelegate());
        }
    }

    /**
     * A null array and an empty array give different toasts. Otherwise it builds a channel with
     * the given index, total and source, stores the first song as the background list, and opens
     * the songs as a playlist with source id -4.
     */
    @Override
    public void onRadioSongsLoaded(KGSong[] singerSongs, int position, int total, Channel channel) {
        if (singerSongs == null) {
            showToast("\u83b7\u53d6\u6b4c\u624b\u7535\u53f0\u6570\u636e\u5931\u8d25");
        } else if (singerSongs.length == 0) {
            showToast("\u8be5\u6b4c\u624b\u7535\u53f0\u4e2d\u6ca1\u6709\u6b4c\u66f2");
        } else {
            Channel live1 = new Channel();
            live1.setIndex(position);
            live1.setTotal(total);
            live1.setSource(presenter.getFmName());
            PlaybackServiceUtil.setChannel(live1);
            BackgroundServiceUtil.setSongList(new KGSong[]{singerSongs[0]});
            PlaybackServiceUtil.openPlaylist(getContext(), singerSongs,
                    -4L, getPagePath(),
                    getContext().getMusicFeesDelegate());
        }
    }

    /**
     * Like onSongsLoaded, but passes the fade time and fade mode to playAll.
     */
    @Override
    public void onPlaylistSongsLoaded(KGSong[] songs, long fadeTime, int fadeMode) {
        if (songs != null && songs.length != 0) {
            PlaybackServiceUtil.playAll(getContext(), songs, 0,
                    -3L, getPagePath(),
                    getContext().getMusicFeesDelegate(), fadeTime, fadeMode);
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so it runs on the main looper.
     * It holds the fragment weakly and drops messages once the fragment is gone or no longer
     * alive.
     */
    public static class UiHandler extends Handler {
        public final WeakReference<PlayerFragment> fragmentRef;

        public UiHandler(PlayerFragment fragment) {
            fragmentRef = new WeakReference<PlayerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {

                // The queue read by LightHandler message 6. A non-empty queue shows the loading
                // text and an empty one shows the slogan.
                case 8:
                    KGMusicWrapper[] playlist = (KGMusicWrapper[]) msg.obj;
                    boolean isEmpty = !(playlist != null && playlist.length != 0);
                    fragment.setDefaultLyricMsg(!isEmpty);
                    break;
                // Offline or on a weak network it downloads or refreshes the current file.
                // Otherwise it opens the download selector for the song with source 10003 and
                // reports its hash.
                case 3:
                    KGMusicWrapper kMusic = PlaybackServiceUtil.getCurrentWrapper();
                    if (NetworkHelper.isOffline()
                            || NetworkHelper.isWeakNetwork()) {
                        fragment.downloadOrRefresh(kMusic.getKGFile());
                        return;
                    }
                    SongInfoHolder.SongInfo obj = (SongInfoHolder.SongInfo) msg.obj;
                    KGMusic music1 = obj.song;
                    music1.setDownloadSource(10003);
                    ((AbsBaseActivity) fragment.getActivity())
                            .downloadMusicWithSelectorWithType(music1, obj.name, true);
                    StatisticsReporter.report(obj.song.getHashValue());
                    break;
                case 1:
                    // arg1 carries the favourite state from LightHandler, and arg2 says the check
                    // came from this page, which becomes fromUser.
                    boolean isCollected = msg.arg2 == 1;
                    if (msg.arg1 == 1) {
                        FuncButtonEvent favEvent = new FuncButtonEvent((short) 48,
                                Boolean.valueOf(true));
                        favEvent.fromUser = isCollected;
                        EventPoster.postPlayerEvent(favEvent);
                    } else {
                        FuncButtonEvent favEvent = new FuncButtonEvent((short) 48,
                                Boolean.valueOf(false));
                        favEvent.fromUser = isCollected;
                        EventPoster.postPlayerEvent(favEvent);
                    }
                    break;
                // Sent by LightHandler messages 2 (false) and 3 (true). The boolean becomes
                // switchLyricMode's isUserInteraction.
                case 4:
                    boolean showInListenPanel = (Boolean) msg.obj;
                    fragment.switchLyricMode(true, showInListenPanel, false);
                    break;
                case 56:
                    if (msg.obj instanceof LyricFetchResult) {
                        LyricFetchResult extraInfo = (LyricFetchResult) msg.obj;
                    }
                    break;
                case 5:
                    fragment.presenter.updateButtons();
                    break;
                // A cloud-add result. It traces success or failure, and on success toasts when
                // failResult is 2 or 1. It posts the state as the favourite button event and
                // notifies the cloud only when the cloud is enabled.
                case 38:
                    boolean cloudState = (Boolean) msg.obj;
                    final int failResult = msg.arg1;
                    if (cloudState) {
                        BackgroundServiceUtil.trackTask(new TraceTask(fragment.getContext(),
                                TraceEvents.CLOUD_ADD_SUCCESS));
                    } else {
                        BackgroundServiceUtil.trackTask(new TraceTask(fragment.getContext(),
                                TraceEvents.CLOUD_ADD_FAIL));
                    }

                    if (cloudState) {
                        if (failResult == 2) {
                            fragment.showToast(R.string.fees_cloud_fail_need_buy);
                        } else if (failResult == 1) {
                            fragment.showToast(R.string.fees_cloud_success_some_need_buy);
                        }
                    }
                    isCollected = msg.arg2 == 1;
                    FuncButtonEvent cloudEvent = new FuncButtonEvent((short) 48, Boolean.valueOf(cloudState));
                    cloudEvent.fromUser = isCollected;
                    EventPoster.postPlayerEvent(cloudEvent);
                    if (MyMusicConfig.isCloudEnabled()) {
                        MyMusicNotifier.onCloudChanged(cloudState);
                    }
                    break;
                // The delayed show from setBufferingVisible. It does nothing if the view is
                // missing or already visible.
                case 81:
                    if (fragment.bufferingView == null) {
                        return;
                    }
                    if (fragment.bufferingView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    fragment.bufferingView.setVisibility(View.VISIBLE);
                    break;
                case 19:
                    if (msg.obj != null && msg.obj instanceof String) {
                        fragment.sendCloudState(false, msg.arg1, (String) msg.obj);
                    } else {
                        EventPoster.postPlayerEvent(new FuncButtonEvent((short) 48, Boolean.valueOf(false)));
                    }
                    break;
                // From LyricHandler. A null file hides the quality line.
                case 71:
                    fragment.updateQuality((KGFile) msg.obj);
                    break;
                case 72:
                    boolean effectState = (Boolean) msg.obj;
                    if (fragment != null && fragment.presenter != null) {
                        fragment.presenter.updateEqIcon();
                    }
                    break;
                // Derives lyric sizes from a width step. Example: 10 gives a text size of 26 and a
                // margin of 13, which are saved before the lyric clock is resynced.
                case 54:
                    int lyricWidth = msg.arg1;
                    fragment.saveLyricSize(lyricWidth + 16, lyricWidth / 2.0F + 8.0F);
                    fragment.syncLyricTime();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the fragment weakly and ignores broadcasts once it is gone. Each action in the filter
     * is matched in one if-else chain, and many branches use presenter without a null check, so
     * they assume the lazy content exists.
     */
    static class ActionReceiver extends BroadcastReceiver {
        private final WeakReference<PlayerFragment> fragmentRef;

        public ActionReceiver(PlayerFragment fragment) {
            fragmentRef = new WeakReference<PlayerFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            String action = intent.getAction();
            if (DebugLog.DEBUG)
                DebugLog.d("PlayerFragment", "player,action:" + action);
            // Play-mode changes only refresh the presenter's mode and channel after the mode
            // resolves.
            if ("com.zaltatro.android.music.playmodechanged".equals(action)) {
                PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {
                    @Override
                    public void onModeResolved(@PlayerMode String modeName) {
                        switch (modeName) {
                            case "Normal":
                                fragment.presenter.setPlayMode(false, PlaybackServiceUtil.getPlayMode());
                                break;
                            case "Radio":
                                Channel c = PlaybackServiceUtil.getChannel();
                                fragment.presenter.setChannelName(c != null ? c.getName() : null);
                                fragment.presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                                fragment.presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                                break;
                            case "KuqunMode":
                                fragment.presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                                break;
                        }
                    }
                });

            } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                // This is the one branch that returns early when the presenter is missing.
                if (fragment.presenter == null) return;
                fragment.setBufferingVisible(false);
                fragment.presenter.setPlaying(PlaybackServiceUtil.isPlaying());

                if (DebugLog.DEBUG)
                    DebugLog.d("PlayerFragment", "startLyricRefresh:" + action);
                LyricRefreshManager.getInstance().startRefresh();
                if (DebugLog.DEBUG)
                    DebugLog.d("PlayerFragment", "startLyricRefresh1:" + action);
                // Applies the currently resolved mode. Outside Radio and KuqunMode the static mode
                // is set directly; inside them applyRadioMode refreshes the channel and play mode.
                fragment.applyPlayerMode(PlayerUtils.getInstance().currentMode);
                if (!"Radio".equals(PlayerConfig.playerMode)
                        && !"KuqunMode".equals(PlayerConfig.playerMode)) {
                    PlayerConfig.setPlayerMode(PlayerUtils.getInstance().currentMode);
                } else {
                    fragment.applyRadioMode();
                }
                fragment.lightHandler().removeMessages(4);
                fragment.lightHandler().sendEmptyMessage(4);
                fragment.presenter.refreshDevice();
            } else if ("com.zaltatro.android.music.playbackcomplete".equals(action)) {
                fragment.presenter.setPlaying(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.viper.action.eq.change".equals(action)) {
                fragment.presenter.updateEqIcon();
            } else if ("com.zaltatro.viper.action.eq.enter".equals(action)) {
                fragment.presenter.onEffectEnter();
            } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                // Buffering has ended, so a weak network no longer forces the circle on until the
                // next buffering broadcast sets the flag again.
                fragment.allowBuffering = false;
                fragment.presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                fragment.setBufferingVisible(false);
                fragment.presenter.setPlaying(PlaybackServiceUtil.isPlaying());
                fragment.lightHandler().removeMessages(6);
                fragment.lightHandler().sendEmptyMessage(6);
                // Only the first resume after a song change schedules the audio-info read.
                if (fragment.firstLoad) {
                    fragment.firstLoad = false;
                    fragment.lyricHandler().removeMessages(7);
                    fragment.lyricHandler().sendEmptyMessageDelayed(7, 500L);
                }
            } else if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                fragment.updateListenPanel();
                // Off page 1 the panel is closed whatever updateListenPanel chose.
                if (fragment.swipePager.getCurrentIndex() != 1) {
                    fragment.getListenPanel().setPanelStatus(false, true);
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                Preconditions.checkMainThread();
                fragment.firstLoad = true;
                // Cancels any audio-info retry for the previous song.
                fragment.lyricHandler().removeCallbacksAndMessages(null);
                fragment.lyricLoading = true;
                fragment.setBufferingVisible(PlaybackServiceUtil.isBuffering());
                fragment.updateSelectView((View) null);
                fragment.resetLanguageList();
                fragment.traceMenu();
                PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {
                    @Override
                    public void onModeResolved(@PlayerMode String modeName) {
                        fragment.applyPlayerMode(modeName);
                        switch (modeName) {
                            case "Normal":
                                fragment.presenter.setPlayMode(false, PlaybackServiceUtil.getPlayMode());
                                break;
                            case "Radio":
                                Channel c = PlaybackServiceUtil.getChannel();
                                fragment.presenter.setChannelName(c != null ? c.getName() : null);
                                fragment.presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                                fragment.presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                                break;
                            case "KuqunMode":
                                fragment.presenter.setPlayMode(true, PlaybackServiceUtil.getPlayMode());
                                break;
                        }
                    }
                });

                fragment.presenter.updateButtons();
                PlaybackServiceUtil.setLyricOffset(0L);
                LyricRefreshManager.getInstance().startRefresh();

                fragment.presenter.setMiniLyric(fragment.pendingLyricRestore);
                fragment.presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                fragment.presenter.refreshSongInfo();
                fragment.lightHandler().removeMessages(1);
                fragment.lightHandler().sendEmptyMessage(1);
                EventPoster.postPlayerEvent(new LyricEvent((short) 18));
                if (PlaybackServiceUtil.getCurrentWrapper() != null) {
                    fragment.saveRecommendState(true, false, false);
                }
                fragment.allLanguagesShown = false;
                fragment.translationShown = false;
                fragment.transliterationShown = false;

                KGMusic kgMusic = SongDao.findByHash(PlaybackServiceUtil.getCurrentHash());
                KGSong playingSong = PlaybackServiceUtil.getCurrentSong();
                // With no current song the song counts as free to listen, and a cloud copy counts
                // the same, so the download button stays enabled.
                boolean isCollected = playingSong != null ? FeeChecker.isMusicFreeToListen(playingSong.toKGMusic()) : true;
                boolean isCloudType = MusicCloudManager.getInstance().isWrapperCloud(PlaybackServiceUtil.getCurrentWrapper(), true);
                fragment.presenter.setDownloadState(ScanUtil.hasLocalFile(kgMusic != null ? kgMusic.getHash() : null), (isCollected || isCloudType));
            } else if (action.equals("com.zaltatro.android.music.meta.had.changed")) {
                if (DebugLog.DEBUG)
                    DebugLog.d("zlx_dev8", "meta change finish");
                fragment.presenter.setMiniLyric(fragment.pendingLyricRestore);
                fragment.refreshDownloadState();
                if (!fragment.presenter.isTopFuncShowing() && !fragment.isMenuOpen()) {
                    EventPoster.postPlayerEvent(new FuncRefreshEvent((short) 18));
                }
                fragment.getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.presenter.updateEqIcon();
                    }
                }, 1000L);
                EventBus.getDefault().post(new MetaFinishEvent());
            } else if ("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish".equals(action)) {
            } else if ("com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)) {
                fragment.refreshDownloadState();
                fragment.presenter.setMiniLyric(fragment.pendingLyricRestore);
                AudioInfo tempAudioInfo = (AudioInfo) intent.getParcelableExtra("songInfo");
                if (tempAudioInfo != null) {
                    DebugLog.d("PlayerFragment", "\u83b7\u53d6\u5f53\u524d\u6b4c\u66f2\u4fe1\u606f:\u4e0b\u8f7d\u6b4c\u66f2\u5b8c\u6210=="
                            + tempAudioInfo.getBitrate() + ","
                            + tempAudioInfo.getSampleRate());
                    fragment.audioInfo = tempAudioInfo;
                    fragment.currentFile = PlaybackServiceUtil.getCurrentKGFile();
                }
            } else if ("com.zaltatro.android.music.playbackend".equals(action)) {
                fragment.resetPlayer();

            } else if ("com.zaltatro.android.music.lyrstartload".equals(action)) {
                fragment.setLyricState(false);
                fragment.lyricLoading = true;
                PlaybackServiceUtil.setLyricOffset(0L);
                LyricRefreshManager.getInstance().startRefresh();
            } else if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                fragment.lyricLoading = false;
                fragment.setLyricState(false);
                fragment.syncLyric();
                fragment.postVisibilityUpdate(false);
            } else if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {
                fragment.lyricLoading = false;
                if (!PlaybackServiceUtil.isLyricFromCache()) {
                    fragment.setLyricFlags(true,
                            intent.getBooleanExtra("lyrc_empty", false),
                            intent.getBooleanExtra("lyrc_ugc", false),
                            true
                    );
                }
            } else if ("com.zaltatro.viper.delete_audio_over".equals(action)
                    || "com.zaltatro.viper.update_fav_btn_state".equals(action)) {
                fragment.onFavRaise(intent);
            } else if ("com.zaltatro.viper.action.playback_service_initialized".equals(action)) {
                if (!PlaybackServiceUtil.checkServiceBinded()) {
                    fragment.resetPlayer();
                    return;
                }
                fragment.listenPlayerMode();
            } else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                // Only a rename of the playing song refreshes the title. A missing id defaults to
                // Long.MIN_VALUE.
                long audioId = intent.getLongExtra("_id",
                        Long.MIN_VALUE);
                if (audioId == PlaybackServiceUtil.getCurrentSongId()) {
                    fragment.presenter.querySongInfo(PlaybackServiceUtil.getDisplayName());
                }
            } else if ("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED".equals(action)) {
                fragment.lightHandler().removeMessages(4);
                fragment.lightHandler().sendEmptyMessage(4);
            } else if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
                String barAvatar = intent.getStringExtra("bar_avatar");
                fragment.lightHandler().removeMessages(24);
                fragment.lightHandler().obtainMessage(24, barAvatar).sendToTarget();
            } else if ("com.zaltatro.android.music.avatarfullscreenrepeat".equals(action)) {
                fragment.reportCustomSinger(fragment.currentPath);
            } else if ("com.zaltatro.android.music.queuechanged".equals(action)) {
                // Reloads the queue and posts FuncRefreshEvent 18 so the views refresh for the new
                // queue.
                fragment.lightHandler().removeMessages(6);
                fragment.lightHandler().sendEmptyMessage(6);
                EventPoster.postPlayerEvent(new FuncRefreshEvent((short) 18));
            } else if ("com.zaltatro.android.reload_queue".equals(action)) {
                fragment.lightHandler().removeMessages(6);
                fragment.lightHandler().sendEmptyMessage(6);
            } else if ("com.zaltatro.android.play_buffering".equals(action) || "com.zaltatro.android.music.startbuffer".equals(action)) {
                fragment.allowBuffering = true;
                if (intent.getExtras() != null) {
                    if (PlayConfigUtil.INSTANCE.isFlagAllowed("showBuffer")) {
                        if (DebugLog.isDebug()) {
                            DebugLog.log("PlayerFragment",
                                    "PLAY_BUFFERING setBuffering(true) action: %s, QualityBarPosition:%s, isBuffering:%s, isPlaying:%s, isFromSeek: %s, isNetPlay\uff1a%s",
                                    action,
                                    Integer.valueOf(intent.getExtras().getInt(
                                            "QualityBarPosition")),
                                    Boolean.valueOf(PlaybackServiceUtil.isBuffering()),
                                    Boolean.valueOf(PlaybackServiceUtil.isPlaying()),
                                    Boolean.valueOf(intent.getBooleanExtra(
                                            "isFromSeek", false)),
                                    Boolean.valueOf(PlaybackServiceUtil.isStreaming()));
                        }
                        fragment.setBufferingVisible(true);
                    } else if (intent.getExtras().getInt("QualityBarPosition") == 0) {
                        Observable.just(Integer.valueOf(0)).subscribeOn(Schedulers.io()).map(new Func1() {
                            // Outside radio, buffering counts only for a loaded song with a
                            // non-zero net type that is streaming. Radio needs only streaming.
                            private Boolean checkBuffering(Integer state) {
                                if (!PlaybackServiceUtil.isRadioPlaying()) {
                                    KGMusicWrapper mMusic = PlaybackServiceUtil.getCurrentWrapper();
                                    return mMusic != null && mMusic.getNetType() != 0 && PlaybackServiceUtil.isStreaming();
                                }
                                return PlaybackServiceUtil.isStreaming();
                            }

                            @Override
                            public Object call(Object integer) {
                                return checkBuffering((Integer) integer);
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                            private void onBufferingChecked(Boolean buffering) {
                                if (buffering) {
                                    DebugLog.d("setBuffering===" + PlaybackServiceUtil.isBuffering() + "," + fragment.allowBuffering);
                                    // On a weak network, while allowBuffering holds, the circle is
                                    // forced on. Otherwise it follows the service's buffering
                                    // flag. A false result leaves buffering unchanged and only
                                    // refreshes the play state.
                                    if (NetworkHelper.isWeakNetwork() && fragment.allowBuffering) {
                                        fragment.setBufferingVisible(true);
                                    } else {
                                        fragment.setBufferingVisible(PlaybackServiceUtil.isBuffering());
                                    }
                                }
                                fragment.presenter.setPlaying(PlaybackServiceUtil.isPlaying());
                            }

                            @Override
                            public void call(Object buffering) {
                                onBufferingChecked((Boolean) buffering);
                            }
                        }, new Action1() {
                            private void printError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void call(Object e) {
                                printError((Throwable) e);
                            }
                        });
                    }
                }
            } else if ("com.zaltatro.android.updata_buffering".equals(action)) {
                fragment.setBufferingVisible(false);
                fragment.presenter.setPlaying(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.turn_on_loading_radio_mode".equals(action)) {
                fragment.setBufferingVisible(true);
                fragment.presenter.setPlaying(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.turn_off_loading_radio_mode".equals(action)) {
                fragment.setBufferingVisible(false);
                fragment.presenter.setPlaying(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                fragment.onFavRaise(intent);
            } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // Only a plug-in (state 1) acts, turning off one-key boost if it is enabled. An
                // unplug (state 0) and the missing-state default 2 change nothing.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 2);
                    if (state == 1 || state == 0) {
                        if (state == 1) {
                            if (AudioPlaybackUtils.isOneKeyBoostEnabled()) {
                                AudioPlaybackUtils.setOneKeyBoost(fragment.getContext(), false,
                                        true);
                            }
                        }
                    }
                }
            } else if ("com.zaltatro.viper.action.ACTION_SHOW_PLAY_QUEUE".equals(action)) {
                // Reloads the queue, then tells the presenter about UI change 55.
                fragment.lightHandler().removeMessages(6);
                fragment.lightHandler().sendEmptyMessage(6);
                fragment.presenter.onUiChanged(55);
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                if ("PlayerFragment".equals(tag)) {
                    boolean isSuccess = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true);
                    boolean isShowDialog = intent.getBooleanExtra("android.intent.action.cloudmusic.success.isshowdialog", true);
                    int result = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
                }
            } else if ("com.zaltatro.android.action.play_from_h5".equals(action)) {
                fragment.presenter.handlePlayFromH5(intent, fragment);
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                fragment.refreshDownloadState();
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                fragment.refreshDownloadState();
            } else if ("com.zaltatro.viper.action.notify_refresh_climax_point".equals(action)) {
                fragment.presenter.refreshClimax();
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                fragment.log("receive intent - screen off");
            } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                fragment.log("receive intent -- screen on");
            } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                fragment.log("receive intent -- unlock screen");
            } else if ("com.zaltatro.android.music.dlnavolumechanged".equals(action)) {
                int volume = intent.getIntExtra("volume", 0);
            } else if ("com.zaltatro.android.music.avatarfullscreenchanged".equals(action)) {
                String fullPath = intent.getStringExtra("full_screen_avatar");
                int apmKey = intent.getIntExtra("apm_key", 0);
                CoverTypeHelper.CoverType type = PlayerConfig.getCoverStyle();
                if (type == CoverTypeHelper.CoverType.None) {
                    fullPath = "default_full_path";
                } else if (LockScreenActivity.sIsAlived) {
                    DebugLog.i("vz-apm-" + TAG, "AVATAR_FULL_SCREEN_CHANGED \u5199\u771f\u6a21\u5f0f\u4e0b\u9501\u5c4f\u5b58\u5728\u64ad\u653e\u9875\u7684\u5199\u771f\u56feAPM\u4e0d\u7edf\u8ba1");
                    apmKey = 0;
                }
                if (type != PlayerConfig.cachedCoverType) {
                    PlayerConfig.cachedCoverType = type;
                }

                fragment.unsubscribePreload();
                if (!fragment.fullScreenAvatarReady.get()) {
                    fragment.fullScreenAvatarReady.set(true);
                }
                fragment.loadAvatarWith(fullPath, false, apmKey);
            } else if ("com.zaltatro.viper.action.usb_audio_output_state_changed".equals(action)) {
                fragment.scheduleRefresh();
            }
            else if ("com.zaltatro.viper.dlna_devicestate_change".equals(action)) {
                boolean visible = intent.getBooleanExtra("DLNA_SHOW", false);
                if (fragment.dlnaManager != null) {
                    fragment.dlnaManager.setPlayerVisible(visible);
                }
                fragment.presenter.refreshDevice();
            } else if ("com.zaltatro.android.dlnafunctionchange".equals(action)) {
                if (fragment.dlnaManager != null) {
                    fragment.dlnaManager.refresh();
                }
                fragment.presenter.refreshDevice();
            } else if ("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER".equals(action)) {
                if (fragment.dlnaManager != null) {
                    fragment.dlnaManager.switchToPhone();
                }
                fragment.presenter.refreshDevice();
            }
        }
    }

    /**
     * Runs on the work looper and holds the fragment weakly. Message 2 fetches lyric info and
     * sends it as UI message 56. Message 8 shows the tip helper. Message 7 reads whether sound
     * effects are on for UI message 72. Message 9 plays the stored singer songs.
     */
    static class TaskHandler extends Handler {
        private final WeakReference<PlayerFragment> fragmentRef;

        public TaskHandler(Looper looper, PlayerFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<PlayerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 2:
                    LyricFetchResult bean = new LyricFetcher(fragment.getContext())
                            .fetch(PlaybackServiceUtil.getCurrentHash(), PlaybackServiceUtil.getDisplayName());
                    fragment.uiHandler().removeMessages(56);
                    fragment.uiHandler().obtainMessage(56, bean).sendToTarget();
                    break;
                case 8:
                    PlayerTipHelper help = new PlayerTipHelper(fragment.getActivity());
                    help.show();
                    break;
                case 7:
                    fragment.uiHandler().removeMessages(72);
                    boolean isFaved = PlaybackServiceUtil.isEffectEnabled();
                    if (fragment.uiHandler() != null) {
                        fragment.uiHandler().obtainMessage(72, Boolean.valueOf(isFaved)).sendToTarget();
                    }
                    break;
                case 9:
                    // Plays a snapshot of songList from index 0 with source id -3, so later
                    // changes to the list do not affect this call.
                    PlaybackServiceUtil.playAll(fragment.getApplicationContext(), fragment.songList.toArray(new KGSong[fragment.songList.size()]), 0, -3L, "\u64ad\u653e\u9875", fragment.getContext().getMusicFeesDelegate());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on its own light thread and holds the fragment weakly. Each case does a lookup off the
     * main thread and, where there is a result, sends it to the UI handler after removing any
     * stale message with the same what.
     */
    public static class LightHandler extends Handler {
        private final WeakReference<PlayerFragment> fragmentRef;

        public LightHandler(Looper looper_, PlayerFragment fragment) {
            super(looper_);
            fragmentRef = new WeakReference<PlayerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The favourite result goes to UI message 1 as arg1 (1 or 0), and the incoming
                    // source flag is passed on as arg2.
                    if (fragment.isFavorite()) {
                        fragment.uiHandler().removeMessages(1);
                        fragment.uiHandler().obtainMessage(1, 1, msg.arg1)
                                .sendToTarget();
                    } else {
                        fragment.uiHandler().removeMessages(1);
                        fragment.uiHandler().obtainMessage(1, 0, msg.arg1)
                                .sendToTarget();
                    }
                    break;
                case 3:
                    fragment.uiHandler().removeMessages(4);
                    fragment.uiHandler().obtainMessage(4, Boolean.valueOf(true)).sendToTarget();
                    break;
                case 2:
                    fragment.uiHandler().removeMessages(4);
                    fragment.uiHandler().obtainMessage(4, Boolean.valueOf(false)).sendToTarget();
                    break;
                case 4:
                    // The tick reschedules itself only while a song is loaded, the fragment has a
                    // context and it is not paused, using the presenter's refresh interval.
                    // Otherwise the chain stops until something sends message 4 again.
                    if ((PlaybackServiceUtil.getCurrentWrapper() != null) && fragment.getContext() != null && !fragment.paused) {
                        long delay = fragment.presenter.getRefreshInterval();
                        this.removeMessages(4);
                        this.sendEmptyMessageDelayed(4, delay);
                    }
                    break;
                case 6:
                    KGMusicWrapper[] playlist;
                    int queueType = 0;
                    // Reads the queue: the group queue when KuqunMode is playing or PlaybackFlag
                    // is active, the background song list as wrappers for radio, and otherwise the
                    // normal queue along with its queue mode in arg1.
                    if (PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive()) {
                        playlist = PlaybackServiceUtil.getKuqunQueue();
                    } else if (PlaybackServiceUtil.isRadioPlaying()) {
                        playlist = SongWrapperUtil.toWrappers(BackgroundServiceUtil.getSongList(), fragment.getPagePath());
                    } else {
                        playlist = PlaybackServiceUtil.getQueue();
                        queueType = PlaybackServiceUtil.getQueueMode();
                    }
                    fragment.uiHandler().removeMessages(8);
                    fragment.uiHandler().obtainMessage(8, queueType, -1, playlist).sendToTarget();
                    break;
                case 64:
                    fragment.reportPageView((Boolean) msg.obj);
                    break;

                // Rechecks whether the song has a playable local copy and whether it is free, then
                // pushes both to the presenter. An empty fee code starts a fee query.
                case 52:
                    String downloadHash = PlaybackServiceUtil.getCurrentHash();
                    long downloadMixId = PlaybackServiceUtil.getCurrentMixId();
                    KGSong kgSong = PlaybackServiceUtil.getCurrentSong();
                    boolean isCollected = true;
                    if (kgSong != null) {
                        if (TextUtils.isEmpty(kgSong.getFeeCode())) {
                            FeesDataUpdater.newTaskFactory().queryTask(kgSong).executeWith(false,
                                    new FeesDataUpdater.FlagOption(false));
                        }

                        // If the fee code is still empty and the page is shown, a TYPE_CHANGED
                        // event is posted. onEvent(MediaStoreEvent) here reacts only to
                        // TYPE_DOWNLOAD_CHANGED, so this does not start another check here.
                        if (TextUtils.isEmpty(kgSong.getFeeCode())) {
                            if (isPageShown) {
                                EventBus.getDefault().post(new MediaStoreEvent(MediaStoreEvent.TYPE_CHANGED));
                            }
                        }

                        isCollected = FeeChecker.isMusicFreeToListen(kgSong.toKGMusic());
                    }

                    List<KGFile> downloads;
                    // A mix id of 0 means the local copy is looked up by hash alone.
                    if (downloadMixId == 0L) {
                        downloads = KGFileDao.queryByHashAndHolder(downloadHash, FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue());
                    } else {
                        downloads = KGFileDao.queryByMixIdAndHolder(downloadMixId,
                                downloadHash,
                                FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue());
                    }

                    // a local copy counts only when it is playable
                    boolean needDownloadCPromiseSupport = false;
                    // A copy counts when its file exists and the user is VIP, or the file's fee
                    // type is paid, or its extension is not an encrypted one. The first match ends
                    // the search.
                    for (KGFile file : downloads) {
                        if (FileUtils.isExist(file.getFilePath()) && (MusicFeeHelper.isVip()
                                || FeeChecker.isPaidType(file.getFeeType())
                                || !FileTypeUtils.hasEncryptedExtension(file.getFilePath()))) {
                            needDownloadCPromiseSupport = true;
                            break;
                        }
                    }

                    boolean cloudState = MusicCloudManager.getInstance().isWrapperCloud(PlaybackServiceUtil.getCurrentWrapper(), true);

                    if (needDownloadCPromiseSupport) {
                        fragment.presenter.setDownloadState(true, (isCollected || cloudState));
                    } else {
                        fragment.presenter.setDownloadState(false, (isCollected || cloudState));
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Runs on the work looper and handles only message 7, which reads the current file's audio
     * info. Success copies bitrate, sample rate, channels, bit depth and duration onto the file
     * and sends it as UI message 71. No info yet retries in 3 s, and no file sends 71 with null so
     * the quality line hides.
     */
    static class LyricHandler extends Handler {
        private final WeakReference<PlayerFragment> fragmentRef;

        public LyricHandler(Looper looper_, PlayerFragment fragment) {
            super(looper_);
            fragmentRef = new WeakReference<PlayerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            if (msg.what == 7) {
                fragment.currentFile = PlaybackServiceUtil.getCurrentKGFile();
                final KGFile tempKgFile = fragment.currentFile;
                fragment.audioInfo = null;
                if (fragment.currentFile != null) {
                    if (DebugLog.isDebug()) {
                        DebugLog.d("PlayerFragment", "\u83b7\u53d6\u5f53\u524d\u6b4c\u66f2\u4fe1\u606f:\u5df2\u53d1\u6d88\u606f");
                    }
                    fragment.audioInfo = PlaybackServiceUtil.getCurrentAudioInfo();
                    if (fragment.audioInfo != null) {
                        if (DebugLog.isDebug()) {
                            DebugLog.d("PlayerFragment",
                                    "\u83b7\u53d6\u5f53\u524d\u6b4c\u66f2\u4fe1\u606f:\u6bd4\u7279\u7387--" + fragment.audioInfo.getBitrate()
                                            + ",\u58f0\u9053--" + fragment.audioInfo.getChannels()
                                            + ",\u91c7\u6837\u7387--" + fragment.audioInfo.getSampleRate()
                                            + ",\u4f4d\u6df1--"
                                            + fragment.audioInfo.getBitDepth());
                        }
                        // Success cancels every pending retry before the result is sent.
                        fragment.lyricHandler().removeCallbacksAndMessages(null);
                        tempKgFile.setBitrate(fragment.audioInfo.getBitrate());
                        tempKgFile.setSampleRate(fragment.audioInfo.getSampleRate());
                        tempKgFile.setChannels(fragment.audioInfo.getChannels());
                        tempKgFile.setBitDepth(fragment.audioInfo.getBitDepth());
                        tempKgFile.setDuration(fragment.audioInfo.getDuration());
                        fragment.uiHandler().removeMessages(71);
                        Message qualityMsg = new Message();
                        qualityMsg.what = 71;
                        qualityMsg.obj = tempKgFile;
                        fragment.uiHandler().sendMessage(qualityMsg);
                    } else {
                        if (DebugLog.isDebug() && fragment.audioInfo != null)
                            DebugLog.d("PlayerFragment",
                                    "\u83b7\u53d6\u5f53\u524d\u6b4c\u66f2\u4fe1\u606f:\u83b7\u53d6\u6d88\u606f\u5931\u8d25"
                                            + fragment.audioInfo.getCheckType());
                        // Retries every 3 s while the file exists and the service has no audio
                        // info for it yet. A metachanged broadcast cancels the chain.
                        fragment.lyricHandler().removeMessages(7);
                        fragment.lyricHandler().sendEmptyMessageDelayed(7, 3000L);
                    }
                } else {
                    if (DebugLog.isDebug())
                        DebugLog.d("PlayerFragment", "\u83b7\u53d6\u5f53\u524d\u6b4c\u66f2\u4fe1\u606f:\u4e0d\u7528\u8bfb\u53d6\u63a5\u53e3");
                    fragment.uiHandler().removeMessages(71);
                    Message qualityMsg = new Message();
                    qualityMsg.what = 71;
                    qualityMsg.obj = tempKgFile;
                    fragment.uiHandler().sendMessage(qualityMsg);
                }
            }
        }
    }
}
