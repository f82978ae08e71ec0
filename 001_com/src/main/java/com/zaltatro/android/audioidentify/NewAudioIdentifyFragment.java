/*
 * Drives a song-recognition screen with two modes, fingerprint matching (mode 0) and humming (mode
 * 1), and keeps the chosen mode in UserVipHelper. onFragmentInit and onActivityCreated build the
 * executor, the frame animations, ResultHandler, MusicHunter, the views and a broadcast receiver.
 * Each watched view posts message 0 after its first layout, and ResultHandler then waits until
 * layout is measured and the entrance frames are loaded before it shows either the result pager or
 * the idle screen. Start, stop, restart and tab clicks drive MusicHunter, and every visible state
 * change runs on the main thread through ResultHandler and dispatchMessage. Result pages come from
 * ResultPagerAdapter: avatars load on the executor, and lyrics follow a 60 ms clock kept by
 * MSG_UPDATE_LYRIC.
 */
package com.zaltatro.android.audioidentify;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.environment.UserVipHelper;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryMusicFragment;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.event.AppBackgroundEvent;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.startguide.indicator.CirclePageIndicator;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.android.audioidentify.stat.AvatarLoadStat;
import com.zaltatro.android.audioidentify.stat.IdentifyEnterStat;
import com.zaltatro.android.audioidentify.stat.LyricLoadStat;
import com.zaltatro.android.audioidentify.view.IdentifyResultLyricView;
import com.zaltatro.android.audioidentify.view.IdentifyResultViewPage;
import com.zaltatro.android.audioidentify.view.RippleLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.desktoplyric.permission.MiuiPermissionLyricTips;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.kuqun.HandlerUtil;
import com.zaltatro.android.lyric.LyricPageController;
import com.zaltatro.android.lyric.adapter.AbstractPagerAdapter;
import com.zaltatro.android.lyric.utils.LyricLoader;
import com.zaltatro.android.lyric.utils.OSType;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.retry.RetryManager;
import com.zaltatro.common.network.retry.RetryManagerFactory;
import com.zaltatro.common.preference.CommonSettings;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.avatar.download.info.DownloadInfo;
import com.zaltatro.framework.avatar.download.task.SmallAvatarDownloadTask;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.store.local.SingerAvatarFinder;
import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarFetchResult;
import com.zaltatro.framework.database.singer.SongSingerDao;
import com.zaltatro.framework.avatar.data.AvatarPathResolver;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.MusicHunterRecordContract;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricResult;
import com.zaltatro.framework.lyric.SlideLyricView;
import com.zaltatro.framework.lyric.entiy.LyricNetInfo;
import com.zaltatro.framework.musicfees.MusicFeesUtil;
import com.zaltatro.framework.musicfees.convert.FeeSongConverter;
import com.zaltatro.framework.musichunter.IMusicHunterEvent;
import com.zaltatro.framework.musichunter.MusicHunter;
import com.zaltatro.framework.musichunter.RecognizeResult;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.QualitySettings;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.AudioIdentifyKpiTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens for clicks on its own buttons and on the buttons inside each result page, for page
 * changes of the result pager, and for the pager's slide callback. mCurrentSong, mCurrentPage and
 * mMode are the shared state those callbacks read.
 */
public class NewAudioIdentifyFragment extends DelegateFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, IdentifyResultViewPage.SlideCallback {

    /**
     * Used three ways: as the tag passed to CloudFavoriteTool.addToPlaylist, as the tag compared
     * with each cloudmusic.success broadcast, and as the RetryManager registration key. The
     * receiver ignores success broadcasts carrying any other tag, so changing this value breaks
     * the confirmation of favorite adds.
     */
    public static final String CLASS_NAME = "com.zaltatro.android.audioidentify.NewAudioIdentifyFragment";

    /** 音乐指纹 */
    private static final int CURR_MODE_HUNTER = 0;

    /** 哼唱识别 */
    private static final int CURR_MODE_RECORD = 1;

    /** 状态：默认 */
    private static final int STATE_DEFAULT = 0;

    /** 状态：识别中 */
    private static final int STATE_RECOGNIZING = 1;

    /** 状态：进入时已经有结果 */
    private static final int STATE_HAVE_RESULT = 4;

    /**
     * Return codes of createShortcut. onClick shows an "already exists" toast for EXIST, a success
     * toast or a settings dialog for CREATED, and nothing for FAIL.
     */
    private static final int SHORTCUT_STATUS_FAIL = 0;
    private static final int SHORTCUT_STATUS_EXIST = 1;
    private static final int SHORTCUT_STATUS_CREATED = 2;

    /**
     * When the button-drop animation ends in fingerprint mode, each of these that is set adds
     * ONE_SECOND_MS to mElapsedTime, which moves the simulated lyric clock forward.
     */
    private boolean mWaitedFirst;
    private boolean mWaitedSecond;
    private View mTabLayout; // tab布局
    private ImageButton mStartButton;
    private TextView mDialogText; // 气泡文字

    /**
     * The entrance animation; ResultHandler holds back the first screen until it has
     * HELLO_FRAMES.length frames.
     */
    private AnimationDrawable mHelloAnim; // 入场动画
    private AnimationDrawable mIdentifyingAnim; // 识别中动画帧
    private AnimationDrawable mHumanIdentifyingAnim; // 哼唱识别中动画
    /**
     * The success animation; its frames are loaded only by playResultAnimations, and MSG_UI_STATE3
     * stops it.
     */
    private AnimationDrawable mSuccessAnim; // 识别成功动画帧

    /**
     * Created and registered in registerReceiver, and unregistered in onDestroyView.
     */
    private BroadcastReceiver mResultReceiver;
    /**
     * A five-thread pool created in onFragmentInit for decoding animation frames and loading
     * avatars. onDestroyView calls shutdownNow on it. loadResultExtras and the delayed frame
     * reload check isShutdown before submitting, because execute on a shut-down pool throws
     * RejectedExecutionException.
     */
    private ExecutorService mExecutor;
    private LyricLoader mLyricLoader;
    private LyricManager mLyricManager;
    /**
     * Name and hash of the song that was current when pausePlayback ran; resumePlayback restarts
     * playback only if that same song is still current.
     */
    private KGMusic mSavedMusic;
    private ArrayList<Integer> mPageIndexes;
    private CirclePageIndicator mPageIndicator;
    /**
     * After the result animation its offscreen limit is raised to the page count, so every page
     * stays instantiated and can be found by tag.
     */
    private IdentifyResultViewPage mResultPager;
    private ResultPagerAdapter mPagerAdapter;
    private View mResultLayout; // 歌曲结果布局
    private View mNoResultLayout; // 无结果布局
    private Button mRestartNoResultButton; // 无结果的重新识别
    private TextView mNoResultTip1;
    private TextView mNoResultTip2;
    private TextView mNoResultTip3;

    // 歌曲信息(singer和song)
    private TextView mSingerText;
    private TextView mSongText;

    /**
     * Time the result layout was last shown. A restart click within five seconds of it sends the
     * RESTART_WITHIN_FIVE_SECONDS trace.
     */
    private long mLastIdentifyStart;
    /**
     * True once the app went to the background during a fingerprint recognition. It labels stats
     * as background recognition and lets MSG_FAIL show a failure toast. Every start, restart, stop
     * and recorded-file recognition sets it back to false.
     */
    private boolean mBackgroundIdentify;
    /**
     * Set by AppBackgroundEvent during a background session; MSG_FAIL skips one toast and clears it.
     */
    private boolean mSkipFailToast;
    /**
     * Created in onActivityCreated before initViews, because the layout listeners bound there post
     * message 0 to it.
     */
    private ResultHandler mHandler;
    /**
     * Its layout listener moves it so the ripple centers on the start button.
     */
    private RippleLayout mRippleLayout;
    private int mPageCount;
    /**
     * Set by computeTranslations from measured view positions. translationsUnset treats any of the
     * three non-zero offsets still at zero as "not computed", which is how the result animations
     * get built only once.
     */
    private float mResultTranslateY;
    private float mButtonTranslateY;
    private float mButtonHalfOffset;
    private float mZeroOffset;
    private AnimatorSet mHideAnimSet;
    private AnimatorSet mShowAnimSet;
    /**
     * The latest decoded avatar and its scaled copy; applyAvatarFile replaces them under mLock
     * from executor threads.
     */
    private Bitmap mAvatarBitmap;
    private Bitmap mAvatarBlurBitmap;
    /**
     * Registered under CLASS_NAME in onActivityCreated and unregistered in onDestroyView.
     */
    private RetryManager mRetryManager;
    /**
     * MSG_TIME_UPDATE shows the whole seconds elapsed since this time.
     */
    private long mTimerStart;
    /**
     * Makes pausePlayback record and pause the player only once. resumePlayback does nothing
     * unless this is set.
     */
    private boolean mStatusSaved;
    /**
     * Makes the first-entry log in onResume and onFragmentResume run once. It is cleared whenever
     * an automatic recording is stopped, which lets the next resume run the log again.
     */
    private boolean mAutoStarted;
    /**
     * The dots timer started by startVoiceTimer; it is created, cancelled and cleared only under
     * mTimerLock.
     */
    Timer mTimer;
    /**
     * Created before initViews in onActivityCreated, because switchMode in humming mode calls
     * stopRecord on it.
     */
    private MusicHunter mMusicHunter;
    /**
     * STATE_RECOGNIZING gates the network-loss handling, the AppBackgroundEvent handling and the exit
     * stat in onDestroyView.
     */
    private int mRecognizeState;
    private int mDefaultPageLimit;

    private TextView mHistoryButton; // 识别历史
    private TextView mRestartButton;
    private TextView mFeedbackText; // 反馈
    private TextView mShortcutText; // 桌面快捷方式
    private TextView mBackstageTipsText; // 后台识别提示
    private TextView mTipsText; // 状态提示语句
    private TextView mTipsText3;
    private TextView mTab1;
    private TextView mTab2;
    private TextView mTimeText; // 录制持续时间
    private TextView mDotsText;
    private ImageView mRedDot; // 后台识别提示小红点

    /**
     * Indexes of pages whose avatar and lyric loading has begun. onPageSelected skips pages
     * already in the list, and each new recognition clears it so the new result set loads again.
     */
    private ArrayList<Integer> mLoadedPages = new ArrayList<Integer>();
    /**
     * Song of the selected result page, set by onPageSelected. Play, favorite, download, add,
     * share and the lyric clock all act on it.
     */
    private KGSong mCurrentSong = null; // 当前结果
    /**
     * Holds -1 while recognizing live audio, or the rid extra when recognition started from a
     * recorded file. onEventMainThread handles background changes only when this is -1.
     */
    private long mRecordId = -1L;
    private int mResultType = -1;
    private int mCurrentPage = 0; // 记录当前页
    /**
     * Simulated lyric position in milliseconds. MSG_UPDATE_LYRIC advances it, and it is set when
     * the result animation ends.
     */
    private long mElapsedTime = 0L;
    /**
     * Set on each start and restart. The result animation adds the time since this moment to
     * mElapsedTime, so lyrics start near the point the recognized audio had reached.
     */
    private long mStartTime = 0L; // 开始识别歌曲的时间
    private double mVolume = 0.0;
    /**
     * True when the last live recognition started while connected to a network other than Wi-Fi,
     * and set to true whenever a recorded-file recognition starts.
     */
    private boolean mMobileData = false; // 记录是否使用过移动流量
    /**
     * Set by MSG_FAIL; the next switchMode resets the start button image once and clears the flag.
     */
    private boolean mNeedRestoreButton = false;
    /**
     * Set by the stop, history and tab-change paths that end a recognition at the user's request.
     */
    private boolean mUserStopped = false; // 用户通过按键停止搜索
    private boolean mManualStopped = false; // 手动停止
    private boolean mAutoStopped = false;
    /**
     * One-shot stat flags. The non-Alt flag sends a "first result action" trace only for the first
     * action taken on page 0. The Alt flag sends a "result action" trace for the first action on
     * any page. A restart clears all four, so each new result reports again.
     */
    private boolean mSentAutoStat = false;
    private boolean mSentAutoStatAlt = false;
    private boolean mSentTapStat = false;
    private boolean mSentTapStatAlt = false;
    /**
     * True between resume and pause. The delayed stop posted on pause reads it, so a user who
     * returns within RECORD_TIMEOUT_MS keeps recording.
     */
    private boolean mIsForeground = false;

    private final int MAX_RETRY_COUNT = 5;
    private final int SECOND_STEP_SECONDS = 60;
    private final int ONE_SECOND_MS = 1000;
    private final int TWO_SECONDS_MS = 2000;
    private final int ANIM_DURATION_MS = 600; // 动画时长
    private final int HALF_SECOND_MS = 500;
    /**
     * How long after leaving the page an ongoing recording is stopped.
     */
    private final int RECORD_TIMEOUT_MS = 20000;
    /**
     * ObjectAnimator resolves these names to setTranslationY and setAlpha on the target view, so
     * they must match those setter names exactly.
     */
    private final String PROP_TRANSLATION_Y = "translationY";
    private final String PROP_ALPHA = "alpha";

    private int mPlayCount = 0;
    /**
     * Created lazily by acquireWakeLock with reference counting turned off, so a single release
     * drops it however many times it was acquired.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Monitor for swapping mAvatarBitmap and mAvatarBlurBitmap from executor threads.
     */
    public byte[] mLock = new byte[0];
    /**
     * Makes onActivityCreated build the handler, views and receiver only once per view.
     * onDestroyView clears it so a new view is built again.
     */
    private boolean mInitialized = false;
    /**
     * Whether music or radio was playing when pausePlayback ran; resumePlayback restarts only
     * playback that was playing.
     */
    private boolean mWasPlaying = false;
    private boolean mSavedMusicFromSlide = false;
    private int mFailCount = 0;

    // 保存状态
    private final String KEY_SHOW_RESULT = "should_show_identify_result";
    private final String KEY_TEMP_SONG = "temp_song";
    private final String KEY_FINISH_TIME = "finish_time";
    /**
     * When true, onActivityCreated starts in STATE_HAVE_RESULT, and the layout-ready message shows
     * the result layout instead of the idle screen.
     */
    private boolean mShowResultOnStart = false;
    private final String KEY_SAVE_TIMESTAMP = "save_time_tamp";
    private final String KEY_TEMP_OFFSET = "temp_offset";

