/*
 * Runs a music-scan screen. It starts a scan through the shared ScanUtil instance, or joins one
 * already running, and animates progress while the scan runs. It then shows a folder-selection
 * result panel and writes the user's choices to the local music database. Three handlers split the
 * work: ScanStartHandler on the work looper launches the scan, ScanUiHandler on the main looper
 * polls progress every 100 ms and renders results, and SubmitHandler on the work looper reloads
 * folders after the scan-over broadcast and later saves the selection. Local broadcasts report
 * special files and the end of the scan. EventBus events move songs between the deleted-song map
 * and the folder list, and a finishPending handshake closes the page only after submitting ends.
 */
package com.zaltatro.android.scan.activity;

import com.zaltatro.framework.events.EventBusKeys;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.download.DownloadUtils;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.android.scan.adapter.ScanFolderListAdapter;
import com.zaltatro.android.scan.widget.ScanExitDialog;
import com.zaltatro.android.scan.widget.ScanningView;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.fm.views.KGTextView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.scan.ScanFolderMonitor;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.framework.statistics.scan.ScanSourceTracker;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 音乐扫描界面
 */
public class ScanFragment extends DelegateActivity
	implements View.OnClickListener, TitleBarDelegate.BackListener, ScanFolderListAdapter.MenuListener {

	/**
	 * Extra read in onCreate and again in ScanStartHandler: 0 calls scanAllAudios, 1 calls
	 * scanPathList, and any other value starts no scan.
	 */
	public static final String KEY_SCAN_TYPE = "key_scan_type";
	/**
	 * Extra read into canJumpLocal; when false, submitting saves the selection without opening the
	 * local music page.
	 */
	public static final String KEY_CAN_JUMP_LOCAL_PAGE = "key_can_jump_local_page";
	private static final String TAG = "ScanFragment";

	private ScanUiHandler uiHandler;
	private ScanStartHandler startHandler;
	/**
	 * Shared scanner instance. The listener is added in onCreate and removed in onDestroy, and its
	 * counters feed every count shown on this page.
	 */
	private ScanUtil scanUtil;
	private int scanType;
	/**
	 * Filled from the "scan_paths" extra on the work looper by ScanStartHandler and replaced by an
	 * empty list when that extra is missing. It is null until then, so every reader on the main
	 * thread checks for null first.
	 */
	private ArrayList<String> scanPaths;
	private ScanFolderListAdapter folderAdapter;
	private TextView percentText;
	private TextView pathLabel;
	private TextView pathText;
	private TextView scanNumText;
	private TextView filteredSongText;
	private ProgressBar progressBar;
	private TextView specialSongText;
	private View specialSongContainer;
	private ScanningView scanningView;
	private View resultLayout;
	private LinearLayout topLayout;
	private TextView selectNumberText;
	private TextView addButton;
	private ListView selectList;
	private TextView numProgressText;
	/**
	 * Plays the tip slide-in, hold and slide-out sequence built in startTipAnimation; onDestroy
	 * cancels it if it is still running.
	 */
	private AnimatorSet tipAnimator = new AnimatorSet();
	/**
	 * Dismissed by updateScanResult once the result has at least one folder.
	 */
	private ScanExitDialog scanDialog;

	/**
	 * Filled by loadFolderNames from ScanUtil.getConfigFolders, keyed by folder path.
	 */
	private Map<String, String> folderNameMap = new HashMap<String, String>(4);
	/**
	 * Passed in full to scanUtil.setCompetitorFolders after loadFolderNames fills it.
	 */
	private ArrayList<String> folderPaths = new ArrayList<String>();
    // 保存每次扫描特殊文件的列表
	private ArrayList<SpecialFileInfo> specialFiles = new ArrayList<SpecialFileInfo>();
	private View selectLayout;
	private CheckBox selectIcon;
	private TextView songNumText;
	private KGTextView deleteSongView;
	private Button scanControlButton;
	/**
	 * OK stops the scan and calls super.finish() directly, so it skips the overridden finish() and
	 * with it finishScan's clearing of special files.
	 */
	private ButtonDialog.ButtonCallback exitDialogListener = new ButtonDialog.ButtonCallback() {
		@Override
		public void onOKButtonClick(Bundle bundle) {
			scanUtil.stopScan();
			ScanFragment.super.finish();
		}

		@Override
		public void onCancelButtonClick(Bundle bundle) {
		}
	};

	/**
	 * Built on getWorkLooper(), so its database and folder-reload work stays off the main thread.
	 */
	private SubmitHandler opHandler = null;
	/**
	 * Becomes true when the special-file count broadcast arrives. After that, MSG_FOLDERS_RELOADED
	 * keeps the list trimmed by the broadcasts instead of reloading it from the service, and
	 * updateScanResult keeps unselectedFolders instead of reseeding it from saved excluded
	 * folders.
	 */
	private boolean specialFileUpdated = false;
	/**
	 * Read from the "from_type" extra. It is forwarded to the special result page, and the value 0
	 * enables close tracking in onBackClick.
	 */
	private int fromType = 0;
	/**
	 * getStringExtra gives null when the extra is absent, so the initial "" is replaced by null in
	 * that case.
	 */
	private String sourcePath = "";
	public static final String KEY_SCAN_SOURCE_PATH = "key_scan_source_path";
	// 是否可以跳转到本地音乐中
	private boolean canJumpLocal = true;
	/**
	 * Static and shared by every instance. It holds the "startTime" extra or, when that is 0,
	 * elapsedRealtime at creation, and updateScanResult uses it as the APM start.
	 */
	public static long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // 打开扫描页面的动画
        getActivity().overridePendingTransition(R.anim.kg_scan_open_enter,
                R.anim.comm_activity_open_exit);
	    // The layout must be set before initViews looks up views by id.
	    setContentView(R.layout.scanning_activity);
	    // Built on the thread running onCreate (the main thread), so every UI message it handles
	    // may touch views.
	    uiHandler = new ScanUiHandler(this);
	    opHandler = new SubmitHandler(getWorkLooper());
	    // Read early so the value exists before the delayed start; ScanStartHandler reads it again
	    // when the scan actually starts.
	    scanType = getIntent().getIntExtra(KEY_SCAN_TYPE, 0);
	    canJumpLocal = getIntent().getBooleanExtra(KEY_CAN_JUMP_LOCAL_PAGE, true);

	    // initTitle enables the title delegate, and the getTitleDelegate calls that follow depend
	    // on it.
	    initTitle();
	    getTitleDelegate().setTitleRes(R.string.title_scan);
	    getTitleDelegate().setSearchVisible(false);
	    getTitleDelegate().setBackListener(this);
	    initViews();

	    // 根据扫描状态，更新UI
	    scanUtil = ScanUtil.getInstance(getApplicationContext());
	    // Registered before the state check, so scan start and stop callbacks post progress or
	    // stop messages to uiHandler from here on.
	    scanUtil.addListener(scanListener);
	    // With no scan running, counters are reset, config folders are loaded, the bar is zeroed,
	    // and the start is queued 300 ms later on the work looper. A scan that is already running
	    // is joined by starting the 100 ms progress loop.
	    if (!scanUtil.isScanActive()) {
	        scanUtil.resetCounters();
	        loadFolderNames();
	        // Removing before sending leaves at most one pending init message.
	        uiHandler.removeMessages(ScanUiHandler.MSG_SCAN_INIT_PROGRESS);
	        uiHandler.sendEmptyMessage(ScanUiHandler.MSG_SCAN_INIT_PROGRESS);
            startHandler = new ScanStartHandler(getWorkLooper());
            // onDestroy removes this delayed start if the page closes before it fires.
            startHandler.sendEmptyMessageDelayed(ScanStartHandler.MSG_START_SCAN, 300);
        } else {
            // 已经在扫描状态，直接转发扫描进度
            uiHandler.sendEmptyMessage(ScanUiHandler.MSG_SCAN_PROGRESS);
        }
	    // Must follow initViews, because it binds the adapter to selectList.
	    initFolderList();
	    scanDialog = new ScanExitDialog(getActivity(), exitDialogListener);

        // The three actions handled in scanReceiver; onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.update_scaned_special_file_num");
        filter.addAction("com.zaltatro.viper.action.scaned_special_file_over");
        filter.addAction("com.zaltatro.viper.scan_over");
        BroadcastUtils.registerLocal(scanReceiver, filter);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(this, EasyTraceIds.SCAN_PAGE_ENTER));
        getTitleDelegate().setSearchVisible(false);
        fromType = getIntent().getIntExtra("from_type", 0);
        sourcePath = getIntent().getStringExtra(KEY_SCAN_SOURCE_PATH);
        ScanSourceTracker.setSourcePath(sourcePath);
        // A zero extra means no start time was handed over, so creation time is used instead.
        startTime = getIntent().getLongExtra("startTime", 0);
        if (startTime == 0)
            startTime = SystemClock.elapsedRealtime();
        // Registration lets the onEventMainThread methods receive events; onDestroy unregisters
        // from the default EventBus.
        EventBusKeys.register(getClassLoader(), getClass().getName(), this);
	}

    /**
     * Runs on every focus change, gained or lost. Until ScanningView reports finished, it prepares
     * and restarts the scan animation 300 ms later and redraws the count with percent 0, which
     * takes the smoothing branch of buildCountText.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!scanningView.isFinished()) {
        	// 启动扫描动画
            scanningView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanningView.prepareScanAnimation();
                    scanningView.startScanAnimation();
                    scanNumText.setText(ScanUiHandler.buildCountText(ScanFragment.this, false, scanNumText, 0));
                    numProgressText.setVisibility(View.GONE);
                }
            }, 300);
        }
    }

    /**
     * The adapter starts from LocalMusicManager.folderEntries; updateFolderAdapter later replaces
     * its data with the filtered result list.
     */
    private void initFolderList() {

        folderAdapter = new ScanFolderListAdapter(selectList, context, LocalMusicManager.folderEntries, 0, this);
        selectList.setAdapter(folderAdapter);
        selectList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Toggles the tapped row, then refreshSummary recounts the selection and rebuilds
     * unselectedFolders.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            folderAdapter.toggleChecked(view);
            refreshSummary();
        }
    };

	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Count update: sets specialFileUpdated, drops already-scanned entries from
			// specialFiles by index, adds the count to the reported and success counters, and
			// refreshes the special entry.
			if (action.equals("com.zaltatro.viper.action.update_scaned_special_file_num")) {
				specialFileUpdated = true;
			    int specialFileNum = intent.getIntExtra("special_file_num", 0);
                // 特殊文件列表，根据序号删除已经被扫描的
                ArrayList<Integer> specialFileIndexes = (ArrayList<Integer>) intent
                        .getSerializableExtra("special_file_list");
                if (specialFileIndexes != null
                        && specialFileIndexes.size() > 0) {
                    // Walks the index list from last to first. With ascending indexes this removes
                    // the largest first, so the smaller ones still point at the same entries; for
                    // example, indexes [1, 3] on five files remove index 3 and then index 1.
                    for (int i = specialFileIndexes.size() - 1; i >= 0; i--) {
                        // An index is applied only while specialFiles has more than i entries and
                        // the index itself is inside the list; other indexes are skipped.
                        if (specialFiles.size() > i) {
                            int index = specialFileIndexes.get(i);
                            if (index < specialFiles.size()) {
                            	// index is a primitive int, so this is List.remove(int), which
                            	// removes by position and not by object.
                            	specialFiles.remove(index);
                            }
                        }
                    }
                }
                // Both counters include special files, so the toast in onDestroy and the success
                // counts shown later count them.
                scanUtil.setReportedCount(scanUtil.getReportedCount() + specialFileNum);
                scanUtil.setSuccessCount(scanUtil.getSuccessCount() + specialFileNum);
				// Removing first merges several quick updates into one pending refresh.
				uiHandler.removeMessages(ScanUiHandler.MSG_SCAN_RESULT);
				uiHandler.sendEmptyMessage(ScanUiHandler.MSG_SCAN_RESULT);
            } else if (action.equals("com.zaltatro.viper.action.scaned_special_file_over")) {
				uiHandler.removeMessages(ScanUiHandler.MSG_SCAN_RESULT);
				specialFiles.clear();
				uiHandler.sendEmptyMessage(ScanUiHandler.MSG_SCAN_RESULT);
            } else if (action.equals("com.zaltatro.viper.scan_over")) {
                int animTime = scanningView.getAnimDelayTime();
                uiHandler.sendEmptyMessageDelayed(
                        ScanUiHandler.MSG_SCAN_OVER,
                        animTime > 0 ? animTime : 0);
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, String.format("animTime %d", animTime));
                }
            }
		}
	};
	/**
	 * Read from the "use_filter" extra by ScanStartHandler and passed to both scan calls.
	 */
	private boolean useFilter = false;
	/**
	 * Every callback only posts to uiHandler, so view work runs on its main looper. onScanComplete
	 * restarts the polling loop to draw the final progress, and onScanProgress is empty because
	 * progress is polled.
	 */
	private ScanUtil.ScanListener scanListener = new ScanUtil.ScanListener() {

		@Override
		public void onScanStart() {
		    uiHandler.sendEmptyMessage(ScanUiHandler.MSG_SCAN_PROGRESS);
		}

		@Override
		public void onScanStop() {
		    uiHandler.sendEmptyMessage(ScanUiHandler.MSG_SCAN_STOPED);
		}

		@Override
		public void onScanComplete(int type) {
            uiHandler.sendEmptyMessage(ScanUiHandler.MSG_SCAN_PROGRESS);
        }

		@Override
		public void onScanProgress(int count, int filteredCount, int specialCount) {
		}

	};

    /* 需要excludeFolder */
    private ArrayList<LocalMusic> cancelSongs = new ArrayList<LocalMusic>();
    /**
     * Paths of unchecked folders. collectUnselectedFolders rebuilds it from the adapter,
     * updateScanResult may seed it from saved excluded folders, and submitting saves it.
     */
    private ArrayList<String> unselectedFolders = new ArrayList<String>();

	/**
	 * Rebuilds the result panel text from the adapter and scannedSongsByFolder. It runs after
	 * every selection change, every songs-changed event and every result load.
	 */
	protected void refreshSummary() {
		// The deleted-songs link shows only while some scanned folder still holds deleted songs,
		// and its number is the total across all folders.
		if (scannedSongsByFolder.size() > 0) {
			deleteSongView.setVisibility(View.VISIBLE);
			deleteSongView.setOnClickListener(this);
			deleteSongView.setText(allScannedSongs().size() + "首已被你删除的歌曲");
		} else {
			deleteSongView.setVisibility(View.GONE);
		}

		songNumText.setText(getString(R.string.had_scaned_songs_num, getScannedCount()));

        int numFoldersSelected = folderAdapter.getCheckedFolderCount();
		selectNumberText.setText(getString(R.string.scan_result_has_selected_folder, numFoldersSelected));
        int numSongsSelected = folderAdapter.getCheckedSongCount();
        addButton.setText(getString(R.string.scan_result_add_to_local_num,
                numSongsSelected));

        int n = folderAdapter.getCheckedFolders().size();
        // The select-all box is checked only when the adapter's checked count equals the size of
        // its checked-folder map and that map is not empty; 3 of 3 checks it, while 0 of 0 leaves
        // it unchecked.
        if (numFoldersSelected == n && n > 0) {
            selectIcon.setChecked(true);
        } else {
        	selectIcon.setChecked(false);
        }

        /* 需要excludeFolder */
        collectUnselectedFolders();
	}

	/**
	 * Clears the list and adds each map key whose value is false. Values must be non-null, because
	 * each one is unboxed.
	 */
	private void collectUnselectedFolders() {
		Map<String, Boolean> folderChecked = folderAdapter.getCheckedFolders();
		unselectedFolders.clear();
		for (String folderPath: folderChecked.keySet()) {
			if (!folderChecked.get(folderPath)) {
				unselectedFolders.add(folderPath);
			}
		}
	}

	/**
	 * Passes null to enableTitleDelegate; initDelegates must follow it before the delegate is
	 * used.
	 */
	private void initTitle() {
		enableTitleDelegate(null);
		initDelegates();
	}

	/**
	 * Deleted songs that lie outside every scan path, collected by groupScannedSongs. The list is
	 * created lazily and may stay null, and submitting resets their delete flag together with the
	 * grouped songs.
	 */
	private ArrayList<LocalMusic> extraSongs;

	/**
	 * Songs of filterFiles grouped by parent path, built by reloadScannedSongs and extended by
	 * addSongsToScanned. updateScanResult and collectSongsToAdd read it.
	 */
	Map<String, ArrayList<LocalMusic>> songsByFolder = new HashMap<String, ArrayList<LocalMusic>>();

	/**
	 * Flattens scannedSongsByFolder into a new list on each call, so callers can add to the result
	 * without changing the map.
	 */
	private ArrayList<LocalMusic> allScannedSongs() {
		ArrayList<LocalMusic> allScannedSongs = new ArrayList<LocalMusic>();
		for (String path : scannedSongsByFolder.keySet()) {
			allScannedSongs.addAll(scannedSongsByFolder.get(path));
		}
		return allScannedSongs;
	}

	/**
	 * Deleted songs inside the scan scope, keyed by parent path. removeScannedSong drops emptied
	 * keys, so a size above zero means at least one deleted song remains.
	 */
	private HashMap<String, ArrayList<LocalMusic>> scannedSongsByFolder = new HashMap<String, ArrayList<LocalMusic>>();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the tip sequence so its update listeners no longer move heguiTipText after
		// destroy.
		if (tipAnimator.isRunning()) {
			tipAnimator.cancel();
		}
		// A manual scan stops when the page goes away, while an auto scan keeps running.
		if (!scanUtil.isAutoScan()) {
			scanUtil.stopScan();
		}
		if (DebugLog.isDebug) {
			DebugLog.d("scan_empty", "isAutoScan : " + scanUtil.isAutoScan() + "  isScaning : " + scanUtil.isScanActive());
		}
		// startHandler exists only when this page started the scan, so it is checked for null
		// before pending starts are dropped.
		ScanStartHandler handler = startHandler;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// Drops queued progress ticks and delayed results; messages that were already queued also
		// check isFinishing before touching views.
		uiHandler.removeCallbacksAndMessages(null);
		try {
			BroadcastUtils.unregisterReceiver(scanReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reports how many songs the scan added, including the special files added through the
		// broadcast.
		if (scanUtil.getReportedCount() > 0) {
			showToast("已新增" + scanUtil.getReportedCount() + "首音乐至本地音乐");
		}
		scanUtil.removeListener(scanListener);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Static, and it holds the page through a weak reference, so pending messages do not keep a
	 * closed page alive. Every message is ignored once the page is gone or finishing. Its buffer
	 * and counters live only as long as this handler instance.
	 */
	private static class ScanUiHandler extends Handler {
        public static final int MSG_SCAN_PROGRESS = 2;
        public static final int MSG_FOLDERS_RELOADED = 3;
        public static final int MSG_SCAN_RESULT = 4;
        public static final int MSG_SCAN_STOPED = 5;
        public static final int MSG_SCAN_OVER = 7;
        private static final int MSG_SHOW_RESULT = 8;
		private static final int MSG_SCAN_INIT_PROGRESS = 9;

		private final WeakReference<ScanFragment> activityRef;
		/**
		 * Buffer of found song names shown one at a time; new names are dropped once it holds 30
		 * or more while the scan is active.
		 */
		private List<String> pendingSongNames = new ArrayList<String>();
		/**
		 * Counts progress ticks that had a name, so names are shown on every other such tick.
		 */
		private int frameCounter = 0;
		/**
		 * Guards MSG_SHOW_RESULT, so the result panel slides in only once per handler.
		 */
		private boolean resultShown = false;
		/**
		 * Guards the special-entry slide animation and its tracking, so both happen only the first
		 * time.
		 */
		private boolean specialAnimShown = false;

		public ScanUiHandler(ScanFragment activity) {
			activityRef = new WeakReference<ScanFragment>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			ScanFragment activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
				case MSG_SCAN_PROGRESS:
					// Each tick takes the next found file name; a tick with no name only
					// reschedules itself.
					String scannedSongName = activity.scanUtil.nextFoundFile();
					if (!TextUtils.isEmpty(scannedSongName)) {
					    // 更新百分比
					    int percent = activity.scanUtil.getProgress(activity.scanType);
				        if (DebugLog.isDebug)
				            DebugLog.d(TAG,
				                    String.format("getScanPersent %d", percent));
					    // 把扫描过的歌曲放入缓冲区
					    if (pendingSongNames.size() <= 0) {
                            pendingSongNames.add(scannedSongName);
                        } else {
                            if (!TextUtils.equals(pendingSongNames.get(pendingSongNames
                                    .size() - 1), scannedSongName)) {
                                if (pendingSongNames.size() >= 30
                                        && activity.scanUtil.isScanActive()) {
                                    // 缓冲区太多，显示来不及，直接丢弃
                                } else {
                                    pendingSongNames.add(scannedSongName);
                                }
                            }
                        }
					    // 更新显示路径信息
					    String path = activity.scanUtil.getCurrentPath();
					    if (!TextUtils.isEmpty(path)) {
	                        activity.pathText.setText(path);
	                        activity.pathLabel.setText("正在扫描：");
					    } else {
							if (activity.scanPaths != null && activity.scanPaths.size() > 0) {
                                activity.pathText.setText("" + activity.scanPaths.get(0));
                            } else {
                                activity.pathText.setText("../sdcard/..");
                            }
						    activity.pathLabel.setText("正在扫描：");
					    }

					    activity.percentText.setText("扫描中 " + percent + "%");
					    activity.progressBar.setProgress(percent);
					    // 更新已扫描歌曲数
					    activity.scanNumText.setText(buildCountText(
					            activity, false, activity.scanNumText,
					            percent));

					    // Once the scan is inactive and above 90 percent, each tick takes the
					    // newest buffered name from the end. Otherwise one name is taken from the
					    // head on even ticks, which is every 200 ms at the 100 ms rate.
					    if (!activity.scanUtil.isScanActive() && percent > 90) {
					        if (!TextUtils.isEmpty(scannedSongName)) {
					            activity.pathText.setText(scannedSongName);
					        }
					        if (pendingSongNames.size() > 0) {
					            String songName = pendingSongNames.remove(pendingSongNames.size() - 1);
                                if (!TextUtils.isEmpty(songName)) {
                                    activity.pathText.setText(songName);
                                }
                                activity.numProgressText.setText(activity.getString(
	                                    R.string.scan_song_name_format,
	                                    songName));
					        }
					    } else {
					        if (frameCounter % 2 == 0 ) {
	                            if (!TextUtils.isEmpty(scannedSongName)) {
	                                activity.pathText.setText(scannedSongName);
	                            }
	                            if (pendingSongNames.size() > 0) {
	                                String songName = pendingSongNames.remove(0);
	                                if (!TextUtils.isEmpty(songName)) {
	                                    activity.pathText.setText(songName);
	                                }
	                                activity.numProgressText.setText(activity.getString(R.string.scan_song_name_format,
	                                        songName));
	                            }
					        }
					    }
					    frameCounter++;
                    }
                    // The loop reschedules only while the scan is active. After the scan stops,
                    // this tick is the last one, and MSG_SCAN_OVER also removes any pending tick.
                    if (activity.scanUtil.isScanActive()) {
					sendMessageDelayed(obtainMessage(MSG_SCAN_PROGRESS), 100);
					} else {
					    DebugLog.d(TAG,
					            "End: "
					                    + new SimpleDateFormat(
					                            "HH:mm:ss.SSSS")
					                            .format(new Date(System
					                                    .currentTimeMillis())));
					}
					break;
				// Sent by SubmitHandler after LocalMusicManager.reloadFolders, so folderEntries is
				// fresh here. The order is: group deleted songs, build the folder list, refresh
				// the summary, load special files, then show the panel 500 ms later.
				case MSG_FOLDERS_RELOADED:
					if (DebugLog.isDebug)
						DebugLog.e("scan", "MSG_SCAN_OVER");
					pendingSongNames.clear();
					frameCounter = 0;
					groupScannedSongs(activity);
					updateScanResult(activity);
					activity.refreshSummary();
					// Special files come from the service only if no count broadcast has already
					// trimmed the list.
					if (!activity.specialFileUpdated) {
                        activity.specialFiles.clear();
                        ArrayList<SpecialFileInfo> specialFiles = CommonServiceUtil2
                                .getSpecialFiles();
                        if (specialFiles != null) {
                            activity.specialFiles.addAll(specialFiles);
                        }
                    }
					updateSpecialSongEntry(activity);
					removeMessages(MSG_SHOW_RESULT);
					sendEmptyMessageDelayed(MSG_SHOW_RESULT, 500);
					break;
				case MSG_SCAN_RESULT:
					updateSpecialSongEntry(activity);
					break;
				// Stops the animation, asks the work looper to reload folders (which posts
				// MSG_FOLDERS_RELOADED back here), cancels progress ticks, and pins the bar at 100
				// percent.
				case MSG_SCAN_OVER:
					activity.scanningView.stopScanAnimation();
					activity.opHandler.sendEmptyMessage(SubmitHandler.MSG_RELOAD_FINSHED);
					pendingSongNames.clear();
					frameCounter = 0;
					removeMessages(MSG_SCAN_PROGRESS);
					activity.percentText.setText("扫描中 100%");
					activity.progressBar.setProgress(100);
					break;
				// Slides the result panel up from its own height to 0 over 300 ms, sends a local
				// broadcast and records tracking.
				case MSG_SHOW_RESULT:
					if (resultShown) {
						return;
					}
					resultShown = true;
					TranslateAnimation anim = new TranslateAnimation(0, 0,
							activity.resultLayout.getHeight(), 0);
					anim.setDuration(300);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Clearing the finished animation leaves the panel at its laid-out
							// position.
							activity.resultLayout.clearAnimation();
						}
					});

					activity.resultLayout.setVisibility(View.VISIBLE);
					activity.resultLayout.startAnimation(anim);
					BroadcastUtils.send(new Intent("ScanTypeFragment.finsh"));
					BackgroundServiceUtil.trackTask(new EasyTraceTask(
							activity.getActivity(),
							com.zaltatro.framework.statistics.easytrace.EasyTraceIds.SCAN_RESULT_SHOW));
					break;
				case MSG_SCAN_INIT_PROGRESS:
					activity.progressBar.setProgress(0);
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Shows or hides the special entry according to the size of specialFiles. A tap goes
		 * through specialSongSpan, and the slide-in plus its tracking happen only the first time
		 * the entry appears.
		 */
		private void updateSpecialSongEntry(ScanFragment activity) {
			int specialSongCount = activity.specialFiles.size();
			if (specialSongCount > 0) {
			    activity.specialSongText.setText(activity.getString(
                        R.string.scan_result_special_song, specialSongCount));
			    activity.specialSongContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        specialSongSpan.onClick(v);
                    }
                });
				activity.specialSongContainer.setVisibility(View.VISIBLE);
				if (!specialAnimShown) {
			        TranslateAnimation anim = new TranslateAnimation(
                            0, 0, activity.specialSongContainer.getHeight(), 0);
                    anim.setDuration(1000);
                    activity.specialSongContainer.startAnimation(anim);
                    specialAnimShown = true;
					BackgroundServiceUtil.trackTask(new EasyTraceTask(
							activity.getActivity(),
							com.zaltatro.framework.statistics.easytrace.EasyTraceIds.SCAN_SPECIAL_ENTRY_SHOW));
                }
			} else {
                activity.specialSongContainer.setVisibility(View.GONE);
            }
		}

		/**
		 * Builds the final result: success and filtered counts, the unselected folders, the
		 * filter-file groups and the folder list. It then redraws the count as complete and sends
		 * the APM report.
		 */
		private void updateScanResult(ScanFragment activity) {
			activity.scanNumText.setText(activity.getString(
			        R.string.had_scaned_songs_num, activity.scanUtil.getSuccessCount()));
			if (activity.scanUtil.getSkipCount() > 0) {
			    activity.filteredSongText.setVisibility(View.VISIBLE);
			    activity.filteredSongText.setText(activity.getString(
			            R.string.scan_result_filtered_song, activity.scanUtil.getSkipCount()));
			} else {
			    activity.filteredSongText.setVisibility(View.GONE);
			}
			// Until a special-file broadcast arrives, unselected folders start from the excluded
			// folders saved by a previous submit.
			if (!activity.specialFileUpdated) {
                activity.unselectedFolders.clear();
                activity.unselectedFolders.addAll(AudioPlaybackUtils.getExcludedFolders(activity.context));
            }
		    // Must run before the folder loop below, because the loop reads songsByFolder.
		    activity.reloadScannedSongs();
			List<SongEntity> folders = new ArrayList<SongEntity>();
			List<SongEntity> folderToRemove = new ArrayList<SongEntity>();
			if (LocalMusicManager.folderEntries != null) {
				// With no scan paths, every folder entry is kept. Otherwise an entry is kept when
				// a directory scan path is a prefix of its folder path, or when a scan path is a
				// file and songsByFolder holds songs for that folder; for example, directory
				// /sdcard/Music keeps /sdcard/Music/Pop.
				if (activity.scanPaths == null || activity.scanPaths.size() <= 0) {
					folders.addAll(LocalMusicManager.folderEntries);
				} else {
					for (SongEntity entity : LocalMusicManager.folderEntries) {
						for (String scanPath : activity.scanPaths) {
							if (entity != null && scanPath != null && entity.getFolderPath() != null) {
								try {
									File scanPathFile = new FileHelper2(scanPath);
									File folderFile = new FileHelper2(entity.getFolderPath());
									ArrayList<LocalMusic> musics = activity.songsByFolder.get(entity.getFolderPath());
									if (DebugLog.isDebug)
									DebugLog.d(TAG, String.format("path1: [%s]", scanPathFile.getAbsolutePath()));
									if (DebugLog.isDebug)
									DebugLog.d(TAG, String.format("path2: [%s]", folderFile.getAbsolutePath()));
									if ( (scanPathFile.isDirectory() && folderFile.getAbsolutePath().startsWith(scanPathFile.getAbsolutePath()))
										|| (!scanPathFile.isDirectory() && musics != null && musics.size() > 0)
										) {
										if (!folders.contains(entity)) {
											folders.add(entity);
											// Stops checking further scan paths once this entry
											// has been added.
											break;
										}
									}
								} catch (Exception ignore) {}
							}
						}
					}
				}
			}
			// Folders equal to either excluded-folder constant are removed from the result list.
			for (SongEntity songEntity: folders) {
				String folderName = songEntity.getFolderPath();
				if (folderName != null) {
					if (folderName.equals(CommonConstants.EXCLUDED_FOLDER_PRIMARY)
							|| folderName.equals(CommonConstants.EXCLUDED_FOLDER_SECONDARY)) {
						folderToRemove.add(songEntity);
					}
				}
			}
			folders.removeAll(folderToRemove);
			activity.updateFolderAdapter(folders);
			// Select-all and the list appear only when there are folders; otherwise they keep
			// their layout visibility.
			if (folders.size() > 0) {
				activity.resultLayout.findViewById(R.id.scan_select_all_layout).setVisibility(View.VISIBLE);
				activity.selectList.setVisibility(View.VISIBLE);
				activity.scanDialog.dismiss();
			}
			// Stops further ticks first, so the complete count drawn next is not overwritten by
			// the smoothing path.
			activity.uiHandler.removeMessages(MSG_SCAN_PROGRESS);
			activity.scanNumText.setText(buildCountText(activity, true, activity.scanNumText, 100));

			ApmReporter apmReporter = ApmReporter.getInstance();
			apmReporter.startData(ApmDataEnum.APM_SCAN, startTime);
			Bundle bundle = new Bundle();
			// state_1 is "3" for scan type 0 and "4" for any other type, and the report also
			// carries the success count.
			if (activity.scanType == 0) {
				bundle.putString("state_1", "3");
			} else {
				bundle.putString("state_1", "4");
			}
			bundle.putString("sap", "2");
			bundle.putString("sf", "" + activity.scanUtil.getSuccessCount());
			apmReporter.reportBundle(ApmDataEnum.APM_SCAN, bundle);
			apmReporter.recordWithFanxingInfo(ApmDataEnum.APM_SCAN, -2);
		}

		/**
		 * Rebuilds extraSongs and scannedSongsByFolder from the deleted songs in the database,
		 * skipping songs with no file info. A song is in scope if its parent path contains a scan
		 * path or its file path equals one; for example, with "/sdcard/Music", a song in
		 * "/sdcard/Music/Pop" is grouped and one in "/sdcard/Other" goes to extraSongs.
		 */
		private void groupScannedSongs(ScanFragment activity) {
		    if (activity.extraSongs != null) {
		        activity.extraSongs.clear();
		    }
		    if (activity.scannedSongsByFolder != null) {
		        activity.scannedSongsByFolder.clear();
		    }
			ArrayList<LocalMusic> deletedSongs = LocalMusicDao.getDeletedMusics(); // from DB
			if (deletedSongs != null && deletedSongs.size() > 0) {
				for (LocalMusic localMusic : deletedSongs) {
					if (localMusic.getFileInfo() == null)
						continue;
					String path = localMusic.getFileInfo().getParentPath();
                    String relativePath = localMusic.getFileInfo().getFilePath();
					// With no scan paths, every deleted song is grouped by its parent path.
					if (activity.scanPaths != null && activity.scanPaths.size() > 0) {
						boolean found = false;
						for (String scanPath : activity.scanPaths) {
							if (path.contains(scanPath) || relativePath.equals(scanPath)) {
								found = true;
								break;
							}
						}
						if (!found) {
							if (activity.extraSongs == null) {
								activity.extraSongs = new ArrayList<LocalMusic>();
							}
							activity.extraSongs.add(localMusic);
							continue;
						}
					}
					ArrayList<LocalMusic> folderSongs = activity.scannedSongsByFolder.get(path);
					if (folderSongs == null) {
						folderSongs = new ArrayList<LocalMusic>();
						activity.scannedSongsByFolder.put(path, folderSongs);
					}
					folderSongs.add(localMusic);
				}
			}
		}

		/**
		 * Smooths the displayed count using the last shown value stored in the view's tag. While
		 * scanning with a higher real count, below 90 percent it moves a fifth of the way (last
		 * 10, real 60 gives (40 + 60) / 5 = 20); at 90 or more it steps by one (10 to 11).
		 * complete shows the real count.
		 */
		public static SpannableString buildCountText(ScanFragment activity,
				boolean complete, View countView, int percent) {

            int lastCount = 0;
            Object countTag = countView.getTag();
            if (countTag != null && countTag instanceof Integer) {
                lastCount = ((Integer) countTag).intValue();
            } else {
                lastCount = 0;
            }

            int count = activity.scanUtil.getSuccessCount();
            if (!complete && count > lastCount) {
                if (percent < 90) {
                    count = (lastCount * 4 + count) / 5;
                } else {
                    count = lastCount + 1;
                }
            }
		    // Stored as the start point for the next call's smoothing.
		    countView.setTag(count);
		    String bufStr = activity.getString(complete ? R.string.had_scaned_songs_num_with_finished
		            : R.string.had_scaned_songs_num, count);
	        SpannableString span = new SpannableString(bufStr);
	        // Both format strings must contain these markers; a missing one makes indexOf return
	        // -1 and gives an invalid span range.
	        int fromIndex = bufStr.indexOf("扫描到");
	        int toIndex = bufStr.indexOf("首歌曲");
	        ForegroundColorSpan fcs = new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
	        span.setSpan(fcs, fromIndex + 3, toIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 3 => "扫描到".length()
	        RelativeSizeSpan rss = new RelativeSizeSpan(1.8f); // extra large
	        span.setSpan(rss, fromIndex + 3, toIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 3 => "扫描到".length()
	        return span;
		}

		/**
		 * Used only as a click handler. It opens ScanSpecialResultFragment with the current
		 * special file list and fromType.
		 */
		private ClickableSpan specialSongSpan = new ClickableSpan() {
		    @Override
		    public void onClick(View v) {
		        ScanFragment activity = activityRef.get();
		        if (activity != null) {
		            Intent intent = new Intent(v.getContext(),
		                    ScanSpecialResultFragment.class);
                    intent.putExtra("special_filelist", activity.specialFiles);
                    intent.putExtra("from_type", activity.fromType);
                    activity.startActivity(intent);
					BackgroundServiceUtil.trackTask(new EasyTraceTask(
							activity.getActivity(),
							com.zaltatro.framework.statistics.easytrace.EasyTraceIds.SCAN_SPECIAL_ENTRY_CLICK));
                }
                if (DebugLog.isDebug)
                    DebugLog.e("scan", "跳转到特殊文件扫描过滤界面");
            }
        };

	}

	/**
	 * Runs on the work looper. On MSG_START_SCAN it reads the intent extras, records scan paths
	 * that are existing files in filterFiles without duplicates, and starts the scan chosen by
	 * scanType.
	 */
	private class ScanStartHandler extends Handler {
        public static final int MSG_START_SCAN = 1;

        public ScanStartHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_SCAN:
		        useFilter = getIntent().getBooleanExtra("use_filter", false);
		        scanType = getIntent().getIntExtra(KEY_SCAN_TYPE, 0);
                scanPaths = getIntent().getStringArrayListExtra("scan_paths");
                if (scanPaths != null && scanPaths.size() > 0) {
                    for (String path: scanPaths) {
                        if (!TextUtils.isEmpty(path)) {
                            try {
                                File pathFile = new FileHelper2(path);
                                // Only paths that are existing files go into filterFiles;
                                // directories are scanned but not filtered.
                                if (pathFile.isFile() && !filterFiles.contains(path)) {
                                    filterFiles.add(path);
                                }
                            } catch (Exception e) {}
                        }
                    }
                }
                if (scanPaths == null) {
                    scanPaths = new ArrayList<String>();
                }
                // Starts the polling loop; onScanStart also posts a tick once the scan is running.
                uiHandler.sendEmptyMessage(ScanUiHandler.MSG_SCAN_PROGRESS);
		        if (scanType == 0) {
		            scanUtil.scanAllAudios(useFilter, true, false, false);
		        } else if (scanType == 1) {
		            scanUtil.scanPathList(true, useFilter, scanPaths, true, false,
		                    false, false, true);
		        }
                break;
            default:
                break;
            }
        }

	}

	/**
	 * Back goes through finishScan, so an auto scan keeps running.
	 */
	@Override
	public void onBackPressed() {
		finishScan();
	}

	/**
	 * Copies the config folder map into folderNameMap and folderPaths, then hands all the paths to
	 * the scanner.
	 */
	private void loadFolderNames() {
		Map<String, String> folderNameMap = ScanUtil.getConfigFolders();
		String name;
		Set<String> paths = folderNameMap.keySet();
		for (String path : paths) {
			name = folderNameMap.get(path);
			this.folderNameMap.put(path, name);
			folderPaths.add(path);
		}
		scanUtil.setCompetitorFolders(folderPaths);
	}

    /**
     * Binds every view field and wires the stop, add, select-all and result-close buttons. The
     * title bar inside resultLayout is restyled with a transparent background and a close icon,
     * and the tip animation starts at the end.
     */
    private void initViews() {
	    scanControlButton = (Button) findViewById(R.id.btn_scan_ctrl);
	    scanControlButton.setText(R.string.stop_scan);
		scanControlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
						com.zaltatro.framework.statistics.easytrace.EasyTraceIds.SCAN_STOP_CLICK));
				// true makes exitScan stop even an auto scan, unlike back, which uses finishScan.
				exitScan(true);
			}
		});
	    percentText = (TextView) findViewById(R.id.scan_percent);
	    pathLabel = (TextView) findViewById(R.id.scan_path_left_text);
	    pathText = (TextView) findViewById(R.id.scan_path_id);
	    scanNumText = (TextView) findViewById(R.id.scan_num);
	    filteredSongText = (TextView) findViewById(R.id.scanning_filted_song);
	    specialSongText = (TextView) findViewById(R.id.scanning_special_song);
	    specialSongContainer =  findViewById(R.id.scanning_special_song_container);
	    progressBar = (ProgressBar) findViewById(android.R.id.progress);
	    resultLayout = findViewById(R.id.scan_reuslt_layout);

	    selectList = (ListView) findViewById(R.id.scan_select_list);
	    selectNumberText = (TextView) findViewById(R.id.scan_select_number_text);
	    scanningView = (ScanningView) findViewById(R.id.scanning_view);

	    addButton = (Button) findViewById(R.id.result_add_button);
	    deleteSongView = (KGTextView) findViewById(R.id.scanning_delete_song);

	    topLayout = (LinearLayout) findViewById(R.id.scan_top_layout);

        tintDrawables(deleteSongView);

	    addButton.setOnClickListener(this);
	    songNumText = (TextView) findViewById(R.id.scanning_num_songs);
	    resultLayout.findViewById(R.id.common_title_bar_btns).setVisibility(View.GONE);
	    ((TextView) resultLayout.findViewById(R.id.common_title_bar_text))
	    	.setText(R.string.scan_result_title);
	    resultLayout.findViewById(R.id.common_title_bar).setBackgroundResource(R.drawable.transparent);
	    resultLayout.findViewById(R.id.common_title_bar).setTag(null);
	    ((ImageView) resultLayout.findViewById(R.id.common_title_bar_btn_back)).setImageResource(R.drawable.ic_common_title_bar_close);
	    resultLayout.findViewById(R.id.common_titile_shadow).setVisibility(View.GONE);
        int height = getResources().getDimensionPixelSize(R.dimen.scan_top_layout_height);
        DisplayUtils.fitStatusBar(topLayout, getActivity(),
                height, 0, 0, 0, 0);
	    DisplayUtils.fitStatusBar(topLayout, getActivity());
	    applySkin();
	    resultLayout.findViewById(R.id.common_title_bar_btn_back).
	    	setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackClick(v);
				}
			});

	    numProgressText = (TextView) findViewById(R.id.scan_num_progress);

	    // 全选区域
	    selectLayout = findViewById(R.id.select_layout);
	    selectIcon = (CheckBox) findViewById(R.id.select_icon);
	    selectLayout.setOnClickListener(this);
	    selectIcon.setOnClickListener(this);

	    heguiTipText = (TextView) findViewById(R.id.tv_scan_hegui_tip);

	    // 提示消息动画
	    startTipAnimation();
    }

	private TextView heguiTipText;
	/**
	 * Moves heguiTipText from 50 dp below to its place in 300 ms, holds 2000 ms, then moves it
	 * back down in 300 ms, for 2.6 s in all.
	 */
	private void startTipAnimation() {
		int moveHeight = DisplayUtils.dip2px(50.0f);
		ValueAnimator animator1 = ValueAnimator.ofInt(moveHeight, 0);
		animator1.setDuration(300);
		animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				heguiTipText.setTranslationY(value);
			}
		});
		// Animates from 0 to 0 with no listener, so it only adds the hold between the two moves.
		ValueAnimator animator2 = ValueAnimator.ofInt(0, 0);
		animator2.setDuration(2000);
		ValueAnimator animator3 = ValueAnimator.ofInt(0, moveHeight);
		animator3.setDuration(300);
		animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				heguiTipText.setTranslationY(value);
			}
		});
		tipAnimator.playSequentially(animator1, animator2, animator3);
		tipAnimator.start();
	}

	/**
	 * A custom skin makes the top bar and the special entry transparent; otherwise they take the
	 * title and tab colors.
	 */
	private void applySkin() {
		if (SkinPrefs.isCustomSkin()) {
			topLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			topLayout.setBackgroundDrawable(null);
			specialSongContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
		} else {
			topLayout.setBackgroundDrawable(null);
			topLayout.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
			specialSongContainer.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TAB));
		}
	}

	/**
	 * 对图标应用皮肤
	 *
	 * @param textView
	 *            这个控件的图标应用皮肤
	 */
	private void tintDrawables(TextView textView) {
		// 对图标应用皮肤
		// 根据顺序取得图标 0表示左图标 1上图标 2右图标 3下图标
		Drawable[] drawables = textView.getCompoundDrawables();
		for (Drawable drawable : drawables) {
			if (drawable != null) {
				int color = getResources().getColor(R.color.white_80alpha);
				drawable.setColorFilter(SkinEngine.getInstance()
						.createTintFilter(color));
				// The bounds are reset to the minimum size after tinting.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
			}
		}
	}

	/**
	 * Closes through finishScan and records a result-close event only when fromType is 0 and the
	 * scan animation has finished.
	 */
	@Override
    public void onBackClick(View v) {
		finishScan();
		if (fromType == 0 && scanningView.isFinished()) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(
					getActivity(),
					com.zaltatro.framework.statistics.easytrace.EasyTraceIds.SCAN_RESULT_CLOSE));
		}
	}

	/**
	 * If the scan animation has not finished, the scan stops unless it is an auto scan that was
	 * not stopped actively. Otherwise the service's special file list is cleared. Both paths close
	 * through super.finish().
	 */
	private void exitScan(boolean actively) {
		if (!scanningView.isFinished()) {
			if (!scanUtil.isAutoScan() || actively) {
				scanUtil.stopScan();
			}
			super.finish();
		} else {
            // 同步到底层服务中维护的数据
            CommonServiceUtil2.clearSpecialFiles();
			super.finish();
		}
    }

	/**
	 * Same as exitScan with actively false; every back and finish() path uses it.
	 */
	private void finishScan() {
        if (!scanningView.isFinished()) {
            if (!scanUtil.isAutoScan()) {
                scanUtil.stopScan();
            }
			super.finish();
        } else {
            // 同步到底层服务中维护的数据
            CommonServiceUtil2.clearSpecialFiles();
			super.finish();
        }
    }

    /**
     * Consumes the menu key so it has no effect on this page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// 拦截MENU键
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


	/**
	 * Routes every finish() call through finishScan; code that must close without that routing
	 * calls super.finish().
	 */
	@Override
	public void finish() {
		finishScan();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_add_button:
			submitSelection();
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
					com.zaltatro.framework.statistics.easytrace.EasyTraceIds.SCAN_RESULT_ADD_CLICK));
			break;
		case R.id.select_icon:
		case R.id.select_layout:
            toggleSelectAll();
            break;
		case R.id.scanning_delete_song:
			startActivity(new Intent(context, LocalLogicDeleteActivity.class));
			BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceIds.SCAN_DELETED_SONGS_CLICK));
			break;
		default:
			break;
		}
	}

    /**
     * With every folder checked, including the empty case where both counts are 0, it deselects
     * all; otherwise it selects all.
     */
    private void toggleSelectAll() {
        if (folderAdapter.getCheckedFolderCount() == folderAdapter.getCheckedFolders().size()) {
            folderAdapter.deselectAll();
        } else {
            folderAdapter.selectAll();
        }
        refreshSummary();
    }

    /**
     * The dialog appears on the main thread before the database work is queued on the work looper.
     */
    private void submitSelection() {
		showProgressDialog();
		opHandler.sendEmptyMessage(SubmitHandler.MSG_UPDATE_ISUSERADD);
	}

	/**
	 * The dialog is built once and reused; show is skipped while it is already showing.
	 */
	@Override
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new KGProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setLoadingText(getString(R.string.scan_result_progress_hint));
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Synchronized, and it appends to cancelSongs. Each unselected folder contributes its songs
	 * from songsByFolder when that map has a non-empty list for it, or otherwise from
	 * LocalMusicDao.getMusicsByParentPath(folderPath, 1).
	 */
	private synchronized void collectSongsToAdd() {
        if (songsByFolder.size() <= 0) {
            for (String folderPath: unselectedFolders) {
                cancelSongs.addAll(LocalMusicDao.getMusicsByParentPath(folderPath, 1));
            }
        } else {
            for (String folderPath: unselectedFolders) {
                ArrayList<LocalMusic> musics = songsByFolder.get(folderPath);
                if (musics != null && musics.size() > 0) {
                    cancelSongs.addAll(musics);
                } else {
                    cancelSongs.addAll(LocalMusicDao.getMusicsByParentPath(folderPath, 1));
                }
            }
        }
    }

	/**
	 * Rebuilds songsByFolder by looking up each filter file in the database and grouping it by
	 * parent path; files not found or without a parent path are skipped.
	 */
	void reloadScannedSongs() {
		songsByFolder.clear();
		if (filterFiles.size() > 0) {
		    for (String filePath : filterFiles) {
		        LocalMusic localMusic = LocalMusicDao.getByFilePath(filePath);
		        if (localMusic != null && localMusic.getFileInfo() != null && localMusic.getFileInfo().getParentPath() != null) {
		            DebugLog.d(TAG,
		                    String.format("file [%s] found, parentPath is [%s]",
		                            filePath, localMusic.getFileInfo().getParentPath()));
		            ArrayList<LocalMusic> folderSongs = songsByFolder.get(localMusic.getFileInfo().getParentPath());
		            if (folderSongs == null) {
		                folderSongs = new ArrayList<LocalMusic>();
		                songsByFolder.put(localMusic.getFileInfo().getParentPath(), folderSongs);
		            }
		            folderSongs.add(localMusic);
		        } else {
		            if (DebugLog.isDebug)
		                DebugLog.d(TAG,
		                        String.format("file [%s] not found", filePath));
		        }
		    }
		}
	}

	/**
	 * Returns 0 until initFolderList has created the adapter.
	 */
	private int getScannedCount() {
		if (folderAdapter == null) {
			return 0;
		}
		return folderAdapter.getTotalSongCount();
	}

	/**
	 * Sets the data first, then the deleted-song and filter-song maps and the unchecked folders,
	 * and only then notifies the list, so it redraws once with everything applied.
	 */
	private void updateFolderAdapter(List<SongEntity> newFolders) {
		folderAdapter.setData(newFolders);
		folderAdapter.setFolderSongMap(scannedSongsByFolder);
        folderAdapter.uncheckFolders(unselectedFolders);
        folderAdapter.setMusicByFolder(songsByFolder);
		folderAdapter.notifyDataSetChanged();
	}

	/**
	 * Type 1 adds the event's songs through addSongsToScanned and redraws the list; type 2 only
	 * drops them from scannedSongsByFolder. Other types are ignored.
	 */
	public void onEventMainThread(LocalLogicDeleteActivity.SongsChangedEvent event) {
		if (event == null) {
			return;
		}

		switch (event.type) {
		case 1:
			addSongsToScanned(event.songs);
			refreshSummary();
			folderAdapter.notifyDataSetChanged();
			break;
		case 2:
			removeSongsFromScanned(event.songs);
			refreshSummary();
			break;

		default:
			break;
		}
	}

	/**
	 * Answers a request by posting the current flattened list of deleted songs.
	 */
	public void onEventMainThread(LocalLogicDeleteActivity.DeletedSongsRequestEvent event) {
		if (event == null) {
			return;
		}

		if (event.requested) {
			EventBus.getDefault().post(new LocalLogicDeleteActivity.DeletedSongsEvent(allScannedSongs()));
		}
	}

	/**
	 * Each song is removed from its parent folder's list by file id, so every song must have file
	 * info.
	 */
	private void removeSongsFromScanned(ArrayList<LocalMusic> musics) {
		for (LocalMusic music : musics) {
			removeScannedSong(music.getFileInfo().getParentPath(), music.getFileId());
		}
	}

	/**
	 * For each song with file info: if it is a filter file, add it to songsByFolder. Then bump the
	 * song count of the folder entry with the same parent path, or create a checked entry for a
	 * new folder, and finally drop the song from scannedSongsByFolder. For example, two songs in a
	 * new folder create it once and bump it once.
	 */
	private void addSongsToScanned(ArrayList<LocalMusic> musics) {
		ArrayList<SongEntity> folderEntries = folderAdapter.getDatas();
		boolean filtering = filterFiles != null && filterFiles.size() > 0;
		for (LocalMusic music : musics) {
			if (music.getFileInfo() == null) {
				continue;
			}
			String toPath = music.getFileInfo().getParentPath();
			if (filtering && filterFiles.contains(music.getFileInfo().getFilePath())) {
	            ArrayList<LocalMusic> folderSongs = songsByFolder.get(toPath);
	            if (folderSongs == null) {
	                folderSongs = new ArrayList<LocalMusic>();
	                songsByFolder.put(toPath, folderSongs);
	            }
	            folderSongs.add(music);
			}
			SongEntity folder = null;
			for (SongEntity entity :folderEntries) {
				if (entity.getParentPath().equals(toPath)) {
					folder = entity;
					break;
				}
			}
			if (folder != null) {
				folder.setSongCount(folder.getSongCount() + 1);
			} else {
				folder = LocalMusicDao.createFolderClassification(music);
				folderAdapter.addItem(folder);
				folderAdapter.getCheckedFolders().put(toPath, true); // add to checked map
			}
			removeScannedSong(toPath, music.getFileId());
		}
	}

	/**
	 * Removes the first song with a matching file id; a folder left empty is removed from the map.
	 */
	private void removeScannedSong(String path, long audioId) {
		ArrayList<LocalMusic> musics = scannedSongsByFolder.get(path);
		if (musics != null) {
			LocalMusic toRemove = null;
			for (LocalMusic music : musics) {
				if (music.getFileId() == audioId) {
					toRemove = music;
					break;
				}
			}
			if (toRemove != null) {
				musics.remove(toRemove);
				if (musics.size() == 0) {
					scannedSongsByFolder.remove(path);
				}
			}
		}
	}

    /**
     * Runs on the work looper. MSG_UPDATE_ISUSERADD saves the selection to the database and closes
     * the page. MSG_RELOAD_FINSHED reloads folders off the main thread and then posts the result
     * message to uiHandler.
     */
    private class SubmitHandler extends Handler {
        public static final int MSG_UPDATE_ISUSERADD = 0x02;
        public static final int MSG_RELOAD_FINSHED = 0x01;

        public SubmitHandler(Looper looper) {
                super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_UPDATE_ISUSERADD:
                    Bundle mBundle = new Bundle();
					mBundle.putString("title_key", KGApplication.getContext().getString(R.string.local_music));
					mBundle.putString("song_source", MediaPathConstants.localMusicPath);
					mBundle.putString("from_type", "scan");

					ApmModel.create().begin("41001");
					if (canJumpLocal) {
						FragmentLauncher.startFragment(LocalMusicMainFragment.class, mBundle);
					}

                    // This runnable uses the same looper as the submit below, so it cannot run
                    // before that work returns. The work therefore sets finishPending, and the
                    // page closes at 1 s, or right after the work if the work takes longer.
                    postDelayed(new Runnable() {
                        @Override
						public void run() {
                            if (finishPending) {
                                ScanFragment.super.finish();
					} else {
						finishPending = true;
					}
				}
			}, 1000);

			if (DebugLog.isDebug)
				DebugLog.e("scan_debug", "upateIsUserAdd begin!");
			// cancelSongs must be gathered before the user-added flags are reset and written.
			collectSongsToAdd();
			if (DebugLog.isDebug)
				DebugLog.e("scan_debug", "LocalMusicDao.resetIsUserAdd();");
			LocalMusicDao.resetUserAdded();

			if (DebugLog.isDebug)
				DebugLog.e("scan_debug", "LocalMusicDao.updateIsUserAdd(cancelSongs, false);");
			LocalMusicDao.setUserAdded(cancelSongs, false);

			// Deleted songs inside and outside the scan scope all have their delete flag set to 1.
			ArrayList<LocalMusic> allScannedSongs = allScannedSongs();
			if (extraSongs != null) {
				allScannedSongs.addAll(extraSongs);
			}
			if (allScannedSongs.size() > 0) {
				LocalMusic[] resetArray = new LocalMusic[allScannedSongs.size()];
				allScannedSongs.toArray(resetArray);
				LocalMusicDao.updateDeleteFlags(resetArray, 1);
			}

			if (DebugLog.isDebug)
				DebugLog.e("scan_debug", "upateIsUserAdd end!");
			BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));

			// The excluded folders are saved for later scans, and the folder monitors are
			// refreshed with the same list.
			AudioPlaybackUtils.saveExcludedFolders(unselectedFolders);
			ScanFolderMonitor.getInstance().refreshMonitors(unselectedFolders);
			DownloadUtils.refresh();

			if (finishPending) {
				ScanFragment.super.finish();
			} else {
				finishPending = true;
			}
			break;
		case MSG_RELOAD_FINSHED:
			LocalMusicManager.reloadFolders();
			uiHandler.sendEmptyMessage(ScanUiHandler.MSG_FOLDERS_RELOADED);
			break;
		default:
			break;
		}
	}
	}

	@Override
	public void menuButtonClicked() {
	}

	@Override
	protected int getWorkThreadPriority() {
		return 10;
	}

	/**
	 * Read and written only on the work looper, by SubmitHandler and its delayed runnable.
	 */
	private boolean finishPending = false;

	/**
	 * Scan paths that are existing files. ScanStartHandler fills it on the work looper, and
	 * main-thread code reads it.
	 */
	List<String> filterFiles = new ArrayList<String>();

    /**
     * Returns the live list itself, not a copy.
     */
    public List<String> getFitlerFilesList() {
	    return filterFiles;
	}

}
