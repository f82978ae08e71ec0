/*
 * Buffers retry-statistics entries in memory, writes them to a log through RetryStatLogger on a
 * private handler thread, and uploads the gzipped logs at most once per day. Entries are kept only
 * when this device is sampled for the day; the sampling result and the last upload time persist in
 * the "retry_statics" preferences. Upload checks are queued 10 s after the singleton is created
 * and 3 s after each connectivity broadcast with network available. getInstance must run before
 * messages flow, because it registers the receiver and queues the first check.
 */
package com.zaltatro.common.network.retrystatics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/** 管理gzip与 上传 */
public class RetryStaticsManager {
	/**
	 * Guards pendingEntries, which addEntry callers fill and the handler thread drains.
	 */
	private Object lock = new Object();
	private static volatile RetryStaticsManager instance;
	/**
	 * Per-process cache of the day's sampling decision; null until the first isSampled call, and
	 * never reset afterwards in this class.
	 */
	private static Boolean sampleResult;
	private static final int WHAT_LOG = 1001;
	private static final int WHAT_UPLOAD = 1002;
	private static final int WHAT_DO_UPLOAD = 1003;
	/**
	 * Debounces connectivity changes: each qualifying broadcast cancels any queued upload check
	 * and requeues it 3 s later, so a burst of changes leads to one check.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					&& isNetworkAvailable()) {
				handler.removeMessages(WHAT_UPLOAD);
				handler.sendEmptyMessageDelayed(WHAT_UPLOAD, 3 * 1000);
			}
		}

	};
	
	private List<RetryStaticsEntity> pendingEntries =new ArrayList<RetryStaticsEntity>();

	private Handler handler;
	private HandlerThread thread = new HandlerThread("RetryStaticsManager");

	/**
	 * The thread must be started before getLooper, which returns null for a thread that is not
	 * alive.
	 */
	private RetryStaticsManager() {
		thread.start();
		handler = new StaticsHandler(thread.getLooper());
		
	}

	/**
	 * Double-checked locking ensures the receiver registration and the first delayed upload check
	 * happen only for the one instance created.
	 */
	public static RetryStaticsManager getInstance() {
		if (instance == null) {
			synchronized (RetryStaticsManager.class) {
				if (instance == null) {
					instance = new RetryStaticsManager();
					IntentFilter filter = new IntentFilter(
							ConnectivityManager.CONNECTIVITY_ACTION);
					// 注册广播监听网络状态
					BroadcastUtils.registerReceiver2(
							instance.connectivityReceiver, filter);
					// 10秒后检查上传记录
					instance.handler.sendEmptyMessageDelayed(WHAT_UPLOAD, 10000);
				}
			}
		}
		return instance;
	}

	/** 当天是否已采样, 取采样结果 */
	public static boolean isSampled() {
		// Reuses the stored result when the stored sample time is today; otherwise draws a new
		// result from DisplayUtils.checkRatio with the configured rate and persists both, so later
		// process starts on the same day get the same answer.
		if (sampleResult == null) {
			synchronized (RetryStaticsManager.class) {
				if (DateUtils.isToday(getSampleTime())) {
					sampleResult = getSampleResult();
					if (DebugLog.isDebug) {
						DebugLog.info("BLUE", "already sampled this day, and is "
								+ sampleResult);
					}
				} else {
					float rate = ConfigManager2.getInstance().getFloat(
							ListenConfigKeys.listenSampleparamNetworkdetect);
					sampleResult = DisplayUtils.checkRatio(rate);
					saveSampleTime(System.currentTimeMillis());
					saveSampleResult(sampleResult);
					if (DebugLog.isDebug) {
						DebugLog.info("BLUE",
								"have not sampled this day, and is "
										+ sampleResult);
					}
				}

			}
		}
		return sampleResult;
	}

	/**
	 * A configured rate of 0 or less stops uploads in WHAT_UPLOAD, though isSampled may still draw
	 * a result.
	 */
	public static boolean isSamplingDisabled() {
		return ConfigManager2.getInstance().getFloat(
				ListenConfigKeys.listenSampleparamNetworkdetect) <= 0;
	}

	/**
	 * 将日志记录写入本地
	 */
	public void addEntry(RetryStaticsEntity entity) {
		// Entities are dropped when not sampled, and nulls are ignored.
		if (!isSampled()) {
			return;
		}
		if (entity != null) {
			synchronized (lock) {
				pendingEntries.add(entity);
				// Every add at 10 or more pending entries sends a WHAT_LOG; extra messages find
				// the list already drained and log nothing.
				if (pendingEntries.size() >= 10) {
					handler.sendEmptyMessage(WHAT_LOG);
				}
			}
		}
	}

	private class StaticsHandler extends Handler {