    /**
     * Guards mTimer against a create and a cancel running at the same time.
     */
    public byte[] mTimerLock = new byte[0];

    /** 当前在tab1/tab2 */
    private int mMode = 0;

    /**
     * loadFrames compares a drawable's frame count with the length of its array to decide whether
     * its frames are already loaded. Each array's length must therefore equal the number of frames
     * added, repeated entries included.
     */
    final Integer[] IDENTIFYING_FRAMES = {
            R.drawable.kg_audio_identify_identifying_anim_frame_01,
            R.drawable.kg_audio_identify_identifying_anim_frame_02,
            R.drawable.kg_audio_identify_identifying_anim_frame_03,
            R.drawable.kg_audio_identify_identifying_anim_frame_04};

    /** 动画：哼唱识别 */
    final Integer[] HUMAN_IDENTIFYING_FRAMES = {
            R.drawable.kg_audio_human_identify_identifying_anim_frame_01,
            R.drawable.kg_audio_human_identify_identifying_anim_frame_02,
            R.drawable.kg_audio_human_identify_identifying_anim_frame_01,
            R.drawable.kg_audio_human_identify_identifying_anim_frame_03};

    /** 动画：入场 */
    final Integer[] HELLO_FRAMES = {
            R.drawable.kg_audio_identify_hellokugou_anim_frame_01,
            R.drawable.kg_audio_identify_hellokugou_anim_frame_02,
            R.drawable.kg_audio_identify_hellokugou_anim_frame_03,
            R.drawable.kg_audio_identify_hellokugou_anim_frame_04,
            R.drawable.kg_audio_identify_hellokugou_anim_frame_05,
            R.drawable.kg_audio_identify_hellokugou_anim_frame_06,
            R.drawable.kg_audio_identify_hellokugou_anim_frame_07,
            R.drawable.kg_audio_identify_hellokugou_anim_frame_01};

    /** 动画：识别结果 */
    final Integer[] SUCCESS_FRAMES = {
            R.drawable.kg_audio_identify_success_anim_frame_01,
            R.drawable.kg_audio_identify_success_anim_frame_02,
            R.drawable.kg_audio_identify_success_anim_frame_03,
            R.drawable.kg_audio_identify_success_anim_frame_04,
            R.drawable.kg_audio_identify_success_anim_frame_05,
            R.drawable.kg_audio_identify_success_anim_frame_06};

    /**
     * Keeps the first onFragmentResume from replaying the tip animation; later resumes do replay
     * it.
     */
    private boolean mFirstResume = true;
    /** 是否开启调试日志 */
    private boolean mLogEnabled = false;
    /**
     * Id of the radio station that was current when pausePlayback ran in radio mode. A value of -1
     * means a music track was saved instead, and it selects the music branch in resumePlayback.
     */
    private long mFmPlaybackId = -1L;
    /**
     * The dots timer advances it every 500 ms; its value modulo 3 picks one, two or three dots.
     */
    int mDotCounter = 0;
    /**
     * Start of the current recording; the background handler schedules the timeout relative to
     * this time.
     */
    private long mRecordStartTime = 0L;

    // 消息表
    private final int MSG_UNFAVORED = 1;
    /**
     * Message codes for ResultHandler. None of them is 0, because ResultHandler uses 0 for its
     * layout-ready check before it passes every message on to dispatchMessage.
     */
    private final int MSG_FAVORED = 2;
    private final int MSG_SHOW_RESULT = 3;
    private final int MSG_ADD_ELAPSED_TIME = 4;
    private final int MSG_UPDATE_LYRIC = 5;
    private final int MSG_UI_STATE2 = 6;
    private final int MSG_RESET = 7;
    private final int MSG_UNABLE_ADD_LIKE = 8;
    private final int MSG_OVER_ONE_TIME = 9;
    private final int MSG_INIT = 13;
    private final int MSG_FAIL_NOTIFY = 16;
    private final int MSG_FAIL = 17;
    private final int MSG_TIME_UPDATE = 18;
    private final int MSG_UI_STATE3 = 19;
    private final int MSG_STOP_FOR_LOGIN = 20;

    boolean mAutoStartPending = false;
    List<KGSong> mSongList = null;
    /**
     * Set when a video or recording playback broadcast arrives. Once it is set, resumePlayback
     * never restarts the paused music or radio.
     */
    private boolean mNavigatedAway = false;
    /**
     * Hash-code string used as the caller tag for add-to-playlist requests and for the playlist
     * dialog.
     */
    private String mFragmentTag = String.valueOf(hashCode());

