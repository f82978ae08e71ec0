/*
 * Drives the screen shown during a run: a three-two-one-go countdown, then live distance, elapsed
 * time, pace and cadence, manual or automatic music BPM, a small player bar with seek, next and
 * like controls, and a pause panel that leads to a result page or back to the radio home. Sampling
 * and favourite work run on handlers bound to getWorkLooper(), while RunningUiHandler and
 * UiUpdateHandler, built on the main thread, touch the views, and the worker side reaches the
 * views by posting messages to them. Every handler and the broadcast receiver hold the fragment
 * weakly and drop messages once it is gone. onViewCreated builds the sampler and event handler and
 * starts the countdown, onStart creates the progress handlers and registers the receiver, onResume
 * starts the polling loops and onStop cancels them.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.DialogHelper;
import com.zaltatro.android.common.widget.RepeatingImageButton;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.netmusic.radio.RunningRadioMainFragment;
import com.zaltatro.android.netmusic.radio.runner.log.MovementRecorder;
import com.zaltatro.android.netmusic.radio.runner.sensor.DebugPanel;
import com.zaltatro.android.netmusic.radio.runner.sound.PlaybackActions;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The fragment also serves as the click listener for the player bar's play toggle and next
 * buttons, whose clicks arrive at onClick.
 */