		/**
		 * Touched only on the handler thread, so it needs no locking.
		 */
		private int retryCount = 0;

		public StaticsHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOG:
				if (DebugLog.isDebug) {
					DebugLog.info("BLUE", "retry statics written to file");
				}
				// Copies and clears under the lock, then logs outside it, so addEntry is not
				// blocked by file writes.
				List<RetryStaticsEntity> beWritten=new ArrayList<RetryStaticsEntity>();
				synchronized (lock){
					beWritten.addAll(pendingEntries);
					pendingEntries.clear();
				}
				for(RetryStaticsEntity entity:beWritten){
					RetryStatLogger.getInstance().log(
							entity.toString());				
				}
				break;
			case WHAT_UPLOAD:				
				// Stops checking until the next connectivity broadcast when NetworkUtils.isWifi is
				// false or sampling is disabled.
				if (!isNetworkAvailable()||isSamplingDisabled()) {
					handler.removeMessages(WHAT_UPLOAD);
					return;
				}
				// A stored time of today means the day's upload already started; the default 0 is
				// never today.
				if (DateUtils.isToday(getUploadTime())) {
					handler.removeMessages(WHAT_UPLOAD);
					if (DebugLog.isDebug) {
						DebugLog.info("BLUE", "this day already sent");
					}
					return;
				}
				// 如果网络可用, 则清零
				retryCount = 0;
				if (!RetryStatLogger.hasPendingLogs()) {
					if (DebugLog.isDebug) {
						DebugLog.info("BLUE", "log file not exist or is of today");
					}
					return;
				}
				// Recorded before compressing and uploading, so a failed upload is not restarted
				// by later WHAT_UPLOAD checks that day; only the WHAT_DO_UPLOAD retry remains.
				saveUploadTime(System.currentTimeMillis());
				RetryStatLogger.getInstance().moveLogsToGzip();
				handler.sendEmptyMessage(WHAT_DO_UPLOAD);
				break;
			case WHAT_DO_UPLOAD:
				handler.removeMessages(WHAT_DO_UPLOAD);
				if (!isNetworkAvailable()) {
					return;
				}
				RetryStaticsUploader ph = new RetryStaticsUploader(2);
				RetryStaticsUploader.UploadResult result = ph.upload(RetryStatLogger.LOG_DIR
						+ "retrystatics.gz");
				DebugLog.info("BLUE", "upload result "
						+ (result == null ? "null" : result.isSuccess()));
				// First failure makes retryCount 1 and schedules one retry in 60 s; a second
				// failure makes it 2, so no further retry until a later WHAT_UPLOAD resets it.
				if (result == null || !result.isSuccess()) {
					retryCount++;
					if (retryCount <= 1) {
						handler.sendEmptyMessageDelayed(WHAT_DO_UPLOAD, 60 * 1000);
					}

				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Counts the network as available only when NetworkUtils.isWifi reports true.
	 */
	private static boolean isNetworkAvailable() {
		return NetworkUtils.isWifi(KGCommonApplication.getContext());

	}
	
	private static void saveUploadTime(long millies) {
		Context context = KGCommonApplication.getContext();
		SharedPreferences sp = context.getSharedPreferences("retry_statics",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putLong("KEY_UPLOAD_MILLIES", millies);
		// commit writes synchronously, so the stored time is in place before the upload proceeds.
		e.commit();
	}

	private static long getUploadTime() {
		Context context = KGCommonApplication.getContext();
		SharedPreferences sp = context.getSharedPreferences("retry_statics",
				Context.MODE_PRIVATE);
		return sp.getLong("KEY_UPLOAD_MILLIES", 0);
	}
	
	private static void saveSampleTime(long millies) {
		Context context = KGCommonApplication.getContext();
		SharedPreferences sp = context.getSharedPreferences("retry_statics",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putLong("KEY_SAMPLE_MILLIES", millies);
		e.commit();
	}

	private static long getSampleTime() {
		Context context = KGCommonApplication.getContext();
		SharedPreferences sp = context.getSharedPreferences("retry_statics",
				Context.MODE_PRIVATE);
		return sp.getLong("KEY_SAMPLE_MILLIES", 0);
	}
	
	private static void saveSampleResult(boolean sampled) {
		Context context = KGCommonApplication.getContext();
		SharedPreferences sp = context.getSharedPreferences("retry_statics",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("KEY_SAMPLE_SUCCESS", sampled);
		e.commit();
	}

	private static boolean getSampleResult() {
		Context context = KGCommonApplication.getContext();
		SharedPreferences sp = context.getSharedPreferences("retry_statics",
				Context.MODE_PRIVATE);
		return sp.getBoolean("KEY_SAMPLE_SUCCESS", false);
	}

}
