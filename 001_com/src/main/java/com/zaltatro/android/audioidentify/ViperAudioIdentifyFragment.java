/*
 * Runs song recognition across two swipeable child pages (index 0 and 1), driving a MusicHunter
 * recorder whose callbacks update the active child page and persist history records through
 * MusicHunterDao on worker threads. onActivityCreated creates the handler, registers the broadcast
 * receiver, builds the pages and creates the MusicHunter, then after 200 ms asks the current child
 * to request identification. A ResultState event calls startIdentify, which snapshots and pauses
 * playback before starting the recorder; MusicHunterCallback then reports start, cancel, error and
 * finish. startTime, elapsedSeconds, tempId and tempResultType are shared with the worker tasks,
 * and dbLock serializes their database writes. onDestroyView unregisters the receiver and
 * EventBus, quits the MusicHunter and restores playback.
 */
package com.zaltatro.android.audioidentify;

import com.zaltatro.framework.events.EventBusKeys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.deskwidget.FloatForegroundService;
import com.zaltatro.android.audioidentify.event.FavoriteFlag;
import com.zaltatro.android.audioidentify.event.ResultState;
import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryMusicFragment;
import com.zaltatro.android.audioidentify.util.AudioIdentifyFloatOpenHelper;
import com.zaltatro.android.audioidentify.util.RecognizeResultParser;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.android.netmusic.WeakHandlers;
import com.zaltatro.common.PMonitorManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.MusicHunterDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musichunter.IMusicHunterEvent;
import com.zaltatro.framework.musichunter.MusicHunter;
import com.zaltatro.framework.musichunter.NetSongResponse;
import com.zaltatro.framework.musichunter.RecognizeResult;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.ui.view.switchbutton.SwitchButton;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Page changes arrive through the OnDelegateListener methods; onPageSelected calls switchPage.
 */
public class ViperAudioIdentifyFragment extends DelegateFragment implements DelegateListener.OnDelegateListener {

    private static final String logTag = ViperAudioIdentifyFragment.class.getName();

    /**
     * Source-only int constants for setRecordState; each value is forwarded to the active child
     * through setSource.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IdentifyState {
        int NOT_START = 0;
        int RUNNING = 1;
        int FAIL = 2;
        int SUCCESS = 3;
    }

    /**
     * 当前是第一个滑动面板还是第二个
     */
    private int currentPage = 0;

    private MessageHandler handler;

    /**
     * Last state passed through setRecordState.
     */
    private int state;

    /**
     * Set in startIdentify and reset in onMusicHunterStart; used as the record timestamp and as
     * the base of the 2-second check in onCancel.
     */
    private long startTime = 0;

    private SwitchButton floatBallSwitch;
    /**
     * 从发送第一片录音到返回识别结果所用的时间（秒）
     **/
    private double elapsedSeconds = 0;

    /**
     * Id of an earlier record awaiting a result-type update; any value above 0 means an update is
     * pending. startIdentify and UpdateResultTypeTask reset it to -1.
     */
    private long tempId = -1;
    /**
     * Result type of the pending record: 1 makes handleRecognizeResult queue a failure update, and
     * 2 stops InsertRecordTask from queuing a success update.
     */
    private int tempResultType = -1;
    /**
     * 识别前保存的播放状态
     */
    private boolean playbackSaved;
    /**
     * The artist name is stored through setAlbum; resumePlayback compares it with the same getter,
     * so the stored and checked values match.
     */
    private KGMusic savedMusic;
    private boolean wasPlaying;
    /**
     * -1 means the snapshot was taken outside FM mode and selects the song branch in
     * resumePlayback.
     */
    private long fmId = -1;

    /**
     * Mirrors onSlideCallback; resumePlayback restarts nothing while it is false.
     */
    private boolean slideActive;
    private BroadcastReceiver resultReceiver;

    /**
     * resumePlayback restarts nothing while this is true.
     */
    private boolean playbackBlocked;

