/*
 * Runs the app's long-lived background Android service and hands other components one binder,
 * ServiceBinder, whose calls mostly forward to singletons in this process: the file manager and
 * its download engine, the message center, push, netgate routing, traffic accounting, retry
 * settings, PC transfer and artist parsing. onCreate builds these managers, registers broadcast
 * receivers and listeners, and starts crash upload and device-id tracking on TaskExecutor.
 * Shutdown runs through the exit action in onStartCommand or the binder's saveAndRelease and
 * prepareForExit, and onDestroy unregisters what onCreate registered. Most binder methods catch
 * Exception, record it with ExceptionRecordUploader and return a default such as false, 0, -1, ""
 * or null. The binder also holds caller state, chief among it a sleep countdown that ticks every
 * second on a Timer thread and posts volume fades and end-of-timer steps to a handler on the main
 * looper.
 */
package com.zaltatro.framework.service;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;
import com.zaltatro.common.filemanager.service.BaseService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.mymusic.personalfm.PersonalFmSongCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.broadcast.BroadcastDispatcher;
import com.zaltatro.common.broadcast.LocalBroadcastBridge;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.broadcast.IBroadcast;
import com.zaltatro.common.business.unicom.MonthlyProxyThrafficReceiver;
import com.zaltatro.common.callback.ICallback;
import com.zaltatro.common.callback.CallbackHolder;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.environment.GlobalVariable;
import com.zaltatro.common.environment.LocalVariableService;
import com.zaltatro.common.event.statistics.DownloadStatisticsListener;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.FileInteractiveEventListener;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.downloadengine.DownloadNetworkHelper;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.downloadengine.DownloadTaskInfo;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.utils.PathKeyGenerator;
import android.text.TextUtils;
import java.io.File;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.filemanager.download.DownloadListenerRegistry;
import com.zaltatro.common.filemanager.download.KeyedDownloadManager;
import com.zaltatro.common.filemanager.notification.FileNotifier;
import com.zaltatro.common.filemanager.service.receiver.FileServiceReceiver;
import com.zaltatro.common.identity.DeviceIdListener;
import com.zaltatro.common.identity.DeviceIdManager;
import com.zaltatro.common.module.mediatransfer.PcTransferController;
import com.zaltatro.common.module.mediatransfer.PcTransferUtils;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.module.ringtone.RingtoneUtils;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.network.NetworkStatus;
import com.zaltatro.common.network.netgate.AckUpdateStatEntity;
import com.zaltatro.common.network.netgate.NetgateDnsManager;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.netgate.NetgateIpManager;
import com.zaltatro.common.network.netgate.NetgateManager2;
import com.zaltatro.common.network.netgate.NetgateRouter;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryConfigManager;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.network.retrystatics.RetryStaticsManager;
import com.zaltatro.common.network.traffic.TrafficMonitor;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.notification.NotificationService;
import com.zaltatro.common.notification.NotificationUtil;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.player.kugouplayer.JniGlobal;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.preferences.provider.IPreferenceProvider;
import com.zaltatro.common.preferences.provider.PreferenceRegistry;
import com.zaltatro.common.push.IMessageListener;
import com.zaltatro.common.push.ITagOperationCallBack2;
import com.zaltatro.common.push.MessagePushManager;
import com.zaltatro.common.push.MessagePusher;
import com.zaltatro.common.service.ForeCommon;
import com.zaltatro.common.service.bridge.CommonServiceUtil;
import com.zaltatro.common.service.connection.ServiceForwarder;
import com.zaltatro.common.statistics.easytrace.TraceIdGenerator;
import com.zaltatro.common.trafficstat.TrafficRecorder;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.google.gson.Gson;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.crash.CrashChecker;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.crash.zip.CrashUtil;
import com.zaltatro.framework.avatar.core.AvatarManager;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.service.channel.ScreenHelper;
import com.zaltatro.framework.service.channel.UnicomManager;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.PlaybackTask;
import com.zaltatro.framework.statistics.kpi.entity.SearchValidity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Observer is implemented so onCreate can add the service to NetworkStatus; the update callback
 * below only logs. Android calls onCreate before onBind, so the manager fields that onCreate fills
 * are set before a client can reach ServiceBinder. Content provider operations can be queued per
 * batch key through queueOperations and applied together later through applyOperations, both
 * guarded by operationLock.
 */
public class KugouBackgroundService extends BaseService implements Observer {

	/**
	 * Set once in the constructor to a ServiceBinder. onBind returns this same object to every
	 * client, and onDestroy casts it back to cancel the countdown timer.
	 */
	private final IBinder binder;
	private boolean initialized;
	/**
	 * Read from KGCommonApplication in onCreate and returned unchanged by getSupportCallback;
	 * setSupportCallback writes to CallbackHolder instead, so it never replaces this field.
	 */
	private ICallback callback;
	/**
	 * Read from KGCommonApplication in onCreate and returned by getPreferenceService;
	 * setPreferenceService passes its argument to PreferenceRegistry and leaves this field as it
	 * is.
	 */
	private IPreferenceProvider preference;
	/**
	 * Batches that wait for applyOperations, keyed by the caller's batch key; queueOperations and
	 * applyOperations touch the map only while holding operationLock.
	 */
	private final HashMap<String, List<KGContentProviderOperation>> pendingOperations;
	/**
	 * A zero-length array used only as the monitor for pendingOperations; any object would serve,
	 * and this one holds no data.
	 */
	private final byte[] operationLock;
	/**
	 * The PlayKeyCache singleton; setPlayKeyCacheEnabled and isPlayKeyCacheEnabled read and write
	 * its enabled flag.
	 */
	private PlayKeyCache audioController;
	private ScreenHelper screenHelper;
	private PcTransferController mediaTransferManager;
	/**
	 * Created and warmed in onCreate; getPlayDuration looks durations up in it by hash, name and
	 * type.
	 */
	private PlayDurationCache statHelper;
	/**
	 * The three ringtone URIs stay null unless getPackRingtones finds an empty ringtone list and
	 * fetches them to build the list.
	 */
	private Uri defaultRingtoneUri;
	private Uri alarmUri;
	private Uri notificationUri;
	/**
	 * A LocalVariableService that getGlobalVariable returns; setGlobalVariable hands its argument
	 * to VariableStore and leaves this field alone.
	 */
	private GlobalVariable environment;
	/**
	 * Registered for connectivity changes in onCreate and unregistered with unregisterGlobal in
	 * onDestroy.
	 */
	private MonthlyProxyThrafficReceiver trafficReceiver;
	private UnicomManager unicomManager;
	/**
	 * The NetgateIpManager singleton, used for ACK updates and counts; those binder calls check it
	 * for null and return null or do nothing.
	 */
	private NetgateIpManager netgateManager;
	/**
	 * The FileManager singleton; most download and file methods of ServiceBinder forward to it,
	 * and some check it for null first while others call it directly.
	 */
	private FileManager fileManager;
	/**
	 * Receives every download queue event through the FileEventListener added in onCreate.
	 */
	private com.zaltatro.common.event.DownloadListener2 statisticsReporter;
	/**
	 * Released in doBeforeExit and reloaded by reloadConfig. The traffic-record binder calls check
	 * it for null and then do nothing or return 0.
	 */
	private TrafficRecorder trafficMonitor;
	/**
	 * Built with the download engine and trafficMonitor, then registered for connectivity, proxy,
	 * power and two app actions; onDestroy removes it with unregisterAll.
	 */
	private FileServiceReceiver fileServiceReceiver;
	/**
	 * Created by reflection in onCreate; it stays null when the class cannot be loaded, and then
	 * setSubDownloadListener and removeSubDownloadListener return false.
	 */
	private DownloadListener2 downloadListener;
	private MessagePushManager pushManager;
	/**
	 * Starts at 0; stopVolumeTimer is the only shown writer, and it sets 3.
	 */
	private int serviceState;
	/**
	 * Static, so the ringtone list built by the first successful getPackRingtones is shared by
	 * every service instance in the process and is not rebuilt.
	 */
	private static List<PackRingtone> packRingtones;

	private static Object[] syncLock = new Object[0];

	/**
	 * Sets defaults only. Work that needs the service's Context waits for onCreate, and the binder
	 * exists from construction.
	 */
	public KugouBackgroundService() {
		this.initialized = false;
		this.binder = new ServiceBinder();
		this.callback = null;
		this.preference = null;
		this.pendingOperations = new HashMap<String, List<KGContentProviderOperation>>();
		this.operationLock = new byte[0];
		this.serviceState = 0;
	}