public class RunnerRunningFragment2 extends
        AbstractRunningRadioFragment implements View.OnClickListener {
    /**
     * Created and registered in registerReceiver from onStart, and unregistered in onDestroy.
     */
    private PlayerEventReceiver receiver;
    /**
     * Tag passed with add-to-favourites requests; the receiver acts on a cloud result broadcast
     * only when its tag equals this name.
     */
    private static final String playerFragmentClassName = PlayerFragment.class
            .getName();
    int clickCount;
    private View startGoLayout;
    private TextView usedTimeText;
    private TextView distanceText;
    private TextView paceText;
    private TextView bpmText;
    private ImageView addBpmButton;
    private ImageView decBpmButton;
    private ImageView autoBpmButton;
    private View pausePanel;
    private View startIcon3;
    private View startIcon2;
    private View startIcon1;
    private View startIcon0;
    private ScaleAnimatorImageView favButton;
    private RepeatingImageButton nextButton;
    private ProgressTickHandler progressHandler;
    private ImageButton playToggleButton;
    private UiUpdateHandler uiHandler;
    private BpmSampler bpmHandler;
    private RunningUiHandler eventHandler;
    /**
     * BPM shown and requested from the playback service; kept within 140..190 by applyBpm and
     * saved to CommonSettingPrefs in onStop.
     */
    private int currentBpm;
    /**
     * Last BPM passed through applyBpm; a change from it queues MSG_STEP_RATE on the sampler.
     */
    private int lastBpm;
    // 是否自动BMP的开关
    private boolean autoBpmEnabled = true;
    /**
     * Set by pauseRun, cleared by resumeRun and stopRun; finishPage uses it to choose between
     * pausing and resuming.
     */
    private boolean isPaused = false;
    /**
     * Set when the countdown ends or when the view is restored after recycling; distance and pace
     * updates are dropped until then, and stopRun clears it again.
     */
    private boolean isRunning = false;
    private TextView totalTimeText;
    private TextView currentTimeText;

    private View seekerBackground;
    SeekBarHolder seekBarHolder;
    private DebugPanel testViewHolder;
    MovementRecorder runningStats;
    private MarqueeHolder marqueeHolder;
    private View bufferingView;
    /**
     * True when the view is rebuilt from saved state, which skips the countdown.
     */
    private boolean wasRecycled;
    private Activity activity;
    /**
     * Guards the return to RunningRadioMainFragment: both the short-run dialog's button listener
     * and its dismiss listener lead there, and this flag lets only the first call replace the
     * fragment.
     */
    private boolean stopping;

    /**
     * Dismissing the short-run dialog takes the same exit as pressing its button.
     */
    private android.content.DialogInterface.OnDismissListener dismissListener = new android.content.DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            resumeClickListener.onClick(null);

        }
    };

    /**
     * Leaves the run screen for RunningRadioMainFragment; the first call sets stopping and every
     * later call returns at once.
     */
    private android.view.View.OnClickListener resumeClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!stopping) {
                stopping = true;
                replaceFragment(RunningRadioMainFragment.class, null);
            } else {
                return;
            }
        }
    };
    /**
     * Last distance in km shown on screen, truncated to two decimals; stopRun reads it to choose
     * between the result page and the short-run dialog.
     */
    private double distanceKm;
    /**
     * Latest run duration in ms from the service, at least 1; combined with distanceKm for the
     * final pace.
     */
    private long playPositionMs;

    /**
     * Current song length in ms, updated by updateSeekerProgress whenever the service reports a
     * positive, different value; seek bar percentages are mapped onto it.
     */
    long totalDurationMs;

    /**
     * Read from the "isOutside" argument and passed on when the runner radio service starts.
     */
    private boolean outsideMode;
    /**
     * Time the user touched the seek bar; onStopTrackingTouch compares it with the release time to
     * tell a tap from a drag.
     */
    private long seekStartTime = 0;
    /**
     * Position in ms chosen by dragging, or -1 when no drag is in progress; while set, the
     * progress loop shows it instead of the player position so the thumb does not jump back
     * mid-drag.
     */
    private long seekTargetMs = -1;
    private long seekEndTime = 0;

    private boolean lastPlaying = false;

    /**
     * Zero-length array used only as a monitor for incrementing nextCounter.
     */
    private byte[] lock = new byte[0];
    private String currentSongKey = "";
    private String currentSingerName = "";
    private String currentSongHash;
    private int playlistId;
    /**
     * Set by toggleLike before an immediate favourite toggle and cleared when favUpdater runs.
     */
    private boolean hasPendingFav = false;// 是否正在喜欢处理中
    /**
     * Identity-based tag handed to the receiver, so it differs per fragment instance.
     */
    private final String receiverTag = String.valueOf(hashCode());

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The recorder accumulates the distance and time values shown during the run.
        super.onCreate(savedInstanceState);
        runningStats = new MovementRecorder(
                getContext(), false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.kg_radio_running_fragment,
                null);
        // Returning true consumes every touch on the root so it does not reach views behind the
        // fragment.
        content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets RunnerLifecycleHelper track this host; paired with onHostDestroy in onDestroy.
        RunnerLifecycleHelper.getInstance().onHostCreate(this);
        // Publishes the source path under a fixed key in VariableStore.
        VariableStore.getInstance().putString(100001, getSourcePath());// 当前来源
        activity = getContext();
        if (getArguments() != null) {
            currentBpm = getArguments().getInt("currentBpm", CommonSettingPrefs.getInstance().getRunUsedBpm());
            outsideMode = getArguments().getBoolean(
                    "isOutside", false);
        } else {
            if (DebugLog.enabled) {
                DebugLog.warn("torah run", "getArguments为空");
            }
        }
        if (savedInstanceState != null) {
            // 如果被控制栈回收过了
            wasRecycled = savedInstanceState.getBoolean("wasrecycled", false);
            if (DebugLog.enabled) {
                DebugLog.info("torah run", "isResycled " + wasRecycled);
            }
        }
        currentBpm=CommonSettingPrefs.getInstance().getRunUsedBpm();
        initTitleBar();
        // The sampler runs on the worker looper and the event handler on the main thread; both
        // exist before the countdown is started below.
        bpmHandler = new BpmSampler(getWorkLooper(), this);
        eventHandler = new RunningUiHandler(this);
        seekBarHolder = new SeekBarHolder();
        marqueeHolder = new MarqueeHolder();
        initViews();
        // Starts with the play icon; onStart and receiver broadcasts switch it once the service
        // state is known.
        updatePlayButton(false);
        // Each run starts in automatic BPM mode, which is also passed to the service through
        // setRunnerRadioMode.
        setAutoBpm(true);
        stopping = false;
        // 是被回收过了 跳过倒计时
        if (!wasRecycled) {
            bpmHandler.startCountdown();
        } else {
            // A restored screen is treated as already running, so distance and pace updates are
            // accepted at once and the countdown overlay stays hidden.
            isRunning = true;
            startGoLayout.setVisibility(View.GONE);
        }

        bpmText.setText(currentBpm + "");
        updateBpmButtons(currentBpm);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marks the saved state so the recreated fragment skips the countdown.
        outState.putBoolean("wasrecycled", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Leaves the title bar transparent with no title, menu, search, share, back button or shadow.
     */
    private void initTitleBar() {

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleBackgroundResource(R.drawable.transparent);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setTitle("");
        findViewById(R.id.common_title_bar_btn_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.common_titile_shadow).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the active flag lets the seek-bar refresh loop in ProgressTickHandler run;
        // onStop sets it again, which halts the loop at its next tick.
        setRunningActive(false);
        uiHandler = new UiUpdateHandler(this);
        // Both handlers are rebuilt on each start; the progress handler shares the worker looper
        // with the sampler.
        progressHandler = new ProgressTickHandler(getWorkLooper(), this);
        // 注册广播
        registerReceiver();
        // Initial favourite check and seek-bar refresh; the refresh then keeps rescheduling itself
        // while its conditions hold.
        getProgressHandler().sendEmptyMessage(ProgressTickHandler.MSG_QUEUE_REFRESH);
        getProgressHandler().sendEmptyMessage(
                ProgressTickHandler.MSG_SEEKER_PROGRESS_REFRESH);
        // Without a connected service the play button keeps its start icon and the song rows keep
        // their placeholder text.
        if (PlaybackServiceUtil.isServiceConnected()) {
            updatePlayButton(PlaybackServiceUtil.isPlaying());
            setSongInfo(PlaybackServiceUtil.getDisplayName());
        }
    }

    @Override
    public void onResume() {
        if (DebugLog.enabled) {
            DebugLog.info("torah", "onResume");
        }
        super.onResume();
        // Starts the 6 s cadence sample loop and the 1 s distance poll; both reschedule themselves
        // until cancelled.
        bpmHandler.scheduleSample();
        bpmHandler.scheduleBpmPoll();
        // Starts the status loop that feeds the debug panel's step count.
        eventHandler.scheduleStatusCheck();
        // Keeps the screen on while the fragment is resumed; onPause clears it.
        distanceText.setKeepScreenOn(true);
    }

    private void bindStartIcons() {
        startIcon3 = findViewById(R.id.iv_kgrun_start_3);
        startIcon2 = findViewById(R.id.iv_kgrun_start_2);
        startIcon1 = findViewById(R.id.iv_kgrun_start_1);
        startIcon0 = findViewById(R.id.iv_kgrun_start_0);
        startGoLayout = findViewById(R.id.rl_kg_run_start123go);
        // The empty listener makes the countdown overlay consume clicks, so the controls below
        // stay inert until it hides.
        startGoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 消费点击
            }
        });
    }

    /**
     * Called by the sampler's MSG_START on the worker looper. Hides the overlay 200 ms later,
     * resets and starts the runner radio, marks the run active, then requests the saved BPM with
     * the append flag set and refreshes the BPM buttons.
     */
    private void startRunning() {
        eventHandler.scheduleHide(200);
        PlaybackServiceUtil.resetRadioState();
        PlaybackServiceUtil
                .startRunnerRadioService(outsideMode, 274);
        isRunning = true;
        applyBpmWithFlag(CommonSettingPrefs.getInstance().getRunUsedBpm(), true);
        eventHandler.scheduleRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DebugLog.enabled) {
            DebugLog.info("torahtest", getClass().getSimpleName() + "onStop");
        }
        // Setting the flag stops the seek-bar refresh loop at its next tick.
        setRunningActive(true);

        // Cancels the sample, poll and step-rate messages and every pending UI message, including
        // the status loop; onResume restarts the loops.
        bpmHandler.cancelAll();
        eventHandler.removeCallbacksAndMessages(null);
        // Persists the BPM so the next run starts from it.
        CommonSettingPrefs.getInstance().setRunUsedBpm(currentBpm);
    }

    @Override
    public void onPause() {
        super.onPause();
        distanceText.setKeepScreenOn(false);
    }

    /**
     * Before the run starts this does nothing; once running it toggles between pause and resume.
     */
    @Override
    public void finishPage() {
        if (!isRunning) {
            return;
        }
        if (isPaused) {
            resumeRun();
        } else {
            pauseRun();
        }
    }

    /**
     * Called with 3, 2, 1 and 0 from the sampler's countdown. Each step hides the icon before it,
     * blanks the later ones and animates the current one; step 0 shows the go icon, whose
     * animation end hides the whole overlay.
     */
    void showStartStep(int number) {
        // 显示倒数步数
        startGoLayout.setVisibility(View.VISIBLE);
        // isShown is false when an ancestor is hidden or the view is not attached, so the step is
        // skipped then.
        if (!startGoLayout.isShown()) {
            return;
        }
        switch (number) {
            case 0:
                startIcon3.setVisibility(View.GONE);
                startIcon2.setVisibility(View.GONE);
                startIcon1.clearAnimation();
                startIcon1.setVisibility(View.GONE);
                startIcon0.setVisibility(View.VISIBLE);
                scaleAndHide(1000L, startIcon0, number);
                break;
            case 1:
                startIcon3.setVisibility(View.GONE);
                startIcon2.clearAnimation();
                startIcon2.setVisibility(View.GONE);
                startIcon0.setVisibility(View.INVISIBLE);
                startIcon1.setVisibility(View.VISIBLE);
                scaleAndHide(1000L, startIcon1, number);
                break;
            case 2:
                startIcon3.clearAnimation();
                startIcon3.setVisibility(View.GONE);
                startIcon1.setVisibility(View.INVISIBLE);
                startIcon0.setVisibility(View.INVISIBLE);
                startIcon2.setVisibility(View.VISIBLE);
                scaleAndHide(1000L, startIcon2, number);
                break;
            case 3:
                startIcon3.setVisibility(View.VISIBLE);
                startIcon2.setVisibility(View.INVISIBLE);
                startIcon1.setVisibility(View.INVISIBLE);
                startIcon0.setVisibility(View.INVISIBLE);
                scaleAndHide(1000L, startIcon3, number);
                break;
        }
    }

    /**
     * 实现缩放动画效果并隐藏图标
     */
    void scaleAndHide(long duration, final View view, final int msg) {
        // Below API 11 there is no animation and no hiding here; the overlay is still hidden by
        // MSG_HIDE_COUNTDOWN 200 ms after the run starts.
        if (SystemUtils.getSdkVersion() < 11) {
            return;
        }
        // Grows the icon from 1x to 1.5x about its centre, once, at a linear rate over the given
        // duration.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setRepeatCount(0);
        sa.setDuration(duration);
        sa.setInterpolator(new LinearInterpolator());
        sa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon disappears when its animation ends; for step 0 the overlay goes too.
                view.setVisibility(View.GONE);
                if (msg == 0) {
                    startGoLayout.setVisibility(View.GONE);
                }
            }
        });
        view.startAnimation(sa);
    }

    /**
     * 计算步频,步数并进行控制
     */
    static class BpmSampler extends Handler {
        public boolean sampling = true;
        final int MSG_SAMPLE = 1;
        final int MSG_POLL_DISTANCE = 2;
        final int MSG_STEP_RATE = 3;
        final int MSG_COUNTDOWN = 4;
        final int MSG_START = 5;
        /**
         * 最近步频记录
         */
        private int[] stepHistory = new int[30];
        /**
         * Held weakly so queued messages do not keep a destroyed fragment alive.
         */
        private final WeakReference<RunnerRunningFragment2> fragmentRef;

        public BpmSampler(Looper looper, RunnerRunningFragment2 fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }
            RunnerRunningFragment2 fragment = fragmentRef.get();
            switch (msg.what) {
                case MSG_SAMPLE:
                    // A negative cadence is treated as 0, which also sends a pace of 0.
                    int exactStepBpm = PlaybackServiceUtil
                            .getRunnerCadence();
                    if (exactStepBpm < 0) {
                        exactStepBpm = 0;
                    }
                    int[] ids = PlaybackServiceUtil.getSongsWithoutLyric();
                    if (ids != null && ids[1] != 0 && exactStepBpm != 0) {
                        // Integer division: for example ids[1] = 100 and cadence 150 give 6000000
                        // / 15000 = 400, passed on to formatPace. Missing ids or any zero factor
                        // sends 0 instead.
                        int pace = 6000000 / (ids[1] * exactStepBpm);
                        // 计算并展示配速
                        fragment.eventHandler.sendPace(pace);
                    } else {
                        fragment.eventHandler.sendPace(0);
                    }
                    // Shifts the 30-slot window left one place and stores the newest sample in the
                    // last slot, so at one sample per 6 s the array covers about the last three
                    // minutes.
                    System.arraycopy(stepHistory, 1, stepHistory, 0,
                            stepHistory.length - 1);
                    stepHistory[stepHistory.length - 1] = exactStepBpm;
                    fragment.eventHandler.sendTestRecord(stepHistory);
                    scheduleSample();
                    break;
                case MSG_POLL_DISTANCE:
                    // stopSampling clears this flag as well as removing queued polls, so a poll
                    // already being dispatched when the run paused queues at most one more poll,
                    // which stops here.
                    if (!sampling) {
                        return;
                    }
                    // A negative value is skipped, leaving the last shown distance in place.
                    double mileage = PlaybackServiceUtil.getBpm();
                    if (!(mileage < 0)) {
                        fragment.eventHandler.sendDistance(mileage);
                    }
                    // Removing first keeps a single poll queued even if another was sent
                    // meanwhile.
                    removeMessages(MSG_POLL_DISTANCE);
                    sendEmptyMessageDelayed(MSG_POLL_DISTANCE, 1000);
                    break;
                case MSG_STEP_RATE:
                    if (DebugLog.enabled) {
                        DebugLog.info("torah", "播放音乐bpm " + msg.arg1);
                    }
                    break;
                case MSG_COUNTDOWN:
                    if (msg.arg1 > 0) {
                        // Positive steps play the countdown sound for that number and 0 plays the
                        // go sound; the UI step is posted for all of them.
                        PlaybackActions.playCountdown(msg.arg1);
                    } else if (msg.arg1 == 0) {
                        PlaybackActions.playGo();
                    }

                    fragment.eventHandler.sendProgress(msg.arg1);
                    break;
                case MSG_START:
                    fragment.startRunning();
                    break;
            }
        }

        /**
         * Queues 3, 2, 1 and 0 at 0, 1100, 2200 and 3300 ms, then MSG_START at 4300 ms, 1000 ms
         * after go. Earlier countdown steps are removed first, but a queued MSG_START is not.
         */
        public void startCountdown() {
            removeMessages(MSG_COUNTDOWN);
            sendMessageDelayed(obtainMessage(MSG_COUNTDOWN, 3, 0), 0);
            sendMessageDelayed(obtainMessage(MSG_COUNTDOWN, 2, 0), 1100L);
            sendMessageDelayed(obtainMessage(MSG_COUNTDOWN, 1, 0), 2200);
            sendMessageDelayed(obtainMessage(MSG_COUNTDOWN, 0, 0), 3300);
            sendMessageDelayed(obtainMessage(MSG_START), 4300);
        }

        /**
         * Sets sampling before queuing, so polling resumes after stopSampling.
         */
        public void scheduleBpmPoll() {
            sampling = true;
            removeMessages(MSG_POLL_DISTANCE);
            sendEmptyMessageDelayed(MSG_POLL_DISTANCE, 1000);
        }

        public void stopSampling() {
            removeMessages(MSG_POLL_DISTANCE);
            sampling = false;
        }

        /**
         * Replaces any pending step-rate message, so only the newest rate is delivered after the
         * delay.
         */
        public void sendStepRate(int rate, long scheduleUpdate) {
            removeMessages(MSG_STEP_RATE);
            sendMessageDelayed(obtainMessage(MSG_STEP_RATE, rate, 0),
                    scheduleUpdate);
        }

        /**
         * Each call restarts the 6 s wait, so repeated calls postpone the next sample rather than
         * adding samples.
         */
        public void scheduleSample() {
            removeMessages(MSG_SAMPLE);
            sendEmptyMessageDelayed(MSG_SAMPLE, 6000L);
        }

        public void cancelAll() {
            removeMessages(MSG_SAMPLE);
            removeMessages(MSG_POLL_DISTANCE);
            removeMessages(MSG_STEP_RATE);
            removeMessages(MSG_SAMPLE);
            removeMessages(MSG_POLL_DISTANCE);
            removeMessages(MSG_STEP_RATE);
        }

    }

    /**
     * 刷新ui
     */
    static class RunningUiHandler extends Handler {

        final int MSG_TEST_RECORD = 1;
        final int MSG_DISTANCE = 2;
        final int MSG_CADENCE = 3;
        final int MSG_STATUS_CHECK = 4;
        final int MSG_PACE = 5;
        final int MSG_COUNTDOWN_STEP = 6;
        final int MSG_HIDE_COUNTDOWN = 7;
        final int MSG_REFRESH_BPM_BUTTONS = 8;
        private final WeakReference<RunnerRunningFragment2> fragmentRef;

        public RunningUiHandler(RunnerRunningFragment2 fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        public void sendDistance(double mileage) {
            sendMessage(obtainMessage(MSG_DISTANCE, mileage));
        }

        @Override
        public void handleMessage(Message msg) {
            RunnerRunningFragment2 fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TEST_RECORD:
                    if (fragment.testViewHolder.isTestPanelVisible()) {
                        fragment.testViewHolder.setRecentBpm(msg.obj.toString());
                    }
                    break;
                case MSG_DISTANCE:
                    // Distance arriving before the run starts, or after it stops, is dropped.
                    if (!fragment.isRunning) {
                        return;
                    }
                    // When the service is bound but reports the run is no longer active, the
                    // screen finishes; the update below still proceeds.
                    if (PlaybackServiceUtil.checkServiceBinded()) {
                        boolean isRuning = PlaybackServiceUtil
                                .isRunnerRunning();
                        if (!isRuning) {
                            fragment.finish();
                        }
                    }
                    // Truncates to two decimals through float: 1.2379 becomes 123.79, then 123,
                    // then 1.23.
                    double distance = (int) ((Double) msg.obj * 100) / 100.0F;
                    fragment.distanceKm = distance;
                    // 记录里程
                    fragment.runningStats.addDistance(distance);
                    String dString = String.format(Locale.US, "%.2f", distance);
                    fragment.distanceText.setText(dString);
                    // Duration in ms, raised to at least 1 and shown as whole seconds, e.g. 65432
                    // ms becomes 65.
                    long time = PlaybackServiceUtil.getRunnerDuration();
                    if (time < 1) {
                        time = 1;
                    }
                    fragment.playPositionMs = time;
                    // 记录时间
                    fragment.runningStats.addTime(time);
                    String timeString = DateFormatUtils.formatTime(
                            fragment.activity, time / 1000);
                    fragment.usedTimeText.setText(timeString);
                    LogHelper.logMessage("公里_时间", dString + " "
                            + time / 1000 + " " + timeString + "\n");
                    break;
                case MSG_CADENCE:
                    fragment.bpmText.setText(msg.arg1 + "");
                    break;
                // Updates the debug panel's step count from ids[0] only while the panel is
                // visible, then requeues itself.
                case MSG_STATUS_CHECK:
                    if (fragment.testViewHolder.isTestPanelVisible()) {
                        int[] ids = PlaybackServiceUtil.getSongsWithoutLyric();
                        if (ids != null) {
                            fragment.testViewHolder.setStepCount(ids[0]);
                        }
                    }
                    scheduleStatusCheck();
                    break;// 每500毫秒检查一次
                case MSG_PACE:
                    if (!fragment.isRunning) {
                        return;
                    }
                    String paceString = DateFormatUtils
                            .formatPace(msg.arg1);
                    fragment.paceText.setText(paceString);
                    LogHelper.logMessage("配速", msg.arg1 + " "
                            + paceString + "\n");
                    break;
                case MSG_COUNTDOWN_STEP:
                    fragment.showStartStep(msg.arg1);
                    break;
                // Stops any icon animation and hides the overlay; sent 200 ms after the run
                // starts.
                case MSG_HIDE_COUNTDOWN:
                    fragment.startIcon3.clearAnimation();
                    fragment.startIcon2.clearAnimation();
                    fragment.startIcon1.clearAnimation();
                    fragment.startIcon0.clearAnimation();
                    fragment.startGoLayout.setVisibility(View.GONE);
                    break;
                case MSG_REFRESH_BPM_BUTTONS:
                    fragment.updateBpmButtons(fragment.currentBpm);
                    break;
            }
        }

        public void scheduleRefresh() {
            removeMessages(MSG_REFRESH_BPM_BUTTONS);
            sendEmptyMessage(MSG_REFRESH_BPM_BUTTONS);
        }

        public void sendProgress(int pos) {
            removeMessages(MSG_COUNTDOWN_STEP);
            sendMessage(obtainMessage(MSG_COUNTDOWN_STEP, pos, 0));
        }

        public void scheduleStatusCheck() {
            removeMessages(MSG_STATUS_CHECK);
            sendMessageDelayed(obtainMessage(MSG_STATUS_CHECK), 500);
        }

        public void sendCadence(int bpm) {
            removeMessages(MSG_CADENCE);
            sendMessage(obtainMessage(MSG_CADENCE, bpm, 0));
        }

        public void sendTestRecord(int[] stepHistory) {
            removeMessages(MSG_TEST_RECORD);
            sendMessage(obtainMessage(MSG_TEST_RECORD, Arrays.toString(stepHistory)));
        }

        public void sendPace(int pace) {
            removeMessages(MSG_PACE);
            sendMessage(obtainMessage(MSG_PACE, pace, 0));
        }

        public void scheduleHide(int delay) {
            removeMessages(MSG_HIDE_COUNTDOWN);
            sendMessageDelayed(obtainMessage(MSG_HIDE_COUNTDOWN), delay);
        }
    }

    /**
     * Rounds to the nearest multiple of 5 through float: 147 gives 29.4, then 29, then 145; 148
     * gives 29.6, then 30, then 150.
     */
    public static int roundBpm(int bpm) {
        return Math.round(bpm / 5.0f) * 5;
    }

    /**
     * 应用当前step
     */
    void applyBpmNow(int exactStepBpm) {
        // Zero delay and no append flag.
        applyBpm(exactStepBpm, 0, false);
    }

    /**
     * Same as applyBpmNow but lets the caller set the append flag; startRunning passes true.
     */
    void applyBpmWithFlag(int exactStepBpm, boolean appendToPlaylist) {
        applyBpm(exactStepBpm, 0, appendToPlaylist);
    }

    /**
     * 将bpm取整并限制在140~190之间后应用
     */
    void applyBpm(int exactStepBpm, long scheduleUpdate,
                  boolean appendToPlaylist) {
        try {
            // Rounds, then clamps: 193 rounds to 195 and is cut to 190, and 132 rounds to 130 and
            // is raised to 140.
            exactStepBpm = roundBpm(exactStepBpm);
            if (exactStepBpm > 190) {
                exactStepBpm = 190;
            }
            if (exactStepBpm < 140) {
                exactStepBpm = 140;
            }
            // The service is asked to play at the new BPM before currentBpm and the display
            // change.
            PlaybackServiceUtil.playWithFade(exactStepBpm, appendToPlaylist);
            currentBpm = exactStepBpm;
            // 同步显示当前bpm
            eventHandler.sendCadence(currentBpm);
            // Passes the service an array holding 2 and the new BPM.
            PlaybackServiceUtil.setRunnerRadioIds(new int[]{2, currentBpm});
            // Only a changed BPM queues a step-rate message; a negative delay is treated as 0.
            if (exactStepBpm != lastBpm) {
                long updateTime = scheduleUpdate < 0 ? 0 : scheduleUpdate;
                bpmHandler.sendStepRate(exactStepBpm, updateTime);
            }
            lastBpm = exactStepBpm;
        } catch (Exception e) {
            // Any exception is logged and swallowed, so currentBpm and lastBpm may keep their old
            // values.
            LogHelper.logException(e);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        if (DebugLog.enabled) {
            DebugLog.info("torah", "initview");
        }

        // Views are bound in order: debug panel and countdown icons first, then the stats texts,
        // BPM and pause controls, then the player bar.
        initTestView();

        bindStartIcons();

        distanceText = (TextView) findViewById(R.id.tv_kgrun_current_distance);
        usedTimeText = (TextView) findViewById(R.id.tv_kgrun_usedtime);

        paceText = (TextView) findViewById(R.id.tv_kgrun_peisu);
        bpmText = (TextView) findViewById(R.id.tv_kgrun_current_bpm);

        // One listener instance handles the BPM, pause, resume and stop controls by view id.
        ControlClickListener clickListener = new ControlClickListener();

        View pauseButton = findViewById(R.id.btn_kgrun_pauserun);
        decBpmButton = (ImageView) findViewById(R.id.kg_run_manual_dec_bpm);
        addBpmButton = (ImageView) findViewById(R.id.kg_run_manual_add_bpm);
        autoBpmButton = (ImageView) findViewById(R.id.kg_run_auto_bpm);

        bufferingView = findViewById(R.id.kg_running_radio_buffering);
        autoBpmButton.setOnClickListener(clickListener);

        addBpmButton.setOnClickListener(clickListener);

        decBpmButton.setOnClickListener(clickListener);
        pauseButton.setOnClickListener(clickListener);

        bindPauseButtons(clickListener);

        initSeekBar();
    }

    private void bindPauseButtons(ControlClickListener clickListener) {
        pausePanel = findViewById(R.id.kg_run_pause_content);
        // The pause panel starts hidden; its listener catches clicks on empty parts of it, and
        // ControlClickListener has no case for its id.
        pausePanel.setVisibility(View.GONE);// 隐藏
        pausePanel.setOnClickListener(clickListener);// 消费点击

        View resumeButton = pausePanel
                .findViewById(R.id.kg_run_pausepage_resume);
        View stopButton = pausePanel.findViewById(R.id.kg_run_pausepage_stop);

        resumeButton.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);
    }

    /**
     * 初始化进度条
     */
    private void initSeekBar() {
        // The code treats seek bar progress as a percentage of the song length.
        seekBarHolder.seekBar = (KGSeekBar) findViewById(R.id.player_seeker);
        seekBarHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBarHolder.seekBar.init();
        seekerBackground = findViewById(R.id.player_seeker_bg);
        ViewUtils.setVisibility(
                findViewById(R.id.player_fragment_bottom_holder), View.VISIBLE,
                null);

        currentTimeText = (TextView) findViewById(R.id.player_current_time);
        favButton = (ScaleAnimatorImageView) findViewById(R.id.player_btn_like);
        totalTimeText = (TextView) findViewById(R.id.player_total_time);

        playToggleButton = (ImageButton) findViewById(R.id.player_playback_toggle);
        nextButton = (RepeatingImageButton) findViewById(R.id.player_playback_next);

        marqueeHolder.songNameView = (KGMarqueeTextView3) findViewById(R.id.player_song_name);
        marqueeHolder.singerNameView = (KGMarqueeTextView3) findViewById(R.id.player_singer_name);

        // Marquee scrolling starts after 5 s for the singer row and 3 s for the song row.
        marqueeHolder.singerNameView.setDelayStartTime(5000);
        marqueeHolder.songNameView.setDelayStartTime(3000);

        // Placeholder texts until a song name arrives.
        setSongInfo((String) null);

        playToggleButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The like button takes the immediate toggle path.
        favButton.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleLike(false);
            }
        });
    }

    /**
     * Manual mode also starts the cadence sample loop; switching back to auto leaves a running
     * loop alone.
     */
    void setAutoBpm(boolean auto) {
        autoBpmEnabled = auto;
        autoBpmButton.setSelected(autoBpmEnabled);
        // 将是否自动bpm设置给服务
        PlaybackServiceUtil.setRunnerRadioMode(!auto);
        if (!auto) {
            bpmHandler.scheduleSample();
        }
    }

    /**
     * Dims the add button to alpha 25 at 190 or above and the subtract button at 140 or below;
     * otherwise both are opaque.
     */
    private void updateBpmButtons(int bpm) {
        if (bpm >= 190) {
            addBpmButton.getDrawable().setAlpha(25);
            decBpmButton.getDrawable().setAlpha(255);
        } else if (bpm <= 140) {
            addBpmButton.getDrawable().setAlpha(255);
            decBpmButton.getDrawable().setAlpha(25);
        } else {
            decBpmButton.getDrawable().setAlpha(255);
            addBpmButton.getDrawable().setAlpha(255);
        }
    }

    private void decreaseBpm() {
        // 一旦设置了此数值，就证明不再是auto模式了,这时取消auto模式
        setAutoBpm(false);
        // Steps by 5; the click handler refuses steps past the limits and applyBpm clamps again.
        currentBpm -= 5;
        updateBpmButtons(currentBpm);
        applyBpmNow(currentBpm);
    }

    private void increaseBpm() {
        setAutoBpm(false);
        currentBpm += 5;
        updateBpmButtons(currentBpm);
        applyBpmNow(currentBpm);

    }

    /**
     * Hides the panel, tells the service to resume, restarts the distance poll and calls
     * PlaybackActions.sendResumeRun; the cadence sample loop is not touched here.
     */
    private void resumeRun() {
        isPaused = false;
        pausePanel.setVisibility(View.INVISIBLE);

        // Resume passes true here while pauseRun passes false.
        PlaybackServiceUtil.pauseRunnerRadioService(true);

        bpmHandler.scheduleBpmPoll();
        PlaybackActions.sendResumeRun();
    }

    private void pauseRun() {

        // Shows the pause panel, pauses the runner radio service and stops the distance poll, so
        // the distance and time on screen stay fixed until resume.
        isPaused = true;
        pausePanel.setVisibility(View.VISIBLE);
        PlaybackServiceUtil.pauseRunnerRadioService(false);
        bpmHandler.stopSampling();
        PlaybackActions.sendPauseRun();
    }

    class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each click is reported to ClickEventTrace.ignoreClick with the view id before being
            // handled.
            ClickEventTrace.ignoreClick(id);
            switch (id) {
                case R.id.btn_kgrun_pauserun:
                    pauseRun();
                    break;
                case R.id.kg_run_auto_bpm:
                    // Refreshes the button alpha and flips auto mode.
                    updateBpmButtons(currentBpm);
                    if (autoBpmEnabled) {
                        setAutoBpm(false);
                    } else {
                        setAutoBpm(true);
                    }
                    break;
                case R.id.kg_run_manual_add_bpm:
                    // At the limit the click does nothing. When the network check returns true the
                    // step happens at once; otherwise the step runs only if the check calls back
                    // the given listener.
                    if (currentBpm >= 190) {
                        break;
                    }
                    if (AudioPlaybackUtils.checkNetworkBeforePlayWithListener(
                            RunnerRunningFragment2.this.getActivity(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    increaseBpm();
                                }
                            })) {
                        increaseBpm();
                    }
                    break;
                case R.id.kg_run_manual_dec_bpm:
                    if (currentBpm <= 140) {
                        break;
                    }
                    if (AudioPlaybackUtils.checkNetworkBeforePlayWithListener(
                            RunnerRunningFragment2.this.getActivity(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    decreaseBpm();
                                }
                            })) {
                        decreaseBpm();
                    }
                    break;
                case R.id.kg_run_pausepage_resume:
                    // 恢复
                    resumeRun();
                    break;
                case R.id.kg_run_pausepage_stop:
                    stopRun();
                    break;
            }
        }

    }

    /**
     * Unregisters the receiver created in onStart and detaches from RunnerLifecycleHelper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RunnerLifecycleHelper.getInstance().onHostDestroy(this);
        if (receiver != null) {
            BroadcastUtils.unregisterAll(receiver);
        }
    }

    private void stopRun() {
        // Distance, average cadence, step data and elapsed time text are read before the service
        // is stopped, then the run flags are cleared so later distance and pace messages are
        // dropped.
        double distance = distanceKm;
        int avgBpm = PlaybackServiceUtil.getRunnerCadence();
        int[] ids = PlaybackServiceUtil.getSongsWithoutLyric();
        String usedTime = usedTimeText.getText().toString();

        PlaybackServiceUtil.play();
        PlaybackServiceUtil.stopRunnerRadioService();
        PlaybackServiceUtil.stopRunnerRadioService();
        if (DebugLog.enabled) {
            DebugLog.info("torah run", "点击了停止跑步按钮");
        }
        isPaused = false;
        isRunning = false;
        // 在此判断跑步的距离是否大于100米，如果大于则显示结果界面，如果小于则弹窗
        if (distance >= 0.1) {
            PlaybackActions.sendStopRun();
            Bundle bundle = new Bundle();
            bundle.putString("usedTime", usedTime);
            // The result page receives the elapsed time as shown, the distance with two decimals,
            // the cadence, the step count from ids[0] (0 when missing) and the pace text.
            bundle.putString("distance", String.format(Locale.US, "%.2f", distance));
            bundle.putInt("bpm", avgBpm);
            bundle.putInt("steps", ids != null ? ids[0] : 0);
            // The final pace comes from the last service duration and distance, not from the live
            // pace figure.
            int paceMs = calculatePace(playPositionMs, distance);
            bundle.putString("peisu", DateFormatUtils.formatPace(paceMs));
            replaceFragment(RunningResultActivity.class, bundle);
            if (DebugLog.enabled) {
                DebugLog.info("torah run end", "此次跑步平均bpm:" + avgBpm + " 配速"
                        + DateFormatUtils.formatPace(paceMs));
            }
        } else {
            // For a short run both the dialog button and its dismissal lead back to
            // RunningRadioMainFragment, with the stopping flag letting only the first replace the
            // fragment.
            DialogHelper.showDialog(getActivity(), R.string.kg_dialog_title_hint, R.string.kg_runner_not_enouph_tips, R.string.dialog_i_have_known, resumeClickListener, dismissListener);

        }
    }

    /**
     * 计算配速
     *
     * @param timeMs 毫秒为单位的时间
     * @param km     公里为单位的距离
     */
    int calculatePace(long timeMs, double km) {
        // Below 0.01 km the pace is 0, avoiding division by a tiny distance.
        if (km < 0.01) {
            return 0;
        }
        // Milliseconds per km divided by 1000: 1,800,000 ms over 5 km gives 360000 / 1000 = 360.
        // Results above 36000 are reported as 0.
        double result = (timeMs / km) / 1000;
        return (int) (result > 3600 * 10 ? 0 : result);
    }

    /**
     * Wraps the debug panel view and counts taps on the distance text in clickCount.
     */
    private void initTestView() {
        View view = findViewById(R.id.kg_run_test_rl);
        testViewHolder = new DebugPanel(view);
        View textView = findViewById(R.id.tv_kgrun_current_distance);
        // 点击计数
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickCount++;
            }
        });
    }

    /**
     * Handles the player bar's play toggle, next and like buttons; the first two are ignored while
     * their 400 ms lockout from disableTemporarily lasts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        ClickEventTrace.ignoreClick(id);

        if (id == R.id.player_playback_toggle) {
            if (isButtonEnabled(v)) {
                togglePlayPause();
                disableTemporarily(v);
            }
        } else if (id == R.id.player_playback_next) {
            if (isButtonEnabled(v)) {
                scheduleNext();
                disableTemporarily(v);
                // For a logged-in user, the network-only flag is cleared when
                // BackgroundServiceUtil reports 1000 or more downloaded bytes and set otherwise.
                if (BackgroundServiceUtil.isLoggedIn()) {
                    if (BackgroundServiceUtil.getDownloadedBytes() >= 1000) {
                        BackgroundServiceUtil.setNetworkOnly(false);
                    } else {
                        BackgroundServiceUtil.setNetworkOnly(true);
                    }
                }
            }
        } else if (id == R.id.player_btn_like) {
            toggleLike(false);
        }
    }

    /**
     * Receives the service's display name; getAllHosts splits it, and the values at index 0 and 1
     * fill the singer and song rows.
     */
    private void setSongInfo(String hash) {
        if (!TextUtils.isEmpty(hash)) {
            currentSongKey = hash;

            String singer = BackgroundServiceUtil.getAllHosts(hash)[0];
            String song = BackgroundServiceUtil.getAllHosts(hash)[1];
            // An empty singer or the placeholder singer string leaves the singer row blank.
            if (TextUtils.isEmpty(singer) || "未知歌手".equals(singer)) {
                marqueeHolder.singerNameView.setText(null);
                marqueeHolder.songNameView.setText(song);
            } else {
                marqueeHolder.singerNameView.setText(singer);
                marqueeHolder.songNameView.setText(song);
            }
        } else {
            // Without a name both keys are reset and the rows show the slogan and app name.
            currentSongKey = "";
            currentSingerName = "";
            marqueeHolder.singerNameView.setText(getString(R.string.kugou_slogan));
            marqueeHolder.songNameView.setText(getString(com.qq.e.R.string.app_name));
        }
    }

    final class MarqueeHolder {

        /**
         * 歌手名
         */
        KGMarqueeTextView3 singerNameView;

        /**
         * 歌名
         */
        KGMarqueeTextView3 songNameView;
    }

    /**
     * Counts next-button taps; a background task runs the skip only if no later tap has changed
     * it.
     */
    private int nextCounter = 0;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekStartTime = System.currentTimeMillis();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (DebugLog.enabled) {
                DebugLog.debug("onProgressChanged", "progress=" + progress + "fromuser=" + fromUser);
            }
            if (fromUser) {
                // Maps percent to ms: a 200000 ms song at progress 30 gives 60000.
                seekTargetMs = (long) (totalDurationMs * 1.0 * progress / 100);
                onTickDistance(Math.round(seekTargetMs/1000.0));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A release without any drag seeks to the current position.
            seekTargetMs = (seekTargetMs < 0) ? PlaybackServiceUtil
                    .getPosition() : seekTargetMs;
            seekEndTime = System.currentTimeMillis();
            // A press and release under 50 ms apart is traced with 2, anything longer with 3.
            if (seekEndTime - seekStartTime < 50) {
                // 通过点击进度
                EasyTraceTask.traceSeek(2, activity);
            } else {
                // 通过拖动进度
                EasyTraceTask.traceSeek(3, activity);
            }
            if (PlaybackServiceUtil.isServiceConnected()) {

                // The target is adjusted against the buffered fraction taken from secondary
                // progress, e.g. 75 becomes 0.75.
                int adjustedTargetMs = (int) AudioPlaybackUtils
                        .getAdjustedStartPosition(totalDurationMs,
                                seekTargetMs,
                                1.0f * seekBar.getSecondaryProgress() / 100);

                boolean playing = PlaybackServiceUtil.isPlaying();

                // When paused and the target reaches the end, it is moved 5000 ms before the end.
                if (!playing && adjustedTargetMs >= PlaybackServiceUtil
                        .getDuration()) {
                    adjustedTargetMs = (int) PlaybackServiceUtil
                            .getDuration() - 5000;
                }

                // After seeking, lyrics are reset and their refresh restarted so they follow the
                // new position.
                PlaybackServiceUtil.trySeekTo(adjustedTargetMs);
                LyricManager.getInstance().reset();
                PlaybackServiceUtil.refreshPlayer();
                LyricRefreshManager.getInstance().reset();
                LyricRefreshManager.getInstance().startRefresh();
            }
            // Clearing the target returns the progress loop to the player position; the broadcast
            // makes the receiver refresh the seek bar at once.
            seekTargetMs = -1;
            BroadcastUtils.send(new Intent(
                    "com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED"));

        }
    };

    /**
     * 播放下一首
     */
    private void scheduleNext() {
        synchronized (lock) {
            nextCounter++;
        }
        if (PlaybackServiceUtil.isDlnaConnected()) {
            showToast(R.string.info_play_dlan_next);
        }

        // Each task remembers the counter value from its tap; a task skips when another tap has
        // raised the counter before it runs, so rapid taps collapse into fewer skips.
        final int snapshot = nextCounter;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (snapshot != nextCounter)
                    return;
                doNext();
                // A negative snapshot, reached only after the int wraps, resets the counter.
                if (snapshot < 0)
                    nextCounter = 0;
            }
        });
    }

    private void doNext() {
        if (PlaybackServiceUtil.isServiceConnected()) {
            PlaybackServiceUtil.next();
        }
    }

    /**
     * 不断更新进度条
     *
     * @return the time to the next update
     */
    private long updateSeekerProgress() {

        // 服务未就绪时，重置进度条
        if (!PlaybackServiceUtil.isServiceConnected()) {
            DebugLog.debug("onProgressChanged", "updateSeeker:" + (!PlaybackServiceUtil.isServiceConnected()) + ":" + (!PlaybackServiceUtil.isPlayerReady()));
            // Without a service the bar is reset on the main thread and the next check is 500 ms
            // away.
            getUiHandler().removeMessages(
                    UiUpdateHandler.MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR);
            getUiHandler().removeMessages(
                    UiUpdateHandler.MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR_NOTREADY);
            getUiHandler().sendEmptyMessage(
                    UiUpdateHandler.MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR_NOTREADY);

            return 500;
        }

        // During a drag the dragged target stands in for the player position.
        long position = seekTargetMs < 0 ? PlaybackServiceUtil.getPosition()
                : seekTargetMs;
        // Delay until the next whole second: position 12345 ms gives 655 ms, keeping the clock
        // text in step with second boundaries.
        long remainingMillis = 1000 - (position % 1000);
        long duration = PlaybackServiceUtil
                .getDuration();

        if (duration > 0 && totalDurationMs != duration) {
            totalDurationMs = duration;
        }

        if (position >= 0 && totalDurationMs > 0) {
            // Percent of the song: 60000 of 200000 ms gives 30.
            int progress = (int) Math.round((position * 100.0)
                    / totalDurationMs);

            // Buffered percent is 100 unless the user paused and no DLNA device is connected; then
            // it is the buffered share, e.g. 150000 of 200000 ms gives 75, kept within 0..100 and
            // 0 when the length is unknown.
            int secondaryProgress = 100;
            if (PlaybackServiceUtil.isPausedByUser()
                    && !PlaybackServiceUtil.isDlnaConnected()) {
                long bufferedPosition = PlaybackServiceUtil
                        .getBufferPosition();
                long totalduration = PlaybackServiceUtil
                        .getDuration();

                if (totalduration > 0) {
                    secondaryProgress = Math
                            .round((bufferedPosition * 100.0f)
                                    / totalduration);
                } else {
                    secondaryProgress = 0;
                }
                if (secondaryProgress < 0) {
                    secondaryProgress = 0;
                } else if (secondaryProgress > 100) {
                    secondaryProgress = 100;
                }
            }
            // Adding 0.5 rounds to the nearest second: 12600 ms shows as 13 s.
            String currentTimeString = DateFormatUtils.formatTime(
                    activity, (long) (position / 1000.0f + 0.5f));
            String totalTimeString = DateFormatUtils.formatTime(
                    activity,
                    (long) (totalDurationMs / 1000.0f + 0.5f));

            ProgressInfo progressInfo = new ProgressInfo();
            progressInfo.percent = progress;
            progressInfo.secondaryPercent = secondaryProgress;
            progressInfo.currentText = currentTimeString;
            progressInfo.totalText = totalTimeString;

            // Older pending updates are dropped so the main thread only draws the newest progress.
            getUiHandler().removeMessages(
                    UiUpdateHandler.MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR);
            getUiHandler().removeMessages(
                    UiUpdateHandler.MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR_NOTREADY);
            getUiHandler()
                    .obtainMessage(
                            UiUpdateHandler.MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR,
                            progressInfo).sendToTarget();

        }
        return remainingMillis;
    }

    static class ProgressInfo {

        int percent;

        int secondaryPercent;

        String currentText;

        String totalText;
    }

    private void togglePlayPause() {

        // An empty queue triggers the network check and then always returns without playing.
        // Otherwise it gives up without a service, warns while the radio is loading, pauses when
        // playing, resumes when the player is ready, and else starts the queue from position 0 or
        // the current queue position, or calls play when the radio is playing.
        if (PlaybackServiceUtil.isQueueEmpty()) {
            AudioPlaybackUtils.checkNetworkBeforePlay(getActivity());
        }

        if (!PlaybackServiceUtil.isServiceConnected()) {
            return;
        }

        if (PlaybackServiceUtil.isLoadingRadioMode()) {
            showToast(R.string.show_tips_on_loading_mode);
            return;
        }

        if (PlaybackServiceUtil.isQueueEmpty()) {
            return;
        }

        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else if (PlaybackServiceUtil.isPlayerReady()) {
            PlaybackServiceUtil.play();
        } else {
            if (PlaybackServiceUtil.isQueueEmpty()
                    && PlaybackServiceUtil.isRadioPlaying()) {
                return;
            } else {

                if (!PlaybackServiceUtil.isRadioPlaying()) {
                    if (PlaybackServiceUtil.getCurrentSong() == null) {
                        PlaybackServiceUtil.playAll(
                                this.getApplicationContext(),
                                PlaybackServiceUtil.getQueue(), 0, 0L,
                                false,
                                getContext().getMusicFeesDelegate());
                    } else {
                        PlaybackServiceUtil.playAll(
                                this.getApplicationContext(),
                                PlaybackServiceUtil.getQueue(),
                                PlaybackServiceUtil.getQueuePosition(), 0L, false,
                                getContext().getMusicFeesDelegate());
                    }

                } else {
                    PlaybackServiceUtil.play();
                }
            }
        }
    }

    class SeekBarHolder {

        KGSeekBar seekBar;
    }

    /**
     * Synchronized because the worker-looper handler reads the flag while lifecycle callbacks on
     * the main thread write it.
     */
    private synchronized boolean isRunningActive() {
        return isActive;
    }

    private synchronized void setRunningActive(boolean isActive) {
        this.isActive = isActive;
    }

    UiUpdateHandler getUiHandler() {
        return uiHandler;
    }

    /**
     * Built in onStart on the main thread; worker-side code hands it seek-bar and favourite
     * results to draw.
     */
    static class UiUpdateHandler extends Handler {

        protected static final int MSG_UPDATE_FAV = 1;
        protected static final int MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR = 6;
        protected static final int MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR_NOTREADY = 5;
        protected static final int MSG_FAV_FINISH = 38;
        protected static final int MSG_SHOW_FAIL_DIALOG = 19;
        private final WeakReference<RunnerRunningFragment2> fragmentRef;

        public UiUpdateHandler(RunnerRunningFragment2 fragment) {
            fragmentRef = new WeakReference<RunnerRunningFragment2>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final RunnerRunningFragment2 fragment = fragmentRef.get();
            if (fragment == null)
                return;
            switch (msg.what) {

                // arg1 1 fills the like button and any other value clears it; arg2 1 also
                // broadcasts an audio list update, which the senders shown here leave at 0.
                case MSG_UPDATE_FAV:
                    if (msg.arg1 == 1) {
                        fragment.updateFavButton(true);
                        if (msg.arg2 == 1) {
                            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                        }
                    } else {
                        fragment.updateFavButton(false);
                        if (msg.arg2 == 1) {
                            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                        }
                    }
                    break;
                // obj decides the button state; when it is true, arg1 2 or 1 shows the matching
                // fee toast.
                case MSG_FAV_FINISH:
                    boolean showDialog = (Boolean) msg.obj;
                    int failResult = msg.arg1;
                    if (showDialog) {
                        if (failResult == 2) {
                            fragment.showToast(R.string.fees_cloud_fail_need_buy);
                        } else if (failResult == 1) {
                            fragment.showToast(R.string.fees_cloud_success_some_need_buy);
                        }

                    }
                    fragment.updateFavButton(showDialog);
                    break;
                case MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR_NOTREADY:
                    fragment.resetSeeker();
                    break;
                case MSG_UPDATE_PLAYER_SEEK_KGSEEKBAR:
                    ProgressInfo progressInfo = (ProgressInfo) msg.obj;
                    fragment.updateSeeker(progressInfo.percent,
                            progressInfo.secondaryPercent,
                            progressInfo.currentText,
                            progressInfo.totalText);
                    break;
                // A failed cloud request clears the like button.
                case MSG_SHOW_FAIL_DIALOG:
                    fragment.updateFavButton(false);
                    break;
            }
        }

    }

    /**
     * Disables the bar and zeroes both progress values and both time texts.
     */
    private void resetSeeker() {
        seekBarHolder.seekBar.setEnabled(false);
        seekBarHolder.seekBar.setProgress(0);
        seekBarHolder.seekBar.setSecondaryProgress(0);
        currentTimeText.setText(R.string.player_seeker_time_zero);
        totalTimeText.setText(R.string.player_seeker_time_zero);
    }

    /**
     * Re-enables a bar disabled by resetSeeker; an exception from setting the time texts is
     * swallowed.
     */
    private void updateSeeker(int progress, int secondaryProgress,
                              String currentText, String totalText) {
        if (!seekBarHolder.seekBar.isEnabled()) {
            seekBarHolder.seekBar.setEnabled(true);
        }

        seekBarHolder.seekBar.setProgress(progress);
        seekBarHolder.seekBar.setSecondaryProgress(secondaryProgress);
        try {
            currentTimeText.setText(currentText);
            totalTimeText.setText(totalText);
        } catch (Exception e) {

        }

        syncPlayState();

    }

    /**
     * With a DLNA device only, broadcasts a play-state change when isPlaying differs from the last
     * tick, so the receiver updates the play button.
     */
    private void syncPlayState() {
        if (!PlaybackServiceUtil.isDlnaConnected()) {
            return;
        }
        if (lastPlaying != PlaybackServiceUtil.isPlaying()) {
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
        }
        lastPlaying = PlaybackServiceUtil.isPlaying();
    }

    /**
     * Runs on the worker looper shared with the sampler and handles the favourite check, the
     * self-rescheduling seek-bar loop and favourite toggles, which read the service or database
     * off the main thread.
     */
    static class ProgressTickHandler extends Handler {

        protected static final int MSG_SEEKER_PROGRESS_REFRESH = 17;
        private static final int MSG_QUEUE_REFRESH = 1;

        private static final int MSG_POST_FAV_CHECK = 2;

        private final WeakReference<RunnerRunningFragment2> fragmentRef;

        public ProgressTickHandler(Looper looper, RunnerRunningFragment2 fragment) {
            super(looper);
            fragmentRef = new WeakReference<RunnerRunningFragment2>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RunnerRunningFragment2 fragment = fragmentRef.get();
            if (fragment == null)
                return;
            switch (msg.what) {
                // Checks whether the current song is in the favourite list and posts the result to
                // the UI handler, replacing any pending one.
                case MSG_QUEUE_REFRESH:
                    if (fragment.hasFavSong()) {
                        fragment.getUiHandler().removeMessages(
                                UiUpdateHandler.MSG_UPDATE_FAV);
                        fragment.getUiHandler()
                                .obtainMessage(UiUpdateHandler.MSG_UPDATE_FAV, 1, 0)
                                .sendToTarget();
                    } else {
                        fragment.getUiHandler().removeMessages(
                                UiUpdateHandler.MSG_UPDATE_FAV);
                        fragment.getUiHandler()
                                .obtainMessage(UiUpdateHandler.MSG_UPDATE_FAV, 0, 0)
                                .sendToTarget();
                    }
                    break;
                case MSG_SEEKER_PROGRESS_REFRESH:
                    // The loop continues only while the service is connected and the fragment is
                    // not stopped; otherwise it ends until this message is sent again, from
                    // onStart or a receiver broadcast.
                    if (PlaybackServiceUtil.isServiceConnected() && fragment != null
                            && !fragment.isRunningActive()) {
                        long timeUntilNextUpdate = fragment
                                .updateSeekerProgress();
                        removeMessages(MSG_SEEKER_PROGRESS_REFRESH);
                        sendEmptyMessageDelayed(MSG_SEEKER_PROGRESS_REFRESH,
                                timeUntilNextUpdate);
                    }
                    break;
                // arg1 1 delays the toggle by 200 ms, otherwise it runs at once.
                case MSG_POST_FAV_CHECK:
                    if (msg.arg1 == 1) {
                        fragment.postFavCheck(true);
                    } else {
                        fragment.postFavCheck(false);
                    }
                    break;

            }
        }

    }

    /**
     * Starts true, which keeps the seek-bar loop idle until onStart clears it.
     */
    private boolean isActive = true;

    /**
     * A Boolean tag enables or disables the button; no tag or another type counts as enabled.
     */
    private boolean isButtonEnabled(View button) {
        if (button.getTag() != null && button.getTag() instanceof Boolean) {
            try {
                return (Boolean) button.getTag();
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the tag to false and back to true 400 ms later through the view's own message queue.
     */
    private void disableTemporarily(final View button) {

        if (button != null) {

            button.setTag(Boolean.valueOf(false));

            button.postDelayed(new Runnable() {
                @Override
                public void run() {
                    button.setTag(Boolean.valueOf(true));
                }
            }, 400);
        }
    }

    /**
     * Finds the favourite list by name and type 2, falling back to playlist id 1 when no user is
     * logged in or the named list is missing; the song counts as a favourite when its hash is
     * found in that list.
     */
    private boolean hasFavSong() {
        String hash = PlaybackServiceUtil.getCurrentHash();
        if (TextUtils.isEmpty(hash)) {
            return false;
        } else {
            Playlist favList = KGPlayListDao.getPlaylistByName(
                    "我喜欢", 2);
            if (UserVipHelper.getLoginUserId() == 0 || favList == null) {
                favList = KGPlayListDao.getPlaylistById(1L);
            }
            long playlistId = favList != null ? PlaylistSongDao
                    .findPlaylistIdByHash((long) favList.getPlaylistId(), hash) : -1;
            if (playlistId > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Without a connected service the start icon is shown whatever the playing flag says.
     */
    private void updatePlayButton(boolean playing) {
        if (playing) {
            playToggleButton
                    .setImageResource(R.drawable.kg_run_playbar_pause);
        } else {
            playToggleButton
                    .setImageResource(R.drawable.kg_run_playbar_start);
        }

        if (!PlaybackServiceUtil.isServiceConnected()) {
            playToggleButton
                    .setImageResource(R.drawable.kg_run_playbar_start);
        }

    }

    /**
     * 执行收藏切换
     */
    private void postFavCheck(boolean delayed) {
        // Both paths run favUpdater on the progress handler's worker looper.
        if (delayed) {
            getProgressHandler().postDelayed(favUpdater, 200);
        } else {
            getProgressHandler().post(favUpdater);
        }
    }

    Handler getProgressHandler() {
        return progressHandler;
    }

    /**
     * 切换当前歌曲的收藏状态
     */
    private Runnable favUpdater = new Runnable() {
        @Override
        public void run() {
            // Reads the current hash and its song record; without a record nothing changes.
            currentSongHash = PlaybackServiceUtil.getCurrentHash();
            final KGMusic kgMusic = SongDao.findByHash(currentSongHash);

            if (kgMusic == null)
                return;

            // The song is tagged with source type 7 and this screen's source path before being
            // added.
            kgMusic.setSourceType(7);

            kgMusic.setSourcePath(getSourcePath());
            Playlist favlist = KGPlayListDao.getPlaylistByName(
                    "我喜欢", 2);
            // Same fallback to playlist id 1 as hasFavSong.
            if (UserVipHelper.getLoginUserId() == 0 || favlist == null) {
                favlist = KGPlayListDao.getPlaylistById(1L);
            }
            playlistId = favlist.getPlaylistId();
            boolean hasFav = (PlaylistSongDao.findPlaylistIdByHash(
                    (long) playlistId, currentSongHash) > 0) ? true : false;
            // Not yet a favourite: adds it through CloudFavoriteTool tagged with
            // playerFragmentClassName; the outcome comes back as a cloud success broadcast handled
            // by handleCloudResult.
            if (!hasFav) {
                if (hasPendingFav) {
                    hasPendingFav = false;
                }
                List<KGMusic> tempList = new ArrayList<KGMusic>();
                tempList.add(kgMusic);
                CloudFavoriteTool.getInstance().addToPlaylist(
                        true, tempList, favlist, false, true, null,
                        playerFragmentClassName, false, getContext()
                                .getMusicFeesDelegate());
            } else {
                if (hasPendingFav) {
                    hasPendingFav = false;
                }
                // Already a favourite: removes the playlist entry. On success, a list in edit mode
                // 1 also drops the song's download, the button is cleared and the audio list is
                // told to refresh; on failure the button is shown filled again.
                KGPlaylistMusic tempDbsong = PlaylistSongDao.findByHash(
                        favlist.getPlaylistId(), currentSongHash);
                if (tempDbsong != null) {
                    List<KGPlaylistMusic> tempList = new ArrayList<KGPlaylistMusic>();
                    tempList.add(tempDbsong);
                    if (CloudFavoriteTool.getInstance().removeFromPlaylist(
                            activity, tempList,
                            favlist.getPlaylistId(), false)) {
                        if (favlist != null
                                && favlist.getEditMode() == 1) {
                            DownloadManager.getInstance().removePlaylistDownload(tempDbsong.getHash(), favlist.getPlaylistId());
                        }
                        getUiHandler().obtainMessage(UiUpdateHandler.MSG_FAV_FINISH, false)
                                .sendToTarget();
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                    } else {
                        getUiHandler().obtainMessage(UiUpdateHandler.MSG_UPDATE_FAV, 1, 0)
                                .sendToTarget();
                    }
                }
            }
        }
    };

    /**
     * An OutOfMemoryError while drawing the button is printed and otherwise ignored.
     */
    private void updateFavButton(boolean isFav) {
        try {
            favButton.setHasFav(isFav);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    private void setBufferingVisible(boolean visible) {
        ViewUtils.setVisible(bufferingView, visible);
    }

    /**
     * Registered in registerReceiver; actions in the filter that have no branch below are received
     * and ignored.
     */
    static class PlayerEventReceiver extends BroadcastReceiver {
        private final WeakReference<RunnerRunningFragment2> fragmentRef;
        private final String receiverTag;

        public PlayerEventReceiver(RunnerRunningFragment2 fragment,
                                   String receiverTag) {
            this.fragmentRef = new WeakReference<RunnerRunningFragment2>(fragment);
            this.receiverTag = receiverTag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final RunnerRunningFragment2 fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            String action = intent.getAction();
            if (DebugLog.enabled) {
                DebugLog.debug("torah", "收到广播:" + action);
            }

            if (DebugLog.enabled) {
                DebugLog.debug("TEST", "player,action:" + action);
            }
            // A play-state change hides buffering, syncs the play icon, restarts lyric refresh and
            // triggers an immediate seek-bar update.
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                fragment.setBufferingVisible(false);
                fragment.updatePlayButton(PlaybackServiceUtil.isPlaying());
                if (DebugLog.enabled) {
                    DebugLog.debug("TEST", "startLyricRefresh:" + action);
                }
                LyricRefreshManager.getInstance().startRefresh();
                if (DebugLog.enabled) {
                    DebugLog.debug("TEST", "startLyricRefresh1:" + action);
                }

                fragment.getProgressHandler()
                        .removeMessages(ProgressTickHandler.MSG_SEEKER_PROGRESS_REFRESH);
                fragment.getProgressHandler().sendEmptyMessage(
                        ProgressTickHandler.MSG_SEEKER_PROGRESS_REFRESH);

            } else if ("com.zaltatro.android.music.playbackcomplete"
                    .equals(action)) {
                fragment.updatePlayButton(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                fragment.setSongInfo(PlaybackServiceUtil.getDisplayName());
                fragment.setBufferingVisible(false);
                fragment.updatePlayButton(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED"
                    .equals(action)) { // 进度条拖动完毕时，立即刷新
                fragment.getProgressHandler()
                        .removeMessages(ProgressTickHandler.MSG_SEEKER_PROGRESS_REFRESH);
                fragment.getProgressHandler().sendEmptyMessage(
                        ProgressTickHandler.MSG_SEEKER_PROGRESS_REFRESH);
            } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                fragment.setBufferingVisible(false);
                fragment.updatePlayButton(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.updata_buffering".equals(action)) {
                fragment.setBufferingVisible(false);
                fragment.updatePlayButton(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.turn_on_loading_radio_mode".equals(action)) {
                fragment.setBufferingVisible(true);
                fragment.updatePlayButton(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.turn_off_loading_radio_mode".equals(action)) {
                fragment.setBufferingVisible(false);
                fragment.updatePlayButton(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.viper.cloud_music_delete_success"
                    .equals(action)) {// 一首歌被删除了的广播
                fragment.getProgressHandler().removeMessages(ProgressTickHandler.MSG_QUEUE_REFRESH);
                fragment.getProgressHandler().sendEmptyMessage(ProgressTickHandler.MSG_QUEUE_REFRESH);

            } else if ("com.zaltatro.viper.delete_audio_over".equals(action)) { // 一首歌取消喜欢了
                fragment.getProgressHandler().removeMessages(ProgressTickHandler.MSG_QUEUE_REFRESH);
                fragment.getProgressHandler().sendEmptyMessage(ProgressTickHandler.MSG_QUEUE_REFRESH);
            } else if ("com.zaltatro.viper.update_fav_btn_state".equals(action)) { // 更新收藏按钮状态
                fragment.getProgressHandler().removeMessages(ProgressTickHandler.MSG_QUEUE_REFRESH);
                fragment.getProgressHandler().sendEmptyMessage(ProgressTickHandler.MSG_QUEUE_REFRESH);
            } else if (KGIntent.runnerBpm90ChangedAction.equals(action)) {
                if (DebugLog.enabled) {
                    DebugLog.info("torah", "收到广播ACTION_RUNNER_BPM_90_CHANGED");
                }
                // Takes the BPM from the extra, 140 when absent, and updates the display,
                // currentBpm and button alpha without sending it back to the service.
                int tempBpm = intent.getIntExtra("musicBpm", 140);
                if (DebugLog.enabled) {
                    DebugLog.info("torah", "收到广播ACTION_RUNNER_BPM_90_CHANGED " + tempBpm);
                }
                fragment.bpmText.setText(tempBpm + "");
                fragment.currentBpm = tempBpm;
                fragment.updateBpmButtons(tempBpm);
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // A new song refreshes the title rows, shows the buffering view while the radio is
                // playing, and reruns the favourite check and seek-bar update.
                fragment.setSongInfo(PlaybackServiceUtil.getDisplayName());
                fragment.setBufferingVisible(PlaybackServiceUtil
                        .isRadioPlaying());

                fragment.updatePlayButton(PlaybackServiceUtil.isPlaying());

                fragment.getProgressHandler().removeMessages(
                        ProgressTickHandler.MSG_QUEUE_REFRESH);
                fragment.getProgressHandler().sendEmptyMessage(
                        ProgressTickHandler.MSG_QUEUE_REFRESH);

                fragment.getProgressHandler()
                        .removeMessages(ProgressTickHandler.MSG_SEEKER_PROGRESS_REFRESH);
                fragment.getProgressHandler().sendEmptyMessage(
                        ProgressTickHandler.MSG_SEEKER_PROGRESS_REFRESH);

            } else if ("com.zaltatro.android.play_buffering".equals(action)
                    || "com.zaltatro.android.music.startbuffer".equals(action)) {
                fragment.setBufferingVisible(PlaybackServiceUtil
                        .isRadioPlaying());
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                // Only results tagged with playerFragmentClassName, the tag used by favUpdater,
                // are handled; missing flags default to success and showing the dialog.
                String tag = intent
                        .getStringExtra("android.intent.action.cloudmusic.success.tag");
                if (tag.equals(playerFragmentClassName)) {
                    boolean success = intent
                            .getBooleanExtra("android.intent.action.cloudmusic.success.flag",
                                    true);
                    boolean showDialog = intent
                            .getBooleanExtra(
                                    "android.intent.action.cloudmusic.success.isshowdialog",
                                    true);
                    int failResult = intent.getIntExtra(
                            "android.intent.action.cloudmusic.fail.result", 0);
                    fragment.handleCloudResult(success, showDialog,
                            failResult);
                }

            }
        }
    }

    /**
     * Success broadcasts a list refresh and posts MSG_FAV_FINISH with true and the fail result;
     * failure replaces any pending fail message with one carrying the playlist id and song hash.
     */
    private void handleCloudResult(boolean success, boolean showDialog,
                                   int result) {
        if (success) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
            Message msg = getUiHandler().obtainMessage(UiUpdateHandler.MSG_FAV_FINISH,
                    Boolean.valueOf(true));
            msg.arg1 = result;
            msg.sendToTarget();
        } else {
            getUiHandler().removeMessages(UiUpdateHandler.MSG_SHOW_FAIL_DIALOG);
            Message msg = getUiHandler().obtainMessage();
            msg.what = UiUpdateHandler.MSG_SHOW_FAIL_DIALOG;
            msg.arg1 = playlistId;
            msg.obj = currentSongHash;
            getUiHandler().sendMessage(msg);
        }
    }

    /**
     * Needs the progress handler from onStart and a non-empty queue. Each call replaces a
     * still-pending toggle request, so quick taps before it runs lead to one toggle.
     */
    void toggleLike(final boolean keepFav) {
        if (getProgressHandler() == null) {
            return;
        }
        if (PlaybackServiceUtil.getQueueSize() <= 0) {
            showToast(R.string.tips_no_song_to_play);
            return;
        }
        getProgressHandler().removeMessages(
                ProgressTickHandler.MSG_POST_FAV_CHECK);
        if (keepFav) {
            getProgressHandler().obtainMessage(
                    ProgressTickHandler.MSG_POST_FAV_CHECK, 1, 0).sendToTarget();
        } else {
            hasPendingFav = true;
            getProgressHandler().obtainMessage(
                    ProgressTickHandler.MSG_POST_FAV_CHECK, 0, 0)
                    .sendToTarget();
        }
    }

    /**
     * Returns the key_identifier argument, an empty string when there are no arguments, or the
     * unknown-source text when that argument is missing.
     */
    @Override
    public String getSourcePath() {
        String key = "";
        if (getArguments() != null) {
            key = getArguments().getString("key_identifier");
        }
        if (key == null) {
            key = "未知来源";
        }
        return key;
    }

    private void registerReceiver() {
        // Any earlier receiver is unregistered first, so repeated onStart calls leave a single one
        // registered.
        if (receiver != null) {
            BroadcastUtils.unregisterAll(receiver);
        }
        receiver = new PlayerEventReceiver(
                this, receiverTag);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM");
        filter.addAction("com.zaltatro.android.music.playmodechanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.playbackcomplete");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.meta.had.changed");
        filter.addAction("com.zaltatro.android.buffering_resume_play");
        filter.addAction("com.zaltatro.android.updata_buffering");
        filter.addAction("com.zaltatro.android.music.music_hash_updated");
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.android.music.playbackend");
        filter.addAction("com.zaltatro.android.music.lyrloadsuccess");
        filter.addAction("com.zaltatro.android.music.lyrstartload");
        filter.addAction("com.zaltatro.android.music.lyrloadfail");
        filter.addAction("com.zaltatro.viper.delete_audio_over");
        filter.addAction("com.zaltatro.viper.update_fav_btn_state");
        filter.addAction("com.zaltatro.viper.action.eq.change");
        filter.addAction("com.zaltatro.viper.action.playback_service_initialized");
        filter.addAction("com.zaltatro.viper.song.change.name.success");
        filter.addAction("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED");
        filter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        filter.addAction("com.zaltatro.android.music.avatarchanged");
        filter.addAction("com.zaltatro.android.music.queuechanged");
        filter.addAction("com.zaltatro.android.reload_queue");
        filter.addAction("com.zaltatro.android.play_buffering");
        filter.addAction("com.zaltatro.viper.action_unicom_proxy_tip");
        filter.addAction("com.zaltatro.android.music.startbuffer");
        filter.addAction("com.zaltatro.android.buffering_resume_play");
        filter.addAction("com.zaltatro.android.turn_on_loading_radio_mode");
        filter.addAction("com.zaltatro.android.turn_off_loading_radio_mode");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.android.dlnafunctionchange");
        filter.addAction("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER");
        filter.addAction("com.zaltatro.viper.dlna_devicestate_change");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("com.zaltatro.viper.action.ACTION_SHOW_PLAY_QUEUE");
        filter.addAction("android.intent.action.cloudmusic.success");
        // 请求mv/伴唱 广播
        filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        filter.addAction("android.intent.action.ACION_UPDATE_MV_AGAIN");
        filter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        filter.addAction("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
        filter.addAction(KGIntent.runnerBpm90ChangedAction);
        BroadcastUtils.registerAll(receiver, filter);
    }

    /**
     * Called with the dragged position in whole seconds; the body does nothing.
     */
    private void onTickDistance(long tickDistance) {
    }
}