    /**
     * Zero-length array used only as a monitor. It makes InsertRecordTask's delete-and-insert and
     * saveRecord's duplicate check and insert run one at a time.
     */
    public byte[] dbLock = new byte[0];

    private MusicHunter musicHunter;

    /**
     * Time the first audio slice was sent; the base from which elapsedSeconds is measured.
     */
    private long firstSliceTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_audio_identify_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar();

        floatBallSwitch = $(R.id.viper_music_hunter_float_ball_switch);
        // isOpen is the inverse of the checked state read in the click handler. Closing clears the
        // preference, stops the foreground service and unchecks the switch. refreshFloatBallSwitch
        // then re-syncs the switch from the stored preference, and the trace reports "0" for
        // opening and "1" for closing.
        floatBallSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isOpen = !floatBallSwitch.isChecked();
                if (isOpen) {
                    openFloatIdentify("用户主动点击");
                } else {
                    AudioSettingsPreferences.getInstance().setIdentifyBallOpen(false);
                    FloatForegroundService.stopForegroundCompat(getActivity());
                    floatBallSwitch.setChecked(false);
                }
                refreshFloatBallSwitch();
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_520286).setIvarr2(isOpen ? "0" : "1"));
            }
        });

        UserVipHelper.setFlag10188(true);
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        refreshFloatBallSwitch();

        // The first-enter flag is cleared at once, so showTip is true only on the first visit; it
        // is reported as "0" then and "1" afterwards.
        final boolean showTip = SettingPreferences.getInstance().isFirstEnterAudioIdentify();
        if (showTip) {
            SettingPreferences.getInstance().setFirstEnterAudioIdentify(false);
        }

        //发布广播隐藏当前的识曲悬浮窗
        BroadcastUtils.send(new KGIntent("com.zaltatro.viper.action.music_identify_hide_float_main_view"));

        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_520282).setSvar1(showTip ? "0" : "1"));

        // Entry mark, paired with the exit call in onDestroyView.
        PMonitorManager.enterOrExitScenePage("", true, true);
    }

    /**
     * Indexed by page; a restored child is found again by its tag here.
     */
    private final String[] fragmentTags = new String[]{
            "viper_audio_identify_music_hunter",
            "viper_audio_discovery_humming"
    };
    private final int[] titleResIds = new int[]{
            R.string.title_audio_identify,
            R.string.title_audio_identify_humming,
    };
    /**
     * Sized from titleResIds, so it has two slots, filled by getOrCreateSubFragment.
     */
    private final ChildSubFragmentBase[] subFragments = new ChildSubFragmentBase[titleResIds.length];

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler must exist before postDelayed below. initSwipePages must fill subFragments,
        // and initMusicHunter must create the hunter, before the delayed runnable uses them.
        handler = new MessageHandler(this);
        currentPage = 0;
        state = IdentifyState.NOT_START;

        registerResultReceiver();

        initSwipePages(savedInstanceState, currentPage);

        initMusicHunter();

        //延迟请求当前页面开始识别
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads currentPage when the runnable fires, so a swipe within the 200 ms targets
                // the new page.
                subFragments[currentPage].requestIdentify(false);
            }
        }, 200);
    }

    /**
     * The start-foreground action is acted on only while page 0 is shown. The stop-other action
     * stops recognition as a user stop only when another page is shown and its child reports
     * source mode.
     */
    private void registerResultReceiver() {
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //收到广播开始前台识别
                if ("com.zaltatro.viper.action.music_identify_start_foreground_identify".equals(intent.getAction())) {
                    if (currentPage == 0) {
                        subFragments[currentPage].requestIdentify(true);
                    }
                }

                //收到广播停止其他的识别
                if ("com.zaltatro.viper.action.music_identify_stop_other_identify".equals(intent.getAction())) {
                    if (currentPage != 0 && subFragments[currentPage].isSourceMode()) {
                        stopMusicHunter(true);
                    }
                }
            }
        };

        final IntentFilter filter = new IntentFilter();
        //通知前台识别
        filter.addAction("com.zaltatro.viper.action.music_identify_start_foreground_identify");
        //停止其他的识别
        filter.addAction("com.zaltatro.viper.action.music_identify_stop_other_identify");
        // Paired with unregisterAll in onDestroyView.
        BroadcastUtils.registerAll(resultReceiver, filter);
    }

    @Override
    public void onSlideCallback(boolean b) {
        super.onSlideCallback(b);
        slideActive = b;
    }

    private void initTitleBar() {
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShadowVisible(false);
        $(R.id.common_title_bar_btn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });
    }

    private void initMusicHunter() {
        musicHunter = new MusicHunter(getContext(), new MusicHunterCallback());
        MusicHunter.setMusicHunterCacheDir(CommonConstants.MUSIC_HUNTER_CACHE_DIR);
    }

    /**
     * Adds both tabs explicitly, selects the given page without animation, and sets the offscreen
     * page limit to the page count of 2.
     */
    private void initSwipePages(Bundle savedInstanceState, int currentPage) {
        //初始化swipeDelegate
        final SwipeDelegate.SwipeTabBuilder tabBuilder = new SwipeDelegate.SwipeTabBuilder();
        tabBuilder.addTab(getOrCreateSubFragment(savedInstanceState, 0), getString(titleResIds[0]), fragmentTags[0]);
        tabBuilder.addTab(getOrCreateSubFragment(savedInstanceState, 1), getString(titleResIds[1]), fragmentTags[1]);
        getSwipeDelegate().setTabs(tabBuilder);

        getSwipeDelegate().selectTab(currentPage, false);
        getSwipeDelegate().setSwipeEnabled(true);
        getSwipeDelegate().setOffscreenPageLimit(titleResIds.length);
    }

    /**
     * With saved state, the child is looked up by its tag; findFragmentByTag yields null if no
     * child carries that tag. A new child receives its page index as its type and shares this
     * fragment's arguments.
     */
    private DelegateFragment getOrCreateSubFragment(Bundle savedInstanceState, int i) {
        if (savedInstanceState != null) {
            subFragments[i] = (ChildSubFragmentBase) getChildFragmentManager().findFragmentByTag(fragmentTags[i]);
        } else {
            subFragments[i] = new ChildSubFragmentBase();
            subFragments[i].setType(i);
            subFragments[i].setArguments(getArguments());
        }
        return subFragments[i];
    }

    /**
     * The stored preference can stay on after overlay permission is withdrawn, so it is turned off
     * and the service stopped. The switch then mirrors the preference, and this runs after each
     * toggle, on view creation and on each resume.
     */
    private void refreshFloatBallSwitch() {
        //没有悬浮窗权限时关闭识曲悬浮球
        if (AudioSettingsPreferences.getInstance().isIdentifyBallOpen()) {
            if (!DisplayUtils.canDrawOverlays(KGCommonApplication.getContext())) {
                AudioSettingsPreferences.getInstance().setIdentifyBallOpen(false);
                FloatForegroundService.stopForegroundCompat(getActivity());
            }
        }
        final boolean isOpen = AudioSettingsPreferences.getInstance().isIdentifyBallOpen();
        floatBallSwitch.setChecked(isOpen);
    }

    /**
     * The page being left gets showStartPrompt before currentPage changes; stopMusicHunter then
     * resets the new page's child. Flag10191 is true only on page 0, and leaving page 0 broadcasts
     * stop_identify.
     */
    private void switchPage(int page) {
        subFragments[currentPage].showStartPrompt();
        currentPage = page;
        stopMusicHunter(true);
        if (currentPage == 0) {
            UserVipHelper.setFlag10191(true);
        } else {
            UserVipHelper.setFlag10191(false);
            BroadcastUtils.send(new KGIntent("com.zaltatro.viper.action.music_identify_stop_identify"));
        }
    }

    /**
     * 显示识别悬浮窗
     */
    public void openFloatIdentify(String from) {
        // Does nothing once the fragment is no longer alive. In the callback,
        // refreshFloatBallSwitch can override the checked state set just before it if the
        // preference says otherwise.
        if (!isAlive()) {
            return;
        }

        AudioIdentifyFloatOpenHelper.openFloatWindow(getContext(), from, new AudioIdentifyFloatOpenHelper.FloatCallback() {
            @Override
            public void onToggle(boolean isOpen) {
                floatBallSwitch.setChecked(isOpen);
                refreshFloatBallSwitch();
                if (isOpen) {
                    ToastUtils.show(getContext(), "已在桌面打开识曲悬浮球");
                }
            }
        });
    }

    /**
     * Clears Flag10191 before opening the history page.
     */
    private void openHistory() {
        UserVipHelper.setFlag10191(false);
        startFragmentFromRecent(AudioIdentifyHistoryMusicFragment.class, null, true);
    }

    /**
     * 开始识别
     */
    private void startIdentify() {
        // Order matters: the timestamp is taken and any pending tempId dropped, then playback is
        // snapshotted and paused, then the child is notified, and only then does the recorder
        // start with the page index as its mode.
        startTime = System.currentTimeMillis();
        tempId = -1;

        pausePlayback();

        subFragments[currentPage].onIdentifyStarted(false);

        musicHunter.start(currentPage);
        FloatForegroundService.startForegroundCompat(getActivity());

    }

    /**
     * 停止声音识别
     *
     * @param isUserStop 是否用户主动停止
     */
    private void stopMusicHunter(boolean isUserStop) {
        // isUserStop is passed straight to musicHunter.cancel and later decides the record type in
        // onCancel.
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "stopMusicHunter isUserStop:" + isUserStop);
        }
        subFragments[currentPage].showStartPrompt();
        musicHunter.cancel(isUserStop);
    }


    private void setRecordState(@IdentifyState int state) {
        // Keeps the field and the active child's displayed state in step.
        this.state = state;
        subFragments[currentPage].setSource(state);
    }

    /**
     * 在事件对应的页面时开始识别，否则切换到该页面
     */
    public void onEventMainThread(ResultState resultState) {
        // A null event starts on the current page; otherwise status is read as a page index. For
        // example, with page 0 shown and status 1, tab 1 is selected and no recognition starts.
        if (resultState == null || currentPage == resultState.status) {
            startIdentify();
        } else {
            if (getSwipeDelegate() != null) {
                getSwipeDelegate().selectTab(resultState.status, false);
            }
        }
    }

    /**
     * 收到事件后停止正在进行的识别
     */
    public void onEventMainThread(FavoriteFlag flag) {
        // A null flag counts as a non-user stop.
        boolean enabled = flag != null ? flag.enabled : false;
        stopMusicHunter(enabled);
    }

    /**
     * 暂停音乐播放
     */
    private void pausePlayback() {
        // wasPlaying is recorded before pausing, from the FM service in FM mode or from the song
        // service otherwise; fmId stays -1 in song mode.
        if (!playbackSaved) {
            playbackSaved = true;
            if (KGFmPlaybackServiceUtil.isFmMode()) {
                wasPlaying = KGFmPlaybackServiceUtil.isPlaying();
                fmId = KGFmPlaybackServiceUtil.getCurrentRadioId();
                if (KGFmPlaybackServiceUtil.isPlaying())
                    KGFmPlaybackServiceUtil.pauseKGFm();
            } else {
                savedMusic = new KGMusic();
                savedMusic.setSongName(PlaybackServiceUtil.getCurrentSongName());
                savedMusic.setAlbum(PlaybackServiceUtil.getArtistName());
                savedMusic.setFileHash(PlaybackServiceUtil.getCurrentHash());
                wasPlaying = PlaybackServiceUtil.isPlaying();
                if (PlaybackServiceUtil.isPlaying())
                    PlaybackServiceUtil.pause();
            }
        }
    }

    /**
     * 恢复音乐播放
     */
    private void resumePlayback() {
        // Resumes only when the same item is still current (same artist and hash, or same FM radio
        // id in FM mode), it was playing before, sliding is active and playback is not blocked.
        // Any null artist or hash blocks the song branch.
        if (playbackSaved) {
            if (fmId == -1) {
                String album = PlaybackServiceUtil.getArtistName();
                String fileHash = PlaybackServiceUtil.getCurrentHash();
                if (savedMusic != null && album != null && fileHash != null && album.equals(savedMusic.getAlbum()) && fileHash.equals(savedMusic.getFileHash()) && wasPlaying && slideActive && !playbackBlocked)
                    PlaybackServiceUtil.play();
            } else {
                if (KGFmPlaybackServiceUtil.isFmMode() && fmId == KGFmPlaybackServiceUtil.getCurrentRadioId() && wasPlaying && slideActive && !playbackBlocked)
                    KGFmPlaybackServiceUtil.playKGFm();
            }
        }
    }

    /**
     * 保存没有识别出歌曲的记录
     */
    private void handleRecognizeResult(String file, int resultType) {
        // Saves the recording, when there is one, as result type 0, then settles the pending
        // earlier record. If that record's type is 1, a failure update is queued; otherwise the
        // pending fields are simply cleared.
        if (file != null) {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "" + file);
            }
            ThreadUtil2.execute(new SaveRecordTask(MusicHunterRecord.createRecord(startTime, file, 0, resultType)));
        } else {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "识别失败已有录音失败");
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "tempId: " + tempId);
        }
        //更新数据库中上次的记录
        if (tempId > 0) {
            if (tempResultType == 1) {
                // The task reads tempId when it runs on the worker thread, not when it is queued
                // here.
                ThreadUtil2.execute(new UpdateResultTypeTask(false));
            } else {
                tempId = -1;
                tempResultType = -1;
            }
        }
    }

    private void onSongsRecognized(long consumingTime, List<KGSong> list, String file, int resultType) {
        // The parser's list can be empty even when the raw response had songs; nothing is saved in
        // that case.
        if (list.size() == 0) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "request time: " + (consumingTime - firstSliceTime));
        }
        // Worked example: consumingTime minus firstSliceTime = 2345 ms gives 2345 / 100 = 23, then
        // 23 / 10.0 = 2.3 seconds.
        elapsedSeconds = (consumingTime - firstSliceTime) / 100 / 10.0;
        FeesDataUpdater.newTaskFactory().insertTask(list.get(0)).execute();
        // Only the first song is sent to the fees updater and stored.
        ArrayList<KGSong> songList = new ArrayList<KGSong>(1);
        songList.add(list.get(0));
        //保存识别结果
        ThreadUtil2.execute(new InsertRecordTask(songList, file, resultType));

    }

    /**
     * Copies the song list into its own list. startTime and elapsedSeconds are read from the outer
     * fragment when the task runs, not when it is created.
     */
    class InsertRecordTask implements Runnable {

        ArrayList<KGSong> songs = new ArrayList<KGSong>();
        String file;
        int resultType;

        public InsertRecordTask(ArrayList<KGSong> songs, String file, int resultType) {
            this.songs.addAll(songs);
            this.file = file;
            this.resultType = resultType;
        }

        @Override
        public void run() {
            List<MusicHunterRecord> musicHunters = MusicHunterRecord.createRecords(songs, startTime, elapsedSeconds);
            synchronized (dbLock) {
                for (MusicHunterRecord record : musicHunters) {
                    //如果之前识别过这首歌，先删除数据库，再重新插入
                    if (MusicHunterDao.hasRecord(record)) {
                        if (DebugLog.isDebug) {
                            DebugLog.d(logTag, "containsRecorded");
                        }
                        MusicHunterDao.deleteRecordItem(record);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d(logTag, "insertSingleRecord");
                    }
                    MusicHunterDao.insertRecord(record);
                }
            }

            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "tempResultType:" + tempResultType);
            }
            //更新数据库上次的记录
            if (tempId > 0 && tempResultType != 2) {
                ThreadUtil2.execute(new UpdateResultTypeTask(true));
            }
            // With no recording file, only the song rows are written.
            if (file == null) {
                return;
            }
            //识别成功的保存记录
            saveRecord(MusicHunterRecord.createRecord(startTime, file, 2, resultType));

        }
    }


    /**
     * A null path does nothing; any exception is swallowed and logged only in debug builds.
     */
    class DeleteFileTask implements Runnable {
        String file;

        public DeleteFileTask(String file) {
            this.file = file;
        }

        @Override
        public void run() {
            try {
                if (file == null) {
                    return;
                }
                File tempFile = new FileHelper2(file);
                if (tempFile.exists()) {
                    FileUtils.deleteFile(tempFile);
                }
            } catch (Exception e) {
                if (DebugLog.isDebug)
                    DebugLog.e(logTag, "");
            }
        }
    }

    /**
     * The new count is the existing count of the target type plus one; for example, four type-2
     * rows give 5 on success. Afterwards the pending fields are cleared.
     */
    class UpdateResultTypeTask implements Runnable {

        boolean sucess = false;

        public UpdateResultTypeTask(boolean success) {
            this.sucess = success;
        }

        @Override
        public void run() {
            int resultType = sucess ? MusicHunterDao.getResultTypeCount(2) + 1 : MusicHunterDao.getResultTypeCount(0) + 1;
            MusicHunterDao.updateRecord(tempId, sucess, resultType);
            tempId = -1;
            tempResultType = -1;
        }
    }

    /**
     * Moves saveRecord off the main thread.
     */
    class SaveRecordTask implements Runnable {

        MusicHunterRecord record;

        public SaveRecordTask(MusicHunterRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            saveRecord(record);
        }
    }

    /**
     * The path comparison calls toLowerCase on record.getSavePath(), so callers pass a non-null
     * path; every caller here checks for it first.
     */
    private void saveRecord(MusicHunterRecord record) {
        //插入一条数据
        synchronized (dbLock) {
            ArrayList<MusicHunterRecord> records = MusicHunterDao.getHistoryRecords();
            if (records != null) {
                //避免重复插入相同录音文件的记录
                int size = records.size();
                // Scans from the last history entry back; a case-insensitive path match returns at
                // once, which also skips the pruning below.
                for (int i = size - 1; i >= 0; i--) {
                    if (records.get(i).getSavePath() != null
                            && records.get(i).getSavePath().toLowerCase().equals(record.getSavePath().toLowerCase())) {
                        return;
                    }
                }
            }

            // Numbers the record within its result type; for example, three existing type-0 rows
            // give 4.
            int resultType = MusicHunterDao.getResultTypeCount(record.getResultType()) + 1;
            record.setResultTypeCount(resultType);
            MusicHunterDao.insertRecord(record);
        }
        //删除查询到的旧记录及其文件
        ArrayList<MusicHunterRecord> records = MusicHunterDao.getRecordsPage(50);
        if (records != null && records.size() > 0) {
            for (MusicHunterRecord deleteRecord : records) {
                //先删除文件
                if (deleteRecord.getSavePath() != null) {
                    try {
                        FileHelper2 deleteFile = new FileHelper2(deleteRecord.getSavePath());
                        if (deleteFile.exists()) {
                            FileUtils.deleteFile(deleteFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            //再删除数据库
            MusicHunterDao.deleteRecords(records);
        }
    }

    /**
     * The lock is not reference counted, so one release ends it however many times it was
     * acquired.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Created lazily on the first acquireWakeLock call.
     */
    private PowerManager.WakeLock wakeLock = null;

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "kugou_viper_screen_on");
            wakeLock.setReferenceCounted(false);
        }
        if (wakeLock.isHeld()) {
            return;
        }
        wakeLock.acquire();
    }

    /**
     * The flags change only when this fragment is the current one, but the wake lock is acquired
     * in every case.
     */
    private void updateScreenOnState() {
        if (getCurrentFragment() instanceof ViperAudioIdentifyFragment) {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "onFragmentResume");
            }
            UserVipHelper.setFlag10188(ViperAudioIdentifyFragment.this.isResumed());
            if (currentPage == 0) {
                UserVipHelper.setFlag10191(true);
            }
        }
        acquireWakeLock();
    }

    /**
     * Called from both pause paths, so the flag and wake lock follow either lifecycle.
     */
    private void releaseScreenOnState() {
        UserVipHelper.setFlag10188(false);
        releaseWakeLock();
    }

    @Override
    public void onFragmentResume() {
        updateScreenOnState();
        if (getDelegate() != null) {
            getDelegate().setPlayingBarVisible(false);
        }
        super.onFragmentResume();
    }

    @Override
    public void onResume() {
        updateScreenOnState();
        super.onResume();
        refreshFloatBallSwitch();
        if (AudioSettingsPreferences.getInstance().isIdentifyBallOpen()) {
            FloatForegroundService.startForegroundCompat(getActivity());
        }
    }

    @Override
    public void onPause() {
        releaseScreenOnState();
        super.onPause();
    }

    @Override
    public void onFragmentPause() {
        releaseScreenOnState();
        super.onFragmentPause();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        switchPage(i);

        if (i == 1) {
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_520283));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onTabReselected(int i) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //发送广播，标识声音识别界面已退出
        BroadcastUtils.send(new KGIntent("com.zaltatro.viper.action.music_identify_stop_identify"));
        UserVipHelper.setFlag10191(false);
        releaseWakeLock();
        elapsedSeconds = 0;

        musicHunter.quit();

        BroadcastUtils.unregisterAll(resultReceiver);

        resumePlayback();

        EventBus.getDefault().unregister(this);

        PMonitorManager.enterOrExitScenePage("", false, true);
    }

    /**
     * Only used for postDelayed in onActivityCreated; onFragmentMessage handles nothing.
     */
    private static class MessageHandler extends WeakHandlers.WeakFragmentHandler<ViperAudioIdentifyFragment> {


        public MessageHandler(ViperAudioIdentifyFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onFragmentMessage(ViperAudioIdentifyFragment fragment, Message msg) {

        }

    }

    /**
     * Receives MusicHunter's events and maps them to IdentifyState changes on the active child,
     * toasts and record saving.
     */
    private class MusicHunterCallback implements IMusicHunterEvent {
        @Override
        public void onInitFailure(int error) {
            // Init failures share the recording-error path below.
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "" + error);
            }
            onRecordError(error);
        }

        @Override
        public void onMusicHunterStart() {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "听歌识曲开始启动 onMusicHunterStart");
            }
            // Pauses anything still playing without touching the snapshot, and restarts startTime
            // so onCancel's 2-second check counts from the recorder's start.
            setRecordState(IdentifyState.RUNNING);
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            }
            if (KGFmPlaybackServiceUtil.isPlaying()) {
                KGFmPlaybackServiceUtil.pauseKGFm();
            }
            startTime = System.currentTimeMillis();
        }

        /**
         * @param savePath     录音文件路径
         * @param recordSource 录音类型
         * @param isUserStop   用户主动停止
         */
        @Override
        public void onCancel(String savePath, int recordSource, boolean isUserStop) {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "onCancel savePath:" + savePath + " recordType:" + recordSource + " isUserStop:" + isUserStop);
            }
            // A saved record is typed 0 for a user stop and 1 otherwise.
            setRecordState(IdentifyState.NOT_START);
            subFragments[currentPage].showStartPrompt();
            if (isUserStop) {
                subFragments[currentPage].sendStopIntent();
            }

            //没有待更新的记录时，保存超过2秒的录音，否则删除录音文件
            if (tempId <= 0) {
                if (System.currentTimeMillis() - startTime > 2000 && savePath != null && new FileHelper2(savePath).exists()) {
                    ThreadUtil2.execute(new SaveRecordTask(MusicHunterRecord.createRecord(startTime, savePath, isUserStop ? 0 : 1, recordSource)));
                } else {
                    ThreadUtil2.execute(new DeleteFileTask(savePath));
                }
            }
        }

        @Override
        public void onRecognizeOnline() {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "onRecognizeOnline");
            }
        }

        @Override
        public void onRecordError(int error) {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "onRecordError recordType:" + error);
            }
            // Sets FAIL, stops as a non-user stop, tells the child to stop and shows the
            // cannot-record toast.
            setRecordState(IdentifyState.FAIL);
            stopMusicHunter(false);
            subFragments[currentPage].sendStopIntent();
            showToast(R.string.audio_identifying_cant_record_tip);
        }

        @Override
        public void onNoStorage() {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "onNoStorage");
            }
            // Same sequence as a recording error, with the no-storage message.
            setRecordState(IdentifyState.FAIL);
            stopMusicHunter(false);
            subFragments[currentPage].sendStopIntent();
            showToast(R.string.audio_identify_no_storage);
        }

        @Override
        public void onStop(int miniTimes) {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "onStop fingerCount:" + miniTimes);
            }
            // Only resets the state; no record is saved here.
            setRecordState(IdentifyState.NOT_START);
        }

        @Override
        public void onRecordVolumeSize(double volumeSize, boolean isCancel) {
        }

        //获取识别结果，songs的数据个数可能是0个
        @Override
        public void onFinish(RecognizeResult recognizeResult, String file, int time, int resultType) {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "" + file + " time:" + time + " recordType:" + resultType);
            }
            // SUCCESS is set whether or not songs were found. noResult comes from the raw
            // response, while songs comes from the parser, and the time is taken before parsing.
            setRecordState(IdentifyState.SUCCESS);
            stopMusicHunter(false);

            NetSongResponse netSongResponse = recognizeResult != null ? recognizeResult.getResponse() : null;
            boolean noResult = netSongResponse == null || netSongResponse.getSongs() == null || netSongResponse.getSongs().size() == 0;

            long consumingTime = System.currentTimeMillis();

            final ArrayList<KGSong> songs = RecognizeResultParser.parseRecognizeResult(recognizeResult);

            if (noResult) {
                if (DebugLog.isDebug) {
                    DebugLog.d(logTag, "没有识别结果");
                }
                handleRecognizeResult(file, resultType);
            } else {
                onSongsRecognized(consumingTime, songs, file, resultType);
            }


            // Runs for both branches, so the child may receive an empty list; elapsedSeconds is
            // not recomputed when there is no result.
            subFragments[currentPage].openResultFragment(songs, file, time, resultType, elapsedSeconds, startTime);

        }

        @Override
        public void onNetError(RecognizeResult hunterResult) {
            if (DebugLog.isDebug) {
                DebugLog.d(logTag, "onNetError");
            }
            // hunterResult is dereferenced, so it must be non-null. When isFromFC is true the
            // method returns without changing state or stopping recognition.
            if (hunterResult.isFromFC()) {
                return;
            }
            setRecordState(IdentifyState.FAIL);
            stopMusicHunter(false);
            subFragments[currentPage].sendStopIntent();
            ToastUtils.showError(getContext(), R.string.network_error);
        }

        /**
         * 第一片录音已发送
         */
        @Override
        public void onFirstSliceSend() {
            // Sets the base time for elapsedSeconds and hands the same timestamp to the child.
            firstSliceTime = System.currentTimeMillis();
            subFragments[currentPage].startIdentify(firstSliceTime);
        }

        @Override
        public void onVolumeChanged(double maxVolumeSought) {

        }

    }
}