	@Override
	public void onCreate() {
		if (DebugLog.isDebug) {
			DebugLog.debug("exit", "background service created");
		}
		super.onCreate();
		// Taken from the application object here; the binder getters hand out these two as they
		// are.
		this.preference = KGCommonApplication.getPreference();
		this.callback = KGCommonApplication.getCallback();
		this.environment = new LocalVariableService();
		this.trafficReceiver = new MonthlyProxyThrafficReceiver();
		// This filter is registered for trafficReceiver while it holds only the connectivity
		// action. It is then extended below and registered again for fileServiceReceiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		BroadcastUtils.registerReceiver2(this.trafficReceiver, intentFilter);
		this.audioController = PlayKeyCache.getInstance();
		this.screenHelper = new ScreenHelper(this);
		(this.statHelper = new PlayDurationCache(this)).warmUp();
		// The service observes network status changes. doBeforeExit and onDestroy both remove the
		// observer, and removing it twice does nothing the second time, since
		// Observable.deleteObserver ignores an absent observer.
		NetworkStatus.getInstance().addObserver(this);
		TrafficMonitor.getInstance().start();
		// Announces creation as soon as the core helpers exist; the second broadcast below follows
		// once the file manager and PC transfer manager have been created.
		BroadcastUtils.send(new Intent("com.zaltatro.android.action.background_service_created"));
		// Registered here and unregistered, then set to null, in onDestroy.
		this.pushManager = new MessagePushManager(this);
		this.pushManager.register();
		this.netgateManager = NetgateIpManager.getInstance();
		this.unicomManager = new UnicomManager(this);
		this.unicomManager.init();
		// The returned instance is discarded, so only the call's side effects matter;
		// MsgManager.release in onDestroy is its counterpart.
		MsgManager.getInstance();
		this.fileManager = FileManager.getInstance();
		// the PC transfer starts listening once Wi-Fi is up (startPcTransferListening)
		this.mediaTransferManager = PcTransferUtils.createPcTransferManager(this);
		// Sent after fileManager and mediaTransferManager are assigned, which marks the
		// file-manager half of startup as done.
		BroadcastUtils.send(new Intent("com.zaltatro.android.action.filemgr_service_created"));
		// Assigned before the queue listener below is added, so events routed to it find it set;
		// the listener still checks for null.
		this.statisticsReporter = new DownloadStatisticsListener(this.getApplicationContext());
		this.trafficMonitor = TrafficRecorder.getInstance(this.getApplicationContext());
		// trafficMonitor must be assigned first, because this constructor receives it together
		// with the download engine.
		this.fileServiceReceiver = new FileServiceReceiver(this.getApplicationContext(),
				this.fileManager.getDownloadEngine(), this.trafficMonitor);
		// the connectivity filter is extended and reused for the file service receiver
		intentFilter.addAction("com.zaltatro.viper.action_unicom_available");
		intentFilter.addAction("com.zaltatro.android.action_unicom_is_proxyon");
		intentFilter.addAction("android.intent.action.PROXY_CHANGE");
		intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		// registerAll is paired with unregisterAll in onDestroy, and registerReceiver2 above is
		// paired with unregisterGlobal; each receiver has to be removed with the call that matches
		// how it was added.
		BroadcastUtils.registerAll(this.fileServiceReceiver, intentFilter);
		// Applies the current proxy settings to the engine at startup; the binder's
		// applyProxyConfig repeats this whenever a client asks.
		DownloadNetworkHelper.applyProxyConfig(this.fileManager.getDownloadEngine());
		// The listener forwards each queue event to statisticsReporter under a different method
		// name and argument order; the null checks keep events from failing if the reporter is
		// missing.
		this.fileManager.addQueueListener(new FileEventListener() {
			@Override
			public void onDownloadProgress(final String key, final KGFile file, final int state, final int[] values,
					final int code, final int extra, final DownloadStatistics downloadStatistics) throws RemoteException {
				if (KugouBackgroundService.this.statisticsReporter != null) {
					KugouBackgroundService.this.statisticsReporter.onDownloadProgress(file, key, state, values, code, extra,
							downloadStatistics);
				}
			}

			@Override
			public void onDownloadStateChanged(final String key, final KGFile file, final int state, final int[] values,
					final int code, final DownloadStatistics downloadStatistics) throws RemoteException {
				if (KugouBackgroundService.this.statisticsReporter != null) {
					// A state change reaches the reporter as onDownloadChunk, with key and file
					// swapped into the reporter's order.
					KugouBackgroundService.this.statisticsReporter.onDownloadChunk(file, key, state, values, code,
							downloadStatistics);
				}
			}

			@Override
			public void onDownloadFinished(final String key, final KGFile file, final int[] values, final int code,
					final boolean success, final DownloadStatistics downloadStatistics) throws RemoteException {
				if (KugouBackgroundService.this.statisticsReporter != null) {
					// A finished download goes to onDownloadStatus without the key or the success
					// flag, so the reporter gets only the file, the values, the code and the
					// statistics.
					KugouBackgroundService.this.statisticsReporter.onDownloadStatus(file, values, code, downloadStatistics);
				}
			}

			@Override
			public IBinder asBinder() {
				// The listener is handed to fileManager inside this process and has no binder of
				// its own, so null is returned.
				return null;
			}

			@Override
			public void onBatchResult(final int code, final String[] keys, final String[] values)
					throws RemoteException {
				if (KugouBackgroundService.this.statisticsReporter != null) {
					// Batch results are passed on unchanged.
					KugouBackgroundService.this.statisticsReporter.onBatchResult(code, keys, values);
				}
			}

			@Override
			public void onFileStateChanged(final String key, final KGFile file, final int state, final int[] values) {
				if (KugouBackgroundService.this.statisticsReporter != null) {
					KugouBackgroundService.this.statisticsReporter.onFileEvent(key, file, state, values);
				}
			}
		});
		// The class is loaded by name. If it is missing or cannot be built, only a stack trace is
		// printed and downloadListener stays null. The same instance is registered for both the
		// download and the MV download holder types, with replace set to true.
		try {
			final Object instance = Class.forName("com.zaltatro.android.download.DownloadManagerProgressListener")
					.newInstance();
			this.downloadListener = (DownloadListener2) instance;
			this.fileManager.registerCallbackByType(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(),
					(DownloadListener2) instance, true);
			this.fileManager.registerCallbackByType(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(),
					(DownloadListener2) instance, true);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex2) {
			ex2.printStackTrace();
		} catch (IllegalAccessException ex3) {
			ex3.printStackTrace();
		}
		// Registered here; onDestroy clears its notifications.
		FileNotifier.getInstance().registerListener();

		// Upload runs only when a crash record waits for this process. It runs on the
		// executor so it stays off the main thread that runs onCreate.
		if (CrashUtil.hasPendingCrash(this.getApplication())
				&& CrashChecker.isPending(this.getApplication(), false, true)) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					CrashHandler.checkAndSendCrash(KugouBackgroundService.this.getApplication(), true);
				}
			});
		}

		// Registration runs on the executor, not on the thread running onCreate. Each later
		// device-id change is passed to fileManager.updateDeviceId, which is already assigned at
		// this point.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				DeviceIdManager.getInstance().addListener(new DeviceIdListener() {
					@Override
					public void onDeviceIdChanged(final String identifier) {
						KugouBackgroundService.this.fileManager.updateDeviceId(identifier);
					}
				});
			}
		});

		// Collector setup is the last step of onCreate, after all managers and receivers exist.
		DataCollector.getSupportCollector().init();
	}

	/**
	 * Returns 2 (START_NOT_STICKY) on every path, so Android does not recreate the service after
	 * killing it unless a new start request arrives.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null && intent.getAction() != null) {
			final String action = intent.getAction();
			// The exit action saves and cleans up through prepareExit, unbinds the app from this
			// service, stops it and returns early, so this intent is not logged.
			if (action.equals("intent_action_exit_app")) {
				this.prepareExit();
				BackgroundServiceUtil.unbindFromService(KGCommonApplication.getContext());
				this.stopSelf();
				return 2;
			}
			// The monitor action starts MonitorManager and then goes on to logIntent like any
			// other action.
			if (action.equals("action.kgmonitor.bind.support")) {
				MonitorManager.getInstance().start();
			}
			DebugLog.logIntent(intent);
		}
		return 2;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		if (DebugLog.isDebug) {
			DebugLog.debug("exit", "background service onBind");
		}
		return this.binder;
	}

	/**
	 * Runs saveWhenExit and then doBeforeExit. The binder's saveAndRelease and prepareForExit run
	 * these two halves separately.
	 */
	private void prepareExit() {
		this.saveWhenExit();
		this.doBeforeExit();
	}

	/**
	 * Only writes debug logs at the start and end; it saves nothing itself.
	 */
	private void saveWhenExit() {
		if (DebugLog.isDebug) {
			DebugLog.debug("exit", "background service saveWhenExit");
		}
		if (DebugLog.isDebug) {
			DebugLog.debug("exit", "background service saveWhenExit end");
		}
	}

	/**
	 * Stops the PC transfer, releases trafficMonitor, stops observing network status and stops
	 * TrafficMonitor. Both the exit action and the binder's prepareForExit can reach it, so it may
	 * run more than once.
	 */
	private void doBeforeExit() {
		if (DebugLog.isDebug) {
			DebugLog.debug("exit", "background service doBeforeExit");
		}
		if (this.mediaTransferManager != null) {
			this.mediaTransferManager.setClosing(true);
			this.mediaTransferManager.disconnect();
		}
		if (this.trafficMonitor != null) {
			this.trafficMonitor.release();
		}
		NetworkStatus.getInstance().deleteObserver(this);
		TrafficMonitor.getInstance().stop();
		if (DebugLog.isDebug) {
			DebugLog.debug("exit", "background service doBeforeExit end");
		}
	}

	@Override
	public void onDestroy() {
		// Runs before the other teardown steps; everything else here undoes registrations from
		// onCreate.
		BackgroundServiceUtil.setForeground(true);
		MsgManager.release();
		super.onDestroy();
		BroadcastUtils.unregisterGlobal(this.trafficReceiver);
		// Repeats the removal made by doBeforeExit; when that already ran, this call does nothing.
		NetworkStatus.getInstance().deleteObserver(this);
		// The binder is the only holder of the countdown Timer, and a Timer's thread keeps ticking
		// until cancelled, so the timer is stopped and cleared here.
		final ServiceBinder serviceBinder = (ServiceBinder) this.binder;
		if (serviceBinder.countdownTimer != null) {
			serviceBinder.countdownTimer.cancel();
			serviceBinder.countdownTimer = null;
		}
		if (DebugLog.isDebug) {
			DebugLog.debug("exit", "background service onDestroy");
		}

		BroadcastUtils.unregisterAll(this.fileServiceReceiver);
		FileNotifier.getInstance().clearNotifications();

		// Setting the field to null after unregistering makes a repeated teardown skip this step.
		if (this.pushManager != null) {
			this.pushManager.unregister();
			this.pushManager = null;
		}

		// release is called before unregister.
		this.unicomManager.release();
		this.unicomManager.unregister();
	}

	@Override
	public void update(final Observable observable, final Object data) {
		if (DebugLog.isDebug) {
			DebugLog.debug("exit", "NetMode update");
		}
	}

	/**
	 * Adds list to the batch stored under batchKey, creating the batch on first use. The first
	 * list for a key is stored as the batch itself, and later lists for that key are appended to
	 * it. Example: a call with 3 operations and then one with 2 under the same key leave one batch
	 * of 5. Nothing runs until applyOperations is called with that key.
	 */
	public void queueOperations(final List<KGContentProviderOperation> list, final String batchKey) {
		synchronized (this.operationLock) {
			if (this.pendingOperations.containsKey(batchKey)) {
				this.pendingOperations.get(batchKey).addAll(list);
			} else {
				this.pendingOperations.put(batchKey, list);
			}
		}
	}

	/**
	 * Converts the batch for batchKey, removes it from the map and runs it as one applyBatch call
	 * through BatchOperationUtil. The batch is removed before applying, so a failed apply discards
	 * it and returns an empty array. The lock is held through the apply, so queueOperations cannot
	 * add to any batch while one is being applied. The authority argument is not passed on.
	 */
	public long[] applyOperations(final String authority, final String batchKey) {
		synchronized (this.operationLock) {
			final ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
			// With no batch under batchKey, get returns null and the iterator call throws
			// NullPointerException outside the try; ServiceBinder.applyOperations catches it and
			// returns null.
			final Iterator<KGContentProviderOperation> iterator = this.pendingOperations.get(batchKey).iterator();
			while (iterator.hasNext()) {
				list.add(iterator.next().toContentProviderOperation());
			}
			this.pendingOperations.remove(batchKey);
			try {
				final ArrayList<ContentProviderResult> results = BatchOperationUtil
						.applyBatch(this.getApplicationContext(), list);
				final long[] ids = new long[results.size()];
				for (int i = 0; i < results.size(); ++i) {
					// The ids come in operation order. A result with a URI gives the id parsed
					// from it, as inserts return; a result without one gives -1, as updates and
					// deletes return. Example: insert, update, insert gives [id1, -1, id2].
					ids[i] = ((results.get(i).uri == null) ? -1L : ContentUris.parseId(results.get(i).uri));
				}
				return ids;
			} catch (Exception ex) {
				ex.printStackTrace();
				return new long[0];
			}
		}
	}

	/**
	 * The AIDL stub given to every client. Calls from other processes arrive on binder threads, so
	 * its methods can run at the same time; the pendingIds methods are synchronized on this
	 * binder. The countdown fields are shared between the binder methods, the Timer thread and
	 * MusicAlarmHandler on the main looper.
	 */
	class ServiceBinder extends IKugouBackgroundService.Stub {

		/**
		 * Song ids loaded from and saved to the new-add list in SettingPreferences; only
		 * synchronized methods touch it, and the HashSet merges duplicate ids.
		 */
		private final HashSet<Long> pendingIds = new HashSet<Long>(0);
		/**
		 * Starts as an empty SearchValidity and is replaced by whatever setSearchValidity
		 * receives.
		 */
		private SearchValidity searchValidity;
		private KGSong[] songs;
		/**
		 * Chooses what message 1 does when the countdown ends: 0 sends the stop broadcast, 1 sends
		 * the exit broadcast and exits the app, and other values do neither. A non-zero value also
		 * lets the tick send the sleep-mode dialog broadcast.
		 */
		private int afterTimingAction;
		/**
		 * Created lazily on the main looper by whichever path first needs it, so every
		 * MusicAlarmHandler message runs on the main thread.
		 */
		private Handler handler;
		/**
		 * When true, the countdown may stretch to the end of the current song and no fade runs.
		 * When false, the last 11 s lower the volume step by step. It starts true.
		 */
		private boolean stopAfterPlayed;
		/**
		 * Cleared by startCountdown. The tick compares it with playingPaused, which captures it
		 * when milliLeft reaches 1000.
		 */
		private boolean switchChanged;
		// Values the binder keeps for its callers.
		private boolean appInBackground;
		private boolean networkRetry;
		private boolean silentMode;
		/**
		 * Milliseconds left on the active countdown, lowered by 1000 each tick; in song-end mode
		 * the tick recomputes it from the player.
		 */
		private long lastPlayPosition;
		private long remainTime;
		/**
		 * Non-null while a countdown is scheduled; resetAlarmState and onDestroy cancel it and set
		 * it to null.
		 */
		private Timer countdownTimer;
		/**
		 * Set when the sleep-mode dialog broadcast is sent and cleared by resetAlarmDialogShown,
		 * message 6 handling or a reset; while it is true, the tick skips its 30-second block.
		 */
		private boolean alarmDialogShown;
		/**
		 * Keeps the dialog broadcast to one per countdown; it is cleared only by startCountdown
		 * with a positive time and by resetAlarmState.
		 */
		private boolean alarmDialogSent;
		/**
		 * The volume to restore later, or -1 when none is saved; message 3 restores it and sets it
		 * back to -1.
		 */
		private long savedVolume;
		/**
		 * The amount the next fade step takes off savedVolume; it starts at a tenth of savedVolume
		 * and grows by that tenth after each step.
		 */
		private float volumeStep;
		private Timer volumeTimer;
		/**
		 * True blocks the fade. The tick sets it from stopAfterPlayed at the 11000 ms mark, and
		 * resetAlarmState sets it back to true.
		 */
		private boolean volumeReset;
		/**
		 * Set when the volume read during the fade differs from lastVolume; message 3 then keeps
		 * the user's volume and clears the flag.
		 */
		private boolean volumeChangedByUser;
		private boolean playingPaused;
		/**
		 * True in song-end mode, where remainTime tracks the song's end and milliLeft keeps the
		 * original countdown.
		 */
		private boolean recalcRemainTime;
		/**
		 * The original countdown. It equals remainTime until song-end mode starts, then counts
		 * down on its own and stops at 0.
		 */
		private long milliLeft;
		/**
		 * The volume read back after the last fade step, or the saved volume before any step; the
		 * tick compares it with the current volume to notice a user change.
		 */
		private long lastVolume;

		public ServiceBinder() {
			this.searchValidity = new SearchValidity();
			this.songs = null;
			this.afterTimingAction = 0;
			this.stopAfterPlayed = true;
			this.switchChanged = false;
			this.remainTime = 0L;
			this.alarmDialogShown = false;
			this.alarmDialogSent = false;
			this.savedVolume = -1L;
			this.volumeStep = 0.0f;
			this.volumeReset = true;
			this.volumeChangedByUser = false;
			this.playingPaused = false;
			this.recalcRemainTime = false;
			this.milliLeft = 0L;
			this.lastVolume = -1L;
		}

		@Override
		public ICallback getSupportCallback() throws RemoteException {
			return KugouBackgroundService.this.callback;
		}

		@Override
		public void setSupportCallback(final ICallback supportCallback) throws RemoteException {
			try {
				CallbackHolder.setSupportCallback(supportCallback);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public IBroadcast getBroadcastService() throws RemoteException {
			// Returns a new LocalBroadcastBridge on every call: broadcasts sent through it go out in this process.
			return new LocalBroadcastBridge();
		}

		@Override
		public void setBroadcastService(final IBroadcast service) throws RemoteException {
			// Passes the client's broadcast service to the BroadcastDispatcher singleton;
			// getBroadcastService does not return it.
			BroadcastDispatcher.getInstance().setService(service);
		}

		@Override
		public GlobalVariable getGlobalVariable() throws RemoteException {
			return KugouBackgroundService.this.environment;
		}

		@Override
		public void setGlobalVariable(final GlobalVariable service) throws RemoteException {
			try {
				VariableStore.getInstance().setRemoteService(service);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void reloadConfig() throws RemoteException {
			try {
				ConfigManager2.getInstance().reloadCache();
				DownloadNetworkHelper.applyP2pParam(KugouBackgroundService.this.fileManager.getDownloadEngine());
				if (KugouBackgroundService.this.trafficMonitor != null) {
					KugouBackgroundService.this.trafficMonitor.reload();
				}
				KeyedDownloadManager.clearPickCache();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public IPreferenceProvider getPreferenceService() throws RemoteException {
			return KugouBackgroundService.this.preference;
		}

		@Override
		public void setPreferenceService(final IPreferenceProvider preferenceService) throws RemoteException {
			try {
				PreferenceRegistry.setPreference(preferenceService);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void pushOwner(final int owner) throws RemoteException {
			try {
				PlayerOwner.getInstance().pushOwnerLocal(owner);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void popOwner(final int owner) throws RemoteException {
			try {
				PlayerOwner.getInstance().removeOwnerLocal(owner);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void notifyOwnerMembers(final int owner) throws RemoteException {
			try {
				PlayControl.getInstance().notifyMembers(owner);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public int getOwner() throws RemoteException {
			try {
				return PlayerOwner.getInstance().getOwnerLocal();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0;
			}
		}

		@Override
		public NotificationService getNotificationService() throws RemoteException {
			try {
				return NotificationUtil.getNotification();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public boolean isPluginModuleLoaded(final String modName) throws RemoteException {
			try {
				return FmModuleLoader
						.getInstance(KugouBackgroundService.this.getApplicationContext())
						.isModuleLoaded(PluginModule.fromModuleName(modName));
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean isSmallBundleLoaded(final String modName) throws RemoteException {
			try {
				return net.jaltador.small.Small.isInstalled(net.jaltador.small.AppBundle.fromName(modName));
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public void startScreenHelper() throws RemoteException {
			try {
				KugouBackgroundService.this.screenHelper.start();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setPlayKeyCacheEnabled(final boolean enabled) throws RemoteException {
			try {
				KugouBackgroundService.this.audioController.setEnabled(enabled);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean isPlayKeyCacheEnabled() throws RemoteException {
			try {
				return KugouBackgroundService.this.audioController.isEnabled();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public long getPlayDuration(final String hash, final String name, final int type) throws RemoteException {
			try {
				return KugouBackgroundService.this.statHelper.lookupDuration(hash, name, type);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0L;
			}
		}

		@Override
		public void makeCrash(final boolean isNdk) throws RemoteException {
			if (DebugLog.isDebug) {
				DebugLog.info("vz-CommonService", "mkCrash isndk " + isNdk);
			}
			try {
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						if (isNdk) {
							LibraryManager.loadLibrary();
							JniGlobal.makeNativeCrash(null);
						} else {
							((String) null).getBytes();
						}
					}
				});
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void queueOperations(final List<KGContentProviderOperation> list, final String batchKey)
				throws RemoteException {
			try {
				// Runs the service's queueOperations under operationLock; failures are logged and
				// the call returns normally.
				KugouBackgroundService.this.queueOperations(list, batchKey);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public long[] applyOperations(final String authority, final String batchKey) throws RemoteException {
			try {
				// Returns null when the service method throws, for example when no batch exists
				// under batchKey, and the failure is logged.
				return KugouBackgroundService.this.applyOperations(authority, batchKey);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public void addPendingTrace(final String trace) throws RemoteException {
			try {
				// The trace is kept only when CommonServiceUtil.shouldTrace allows it; otherwise
				// it is dropped without notice.
				if (CommonServiceUtil.shouldTrace()) {
					PlaybackTask.addPending(trace);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setScreenHelperEnabled(final boolean enabled) throws RemoteException {
			try {
				KugouBackgroundService.this.screenHelper.setEnabled(enabled);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean isScreenHelperEnabled() throws RemoteException {
			try {
				return KugouBackgroundService.this.screenHelper.isEnabled();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean isPcTransferConnected() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					return KugouBackgroundService.this.mediaTransferManager.isConnected();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return false;
		}

		@Override
		public void connectPcTransfer() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					KugouBackgroundService.this.mediaTransferManager.refresh();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void connectPcTransferTo(final String host, final int port) throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					KugouBackgroundService.this.mediaTransferManager.connectTo(host, port);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setPcTransferClosing(final boolean closing) throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					KugouBackgroundService.this.mediaTransferManager.setClosing(closing);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setPcTransferOption(final int option, final boolean enabled) throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					KugouBackgroundService.this.mediaTransferManager.setMode(option, enabled);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public int getPcTransferConnectionState() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					return KugouBackgroundService.this.mediaTransferManager.getConnectionState();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return 0;
		}

		@Override
		public String getPcTransferDeviceName() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					return KugouBackgroundService.this.mediaTransferManager.getDeviceName();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return "";
		}

		@Override
		public String getPcTransferDeviceIp() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					return KugouBackgroundService.this.mediaTransferManager.getDeviceIp();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return "";
		}

		@Override
		public int getPcTransferTransferredCount() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					return KugouBackgroundService.this.mediaTransferManager.getCount();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return 0;
		}

		@Override
		public int getPcTransferTotalCount() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					return KugouBackgroundService.this.mediaTransferManager.getMaxCount();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return 0;
		}

		@Override
		public int getPcTransferState() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					return KugouBackgroundService.this.mediaTransferManager.getState();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return 0;
		}

		@Override
		public PcMusic[] getPcMusics() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					return KugouBackgroundService.this.mediaTransferManager
							.getMusicList();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return new PcMusic[0];
		}

		@Override
		public List<PackRingtone> getPackRingtones() throws RemoteException {
			try {
				if (KugouBackgroundService.packRingtones == null) {
					KugouBackgroundService.packRingtones = RingtoneUtils
							.getRingtones(KugouBackgroundService.this);
					if (KugouBackgroundService.packRingtones != null
							&& KugouBackgroundService.packRingtones.size() == 0) {
						KugouBackgroundService.this.defaultRingtoneUri = DisplayUtils
								.getRingtoneUri(KugouBackgroundService.this, 1);
						KugouBackgroundService.this.notificationUri = DisplayUtils
								.getRingtoneUri(KugouBackgroundService.this, 2);
						KugouBackgroundService.this.alarmUri = DisplayUtils
								.getRingtoneUri(KugouBackgroundService.this, 4);
						RingtoneUtils
								.buildRingtones(KugouBackgroundService.this,
										KugouBackgroundService.this.defaultRingtoneUri,
										KugouBackgroundService.this.notificationUri,
										KugouBackgroundService.this.alarmUri,
										KugouBackgroundService.packRingtones);
					}
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return KugouBackgroundService.packRingtones;
		}

		@Override
		public void startPcTransferListening() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					KugouBackgroundService.this.mediaTransferManager.start();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void createPcTransfer() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					KugouBackgroundService.this.mediaTransferManager.disconnect();
				}
				KugouBackgroundService.this.mediaTransferManager = PcTransferUtils
						.createPcTransferManager(KGCommonApplication.getContext());
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					KugouBackgroundService.this.mediaTransferManager.start();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setPlaybackTaskEnabled(final boolean enabled) {
			PlaybackTask.setEnabled(enabled);
		}

		@Override
		public void updateNetworkStatus() {
			NetworkStatus.getInstance().setBlockedByOfflineMode(NetworkUtils.isBlockedByOfflineMode(KGCommonApplication.getContext()));
		}

		@Override
		public String getTraceId() throws RemoteException {
			return TraceIdGenerator.generate(DisplayUtils.getMid(KGCommonApplication.getContext()), "");
		}

		@Override
		public synchronized void loadNewAddSongIds() {
			final long[] newAddKgsongs = SettingPreferences.getInstance().getNewAddKgsongs();
			if (newAddKgsongs != null) {
				for (int i = 0; i < newAddKgsongs.length; ++i) {
					this.pendingIds.add(newAddKgsongs[i]);
				}
			}
		}

		@Override
		public synchronized void saveNewAddSongIds() {
			if (this.pendingIds.size() > 0) {
				final long[] ids = new long[this.pendingIds.size()];
				final Iterator<Long> iterator = this.pendingIds.iterator();
				int index = 0;
				while (iterator.hasNext()) {
					ids[index] = iterator.next();
					++index;
				}
				SettingPreferences.getInstance().setNewAddKgsongs(ids);
			} else {
				SettingPreferences.getInstance().clearNewAddKgsongs();
			}
		}

		@Override
		public boolean isDownloadEngineRunning() throws RemoteException {
			return KugouBackgroundService.this.fileManager.getDownloadEngine().isRunning();
		}

		@Override
		public boolean isDownloading(final long jobId) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.isDownloading(jobId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean setJobPriority(final long jobId, final int priority) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.setJobPriority(jobId, priority);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean isJobFinished(final long jobId) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.isJobFinished(jobId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean hasDownloadingTask(final String key, final FileHolder fileHolder) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager.hasDownloadingTask(key, fileHolder);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return false;
		}

		@Override
		public boolean replaceJobKey(final String oldKey, final String newKey) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager.replaceJobKey(oldKey, newKey);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return false;
		}

		@Override
		public boolean cancelByHolder(final String key, final FileHolder fileHolder, final boolean deleteFile)
				throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager.cancelByHolder(key, fileHolder, deleteFile);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return false;
		}

		@Override
		public void clearHolder(final FileHolder fileHolder) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.clearHolder(fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void removeByHolder(final FileHolder fileHolder) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					KugouBackgroundService.this.fileManager.removeByHolder(fileHolder);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public KGDownloadingInfo getDownloadingInfo(final long jobId) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getDownloadingInfo(jobId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public List<KGDownloadingInfo> getDownloadingInfos(final FileHolder fileHolder) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getDownloadingInfos(fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public List<KGDownloadingInfo> getAllDownloadingInfos() throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager.getAllDownloadingInfos();
				}
				return new ArrayList<KGDownloadingInfo>(0);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public KGDownloadJob addDownloadJob(final KGFile file, final FileHolder fileHolder, final boolean force)
				throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager
							.addDownloadJob(file, fileHolder, force, 0);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return null;
		}

		@Override
		public KGDownloadJob addDownloadJob(final KGFile file, final FileHolder fileHolder, final boolean force,
				final int mode) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager
							.addDownloadJob(file, fileHolder, force, mode);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return null;
		}

		@Override
		public KGFile findFile(final String key, final int quality) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.findFile(key, quality);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public List<KGFile> findFilesByKey(final String key) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.findFilesByKey(key);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public List<KGFile> findFilesByKeyAndId(final String key, final long fileId) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.findFilesByKeyAndId(key, fileId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public boolean registerCallbackByType(final int type, final DownloadListener2 downloadListener,
				final boolean replace) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager
							.registerCallbackByType(type, downloadListener, replace);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return false;
		}

		@Override
		public void removeCallbackType(final int type) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.removeCallbackType(type);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void addQueueListener(final FileEventListener fileEventListener) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.addQueueListener(fileEventListener);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void removeQueueListener(final FileEventListener fileEventListener) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager
						.removeQueueListener(fileEventListener);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void addProgressListener(final FileInteractiveEventListener fileInteractiveEventListener)
				throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager
						.addProgressListener(fileInteractiveEventListener);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void startDownloadQueue() throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.startDownloadQueue();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public KGFile findFileByKey(final String key) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.findFileByKey(key);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public int getJobCountByHolder(final FileHolder fileHolder) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.getJobCountByType(fileHolder.getHolderType());
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0;
			}
		}

		@Override
		public void addTmpPathRecord(final int type, final String path) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.addTmpPathRecord(type, path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void removeTmpPath(final String path) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.removeTmpPath(path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public String getTmpDir() throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getTmpDir();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public void updateTmpPath(final int type, final String path) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.updateTmpPath(type, path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void removeTmpPathByType(final int type, final String path) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.removeTmpPathByType(type, path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean isFileDownloading(final KGFile file, final FileHolder fileHolder) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.isFileDownloading(file, fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public int countStartedDownloads(final KGFile[] files, final FileHolder fileHolder, final boolean force)
				throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.startDownLoadFileBatch(files, fileHolder, force);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0;
			}
		}

		@Override
		public long[] addDownloadFilesBatch(final KGFile[] files, final FileHolder fileHolder, final boolean force)
				throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.addDownloadFilesBatch(files, fileHolder, force);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public boolean updateFilePath(final String key, final FileHolder fileHolder, final String path)
				throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.removeHolderByKey(key, fileHolder, path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean removeHolderByType(final FileHolder fileHolder, final int type) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.removeHolderByType(fileHolder, type);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean removeByType(final int holderType, final int type) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.removeByType(holderType, type);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public int deleteFilesByNames(final FileHolder fileHolder, final String[] names) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.deleteFilesByNames(
						fileHolder, names);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return -1;
			}
		}

		@Override
		public boolean deleteFileByKey(final String key, final int type, final String path) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.deleteFileByKey(key, type,
						path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean hasHolderJobs(final FileHolder fileHolder) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.hasHolderJobs(fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean cancelJobById(final long jobId) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.cancelJobById(jobId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean hasSameFile(final String key, final String path) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.hasSameFile(key, path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean setJobPaused(final String key, final boolean paused) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.setJobPaused(key, paused);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public KGFile findFileById(final long fileId) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.findFileById(fileId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public List<KGFileDownloadInfo> getDownloadInfosByType(final int type) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.getDownloadInfosByType(type);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public boolean updateTmpPathForJob(final long jobId, final String path) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.updateTmpPathForJob(jobId, path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean hasHolderForFile(final long fileId, final FileHolder fileHolder) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager.hasHolderForFile(fileId,
							fileHolder);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return false;
		}

		@Override
		public boolean removeHolderOfFile(final long fileId, final FileHolder fileHolder) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.removeHolderOfFile(fileId,
						fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public KGDownloadJob addDownloadJobWithCache(final KGFile file, final FileHolder fileHolder,
				final boolean force, final boolean useCache) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.addDownloadJobWithCache(file, fileHolder, force, useCache);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public void addHolderToJob(final int jobId, final FileHolder fileHolder) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.addHolderToJob(jobId, fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void addJobFile(final int jobId, final String path) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.addJobFile(jobId, path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setJobStatus(final long jobId, final int status) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					KugouBackgroundService.this.fileManager.setJobModeById(jobId, status);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void clearDownloadQueue() throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					KugouBackgroundService.this.fileManager.clearDownloadQueue();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void removeJobByKey(final String key) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					KugouBackgroundService.this.fileManager.removeJobByKey(key);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public List<KGFile> findFilesByIds(final long[] fileIds) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.findFilesByIds(fileIds);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public KGFileDownloadInfo getDownloadInfoByKey(final String key) throws RemoteException {
			KGFileDownloadInfo downloadInfoByKey = null;
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					downloadInfoByKey = KugouBackgroundService.this.fileManager
							.getDownloadInfoByKey(key);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				downloadInfoByKey = null;
			}
			return downloadInfoByKey;
		}

		@Override
		public long addFileRecord(final String key, final String hash, final int type, final int quality,
				final long size, final String name, final String path, final String ext, final String mime,
				final long duration, final String source, final String extra, final String owner)
						throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.addFileRecord(key, hash, type,
						quality, size, name, path, ext, mime, duration, source, extra, owner);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0L;
			}
		}

		@Override
		public void updateFile(final KGFile file) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.updateFile(file);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public List<FileHolder> findHoldersByKey(final String key, final int type) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.findHoldersByKey(key, type);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public boolean isNetworkAvailable() throws RemoteException {
			return NetworkStatus.getInstance().isOnlineMode();
		}

		@Override
		public void initDownloadConfig(final boolean enabled) throws RemoteException {
			try {
				TrafficMonitor.getInstance().flushTraffic();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			try {
				KugouBackgroundService.this.fileManager.updateNetworkState(enabled);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void applyProxyConfig() throws RemoteException {
			try {
				DownloadNetworkHelper.applyProxyConfig(KugouBackgroundService.this.fileManager.getDownloadEngine());
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setJobMode(final String key, final int mode) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.setJobModeByType(key, mode);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public String getDownloadTaskJson(final String key) throws RemoteException {
			try {
				final DownloadTaskInfo downloadTask = KugouBackgroundService.this.fileManager
						.getDownloadEngine().getTaskInfo(key);
				if (downloadTask != null) {
					return new Gson().toJson(downloadTask);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return "";
		}

		@Override
		public boolean isDownloadEngineReady() throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getDownloadEngine().isReady();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public String getEngineCachePath(final String key, final String url, final long size, final String ext)
				throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getDownloadEngine()
						.getCachePath(key, url, size, ext);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return "";
			}
		}

		@Override
		public void cancelEngineTask(final long taskId) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.getDownloadEngine().cancel(taskId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setEngineTaskSize(final String key, final long size) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.getDownloadEngine().setTaskSize(key, size);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setEngineTaskOffset(final String key, final long offset) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.getDownloadEngine().setTaskOffset(key, offset);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public long[] getEngineTaskRanges(final String key, final String path) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getDownloadEngine()
						.getTaskRanges(key, path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public String getEngineTaskInfo(final String key, final String path) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getDownloadEngine()
						.getInfo(key);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return "";
			}
		}

		@Override
		public int getJobState(final String key) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getDownloadStateCode(key);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return -1;
			}
		}

		@Override
		public String getFilePathById(final long fileId) throws RemoteException {
			KGFile file = KugouBackgroundService.this.fileManager.findFileById(fileId);
			return file == null ? null : file.getFilePath();
		}

		@Override
		public String queryEngineTask(final String key, final String name, final String value) throws RemoteException {
			return KugouBackgroundService.this.fileManager.getDownloadEngine()
					.queryTask(key, name, value);
		}

		@Override
		public int writeEngineData(final String key, final byte[] data) throws RemoteException {
			return KugouBackgroundService.this.fileManager.getDownloadEngine().writeData(
					key, data);
		}

		@Override
		public int readEngineData(final String key, final byte[] buffer) throws RemoteException {
			return KugouBackgroundService.this.fileManager.getDownloadEngine().readData(
					key, buffer);
		}

		@Override
		public void removeHolderFromFile(final long fileId, final FileHolder fileHolder) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.removeHolderOfFile(fileId, fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void attachHolder(final long fileId, final FileHolder fileHolder) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.addHolderToFile(fileId, fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean deleteFileById(final long fileId, final int type, final boolean deleteFile, final String key,
				final String path) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.deleteFileById(fileId, type,
						deleteFile, key, path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public int deleteFilesById(final long[] fileIds, final int type, final boolean deleteFile, final String key)
				throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.deleteFilesById(
						fileIds, type, deleteFile, key);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return -1;
			}
		}

		@Override
		public void deleteFilesByKey(final String key) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.deleteFilesByKey(key);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean removeFile(final long fileId, final FileHolder fileHolder, final boolean deleteFile)
				throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.removeFile(fileId, fileHolder,
						deleteFile);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean removeFileHolders(final long[] fileIds, final FileHolder fileHolder) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.removeFileHolders(
						fileIds, fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public void pauseAll() throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.pauseAll();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public KGFileDownloadInfo[] getQualityInfos(final String key, final FileHolder fileHolder)
				throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.getDownloadInfosByKeyAndHolder(key, fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public KGFileDownloadInfo[] getQualityInfosById(final long fileId, final String key,
				final FileHolder fileHolder) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getQualityInfosById(
						fileId, key, fileHolder);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public boolean deleteFileRecord(final KGFile file) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.removeFileRecord(file);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public KGFile[] findFilesArray(final long[] fileIds) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.findFilesArray(fileIds);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public KGFile findFileByPath(final String path) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.findFileByPath(path);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public Map getJobMap() throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager.getJobMap();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public List<KGDownloadingInfo> getDownloadingInfosByType(final int type) throws RemoteException {
			try {
				return KugouBackgroundService.this.fileManager
						.getDownloadingInfosByType(type);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public List<FileHolder> getHoldersByFile(final long fileId) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager
							.getHoldersOfFile(fileId);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return null;
		}

		@Override
		public int queryDownloadProgress(final String key, final long[] progress) throws RemoteException {
			try {
				if (KugouBackgroundService.this.fileManager != null) {
					return KugouBackgroundService.this.fileManager
							.queryDownloadProgress(key, progress);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return -1;
		}

		@Override
		public void resetDownloadEngine() throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.getDownloadEngine().reset();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void saveAndRelease() throws RemoteException {
			try {
				KugouBackgroundService.this.saveWhenExit();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			try {
				KugouBackgroundService.this.fileManager.releaseAll();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void prepareForExit() throws RemoteException {
			KugouBackgroundService.this.fileManager.addAllHolders();
			try {
				KugouBackgroundService.this.doBeforeExit();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setForeCommon(final ForeCommon foreCommon) throws RemoteException {
			try {
				ServiceForwarder.setTarget(foreCommon);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean setSubDownloadListener(final SubDownloadListener subDownloadListener) throws RemoteException {
			if (KugouBackgroundService.this.downloadListener != null) {
				try {
					final Method method = KugouBackgroundService.this.downloadListener.getClass()
							.getMethod("setSubDownloadListener", SubDownloadListener.class);
					if (method != null) {
						method.invoke(KugouBackgroundService.this.downloadListener, subDownloadListener);
						return true;
					}
					return false;
				} catch (Exception ex) {
					return false;
				}
			}
			return false;
		}

		@Override
		public boolean removeSubDownloadListener() throws RemoteException {
			if (KugouBackgroundService.this.downloadListener != null) {
				try {
					final Method method = KugouBackgroundService.this.downloadListener.getClass()
							.getMethod("removeSubDownloadListener", new Class[0]);
					if (method != null) {
						method.invoke(KugouBackgroundService.this.downloadListener, new Object[0]);
						return true;
					}
					return false;
				} catch (Exception ex) {
					return false;
				}
			}
			return false;
		}

		@Override
		public void registerKeyedListener(final String key, final DownloadListener2 downloadListener)
				throws RemoteException {
			// registerTaskListener goes through the shared dispatcher in every process, so a listener
			// that arrived over the binder is never handed back to DownloadFacade (and the binder).
			DownloadListenerRegistry.registerTaskListener(key, downloadListener);
		}

		@Override
		public void reportTracker(final ResourceTrackerInfo resourceTrackerInfo) throws RemoteException {
			KugouBackgroundService.this.fileManager.reportTracker(resourceTrackerInfo);
		}

		@Override
		public TrackerResult getTrackerResult(final String key) throws RemoteException {
			return KugouBackgroundService.this.fileManager.getTrackerResult(key);
		}

		@Override
		public void updateJobState(final long jobId, final int state, final String message) throws RemoteException {
			KugouBackgroundService.this.fileManager.updateJobState(jobId, state, message);
		}

		@Override
		public void recordTraffic(final String key, final String value, final int type) throws RemoteException {
			if (KugouBackgroundService.this.trafficMonitor != null) {
				KugouBackgroundService.this.trafficMonitor.record(key, value, type);
				return;
			}
		}

		@Override
		public void removeTrafficRecord(final String key) throws RemoteException {
			if (KugouBackgroundService.this.trafficMonitor != null) {
				KugouBackgroundService.this.trafficMonitor.remove(key);
			}
		}

		@Override
		public void updateTrafficRecord(final String key, final String value) throws RemoteException {
			if (KugouBackgroundService.this.trafficMonitor != null) {
				KugouBackgroundService.this.trafficMonitor.update(key, value);
				return;
			}
		}

		@Override
		public int getTrafficRecordCount() throws RemoteException {
			if (KugouBackgroundService.this.trafficMonitor != null) {
				return KugouBackgroundService.this.trafficMonitor.getCount();
			}
			return 0;
		}

		@Override
		public void addEngineTicket(final String ticket) {
			KugouBackgroundService.this.fileManager.getDownloadEngine().addTicket(ticket);
		}

		@Override
		public void removeEngineTicket(final String ticket) {
			KugouBackgroundService.this.fileManager.getDownloadEngine().removeTicket(ticket);
		}

		@Override
		public synchronized boolean isPendingIdsEmpty() throws RemoteException {
			return this.pendingIds.size() <= 0;
		}

		@Override
		public synchronized void addPendingId(final long id) throws RemoteException {
			this.pendingIds.add(id);
		}

		@Override
		public synchronized void removePendingId(final long id) throws RemoteException {
			this.pendingIds.remove(id);
		}

		@Override
		public synchronized void removePendingIds(final long[] ids) throws RemoteException {
			if (ids == null || ids.length <= 0) {
				return;
			}
			final int length = ids.length;
			int i = 0;
			while (i < length) {
				this.pendingIds.remove(ids[i]);
				++i;
			}
		}

		@Override
		public synchronized void clearPendingIds() throws RemoteException {
			this.pendingIds.clear();
		}

		@Override
		public synchronized boolean containsPendingId(final long id) throws RemoteException {
			return this.pendingIds.contains(id);
		}

		@Override
		public synchronized int getPendingIdCount() throws RemoteException {
			return this.pendingIds.size();
		}

		@Override
		public void setSearchValidity(final SearchValidity searchValidity) throws RemoteException {
			this.searchValidity = searchValidity;
		}

		@Override
		public SearchValidity getSearchValidity() {
			return this.searchValidity;
		}

		@Override
		public void setSongs(final KGSong[] songs) throws RemoteException {
			this.songs = songs;
		}

		@Override
		public KGSong[] getSongs() throws RemoteException {
			return this.songs;
		}

		@Override
		public int getAfterTimingAction() throws RemoteException {
			return this.afterTimingAction;
		}

		@Override
		public void setAfterTimingAction(final int afterTimingAction) throws RemoteException {
			this.afterTimingAction = afterTimingAction;
		}

		@Override
		public boolean isStopAfterPlayed() throws RemoteException {
			return this.stopAfterPlayed;
		}

		@Override
		public void setStopAfterPlayed(final boolean stopAfterPlayed) throws RemoteException {
			this.stopAfterPlayed = stopAfterPlayed;
		}

		@Override
		public void setSwitchChanged(final boolean switchChanged) throws RemoteException {
			this.switchChanged = switchChanged;
		}

		@Override
		public void resetAlarmDialogShown() throws RemoteException {
			this.alarmDialogShown = false;
		}

		@Override
		public boolean isAlarmDialogShown() throws RemoteException {
			return this.alarmDialogShown;
		}

		@Override
		public long getMilliLeft() throws RemoteException {
			if (DebugLog.isDebug) {
				DebugLog.debug("PanBC_BACK", "milliLeft: " + this.milliLeft);
			}
			return this.milliLeft;
		}

		@Override
		public long getRemainTime() throws RemoteException {
			return this.remainTime;
		}

		@Override
		public boolean isCountdownRunning() throws RemoteException {
			return this.countdownTimer != null;
		}

		@Override
		public void startCountdown(final long remainTime) {
			this.remainTime = remainTime;
			this.milliLeft = remainTime;
			this.volumeStep = 0.0f;
			this.recalcRemainTime = false;
			this.switchChanged = false;
			// A volume saved by an earlier fade is restored before anything else, so a restart
			// never begins at a lowered volume.
			if (this.savedVolume != -1L) {
				AudioPlaybackUtils.setVolume((int) this.savedVolume);
				this.savedVolume = -1L;
			}
			if (this.remainTime > 0L) {
				this.alarmDialogShown = false;
				this.alarmDialogSent = false;
				// An earlier timer is cancelled before the new one starts, so only one ticks. The
				// task first runs after 1000 ms and then 1000 ms after each run, on the Timer's
				// own thread.
				if (this.countdownTimer != null) {
					this.countdownTimer.cancel();
				}
				(this.countdownTimer = new Timer()).schedule(new TimerTask() {
					@Override
					public void run() {
						// Once remainTime is spent, a tick does nothing; message 1, queued
						// earlier, cancels the timer.
						if (ServiceBinder.this.remainTime <= 0L) {
							return;
						}
						// In song-end mode remainTime is recomputed on each tick as duration minus
						// position minus 1200 ms, so the stop comes just before the song ends.
						// Example: duration 240000 and position 200000 give 38800.
						if (ServiceBinder.this.recalcRemainTime) {
							ServiceBinder.this.remainTime = PlaybackServiceUtil.getDuration()
									- PlaybackServiceUtil.getPosition() - 1200L;
							// In song-end mode the 11000 ms mark is taken from milliLeft, the
							// original countdown, to fix volumeReset.
							if (ServiceBinder.this.milliLeft == 11000L) {
								ServiceBinder.this.volumeReset = ServiceBinder.this.stopAfterPlayed;
							}
							// When the original countdown is spent while more than 1 s of the song
							// remains, the tick checks playback. At exactly 0 with stopAfterPlayed
							// off, the current volume is saved and message 1 ends the countdown
							// now instead of at the song end.
							if (ServiceBinder.this.milliLeft <= 0L && ServiceBinder.this.remainTime > 1000L) {
								if (ServiceBinder.this.milliLeft == 0L) {
									LoginManager.setAlarmSelectedIndex(Integer.valueOf(-1));
									if (!ServiceBinder.this.stopAfterPlayed) {
										ServiceBinder.this.savedVolume = DisplayUtils
												.getMusicVolume(ServiceBinder.this.outerService().getApplicationContext());
										if (ServiceBinder.this.handler == null) {
											ServiceBinder.this.handler = new MusicAlarmHandler(ServiceBinder.this
													.outerService().getApplicationContext().getMainLooper());
										}
										ServiceBinder.this.handler.sendEmptyMessage(1);
										return;
									}
								}
								// Otherwise the countdown is called off passively when FM or radio
								// plays, playback stopped, or switchChanged differs from the value
								// captured at milliLeft 1000. An open dialog is closed with
								// message 6; then message 5 follows for FM or a switch change and
								// message 4 for the other cases.
								if (KGFmPlaybackServiceUtil.isKGFmPlaying()
										|| ServiceBinder.this.playingPaused != ServiceBinder.this.switchChanged
										|| PlaybackServiceUtil.isRadioPlaying() || !PlaybackServiceUtil.isPlaying()) {
									if (ServiceBinder.this.handler == null) {
										ServiceBinder.this.handler = new MusicAlarmHandler(ServiceBinder.this
												.outerService().getApplicationContext().getMainLooper());
									}
									if (ServiceBinder.this.alarmDialogShown) {
										ServiceBinder.this.handler.sendEmptyMessage(6);
										ServiceBinder.this.alarmDialogShown = false;
										ServiceBinder.this.alarmDialogSent = true;
									}
									if (KGFmPlaybackServiceUtil.isKGFmPlaying()
											|| ServiceBinder.this.playingPaused != ServiceBinder.this.switchChanged) {
										ServiceBinder.this.playingPaused = false;
										ServiceBinder.this.handler.sendEmptyMessage(5);
										return;
									}
									ServiceBinder.this.handler.sendEmptyMessage(4);
									return;
								}
							}
						} else if (ServiceBinder.this.remainTime == 11000L) {
							// Outside song-end mode, the exact 11000 ms value of remainTime fixes
							// volumeReset from stopAfterPlayed: true blocks the fade below and
							// false allows it.
							ServiceBinder.this.volumeReset = ServiceBinder.this.stopAfterPlayed;
						}
						// This block runs on each tick from 30 s left until a dialog is marked
						// shown, and it either stretches the countdown or sends the dialog
						// broadcast.
						if (!ServiceBinder.this.alarmDialogShown && ServiceBinder.this.remainTime <= 30000L) {
							if (DebugLog.isDebug) {
								DebugLog.debug("zkzhou_musicalarm", "------show music alarm dailog step------");
							}
							if (DebugLog.isDebug) {
								DebugLog.debug("zkzhou_musicalarm", "stopAfterPlayedSwitch state: "
										+ ServiceBinder.this.stopAfterPlayed
										+ "; calculateRemainTimeAgain: "
										+ ServiceBinder.this.recalcRemainTime
										+ "; toDoAfterTiming: " + ServiceBinder.this.afterTimingAction);
							}
							// With the switch on and something playing or loading: if
							// the current song outlasts the countdown, the countdown moves to
							// milliLeft and remainTime becomes the time to the song end less 1200
							// ms. Example: 30000 left with 90000 of song to go gives milliLeft
							// 30000 and remainTime 88800. If the song ends first, the plain
							// countdown stays.
							if (ServiceBinder.this.stopAfterPlayed && !ServiceBinder.this.recalcRemainTime
									&& (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isLoading())) {
								if (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isLoading()) {
									final long duration = PlaybackServiceUtil.getDuration();
									final long position = PlaybackServiceUtil.getPosition();
									if (ServiceBinder.this.remainTime <= duration - position) {
										ServiceBinder.this.milliLeft = ServiceBinder.this.remainTime;
										ServiceBinder.this.remainTime = duration - position - 1200L;
										ServiceBinder.this.recalcRemainTime = true;
										if (DebugLog.isDebug) {
											DebugLog.debug("zkzhou_musicalarm",
													"------change remain time------ calculateRemainTimeAgain: "
															+ ServiceBinder.this.recalcRemainTime);
										}
									}
								}
							} else if (ServiceBinder.this.afterTimingAction != 0
									&& !ServiceBinder.this.alarmDialogSent) {
								// Sent once per countdown: alarmDialogSent stays true until
								// startCountdown or resetAlarmState clears it.
								final Intent intent = new Intent();
								ServiceBinder.this.alarmDialogShown = true;
								ServiceBinder.this.alarmDialogSent = true;
								intent.setAction(KGIntent.sleepModeDialogAction);
								BroadcastUtils.send(intent);
								if (DebugLog.isDebug) {
									DebugLog.debug("zkzhou_musicalarm", "-------send broadcast to show dialog------");
								}
							}
							// A volume was saved while the fade was allowed, but stopAfterPlayed
							// is now on, so message 3 restores that volume; message 3 also pauses
							// playback when something is playing.
							if (ServiceBinder.this.savedVolume != -1L && !ServiceBinder.this.volumeReset
									&& ServiceBinder.this.stopAfterPlayed) {
								if (ServiceBinder.this.handler == null) {
									ServiceBinder.this.handler = new MusicAlarmHandler(ServiceBinder.this
											.outerService().getApplicationContext().getMainLooper());
								}
								ServiceBinder.this.handler.sendEmptyMessage(3);
								if (DebugLog.isDebug) {
									DebugLog.debug("zkzhou_musicalarm",
											"------recovery volume when first stopAfterPlayedSwitch closed but change inside 10s------");
								}
							}
						}
						// The fade covers the last 11 s of either counter while stopAfterPlayed is
						// off. The first pass saves the volume and sets the step to a tenth of it.
						// Each tick then sends message 2 unless volumeReset or a user change
						// blocks it. Example: volume 10 gives step 1.0, and message 2 sets 9, 8
						// and so on down to 0 over ten ticks.
						if (!ServiceBinder.this.stopAfterPlayed
								&& (ServiceBinder.this.remainTime <= 11000L || ServiceBinder.this.milliLeft <= 11000L)) {
							if (ServiceBinder.this.savedVolume == -1L) {
								ServiceBinder.this.savedVolume = DisplayUtils
										.getMusicVolume(ServiceBinder.this.outerService().getApplicationContext());
								ServiceBinder.this.lastVolume = ServiceBinder.this.savedVolume;
								ServiceBinder.this.volumeStep = (float) (ServiceBinder.this.savedVolume / 10.0f);
							}
							// lastVolume holds what message 2 last read back. A different reading
							// now means the volume was changed outside the fade, which stops
							// further fade steps until message 3 clears the flag.
							if (ServiceBinder.this.lastVolume != DisplayUtils
									.getMusicVolume(KugouBackgroundService.this.getApplicationContext())) {
								ServiceBinder.this.volumeChangedByUser = true;
								if (DebugLog.isDebug) {
									DebugLog.debug("zkzhou_musicalarm", "------volume by user------");
								}
							}
							if (!ServiceBinder.this.stopAfterPlayed) {
								if (!ServiceBinder.this.volumeReset) {
									if (!ServiceBinder.this.volumeChangedByUser) {
										if (ServiceBinder.this.handler == null) {
											ServiceBinder.this.handler = new MusicAlarmHandler(ServiceBinder.this
													.outerService().getApplicationContext().getMainLooper());
										}
										ServiceBinder.this.handler.sendEmptyMessage(2);
										if (DebugLog.isDebug) {
											DebugLog.debug("zkzhou_musicalarm", "------reduce volume------");
										}
									} else {
										ServiceBinder.this.volumeChangedByUser = true;
									}
								} else {
									// With the fade blocked, remainTime is pulled back to
									// milliLeft. After stopAfterPlayed is switched off, a
									// stretched countdown therefore ends at the original time, and
									// outside song-end mode the two are already equal.
									ServiceBinder.this.remainTime = ServiceBinder.this.milliLeft;
								}
							}
						}
						// At 1 s or less, message 1 is queued to run after exactly the
						// milliseconds left; for example, 1000 left gives a 1000 ms delay. Message
						// 1 then resets the countdown and carries out afterTimingAction.
						if (ServiceBinder.this.remainTime <= 1000L) {
							if (ServiceBinder.this.handler == null) {
								ServiceBinder.this.handler = new MusicAlarmHandler(ServiceBinder.this
										.outerService().getApplicationContext().getMainLooper());
							}
							ServiceBinder.this.handler.sendEmptyMessageDelayed(1, ServiceBinder.this.remainTime);
						}
						if (ServiceBinder.this.remainTime <= 0L) {
							return;
						}
						// remainTime drops by 1000 on each tick. milliLeft counts only while
						// positive, so it stays at 0 once spent, and at 1000 it captures
						// switchChanged into playingPaused for the check above.
						ServiceBinder.this.remainTime -= 1000L;
						if (ServiceBinder.this.milliLeft > 0L) {
							ServiceBinder.this.milliLeft -= 1000L;
							if (ServiceBinder.this.milliLeft == 1000L) {
								ServiceBinder.this.playingPaused = ServiceBinder.this.switchChanged;
							}
						}
					}
				}, 1000L, 1000L);
			} else {
				if (this.savedVolume != -1L) {
					AudioPlaybackUtils.setVolume((int) this.savedVolume);
				}
				// A zero or negative time cancels the countdown: any timer is stopped and the
				// alarm choice and minutes are cleared.
				this.resetAlarmState();
			}
		}

		/**
		 * Cancels the tick timer, clears countdown and dialog state, and sets the sleep timer choice
		 * to -1 (off) and its minutes to 0. savedVolume is left alone, so a queued message 3 can still restore
		 * it.
		 */
		private void resetAlarmState() {
			if (this.countdownTimer != null) {
				this.countdownTimer.cancel();
				this.countdownTimer = null;
			}
			LoginManager.setAlarmSelectedIndex(Integer.valueOf(-1));
			LoginManager.setAlarmMinutes(0);
			this.remainTime = 0L;
			this.milliLeft = 0L;
			this.alarmDialogShown = false;
			this.alarmDialogSent = false;
			this.volumeReset = true;
			this.playingPaused = false;
		}

		@Override
		public void stopVolumeTimer() throws RemoteException {
			if (this.volumeTimer != null) {
				this.volumeTimer.cancel();
				this.volumeTimer = null;
			}
			if (this.handler == null) {
				this.handler = new MusicAlarmHandler(KugouBackgroundService.this.getApplicationContext().getMainLooper());
			}
			this.handler.sendEmptyMessage(7);
			KugouBackgroundService.this.serviceState = 3;
		}

		@Override
		public String getArtistName(final String fileName) throws RemoteException {
			return ArtistMatcher
					.getInstance(KugouBackgroundService.this.getApplication())
					.parseArtistAndSong(fileName)[0];
		}

		@Override
		public String getSongName(final String fileName) throws RemoteException {
			return ArtistMatcher
					.getInstance(KugouBackgroundService.this.getApplication())
					.parseArtistAndSong(fileName)[1];
		}

		@Override
		public String[] parseArtistAndSong(final String fileName) throws RemoteException {
			return ArtistMatcher
					.getInstance(KugouBackgroundService.this.getApplication())
					.parseArtistAndSong(fileName);
		}

		@Override
		public String[] parseWithHint(final String fileName, final String hint) throws RemoteException {
			return ArtistMatcher
					.getInstance(KugouBackgroundService.this.getApplication())
					.parseWithHint(fileName, hint);
		}

		@Override
		public void disableDbLookup() throws RemoteException {
			ArtistMatcher.getInstance(KugouBackgroundService.this.getApplication()).disableDbLookup();
		}

		@Override
		public void enableDbLookup() throws RemoteException {
			ArtistMatcher.getInstance(KugouBackgroundService.this.getApplication()).enableDbLookup();
		}

		@Override
		public String matchArtist(final String name) {
			return ArtistMatcher.getInstance(KugouBackgroundService.this.getApplication()).matchArtist(name);
		}

		@Override
		public String checkArtist(final String name) {
			return ArtistMatcher.getInstance(KugouBackgroundService.this.getApplication()).checkArtist(name);
		}

		@Override
		public void registerPushCallbackByName(final String name, final IMessageListener messageListener)
				throws RemoteException {
			try {
				// Push callbacks are registered by name with the MessagePusher singleton;
				// registering again under the same name is left to MessagePusher.
				MessagePusher.getInstance().registerCallback(name, messageListener);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void unregisterPushCallbackByName(final String name) throws RemoteException {
			try {
				MessagePusher.getInstance().unregisterCallback(name);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void startRealtimeConnection(final int mode, final boolean force, final long delay)
				throws RemoteException {
			try {
				MessagePusher.getInstance().connectRealtimePush(mode, force, delay);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public int getRealtimeStatus() throws RemoteException {
			try {
				return MessagePusher.getInstance().getRealtimeState();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0;
			}
		}

		@Override
		public int getRealtimeMode() throws RemoteException {
			try {
				return MessagePusher.getInstance().getRealtimeMode();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 1;
			}
		}

		@Override
		public void registerRemoteCallback(final String tag, final ITagOperationCallBack2 tagOperationCallBack2)
				throws RemoteException {
			try {
				MessagePusher.getInstance().addTag(tag, tagOperationCallBack2);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void unregisterRemoteCallback(final String tag, final ITagOperationCallBack2 tagOperationCallBack2)
				throws RemoteException {
			try {
				MessagePusher.getInstance().removeTag(tag, tagOperationCallBack2);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void subscribeRemote(final String tag, final ITagOperationCallBack2 tagOperationCallBack2)
				throws RemoteException {
			try {
				MessagePusher.getInstance().setAlias(tag, tagOperationCallBack2);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void unsubscribeRemote(final String tag, final ITagOperationCallBack2 tagOperationCallBack2)
				throws RemoteException {
			try {
				MessagePusher.getInstance().unsetAlias(tag, tagOperationCallBack2);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public String getRealtimeSessionId() throws RemoteException {
			try {
				return MessagePusher.getInstance().getRealtimeClientId();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public void setPullInterval(final int interval) throws RemoteException {
			try {
				MessagePusher.getInstance().setCustomPullInterval(interval);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public String getDeviceId() throws RemoteException {
			try {
				return DeviceIdManager.getInstance().getDeviceId();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public void registerMsgPushCallback(final String tag, final MsgCallback msgCallback) throws RemoteException {
			try {
				// Logged at info level whatever the debug flag says.
				DebugLog.info("BLUE", "registerPushCallback in KugouBackgroundService");
				MsgManager.getInstance().registerPushCallback(tag, msgCallback);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void unregisterMsgPushCallback(final String tag, final MsgCallback msgCallback) throws RemoteException {
			try {
				MsgManager.getInstance().unregisterPushCallback(tag, msgCallback);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public MsgListEntity getMsgList(final long userId, final String tag, final long msgId, final int count,
				final boolean older) throws RemoteException {
			try {
				// The binder takes (userId, tag), but MsgManager.getMsgList takes tag first, so
				// the order changes here.
				return MsgManager.getInstance().getMsgList(tag, userId, msgId, count, older);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public MsgListEntity getLatestMsgs(final long userId, final String tag) throws RemoteException {
			try {
				return MsgManager.getInstance().getLatestMsgs(userId, tag);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public boolean markMsgRead(final long userId, final String tag, final long msgId) throws RemoteException {
			try {
				return MsgManager.getInstance()
						.markRead(userId, tag, msgId, true, true);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean markAllMsgRead(final long userId) throws RemoteException {
			try {
				return MsgManager.getInstance().markAllRead(userId, true);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public int countUnreadMsgs(final long userId, final String[] tags, final boolean includeMuted,
				final boolean includeSystem) throws RemoteException {
			try {
				return MsgManager.getInstance().countUnread(userId, tags, includeMuted,
						includeSystem);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0;
			}
		}

		@Override
		public List<MsgEntity> getUnreadMsgs(final long userId) throws RemoteException {
			try {
				MsgManager.getInstance();
				final List<Pair<MsgEntity, Integer>> allMsgs = MsgManager.getAllMsgs(userId);
				if (allMsgs != null) {
					final ArrayList<MsgEntity> list = new ArrayList<MsgEntity>();
					for (final Pair<MsgEntity, Integer> pair : allMsgs) {
						list.add(MsgEntity.fromUnreadPair((MsgEntity) pair.first,
								(int) pair.second));
					}
					return list;
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return null;
		}

		@Override
		public List<MsgExtra> getMsgExtras(final long userId, final String tag) throws RemoteException {
			try {
				MsgManager.getInstance();
				return MsgManager.getMsgExtras(userId, tag);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return null;
			}
		}

		@Override
		public void sendGfmMsg(final long userId, final int type, final String text, final long targetId,
				final int[] flags) throws RemoteException {
			try {
				// flags must hold at least three entries, where 1 means true and any other value
				// false. A shorter array throws ArrayIndexOutOfBoundsException, which is logged,
				// and nothing is sent.
				MsgManager.getInstance().sendGfmMsg(userId, type, text, targetId, flags[0] == 1,
						flags[1] == 1, flags[2] == 1);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void sendMsg(final long msgId, final long userId, final String text, final boolean resend,
				final long toUserId, final int type) throws RemoteException {
			try {
				MsgManager.getInstance().sendMsg(msgId, userId, text, resend, toUserId,
						type);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean updateMsgInDb(final long userId, final String tag, final long msgId) throws RemoteException {
			try {
				return MsgDao.markMsgDone(userId, tag, msgId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean deleteMsgInDb(final long userId, final String tag, final long msgId) throws RemoteException {
			try {
				return MsgDao.deleteMsg(userId, tag, msgId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public boolean deleteMsgsInDb(final long userId, final String tag) throws RemoteException {
			try {
				// -1L is passed as the id argument; the result is true only when at least one row
				// was deleted.
				return MsgDao.deleteMsgRows(tag, userId, -1L) > 0;
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public void saveMsgNewlySend(final MsgEntity msgEntity) throws RemoteException {
			try {
				MsgManager.getInstance().saveMsgNewlySend(msgEntity);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean deleteMsgs(final String tag, final long userId, final boolean notify) throws RemoteException {
			try {
				return MsgManager.getInstance().deleteMsgs(tag, userId, notify);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public long resetMsgId(final String tag, final long msgId) throws RemoteException {
			try {
				return MsgManager.getInstance().resetMsgId(tag, msgId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0L;
			}
		}

		@Override
		public long getMaxMsgId(final String tag) throws RemoteException {
			try {
				// Uses the logged-in user's id from UserVipHelper, not a caller-supplied one.
				return MsgDao.getMaxMsgId(tag, UserVipHelper.getLoginUserId());
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0L;
			}
		}

		@Override
		public int getUnreadNotificationCount() throws RemoteException {
			// This group only prints stack traces on failure; nothing goes to
			// ExceptionRecordUploader.
			try {
				return NotificationHelper.getInstance().getUnreadCount(true);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
		}

		@Override
		public void refreshMsgs() throws RemoteException {
			try {
				MsgManager.getInstance().refreshMsgs();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void resendLastPush() throws RemoteException {
			// Not wrapped, so an exception reaches the caller.
			MsgManager.getInstance().resendLastPush();
		}

		@Override
		public void startRealTimePush() throws RemoteException {
			try {
				MsgManager.getInstance().startRealTimePush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void startDelayRealTimePush(final long delay) throws RemoteException {
			try {
				MsgManager.getInstance().startDelayRealTimePush(delay);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void stopRealTimePush() throws RemoteException {
			try {
				MsgManager.getInstance().stopRealTimePush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void setRealTimePushDelay(final long realTimePushDelay) throws RemoteException {
			try {
				MsgManager.getInstance().setRealTimePushDelay(realTimePushDelay);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public List<FriendEntity> getFriendList(final long userId) throws RemoteException {
			try {
				MsgManager.getInstance();
				return MsgManager.getFriendList(userId);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		public boolean removeMsgs(final long userId, final long targetId, final int type) throws RemoteException {
			try {
				return MsgManager.getInstance().removeMsgs(userId, targetId, type);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public void onTrafficRequestStart(final int typeIndex) throws RemoteException {
			try {
				final TrafficType[] values = TrafficType.values();
				if (typeIndex >= 0 && typeIndex < values.length) {
					TrafficMonitor.getInstance().onRequestStart(values[typeIndex]);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void onTrafficRequestEnd(final int typeIndex, final long bytes) throws RemoteException {
			try {
				final TrafficType[] values = TrafficType.values();
				if (typeIndex >= 0 && typeIndex < values.length) {
					TrafficMonitor.getInstance().onRequestEnd(values[typeIndex], bytes);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public List<NetgateEntity> getNetgates(final String key) throws RemoteException {
			return NetgateManager2.getInstance().getNetgates(key);
		}

		@Override
		public boolean updateNetgate(final String key, final boolean success) throws RemoteException {
			return NetgateManager2.getInstance().updateNetgate(key, success);
		}

		@Override
		public void ackNetgateUpdate(final long time) throws RemoteException {
			if (KugouBackgroundService.this.netgateManager != null) {
				KugouBackgroundService.this.netgateManager.ackUpdate(time);
			}
		}

		@Override
		public List<String> getDnsIps(final String host) throws RemoteException {
			return NetgateDnsManager.getInstance().getDnsIps(host);
		}

		@Override
		public boolean updateDnsIp(final String host, final String ip, final boolean success) throws RemoteException {
			return NetgateDnsManager.getInstance().updateDnsIp(host, ip, success);
		}

		@Override
		public List<String> getRoutes() throws RemoteException {
			return NetgateRouter.getInstance().getRoutes();
		}

		@Override
		public boolean updateRoute(final String route, final boolean success) throws RemoteException {
			return NetgateRouter.getInstance().updateRoute(route, success);
		}

		@Override
		public AckUpdateStatEntity getAckUpdateStat() throws RemoteException {
			if (KugouBackgroundService.this.netgateManager != null) {
				return KugouBackgroundService.this.netgateManager.getAckUpdateStat();
			}
			return null;
		}

		@Override
		public int[] getAckCounts(final String key) throws RemoteException {
			if (KugouBackgroundService.this.netgateManager != null) {
				return KugouBackgroundService.this.netgateManager.getAckCounts(key);
			}
			return null;
		}

		@Override
		public void addRetryStatics(final RetryStaticsEntity retryStaticsEntity) throws RemoteException {
			try {
				RetryStaticsManager.getInstance().addEntry(retryStaticsEntity);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean isRetryStaticsSampled() throws RemoteException {
			try {
				return RetryStaticsManager.isSampled();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		@Override
		public void updateRetryConfig(final String key, final String value, final int retryCount, final int mode)
				throws RemoteException {
			try {
				RetryConfigManager.getInstance().updateRetry(key, value, retryCount, mode);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public RetryConfigInfo getRetryConfig(final String key) throws RemoteException {
			RetryConfigInfo config = null;
			try {
				config = RetryConfigManager.getInstance().getRetryConfig(key);
			} catch (Exception ex) {
				DebugLog.debug("KugouBackgroundService", "KugouBackgroundService RetryConfigInfo AidlException");
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return config;
		}

		@Override
		public String getUnicomStatusText() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					return KugouBackgroundService.this.unicomManager.getStatusText();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return "";
		}

		@Override
		public boolean isUnicomProxyOn() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					return KugouBackgroundService.this.unicomManager.isProxyOn();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return false;
		}

		@Override
		public String getUnicomProxyHost() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					return KugouBackgroundService.this.unicomManager.getProxyHost();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return "";
		}

		@Override
		public long getUnicomExpireTime() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					return KugouBackgroundService.this.unicomManager.getExpireTime();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return 0L;
		}

		@Override
		public long getUnicomUsedTraffic() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					return KugouBackgroundService.this.unicomManager.getUsedTraffic();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return 0L;
		}

		@Override
		public void setUnicomProxyOn(final boolean proxyOn) throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					KugouBackgroundService.this.unicomManager.setProxyOn(proxyOn);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean isUnicomAvailable() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					return KugouBackgroundService.this.unicomManager.isAvailable();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return false;
		}

		@Override
		public void setUnicomAvailable(final boolean available) throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					KugouBackgroundService.this.unicomManager.setAvailable(available);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public String getUnicomUserId() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					return KugouBackgroundService.this.unicomManager.getUserId();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return "";
		}

		@Override
		public void clearUnicomUserInfo() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					KugouBackgroundService.this.unicomManager.setUserInfo(null);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setUnicomExpireTime(final long expireTime) throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					KugouBackgroundService.this.unicomManager.setExpireTime(expireTime);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setUnicomAutoProxy(final boolean autoProxy) throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					KugouBackgroundService.this.unicomManager.setAutoProxy(autoProxy);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void refreshUnicom() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					KugouBackgroundService.this.unicomManager.refresh();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public boolean isUnicomAutoProxy() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					return KugouBackgroundService.this.unicomManager.isAutoProxy();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return false;
		}

		@Override
		public void setUnicomUsedTraffic(final long usedTraffic) throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					KugouBackgroundService.this.unicomManager.setUsedTraffic(usedTraffic);
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public long getUnicomLastCheckTime() throws RemoteException {
			try {
				if (KugouBackgroundService.this.unicomManager != null) {
					return KugouBackgroundService.this.unicomManager.getLastCheckTime();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return 0L;
		}

		@Override
		public void refreshAvatars() throws RemoteException {
			try {
				AvatarManager.getInstance().refresh();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}

		}

		@Override
		public void setPersonalFmCacheEnabled(final boolean enabled) throws RemoteException {
			PersonalFmSongCache.getInstance().setEnabled(enabled);
		}

		@Override
		public void addPersonalFmSongs(final List<String> list) throws RemoteException {
			PersonalFmSongCache.getInstance().addSongs(list);
		}

		@Override
		public void clearPersonalFmCache() throws RemoteException {
			PersonalFmSongCache.getInstance().clearCache();
		}

		/**
		 * The PC transfer's connection type, "" while none is connected. Only the Wi-Fi transfer
		 * can connect on this host (no USB device), so a connection is wireless.
		 */
		@Override
		public String getCurrentTitle() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null
						&& KugouBackgroundService.this.mediaTransferManager.isConnected()) {
					return "\u65e0\u7ebf";
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
			return "";
		}

		/** Stops what startPcTransferListening started. */
		@Override
		public void unbind() throws RemoteException {
			try {
				if (KugouBackgroundService.this.mediaTransferManager != null) {
					KugouBackgroundService.this.mediaTransferManager.disconnect();
				}
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		@Override
		public void setPaused(final boolean background) throws RemoteException {
			this.appInBackground = background;
		}

		@Override
		public void setNetworkRetry(final boolean networkRetry) throws RemoteException {
			this.networkRetry = networkRetry;
		}

		@Override
		public long getUserId() throws RemoteException {
			return UserVipHelper.getUserId();
		}

		@Override
		public String getUserToken() throws RemoteException {
			return UserVipHelper.getToken();
		}

		@Override
		public void setSilentMode(final boolean silent) throws RemoteException {
			this.silentMode = silent;
		}

		@Override
		public void setDebugLogging(final boolean enable) throws RemoteException {
			DebugLog.setEnabled(enable);
		}

		@Override
		public void setLastPlayPosition(final long position) throws RemoteException {
			this.lastPlayPosition = position;
		}

		/** True when no download job is running or waiting. */
		@Override
		public boolean isAllDownloaded() throws RemoteException {
			try {
				// A null or empty list counts as nothing downloading; false is returned when the
				// lookup throws.
				List<KGDownloadingInfo> infos = KugouBackgroundService.this.fileManager.getAllDownloadingInfos();
				return infos == null || infos.isEmpty();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		/** The number of active download jobs (P2PStatManager reports it as the active count). */
		@Override
		public int getRemoteCount() throws RemoteException {
			try {
				// The size of the downloading-info list, 0 when that list is null or the lookup
				// fails.
				List<KGDownloadingInfo> infos = KugouBackgroundService.this.fileManager.getAllDownloadingInfos();
				return infos == null ? 0 : infos.size();
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return 0;
			}
		}

		/** Drops the cached download decisions of the keyed downloads (BackgroundServiceUtil.clearCache). */
		@Override
		public void stop() throws RemoteException {
			KeyedDownloadManager.clearPickCache();
		}

		/** The message of the last failure the service logged, null when none was. */
		@Override
		public String getArtistName() throws RemoteException {
			return ExceptionRecordUploader.getInstance().getLastError();
		}

		/** Marks the signed-in user's message with this id deleted. */
		@Override
		public boolean deleteMessage(final long msgId) throws RemoteException {
			try {
				return MsgDao.deleteMsgById(UserVipHelper.getUserId(), msgId);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		/** Marks every message of the signed-in user deleted. */
		@Override
		public void clearMessageHistory() throws RemoteException {
			try {
				MsgDao.deleteUserMsgs(UserVipHelper.getUserId());
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		/** The server's time now in seconds (the device's before a server time was saved). */
		@Override
		public long getTimestamp() throws RemoteException {
			// Not wrapped; the value comes straight from DisplayUtils.
			return DisplayUtils.getServerTime();
		}

		/** When the ACK (backup address) list was last updated. */
		@Override
		public long getLastSyncTime() throws RemoteException {
			// Reads the singleton directly, not the netgateManager field, and is not wrapped.
			return NetgateIpManager.getInstance().getAckUpdateStat().updateTime;
		}

		/** Drops the keyed downloads' cached decisions and the personal FM song cache. */
		@Override
		public void clearAllCache() throws RemoteException {
			KeyedDownloadManager.clearPickCache();
			PersonalFmSongCache.getInstance().clearCache();
		}

		/** A Wi-Fi-only job waits (paused) while the device is off Wi-Fi, and goes on otherwise. */
		@Override
		public boolean setFileFlag(final String key, final boolean wifiOnly) throws RemoteException {
			try {
				// Example: wifiOnly true on mobile data passes true and pauses the job; on Wi-Fi
				// it passes false. With wifiOnly false, false is always passed.
				boolean offWifi = !NetworkUtils.isWifi(KugouBackgroundService.this);
				return KugouBackgroundService.this.fileManager.setJobPaused(key, wifiOnly && offWifi);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		/** Cancels the jobs of a keyed download queue; their file records stay. */
		@Override
		public void cancelQueue(final String queueTag) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.cancelJobsByQueueTag(queueTag);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		/** Drops the job of the key; its file record stays. */
		@Override
		public void cancelFile(final String key) throws RemoteException {
			try {
				KugouBackgroundService.this.fileManager.removeJobByKey(key);
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
			}
		}

		/**
		 * The hash key of the file at path: the music hash of its file record, else the key
		 * computed from the file itself; "" when neither is there.
		 */
		@Override
		public String getFileExtra(final String path) throws RemoteException {
			try {
				KGFile file = KugouBackgroundService.this.fileManager.findFileByPath(path);
				// The record's music hash is preferred; PathKeyGenerator runs only when no record
				// is found or the record has an empty hash.
				if (file != null && !TextUtils.isEmpty(file.getMusicHash())) {
					return file.getMusicHash();
				}
				String key = PathKeyGenerator.getInstance().keyForFile(new File(path));
				return key == null ? "" : key;
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return "";
			}
		}

		/** Renames the file of the hash in its folder and points its record at the new path. */
		@Override
		public boolean renameFile(final String fileHash, final String newName) throws RemoteException {
			try {
				KGFile file = KGFileDao.findByFileHash(fileHash);
				// A missing record, an empty path or an empty new name returns false before the
				// disk is touched.
				if (file == null || TextUtils.isEmpty(file.getFilePath()) || TextUtils.isEmpty(newName)) {
					return false;
				}
				File from = new File(file.getFilePath());
				File to = new File(from.getParentFile(), newName);
				// The new name is placed in the old file's folder; a failed rename returns false
				// with the record unchanged.
				if (!from.renameTo(to)) {
					return false;
				}
				// The file is already renamed here, so a false from this update means the disk and
				// the record now disagree.
				return KGFileDao.updatePathByPath(from.getAbsolutePath(), to.getAbsolutePath());
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		/** Moves the file at oldPath to newPath and points its records at the new path. */
		@Override
		public boolean moveFile(final String oldPath, final String newPath) throws RemoteException {
			try {
				if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
					return false;
				}
				File from = new File(oldPath);
				File to = new File(newPath);
				// Missing parent folders of newPath are created before the rename.
				if (to.getParentFile() != null) {
					to.getParentFile().mkdirs();
				}
				// A missing source or a failed rename returns false with the records unchanged.
				if (!from.exists() || !from.renameTo(to)) {
					return false;
				}
				// The update's result is ignored, so true means only that the file moved.
				KGFileDao.updatePathByPath(oldPath, newPath);
				return true;
			} catch (Exception ex) {
				ExceptionRecordUploader.getInstance().logError(ex);
				return false;
			}
		}

		/**
		 * Gives the anonymous TimerTask and MusicAlarmHandler a plain way to reach the service's
		 * context.
		 */
		final KugouBackgroundService outerService() {
			return KugouBackgroundService.this;
		}

		/**
		 * Runs on the main looper. Message 1 ends the countdown, 2 takes one fade step, 3 restores
		 * savedVolume, 4 and 5 call the countdown off passively with a stop or next broadcast, and
		 * 6 broadcasts closing the dialog.
		 */
		private class MusicAlarmHandler extends Handler {
			public MusicAlarmHandler(final Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(final Message message) {
				switch (message.what) {
					case 1: {
						// The reset cancels the timer so no more ticks run.
						// removeCallbacksAndMessages then drops queued fade or repeat messages,
						// and it comes before the sends below, so those stay queued.
						ServiceBinder.this.resetAlarmState();
						final Intent intent = new Intent();
						this.removeCallbacksAndMessages(null);
						if (!ServiceBinder.this.stopAfterPlayed) {
							if (ServiceBinder.this.afterTimingAction == 0) {
								// The volume is restored 1 s later, or 200 ms later when an action
								// follows.
								ServiceBinder.this.handler.sendEmptyMessageDelayed(3, 1000L);
								BroadcastUtils.send(new Intent("music_alarm_refresh_progressbar"));
							} else {
								// The same Intent is reused in the switch below, so for action 1
								// the exit broadcast still carries showToast=false.
								intent.setAction("music_alarm_stop_action").putExtra("showToast", false);
								BroadcastUtils.send(intent);
								ServiceBinder.this.handler.sendEmptyMessageDelayed(3, 200L);
							}
							if (DebugLog.isDebug) {
								DebugLog.debug("zkzhou_musicalarm",
										"------recovery volume when stopAfterPlayedSwitch is closed------");
							}
						} else if (ServiceBinder.this.afterTimingAction == 0) {
							BroadcastUtils.send(new Intent("music_alarm_refresh_progressbar"));
						}
						switch (ServiceBinder.this.afterTimingAction) {
							case 0: {
								// With nothing playing, message 5 is queued for 1000 ms. When
								// message 3 was queued just before it with the same delay, 3 runs
								// first and restores the volume before 5 clears the queue.
								if (!PlaybackServiceUtil.isPlaying() && !PlaybackServiceUtil.isLoading()
										&& !KGFmPlaybackServiceUtil.isKGFmPlaying()) {
									ServiceBinder.this.handler.sendEmptyMessageDelayed(5, 1000L);
									return;
								}
								intent.setAction("music_alarm_stop_action");
								BroadcastUtils.send(intent);
								if (DebugLog.isDebug) {
									DebugLog.debug("zkzhou_musicalarm", "------stop playing music------");
								}
								return;
							}
							case 1: {
								intent.setAction("music_alarm_exit_action");
								BroadcastUtils.send(intent);
								// The new Handler binds to the main looper this message runs on;
								// the app exits 100 ms after the exit broadcast.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										KGCommonApplication.exit();
									}
								}, 100L);
								if (DebugLog.isDebug) {
									DebugLog.debug("zkzhou_musicalarm", "------exit app------");
								}
								return;
							}
							default:
								return;
						}
					}
					case 2: {
						final float savedVolume = ServiceBinder.this.savedVolume;
						// Steps stop once volumeStep exceeds savedVolume; savedVolume itself stays
						// as the level to restore.
						if (savedVolume >= ServiceBinder.this.volumeStep) {
							final float curVolume = savedVolume - ServiceBinder.this.volumeStep;
							if (DebugLog.isDebug) {
								DebugLog.debug("zkzhou_musicalarm", "current volume after reduction: " + curVolume);
							}
							AudioPlaybackUtils.setVolume((int) curVolume);
							// Read back from the system, not taken from curVolume, so the next
							// tick compares against what the system reports.
							ServiceBinder.this.lastVolume = DisplayUtils
									.getMusicVolume(ServiceBinder.this.outerService().getApplicationContext());
							ServiceBinder.this.volumeStep = (float) (ServiceBinder.this.volumeStep + ServiceBinder.this.savedVolume / 10.0f);
							if (DebugLog.isDebug) {
								DebugLog.debug("zkzhou_musicalarm",
										"volume reduction next time: " + ServiceBinder.this.volumeStep);
							}
						}
						break;
					}
					case 3: {
						// A volume the user set during the fade is taken as the level to restore,
						// instead of the volume saved before the fade.
						if (ServiceBinder.this.volumeChangedByUser) {
							ServiceBinder.this.savedVolume = DisplayUtils
									.getMusicVolume(ServiceBinder.this.outerService().getApplicationContext());
							ServiceBinder.this.volumeChangedByUser = false;
							if (DebugLog.isDebug) {
								DebugLog.debug("zkzhou_musicalarm",
										"volume from user: " + ServiceBinder.this.volumeChangedByUser);
							}
						}
						if (PlaybackServiceUtil.isPlaying()) {
							if (DebugLog.isDebug) {
								DebugLog.debug("zkzhou_musicalarm", "PlaybackServiceUtil.isPlaying() = true");
							}
							PlaybackServiceUtil.pause();
						}
						AudioPlaybackUtils.setVolume((int) ServiceBinder.this.savedVolume);
						if (DebugLog.isDebug) {
							DebugLog.debug("zkzhou_musicalarm", "curVolume " + ServiceBinder.this.savedVolume);
						}
						// -1 marks that nothing is saved, so a later fade saves the volume again.
						ServiceBinder.this.savedVolume = -1L;
						if (DebugLog.isDebug) {
							DebugLog.debug("zkzhou_musicalarm", "------volume recovery finally------");
						}
						break;
					}
					case 4: {
						// Same reset and queue clearing as message 1, followed by a stop broadcast
						// marked passive.
						ServiceBinder.this.resetAlarmState();
						final Intent stopIntent = new Intent();
						this.removeCallbacksAndMessages(null);
						stopIntent.setAction("music_alarm_stop_action").putExtra("passive", true);
						BroadcastUtils.send(stopIntent);
						if (DebugLog.isDebug) {
							DebugLog.debug("zkzhou_musicalarm",
									"------music alarm cancel passive for pressing toggle button------");
						}
						break;
					}
					case 5: {
						// Same reset and queue clearing, followed by the next-after-timing
						// broadcast marked passive.
						ServiceBinder.this.resetAlarmState();
						this.removeCallbacksAndMessages(null);
						final Intent nextIntent = new Intent();
						nextIntent.setAction("music_alarm_click_next_after_timing").putExtra("passive", true);
						BroadcastUtils.send(nextIntent);
						if (DebugLog.isDebug) {
							DebugLog.debug("zkzhou_musicalarm",
									"------music alarm cancel passive for click next or previous button------");
						}
						break;
					}
					case 6: {
						// Only sends the close broadcast; the tick has already updated the dialog
						// flags before queuing this message.
						final Intent closeIntent = new Intent();
						closeIntent.setAction(KGIntent.closeSleepModeDialogAction);
						BroadcastUtils.send(closeIntent);
						if (DebugLog.isDebug) {
							DebugLog.debug("zkzhou_musicalarm", "------close dialog passive------");
						}
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
