/*
 * Runs a staged burn-in playback session for one chosen listening device. The device model is read
 * from BreakInDeviceDao on the work looper and shown with its progress. Audio for nine stages is
 * fetched in parallel: one fixed noise FLAC for stages 0, 1 and 6, and filtered playlist songs for
 * the rest. Each stage becomes a task in the shared TaskManager. A one-second Timer posts ticks to
 * the UI handler, which counts down the stage, adds up break-in time, applies the alarm and the
 * 30-minute interval pause, and moves to the next stage or finishes. Progress is saved to the DAO
 * and synced through BreakInSyncManager. The quality settings and sleep timer it overrides on
 * start are put back in onDestroyView.
 */
package com.zaltatro.hw.app.breakin;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.playbar.PlaybarEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.useraccount.KGOnListenerScrollView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.filemanager.service.util.PlayableCache;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.breakin.BreakInDeviceDao;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.framework.database.breakin.BreakInStageEntity;
import com.zaltatro.framework.event.SongChangedEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.breakin.model.DeviceListResult;
import com.zaltatro.hw.app.breakin.model.ModelHolder;
import com.zaltatro.hw.app.breakin.model.ResultCode;
import com.zaltatro.hw.app.breakin.model.SyncFlag;
import com.zaltatro.hw.app.breakin.model.SyncOptions;
import com.zaltatro.hw.app.breakin.model.SyncStamp;
import com.zaltatro.hw.app.breakin.sync.BreakInSyncManager;
import com.zaltatro.hw.app.breakin.task.AbstractTask;
import com.zaltatro.hw.app.breakin.task.TaskManager;
import com.zaltatro.hw.app.ui.view.GuidePage;
import com.zaltatro.hw.app.util.BreakInUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Two stage indexes drive the screen. breakInStage is the sequential progress stage.
 * userSelectStage is a stage the user picked, with -1 meaning none. isStageLocked decides which
 * one getCurrentStage returns, and every label, volume and task lookup indexes the BreakInUtils
 * arrays with that result. Time flows through paired counters: session time for the sequential
 * stage or the picked stage, plus the totals loaded from the stored model.
 */
public class BreakInFragment extends DelegateFragment implements View.OnClickListener {

    private final static String TAG = "BreakInFragment";
    /**
     * The single dialog reused for the exit, repeat and finish prompts; each show method dismisses
     * a visible one before replacing it.
     */
    private MessageDialog popDialog;

    private View loadingView;
    private KGOnListenerScrollView scrollView;

    private View addModelView;
    private View modelLayout;
    private ImageView modelLogoView;
    private TextView modelNameView;
    private TextView modelStageView;
    private TextView modelProgressView;
    private TextView modelTimeView;
    private ProgressBar modelProgressBar;
    private View modelChangeView;
    private View saveProgressView;

    private View playStageLayout;
    private TextView playStageText;
    private TextView playVolumeText;
    private View playStartLayout;
    private TextView playStartText;
    private TextView playInfoText;
    private TextView playRemainTimeText;
    private TextView playTimeText;
    private ImageView playImageView;
    private GuidePage guidePage;

    private ImageView activateVipLayout;
    private View settingButton;
    private AnimationDrawable playAnimation;

    private Subscription loadSubscription;

    private HifiDataSource songRepository;

    /**
     * The device being burned in. Null means no device is chosen: the add-device view is shown,
     * and the stage and start buttons only toast.
     */
    private BreakInDeviceEntity.Model model = null;

    /**
     * Index of the sequential stage. It is set from the stored model in updateModelView and from
     * the stage data in doBreakInTask, and reset to 0 when the user agrees to repeat.
     */
    private int breakInStage;

    /**
     * A stage chosen on ChooseBreakInStageFragment, or -1 for none; choosing the current
     * sequential stage also stores -1.
     */
    private int userSelectStage = -1;
    /**
     * Milliseconds played in this session while the stage is locked to the user's pick; added onto
     * the stored user-select time when saving.
     */
    public long userSelectTotalTime = 0;

    private WorkMessageHandler workHandler;
    private UiMessageHandler uiHandler;

    /**
     * Stage data keyed by stage index, filled by loadStageData from the io threads and read by
     * startBreakIn and doBreakInTask.
     */
    private HashMap<Integer, BreakInStageEntity> stageEntities = new HashMap<>();
    /**
     * One task per loaded stage, built by startBreakIn; position i plays stage i.
     */
    private List<AbstractTask> breakInTasks = new ArrayList<>();
    /**
     * True once the stage tasks are enqueued; from then on the start button toggles play and pause
     * instead of reloading songs.
     */
    private boolean breakInTaskInit = false;
    /**
     * Milliseconds of sequential-stage playback in this session, excluding originalBreakInTime
     * loaded from the model.
     */
    public long totalBreakInTime = 0;
    /**
     * Lets the buffering-resume broadcast schedule one song-info reload; it is cleared when
     * scheduling and set again on the next metachanged broadcast.
     */
    private boolean stageSwitchReady = true;

    /**
     * Milliseconds left in the current sequential stage; the tick decrements it, and it can go
     * below zero, so saves and displays clamp it to 0.
     */
    private long remainTime;

    /**
     * Stored break-in time minus the stored user-select time, i.e. the sequential time loaded from
     * the model.
     */
    private long originalBreakInTime;
    /**
     * Stored user-select time loaded from the model.
     */
    private long userSelectOriginalTime;
    private long userSelectBreakInTime;

    /**
     * Whether the interval pause is on, from CommonSettingPrefs or a SyncFlag event.
     */
    private boolean intervalEnabled;
    /**
     * Alarm countdown. Each playing tick subtracts 1000, and it is formatted with formatDuration
     * like the other millisecond values; it is active only while alarmSelectPosition is 0 or more
     * and this is above 0.
     */
    private long alarmRemainSeconds;
    /**
     * Playing milliseconds left before the interval pause: 30 minutes when enabled, 0 when
     * disabled, reset to 30 minutes each time the pause fires.
     */
    private long intervalTime;
    private int alarmSelectPosition;
    private CountDownTimer intervalCountdown;
    private View countdownView;
    /**
     * Player sleep-timer state captured on entry so restoreAlarmState can bring back what remains
     * of it; -1 means nothing captured.
     */
    private int savedSleepPosition = -1;
    private long savedSleepRemain = -1;
    private long sleepStartTime = -1;

    /**
     * Quality preferences read before applySettings overrides them.
     */
    private int savedDsdQuality;
    private int savedLowQualityFlag;
    private int savedPlayQuality;
    private int savedLowQualityA;
    private int savedLowQualityB;

    /**
     * Fires every second while a stage plays; replaced on each stage start and cancelled in
     * onDestroyView.
     */
    private Timer breakInTimer;

