package com.zaltatro.common.service.connection;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.DataCollectApmEntity;
import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.notification.NotificationService;
import com.zaltatro.common.service.CommonService;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.framework.bilib.statistics.cscc.entity.ICsccCallback;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ServiceBinder;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Facade over the CommonService binding (KGCommonService). Each proxy returns the binder's own
 * failure default (false, 0, -1 or null) while no service is connected or the call throws.
 * Calls that the background service or the trace dispatcher already serve are handed on to
 * BackgroundServiceUtil.
 */
public class CommonServiceUtil2 {
	private static final byte[] lock = new byte[0];
	private static CommonServiceConnection sConnection;
	private static volatile CommonService service;
	private static boolean hasBoundOnce = false;
	private static boolean contextBindSuccess = false;
	private static boolean isExited = false;
	private static final ArrayList<ServiceStateListener> listeners = new ArrayList<ServiceStateListener>();
	private static volatile String avatarPath;
	private static volatile String fullScreenAvatarPath;
	private static boolean avatarReceiverRegistered = false;

	/** Keeps the last avatar paths that the avatar broadcasts carry: "bar_avatar" and "full_screen_avatar". */
	private static final BroadcastReceiver avatarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.zaltatro.android.music.avatarfullscreenchanged".equals(intent.getAction())) {
				fullScreenAvatarPath = intent.getStringExtra("full_screen_avatar");
			} else {
				avatarPath = intent.getStringExtra("bar_avatar");
			}
		}
	};

	public interface ServiceStateListener {

		void onConnectionChanged(boolean connected);

		void onDisconnected();
	}

	public static void addListener(ServiceStateListener listener) {
		if (listener == null)
			return;
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
		if (isServiceConnected())
			listener.onConnectionChanged(true);
	}

	public static void removeListener(ServiceStateListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public static boolean bindToService(Context context) {
		synchronized (lock) {
			if (!avatarReceiverRegistered) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.zaltatro.android.music.avatarchanged");
				filter.addAction("com.zaltatro.android.music.notificationavatarchanged");
				filter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
				BroadcastUtils.registerAll(avatarReceiver, filter);
				avatarReceiverRegistered = true;
			}
			if (service != null)
				return true;
			if (sConnection == null)
				sConnection = new CommonServiceConnection();
			contextBindSuccess = ServiceBinder.bindService(context, KGCommonService.class, sConnection, 0);
			try {
				context.startService(new Intent(context, KGCommonService.class));
			} catch (Exception e) {
				e.printStackTrace();
				contextBindSuccess = false;
			}
			return contextBindSuccess;
		}
	}

	public static void unbindFromService(Context context) {
		setExited(true);
		synchronized (lock) {
			if (sConnection != null) {
				try {
					context.unbindService(sConnection);
					contextBindSuccess = false;
				} catch (Exception e) {
					DebugLog.debug("exit", "unbindFromService: " + e.getLocalizedMessage());
				}
				service = null;
				sConnection = null;
			}
		}
	}

	private static class CommonServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (lock) {
				service = CommonService.Stub.asInterface(binder);
				hasBoundOnce = true;
			}
			for (ServiceStateListener listener : snapshot()) {
				listener.onConnectionChanged(service != null);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			for (ServiceStateListener listener : snapshot()) {
				listener.onDisconnected();
			}
		}
	}

	/** Listeners may remove themselves from their callback, so the loops run over a copy. */
	private static ArrayList<ServiceStateListener> snapshot() {
		synchronized (listeners) {
			return new ArrayList<ServiceStateListener>(listeners);
		}
	}

	/**
	 * Returns whether the service is connected now. When it is not, a bind is started if the last
	 * bind failed, or if a former connection was lost while the app has not exited.
	 */
	private static boolean checkServiceBinded() {
		if (service != null)
			return true;
		if (!contextBindSuccess || (hasBoundOnce && !isExited()))
			bindToService(KGCommonApplication.getContext());
		return false;
	}

	public static boolean isServiceConnected() {
		return service != null;
	}

	public static boolean isExited() {
		return isExited;
	}

	public static void setExited(boolean exited) {
		isExited = exited;
	}

	/* Handed on to BackgroundServiceUtil and the trace dispatcher. */

	public static void submitEasyTrace(EasyTraceTask task) {
		BackgroundServiceUtil.trackTask(task);
	}

	public static void startNetworkTask(EasyTraceTask task) {
		BackgroundServiceUtil.trackTask(task);
	}

	public static void trace(EasyTraceTask task) {
		BackgroundServiceUtil.trackTask(task);
	}

	public static void sendTraceTask(EasyTraceTask task) {
		BackgroundServiceUtil.trackTask(task);
	}

	public static void sendRequest(EasyTraceTask task) {
		BackgroundServiceUtil.trackTask(task);
	}

	public static void submitEasyTrace(EasyTraceTask task, Context context) {
		BackgroundServiceUtil.reportEasyTrace(task, context);
	}

	public static void submitEasyTraceWithContext(EasyTraceTask task, Context context) {
		BackgroundServiceUtil.reportEasyTrace(task, context);
	}

	public static void startNetworkTaskDelayed(TrafficType type, long bytes) {
		BackgroundServiceUtil.setNetworkTypeDelay(type, bytes);
	}

	public static void reportRetryStatics(RetryStaticsEntity entity) {
		BackgroundServiceUtil.reportRetryStatics(entity);
	}

	public static NotificationService getNotificationService() {
		return BackgroundServiceUtil.getNetworkStatus();
	}

	public static boolean isBackgroundWorking() {
		return BackgroundServiceUtil.isServiceConnected();
	}

	/** Artist part of a "artist - title" name. */
	public static String getBackgroundKey(String name) {
		return BackgroundServiceUtil.getPrimaryHost(name);
	}

	/** Title part of a "artist - title" name. */
	public static String getDisplayNameOf(String name) {
		return BackgroundServiceUtil.getBackupHost(name);
	}

	/** Artist and title parsed from a song name. */
	public static String[] getBackgroundKeys(String name) {
		return BackgroundServiceUtil.getAllHosts(name);
	}

	/** Whether the network may be used (not offline mode off Wi-Fi). */
	public static boolean isAppForeground() {
		return BackgroundServiceUtil.isOnlineMode();
	}

	/** The small avatar of the current song from the last avatar broadcast, null before the first. */
	public static String getAvatarPath() {
		return avatarPath;
	}

	/** The full-screen avatar of the current song from the last avatar broadcast, null before the first. */
	public static String getFullScreenAvatarPath() {
		return fullScreenAvatarPath;
	}

	/** The network flag that the playback trace records, kept by the background service. */
	public static void setBackgroundPlayback(boolean enabled) {
		BackgroundServiceUtil.setPlaybackTaskEnabled(enabled);
	}

	// Play state flags of this process; the playback service clears both when it resets its play flags.
	private static volatile boolean playReady;
	private static volatile boolean playPending;

	public static void setPlayReady(boolean ready) {
		playReady = ready;
	}

	public static void setPlayPending(boolean pending) {
		playPending = pending;
	}

	public static String getProcessName() {
		return KGCommonApplication.getProcessName();
	}

	/* Proxies to CommonService. */

	/** Local-IP check result stored by the service. */
	public static void setBackgroundFlag(boolean pass) {
		if (checkServiceBinded())
			try {
				service.setEnabled(pass);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static int getServiceState() {
		if (checkServiceBinded())
			try {
				return service.getState();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return -1;
	}

	/** The index that the service keeps (KGCommonService.getIndex), -1 while no service is connected. */
	public static int getBackgroundIndex() {
		if (checkServiceBinded())
			try {
				return service.getIndex();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return -1;
	}

	public static void refreshCloud() {
		if (checkServiceBinded())
			try {
				service.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static boolean setFlagForKey(String path, boolean flag) {
		if (checkServiceBinded())
			try {
				return service.setFavorite(path, flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	/** Skin colour index, applied in the service process too. */
	public static void setServiceInt(int value) {
		if (checkServiceBinded())
			try {
				service.setSourceType(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void clearApmCode(int crashCount) {
		if (checkServiceBinded())
			try {
				service.setLevel(crashCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void logMessage(String path, String info, boolean unused, boolean flag) {
		if (checkServiceBinded())
			try {
				service.setStringFlag(path, info, flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/** Files the last scan set aside, or null when the service gives none. */
	public static ArrayList<SpecialFileInfo> getSpecialFiles() {
		if (checkServiceBinded())
			try {
				SpecialFileInfo[] files = service.getSpecialFiles();
				if (files != null)
					return new ArrayList<SpecialFileInfo>(Arrays.asList(files));
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}

	public static void clearSpecialFiles() {
		if (checkServiceBinded())
			try {
				service.init();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static boolean isSpecialPlayback() {
		if (checkServiceBinded())
			try {
				return service.isRunning();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	/** Commits the queued deletes and returns the scanner's count. */
	public static int getTaskCount() {
		if (checkServiceBinded())
			try {
				return service.getSize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return 0;
	}

	public static void setBooleanPair(boolean keepSpecialFiles, boolean flushFlag) {
		if (checkServiceBinded())
			try {
				service.setModes(keepSpecialFiles, flushFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/** Asks the scanner to announce the end of a scan. */
	public static void setBooleanPairAlt(boolean specialScan, boolean fastScan) {
		if (checkServiceBinded())
			try {
				service.setFlags(specialScan, fastScan);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static long addMusicFile(KGMusic music, KGFile file) {
		if (checkServiceBinded())
			try {
				return service.insertFile(music, file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return 0;
	}

	public static long addMusicFileAt(KGMusic music, KGFile file, int weight) {
		if (checkServiceBinded())
			try {
				return service.insertFileAt(music, file, weight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return 0;
	}

	public static int addFileFlags(String path, boolean skipInvalid, boolean skipFormatCheck, boolean cloudScan, boolean useFilter) {
		if (checkServiceBinded())
			try {
				return service.saveOptions(path, skipInvalid, skipFormatCheck, cloudScan, useFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return 0;
	}

	/** Adds one file to the library and returns its id, or -1. */
	public static long addFileLong(String path, boolean checkDuration, boolean showScanAdd) {
		if (checkServiceBinded())
			try {
				return service.addTask(path, checkDuration, showScanAdd, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return -1;
	}

	/** Adds a file that the special scan set aside to the library under the given name (the
	 * scanner's own display name when empty); returns the new row's id, 0 on failure. */
	public static int addScannedFile(String path, String name) {
		if (checkServiceBinded())
			try {
				return service.lookupCode(path, name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return 0;
	}

	/** Hands the path to the media scanner. */
	public static void removeFile(String path) {
		if (checkServiceBinded())
			try {
				service.removeKey(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void setPerformanceScene(int scene) {
		if (checkServiceBinded())
			try {
				service.setPosition(scene);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/** Uploads a trace line now and returns the uploader's result. */
	public static boolean sendTag(String line) {
		if (checkServiceBinded())
			try {
				return service.exists(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	/**
	 * Hands the trace line to the service's batch (sent every cycle, or saved while no network may
	 * be used) when the service samples traces; true when the line went there, so the caller does
	 * not send it itself.
	 */
	public static boolean hasTag(String line) {
		if (checkServiceBinded())
			try {
				if (service.isReady()) {
					service.removeItem(line);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	/** Whether trace statistics are enabled in the service. */
	public static boolean isBackgroundRunning() {
		if (checkServiceBinded())
			try {
				return service.isReady();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	public static void uploadCsccData(CsccEntity entity, ICsccCallback callback, boolean sync) {
		if (checkServiceBinded())
			try {
				service.reportCscc(entity, callback, sync);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void reportApmTimed(ApmDataEnum type, long value, int action) {
		if (checkServiceBinded())
			try {
				service.recordApmValue(type, value, action);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void reportApmText(ApmDataEnum type, String name, String value) {
		if (checkServiceBinded())
			try {
				service.recordApmText(type, name, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void reportApmBundle(ApmDataEnum type, Bundle params) {
		if (checkServiceBinded())
			try {
				service.recordApmBundle(type, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static boolean reportApmEnum(ApmDataEnum type) {
		if (checkServiceBinded())
			try {
				return service.isApmEnabled(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	public static void reportApmKeyValue(String actionId, String json) {
		if (checkServiceBinded())
			try {
				service.removeEntry(actionId, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void setApmFlag(int code, boolean mobile) {
		if (checkServiceBinded())
			try {
				service.setFlag(code, mobile);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void reportNetQuality(NetQualityEntity entity) {
		if (checkServiceBinded())
			try {
				service.reportNetQuality(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void reportDataCollect(DataCollectApmEntity entity) {
		if (checkServiceBinded())
			try {
				service.reportDataCollect(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/* APM timing kept by the service's ApmForegroundModel and ApmRemoteRecorder. */

	public static void reportString(String key) {
		if (checkServiceBinded())
			try {
				service.deleteFile(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void sendPair(String key, String value) {
		if (checkServiceBinded())
			try {
				service.putStrings(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void sendTriple(String key, String businessKey, String businessValue) {
		if (checkServiceBinded())
			try {
				service.putThreeStrings(key, businessKey, businessValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void removeKey(String key) {
		if (checkServiceBinded())
			try {
				service.markRead(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static String getKeyValue(String key) {
		if (checkServiceBinded())
			try {
				return service.getNameOf(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}

	public static void sendTripleAlt(String key, String subKey, String value) {
		if (checkServiceBinded())
			try {
				service.removeEntryWithValue(key, subKey, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void flushKey(String key) {
		if (checkServiceBinded())
			try {
				service.notifyChange(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/* Cloud music and playlist. */

	public static boolean addMusic(KGMusic music) {
		if (checkServiceBinded())
			try {
				return service.canPlay(music);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	public static boolean addFile(KGFile file) {
		if (checkServiceBinded())
			try {
				return service.canOpenFile(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	public static MusicCloudInfo getCloudInfo(String hashKey) {
		if (checkServiceBinded())
			try {
				return service.findCloudInfo(hashKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}

	public static boolean addMusicWrapper(KGMusicWrapper wrapper) {
		if (checkServiceBinded())
			try {
				return service.canPlayWrapper(wrapper);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	public static void addSongs(KGSong[] songs, boolean clear) {
		if (checkServiceBinded())
			try {
				service.addSongs(songs, clear);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/*
	 * The three offsets that the playback service adds to the play position for the lyric time,
	 * in the order every lyric view sums them: lyric offset + position + part start + song start.
	 */

	/** The lyric offset the user set for the song (PlaybackServiceUtil.getLeftOffset). */
	public static long getBackgroundLong() {
		return PlaybackServiceUtil.getLeftOffset();
	}

	/** Where the part being played starts in the song (PlaybackServiceUtil.getRightOffset). */
	public static long getBackgroundTimeout() {
		return PlaybackServiceUtil.getRightOffset();
	}

	/** Where the song starts in its file (PlaybackServiceUtil.getExtraOffset). */
	public static long getBackgroundLongAlt() {
		return PlaybackServiceUtil.getExtraOffset();
	}

	/** Takes up the guess-you-like songs held in the common service again (a restored queue). */
	public static void initGuessYouLikeState() {
		if (checkServiceBinded())
			try {
				service.resume();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void syncBackground() {
		if (checkServiceBinded())
			try {
				service.sync();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