    /**
     * Runs on TaskExecutor and toggles "我喜欢" for mCurrentSong as it is when the task runs. A
     * removal is confirmed through MSG_UNFAVORED. The result of an add comes back later through
     * the cloudmusic.success broadcast.
     */
    private Runnable mAddToPlaylistTask = new Runnable() {
        @Override
        public void run() {
            // 插入识别的歌曲到数据库，并加入或移出"我喜欢"
            String hashValue = mCurrentSong.getHashValue();
            // Looks the song up locally by hash and inserts it if it is missing. If the insert
            // returns no positive row id, the task stops and MSG_UNABLE_ADD_LIKE shows the "unable
            // to add" toast.
            KGMusic music = SongDao.findByHash(hashValue);
            if (music == null) {
                music = mCurrentSong.toKGMusic();
                long mid = SongDao.insertMusic(music);
                if (mid <= 0L) {
                    mHandler.obtainMessage(MSG_UNABLE_ADD_LIKE).sendToTarget();
                    return;
                }
                music.setId(mid);
            }
            // The same fee flag and source type that showResultLayout and isFavorite apply to
            // recognized songs, so the stored copy matches the one on screen.
            music.setFeeFlag(2730);
            music.setMixId(mCurrentSong.getMixId());
            music.setSourceType(3);
            // 设置歌曲来源
            music.setSourcePath(getSourcePath());

            List<KGMusic> list = new ArrayList<KGMusic>();
            list.add(music);

            // Chooses the target list the same way isFavorite does. It takes the list named "我喜欢"
            // with type 2, or the list with id 1 when the user id is 0 or no such named list
            // exists. Keeping the two lookups identical keeps the heart icon and the toggle in
            // agreement.
            Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
            if (UserVipHelper.getUserId() == 0L || playlist == null) {
                playlist = KGPlayListDao.getPlaylistById(1L);
            }
            try {
                // The choice between add and remove comes from the database at run time, not from
                // the icon state.
                if (!isFavorite(mCurrentSong.getHashValue())) {
                    // 不存在，直接插入
                    CloudFavoriteTool.getInstance().addToPlaylist(true, list, playlist, true, true, null, CLASS_NAME,
                            false, getContext().getMusicFeesDelegate());
                } else {
                    // 已经存在于播放列表中，需要找到对应的KGPlaylistMusic后移除
                    KGPlaylistMusic kgPlaylistMusic = PlaylistSongDao.findByHash(playlist.getPlaylistId(), hashValue);
                    // A null row means the song is not in the chosen list, and nothing happens.
                    if (kgPlaylistMusic != null) {
                        List<KGPlaylistMusic> toRemove = new ArrayList<KGPlaylistMusic>();
                        toRemove.add(kgPlaylistMusic);
                        // Only a successful removal triggers the follow-up steps: it clears the
                        // list's download record (list type 1), broadcasts update_audio_list, and
                        // posts MSG_UNFAVORED, which shows the removal toast and resets the heart
                        // icon.
                        if (CloudFavoriteTool.getInstance().removeFromPlaylist(NewAudioIdentifyFragment.this.getActivity(),
                                toRemove, playlist.getPlaylistId(), false)) {
                            if (playlist != null && playlist.getListType() == 1) {
                                DownloadManager.getInstance().removePlaylistDownload(kgPlaylistMusic.getMusicId(), playlist.getPlaylistId());
                            }
                            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                            mHandler.obtainMessage(MSG_UNFAVORED, Boolean.valueOf(true)).sendToTarget();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged, and the heart icon keeps its current state.
                if (DebugLog.isDebug) {
                    DebugLog.debug("jdoe", "添加失败");
                }
                DebugLog.log("musichunter", "添加失败");
            }
        }
    };

    private boolean mSlideVisible = false;
    private boolean mDetached = false;

    public NewAudioIdentifyFragment() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the four frame animations. The entrance and success animations play once; the two
     * recognizing animations loop. Frames are decoded on mExecutor and added on the UI thread
     * later, so the drawables start empty and ResultHandler polls until the entrance animation has
     * all its frames. Success frames are loaded only when playResultAnimations runs.
     */
    @Override
    protected void onFragmentInit() {
        // Must exist before the loadFrames calls below, which submit decoding work to it.
        mExecutor = Executors.newFixedThreadPool(5);
        mHelloAnim = new AnimationDrawable();
        mIdentifyingAnim = new AnimationDrawable();
        mHumanIdentifyingAnim = new AnimationDrawable();
        mSuccessAnim = new AnimationDrawable();
        mHelloAnim.setOneShot(true);
        mIdentifyingAnim.setOneShot(false);
        mHumanIdentifyingAnim.setOneShot(false);
        mSuccessAnim.setOneShot(true);
        loadFrames(IDENTIFYING_FRAMES, mIdentifyingAnim, 200, true);
        loadFrames(HUMAN_IDENTIFYING_FRAMES, mHumanIdentifyingAnim, 200, true);
        loadFrames(HELLO_FRAMES, mHelloAnim, 150, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_identify_fragment, container, false);
    }

    /**
     * Runs the same first-entry check as onFragmentResume; whichever runs first sets mAutoStarted,
     * so the other one skips it. The getCurrentFragment test limits the check to times when this
     * fragment is on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        logDebug("NewAudioIdentifyFragment onResume hasAutoStartOnFirstIn = " + mAutoStarted + " mCurrMode = "
                + mMode);
        mIsForeground = true;
        if (!isRecording() && !mAutoStarted && mMode == CURR_MODE_HUNTER && getCurrentFragment() instanceof NewAudioIdentifyFragment) {
            mAutoStarted = true;
            logFirstIn();
        }
        // Paired with releaseWakeLock in onPause, so the screen stays bright only while the page
        // is resumed.
        acquireWakeLock();
    }

    @Override
    public void onFragmentResume() {
        logDebug("NewAudioIdentifyFragment onFragmentResume");
        mIsForeground = true;
        if (!isRecording() && !mAutoStarted && mMode == CURR_MODE_HUNTER && getCurrentFragment() instanceof NewAudioIdentifyFragment) {
            mAutoStarted = true;
            logFirstIn();
        }
        acquireWakeLock();

        // The tip bubble was set to alpha 0 on pause; from the second resume on, it is animated
        // back in.
        if (!mFirstResume) {
            animateTipIn();
        }
        mFirstResume = false;
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        logDebug("NewAudioIdentifyFragment onFragmentPause");
        mIsForeground = false;
        // A live recording gets RECORD_TIMEOUT_MS before it is stopped. The runnable checks
        // mIsForeground when it fires, so returning in time keeps the recording going. An
        // automatic recording is stopped at once.
        if (isRecording()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMusicHunter != null && !mIsForeground) {
                        mAutoStarted = false;
                        mMusicHunter.stopRecord();
                    }
                }
            }, RECORD_TIMEOUT_MS);
        } else if (mMusicHunter.isAutoRecording()) {
            mAutoStarted = false;
            mMusicHunter.stopRecord();
        }
        releaseWakeLock();
        // Hidden now so animateTipIn can fade it in on the next resume.
        if (mDialogText != null) {
            mDialogText.setAlpha(0f);
        }
        super.onFragmentPause();
    }

    @Override
    public void onPause() {
        logDebug("NewAudioIdentifyFragment onPause");
        releaseWakeLock();

        // Cleared before the delayed stop is posted, so the runnable treats the page as gone
        // unless a resume sets the flag again.
        mIsForeground = false;

        // 离开页面一段时间后仍在后台则停止录制
        if (isRecording()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMusicHunter != null && !mIsForeground) {
                        mAutoStarted = false;
                        mMusicHunter.stopRecord();
                    }
                }
            }, RECORD_TIMEOUT_MS);
        } else if (mMusicHunter.isAutoRecording()) {
            mAutoStarted = false;
            mMusicHunter.stopRecord();
        }

        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for onEventMainThread(AppBackgroundEvent); onDestroyView unregisters.
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
    }

    /**
     * Creates a screen-bright wake lock on first use. The isHeld check keeps repeated resumes from
     * acquiring it again.
     */
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(
                    Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while the page is resumed.
            // ON_AFTER_RELEASE resets the user-activity timer on release, so the screen does not
            // turn off right away.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "identify_screen_on");
            mWakeLock.setReferenceCounted(false);
        }
        if (mWakeLock.isHeld()) {
            return;
        }
        mWakeLock.acquire();
    }

    /**
     * Called from onPause, onFragmentPause and onDestroyView. With reference counting off, a
     * single call releases the lock.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Builds the screen once per view, guarded by mInitialized, and on every call resets volume
     * and fail count and sends the entry stats. Order inside the block matters: the handler and
     * MusicHunter must exist before initViews, and readArguments must run before the recognize
     * state is chosen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mInitialized) {
            mHandler = new ResultHandler(this);
            mLyricLoader = new LyricLoader();
            mLyricManager = LyricManager.newInstance();
            mRetryManager = RetryManagerFactory.getRetryManager();
            mRetryManager.register(CLASS_NAME);
            mMusicHunter = new MusicHunter(getContext(), new MusicHunterListener());
            mMode = UserVipHelper.getIdentifyMode();
            logDebug("uri:" + MusicHunterRecordContract.contentUri);
            initViews();
            refreshSkin();
            readArguments();
            if (mShowResultOnStart) {
                mRecognizeState = STATE_HAVE_RESULT;
            } else {
                mRecognizeState = STATE_DEFAULT;
            }
            mDefaultPageLimit = 2;
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.PAGE_ENTER_IDENTIFY));
            registerReceiver();
            // MSG_INIT has no handling in dispatchMessage. The first screen is chosen instead when
            // the layout listeners post message 0.
            mHandler.sendEmptyMessageDelayed(MSG_INIT, HALF_SECOND_MS);
            mInitialized = true;

            mSentAutoStatAlt = false;
            mSentTapStatAlt = false;

            mPageIndexes = new ArrayList<Integer>();
            mPageIndexes.add(0);
            mPageIndexes.add(1);
            mPageIndexes.add(2);
            mPageIndexes.add(3);
        }
        mVolume = 0;
        // Runs on every call, outside the once-only block, so re-entering the page hides the
        // feedback link.
        resetFailCount();
        if (UserVipHelper.getIdentifyMode() == CURR_MODE_RECORD) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.PAGE_ENTER_HUMMING));
        }

        IdentifyEnterStat.report(String.valueOf(mMode));
    }

    /**
     * Looks up every view, wires the click listeners and sets the idle visibility. The start
     * button, tabs, shortcut link and background-tips link are visible; tips, timer and restart
     * are hidden. It ends by binding the layout listeners that trigger the first screen, and by
     * applying the stored mode's texts without writing the mode back.
     */
    private void initViews() {
        mHistoryButton = (TextView) findViewById(R.id.btn_audio_history);
        mFeedbackText = (TextView) findViewById(R.id.txt_audio_feedback);
        mShortcutText = (TextView) findViewById(R.id.tv_shortcut);
        mBackstageTipsText = (TextView) findViewById(R.id.tv_backstage_tips);
        mRedDot = (ImageView) findViewById(R.id.tv_backstage_tips_red_dot);
        mTabLayout = findViewById(R.id.ll_tab);
        mTipsText = (TextView) findViewById(R.id.txt_audio_tips);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.identify_result_viewpager_indictor);
        mResultPager = (IdentifyResultViewPage) findViewById(R.id.identify_result_viewpager);

        mPagerAdapter = new ResultPagerAdapter();
        mResultPager.setPageTransformer(false, new ScalePageTransformer());
        mResultPager.setPageMargin(SystemUtils.dip2px(getContext(), 20.0F));

        mResultPager.addOnPageChangeListener(this);
        mResultPager.setSlideCallback(this);

        mRippleLayout = (RippleLayout) findViewById(R.id.iv_ripple);
        mNoResultLayout = findViewById(R.id.identify_no_result_layout);
        mRestartNoResultButton = (Button) findViewById(R.id.btn_restart_for_no_result);
        mNoResultTip1 = (TextView) findViewById(R.id.identify_no_result_tip1);
        mNoResultTip2 = (TextView) findViewById(R.id.identify_no_result_tip2);
        mNoResultTip3 = (TextView) findViewById(R.id.identify_no_result_tip3);
        mStartButton = (ImageButton) findViewById(R.id.btn_start_identify);
        // 两种模式的按钮图形不同，根据当前的mode来设置
        mStartButton.setImageDrawable(isHumanMode() ? getResources().getDrawable(R.drawable.kg_audio_identify_img) : getResources()
                .getDrawable(R.drawable.kg_audio_identify_hellokugou_anim_frame_01));
        mRestartButton = (TextView) findViewById(R.id.btn_restart);
        mTipsText3 = (TextView) findViewById(R.id.txt_audio_tips3);
        mTimeText = (TextView) findViewById(R.id.txt_identifying_time);
        mDotsText = (TextView) findViewById(R.id.txt_collection);
        mDialogText = (TextView) findViewById(R.id.iv_identify_dialog);
        mDialogText.setText(isHumanMode() ? R.string.audio_identifying_human_tips : R.string.audio_identifying_musichunter_tips);

        mHistoryButton.setOnClickListener(this);
        mFeedbackText.setOnClickListener(this);
        mShortcutText.setOnClickListener(this);
        mBackstageTipsText.setOnClickListener(this);
        mRestartButton.setOnClickListener(this);
        mStartButton.setOnClickListener(this);
        mDialogText.setOnClickListener(this);
        mRestartNoResultButton.setOnClickListener(this);
        mDialogText.setVisibility(View.INVISIBLE);
        mTipsText.setVisibility(View.INVISIBLE);
        mTipsText3.setVisibility(View.INVISIBLE);
        mShortcutText.setVisibility(View.VISIBLE);
        mBackstageTipsText.setVisibility(View.VISIBLE);
        mRestartButton.setVisibility(View.INVISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);
        mStartButton.setVisibility(View.VISIBLE);
        mTimeText.setVisibility(View.INVISIBLE);

        mResultLayout = findViewById(R.id.layout_audio_result);
        mSingerText = (TextView) findViewById(R.id.txt_audio_singer);
        mSongText = (TextView) findViewById(R.id.txt_audio_song);
        mSongText.setFocusable(true);
        mSongText.setFocusableInTouchMode(true);

        // Each of these three views posts message 0 after its first layout. ResultHandler shows
        // the first screen only once all three report non-zero sizes.
        bindLayoutListener(mRippleLayout);
        bindLayoutListener(mStartButton);
        bindLayoutListener(mResultLayout);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().initViews();
        getTitleDelegate().setMenuEnabled(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        // Back sends a stop trace for the current mode only if a recording is running, then closes
        // the page.
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View view) {
                if (isRecording()) {
                    if (mMode == CURR_MODE_HUNTER) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.BACK_STOP_IDENTIFY));
                    } else {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.BACK_STOP_HUMMING));
                    }
                }
                finish(true);
            }

        });
        mTab1 = (TextView) findViewById(R.id.tv_tab1);
        mTab2 = (TextView) findViewById(R.id.tv_tab2);
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        mSingerText.setOnClickListener(this);
        updateRedDot();
        // Passing false keeps the stored mode unchanged while its tab style, title and texts are
        // applied.
        switchMode(UserVipHelper.getIdentifyMode(), false);
    }

    /**
     * Decodes a frame as RGB_565, which takes two bytes per pixel instead of the four of
     * ARGB_8888, so frame memory is halved. On any exception or OutOfMemoryError it returns an
     * empty BitmapDrawable. The frame is still added, so the frame count still reaches the array
     * length that ResultHandler waits for.
     */
    private Drawable loadDrawable(int resId) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(), resId, options);
            return new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return new BitmapDrawable();
    }

    /**
     * Reads the stored mode, not mMode. Tab clicks set mMode first and then store it through
     * switchMode, so the two agree once a switch completes.
     */
    private boolean isHumanMode() {
        return UserVipHelper.getIdentifyMode() == CURR_MODE_RECORD;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        refreshSkin();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Only an explicit true isFromSlideEntry argument sets the flag; a missing bundle leaves
        // it false.
        if (bundle != null && bundle.getBoolean("isFromSlideEntry")) {
            mSavedMusicFromSlide = true;
        }
    }

    /**
     * Pauses playback on first use and, while the translations are still unset, computes them and
     * builds the result animations. It also hides the shortcut link, the background-tips link and
     * the red dot.
     */
    @SuppressLint("NewApi")
    private void prepareResultView(boolean saveVolume) {
        pausePlayback();
        if (translationsUnset()) {
            computeTranslations();
            playResultAnimations();
        }
        mShortcutText.setVisibility(View.GONE);
        mBackstageTipsText.setVisibility(View.GONE);
        mRedDot.setVisibility(View.GONE);
    }

    /**
     * Does nothing until playResultAnimations has built mShowAnimSet. Then it slides the result
     * layout away, fades the start button in, disables the result layout and switches to the
     * recognizing look through MSG_UI_STATE2.
     */
    @SuppressLint("NewApi")
    private void startIdentify() {
        if (mShowAnimSet != null) {
            mShowAnimSet.start();
            mResultLayout.setEnabled(false);
            mRestartButton.setVisibility(View.INVISIBLE);
            mTabLayout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(MSG_UI_STATE2);
        }
    }

    private void resetFailCount() {
        mFeedbackText.setVisibility(View.GONE);
        this.mFailCount = 0;
    }

    /**
     * Puts the looping recognize animation for mMode onto the start button and starts it;
     * stopDotAnimation chooses the animation to stop by mMode in the same way.
     */
    private void startDotAnimation() {
        if (mMode == CURR_MODE_HUNTER) {
            mStartButton.setImageDrawable(mIdentifyingAnim);
            mIdentifyingAnim.start();
        } else {
            mStartButton.setImageDrawable(mHumanIdentifyingAnim);
            mHumanIdentifyingAnim.start();
        }
    }

    private void stopDotAnimation() {
        if (mMode == CURR_MODE_HUNTER) {
            mIdentifyingAnim.stop();
        } else {
            mHumanIdentifyingAnim.stop();
        }
    }

    /**
     * Shows the red dot until the background-tips page has been opened once.
     */
    private void updateRedDot() {
        if (!CommonSettings.getInstance().isBackstageTipsRead()) {
            mRedDot.setVisibility(View.VISIBLE);
        } else {
            mRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Returns SHORTCUT_STATUS_EXIST without broadcasting when ShortcutChecker finds a shortcut
     * with this name. Otherwise it sends the launcher's INSTALL_SHORTCUT broadcast with duplicates
     * turned off, records KPI 38 and turns off the shortcut tip. Any exception while building or
     * sending the broadcast returns SHORTCUT_STATUS_FAIL.
     */
    public static int createShortcut(Context context) {
        if (ShortcutChecker.hasShortcut(context, "听歌识曲", context.getPackageName())) {
            return SHORTCUT_STATUS_EXIST;
        }
        try {
            // 创建快捷方式的Intent
            Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "听歌识曲");
            // 不允许重复创建
            shortcutintent.putExtra("duplicate", false);
            Intent launchIntent = new Intent();
            // The shortcut launches MHShortcutEntryActivity in this package.
            launchIntent.setComponent(new ComponentName(context.getPackageName(),
                    "com.zaltatro.android.app.splash.MHShortcutEntryActivity"));
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.kg_icon_audio_identify));
            BroadcastUtils.sendGlobal(shortcutintent);
            StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(context, 38));
            QualitySettings.getInstance().setShowShortcutTip(false);
            return SHORTCUT_STATUS_CREATED;
        } catch (Exception e) {
            e.printStackTrace();
            return SHORTCUT_STATUS_FAIL;
        }
    }

    /**
     * Every click disables its view for 500 ms, which drops double taps. The play, favorite,
     * download, add and share ids belong to result-page views wired in instantiateItem, so those
     * cases act on mCurrentSong, the song of the selected page.
     */
    @Override
    public void onClick(View v) {
        SystemUtils.disableViewTemporarily(v, 500);
        switch (v.getId()) {
            case R.id.btn_audio_add: {
                // 加入播放列表
                List<KGSong> songList = new ArrayList<KGSong>();
                // Caches a snapshot keyed by this class name; the vip_state_change receiver uses
                // it to reopen the add-to-playlist dialog once.
                songList.add(mCurrentSong);
                SearchResultCache.getInstance().setCachedResult(
                        new SearchResultCache.SearchSnapshot(getClass().getName(), KGMusic.toMusicList(songList)));
                KGSystemUtil.addToPlayList(getContext(), mCurrentSong, -1L, mFragmentTag);
                // The early break makes each mode send only its own trace and stat.
                if (mMode == CURR_MODE_HUNTER) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.IDENTIFY_ADD));
                    logIdentifyStat("点击添加");
                    break;
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HUMMING_ADD));
                logRecordStat("点击添加");
                break;
            }
            case R.id.btn_audio_download: {
                if (mCurrentSong != null) {
                    mCurrentSong.setDownloadSource(10012);
                    String outfile = CommonConstants.resolvePath("/viper/down_c/default/");
                    downloadMusicWithSelector(mCurrentSong, outfile);
                    StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 4));
                    if (mMode == CURR_MODE_HUNTER) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.IDENTIFY_DOWNLOAD));
                        logIdentifyStat("点击下载");
                        break;
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HUMMING_DOWNLOAD));
                    logRecordStat("点击下载");
                }
                break;
            }
            // Stopping from here cancels the recognizer and posts MSG_FAIL, so the screen shows
            // the failed or previous-result state when the user comes back. A pending MSG_RESET is
            // removed so it cannot override that state.
            case R.id.btn_audio_history:
                resetFailCount();
                mUserStopped = true;
                if (isRecording()) {
                    cancelTimer();
                    mMusicHunter.cancel();
                    mMusicHunter.sendShutdown();
                    mHandler.removeMessages(MSG_RESET);
                    mHandler.sendEmptyMessage(MSG_FAIL);
                    if (mMode == CURR_MODE_HUNTER) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HISTORY_STOP_IDENTIFY));
                    } else {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HISTORY_STOP_HUMMING));
                    }
                }
                StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 19));
                startFragmentFromRecent(AudioIdentifyHistoryMusicFragment.class, null, true);
                break;
            case R.id.btn_playback: {
                if (!SystemUtils.isNetworkConnected(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.isOnlineMode()) {
                    SystemUtils.showOfflineModeDialog(getActivity());
                    return;
                }
                if (mCurrentSong != null) {
                    // If this song is already current in the player, playback resumes and the
                    // player page opens; otherwise a one-song list starts playing.
                    if (PlaybackServiceUtil.isCurrentSong(mCurrentSong)) {
                        if (!PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.play();
                        }
                        showPlayerFragment(true);
                    } else {
                        KGSong[] songs = {mCurrentSong};
                        PlaybackServiceUtil.playAll(getApplicationContext(), songs, 0, -3L, getPagePath(),
                                getContext().getMusicFeesDelegate());
                    }
                    StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 3));
                    // mPlayCount counts plays on this screen: the first sends KPI 30, later ones
                    // KPI 31.
                    if (++mPlayCount > 1) {
                        StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 31));
                    } else {
                        StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 30));
                    }
                    if (mMode == CURR_MODE_HUNTER) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.IDENTIFY_PLAY));
                        logIdentifyStat("点击播放");
                    } else {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HUMMING_PLAY));
                        logRecordStat("点击播放");
                    }
                    QualitySettings.getInstance().setIdentifyResultPlayed(true);
                    // Stops the simulated lyric clock once real playback starts.
                    mHandler.removeMessages(MSG_UPDATE_LYRIC);
                }
                break;
            }
            case R.id.btn_restart:
            case R.id.btn_restart_for_no_result: {
                // The offline-mode dialog appears only when offline mode is on while a network is
                // connected; with no network at all, the restart goes ahead.
                if (!LoginManager.isOnlineMode() && SystemUtils.isNetworkConnected(getApplicationContext())) {
                    SystemUtils.showOfflineModeDialog(getActivity());
                    return;
                }
                // 重新开始录制
                mNoResultLayout.setVisibility(View.GONE);
                mStartButton.setVisibility(View.VISIBLE);
                mTabLayout.setVisibility(View.VISIBLE);
                // Clears the loaded pages and the four stat flags, so the next result set loads
                // its extras and reports again.
                mLoadedPages.clear();
                mSentAutoStat = false;
                mSentAutoStatAlt = false;
                mSentTapStat = false;
                mSentTapStatAlt = false;
                ApmForegroundModel.getInstance().begin("42209");
                startIdentify();
                logDebug("点击重新识别");
                DebugLog.log("musichunter", "点击重新识别");
                mBackgroundIdentify = false;
                StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 14));
                if (mMode == CURR_MODE_HUNTER) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.IDENTIFY_RESTART));
                } else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HUMMING_RESTART));
                }
                // Example: a result shown at t and a restart at t + 3000 ms give 3000 <= 5000, so
                // the quick-restart trace is sent.
                if (System.currentTimeMillis() - mLastIdentifyStart <= ONE_SECOND_MS * 5) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.RESTART_WITHIN_FIVE_SECONDS));
                }
                mStartTime = System.currentTimeMillis();
                mHandler.sendEmptyMessage(MSG_UI_STATE3);
                startIdentifyInternal();
                break;
            }
            case R.id.btn_share:
                if (!SystemUtils.isNetworkConnected(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.isOnlineMode()) {
                    SystemUtils.showOfflineModeDialog(getActivity());
                    return;
                }
                if (mCurrentSong != null) {
                    StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 7));
                    if (mMode == CURR_MODE_HUNTER) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.IDENTIFY_SHARE));
                        logIdentifyStat("点击分享");
                    } else {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HUMMING_SHARE));
                        logRecordStat("点击分享");
                    }
                    ShareSong shareSong = ShareSong.fromKGSong(mCurrentSong);
                    shareSong.identifyMode = mMode;
                    shareSong.volume = mVolume;
                    // getAllHosts returns the singer at index 0 and the song title at index 1 for
                    // the display name.
                    String[] names = BackgroundServiceUtil.getAllHosts(mCurrentSong.getDisplayName());
                    String singer = names[0];
                    shareSong.songName = names[1];
                    shareSong.singerName = singer;
                    shareSong.statSource = "8";
                    shareSong.statExtra = "1";
                    ShareHelper.shareSongTo(getActivity(), shareSong, null);
                }
                break;
            case R.id.btn_start_identify:
            case R.id.iv_identify_dialog:
                if (!LoginManager.isOnlineMode() && SystemUtils.isNetworkConnected(getApplicationContext())) {
                    SystemUtils.showOfflineModeDialog(getActivity());
                    return;
                }
                mLoadedPages.clear();
                if (mFeedbackText.getVisibility() == View.VISIBLE) {
                    resetFailCount();
                }
                // A tap while recognizing is a stop: the timers and timeout are cleared, the
                // recognizer is cancelled and shut down, and the stop flags are set. Otherwise the
                // tap starts a new live recognition.
                if (mRecognizeState == STATE_RECOGNIZING) {
                    setTimerVisibility(View.GONE);
                    removeRecognizeMessages();
                    resetFailCount();
                    mUserStopped = true;
                    mManualStopped = true;
                    mMusicHunter.cancel();
                    mMusicHunter.sendShutdown();
                    cancelTimer();
                    mBackgroundIdentify = false;
                    logDebug("点击停止识别");
                    DebugLog.log("musichunter", "点击停止识别");
                    StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 15));
                    if (mMode == CURR_MODE_HUNTER) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.IDENTIFY_STOP));
                        break;
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HUMMING_STOP));
                    break;
                }
                // 非后台识别开始
                mBackgroundIdentify = false;
                logDebug("点击开始识别");
                DebugLog.log("musichunter", "点击开始识别");
                ApmForegroundModel.getInstance().begin("42209");
                StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 12));
                if (UserVipHelper.getIdentifyMode() != CURR_MODE_HUNTER) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HUMMING_START));
                }
                mStartTime = System.currentTimeMillis();
                startIdentifyInternal();
                break;
            case R.id.img_favorite:
                if (!SystemUtils.isNetworkConnected(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.isOnlineMode()) {
                    SystemUtils.showOfflineModeDialog(getActivity());
                    return;
                }
                if (mCurrentSong != null) {
                    StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 5));
                    // The favorite trace and stat are sent only when adding; the task itself
                    // decides between add and remove.
                    if (!isFavorite(mCurrentSong.getHashValue())) {
                        if (mMode == CURR_MODE_HUNTER) {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.IDENTIFY_FAVORITE));
                            logIdentifyStat("点击我喜欢");
                        } else {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HUMMING_FAVORITE));
                            logRecordStat("点击我喜欢");
                        }
                    }
                    // The database and cloud calls run on TaskExecutor, off the main thread.
                    TaskExecutor.getInstance().execute(mAddToPlaylistTask);
                }
                break;
            case R.id.tv_backstage_tips: {
                // Opening the tips page marks them as read, so updateRedDot no longer shows the
                // dot.
                CommonSettings.getInstance().setBackstageTipsRead(true);
                mRedDot.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "http://www2.app.example/apps/songRecognitionTips/");
                bundle.putString("web_title", "识别其他app音乐");
                bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                startFragment(KGFelxoWebFragment.class, bundle);
                break;
            }
            case R.id.tv_shortcut: {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.SHORTCUT_CLICK));
                int status = createShortcut(getContext());
                if (status == SHORTCUT_STATUS_EXIST) {
                    showToast(getContext().getString(R.string.audio_identifying_shortcut_exit));
                    break;
                }
                if (status == SHORTCUT_STATUS_CREATED) {
                    // When OSType.isMiui() is true, a permission dialog replaces the success
                    // toast, and any pending MSG_OVER_ONE_TIME timeout is removed.
                    if (OSType.isMiui()) {
                        // MIUI 上用弹窗提示用户去设置
                        MiuiPermissionLyricTips dialog = new MiuiPermissionLyricTips(getContext(), 14);
                        dialog.setTitleVisible(false);
                        dialog.setPositiveText(getContext().getResources()
                                .getString(R.string.dialog_lyric_tips_for_miui_setting_now));
                        dialog.setNegativeText(getContext().getResources()
                                .getString(R.string.dialog_lyric_tips_for_miui_i_kown));
                        dialog.show();
                        mHandler.removeMessages(MSG_OVER_ONE_TIME);
                        break;
                    }
                    showToast(getContext().getString(R.string.audio_identifying_shortcut_suc));
                }
                break;
            }
            case R.id.tv_tab1:
                // Returns at once if the stored mode is already fingerprint. mMode is set before
                // onTabChanged and switchMode run, so later checks see the new mode. The
                // background-tips link is offered only in fingerprint mode.
                if (UserVipHelper.getIdentifyMode() == CURR_MODE_HUNTER) {
                    return;
                }
                mMode = CURR_MODE_HUNTER;
                if (isRecording()) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.SWITCH_TO_IDENTIFY_WHILE_RECORDING));
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.SWITCH_TO_IDENTIFY));

                onTabChanged(CURR_MODE_HUNTER);
                switchMode(CURR_MODE_HUNTER, true);
                animateTipIn();
                mBackstageTipsText.setVisibility(View.VISIBLE);
                updateRedDot();
                break;
            case R.id.tv_tab2:
                // Mirrors the fingerprint tab; switching to humming also hides the background-tips
                // link and its red dot.
                if (UserVipHelper.getIdentifyMode() == CURR_MODE_RECORD) {
                    return;
                }
                mMode = CURR_MODE_RECORD;

                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.PAGE_ENTER_HUMMING));
                if (isRecording()) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.SWITCH_TO_HUMMING_WHILE_RECORDING));
                }

                mBackstageTipsText.setVisibility(View.GONE);
                mRedDot.setVisibility(View.GONE);

                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.SWITCH_TO_HUMMING));
                onTabChanged(CURR_MODE_RECORD);
                switchMode(CURR_MODE_RECORD, true);
                animateTipIn();
                break;
            case R.id.txt_audio_feedback: {
                resetFailCount();
                Intent intent = new Intent(getContext(), FeedBackFragment.class);
                intent.putExtra("type", 3);
                intent.putExtra("identifyFaile", true);
                intent.putExtra("enter_from", "听歌识曲");
                startActivity(intent);
                break;
            }
            case R.id.txt_audio_singer: {
                // The full singer text becomes the page title, while the singer search uses only
                // the first name of a "、"-separated list.
                String singerName = mSingerText.getText().toString();
                Bundle mBundle = new Bundle();
                mBundle.putString("title_key", mSingerText.getText().toString());
                mBundle.putString("singer_search", extractSinger(singerName));
                startFragment(SingerDetailFragment.class, mBundle);
                if (mMode == CURR_MODE_HUNTER) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.IDENTIFY_SINGER));
                    logIdentifyStat("点击歌手");
                    break;
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HUMMING_SINGER));
                logRecordStat("点击歌手");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Example: a first tap on play while page 0 is shown sends both traces, and a later tap sends
     * neither. If the first tap happens on page 1, only the result-action trace goes out, and a
     * later tap on page 0 still sends the first-result trace once.
     */
    private void logIdentifyStat(String eventName) { // 听歌识曲统计
        if (!mSentTapStat && mCurrentPage == 0) {
            mSentTapStat = true;
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.IDENTIFY_FIRST_RESULT_ACTION)
                    .setSvar2(eventName).setIvar1(getRecognizeMode()));
        }
        if (!mSentTapStatAlt) {
            mSentTapStatAlt = true;
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.IDENTIFY_RESULT_ACTION)
                    .setSvar2(eventName).setIvar1(getRecognizeMode()));
        }
    }

    private String getRecognizeMode() {
        return mBackgroundIdentify ? "后台识别" : "非后台识别";
    }

    /**
     * Uses the same two-flag scheme as logIdentifyStat for humming results, without the
     * recognition-mode label.
     */
    private void logRecordStat(String eventName) { // 哼唱识别统计
        if (!mSentAutoStat && mCurrentPage == 0) {
            mSentAutoStat = true;
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HUMMING_FIRST_RESULT_ACTION)
                    .setSvar2(eventName));
        }
        if (!mSentAutoStatAlt) {
            mSentAutoStatAlt = true;
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.HUMMING_RESULT_ACTION)
                    .setSvar2(eventName));
        }
    }

    /**
     * Null-safe, so it can be called before onActivityCreated builds MusicHunter.
     */
    private boolean isRecording() {
        return mMusicHunter != null && mMusicHunter.isRecording();
    }

    /**
     * Handles foreground and background changes only during a live fingerprint recognition,
     * meaning STATE_RECOGNIZING with mRecordId at -1. Humming, recorded-file recognition and idle
     * states ignore them.
     */
    public void onEventMainThread(AppBackgroundEvent event) {
        logDebug("ForeGroundEvent:isForeGround:" + !event.background);
        if (mRecognizeState == STATE_RECOGNIZING && mMode == CURR_MODE_HUNTER && mRecordId == -1L) {
            if (mBackgroundIdentify) {
                // A return to the foreground makes the next MSG_FAIL skip its toast once (the page
                // shows the failure); MSG_FAIL then clears the flag.
                mSkipFailToast = !event.background;
                return;
            }
            // On the first move to the background, shows a toast, marks the session as a
            // background one and reschedules the timeout.
            if (event.background) {
                showToastWithIcon(getResources().getDrawable(R.drawable.ic_kugou_audio_identify),
                        "正在识别，请播放音频", Toast.LENGTH_SHORT);
                mBackgroundIdentify = true;
                long passedTime = System.currentTimeMillis() - mRecordStartTime;
                mHandler.removeMessages(MSG_OVER_ONE_TIME);
                // Sets the timeout to 25 s after recording start. Example: with 8000 ms already
                // passed, 20000 - 8000 + 5000 gives a 17000 ms delay. If more than 25 s have
                // passed the delay is negative, which Handler treats as zero.
                mHandler.sendEmptyMessageDelayed(MSG_OVER_ONE_TIME, 20000L - passedTime + 5000L);
            }
        }
    }

    /**
     * Called on a tab switch. It hides and stops the ripple and, if recording, ends the
     * recognition the way a stop tap does, also setting mAutoStopped.
     */
    private void onTabChanged(int currMode) {
        if (mFeedbackText.getVisibility() == View.VISIBLE) {
            resetFailCount();
        }
        logDebug(mRecognizeState + "--state");
        mRippleLayout.setVisibility(View.GONE);
        mRippleLayout.stopRipple();
        if (isRecording()) {
            setTimerVisibility(View.GONE);
            removeRecognizeMessages();
            resetFailCount();
            mUserStopped = true;
            mManualStopped = true;
            mAutoStopped = true;
            mMusicHunter.cancel();
            mMusicHunter.sendShutdown();
            cancelTimer();
        }
    }

    /**
     * With updateMode true, the mode is stored through UserVipHelper, which isHumanMode and later
     * visits read. It sets the tab style, title, tip, bubble text, start image and no-result tips
     * for the mode; humming also stops any recording in progress.
     */
    private void switchMode(int mode, boolean updateMode) {
        if (updateMode) {
            UserVipHelper.setIdentifyMode(mode);
        }
        if (mNeedRestoreButton) {
            mNeedRestoreButton = false;
            mStartButton.setImageDrawable(getResources().getDrawable(R.drawable.kg_audio_identify_hellokugou_anim_frame_01));
        }
        if (mode == CURR_MODE_HUNTER) {
            switchTabStyle(mTab1, mTab2);
            getTitleDelegate().setTitle(R.string.title_audio_identify);
            mTipsText.setText(R.string.audio_identify_tips1);
            mDialogText.setText(R.string.audio_identifying_musichunter_tips);
            mStartButton.setImageDrawable(getResources().getDrawable(R.drawable.kg_audio_identify_hellokugou_anim_frame_01));
            mNoResultTip1.setText(R.string.audio_identify_radio_tip1);
            mNoResultTip2.setText(R.string.audio_identify_radio_tip2);
            mNoResultTip3.setText(R.string.audio_identify_radio_tip3);
        } else {
            switchTabStyle(mTab2, mTab1);
            getTitleDelegate().setTitle(R.string.title_audio_identify_humming);
            mTipsText.setText(R.string.audio_identify_human_tips_12_second);
            mDialogText.setText(R.string.audio_identifying_human_tips);
            mStartButton.setImageDrawable(getResources().getDrawable(R.drawable.kg_audio_identify_img));
            mNoResultTip1.setText(R.string.audio_identify_human_tip1);
            mNoResultTip2.setText(R.string.audio_identify_human_tip2);
            mNoResultTip3.setText(R.string.audio_identify_human_tip3);
            mMusicHunter.stopRecord();
        }
    }

    /**
     * The selected tab gets a solid #0091ff background with white text; the other gets no
     * background and #0091ff text.
     */
    private void switchTabStyle(TextView selected, TextView unselected) {
        int color = Color.parseColor("#0091ff");
        selected.setBackgroundColor(color);
        selected.setTextColor(Color.WHITE);
        unselected.setBackgroundDrawable(null);
        unselected.setTextColor(color);
    }

    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        logDebug("onPageScrolled position = " + position);
        // Forwards only positions below mPageCount - 1 to the indicator.
        if (mPageIndicator != null && position < mPageCount - 1) {
            mPageIndicator.onPageScrolled(position, offset, positionOffsetPixels);
        }
    }

    private void logDebug(String msg) {
        if (DebugLog.isLogEnabled() && mLogEnabled) {
            DebugLog.log("mh-result", msg);
        }
    }

    /**
     * Makes the selected page current, points LyricPageController at it and restarts the lyric
     * loop. It then starts loading the next page's extras if that has not begun, and refreshes the
     * singer and song labels.
     */
    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mCurrentSong = mPagerAdapter.getItem(position);

        if (mPageIndicator != null && position < mPageCount - 1) {
            mPageIndicator.onPageSelected(position);
        }
        logDebug("onPageSelected position = " + position);
        LyricPageController.getInstance().setCurrentPage(position);
        requestLyricRefresh();

        // Example: with three pages, selecting page 1 loads page 2 unless page 2 is already in
        // mLoadedPages. Views are found by the tags instantiateItem set. If page 2 is not
        // instantiated yet, the lookups give null, loadResultExtras returns without marking it,
        // and a later selection tries again.
        if (position < mPagerAdapter.getCount() - 1 && !mLoadedPages.contains(position + 1)) {
            logDebug("onPageSelected loadLyricAndAvatar position = " + position);
            loadResultExtras(position + 1, mPagerAdapter.getItem(position + 1),
                    (ImageView) mResultPager.findViewWithTag("album" + (position + 1)),
                    (ImageView) mResultPager.findViewWithTag("fur" + (position + 1)),
                    (IdentifyResultLyricView) mResultPager.findViewWithTag("lyric" + (position + 1)));
        }

        updateSongInfo();
    }

    /**
     * 显示歌曲信息（歌名和歌手）
     */
    public void updateSongInfo() {
        // Splits the display name into singer and song through ArtistMatcher and appends " -
        // remark" when the song has a remark; for example "Song" with remark "Live" shows "Song -
        // Live". A blank, single-space or "未知歌手" singer hides the singer label.
        String singerName, songName;
        String[] names = ArtistMatcher.getInstance(getActivity()).parseArtistAndSong(mCurrentSong.getDisplayName());

        singerName = names[0];
        songName = names[1];
        String remark = mCurrentSong.getRemark();
        if (StringUtils.isNotEmpty(remark)) {
            songName = songName + " - " + remark;
        }
        if (singerName.equals(" ") || singerName.equals("未知歌手") || TextUtils.isEmpty(singerName)) {
            mSingerText.setText("");
            mSingerText.setVisibility(View.INVISIBLE);
            mSongText.setText(songName);
        } else {
            mSingerText.setVisibility(View.VISIBLE);
            mSingerText.setText(singerName);
            mSongText.setText(songName);
        }
    }

    /** 多个歌手时取第一个 */
    private String extractSinger(String singerTrack) {
        // Example: "A、B" returns "A". Text without "、", including null or empty text, comes back
        // unchanged.
        if (!TextUtils.isEmpty(singerTrack) && singerTrack.contains("、")) {
            String[] splitSinger = singerTrack.split("、");
            if (splitSinger != null && splitSinger.length > 0) {
                return splitSinger[0];
            }
            return singerTrack;
        }
        return singerTrack;
    }

    /**
     * Removing before sending keeps a single MSG_UPDATE_LYRIC chain; two chains would each add 60
     * ms per tick and run the lyric clock at double speed.
     */
    public void requestLyricRefresh() {
        mHandler.removeMessages(MSG_UPDATE_LYRIC);
        mHandler.sendEmptyMessage(MSG_UPDATE_LYRIC);
    }

    /**
     * Shows the stored result. It sets the fee flag when fees are on and sets source type 3, swaps
     * the no-result layout for the result layout, and hides every recognizing and idle control.
     * The result animations are built on first use.
     */
    private void showResultLayout() {
        if (MusicFeeHelper.isFeeEnabled()) {
            mCurrentSong.setFeeFlag(2730);
        }
        mCurrentSong.setSourceType(3);
        mResultLayout.setVisibility(View.VISIBLE);
        mNoResultLayout.setVisibility(View.GONE);
        mLastIdentifyStart = System.currentTimeMillis();
        mHandler.removeMessages(MSG_SHOW_RESULT);
        mHandler.sendEmptyMessage(MSG_SHOW_RESULT);
        mRippleLayout.setVisibility(View.GONE);
        mRippleLayout.stopRipple();
        mStartButton.setVisibility(View.INVISIBLE);
        mTabLayout.setVisibility(View.INVISIBLE);
        mTipsText.setVisibility(View.INVISIBLE);
        mTipsText3.setVisibility(View.INVISIBLE);
        mTimeText.setVisibility(View.INVISIBLE);
        mShortcutText.setVisibility(View.GONE);
        mBackstageTipsText.setVisibility(View.GONE);
        mRedDot.setVisibility(View.GONE);
        if (translationsUnset()) {
            computeTranslations();
            playResultAnimations();
        }
    }

    /**
     * Main-thread state machine for all handler messages. ResultHandler calls it for every
     * message, including the layout-ready message 0, which has no case here.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                break;
            case MSG_UNFAVORED:
                // obj is the Boolean true that the favorite task posts after a removal.
                if ((Boolean) msg.obj) {
                    showToast(R.string.delete_favourite);
                    if (mPagerAdapter != null && mResultPager != null && mPagerAdapter.getCount() > 0) {
                        logDebug("MSG_FAVORED notifyDataSetChanged");
                        // instantiateItem tags each page's heart view "favor" plus its position;
                        // only the current page's heart is updated.
                        ImageView v = (ImageView) mResultPager.findViewWithTag("favor" + mCurrentPage);
                        if (v != null) {
                            v.setBackgroundResource(R.drawable.kg_identify_result_favor_selector);
                        }
                    }
                }
                break;
            case MSG_FAVORED:
                if (mPagerAdapter != null && mResultPager != null && mPagerAdapter.getCount() > 0) {
                    logDebug("MSG_FAVORED notifyDataSetChanged");
                    ImageView v = (ImageView) mResultPager.findViewWithTag("favor" + mCurrentPage);
                    if (v != null) {
                        v.setBackgroundResource(R.drawable.kg_identify_result_favored_selector);
                    }
                }
                break;
            case MSG_SHOW_RESULT:
                break;
            case MSG_ADD_ELAPSED_TIME:
                mElapsedTime += System.currentTimeMillis() - mStartTime;
                if (DebugLog.isDebug) {
                    DebugLog.debug("bwhite", "" + mElapsedTime / 1000L);
                }
                mHandler.sendEmptyMessage(MSG_UPDATE_LYRIC);
                break;
            // Each tick advances the clock by a fixed 60 ms rather than reading the player
            // position, and rescheduling stops once the clock passes the song's play duration.
            // Example: duration 180000 and clock 179990 give 180050, so the lyric is pinned at
            // 180000 and the loop ends.
            case MSG_UPDATE_LYRIC: { // 每隔60ms刷新歌词
                KGSong song = mCurrentSong;
                if (song != null) {
                    mElapsedTime += 60L;
                    if (song.getPlayDuration() >= mElapsedTime) {
                        LyricPageController.getInstance().setTime(mElapsedTime);
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LYRIC, 60L);
                    } else {
                        LyricPageController.getInstance().setTime(mCurrentSong.getPlayDuration());
                    }
                    LyricPageController.getInstance().refresh();
                }
                break;
            }
            // Recognizing look: the start button with its looping animation, the ripple, the tips
            // and the timer are shown; the bubble, shortcut link, background tips and red dot are
            // hidden.
            case MSG_UI_STATE2:
                mStartButton.setVisibility(View.VISIBLE);
                startDotAnimation();
                logDebug("hello identifying start");

                mRippleLayout.setVisibility(View.VISIBLE);
                mNoResultLayout.setVisibility(View.GONE);
                mRippleLayout.startRipple();
                mTipsText3.setVisibility(View.VISIBLE);
                mTipsText.setVisibility(View.VISIBLE);
                mTimeText.setVisibility(View.VISIBLE);
                mDialogText.setVisibility(View.INVISIBLE);
                mShortcutText.setVisibility(View.INVISIBLE);
                mBackstageTipsText.setVisibility(View.INVISIBLE);
                mRedDot.setVisibility(View.INVISIBLE);
                break;
            // Idle look. Pending MSG_UI_STATE2 and MSG_FAIL are removed first, so neither can
            // replace the idle screen afterwards.
            case MSG_RESET:
                mHandler.removeMessages(MSG_UI_STATE2);
                mHandler.removeMessages(MSG_FAIL);
                mRippleLayout.setVisibility(View.GONE);
                mRippleLayout.stopRipple();
                mTipsText.setVisibility(View.INVISIBLE);
                mTipsText3.setVisibility(View.INVISIBLE);
                mTimeText.setVisibility(View.INVISIBLE);
                setTimerVisibility(View.GONE);
                stopDotAnimation();
                showIdleState();
                break;
            case MSG_UNABLE_ADD_LIKE:
                showToast(R.string.unable_add_like);
                break;
            // Recognition timeout: sends the mode's timeout trace, cancels the timer and the
            // recognizer, then fails through MSG_FAIL.
            case MSG_OVER_ONE_TIME:
                if (DebugLog.isDebug) {
                    DebugLog.debug("jdoe", "计时器结束");
                }
                DebugLog.log("musichunter", "计时器结束");
                if (mMode == CURR_MODE_HUNTER) {
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.IDENTIFY_TIMEOUT)
                                    .setIvar1(getRecognizeMode())
                    );
                } else {
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.HUMMING_TIMEOUT)
                                    .setSource("哼唱识别失败-网络超时")
                    );
                }
                cancelTimer();
                mMusicHunter.cancel();
                mMusicHunter.sendShutdown();
                mHandler.removeMessages(MSG_RESET);
                mHandler.sendEmptyMessage(MSG_FAIL);
                break;
            case MSG_FAIL:
                logDebug("failcount = " + mFailCount);
                // Removes pending reset and fail messages, then posts MSG_FAIL_NOTIFY, which has
                // no case in this switch.
                mHandler.removeMessages(MSG_RESET);
                mHandler.removeMessages(MSG_FAIL);
                mHandler.removeMessages(MSG_FAIL_NOTIFY);
                mHandler.sendEmptyMessage(MSG_FAIL_NOTIFY);
                mDialogText.setVisibility(View.GONE);
                mRippleLayout.setVisibility(View.GONE);
                mRippleLayout.stopRipple();
                mShortcutText.setVisibility(View.GONE);
                mBackstageTipsText.setVisibility(View.GONE);
                mRedDot.setVisibility(View.GONE);
                mTipsText.setVisibility(View.INVISIBLE);
                mTimeText.setVisibility(View.INVISIBLE);
                mTipsText3.setVisibility(View.INVISIBLE);
                stopDotAnimation();
                mStartButton.setEnabled(true);
                // If an earlier result is still on screen, it stays and the start button and tabs
                // come back. Otherwise the no-result layout with its retry button replaces the
                // start area.
                if (mResultLayout.getVisibility() == View.VISIBLE) {
                    mStartButton.setVisibility(View.VISIBLE);
                    mTabLayout.setVisibility(View.VISIBLE);
                    mNoResultLayout.setVisibility(View.GONE);
                } else {
                    mStartButton.setVisibility(View.GONE);
                    mTabLayout.setVisibility(View.GONE);
                    mRippleLayout.setVisibility(View.GONE);
                    mDialogText.setVisibility(View.GONE);
                    mNoResultLayout.setVisibility(View.VISIBLE);
                }
                // A background fingerprint session toasts the failure, except once after a return
                // to the foreground, when mSkipFailToast takes the place of the toast and is
                // cleared.
                if (mBackgroundIdentify && mMode == CURR_MODE_HUNTER) {
                    if (!mSkipFailToast) {
                        showToastWithIcon(getResources().getDrawable(R.drawable.ic_kugou_audio_identify),
                                getString(R.string.recognize_music_fail_tips), Toast.LENGTH_SHORT);
                    } else {
                        mSkipFailToast = false;
                    }
                }
                // Tells the next switchMode to reset the start button image.
                mNeedRestoreButton = true;
                break;
            case MSG_TIME_UPDATE: {
                // The first tick stops the dots timer, switching the display from "collecting"
                // dots to a seconds counter.
                if (mTimer != null) {
                    cancelTimer();
                }
                // Example: 12345 ms since mTimerStart shows "12秒". The message repeats every
                // second until it is removed.
                int seconds = (int) ((System.currentTimeMillis() - mTimerStart) / 1000L);
                logDebug("--" + hashCode() + "--" + seconds);
                mTimeText.setText(seconds + "秒");
                mHandler.sendEmptyMessageDelayed(MSG_TIME_UPDATE, 1000L);
                break;
            }
            // Recognizing look used for restarts. On top of MSG_UI_STATE2's changes, it restores
            // full alpha, enables the start button, stops the success animation and hides the
            // restart button.
            case MSG_UI_STATE3:
                mStartButton.setVisibility(View.VISIBLE);
                mStartButton.setAlpha(1f);
                mStartButton.setEnabled(true);
                mTipsText3.setVisibility(View.VISIBLE);
                mTipsText.setVisibility(View.VISIBLE);
                mTimeText.setVisibility(View.VISIBLE);
                mRippleLayout.setVisibility(View.VISIBLE);
                mNoResultLayout.setVisibility(View.GONE);
                mSuccessAnim.stop();
                startDotAnimation();
                mDialogText.setVisibility(View.INVISIBLE);
                mShortcutText.setVisibility(View.INVISIBLE);
                mBackstageTipsText.setVisibility(View.INVISIBLE);
                mRedDot.setVisibility(View.INVISIBLE);
                mRestartButton.setVisibility(View.INVISIBLE);
                mTabLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void cancelTimer() {
        // Cancels, purges and drops the timer under mTimerLock, so a later startVoiceTimer creates
        // a fresh one. With no timer running, the call only hides the dots.
        synchronized (mTimerLock) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }
        setTimerVisibility(View.GONE);
    }

    /** 识别前暂停正在播放的音乐或收音机，并记录状态 */
    private void pausePlayback() {
        // Saves the player state once per view. In radio mode it saves the radio id and play
        // state; otherwise it saves the current song's name and hash. Whatever was playing is then
        // paused so it does not disturb recognition.
        if (!mStatusSaved) {
            mStatusSaved = true;
            if (KGFmPlaybackServiceUtil.isFmMode()) {
                mWasPlaying = KGFmPlaybackServiceUtil.isPlaying();
                mFmPlaybackId = KGFmPlaybackServiceUtil.getCurrentRadioId();
                if (KGFmPlaybackServiceUtil.isPlaying()) {
                    KGFmPlaybackServiceUtil.pauseKGFm();
                }
            } else {
                mSavedMusic = new KGMusic();
                mSavedMusic.setDisplayName(PlaybackServiceUtil.getCurrentSongName());
                mSavedMusic.setHashValue(PlaybackServiceUtil.getCurrentHash());
                mWasPlaying = PlaybackServiceUtil.isPlaying();
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                }
            }
        }
    }

    /** 继续播放暂停的音乐 **/
    private void resumePlayback() {
        // Resumes only when all of these hold: the page saved state, the same song or radio is
        // still current, it was playing, the slide panel is open, and no video or recording
        // playback started meanwhile.
        if (mStatusSaved) {
            if (mFmPlaybackId == -1L) {
                String savePlayHash = PlaybackServiceUtil.getCurrentHash();
                String saveCurrentName = PlaybackServiceUtil.getCurrentSongName();
                // 判断当前是否切过歌
                if (mSavedMusic != null && savePlayHash != null && saveCurrentName != null
                        && savePlayHash.equals(mSavedMusic.getHashValue()) && saveCurrentName.equals(mSavedMusic.getSongName())
                        && mWasPlaying && mSlideVisible && !mNavigatedAway) {
                    PlaybackServiceUtil.play();
                }
            } else if (KGFmPlaybackServiceUtil.isFmMode() && mFmPlaybackId == KGFmPlaybackServiceUtil.getCurrentRadioId()
                    && mWasPlaying && mSlideVisible && !mNavigatedAway) {
                // 收音机继续播放
                KGFmPlaybackServiceUtil.playKGFm();
            }
        }
    }

    /**
     * Views report zero sizes until they are measured, so a zero in any of these means layout has
     * not finished.
     */
    private boolean isLayoutReady() {
        return mRippleLayout.getHeight() != 0 && mStartButton.getBottom() != 0 && mResultLayout.getHeight() != 0;
    }

    private void computeTranslations() {
        // Moves the result layout up by its full bottom edge, so it ends above the top of its
        // parent.
        mResultTranslateY = -mResultLayout.getBottom();
        // Example: a 101 px button gives -50.5, which is floored to -51.
        mButtonHalfOffset = (float) Math.floor(-mStartButton.getHeight() / 2.0F);
        // Moves the button so its bottom sits 45 dp below its parent's top.
        mButtonTranslateY = -mStartButton.getBottom() + SystemUtils.dip2px(getContext(), 45.0F);
        mZeroOffset = 0.0F;
    }

    /**
     * Any of the three still at zero means computeTranslations has not produced values;
     * mZeroOffset is always zero and is not checked.
     */
    private boolean translationsUnset() {
        return mResultTranslateY == 0 || mButtonHalfOffset == 0 || mButtonTranslateY == 0;
    }

    /**
     * Builds two animator sets from the computed offsets. mShowAnimSet slides the result layout
     * from 0 to mResultTranslateY while the start button goes from alpha 0 to 1, both over 600 ms,
     * and hides the layout at the end. mHideAnimSet raises the start button over 450 ms, then
     * lowers it over 500 ms while the result layout slides back down over 600 ms.
     */
    @SuppressLint("NewApi")
    private void playResultAnimations() {
        // Half a second later, the two recognize animations and the success animation get their
        // frames; loadFrames skips drawables that already have all their frames.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mExecutor != null && !mExecutor.isShutdown()) {
                    loadFrames(IDENTIFYING_FRAMES, mIdentifyingAnim, 200, true);
                    loadFrames(HUMAN_IDENTIFYING_FRAMES, mHumanIdentifyingAnim, 200, true);
                    loadFrames(SUCCESS_FRAMES, mSuccessAnim, 80, true);
                }
            }
        }, HALF_SECOND_MS);

        mStartButton.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
        ObjectAnimator showLayout = ObjectAnimator.ofFloat(mResultLayout, PROP_TRANSLATION_Y,
                0, mResultTranslateY);
        showLayout.setDuration(ANIM_DURATION_MS);

        ObjectAnimator fadeOutButton = ObjectAnimator.ofFloat(mStartButton, PROP_ALPHA, 0, 1);
        fadeOutButton.setDuration(ANIM_DURATION_MS);

        mShowAnimSet = new AnimatorSet();
        mShowAnimSet.play(showLayout).with(fadeOutButton);
        showLayout.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mSongText.setSelected(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mResultLayout.setVisibility(View.GONE);
                if (mPagerAdapter != null) {
                    mPagerAdapter.getCount();
                }
            }
        });

        ObjectAnimator showButton = ObjectAnimator.ofFloat(mResultLayout, PROP_TRANSLATION_Y,
                mResultTranslateY, 0);
        showButton.setDuration(ANIM_DURATION_MS);

        ObjectAnimator headerAnimationUp = ObjectAnimator.ofFloat(mStartButton,
                PROP_TRANSLATION_Y, 0, mButtonTranslateY);
        ObjectAnimator headerAnimationDown = ObjectAnimator.ofFloat(mStartButton,
                PROP_TRANSLATION_Y, mButtonTranslateY, 0);
        headerAnimationUp.setDuration(450);
        headerAnimationDown.setDuration(500);

        mHideAnimSet = new AnimatorSet();
        mHideAnimSet.play(showButton).with(headerAnimationDown).after(headerAnimationUp);
        // When the button has come back down, the result becomes interactive: the song title
        // starts its marquee, restart appears and the start button goes away. With more than one
        // page, page 1's extras load 100 ms later.
        headerAnimationDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mResultLayout.setEnabled(true);
                mSongText.setSelected(true);
                mRestartButton.setVisibility(View.VISIBLE);
                mStartButton.setVisibility(View.GONE);
                if (mPagerAdapter.getCount() > 1) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Keeping every page alive lets findViewWithTag reach views on pages
                            // away from the current one.
                            mResultPager.setOffscreenPageLimit(mPagerAdapter.getCount());
                            // 加载第二页
                            loadResultExtras(1, mPagerAdapter.getItem(1),
                                    (ImageView) mResultPager.findViewWithTag("album1"),
                                    (ImageView) mResultPager.findViewWithTag("fur1"),
                                    (IdentifyResultLyricView) mResultPager.findViewWithTag("lyric1"));
                        }
                    }, 100);
                }
                if (mMode == CURR_MODE_HUNTER) {
                    int delay1 = mWaitedFirst ? ONE_SECOND_MS : 0;
                    int delay2 = mWaitedSecond ? ONE_SECOND_MS : 0;
                    // Example in fingerprint mode: with mStartTime 6000 ms ago and both waited
                    // flags set, the clock moves forward by 8000 ms. Humming results start the
                    // lyrics at zero.
                    mElapsedTime += System.currentTimeMillis() - mStartTime + delay1
                            + delay2;
                } else {
                    mElapsedTime = 0;
                }

                // Points the lyric controller at the current page and starts the 60 ms lyric loop.
                LyricPageController.getInstance().setCurrentPage(mCurrentPage);
                requestLyricRefresh();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mResultLayout.getVisibility() != View.VISIBLE) {
                    mResultLayout.setVisibility(View.VISIBLE);
                    mNoResultLayout.setVisibility(View.GONE);
                    mLastIdentifyStart = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Adds frames only when the drawable's frame count differs from the array length. The
     * synchronous path decodes and adds on the calling thread. The asynchronous path decodes every
     * frame on mExecutor and adds them all together on the UI thread.
     */
    private void loadFrames(final Integer[] frames, final AnimationDrawable container, final int duration, boolean isAsync) {
        if (container != null && container.getNumberOfFrames() != frames.length) {
            if (!isAsync) {
                for (Integer frame : frames) {
                    container.addFrame(loadDrawable(frame), duration);
                }
            } else {
                mExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        Drawable[] temp = new Drawable[frames.length];
                        for (int i = 0; i < frames.length; i++) {
                            temp[i] = loadDrawable(frames[i]);
                        }
                        addFrames(temp, duration, container);
                    }

                });
            }
        }
    }

    /**
     * The AnimationDrawable is shown by views, so frames are added on the UI thread.
     */
    private void addFrames(final Drawable[] frames, final int durations, final AnimationDrawable target) {
        runOnUITread(new Runnable() {

            @Override
            public void run() {
                for (Drawable frame : frames) {
                    target.addFrame(frame, durations);
                }
            }

        });
    }

    /**
     * Runs on mExecutor. It inserts the song locally if missing, then looks up the song's first
     * singer id. An existing local avatar file is used at once; otherwise fetchAvatarInfo asks the
     * network, downloads the image, and the lookup repeats with the fetched id. Only page 0
     * reports avatar stats, and failures are only printed.
     */
    private void loadAvatar(KGSong song, ImageView albumView, ImageView furView, int position) {
        if (SongDao.findByHash(song.getHashValue()) == null) {
            SongDao.insertMusic(song.toKGMusic());
        }
        try {
            List<Integer> avatarIdList = SongSingerDao.querySingerIds(song.getHashValue(), 0L, 0L);

            if (avatarIdList != null && avatarIdList.size() > 0) {

                List<String> avatarImgs = SingerAvatarFinder.findPaths(avatarIdList.get(0));

                if (avatarImgs == null || avatarImgs.size() == 0) {

                    AvatarResult avatarResult = fetchAvatarInfo(song);
                    List<String> fetchedAvatarImgs = SingerAvatarFinder.findPaths(avatarResult.avatarId);
                    if (fetchedAvatarImgs != null && fetchedAvatarImgs.size() > 0) {
                        applyAvatarFile(fetchedAvatarImgs.get(0), albumView, furView, position,
                                avatarResult.netInfo, song);
                    } else if (position == 0) {
                        AvatarLoadStat.report(false, avatarResult.netInfo,
                                String.valueOf(mMode), song.getHashValue());
                    }
                } else {
                    applyAvatarFile(avatarImgs.get(0), albumView, furView, position, null, song);
                }
            } else {
                AvatarResult avatarResult = fetchAvatarInfo(song);
                List<String> fetchedAvatarImgs = SingerAvatarFinder.findPaths(avatarResult.avatarId);
                if (fetchedAvatarImgs != null && fetchedAvatarImgs.size() > 0) {
                    applyAvatarFile(fetchedAvatarImgs.get(0), albumView, furView, position,
                            avatarResult.netInfo, song);
                } else if (position == 0) {
                    AvatarLoadStat.report(false, avatarResult.netInfo,
                            String.valueOf(mMode), song.getHashValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blocking network call that runs off the main thread. The first entity's author id becomes
     * avatarId, or 0 when the response is empty. When no file exists yet for the first image URL,
     * that image is downloaded on this thread by calling run() directly.
     */
    private AvatarResult fetchAvatarInfo(KGSong song) throws Exception {
        AvatarResult result = new AvatarResult();
        AvatarFetchResult avatarRes = new AvatarRequester().fetchByHashNoRetry(song.getHashValue(), song.getDisplayName(), song.getMixId());
        List<AvatarPathEntity> res = avatarRes.entities;
        result.netInfo = avatarRes.netMonitor;
        if (res != null && res.size() > 0) {
            AvatarPathEntity ape = res.get(0);
            int avatarId = ape.getAuthorId();
            result.avatarId = avatarId;
            List<String> avatarUrls = ape.getImagePaths();
            if (avatarUrls == null) {
                return result;
            }
            // 本地没有头像文件时同步下载
            if (avatarUrls.size() > 0 && !FileUtils.isFileExist(AvatarPathResolver.resolve(avatarId, avatarUrls.get(0)))) {
                DownloadInfo entity = new DownloadInfo(
                        avatarId, ape.getAuthorName(), avatarUrls.get(0), "");
                new SmallAvatarDownloadTask(entity, null).run();
            }
        } else {
            result.avatarId = 0;
        }
        return result;
    }

    /**
     * Decodes the avatar file, asks ImageUtil.scaleBitmap for a width-by-width copy and, under
     * mLock, replaces the previous bitmaps with the new pair. On the UI thread the copy fills the
     * album view, a blurred strip from its bottom fills the fur view, and page 0 reports success
     * or failure. A missing file reports nothing.
     */
    private void applyAvatarFile(String avatarFile, final ImageView albumView,
                                 final ImageView furView, final int position, final NetTaskInfo netInfo, final KGSong song) {
        if (FileUtils.isFileExist(avatarFile)) {
            final Bitmap avatarBitmap = BitmapFactory.decodeFile(avatarFile);
            if (avatarBitmap != null) {
                int avatarWidth = avatarBitmap.getWidth();
                final Bitmap blurBitmap = ImageUtil.scaleBitmap(avatarBitmap, avatarWidth, avatarWidth);
                synchronized (mLock) {
                    // A square avatar is its own scaled copy, shown by its page: it stays.
                    if (mAvatarBitmap != null && mAvatarBitmap != mAvatarBlurBitmap && !mAvatarBitmap.isRecycled()) {
                        mAvatarBitmap.recycle();
                    }
                    mAvatarBitmap = avatarBitmap;
                    if (mAvatarBlurBitmap != null && mAvatarBlurBitmap.isRecycled()) {
                        mAvatarBlurBitmap.recycle();
                    }
                    mAvatarBlurBitmap = blurBitmap;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (blurBitmap != null) {
                            albumView.setImageBitmap(blurBitmap);
                            // Example: a copy 300 px high, with 55 dp = 165 px, gives a blurred
                            // strip from rows 135 to 299. A copy shorter than 165 px is blurred
                            // whole.
                            int top = blurBitmap.getHeight() - SystemUtils.dip2px(getContext(), 55.0F);
                            int furHeight = SystemUtils.dip2px(getContext(), 55.0F);
                            // 取底部一条做模糊背景
                            if (top > 0) {
                                furView.setImageBitmap(BitmapBlur.blur(getContext(), Bitmap.createBitmap(
                                        blurBitmap, 0, top, blurBitmap.getWidth(), furHeight), 60));
                            } else {
                                furView.setImageBitmap(BitmapBlur.blur(getContext(), Bitmap.createBitmap(
                                        blurBitmap, 0, 0, blurBitmap.getWidth(),
                                        blurBitmap.getHeight()), 60));
                            }
                            if (position == 0) {
                                AvatarLoadStat.report(true, netInfo,
                                        String.valueOf(mMode), song.getHashValue());
                            }
                        } else if (position == 0) {
                            AvatarLoadStat.report(false, netInfo,
                                    String.valueOf(mMode), song.getHashValue());
                        }
                    }
                });
            } else if (position == 0) {
                AvatarLoadStat.report(false, netInfo,
                        String.valueOf(mMode), song.getHashValue());
            }
        }
    }

    /**
     * Replaces any running timer and shows the collecting label. After a 500 ms wait, and every
     * 500 ms after that, it cycles the dots text on the UI thread while the dots view is visible.
     * Example: counter values 0, 1, 2, 3 show ".", "..", "...", ".".
     */
    private void startVoiceTimer() {
        cancelTimer();
        mTimeText.setText("声音采集中");
        setTimerVisibility(View.VISIBLE);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUITread(new Runnable() {

                    @Override
                    public void run() {
                        if (isTimerVisible()) {
                            switch (mDotCounter++ % 3) {
                                case 0:
                                    mDotsText.setText(".");
                                    break;
                                case 1:
                                    mDotsText.setText("..");
                                    break;
                                case 2:
                                    mDotsText.setText("...");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }

        }, 500L, 500L);
    }

    /**
     * Synchronizes on the dots view, the same monitor setTimerVisibility holds.
     */
    private boolean isTimerVisible() {
        synchronized (mDotsText) {
            return mDotsText.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Can be called from any thread. On the main looper it sets the visibility directly; on any
     * other thread it posts the change to the UI thread.
     */
    private void setTimerVisibility(final int visibility) {
        synchronized (mDotsText) {
            if (mDotsText != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    mDotsText.setVisibility(visibility);
                } else {
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            mDotsText.setVisibility(visibility);
                        }
                    });
                }
            }
        }
    }

    /**
     * Removes the per-second counter and the timeout, the two messages tied to one recognition
     * run.
     */
    private void removeRecognizeMessages() {
        mHandler.removeMessages(MSG_TIME_UPDATE);
        mHandler.removeMessages(MSG_OVER_ONE_TIME);
    }

    /**
     * Starts a live recognition: the dots timer, the mobile-data flag and a fresh start time.
     * mRecordId goes back to -1 so background events apply, then MusicHunter.start runs in the
     * current mode.
     */
    private void startIdentifyInternal() {
        if (DebugLog.isDebug) {
            DebugLog.error("jdoe", "startTry");
        }
        startVoiceTimer();
        DebugLog.log("musichunter", "startTry");
        // Mobile data counts only when connected and not on Wi-Fi; being disconnected also gives
        // false.
        if (SystemUtils.isNetworkConnected(getActivity()) && !SystemUtils.isWifi(getContext())) {
            mMobileData = true;
        } else {
            mMobileData = false;
        }
        mStartTime = System.currentTimeMillis();
        mRecordId = -1L;
        mMusicHunter.start(mMode);
    }

    private void logFirstIn() {
        logDebug("startTryOnFirstIn");
    }

    /**
     * Recognizes a recorded file at path: hides the old result, shows the recognizing look and
     * starts MusicHunter on the file.
     */
    private void startRecordRecognize(String path) {
        mLoadedPages.clear();
        mResultLayout.setVisibility(View.GONE);
        mHandler.sendEmptyMessage(MSG_UI_STATE3);
        logDebug("start with record");
        mMusicHunter.startWithRecord(path, mMode);
        mMobileData = true;
    }

    /**
     * Idle look for the stored mode. It sets the default button image and bubble text and shows
     * the bubble with its entrance animation. Background tips appear only in fingerprint mode; the
     * shortcut link is shown and the result layout is hidden.
     */
    private void showIdleState() {
        mStartButton.setImageDrawable(isHumanMode() ? getResources().getDrawable(R.drawable.kg_audio_identify_img) : getResources()
                .getDrawable(R.drawable.kg_audio_identify_hellokugou_anim_frame_01));
        mDialogText.setText(isHumanMode() ? R.string.audio_identifying_human_tips : R.string.audio_identifying_musichunter_tips);
        mDialogText.setVisibility(View.VISIBLE);
        animateTipIn();
        mBackstageTipsText.setVisibility(isHumanMode() ? View.GONE : View.VISIBLE);
        if (!isHumanMode()) {
            updateRedDot();
        }
        mShortcutText.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);
    }

    /** 气泡提示从下方弹入 */
    private void animateTipIn() {
        // Only a visible bubble is animated. It restarts from alpha 0 and 50 px down, then rises
        // back with an overshoot over 500 ms.
        if (mDialogText != null && mDialogText.getVisibility() == View.VISIBLE) {
            mDialogText.setAlpha(0.0F);
            mDialogText.setTranslationY(50.0F);
            mDialogText.animate().translationY(0.0F).setInterpolator(new AnticipateOvershootInterpolator()).alpha(1.0F)
                    .setDuration(500L).start();
        }
    }

    /**
     * Error 1 adds a no-network toast. Every error code ends in MSG_FAIL, after any pending reset
     * is removed.
     */
    private void onRecognizeError(int error) {
        switch (error) {
            case 1:
                showToast(getString(R.string.no_network));
                break;
            default:
                break;
        }
        mHandler.removeMessages(MSG_RESET);
        mHandler.sendEmptyMessage(MSG_FAIL);
    }

    /**
     * 歌曲是否已在"我喜欢"列表中
     */
    private boolean isFavorite(String hashValue) {
        // Returns false when the song is not stored locally or no target list exists. Otherwise it
        // returns true when the list chosen as in mAddToPlaylistTask holds a row with this hash.
        // The database queries run on the calling thread.
        KGMusic music = SongDao.findByHash(hashValue);
        if (music == null) {
            return false;
        }
        music.setFeeFlag(2730);
        music.setSourceType(3);

        Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        if (UserVipHelper.getUserId() == 0L || playlist == null) {
            playlist = KGPlayListDao.getPlaylistById(1L);
        }

        if (playlist == null) {
            return false;
        }
        return PlaylistSongDao.findByHash((long) playlist.getPlaylistId(), hashValue) != null;
    }

    /**
     * One receiver handles these broadcasts: recorded-file recognition, connectivity, favorite
     * results, playback started elsewhere, favorite-state refresh, the player request, VIP changes
     * and stopping automatic recording. It is registered through BroadcastUtils.registerLocal, and
     * onDestroyView unregisters it.
     */
    private void registerReceiver() {
        mResultReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Starts recognition of a recorded file. It stores rid and result_type, switches
                // to and stores the mode from record_type, and pauses playback and prepares the
                // animations before starting.
                if (action.equals("com.zaltatro.viper.action.ACTION_AUDIO_IDENTIFY")) {
                    String recordPath = intent.getStringExtra("save_path");
                    mRecordId = intent.getLongExtra("rid", -1L);
                    mResultType = intent.getIntExtra("result_type", -1);
                    int typeMode = intent.getIntExtra("record_type", 0);
                    switchMode(typeMode, true);
                    prepareResultView(true);
                    startRecordRecognize(recordPath);
                    mBackgroundIdentify = false;
                    mSentAutoStat = false;
                } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // A connection on either mobile or Wi-Fi is only logged. Losing both, or
                        // having no ConnectivityManager, ends a running recognition with the
                        // no-network toast.
                        if ((mobileInfo != null && mobileInfo.isConnected())
                                || (wifiInfo != null && wifiInfo.isConnected())) {
                            if (DebugLog.isDebug) {
                                DebugLog.error("jdoe", "听歌识曲网络恢复");
                            }
                            DebugLog.log("musichunter", "听歌识曲网络恢复");
                        } else if (mRecognizeState == STATE_RECOGNIZING) {
                            if (DebugLog.isDebug) {
                                DebugLog.error("jdoe", "听歌识曲网络断开");
                            }
                            DebugLog.log("musichunter", "听歌识曲网络断开");
                            mMusicHunter.sendShutdown();
                            mMusicHunter.cancel();
                            cancelTimer();
                            onRecognizeError(1);
                        }
                    } else if (mRecognizeState == STATE_RECOGNIZING) {
                        if (DebugLog.isDebug) {
                            DebugLog.error("jdoe", "听歌识曲网络断开");
                        }
                        DebugLog.log("musichunter", "听歌识曲网络断开");
                        mMusicHunter.sendShutdown();
                        mMusicHunter.cancel();
                        cancelTimer();
                        onRecognizeError(1);
                    }
                } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                    // Only success broadcasts tagged with CLASS_NAME, the tag given to
                    // addToPlaylist, reach onCloudMusicResult.
                    if (intent.getStringExtra("android.intent.action.cloudmusic.success.tag").equals(CLASS_NAME)) {
                        boolean flag = intent.getBooleanExtra(
                                "android.intent.action.cloudmusic.success.flag", true);
                        boolean isShowDialog = intent.getBooleanExtra(
                                "android.intent.action.cloudmusic.success.isshowdialog", true);
                        int result = intent.getIntExtra(
                                "android.intent.action.cloudmusic.fail.result", 0);
                        onCloudMusicResult(flag, isShowDialog, result);
                    }
                } else if (action.equals("mv_play_action")
                        || action.endsWith("com.zaltatro.viper.actoin.ACTION_AUDION_PLAY_RECORD")) {
                    // Video or recording playback means other audio was started, so resumePlayback
                    // will leave the player alone.
                    mNavigatedAway = true;
                } else if ("com.zaltatro.viper.update_fav_btn_state".equals(action)
                        || action.equals("com.zaltatro.viper.cloud_music_delete_success")) {
                    // Re-reads the current song's favorite state from the database and sets the
                    // current page's heart to match.
                    if (mPagerAdapter != null && mPagerAdapter.getCount() > 0) {
                        logDebug("UPDATE_FAV_BTN_STATE notifyDataSetChanged");
                        if (mPagerAdapter != null && mResultPager != null && mPagerAdapter.getCount() > 0) {
                            logDebug("MSG_FAVORED notifyDataSetChanged");
                            ImageView v = (ImageView) mResultPager.findViewWithTag("favor" + mCurrentPage);
                            if (v != null) {
                                if (mCurrentSong != null && isFavorite(mCurrentSong.getHashValue())) {
                                    v.setBackgroundResource(R.drawable.kg_identify_result_favored_selector);
                                } else {
                                    v.setBackgroundResource(R.drawable.kg_identify_result_favor_selector);
                                }
                            }
                        }
                    }
                } else if (action.equals("ACTION_AUDIO_IDENTIFY_SHOW_PLAYER_FRAGMENT")) {
                    showPlayerFragment(true);
                } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                    // Reopens the add-to-playlist dialog for a snapshot cached by this class's add
                    // button, then clears the cache so it happens only once.
                    SearchResultCache.SearchSnapshot pending = SearchResultCache.getInstance().getCachedResult();
                    if (pending != null && pending.getQuery().equals(getClass().getName())) {
                        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), pending.getSongs(), -1L,
                                new CloudDialogCallback() {

                                    @Override
                                    public void onComplete() {
                                    }
                                }, mFragmentTag);
                        SearchResultCache.getInstance().clearCachedResult();
                    }
                } else if ("com.shiqu.stop.auto.record".equals(intent.getAction())) {
                    logDebug("ACTION_STOP_AUTO_RECORD recieved and stop");
                    // Only an automatic recording is stopped; a recording the user started
                    // continues.
                    if (mMusicHunter.isAutoRecording()) {
                        mAutoStarted = false;
                        mMusicHunter.stopRecord();
                    }
                }
            }

        };

        // Each action handled in onReceive must be listed here to be delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.ACTION_AUDIO_IDENTIFY");
        filter.addAction("com.zaltatro.viper.update_fav_btn_state");
        filter.addAction("com.zaltatro.viper.actoin.ACTION_AUDION_PLAY_RECORD");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("mv_play_action");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("ACTION_AUDIO_IDENTIFY_SHOW_PLAYER_FRAGMENT");
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        filter.addAction("com.shiqu.stop.auto.record");
        BroadcastUtils.registerLocal(mResultReceiver, filter);
    }

    /**
     * A true flag refreshes the audio list and marks the current page's heart through MSG_FAVORED;
     * false changes nothing.
     */
    public void onCloudMusicResult(boolean flag, boolean isShowDialog, int result) {
        if (flag) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
            Message msg = new Message();
            msg.what = MSG_FAVORED;
            msg.obj = true;
            msg.arg1 = result;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * resumePlayback restarts playback only while this is true.
     */
    @Override
    public void onSlideCallback(boolean opened) {
        mSlideVisible = opened;
    }

    /**
     * Tears down in order: timers and messages, the wake lock, an exit stat and shutdown if
     * recognizing, MusicHunter, the retry registration, the receiver, saved playback, lyric state,
     * animations, the EventBus registration, and finally the executor. Clearing mInitialized makes
     * the next onActivityCreated build everything again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTimer();
        mInitialized = false;
        releaseWakeLock();
        mVolume = 0;
        removeRecognizeMessages();

        if (DebugLog.isDebug) {
            DebugLog.error("asmith", "onDestroyView");
        }
        DebugLog.log("musichunter", "onDestroyView");
        // Leaving during recognition reports the exit and shuts the recognizer down before
        // MusicHunter.quit below.
        if (mRecognizeState == STATE_RECOGNIZING) {
            logDebug("识别过程中退出页面");
            DebugLog.log("musichunter", "识别过程中退出页面");
            StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(getActivity(), 16));
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.EXIT_WHILE_IDENTIFYING).setFt("返回键"));
            mMusicHunter.sendShutdown();
            mRecognizeState = STATE_DEFAULT;
        }
        // An idle reset is posted one second later; ResultHandler drops it if the fragment is no
        // longer alive by then.
        mHandler.sendEmptyMessageDelayed(MSG_RESET, ONE_SECOND_MS);
        mMusicHunter.quit();
        mRetryManager.unregister(CLASS_NAME);
        BroadcastUtils.unregisterReceiver(mResultReceiver);
        resumePlayback();
        LyricPageController.getInstance().release();
        mLyricLoader.release();

        stopAllAnimations();

        EventBus.getDefault().unregister(this);

        if (mExecutor != null && !mExecutor.isShutdown()) {
            // shutdownNow interrupts avatar work that is still running.
            mExecutor.shutdownNow();
        }
    }

    /**
     * Cancels both animator sets and stops the three frame animations and the ripple; the null
     * checks allow this before any of them were built.
     */
    private void stopAllAnimations() {
        if (mHideAnimSet != null) {
            mHideAnimSet.cancel();
        }
        if (mShowAnimSet != null) {
            mShowAnimSet.cancel();
        }
        if (mIdentifyingAnim != null) {
            mIdentifyingAnim.stop();
        }
        if (mHumanIdentifyingAnim != null) {
            mHumanIdentifyingAnim.stop();
        }
        if (mSuccessAnim != null) {
            mSuccessAnim.stop();
        }
        if (mRippleLayout != null) {
            mRippleLayout.stopRipple();
        }
    }

    @Override
    public void onDestroy() {
        if (DebugLog.isDebug) {
            DebugLog.error("asmith", "onDestroy");
        }
        DebugLog.log("musichunter", "onDestroy");
        super.onDestroy();
    }

    /**
     * Used by ResultHandler for the first screen when there is no stored result. It pauses
     * playback, builds the animations once and then shows the idle look.
     */
    private void resetToIdle() {
        prepareResultView(false);
        showIdleState();
    }

    /**
     * Stores the registration as the view's tag, so the first global layout can unregister it and
     * the callback runs once per view. The ripple is moved so its center sits 120 dp below the
     * start button's top; for example, button y 300, 120 dp = 360 px and ripple height 600 give
     * 300 + 360 - 300 = 360. Each view then posts message 0.
     */
    private void bindLayoutListener(final View view) {
        ViewTreeObserverRegister register = new ViewTreeObserverRegister();
        view.setTag(register);
        register.register(view, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getTag() != null) {
                    ((ViewTreeObserverRegister) view.getTag()).unregister();
                }
                if (view.getId() == R.id.iv_ripple) {
                    logDebug("sta---" + mStartButton.getY() + "----rip--" + mRippleLayout.getHeight());
                    // 波纹中心对齐开始按钮
                    float translation = mStartButton.getY()
                            + SystemUtils.dip2px(getContext(), 120.0F)
                            - mRippleLayout.getHeight() / 2;
                    mRippleLayout.setTranslationY(translation);
                }
                // 通知布局完成，检查入场动画是否就绪
                HandlerUtil.sendEmptyMessage(mHandler, 0);
            }

        });
    }

    /**
     * Returns without marking the page when any target view is missing or the executor is shut
     * down, so the page can be loaded later. Otherwise it marks the page, loads the avatar on
     * mExecutor and requests the lyrics. Only page 0 starts and reports load stats.
     */
    private void loadResultExtras(final int position, final KGSong song, final ImageView albumView,
                                  final ImageView furView, final IdentifyResultLyricView lyricView) {
        if (albumView == null || furView == null || lyricView == null) {
            return;
        }

        if (mExecutor.isShutdown()) {
            return;
        }

        mLoadedPages.add(position);

        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (position == 0) {
                    AvatarLoadStat.start();
                }
                logDebug("downloadAvatar");
                loadAvatar(song, albumView, furView, position);
            }
        });
        if (position == 0) {
            LyricLoadStat.start();
        }
        mLyricLoader.loadLyric(song.getSongName(), song.getTimeLength(), null, null, 0, song, true,
                new LyricLoader.Callback() {

                    @Override
                    public void onLyricLoaded(LyricResult result) {
                        // Each page gets its own LyricManager, registered with LyricPageController
                        // under the page position; the manager starts at the player's current
                        // position.
                        LyricManager manager = LyricManager.newInstance();
                        LyricPageController.getInstance().putLyricManager(position, manager);
                        manager.addView(lyricView);
                        manager.setLyricData(result.lyricData);

                        long time = PlaybackServiceUtil.getPosition();
                        logDebug("Lyric onLoaded time = " + time);
                        manager.syncTime(time);
                        manager.refresh();
                    }

                    @Override
                    public void onLoadFailed(Exception e, LyricNetInfo netInfo) {
                        if (position == 0) {
                            LyricLoadStat.report(false, netInfo,
                                    mMode == CURR_MODE_HUNTER ? "0" : "1", song.getHashValue());
                        }
                    }

                    @Override
                    public void onLoadSucceeded(LyricResult result) {
                        if (position == 0) {
                            LyricLoadStat.report(true, null,
                                    mMode == CURR_MODE_HUNTER ? "0" : "1", song.getHashValue());
                        }
                    }

                    @Override
                    public void onRequestInfo(LyricNetInfo netInfo) {

                    }

                });
    }

    private void refreshSkin() {
    }

    @Override
    public int getThisPage() {
        return 12;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSlideAfterAnimationCallback(boolean opened) {
    }

    /**
     * avatarId is 0 when the avatar service returned no entity; netInfo carries the request's
     * network details for the stats.
     */
    public class AvatarResult {
        public int avatarId;

        public NetTaskInfo netInfo;
    }

    /**
     * Scales each page linearly between SIDE_SCALE at one page away and full size in the center,
     * moving the pivot so side pages shrink toward the center page. Pages more than one page away
     * stay at SIDE_SCALE, pivoted on their edge nearer the center.
     */
    class ScalePageTransformer implements ViewPager.PageTransformer {

        private final float MIN_SCALE = 0.5f;

        private float SIDE_SCALE = 0.8f;

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void transformPage(View page, float position) {
            int w = page.getWidth();
            page.setPivotY(page.getHeight() / 2);
            page.setPivotX(w / 2);

            if (position < -1) { // [-Infinity,-1)
                page.setScaleX(SIDE_SCALE);
                page.setScaleY(SIDE_SCALE);
                page.setPivotX(w);
            } else if (position <= 1) {
                if (position < 0) { // [-1,0)
                    // Example: position -0.5 gives 0.5 × 0.2 + 0.8 = 0.9 with the pivot at 0.75 of
                    // the width; position 0.5 gives 0.9 with the pivot at 0.25.
                    float scaleFactor = (1 + position) * (1 - SIDE_SCALE) + SIDE_SCALE;
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                    page.setPivotX(w * (-position * 0.5f + 0.5f));
                } else { // [0,1]
                    float scaleFactor = (1 - position) * (1 - SIDE_SCALE) + SIDE_SCALE;
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                    page.setPivotX(w * ((1 - position) * 0.5f));
                }
            } else { // (1,+Infinity]
                page.setPivotX(0);
                page.setScaleX(SIDE_SCALE);
                page.setScaleY(SIDE_SCALE);
            }
        }
    }

    /**
     * Pages come from AbstractPagerAdapter's items. instantiateItem tags each page's heart, album,
     * fur and lyric views with a fixed word plus the position, which is how the fragment finds
     * them with findViewWithTag, so each tag must stay unique within the pager.
     */
    class ResultPagerAdapter extends AbstractPagerAdapter<KGSong> {
        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            logDebug("instantiateItem position = " + position + "item = " + getItem(position).getDisplayName());

            View itemView = getLayoutInflater().inflate(R.layout.kg_identify_result_item, null);

            View play = itemView.findViewById(R.id.btn_playback);
            View favourite = itemView.findViewById(R.id.img_favorite);
            View download = itemView.findViewById(R.id.btn_audio_download);
            View audioAdd = itemView.findViewById(R.id.btn_audio_add);
            View span = itemView.findViewById(R.id.download_span);
            View share = itemView.findViewById(R.id.btn_share);
            TextView similarity = (TextView) itemView.findViewById(R.id.identify_result_similar);
            ImageView mAlbumImg = (ImageView) itemView.findViewById(R.id.identify_result_album);
            ImageView mFavourImg = (ImageView) itemView.findViewById(R.id.img_favorite_view);
            ImageView mFurImg = (ImageView) itemView.findViewById(R.id.identify_fur_img);
            IdentifyResultLyricView mLyricView = (IdentifyResultLyricView) itemView.findViewById(R.id.audio_identify_lyric);
            KGSong song = getItem(position);
            song.setSourceType(3);
            String favorTag = "favor" + position;
            String albumTag = "album" + position;
            String furTag = "fur" + position;
            String lyricTag = "lyric" + position;
            mFavourImg.setTag(favorTag);
            mAlbumImg.setTag(albumTag);
            mFurImg.setTag(furTag);
            mLyricView.setTag(lyricTag);
            if (!TextUtils.isEmpty(song.getSimilarText())) {
                similarity.setText(song.getSimilarText());
            }
            // Similarity is shown only for humming results, as "相似度 N%", which overwrites any
            // similar text set above.
            if (mMode == CURR_MODE_HUNTER) {
                similarity.setVisibility(View.GONE);
            } else {
                similarity.setVisibility(View.VISIBLE);
                similarity.setText("相似度 " + song.getSimilarity() + "%");
            }
            // Reads the database on the main thread to set the initial heart state.
            if (isFavorite(song.getHashValue())) {
                mFavourImg.setBackgroundResource(R.drawable.kg_identify_result_favored_selector);
            } else {
                mFavourImg.setBackgroundResource(R.drawable.kg_identify_result_favor_selector);
            }
            // The download area is hidden when MusicFeesUtil disables download for this song.
            span.setVisibility(!MusicFeesUtil.isDownloadDisabled(FeeSongConverter.convert(song)) ? View.VISIBLE : View.GONE);
            // These buttons go to the fragment's onClick, which acts on mCurrentSong.
            play.setOnClickListener(NewAudioIdentifyFragment.this);
            favourite.setOnClickListener(NewAudioIdentifyFragment.this);
            download.setOnClickListener(NewAudioIdentifyFragment.this);
            share.setOnClickListener(NewAudioIdentifyFragment.this);
            audioAdd.setOnClickListener(NewAudioIdentifyFragment.this);
            // The lyric view shows up to three rows, with no sliding and no middle line.
            mLyricView.setTextSize(getResources().getDimension(R.dimen.textLoadingSize));
            mLyricView.setShowMiddleLine(false);
            mLyricView.setCanSlide(false);
            mLyricView.setMaxRows(3);
            mLyricView.setSlidingListener(new LyricSlideListener());
            mLyricView.setAutoGrow(true);

            // Only page 0 loads its extras here. Other pages load through onPageSelected, or
            // through the delayed page-1 load after the result animation.
            if (position < 1) {
                loadResultExtras(position, getItem(position), mAlbumImg, mFurImg, mLyricView);
            }
            ((ViewPager) container).addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            logDebug("destroyItem position = " + position);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorResult {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface IdentifyState {
    }

    private class MusicHunterListener implements IMusicHunterEvent {

        @Override
        public void onCancel(String filePathsString, int useTime, boolean probablyNoise) {
        }

        @Override
        public void onFinish(RecognizeResult result, String filePathString, int useTime, int online) {
        }

        @Override
        public void onFirstSliceSend() {
        }

        @Override
        public void onInitFailure(int exception) {
        }

        @Override
        public void onMusicHunterStart() {
        }

        @Override
        public void onNetError(RecognizeResult result) {
        }

        @Override
        public void onNoStorage() {
        }

        @Override
        public void onRecognizeOnline() {
        }

        @Override
        public void onRecordError(int errorType) {
        }

        @Override
        public void onRecordVolumeSize(double recordVolume, boolean detectedSilence) {
        }

        @Override
        public void onStop(int why) {
        }

        @Override
        public void onVolumeChanged(double volume) {
        }
    }

    /**
     * Reports a zero slide range and ignores slide events; setCanSlide(false) in instantiateItem
     * keeps the lyric views from sliding.
     */
    class LyricSlideListener implements SlideLyricView.SlidingListener {

        @Override
        public long getSlideStartTime() {
            return 0;
        }

        @Override
        public void onSlideTo(long time) {
        }

        @Override
        public long getSlideEndTime() {
            return 0;
        }

        @Override
        public void onSlideStart() {
        }
    }

    /**
     * Holds the fragment through a WeakReference, so delayed messages still in the queue do not
     * keep it alive, and drops messages once isAlive() is false. Message 0 is the layout-ready
     * check: once layout is measured and all entrance frames are loaded, it shows the result or
     * idle screen. While frames are still loading it retries every 50 ms; while layout is
     * unfinished, the next layout callback sends it again. Every message then goes to
     * dispatchMessage.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<NewAudioIdentifyFragment> fragmentRef;

        public ResultHandler(NewAudioIdentifyFragment fragment) {
            fragmentRef = new WeakReference<NewAudioIdentifyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NewAudioIdentifyFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            // 0：布局完成，等入场动画帧加载完后显示对应界面
            if (msg.what == 0 && fragment.isLayoutReady()) {
                if (fragment.mHelloAnim.getNumberOfFrames() == fragment.HELLO_FRAMES.length) {
                    if (fragment.mShowResultOnStart) {
                        fragment.showResultLayout();
                    } else {
                        fragment.resetToIdle();
                    }
                } else {
                    sendEmptyMessageDelayed(0, 50L);
                }
            }
            fragment.dispatchMessage(msg);
        }
    }
}