    /**
     * Device models handed to BreakInSyncManager on the next sync; event handlers replace its
     * contents before requesting a sync.
     */
    private ArrayList<BreakInDeviceEntity.Model> modelList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event bus is registered before the handlers exist. Handlers that use workHandler
        // depend on initHandlers running in this same call before any event can arrive on this
        // thread.
        registerEventBus();
        // 创建工作线程的Handler
        initHandlers();
    }

    private void registerEventBus() {
        EventBusKeys.register(getContext().getClassLoader(), BreakInFragment.class.getName(), this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Null checks keep existing handlers on repeated calls. The work handler runs on the looper
     * returned by getWorkLooper; that looper is quit in releaseHandlers, so the pair cannot be
     * reused after onDestroyView.
     */
    private void initHandlers() {
        if (workHandler == null)
            workHandler = new WorkMessageHandler(getWorkLooper(), this);
        if (uiHandler == null)
            uiHandler = new UiMessageHandler(this);
    }

    /**
     * Pending messages are removed before the looper quits so no queued load, song-info or sync
     * work runs against a torn-down view.
     */
    private void releaseHandlers() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            if (workHandler.getLooper() != null) {
                workHandler.getLooper().quit();
            }
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.break_in_fragment, container, false);
    }

    /**
     * Views must be bound before loadModel, because it toggles the loading view. With network and
     * a logged-in user, a sync runs first, with syncOnLogin set; when it completes, onSyncDone
     * posts MSG_UI_LOAD_MODEL_ON_LOGIN, so the model is loaded after the cloud data arrives.
     * Otherwise the local model is loaded at once. The player and login broadcasts are registered
     * last, after state is initialised.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        bindViews();
        boolean networkAvailable = checkNetworkAndLogin();
        if (networkAvailable && UserVipHelper.hasLoginUser()) {
            syncOnLogin = true;
            requestSync(true, 1, false);
        } else {
            loadModel();
        }
        initStatus();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.buffering_resume_play");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerAll(eventReceiver, filter);
    }

    /**
     * Resets the session counters and reads the persisted interval and alarm settings. It then
     * derives intervalTime, overrides the playback quality and suspends the player sleep timer;
     * onDestroyView undoes the last two.
     */
    private void initStatus() {
        songRepository = new HifiBillRepository(getContext());
        popDialog = new MessageDialog(getContext());
        intervalCountdown = createCountdownTimer();
        breakInTaskInit = false;
        totalBreakInTime = 0;
        userSelectTotalTime = 0;
        userSelectBreakInTime = 0;
        intervalEnabled = CommonSettingPrefs.getInstance().isStopDuringBreakIn();
        alarmSelectPosition = LoginManager.getBreakInAlarmPosition();
        alarmRemainSeconds = LoginManager.getBreakInAlarmRemainSeconds();
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "initStatus mInterval:" + intervalEnabled + " mBreakInAlarmSelectPosition:" + alarmSelectPosition + " mBreakInAlarmRemainSeconds:" + alarmRemainSeconds);
        }
        updateIntervalTime();
        applySettings();
        initAlarmState();
    }

    /**
     * Records the selected sleep index, the remaining sleep milliseconds and the time of capture,
     * then sets the sleep timer to 0 and broadcasts 0. Example: 20 minutes left at entry and 5
     * minutes spent here gives 15 minutes restored on exit.
     */
    private void initAlarmState() {
        savedSleepPosition = LoginManager.getAlarmSelectedIndex();
        sleepStartTime = System.currentTimeMillis();
        savedSleepRemain = BackgroundServiceUtil.getSleepMillisLeft();
        BackgroundServiceUtil.setSleepTimerMillis(0);
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.sleep.alarm.timer").putExtra("alarm_time", 0));
    }

    /**
     * Saves four quality preferences, then forces DSD quality for Wi-Fi and 2G and the low-quality
     * option for both song-quality settings; restoreAlarmState writes the saved four back.
     */
    private void applySettings() {
        savedDsdQuality = SettingPreferences.getInstance().getPlayWifiQuality();
        savedLowQualityFlag = SettingPreferences.getInstance().getPlay2gQualityValue();
        savedPlayQuality = SettingPreferences.getInstance().getPlay2gQuality();
        savedLowQualityA = SettingPreferences.getInstance().getPlaySongQualityOption();
        savedLowQualityB = SettingPreferences.getInstance().getPlaySongQualityOption4g();
        SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_DSD.getCode());
        SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_DSD.getCode());
        SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
        SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
    }

    /**
     * Removing any queued load first coalesces rapid calls into one DAO query, whose result
     * reaches MSG_UI_LOAD_MODEL.
     */
    private void loadModel() {
        showLoadingView();
        workHandler.removeMessages(WorkMessageHandler.MSG_WORK_LOAD_MODEL);
        workHandler.sendEmptyMessage(WorkMessageHandler.MSG_WORK_LOAD_MODEL);
    }

    private void bindViews() {
        loadingView = findViewById(R.id.loading_view);
        scrollView = (KGOnListenerScrollView) findViewById(R.id.scroll_view);

        addModelView = findViewById(R.id.add_model_view);
        modelLayout = findViewById(R.id.model_layout);
        modelLogoView = (ImageView) findViewById(R.id.model_logo);
        modelNameView = (TextView) findViewById(R.id.model_name);
        modelStageView = (TextView) findViewById(R.id.model_stage);
        modelProgressView = (TextView) findViewById(R.id.model_progress);
        modelTimeView = (TextView) findViewById(R.id.model_time);
        modelProgressBar = (ProgressBar) findViewById(R.id.model_progress_bar);
        modelChangeView = findViewById(R.id.model_change);
        saveProgressView = findViewById(R.id.save_break_in_progress);

        playStageLayout = findViewById(R.id.break_in_play_stage_layout);
        playStageText = (TextView) findViewById(R.id.break_in_play_stage_text);
        playVolumeText = (TextView) findViewById(R.id.break_in_play_volume);
        playStartLayout = findViewById(R.id.break_in_play_start_layout);
        playStartText = (TextView) findViewById(R.id.break_in_play_start);
        playInfoText = (TextView) findViewById(R.id.break_in_play_info);
        playRemainTimeText = (TextView) findViewById(R.id.break_in_play_remain_time);
        playTimeText = (TextView) findViewById(R.id.break_in_play_time);
        playImageView = (ImageView) findViewById(R.id.break_in_play_image);
        activateVipLayout = (ImageView) findViewById(R.id.break_in_activate_vip_layout);
        settingButton = findViewById(R.id.break_in_setting);
        countdownView = findViewById(R.id.break_in_countdown_view);

        // The activate-VIP banner is hidden for a valid VIP; onEventMainThread(VipInfoUpdateEvent)
        // repeats this check when VIP info changes.
        if (UserVipHelper.isVipValid()) {
            activateVipLayout.setVisibility(View.GONE);
        } else {
            activateVipLayout.setVisibility(View.VISIBLE);
        }

        addModelView.setOnClickListener(this);
        modelChangeView.setOnClickListener(this);
        saveProgressView.setOnClickListener(this);
        playStageLayout.setOnClickListener(this);
        playStartLayout.setOnClickListener(this);
        activateVipLayout.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    /**
     * Sent when the user picks another device. Running tasks and all session counters are dropped,
     * and the new device's stored times are split into sequential and user-select parts. Example:
     * breakInTime 10 h with 2 h user-select gives originalBreakInTime 8 h and
     * userSelectOriginalTime 2 h. modelList becomes just this device for the sync of type 2.
     */
    public void onEvent(ModelHolder holder) {
        BreakInDeviceEntity.Model device = holder.model;
        if (device != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "用户切换设备");
            }
            resetBreakInState();
            totalBreakInTime = 0;
            userSelectTotalTime = 0;
            userSelectBreakInTime = 0;
            // Computing the original time before updateModelView matters, because saveBreakInModel
            // later adds the session time back onto these bases.
            this.originalBreakInTime = device.getBreakInTime() - device.getUserSelectBreakInTime();
            this.userSelectOriginalTime = device.getUserSelectBreakInTime();
            remainTime = device.getStageRemainTime();
            userSelectStage = device.getUserSelectBreakInStage();
            updateIntervalTime();
            alarmSelectPosition = LoginManager.getBreakInAlarmPosition();
            alarmRemainSeconds = LoginManager.getBreakInAlarmRemainSeconds();
            cancelCountdown();
            updateModelView(device);
            modelList.clear();
            modelList.add(device);
            requestSync(false, 2, false);
        }
    }

    /**
     * Returns the screen to the no-device state. It clears the tasks, counters and model, sets
     * remainTime to the first stage limit and shows stage 0's name, volume and a zero play time.
     */
    private void resetModelView() {
        resetBreakInState();
        model = null;
        totalBreakInTime = 0;
        userSelectTotalTime = 0;
        userSelectBreakInTime = 0;
        originalBreakInTime = 0;
        userSelectOriginalTime = 0;
        remainTime = BreakInUtils.stageLimitMillis[0];
        updateIntervalTime();
        alarmSelectPosition = LoginManager.getBreakInAlarmPosition();
        alarmRemainSeconds = LoginManager.getBreakInAlarmRemainSeconds();
        cancelCountdown();
        updateModelView(model);
        playStartText.setText("");
        playInfoText.setVisibility(View.GONE);
        setPlayAnimState(false);
        playStageText.setText(BreakInUtils.noiseModeNames[0]);
        // stageDurations is shown with a percent sign and used as the stage's recommended volume
        // percentage in doBreakInTask.
        playVolumeText.setText("" + BreakInUtils.stageDurations[0] + "%");
        playTimeText.setText(BreakInUtils.formatHourMinute(0));
    }

    /**
     * A device-list result. When full is set, the current device is saved and then cleared before
     * the list is replaced. The extra models are then synced as type 3.
     */
    public void onEvent(DeviceListResult list) {
        if (list.full) {
            saveBreakInModel();
            resetModelView();
        }
        modelList.clear();
        modelList.addAll(list.extraModels);
        requestSync(false, 3, false);
    }

    /**
     * The user chose a stage. Choosing the current sequential stage stores -1, so play continues
     * sequentially. State is saved with the new selection and the tasks are dropped. If the
     * selection locks the stage, it is written to the model; otherwise the stored remaining time
     * is reloaded. performClick then restarts playback through the same network, login and
     * earphone checks as the button.
     */
    public void onEvent(ResultCode code) {
        userSelectStage = code.value;
        if (userSelectStage == breakInStage) {
            userSelectStage = -1;
        }
        saveBreakInModel();
        resetBreakInState();
        userSelectBreakInTime = 0;
        if (isStageLocked()) {
            if (model != null) {
                model.setUserSelectBreakInStage(userSelectStage);
                updateModelView(model);
            }
        } else {
            if (model != null) {
                remainTime = model.getStageRemainTime();
                updateModelView(model);
            }
        }
        playStartText.setText("");
        playInfoText.setVisibility(View.GONE);
        setPlayAnimState(false);
        playStageText.setText(BreakInUtils.noiseModeNames[getCurrentStage()]);
        playVolumeText.setText("" + BreakInUtils.stageDurations[getCurrentStage()] + "%");
        playTimeText.setText(BreakInUtils.formatHourMinute(getTotalBreakInTime()));
        playStartLayout.performClick();
    }

    /**
     * Alarm settings from the settings screen; the tick and updateModelView read these two fields
     * directly.
     */
    public void onEvent(SyncStamp stamp) {
        this.alarmSelectPosition = stamp.code;
        this.alarmRemainSeconds = stamp.timestamp;
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "onEvent BreakInAlarmEvent mBreakInAlarmSelectPosition:" + alarmSelectPosition + " mBreakInAlarmRemainSeconds:" + alarmRemainSeconds);
        }
    }

    /**
     * Toggling the interval recomputes intervalTime (30 minutes or 0) and cancels any countdown
     * shown for the old setting.
     */
    public void onEvent(SyncFlag flag) {
        this.intervalEnabled = flag.enabled;
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "onEvent BreakInIntervalEvent mInterval:" + intervalEnabled);
        }
        updateIntervalTime();
        cancelCountdown();
    }

    /**
     * Options with forceSync set are ignored; any others trigger a sync that resets the stored
     * version.
     */
    public void onEvent(SyncOptions options) {
        if (options == null) return;
        if (!options.forceSync) requestSync(true, 1, options.silent);
    }

    public void onEventMainThread(VipInfoUpdateEvent event) {
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "updateVIPInfoSucceedEvent:" + event.message);
        }
        if (VipInfoUpdateEvent.UPDATE_EVENT_NAME.equals(event.message)) {
            if (UserVipHelper.isVipValid()) {
                activateVipLayout.setVisibility(View.GONE);
            } else {
                activateVipLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Stops the player and empties TaskManager, the local tasks and the stage data.
     * breakInTaskInit goes back to false, so the next start button press reloads every stage's
     * songs.
     */
    private void resetBreakInState() {
        stopPlaybackTasks();
        TaskManager.getInstance().clear();
        breakInTasks.clear();
        stageEntities.clear();
        breakInTaskInit = false;
        stageSwitchReady = true;
    }

    /**
     * The song-info lookup is delayed by one second and coalesced so quick track changes cause a
     * single read.
     */
    public void onEvent(SongChangedEvent event) {
        playInfoText.setVisibility(View.GONE);
        workHandler.removeMessages(WorkMessageHandler.MSG_WORK_LOAD_SONG_INFO);
        workHandler.sendEmptyMessageDelayed(WorkMessageHandler.MSG_WORK_LOAD_SONG_INFO, 1000);
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitleRes(R.string.hw_break_in_title);
        getTitleDelegate().setFeedbackVisible(true);
        getTitleDelegate().getFeedbackText().setText("");
        getTitleDelegate().setFeedbackListener(new TitleBarDelegate.FeedbackListener() {
            @Override
            public void onFeedbackClick(View v) {
                // Reports stage 9 for the feedback entry, then opens a help page in the web
                // fragment.
                BreakInUtils.reportStage(9);
                KugouWebUtils.openWebFragment("", "https://web.example/hifiVip/burnin.html");
            }
        });
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                handleBackPressed();
            }
        });
    }

    /**
     * A confirmation is shown only when a device is chosen and this session has played time.
     * Otherwise the screen closes at once. Confirming stops playback, saves, syncs and finishes;
     * cancelling only reports and stays.
     */
    private void handleBackPressed() {
        if (model != null && getTotalBreakInTime() != 0) {
            if (popDialog != null && popDialog.isShowing()) {
                popDialog.dismiss();
            }
            popDialog = new MessageDialog(getContext());
            popDialog.setButtonMode(2);
            popDialog.setPositiveText("");
            popDialog.setNegativeText("");
            popDialog.setMessage("退出将为您保存本次煲机进度，结束煲机。");
            popDialog.setTitleVisible(false);
            popDialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    stopPlaybackTasks();
                    saveBreakInModel();
                    requestSync(false, 1, false);
                    BreakInUtils.reportStageWithModel(10, model);
                    finish();
                }

                @Override
                public void onNegativeClick() {
                    BreakInUtils.reportStageWithModel(10, model);
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
            popDialog.show();
        } else {
            finish();
        }
    }

    /**
     * The player stop and queue clearing run on TaskExecutor. The download check then goes back to
     * the UI thread, so downloads are cleared only when the queue turned out empty.
     */
    private void stopPlaybackTasks() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 停止播放器
                EventBus.getDefault().post(new PlaybarEvent(304, null));
                PlaybackServiceUtil.clearQueueAll();
                PlayableCache.getInstance().clearAsync();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PlaybackServiceUtil.isQueueEmpty()) {
                            DownloadFacade.clearAllTasks();
                        }
                    }
                });
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Hides the content and the interval countdown overlay while the device model loads.
     */
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);
    }

    private void showContentView() {
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);

        // The guide page is shown until it is dismissed once; the dismiss listener stores the
        // shown flag.
        if (!SettingPreferences.getInstance().isViperBreakInGuideShowed()) {
            GuidePage.GuidePageBuilder guideBuilder = new GuidePage.GuidePageBuilder(getActivity());
            guideBuilder.setLayoutRes(R.layout.break_in_guide_layout);
            guideBuilder.setTargetViewId(R.id.break_in_guide_i_know);
            guideBuilder.setTag(getClass().getSimpleName());
            guideBuilder.setCancelable(true);
            guideBuilder.setOnDismissListener(new GuidePage.GuideDismissListener() {
                @Override
                public void onDismiss() {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(TAG, "GuideView onCancelClick");
                    }
                    SettingPreferences.getInstance().setViperBreakInGuideShowed(true);
                }
            });
            guidePage = guideBuilder.build();
            guidePage.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.break_in_setting:
                BreakInUtils.reportEvent(EasyTraceEvent.EVENT_20153);
                startFragment(BreakInSettingFragment.class, null);
                break;
            // Choosing or changing a device needs a logged-in user; the current model is passed so
            // the chooser knows the selection.
            case R.id.add_model_view:
            case R.id.model_change:
                BreakInUtils.reportStage(0);
                if (UserVipHelper.hasLoginUser()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_model", model);
                    startFragment(ChooseBreakInDeviceFragment.class, bundle);
                } else {
                    startActivity(new Intent(getActivity(), KgUserFirstLoginActivity.class));
                }
                break;
            case R.id.break_in_play_stage_layout:
                if (model == null) {
                    showToast("");
                    return;
                }
                // Saving before opening the stage chooser lets it read the model's up-to-date
                // progress and time.
                saveBreakInModel();
                BreakInUtils.reportEventWithValue(EasyTraceEvent.EVENT_20151, BreakInUtils.noiseModeNames[getCurrentStage()]);
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_model", model);
                bundle.putInt("key_select", getCurrentStage());
                startFragment(ChooseBreakInStageFragment.class, bundle);
                break;
            // A manual save also starts a cloud sync of type 1.
            case R.id.save_break_in_progress:
                showToast("正在保存煲机进度");
                saveBreakInModel();
                requestSync(false, 1, false);
                BreakInUtils.reportStageWithModel(7, model);
                break;
            case R.id.break_in_play_start_layout:
                if (model == null) {
                    showToast("");
                    return;
                }
                // Playback starts only when an earphone output is detected; unplugging during play
                // is handled by the headset broadcast.
                if (!DisplayUtils.isEarphoneMode(getContext())) {
                    showToast("请连接设备后启动煲机");
                    return;
                }
                startBreakInTask();
                break;
            case R.id.break_in_activate_vip_layout:
                BreakInUtils.reportStage(8);
                if (UserVipHelper.hasLoginUser()) {
                    ViperChargeSource.setSourceId("");
                }
                NavigationUtils.startHiFiVipInfoDefault(getActivity());
                break;
            default:
                break;
        }
    }


    /**
     * Writes session state into the model and then to the DAO on TaskExecutor. The user-select
     * time is the session plus the stored part. The total break-in time is both session counters
     * plus both stored parts, and the remaining time is clamped at 0. Progress is recomputed only
     * while the stage is not locked, so replaying a picked stage never moves it.
     */
    private void saveBreakInModel() {
        if (model == null) return;
        model.setUserSelectBreakInStage(userSelectStage);
        model.setUserSelectBreakInTime(userSelectTotalTime + userSelectOriginalTime);
        model.setBreakInStage(breakInStage);
        model.setBreakInTime(getTotalBreakInTime() + originalBreakInTime + userSelectOriginalTime);
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "saveBreakInDevice mUserSelectBreakInStage:" + userSelectStage + " mUserSelectBreakInTime:" + userSelectBreakInTime + " mRemainTime:" + remainTime + " mBreakInStage:" + breakInStage + " originalBreakInTime:" + originalBreakInTime + " mUserSelectOriginalBreakInTime:" + userSelectOriginalTime + " mTotalBreakInTime:" + totalBreakInTime);
        }
        if (remainTime < 0) {
            model.setStageRemainTime(0);
        } else {
            model.setStageRemainTime(remainTime);
        }
        if (!isStageLocked()) {
            long time = originalBreakInTime + totalBreakInTime;
            int progress;
            // The long division truncates before Math.ceil sees it. Progress is the sequential
            // time as a percentage of ten default stage limits: with limit L, a time of 2.5 L
            // gives 25, and 10 L or more is capped at 100.
            progress = (int) Math.ceil(time * 100 / (BreakInUtils.defaultLimitMillis * 10));
            if (progress > 100) {
                progress = 100;
            }
            model.setBreakInProgress(progress);
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "saveBreakInDevice time:" + time + " progress:" + progress);
            }
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BreakInDeviceDao.updateModel(model);
            }
        });
    }

    /**
     * Network and login are checked first. Once the tasks are enqueued, the button only toggles
     * play and pause. Otherwise the songs are loaded on the work looper; loadStageSongs then
     * reaches MSG_UI_LOAD_SONGS_OK, which calls startBreakIn.
     */
    private void startBreakInTask() {
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "loadBreakInTask");
        }
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            showToast(getString(R.string.no_network));
            return;
        }
        if (!UserVipHelper.hasLoginUser()) {
            startActivity(new Intent(getActivity(), KgUserFirstLoginActivity.class));
            return;
        }
        if (breakInTaskInit) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            } else {
                PlaybackServiceUtil.play();
            }
            return;
        }
        if (breakInTasks == null || breakInTasks.size() == 0) {
            showToast(R.string.more);
        }
        workHandler.removeMessages(WorkMessageHandler.MSG_WORK_LOAD_TASKS);
        workHandler.sendEmptyMessage(WorkMessageHandler.MSG_WORK_LOAD_TASKS);
    }


    /**
     * Splits the stored times as in onEvent(ModelHolder). The stored remaining time is adopted
     * only when it is non-zero or the model is on the last stage. In every other case remainTime
     * keeps its current value.
     */
    private void updateOriginalTime(BreakInDeviceEntity.Model device) {
        if (device == null) return;
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "updateOriginalBreakInTime ModelBreakInTime：" + device.getBreakInTime()
                    + " ModelStageRemainTime:" + device.getStageRemainTime() + " ModelUserSelectBreakInTime:" + device.getUserSelectBreakInTime());
        }
        originalBreakInTime = device.getBreakInTime() - device.getUserSelectBreakInTime();
        userSelectOriginalTime = device.getUserSelectBreakInTime();
        userSelectStage = device.getUserSelectBreakInStage();
        if (device.getStageRemainTime() != 0 || (device.getBreakInStage() == BreakInUtils.noiseModeNames.length - 1)) {
            remainTime = device.getStageRemainTime();
        }
    }

    /**
     * Null shows the add-device prompt. Otherwise the device becomes the current model. With a
     * locked stage, the remaining-time text appears only for an active alarm. With a sequential
     * stage, it shows the alarm, or the stored remaining time, or the full stage limit when the
     * stored value is 0 and this is not the last stage.
     */
    private void updateModelView(BreakInDeviceEntity.Model device) {
        if (device == null) {
            addModelView.setVisibility(View.VISIBLE);
            modelLayout.setVisibility(View.GONE);
            countdownView.setVisibility(View.GONE);
            return;
        }
        this.model = device;
        addModelView.setVisibility(View.GONE);
        modelLayout.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);
        if (isStageLocked()) {
            userSelectStage = this.model.getUserSelectBreakInStage();
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "updateModelUI mUserSelectBreakInStage：" + userSelectStage);
            }
            if (alarmSelectPosition >= 0 && alarmRemainSeconds > 0) {
                playRemainTimeText.setVisibility(View.VISIBLE);
                playRemainTimeText.setText("" + BreakInUtils.formatDuration(alarmRemainSeconds));
            } else {
                playRemainTimeText.setVisibility(View.GONE);
            }
        } else {
            playRemainTimeText.setVisibility(View.VISIBLE);
            // breakInStage is refreshed from the device only when the stage is not locked, so a
            // locked session keeps its indexes.
            breakInStage = device.getBreakInStage();
            long time;
            if (alarmSelectPosition >= 0 && alarmRemainSeconds > 0) {
                playRemainTimeText.setText("" + BreakInUtils.formatDuration(alarmRemainSeconds));
            } else {
                if (this.model != null && (this.model.getStageRemainTime() != 0
                        || (breakInStage == BreakInUtils.noiseModeNames.length - 1))) {
                    time = this.model.getStageRemainTime();
                } else {
                    time = BreakInUtils.stageLimitMillis[breakInStage];
                }
                playRemainTimeText.setText("" + BreakInUtils.formatDuration(time));
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "updateModelUI mTotalBreakInTime:" + totalBreakInTime + " time:" + time + " mBreakInStage:" + breakInStage);
                }
            }
        }
        int progress = this.model.getBreakInProgress();
        Glide.with(this).load(this.model.getModelIcon())
                .error(R.drawable.break_in_model_main_page_defalut_logo).into(modelLogoView);
        modelNameView.setText(this.model.getModelName());
        modelStageView.setText(BreakInUtils.noiseModeNames[getCurrentStage()]);
        playStageText.setText(BreakInUtils.noiseModeNames[getCurrentStage()]);
        modelProgressBar.setProgress(progress);
        modelTimeView.setText("" + BreakInUtils.formatHourMinute(this.model.getBreakInTime()));
        modelProgressView.setText("" + progress + "%");
        playVolumeText.setText("" + BreakInUtils.stageDurations[getCurrentStage()] + "%");
        playTimeText.setText(BreakInUtils.formatHourMinute(getTotalBreakInTime()));
    }


    /**
     * Called on every play-state broadcast; the animation runs only when the tasks have started
     * and the player reports playing.
     */
    private void updatePlayText() {
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "updatePlayText");
        }
        if (breakInTaskInit && PlaybackServiceUtil.isPlaying()) {
            playStartText.setText("");
            setPlayAnimState(true);
        } else {
            BreakInUtils.reportStageWithModel(11, model);
            playStartText.setText("");
            setPlayAnimState(false);
        }
    }

    /**
     * Shows the format, sample rate and bit depth of the playing file, built by ViperUtils for the
     * current quality; a null file hides the line.
     */
    private void updateSongInfo(KGFile file) {
        if (file == null) {
            playInfoText.setVisibility(View.GONE);
        } else {
            playInfoText.setVisibility(View.VISIBLE);
            AudioInfo info = ViperUtils.buildAudioInfo(file, PlaybackServiceUtil.getCurrentQuality());
            int sampleRate = info.getSampleRate();
            int bitDepth = info.getBitDepth();
            String format = info.getFormat();
            String sampleRateText = sampleRate == 0 ? "" : sampleRate + "";
            String bitDepthText = sampleRate == 0 ? "" : bitDepth + "bit";
            playInfoText.setText(format + " " + sampleRateText + " " + bitDepthText);
        }
    }

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "onReceive action:" + action);
            }
            // If playback resumes while the interval countdown is on screen, the countdown is
            // dropped so it cannot start playback a second time on finishing.
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                if (intervalEnabled && intervalTime != 0 && PlaybackServiceUtil.isPlaying()
                        && countdownView.getVisibility() == View.VISIBLE) {
                    if (DebugLog.isDebug) {
                        DebugLog.log(TAG, "Cancel CountDown");
                    }
                    countdownView.setVisibility(View.GONE);
                    cancelCountdown();
                }
                updatePlayText();
            } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                if (breakInTaskInit) {
                    // Stages 0, 1 and 6 play a single fixed noise file, so a fixed info text is
                    // shown instead of reading audio info.
                    if (getCurrentStage() == 0 || getCurrentStage() == 1 || getCurrentStage() == 6) {
                        playInfoText.setText("");
                        playInfoText.setVisibility(View.VISIBLE);
                    } else {
                        // For song stages, the info reload is scheduled once per track;
                        // metachanged re-arms stageSwitchReady.
                        if (stageSwitchReady) {
                            stageSwitchReady = false;
                            workHandler.removeMessages(WorkMessageHandler.MSG_WORK_LOAD_SONG_INFO);
                            workHandler.sendEmptyMessageDelayed(WorkMessageHandler.MSG_WORK_LOAD_SONG_INFO, 500);
                        }
                    }
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (breakInTaskInit) {
                    if (getCurrentStage() == 0 || getCurrentStage() == 1 || getCurrentStage() == 6) {
                        playInfoText.setText("");
                        playInfoText.setVisibility(View.VISIBLE);
                    } else {
                        stageSwitchReady = true;
                        playInfoText.setVisibility(View.GONE);
                    }
                }
            } else if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                // A state of 0 is the unplug case of ACTION_HEADSET_PLUG; playback pauses only if
                // no earphone route remains.
                int state = IntentExtrasUtils.getIntExtra(intent, "state", -1);
                if (state == 0) {
                    if (!DisplayUtils.isEarphoneMode(getContext()) && PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    }
                }
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                requestSync(true, 1, false);
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // After logout, reloading the local model resets the screen to what the DAO holds.
                loadModel();
            }
        }
    };


    /**
     * Runs on every playing tick after the counters are decremented. An alarm that reached 0 is
     * cleared in memory and in LoginManager, and playback pauses. With the interval on, a zero
     * intervalTime pauses playback, starts the 60-second countdown and resets the interval to 30
     * minutes. With the interval off, intervalTime stays at 0.
     */
    private void checkAlarmAndInterval() {
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "checkBreakInAlarmAndIntervalTime mBreakInAlarmSelectPosition:" + alarmSelectPosition + " mBreakInAlarmRemainSeconds:" + alarmRemainSeconds + " mInterval:"
                    + intervalEnabled + " mIntervalTime:" + intervalTime);
        }
        if (alarmSelectPosition >= 0 && alarmRemainSeconds == 0) {
            alarmSelectPosition = -1;
            alarmRemainSeconds = 0;
            LoginManager.setBreakInAlarmPosition(Integer.valueOf(alarmSelectPosition));
            LoginManager.setBreakInAlarmRemainSeconds(alarmRemainSeconds);
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            }
            updateIntervalTime();
        } else if (intervalEnabled) {
            if (intervalTime == 0) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                }
                // cancelCountdown nulls the timer, so it is rebuilt here; cancel before start
                // restarts a countdown that is still running.
                if (intervalCountdown == null) {
                    intervalCountdown = createCountdownTimer();
                }
                intervalCountdown.cancel();
                intervalCountdown.start();
                intervalTime = 30 * 60 * 1000;
            }
        } else {
            intervalTime = 0;
        }
    }


    /**
     * Offered when a finished device starts again. Accepting enqueues every stage task from stage
     * 0 and marks the tasks as started; declining leaves nothing queued.
     */
    private void showRepeatDialog() {
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }
        popDialog = new MessageDialog(getContext());
        popDialog.setTitleVisible(false);
        popDialog.setButtonMode(2);
        popDialog.setPositiveText("");
        popDialog.setNegativeText("");
        popDialog.setMessage("您的设备已完成全部煲机阶段，您需要重复煲机么？");
        popDialog.setTitleVisible(false);
        popDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                for (int i = 0; i < breakInTasks.size(); i++) {
                    TaskManager.getInstance().enqueue(breakInTasks.get(i));
                }
                breakInStage = 0;
                breakInTaskInit = true;
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        popDialog.show();
    }

    /**
     * Shown when the last stage completes. Touching outside cannot dismiss it, and its single
     * button closes the screen.
     */
    private void showFinishDialog() {
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }
        BreakInUtils.reportStageWithModel(11, model);
        popDialog = new MessageDialog(getContext());
        popDialog.setTitleVisible(false);
        popDialog.setButtonMode(1);
        popDialog.setPositiveText("");
        popDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                finish();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        popDialog.setMessage("恭喜！煲机完成，您的设备可以“出道”啦！快去听歌吧~");
        popDialog.setCanceledOnTouchOutside(false);
        popDialog.show();
    }

    /**
     * Runs each tick. It shows the alarm time, or the stage remaining time clamped at 0, or hides
     * the text for a locked stage.
     */
    private void updateTimeView() {
        countdownView.setVisibility(View.GONE);
        if (alarmSelectPosition >= 0 && alarmRemainSeconds > 0) {
            playRemainTimeText.setText("" + BreakInUtils.formatDuration(alarmRemainSeconds));
        } else {
            if (isStageLocked()) {
                playRemainTimeText.setVisibility(View.GONE);
            } else {
                playRemainTimeText.setVisibility(View.VISIBLE);
                if (remainTime >= 0) {
                    playRemainTimeText.setText("" + BreakInUtils.formatDuration(remainTime));
                } else {
                    playRemainTimeText.setText("" + BreakInUtils.formatDuration(0));
                }
            }
        }
        // The integer division makes this true once per 60 seconds of session time, e.g. 120000 ms
        // gives 120 s, so the model is saved and redrawn about once a minute.
        if ((int) Math.ceil((getTotalBreakInTime() / 1000)) % 60 == 0) {
            saveBreakInModel();
            updateModelView(model);
        }
        modelStageView.setText(BreakInUtils.noiseModeNames[getCurrentStage()]);
        playStageText.setText(BreakInUtils.noiseModeNames[getCurrentStage()]);
        playVolumeText.setText("" + BreakInUtils.stageDurations[getCurrentStage()] + "%");
        playTimeText.setText(BreakInUtils.formatHourMinute(getTotalBreakInTime()));
    }

    /**
     * Runs on the work looper. When the player has audio info, it is copied onto the current
     * KGFile and handed to the UI handler. Without audio info, the read is retried every 3
     * seconds. Without a file, null is posted so the info line is hidden.
     */
    private void loadPlayingSongInfo() {
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "getPlayingSongInfo");
        }
        if (breakInTaskInit) {
            final KGFile file = PlaybackServiceUtil.getCurrentKGFile();
            if (file != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "获取当前歌曲信息:已发消息");
                }
                AudioInfo info = PlaybackServiceUtil.getCurrentAudioInfo();
                if (info != null) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(TAG, "获取当前歌曲信息:比特率--" + info.getBitrate() + "" + info.getMimeType() + "" + info.getSampleRate() + "" + info.getBitDepth());
                    }
                    file.setBitDepth(info.getBitDepth());
                    file.setBitrate(info.getBitrate());
                    file.setSampleRate(info.getSampleRate());
                    file.setChannels(info.getChannels());
                    file.setExtName(info.getFormat());
                    uiHandler.removeMessages(UiMessageHandler.MSG_UI_UPDATE_SINGER_INFO);
                    Message msg = new Message();
                    msg.what = UiMessageHandler.MSG_UI_UPDATE_SINGER_INFO;
                    msg.obj = file;
                    uiHandler.sendMessage(msg);
                } else {
                    // This branch runs only when info is null, so the inner check leaves the log
                    // line unreached.
                    if (DebugLog.isEnabled() && info != null) {
                        DebugLog.log(TAG, "获取当前歌曲信息:获取消息失败" + info.getCheckType());
                    }
                    workHandler.removeMessages(WorkMessageHandler.MSG_WORK_LOAD_SONG_INFO);
                    workHandler.sendEmptyMessageDelayed(WorkMessageHandler.MSG_WORK_LOAD_SONG_INFO, 3000);
                }
            } else {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "获取当前歌曲信息:不用读取接口");
                }
                uiHandler.removeMessages(UiMessageHandler.MSG_UI_UPDATE_SINGER_INFO);
                Message msg = new Message();
                msg.what = UiMessageHandler.MSG_UI_UPDATE_SINGER_INFO;
                msg.obj = file;
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds one task per loaded stage; each task calls doBreakInTask with its own index. A
     * completed device, at 100% progress and on the last stage, gets the repeat prompt. Otherwise
     * the tasks from the current stage onward are enqueued, e.g. current stage 3 of 9 enqueues
     * tasks 3 to 8.
     */
    private void startBreakIn() {
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "startBreakIn isBreakInBaseTaskInit:" + breakInTaskInit);
        }
        for (int i = 0; i < stageEntities.size(); i++) {
            final int stageIndex = i;
            final AbstractTask task = new AbstractTask() {
                @Override
                public void execute() {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(TAG, "startBreakIn");
                    }
                    doBreakInTask(stageIndex);
                }
            };
            breakInTasks.add(task);
        }

        if (model != null && model.getBreakInProgress() >= 100 && model.getBreakInStage() == BreakInUtils.noiseModeNames.length - 1) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "startBreakIn 重新进行煲机");
            }
            showRepeatDialog();
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "mBreakInStage:" + breakInStage + " mUserSelectBreakInStage:" + userSelectStage);
            }
            for (int i = getCurrentStage(); i < breakInTasks.size(); i++) {
                TaskManager.getInstance().enqueue(breakInTasks.get(i));
            }
            breakInTaskInit = true;
        }
    }

    /**
     * Plays one stage. If the stage data is missing, the start flag is cleared and an error toast
     * is shown. It adjusts the volume, restarts the one-second tick timer and, in sequential mode,
     * adopts the stage's remaining time and id before starting playback.
     */
    private void doBreakInTask(int stage) {
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "doBreakInTask stage：" + stage);
        }
        BreakInStageEntity data = stageEntities.get(stage);
        if (data == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "doBreakInTask breakInStage is null");
            }
            breakInTaskInit = false;
            showToast("发生错误，请退出重试");
            return;
        }
        int curVolume = DisplayUtils.getMusicVolume(getContext());
        int maxVolume = DisplayUtils.getMaxMusicVolume(getContext());
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "curVolume：" + curVolume + " maxVolume:" + maxVolume + " recommendVolume:" + BreakInUtils.stageDurations[stage]);
        }
        // Compares cur/max with the stage percentage without dividing. Example: max 15 and 40%
        // gives 600; a current volume of 6 also gives 600, so nothing changes. Any other volume is
        // set to ceil(0.40 × 15) = 6.
        if (curVolume * 100 != BreakInUtils.stageDurations[stage] * maxVolume) {
            double volume = BreakInUtils.divideScaled(BreakInUtils.stageDurations[stage], 100d, 2);
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "volume：" + volume + " setVolume:" + (int) Math.ceil(maxVolume * volume));
            }
            AudioPlaybackUtils.setVolume((int) Math.ceil(volume * maxVolume));
            showToast("已为您调整至本阶段推荐音量：" + BreakInUtils.stageDurations[stage] + "%");
        }
        if (breakInTimer != null) {
            breakInTimer.cancel();
        }
        breakInTimer = new Timer();
        // A locked stage keeps counting against the user-select time, so the sequential remaining
        // time and stage index are left as they were.
        if (!isStageLocked()) {
            remainTime = data.getStageRemainTime();
            breakInStage = data.getStageId();
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "doBreakInTask mRemainTime：" + remainTime + " mBreakInStage:" + breakInStage);
            }
        }
        // Starts after one second and repeats each second; removing the queued tick first keeps at
        // most one pending.
        breakInTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = UiMessageHandler.MSG_UI_UPDATE_TIME;
                uiHandler.removeMessages(UiMessageHandler.MSG_UI_UPDATE_TIME);
                uiHandler.sendMessage(msg);
            }
        }, 1000, 1000);
        // The element types match loadStageData. Stages 0, 1 and 6 hold KGFile lists (byteType 0),
        // and the other stages hold KGSong lists (byteType 1).
        switch (stage) {
            case 0:
            case 1:
            case 6: {
                List<KGFile> files = data.getStages();
                KGFile[] array = new KGFile[files.size()];
                files.toArray(array);
                PlaybackServiceUtil.playAll(getActivity(), array, 0, -3, "", null);
            }
            break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8: {
                List<KGSong> songs = data.getStages();
                KGSong[] arr = new KGSong[songs.size()];
                songs.toArray(arr);
                PlaybackServiceUtil.playAll(getContext(), arr, 0, -3, getContext().getPagePath(), getContext().getMusicFeesDelegate(), true);
            }
            break;
            default:
                break;
        }

    }


    /**
     * Nine observables, one per stage, each run loadStageData on the io scheduler and emit null.
     * The merge completes after all nine finish, and onCompleted on the main thread posts
     * MSG_UI_LOAD_SONGS_OK, which builds the tasks.
     */
    private void loadStageSongs() {
        rx.Observable o1 = rx.Observable.just("").map(new rx.functions.Func1<String, List<KGFile>>() {
            @Override
            public List<KGFile> call(String s) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "loadSongs o1");
                }
                loadStageData(0, 0, BreakInUtils.getStagePlayListId(0));
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable o2 = rx.Observable.just("").map(new rx.functions.Func1<String, List<KGFile>>() {
            @Override
            public List<KGFile> call(String s) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "loadSongs o2");
                }
                loadStageData(1, 0, BreakInUtils.getStagePlayListId(1));
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable o3 = rx.Observable.just("").map(new rx.functions.Func1<String, List<KGSong>>() {
            @Override
            public List<KGSong> call(String s) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "loadSongs o3");
                }
                loadStageData(2, 1, BreakInUtils.getStagePlayListId(2));
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable o4 = rx.Observable.just("").map(new rx.functions.Func1<String, List<KGSong>>() {
            @Override
            public List<KGSong> call(String s) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "loadSongs o4");
                }
                loadStageData(3, 1, BreakInUtils.getStagePlayListId(3));
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable o5 = rx.Observable.just("").map(new rx.functions.Func1<String, List<KGSong>>() {
            @Override
            public List<KGSong> call(String s) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "loadSongs o5");
                }
                loadStageData(4, 1, BreakInUtils.getStagePlayListId(4));
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable o6 = rx.Observable.just("").map(new rx.functions.Func1<String, List<KGSong>>() {
            @Override
            public List<KGSong> call(String s) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "loadSongs o6");
                }
                loadStageData(5, 1, BreakInUtils.getStagePlayListId(5));
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable o7 = rx.Observable.just("").map(new rx.functions.Func1<String, List<KGFile>>() {
            @Override
            public List<KGFile> call(String s) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "loadSongs o7");
                }
                loadStageData(6, 0, BreakInUtils.getStagePlayListId(6));
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable o8 = rx.Observable.just("").map(new rx.functions.Func1<String, List<KGSong>>() {
            @Override
            public List<KGSong> call(String s) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "loadSongs o8");
                }
                loadStageData(7, 1, BreakInUtils.getStagePlayListId(7));
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable o9 = rx.Observable.just("").map(new rx.functions.Func1<String, List<KGSong>>() {
            @Override
            public List<KGSong> call(String s) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "loadSongs o9");
                }
                loadStageData(8, 1, BreakInUtils.getStagePlayListId(8));
                return null;
            }
        }).subscribeOn(Schedulers.io());
        // A load still in flight is unsubscribed so its completion cannot start a second set of
        // tasks.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = rx.Observable.merge(o1, o2, o3, o4, o5, o6, o7, o8, o9).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "onCompleted!!");
                }
                uiHandler.removeMessages(UiMessageHandler.MSG_UI_LOAD_SONGS_OK);
                uiHandler.sendEmptyMessage(UiMessageHandler.MSG_UI_LOAD_SONGS_OK);
            }

            // On an error nothing is posted, so startBreakIn does not run for this load.
            @Override
            public void onError(Throwable e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "");
                }

            }

            @Override
            public void onNext(Object o) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TAG, "onNext!!");
                }
            }
        });

    }

    /**
     * The stored remaining time is used only for the model's own stage and only when non-zero. In
     * every other case the stage starts from its full limit. byteType 0 stores a single online
     * FLAC entry with fixed bitrate, 96 kHz, 32-bit and two-minute metadata, with its quality
     * detected from those values. byteType 1 stores the playlist songs that filterPlayableSongs
     * keeps.
     */
    private void loadStageData(final int stage, int byteType, int playListId) {
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "loadBreakInStageData stage：" + stage + " type:" + byteType + " specialId:" + playListId);
        }
        BreakInStageEntity data = new BreakInStageEntity();
        data.setStageId(stage);
        data.setVolume(BreakInUtils.stageDurations[stage]);
        if (model != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "loadBreakInStageData mModel BreakInTime：" + model.getStageRemainTime());
            }
            if (model.getStageRemainTime() == 0 || stage != model.getBreakInStage()) {
                data.setStageRemainTime(BreakInUtils.stageLimitMillis[stage]);
            } else {
                data.setStageRemainTime(model.getStageRemainTime());
            }
        } else {
            data.setStageRemainTime(BreakInUtils.stageLimitMillis[stage]);
        }
        switch (byteType) {
            case 0: {
                List<KGFile> files = new ArrayList<>();
                KGFile file = new KGFile();
                String path;
                // Stages 0 and 6, and any other byteType 0 stage, get the white-noise file; stage
                // 1 gets the pink-noise file.
                if (stage == 0 || stage == 6) {
                    path = "https://activity.example/hifi-listen-test/white_noise.flac";
                    file.setFileName("");
                    file.setBitrate(2305076);
                    file.setSampleRate(96000);
                    file.setDuration(2 * 60 * 1000);
                    file.setBitDepth(32);
                } else if (stage == 1) {
                    path = "https://activity.example/hifi-listen-test/pink_noise.flac";
                    file.setFileName("");
                    file.setBitrate(2103857);
                    file.setSampleRate(96000);
                    file.setDuration(2 * 60 * 1000);
                    file.setBitDepth(32);
                } else {
                    path = "https://activity.example/hifi-listen-test/white_noise.flac";
                    file.setFileName("");
                    file.setBitrate(2305076);
                    file.setSampleRate(96000);
                    file.setDuration(2 * 60 * 1000);
                    file.setBitDepth(32);
                }
                file.setExtName("flac");
                file.setUrl(path);
                file.setSourceType(6);
                file.setFilePath(path);
                file.setFileKey(path);
                file.setOnlineFile(true);
                file.setQuality(QualityIconHelper.detectQuality(file.getBitrate(), file.getSampleRate(), file.getBitDepth(), "flac"));
                file.setDisplayName("");
                files.add(file);
                data.setStages(files);
                stageEntities.put(stage, data);
            }
            break;
            case 1: {
                data.setStages(BreakInUtils.filterPlayableSongs(songRepository.queryHifiSongs(0, 0, -1, playListId)));
                stageEntities.put(stage, data);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The animation is the image background. Starting shows the image and starts it if it is not
     * running; stopping ends it and hides the image.
     */
    public void setPlayAnimState(boolean state) {
        if (playImageView != null) {
            playAnimation = (AnimationDrawable) playImageView.getBackground();
        }
        if (playAnimation != null) {
            if (state) {
                playImageView.setVisibility(View.VISIBLE);
                if (playImageView != null && playImageView.getVisibility() == View.VISIBLE && !playAnimation.isRunning()) {
                    if (DebugLog.isDebug) {
                        DebugLog.log(TAG, "setPlayAnimState 动画启动");
                    }
                    playAnimation.start();
                }
            } else {
                if (playAnimation.isRunning()) {
                    if (DebugLog.isDebug) {
                        DebugLog.log(TAG, "setPlayAnimState 动画停止");
                    }
                    playAnimation.stop();
                }
                playImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    /**
     * Tears down in dependency order. It unregisters listeners and quits the loopers, clears the
     * task queue, cancels the song load, tick timer and countdown, and finally restores the alarm,
     * quality and sleep-timer state changed on entry.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
        releaseHandlers();
        BroadcastUtils.unregisterAll(eventReceiver);
        TaskManager.getInstance().clear();
        setPlayAnimState(false);
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (breakInTimer != null) {
            breakInTimer.cancel();
            breakInTimer = null;
        }
        cancelCountdown();
        if (guidePage != null) {
            guidePage.dismiss();
        }
        restoreAlarmState();
    }

    /**
     * Clears the interval and the persisted alarm, writes back the four saved quality preferences
     * and restores the sleep timer minus the time spent here. Example: 20 minutes saved and 5
     * minutes elapsed leaves 900000 ms, broadcast as 15 minutes. If that time has already run out,
     * the saved sleep state is cleared instead.
     */
    private void restoreAlarmState() {
        intervalTime = 0;
        alarmSelectPosition = -1;
        alarmRemainSeconds = 0;
        LoginManager.setBreakInAlarmPosition(Integer.valueOf(alarmSelectPosition));
        LoginManager.setBreakInAlarmRemainSeconds(alarmRemainSeconds);
        SettingPreferences.getInstance().setPlayWifiQuality(savedDsdQuality);
        SettingPreferences.getInstance().setPlay2gQuality(savedPlayQuality);
        SettingPreferences.getInstance().setPlaySongQualityOption(savedLowQualityA);
        SettingPreferences.getInstance().setPlaySongQualityOption4g(savedLowQualityB);
        if (savedSleepRemain > 0 || sleepStartTime > 0) {
            long alreadyRemain = System.currentTimeMillis() - sleepStartTime;
            long leftRemain = savedSleepRemain - alreadyRemain;
            if (leftRemain > 0) {
                LoginManager.setAlarmSelectedIndex(Integer.valueOf(savedSleepPosition));
                BackgroundServiceUtil.setSleepTimerMillis(leftRemain);
                Intent alarm_intent = new Intent("com.zaltatro.viper.action.sleep.alarm.timer");
                long leftTime = leftRemain / 1000 / 60;
                BroadcastUtils.send(alarm_intent.putExtra("alarm_time", leftTime));
                LoginManager.setAlarmMinutes((int) leftTime);
                if (DebugLog.isDebug) {
                    DebugLog.log(TAG, "退出煲机，恢复播放器定时，timeLeft＝" + leftRemain);
                }
            } else {
                savedSleepRemain = -1;
                sleepStartTime = -1;
                savedSleepPosition = -1;
            }
        }
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * && binds tighter than ||. The stage is locked when a selection exists on a device at 100%
     * progress, or when the selection is earlier than the sequential stage. Example: breakInStage
     * 4 with selection 2 is locked. Selection 6 at under 100% is not, so stage 4 continues.
     */
    private boolean isStageLocked() {
        return (model != null && model.getBreakInProgress() >= 100 && userSelectStage != -1)
                || userSelectStage != -1 && userSelectStage != breakInStage && userSelectStage <= breakInStage;
    }

    private int getCurrentStage() {
        if (isStageLocked()) {
            return userSelectStage;
        } else {
            return breakInStage;
        }
    }

    /**
     * Session time only: the locked and sequential counters together, without the stored totals.
     */
    private long getTotalBreakInTime() {
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "mUserSelectTotalBreakInTime:" + userSelectTotalTime + " mTotalBreakInTime:" + totalBreakInTime);
        }
        return userSelectTotalTime + totalBreakInTime;
    }

    private void updateIntervalTime() {
        if (intervalEnabled) {
            intervalTime = 30 * 60 * 1000;
        } else {
            intervalTime = 0;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "setIntervalTime mInterval:" + intervalEnabled + " mIntervalTime:" + intervalTime);
        }
    }

    /**
     * Reuses the existing timer if there is one; otherwise it builds a 60-second countdown that
     * ticks every second. Each tick shows the overlay with the remaining time and wires its cancel
     * button. Cancelling or finishing resumes playback when the interval is on, and then discards
     * the timer.
     */
    private CountDownTimer createCountdownTimer() {
        CountDownTimer target = intervalCountdown;
        if (target == null) {
            target = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(TAG, "onTick millisUntilFinished:" + millisUntilFinished);
                    }
                    if (countdownView != null) {
                        countdownView.setVisibility(View.VISIBLE);
                        TextView countdownText = (TextView) countdownView.findViewById(R.id.break_in_countdown_text);
                        countdownText.setText(BreakInUtils.formatDuration(millisUntilFinished));
                        View btn = countdownView.findViewById(R.id.break_in_countdown_cancel_btn);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                countdownView.setVisibility(View.GONE);
                                if (intervalEnabled) {
                                    PlaybackServiceUtil.play();
                                }
                                cancelCountdown();
                            }
                        });
                    }
                }

                @Override
                public void onFinish() {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(TAG, "onFinish mInterval:" + intervalEnabled);
                    }
                    if (intervalEnabled) {
                        PlaybackServiceUtil.play();
                    }
                    cancelCountdown();
                }
            };
        }
        return target;
    }

    /**
     * Nulling the field makes checkAlarmAndInterval and createCountdownTimer build a fresh
     * instance next time.
     */
    private void cancelCountdown() {
        if (intervalCountdown != null) {
            intervalCountdown.cancel();
            intervalCountdown = null;
        }
    }

    /**
     * syncOnLogin marks the sync started at launch, so its completion loads the model. syncStage
     * and syncFlag carry the type and reset-version choice from requestSync to syncBreakInModel,
     * and showSyncToast gates the sync toasts.
     */
    private boolean syncOnLogin = false;
    private int syncStage = -1;
    private boolean syncFlag = false;
    private boolean showSyncToast = false;
    /**
     * The callback only posts to uiHandler, which was created in onCreate, so view changes run on
     * that thread. A result of 1 reloads the model after a successful sync. A result of -1 resets
     * the view. Any other result reports failure. The reload or reset is skipped for the launch
     * sync, which always ends by loading the model.
     */
    private BreakInSyncManager.SyncListener syncCallback = new BreakInSyncManager.SyncListener() {
        @Override
        public void onSyncStart() {
            if (showSyncToast)
                showToastMessage(R.string.cloud_music_syncing, -1);
        }

        @Override
        public void onSyncDone(int result, boolean success) {
            if (result == 1) {
                if (showSyncToast)
                    showToastMessage(R.string.kg_cloud_music_updat_finish, -1);
                if (success && !syncOnLogin) {
                    uiHandler.removeMessages(UiMessageHandler.MSG_UI_LOAD_MODEL_ON_SYNC);
                    uiHandler.sendEmptyMessage(UiMessageHandler.MSG_UI_LOAD_MODEL_ON_SYNC);
                    EventBus.getDefault().post(new SyncOptions(true, false));
                }
            } else if (result == -1) {
                if (showSyncToast)
                    showToastMessage(R.string.kg_cloud_music_updat_finish, -1);
                if (!syncOnLogin) {
                    uiHandler.removeMessages(UiMessageHandler.MSG_UI_RESET_MODEL);
                    uiHandler.sendEmptyMessage(UiMessageHandler.MSG_UI_RESET_MODEL);
                }
            } else {
                uiHandler.removeMessages(UiMessageHandler.MSG_UI_SYNC_FAILED);
                uiHandler.sendEmptyMessage(UiMessageHandler.MSG_UI_SYNC_FAILED);
            }
            if (syncOnLogin) {
                syncOnLogin = false;
                uiHandler.removeMessages(UiMessageHandler.MSG_UI_LOAD_MODEL_ON_LOGIN);
                uiHandler.sendEmptyMessage(UiMessageHandler.MSG_UI_LOAD_MODEL_ON_LOGIN);
            }
        }
    };


    /**
     * Runs only when checkNetworkAndLogin passes. A true first argument sets the stored break-in
     * version to 0 before syncing. The third argument is stored in showSyncToast, which gates the
     * sync toasts. Removing the queued sync first coalesces back-to-back requests.
     */
    private void requestSync(boolean resetVersion, int type, boolean silent) {
        showSyncToast = silent;
        boolean availableEnvironment = checkNetworkAndLogin();
        if (availableEnvironment) {
            syncStage = type;
            syncFlag = resetVersion;
            if (resetVersion) {
                CommonSettingPrefs.getInstance().setBreakinVer(0);
            }
            Message message = new Message();
            message.arg1 = 1;
            message.what = WorkMessageHandler.MSG_WORK_SYNC_MODEL;
            workHandler.removeMessages(WorkMessageHandler.MSG_WORK_SYNC_MODEL);
            workHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the work looper and passes the current modelList; without a logged-in user, the
     * failure toast path is used instead.
     */
    private void syncBreakInModel() {
        if (UserVipHelper.hasLoginUser()) {
            BreakInSyncManager.requestSync(
                    syncCallback, true, syncFlag, syncStage, modelList);
        } else {
            uiHandler.removeMessages(UiMessageHandler.MSG_UI_SYNC_FAILED);
            uiHandler.sendEmptyMessage(UiMessageHandler.MSG_UI_SYNC_FAILED);
        }
    }

    /**
     * arg2 carries a drawable id; values of 0 or below, such as -1, give a plain text toast.
     */
    private void showToastMessage(int message, int drawableId) {
        Message toastMsg = uiHandler.obtainMessage(UiMessageHandler.MSG_UI_SHOW_TOAST);
        toastMsg.arg1 = message;
        toastMsg.arg2 = drawableId;
        uiHandler.sendMessage(toastMsg);
    }

    private void showSyncFailedToast() {
        if (showSyncToast)
            showToast("同步失败，请稍后操作...");
    }


    /**
     * Checks network and the service flag; login is checked separately by the callers that need
     * it.
     */
    private boolean checkNetworkAndLogin() {
        // 首先，这个操作需要联网
        if (!DisplayUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            showToast(R.string.kg_no_available_network);
            return false;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(getContext());
            return false;
        }
        return true;
    }

    /**
     * Runs its messages on the looper it is given. The weak reference stops queued messages from
     * keeping a destroyed fragment alive, and a cleared reference drops the message.
     */
    private static class WorkMessageHandler extends Handler {
        private static final int MSG_WORK_LOAD_TASKS = 0;
        private static final int MSG_WORK_LOAD_MODEL = 1;
        private static final int MSG_WORK_LOAD_SONG_INFO = 2;
        private static final int MSG_WORK_SYNC_MODEL = 3;
        private WeakReference<BreakInFragment> reference;

        private WorkMessageHandler(Looper looper, BreakInFragment fragment) {
            super(looper);
            this.reference = new WeakReference<BreakInFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final BreakInFragment fragment = reference.get();
            if (fragment == null) return;
            switch (msg.what) {
                case MSG_WORK_LOAD_MODEL:
                    // The DAO query runs here, and its result, which may be null, is handed to the
                    // UI handler for display.
                    BreakInDeviceEntity.Model device = BreakInDeviceDao.queryUsingModel();
                    Message.obtain(fragment.uiHandler, UiMessageHandler.MSG_UI_LOAD_MODEL, device).sendToTarget();
                    break;
                case MSG_WORK_LOAD_SONG_INFO:
                    fragment.loadPlayingSongInfo();
                    break;
                case MSG_WORK_LOAD_TASKS:
                    fragment.loadStageSongs();
                    break;
                case MSG_WORK_SYNC_MODEL:
                    fragment.syncBreakInModel();
                    break;
            }
        }
    }

    /**
     * Bound to the looper of the thread that created it in onCreate. Like the work handler, it
     * holds the fragment weakly and ignores messages once the fragment is gone.
     */
    private static class UiMessageHandler extends Handler {
        private static final int MSG_UI_UPDATE_TIME = 0;
        private static final int MSG_UI_LOAD_MODEL = 1;
        private static final int MSG_UI_LOAD_SONGS_OK = 2;
        private static final int MSG_UI_UPDATE_SINGER_INFO = 3;
        private static final int MSG_UI_SYNC_FAILED = 4;
        private static final int MSG_UI_SHOW_TOAST = 5;
        private static final int MSG_UI_RESET_MODEL = 6;
        private static final int MSG_UI_LOAD_MODEL_ON_LOGIN = 7;
        private static final int MSG_UI_LOAD_MODEL_ON_SYNC = 9;
        private WeakReference<BreakInFragment> reference;

        private UiMessageHandler(BreakInFragment fragment) {
            this.reference = new WeakReference<BreakInFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final BreakInFragment fragment = reference.get();
            if (fragment == null) return;
            switch (msg.what) {
                // Counts only while the player reports playing, so pauses stop every counter. Each
                // tick subtracts one second from the alarm and interval, applies them, then
                // charges the second to the locked or the sequential counters.
                case MSG_UI_UPDATE_TIME: {
                    if (PlaybackServiceUtil.isPlaying()) {
                        if (fragment.alarmSelectPosition >= 0 && fragment.alarmRemainSeconds > 0) {
                            fragment.alarmRemainSeconds -= 1000;
                        }
                        if (fragment.intervalEnabled && fragment.intervalTime > 0) {
                            fragment.intervalTime -= 1000;
                        }
                        fragment.checkAlarmAndInterval();

                        if (fragment.isStageLocked()) {
                            fragment.userSelectBreakInTime += 1000;
                            fragment.userSelectTotalTime += 1000;
                            fragment.updateTimeView();
                        } else {
                            fragment.remainTime -= 1000;
                            fragment.totalBreakInTime += 1000;
                            fragment.updateTimeView();
                            // A stage ends when its remaining time runs out or when sequential
                            // time reaches (stage + 1) × L, plus one more L from stage 6 onward.
                            // Example: stage 2 ends at 3 L, stage 6 at 8 L and stage 8 at 10 L,
                            // which is the 100% mark in saveBreakInModel.
                            long time = (fragment.breakInStage + 1) * BreakInUtils.defaultLimitMillis;
                            if (fragment.breakInStage >= 6) {
                                time += BreakInUtils.defaultLimitMillis;
                            }
                            if (fragment.remainTime <= 0 || fragment.totalBreakInTime + fragment.originalBreakInTime >= time) {
                                // Finishing the task lets TaskManager run the next stage. The save
                                // and redraw record the finished stage's time and progress first.
                                TaskManager.getInstance().finishCurrent();
                                fragment.saveBreakInModel();
                                fragment.updateModelView(fragment.model);
                                // At 100% on the last stage the session ends: playback stops, the
                                // interval and alarm are cleared and persisted, a sync is sent and
                                // the finish dialog is shown.
                                if (fragment.model.getBreakInProgress() >= 100
                                        && fragment.model.getBreakInStage() == BreakInUtils.noiseModeNames.length - 1) {
                                    fragment.stopPlaybackTasks();
                                    fragment.intervalTime = 0;
                                    fragment.alarmSelectPosition = -1;
                                    fragment.alarmRemainSeconds = 0;
                                    LoginManager.setBreakInAlarmPosition(Integer.valueOf(fragment.alarmSelectPosition));
                                    LoginManager.setBreakInAlarmRemainSeconds(fragment.alarmRemainSeconds);
                                    fragment.requestSync(false, 1, false);
                                    fragment.showFinishDialog();
                                }
                            }
                        }
                    }
                }
                break;
                case MSG_UI_LOAD_MODEL: {
                    // Updates the stored bases only for a non-null model, then redraws; null falls
                    // through to the add-device prompt.
                    fragment.showContentView();
                    BreakInDeviceEntity.Model model = (BreakInDeviceEntity.Model) msg.obj;
                    if (model != null) {
                        fragment.updateOriginalTime(model);
                    }
                    fragment.updateModelView(model);
                }
                break;
                case MSG_UI_LOAD_SONGS_OK: {
                    fragment.startBreakIn();
                }
                break;
                case MSG_UI_UPDATE_SINGER_INFO: {
                    fragment.updateSongInfo((KGFile) msg.obj);
                }
                break;
                case MSG_UI_SYNC_FAILED:
                    fragment.showSyncFailedToast();
                    break;
                case MSG_UI_SHOW_TOAST:
                    if (msg.arg2 > 0) {
                        fragment.showToastWithIcon(KGApplication.getContext().getResources().getDrawable(msg.arg2), fragment.getString(msg.arg1), Toast.LENGTH_SHORT);
                    } else {
                        fragment.showToast(msg.arg1);
                    }
                    break;
                case MSG_UI_RESET_MODEL:
                    fragment.resetModelView();
                    break;
                case MSG_UI_LOAD_MODEL_ON_LOGIN:
                    fragment.loadModel();
                    break;
                // After a successful sync, the view is cleared before reloading so no stale
                // session counters mix with the synced model.
                case MSG_UI_LOAD_MODEL_ON_SYNC:
                    fragment.resetModelView();
                    fragment.loadModel();
                    break;
                default:
                    break;
            }

        }
    }
}
