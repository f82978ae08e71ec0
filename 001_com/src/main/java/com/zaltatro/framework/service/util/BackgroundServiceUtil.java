/*
 * Binds the foreground process to KugouBackgroundService and forwards calls to it through the
 * IKugouBackgroundService proxy kept in the static service field. bindToService starts the
 * binding. BackgroundServiceConnection fills the field when the connection arrives and, in the
 * fore process, swaps preferences, callbacks, global variables and broadcast bridges with the
 * remote side. It then notifies registered ServiceCallbacks and flushes push callbacks that were
 * queued while unbound. Most public methods follow one pattern: ensureServiceBound, a single
 * remote call, and a fallback value or a local implementation when there is no connection or the
 * call fails. Binding is asynchronous, so a call made before the connection arrives gets the
 * fallback; setSongList and registerPushCallback instead defer their work until the connection
 * arrives.
 */
package com.zaltatro.framework.service.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastDispatcher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.broadcast.LocalBroadcastBridge;
import com.zaltatro.common.callback.CallbackHolder;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.event.DataEvent;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.environment.GlobalVariable;
import com.zaltatro.common.environment.LocalVariableService;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.network.netgate.NetgateDnsManager;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.netgate.NetgateIpManager;
import com.zaltatro.common.network.netgate.NetgateManager2;
import com.zaltatro.common.network.netgate.NetgateRouter;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryConfigManager;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.notification.NotificationService;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.preferences.provider.IPreferenceProvider;
import com.zaltatro.common.preferences.provider.PreferenceRegistry;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.push.IMessageListener;
import com.zaltatro.common.push.PushRegistration;
import com.zaltatro.common.service.ForeCommonImpl;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.request.StatReporter;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ServiceBinder;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.service.IKugouBackgroundService;
import com.zaltatro.framework.service.KugouBackgroundService;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.kpi.entity.SearchValidity;
import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;

import java.util.ArrayList;
import java.util.List;

public class BackgroundServiceUtil {

	/**
	 * The remote proxy. It is null until onServiceConnected, and null again after
	 * onServiceDisconnected or unbindFromService. Proxy methods read it only after
	 * ensureServiceBound has found it non-null.
	 */
	protected static IKugouBackgroundService service;
	/**
	 * Created lazily in bindToService and dropped in unbindFromService, so a bind after an unbind
	 * uses a fresh connection object.
	 */
	private static BackgroundServiceConnection serviceConnection;
	/**
	 * Monitor that onServiceConnected notifies with notifyAll once service is set, so a thread
	 * waiting on it wakes with the proxy already available.
	 */
	public static Object serviceLock = new Object();
	/**
	 * Zero-length array used only as the monitor that serializes bindToService and
	 * unbindFromService.
	 */
	private static byte[] bindLock = new byte[0];

	/**
	 * The song id of a song that the listen cache holds: its file of that hash and quality (of
	 * that extension when one is given), looked up in listencache by file id; -1 when none is.
	 */
	public static long findCachedSongId(String hash, String extName, int quality) {
		// A null or empty hash returns -1 before any database work.
		if (android.text.TextUtils.isEmpty(hash)) {
			return -1;
		}
		// The file record is looked up by hash and quality. No record means nothing is cached for
		// that file, so the method returns -1.
		com.zaltatro.common.filemanager.entity.KGFile file =
				com.zaltatro.common.filemanager.dao.KGFileDao.findByHashAndQuality(hash, quality, null);
		if (file == null) {
			return -1;
		}
		String fileExt = file.getExtension();
		// The extension check applies only when both sides are non-empty. It compares them without
		// one leading dot and ignoring case: ".MP3" against "mp3" passes, while "flac" against
		// "mp3" returns -1. An empty extName accepts any stored extension.
		if (!android.text.TextUtils.isEmpty(extName) && !android.text.TextUtils.isEmpty(fileExt)
				&& !stripDot(extName).equalsIgnoreCase(stripDot(fileExt))) {
			return -1;
		}
		android.database.Cursor cursor = null;
		try {
			// Reads songid from the listen cache rows of this file id, ordered by addtime
			// descending, so the first row is the most recently added entry.
			cursor = com.tencent.qmethod.pandoraex.monitor.ContactsMonitor.query(
					KGCommonApplication.getContext().getContentResolver(),
					com.zaltatro.framework.database.ListenCacheContract.contentUri, new String[]{"songid"},
					"fileid = ?", new String[]{String.valueOf(file.getFileId())}, "addtime DESC");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			// A failed query is logged and the method falls through to -1 after the finally block
			// has closed the cursor.
			ExceptionRecordUploader.getInstance().logError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Removes one leading dot only: "..mp3" becomes ".mp3". Callers pass only strings already
	 * checked as non-empty.
	 */
	private static String stripDot(String ext) {
		return ext.startsWith(".") ? ext.substring(1) : ext;
	}
	/**
	 * Result of the last bind attempt. unbindFromService does not clear it, so ensureServiceBound
	 * still treats the binding as requested afterwards.
	 */
	private static boolean bound = false;
	/**
	 * Connect/disconnect listeners. The list object doubles as its own lock, and notification
	 * walks a clone of it.
	 */
	private static ArrayList<ServiceCallback> callbacks = new ArrayList<ServiceCallback>();
	/**
	 * Push callbacks registered before the connection arrived, kept as key/callback pairs in
	 * registration order. The field is null whenever nothing is queued and is guarded by
	 * pendingPushLock.
	 */
	private static List<Pair<String, MsgCallback>> pendingPushCallbacks = null;
	private static final Object pendingPushLock = new Object();

	/**
	 * Returns true at once when the proxy is already set. Otherwise it binds with flags 0 and also
	 * starts the service, so under Android's started-service rules the service keeps running after
	 * the binding is dropped. A true result only means the bind request was accepted; the proxy
	 * arrives later in onServiceConnected. If startService throws, the result becomes false even
	 * though the bind request may already be pending.
	 */
	public static boolean bindToService(Context context) {
		synchronized (bindLock) {
			if (service != null)
				return true;
				
			if(DebugLog.isDebug)
				DebugLog.debug("exit", "background service bindToService");
			if (serviceConnection == null)
				serviceConnection = new BackgroundServiceConnection();

			bound = ServiceBinder.bindService(context, KugouBackgroundService.class, serviceConnection, 0);
			
			try {
				context.startService(new Intent(context, KugouBackgroundService.class));
			} catch (Exception e) {
				e.printStackTrace();
				bound = false;
			}
			return bound;
		}
	}

	/**
	 * Sets the foreground flag first. With bound still true, this makes the rebind test in
	 * ensureServiceBound false, so later proxy calls return fallbacks without rebinding. service
	 * is cleared here because Android does not call onServiceDisconnected for an explicit unbind;
	 * as a result, registered ServiceCallbacks get no onDisconnected. Exceptions from
	 * unbindService, such as for an unregistered connection, are ignored.
	 */
	public static void unbindFromService(Context context) {
		synchronized (bindLock) {
			setForeground(true);
			if (serviceConnection != null) {
				DebugLog.error("fortest::unbindBackgroudnService", "unbind fore process " + KGCommonApplication.isForeProcess());
				try {
					context.unbindService(serviceConnection);
				} catch (Exception e) {
				}
				service = null;
				serviceConnection = null;
			}
		}
	}

	/**
	 * Returns whether the proxy was set on entry. A rebind started here cannot serve this call,
	 * which still returns false. A rebind is started only when PrivacyUtil.isNotAgreed() holds and
	 * it is not the case that bound is true while either no connection has arrived yet or the
	 * foreground flag is set. Traces: bound=false rebinds; bound=true with no connection yet
	 * waits; bound=true after a connection with the flag false rebinds.
	 */
	protected static boolean ensureServiceBound() {
		boolean ensured = service != null;
		if (!ensured) {
		    // 未连接时按需重新绑定
		    boolean bindService = !(bound && (!serviceConnected || isForeground())) && PrivacyUtil.isNotAgreed();
			if (bindService) {
				bindToService(KGCommonApplication.getContext());
			}
		}
		return ensured;
	}
	
	/**
	 * Set true on the first connection; onServiceDisconnected leaves it true.
	 */
	private static boolean serviceConnected = false;

	/**
	 * Read by ensureServiceBound and changed through setForeground; unbindFromService sets it to
	 * true.
	 */
	private static boolean foregroundFlag = false;
	
	public static boolean isForeground() {
		return foregroundFlag;
	}

	public static void setForeground(boolean flag) {
		foregroundFlag = flag;
	}	
	public static void addServiceCallback(ServiceCallback callback)
	{
		// Null is ignored, and a callback already in the list (by equals) is not added twice.
		if (callback == null) return;
		synchronized (callbacks) {
			if (!callbacks.contains(callback))
				callbacks.add(callback);
			
			// If the service is already connected, onConnected runs immediately on the caller's
			// thread while the callbacks lock is held. A late registrant therefore does not wait
			// for a connect event that has already happened.
			if (isServiceBound())
				callback.onConnected();
		}
	}
	
	public static void removeServiceCallback(ServiceCallback callback) {
		// Can be called from inside onConnected: the same thread already holds this reentrant
		// lock, and notification walks a clone, so the removal does not disturb the loop.
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	/**
	 * Connection handed to bindService; Android delivers its two methods on the main thread.
	 */
	private static class BackgroundServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			// The proxy is stored before notifyAll, so any thread woken on serviceLock sees it
			// set.
			service = IKugouBackgroundService.Stub.asInterface(boundService);
			synchronized (serviceLock) {
				serviceLock.notifyAll();
			}
			serviceConnected = true;
			// Only the fore process does this exchange. For each pair, it first fetches the remote
			// side's object and installs it locally, then hands the local counterpart to the
			// service. An exception stops the remaining steps, but listeners, the broadcast and
			// the push flush below still run.
			if (KGCommonApplication.isForeProcess()) {
				try {
					// 给全局环境提供preference。
					IPreferenceProvider  preferenceBack = service.getPreferenceService();
				    PreferenceRegistry.setPreference(preferenceBack);
				    IPreferenceProvider  preferenceForce = KGCommonApplication.getPreference();
					service.setPreferenceService(preferenceForce);
					DebugLog.error("exit:BackgroundServiceUtil", "preferenceBack: "+preferenceBack+"; preferenceForce: "+preferenceForce);
					
					//前台进程设置回调。
				    CallbackHolder.setForeCallback(service.getSupportCallback());
				    
				    com.zaltatro.common.callback.ICallback forecallback = KGCommonApplication.getCallback();
				    service.setSupportCallback(forecallback);
					
					/* 注册前后台环境变量回调。*/
					GlobalVariable variable = service.getGlobalVariable();
					VariableStore.getInstance().setRemoteService(variable);
					LocalVariableService localService = new LocalVariableService();
					service.setGlobalVariable(localService);
					service.setBroadcastService(new LocalBroadcastBridge());
					
					//将远程service保存到广播分发器中
					BroadcastDispatcher.getInstance().setService(service.getBroadcastService());

					service.setForeCommon(new ForeCommonImpl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			synchronized (callbacks) {
				// Walks a clone so a callback can remove itself during the loop, as the one-shot
				// callback in setSongList does, without a ConcurrentModificationException. Null
				// entries are skipped.
				for (ServiceCallback callback: (List<ServiceCallback>) callbacks.clone()) {
					if (callback != null)
						callback.onConnected();
				}
			}
			// Lets code that holds no ServiceCallback react to the connection through the
			// broadcast.
			BroadcastUtils.send(new Intent("com.zaltatro.viper.action.background_service_connected"));
			/*
			 * 在onServiceConnected的时候，检查是否有以前还没注册的callback
			 */
			if (service != null) {
				// service is assigned above before this lock is taken, and registerPushCallback
				// rereads it under the same lock. A pair registered while the connection is
				// arriving is therefore either queued before this flush or registered directly. A
				// RemoteException on one pair is printed and the remaining pairs are still
				// registered; the list is then emptied and set to null.
				synchronized (pendingPushLock) {
				if(pendingPushCallbacks != null) {
					DebugLog.info("BLUE", "registerCallback later did in onServiceConnected");
					for(Pair<String, MsgCallback> pair : pendingPushCallbacks) {
						try {
							service.registerMsgPushCallback(pair.first, pair.second);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					pendingPushCallbacks.clear();
					pendingPushCallbacks = null;
				}
				}
			}
		}

		/**
		 * Android calls this when the connection is lost, for example when the service process
		 * dies, and not on unbind; the binding itself stays registered. Listeners are told through
		 * a clone, as on connect. bound and serviceConnected stay true, so ensureServiceBound
		 * rebinds only while the foreground flag is false and isNotAgreed holds.
		 */
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			synchronized (callbacks) {
				for (ServiceCallback callback: (List<ServiceCallback>) callbacks.clone()) {
					if (callback != null)
						callback.onDisconnected();
				}
			} 
		}
	}	

	public static boolean isServiceBound() {
		return service != null;
	}

	/* 代理方法。*/
	
	public static boolean isServiceConnected()
	{
		return service != null;
	}

	/**
	 * Pattern shared by the proxies below: when not connected, nothing is sent. A RemoteException
	 * is logged through ExceptionRecordUploader rather than thrown, and the method returns
	 * normally.
	 */
	public static void setCurrentPath(String path)
	{
		if (ensureServiceBound())
			try {
				service.addPendingTrace(path);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/**
	 * Forwards to the service's startScreenHelper.
	 */
	public static void clearPlayList()
	{
		if (ensureServiceBound())
			try {
				service.startScreenHelper();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static void setRepeatMode(boolean mode)
	{
		if (ensureServiceBound())
			try {
				// Passes the flag to setPlayKeyCacheEnabled; isPlaying reads the same setting
				// back.
				service.setPlayKeyCacheEnabled(mode);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static boolean isPlaying()
	{
		if (ensureServiceBound())
			try {
				return service.isPlayKeyCacheEnabled();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return false;
	}

	public static long addRecord(String name, String value, int size)
	{
		if (ensureServiceBound())
			try {
				// Returns the service's getPlayDuration for these arguments. -1 marks that no
				// answer was obtained.
				return service.getPlayDuration(name, value, size);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return -1;
	}

	public static boolean isPcTransferConnected()
	{
		if (ensureServiceBound())
			try {
				return service.isPcTransferConnected();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return false;
	}

	public static void connectPcTransferTo(String host, int port)
	{
		if (ensureServiceBound())
			try {
				service.connectPcTransferTo(host, port);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static void setPcTransferClosing(boolean closing)
	{
		if (ensureServiceBound())
			try {
				service.setPcTransferClosing(closing);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static PcMusic[] getPcMusicList()
	{
		if (ensureServiceBound())
			try {
				// Returns null when not connected or the call fails, so callers must handle null.
				return service.getPcMusics();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return null;
	}

	public static int getPcTransferConnectionState()
	{
		if (ensureServiceBound())
			try {
				return service.getPcTransferConnectionState();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return 0;
	}

	public static String getPcTransferConnectionType()
	{
		if (ensureServiceBound())
			try {
				// Returns the service's getCurrentTitle, or "" when no answer was obtained.
				return service.getCurrentTitle();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return "";
	}

	public static String getPcTransferDeviceName()
	{
		if (ensureServiceBound())
			try {
				return service.getPcTransferDeviceName();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return "";
	}

	public static int getPcTransferTransferredCount()
	{
		if (ensureServiceBound())
			try {
				return service.getPcTransferTransferredCount();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return 0;
	}

	public static List<PackRingtone> getHistoryList()
	{
		// This method's own fallbacks are empty lists, never null. The service's result is passed
		// through unchanged.
		if (ensureServiceBound())
			try {
				return service.getPackRingtones();
			} catch (RemoteException e) {
				e.printStackTrace();
				return new ArrayList<PackRingtone>();
			}
		return new ArrayList<PackRingtone>();
	}

	public static void startSyncTask()
	{
		if (ensureServiceBound())
			try {
				service.startPcTransferListening();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	public static void stopSyncTask()
	{
		if (ensureServiceBound())
			try {
				service.unbind();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Catches any Exception rather than only RemoteException, so a runtime failure of the call is
	 * logged too. The method forwards to the service's stop.
	 */
	public static void clearCache()
	{
		if (ensureServiceBound())
			try {
				service.stop();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/** At app exit: the service saves its state (saveWhenExit) and releases its downloads. */
	public static void flushCache()
	{
		if (ensureServiceBound())
			try {
				service.saveAndRelease();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/**
	 * Starts true, so a first update with true reports nothing and a first update with false
	 * reports AppResume.
	 */
	static boolean isBackground = true;
	static void updateBackgroundState(boolean isBackgroundNew) {
	    DebugLog.debug("siganid", "设置setBackground isBackground :" + isBackgroundNew);
        // Repeated calls with the same value return here, so each transition is reported once:
        // AppPause on entering the background, AppResume on leaving it.
        if (isBackground == isBackgroundNew)
            return;

        isBackground = isBackgroundNew;

        if (isBackground)
            DataCollector.asFore().reportEvent(DataEvent.EventType.AppPause);
        else
            DataCollector.asFore().reportEvent(DataEvent.EventType.AppResume);
    }
	public static void notifyBackgroundChanged(boolean isBackground) {
        // Returns before touching local state when disconnected, so background changes made while
        // unbound are neither tracked nor reported.
        if (!isServiceConnected()) return;

        updateBackgroundState(isBackground);

        if (ensureServiceBound())
            try {
                // The flag also reaches the service as setPaused.
                service.setPaused(isBackground);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

	public static void resetStatistics() {
        // Gated on the connection like notifyBackgroundChanged; forwards to updateNetworkStatus.
        if (!isServiceConnected()) return;

        if (ensureServiceBound())
            try {
                service.updateNetworkStatus();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
	}

	public static String getStatisticsId() {
		if (ensureServiceBound())
			try {
				return service.getTraceId();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return "";
	}

	public static void reportSearchValidity(SearchValidity info) {
		if (ensureServiceBound())
			try {
				service.setSearchValidity(info);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static boolean isFavorite(long id) {
		if (ensureServiceBound())
			try {
				// Answers from the service's pending-id set through containsPendingId.
				return service.containsPendingId(id);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return false;
	}

	public static void addTrackId(long id) {
		if (ensureServiceBound())
			try {
				service.addPendingId(id);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static void removeTrackId(long id) {
		if (ensureServiceBound())
			try {
				service.removePendingId(id);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static void addTrackIds(long[] ids) {
		if (ensureServiceBound())
			try {
				// Sends the whole array in one remote call to removePendingIds.
				service.removePendingIds(ids);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static void clearPlayHistory() {
		if (ensureServiceBound())
			try {
				service.clearPendingIds();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static int getPlayHistorySize() {
		if (ensureServiceBound())
			try {
				return service.getPendingIdCount();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return 0;
	}

	public static KGSong[] getSongList() {
		if (ensureServiceBound())
			try {
				return service.getSongs();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return null;
	}

	public static void setSongList(final KGSong songs[]) {
		// When connected, the array is sent at once. Otherwise a one-shot callback sends it on
		// connect and then removes itself.
		if (ensureServiceBound())
			try {
				service.setSongs(songs);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		else {
			// Each unbound call adds its own anonymous callback, so several arrays queued before
			// connect are all sent, in registration order. If the connection arrived just after
			// the check, addServiceCallback runs onConnected immediately.
			addServiceCallback(new ServiceCallback() {
				public void onConnected() {
					try {
						service.setSongs(songs);
						// Removal comes after setSongs inside the try, so if setSongs throws, the
						// callback stays registered and tries again on the next connection.
						removeServiceCallback(this);
					} catch (Exception e) {
						ExceptionRecordUploader.getInstance().logError(e);
					}
				}

				public void onDisconnected() {
				}
			});
		}
	}

	public static int getDownloadCount() {
		if (ensureServiceBound())
			try {
				// Returns the service's getAfterTimingAction value, or 0 when unknown.
				return service.getAfterTimingAction();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return 0;
	}

	/** Sleep timer: what happens when it runs out (0 stop playing, 1 exit the app). */
	public static void setPlayIndex(int index) {
		if (ensureServiceBound())
			try {
				service.setAfterTimingAction(index);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/** Sleep timer: whether playback stops only after the playing song has ended. */
	public static void setAutoPlay(boolean autoplay) {
		if (ensureServiceBound())
			try {
				service.setStopAfterPlayed(autoplay);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/**
	 * Sleep timer: marks that the user switched songs. Once the requested time has run out and
	 * the timer waits for the song to end, a change here cancels it.
	 */
	public static void setNetworkOnly(boolean networkOnly) {
		if (ensureServiceBound())
			try {
				service.setSwitchChanged(networkOnly);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/** Sleep timer: whether playback stops only after the playing song has ended. */
	public static void setStopAfterPlayed(boolean stopAfterPlayed) {
		// Makes the same remote call, setStopAfterPlayed, as setAutoPlay.
		if (ensureServiceBound())
			try {
				service.setStopAfterPlayed(stopAfterPlayed);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/** Sleep timer: what happens when it runs out (0 stop playing, 1 exit the app). */
	public static void setToDoAfterTiming(int action) {
		// Makes the same remote call, setAfterTimingAction, as setPlayIndex.
		if (ensureServiceBound())
			try {
				service.setAfterTimingAction(action);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/** Sleep timer: starts the countdown over the given time (0 ends it). */
	public static void setSleepTimerMillis(long millis) {
		if (ensureServiceBound())
			try {
				service.startCountdown(millis);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/** Sleep timer: the time left, 0 when none runs or the service is not bound. */
	public static long getSleepMillisLeft() {
		if (ensureServiceBound())
			try {
				return service.getMilliLeft();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return 0;
	}

	/** Sleep timer: lets the 30-second dialog show again. */
	public static void startAutoDownload() {
		if (ensureServiceBound())
			try {
				service.resetAlarmDialogShown();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/** Sleep timer: stops the volume fade before the end. */
	public static void stopAutoDownload() {
		if (ensureServiceBound())
			try {
				service.stopVolumeTimer();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	/** Sleep timer: whether its 30-second dialog has been shown. */
	public static boolean isAutoDownloading() {
		if (ensureServiceBound())
			try {
				return service.isAlarmDialogShown();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return false;
	}

	public static long getDownloadedBytes() {
		if (ensureServiceBound())
			try {
				// Makes the same getMilliLeft call as getSleepMillisLeft.
				return service.getMilliLeft();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return 0;
	}

	public static long getTotalBytes() {
		if (ensureServiceBound())
			try {
				// Returns the service's getRemainTime, or 0 when unknown.
				return service.getRemainTime();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return 0;
	}

	public static void setLastPlayTime(long time) {
		// Makes the same startCountdown call as setSleepTimerMillis.
		if (ensureServiceBound())
			try {
				service.startCountdown(time);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
	}

	public static boolean isLoggedIn() {
		if (ensureServiceBound())
			try {
				// Answers with isCountdownRunning, or false when unknown.
				return service.isCountdownRunning();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		return false;
	}

	/**
	 * This group reports RemoteException through StatReporter instead of ExceptionRecordUploader.
	 */
	public static void setVolume(int volume) {
		if (ensureServiceBound())
			try {
				service.pushOwner(volume);
			} catch (RemoteException e) {
				StatReporter.getInstance().reportError(e);
			}
	}

	public static void setSpeed(int ms) {
		if (ensureServiceBound())
			try {
				service.popOwner(ms);
			} catch (RemoteException e) {
				StatReporter.getInstance().reportError(e);
			}
	}

	public static void setMode(PlayControl control) {
		if (ensureServiceBound())
			try {
				// Only the int from control.hashCode() crosses to the service. A null control
				// throws a NullPointerException, which the RemoteException handler does not catch.
				service.notifyOwnerMembers(control.hashCode());
			} catch (RemoteException e) {
				StatReporter.getInstance().reportError(e);
				e.printStackTrace();
			}
	}

	public static int getListenerCount() {
		if (ensureServiceBound())
			try {
				return service.getOwner();
			} catch (RemoteException e) {
				StatReporter.getInstance().reportError(e);
			}
		return 0;
	}

	public static NotificationService getNetworkStatus() {
		if (ensureServiceBound())
			try {
				return service.getNotificationService();
			} catch (RemoteException e) {
				StatReporter.getInstance().reportError(e);
			}
		return null;
	}

	public static boolean deleteModule(PluginModule pluginModule) {
		if (ensureServiceBound())
			try {
				// Asks whether a module of this name is loaded; no module is removed here.
				return service.isPluginModuleLoaded(pluginModule.getModuleName());
			} catch (RemoteException e) {
				StatReporter.getInstance().reportError(e);
			}
		return false;
	}

	public static boolean hasBundle(net.jaltador.small.AppBundle appBundle) {
		if (ensureServiceBound())
			try {
				// Asks the service by bundle name whether that bundle is loaded.
				return service.isSmallBundleLoaded(appBundle.getName());
			} catch (RemoteException e) {
				StatReporter.getInstance().reportError(e);
			}
		return false;
	}

	public static void reportEvent(long kugouId, int eventId, String data) {
		if (ensureServiceBound())
			try {
				// The three arguments go to the service's updateJobState unchanged.
				service.updateJobState(kugouId, eventId, data);
			} catch (RemoteException e) {
				StatReporter.getInstance().reportError(e);
			}
	}

	public static boolean isOnlineMode() {
		// Before isLoadDexFile is set, the service is never consulted. The answer is the negation
		// of NetworkUtils.isBlockedByOfflineMode, the same value used when the service is disconnected
		// or the call fails.
		if (!KGCommonApplication.isLoadDexFile)
			return !NetworkUtils.isBlockedByOfflineMode(KGCommonApplication.getContext());

		if (ensureServiceBound())
			try {
				return service.isNetworkAvailable();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
				e.printStackTrace();
			}
		return !NetworkUtils.isBlockedByOfflineMode(KGCommonApplication.getContext());
	}

	public static void setDebugMode(boolean debug) {
		if (ensureServiceBound())
			try {
				// Passes the flag to the service's initDownloadConfig.
				service.initDownloadConfig(debug);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	public static String getPrimaryHost(String source)
	{
		// Falls back to ArtistMatcher in this process and takes element 0 of parseArtistAndSong,
		// so an answer is available even before the connection exists.
		if (ensureServiceBound())
			try {
				return service.getArtistName(source);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return ArtistMatcher.getInstance(KGCommonApplication.getContext()).parseArtistAndSong(source)[0];
	}

	public static String getBackupHost(String source)
	{
		// Same fallback as getPrimaryHost, but takes element 1.
		if (ensureServiceBound())
			try {
				return service.getSongName(source);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return ArtistMatcher.getInstance(KGCommonApplication.getContext()).parseArtistAndSong(source)[1];
	}

	public static String[] getAllHosts(String source)
	{
		// Returns the whole parsed array, from the service or from the local ArtistMatcher.
		if (ensureServiceBound())
			try {
				return service.parseArtistAndSong(source);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return ArtistMatcher.getInstance(KGCommonApplication.getContext()).parseArtistAndSong(source);
	}

	public static String[] getHosts(String artist, String song)
	{
		if (ensureServiceBound())
			try {
				return service.parseWithHint(artist, song);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return ArtistMatcher.getInstance(KGCommonApplication.getContext()).parseWithHint(artist, song);
	}

	public static void startFileTransfer()
	{
		if (ensureServiceBound())
			try {
				// Forwards to disableDbLookup; stopFileTransfer forwards to enableDbLookup.
				service.disableDbLookup();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	public static void stopFileTransfer()
	{
		if (ensureServiceBound())
			try {
				service.enableDbLookup();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	public static String getSecureValue(String name)
	{
		if (ensureServiceBound())
			try {
				// Both this method and getSecureKey fall back to the local ArtistMatcher when
				// unbound or on a failed call.
				return service.matchArtist(name);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return ArtistMatcher.getInstance(KGCommonApplication.getContext()).matchArtist(name);
	}

	public static String getSecureKey(String name)
	{
		if (ensureServiceBound())
			try {
				return service.checkArtist(name);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return ArtistMatcher.getInstance(KGCommonApplication.getContext()).checkArtist(name);
	}

	public static void registerPushListener(PushRegistration reg, IMessageListener listener) {
		// Unlike registerPushCallback, nothing is queued while unbound, so the listener is simply
		// not registered.
		if (ensureServiceBound()) {
			try {
				service.registerPushCallbackByName(reg.getKey(), listener);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void updatePlaybackState(int state, boolean isPlaying, long timestamp) {
		if (ensureServiceBound()) {
			try {
				service.startRealtimeConnection(state, isPlaying, timestamp);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static int getPendingCount() {
		if (ensureServiceBound()) {
			try {
				return service.getPendingIdCount();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return 0;
	}

	public static int getRetryCount() {
		if (ensureServiceBound()) {
			try {
				// Returns the service's getRealtimeMode; the fallback here is 1, not 0.
				return service.getRealtimeMode();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return 1;
	}

	public static String getLastError() {
		if (ensureServiceBound()) {
			try {
				// Calls the service's no-argument getArtistName; null when no answer was obtained.
				return service.getArtistName();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return null;
	}

	public static void launchPlugin(PushRegistration reg) {
		if (ensureServiceBound()) {
			try {
				// Forwards to unregisterPushCallbackByName with the registration's key.
				service.unregisterPushCallbackByName(reg.getKey());
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void registerPushCallback(String key, MsgCallback callback) {
		if (ensureServiceBound()){
			DebugLog.info("BLUE", "registerPushCallback now");
			try {
				service.registerMsgPushCallback(key, callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			/*
			 * 还没onServiceConnected的时候，先把需注册的callback先暂存起来
			 */
			synchronized (pendingPushLock) {
				// The proxy is reread under pendingPushLock because the connection may have
				// arrived since ensureServiceBound checked. Holding the lock that
				// onServiceConnected uses for its flush decides whether the pair is registered now
				// or queued.
				IKugouBackgroundService connected = service;
				if (connected != null) {
					try {
						connected.registerMsgPushCallback(key, callback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					if (pendingPushCallbacks == null) {
						pendingPushCallbacks = new ArrayList<Pair<String, MsgCallback>>();
					}
					// Pairs are queued as given, so registering the same key and callback twice
					// sends both on connect.
					pendingPushCallbacks.add(new Pair<String, MsgCallback>(key, callback));
					DebugLog.info("BLUE", "registerPushCallback later");
				}
			}
		}
	}

	public static void unregisterPushCallback(String key, MsgCallback callback) {
		if (ensureServiceBound()){
			try {
				service.unregisterMsgPushCallback(key, callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static MsgListEntity getMessageList(long userId, String token) {
		if (ensureServiceBound())
			try {
				// Each message method below returns null, false, 0 or -1 when not connected or the
				// call fails; RemoteException is only printed.
				return service.getLatestMsgs(userId, token);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return null;
	}

	public static MsgListEntity getMessagesPaged(long userId, String token, long messageId, int count, boolean priority) {
	    DebugLog.debug("torahlog CommonServiceUtil", "getMsgs --- preferAsync:" + priority+" lastMsgId:"+messageId);
		if (ensureServiceBound())
			try {
				return service.getMsgList(userId, token, messageId, count, priority);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return null;
	}

	public static boolean markMessageRead(long userId, String token, long msgId) {
		if (ensureServiceBound())
			try {
				return service.markMsgRead(userId, token, msgId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return false;
	}

	public static boolean deleteMessage(long msgId) {
		if (ensureServiceBound())
			try {
				return service.deleteMessage(msgId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return false;
	}

	public static int sendMessage(long userId, String[] recipients, boolean isGroup, boolean sync) {
		if (ensureServiceBound())
			try {
				// Returns the service's countUnreadMsgs result for these arguments, or -1 when no
				// answer was obtained.
				return service.countUnreadMsgs(userId, recipients, isGroup, sync);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return -1;
	}

	public static List<Pair<MsgEntity, Integer>> getUnreadMessages(long userId) {
		if (ensureServiceBound()) {
			try {
				List<MsgEntity> result = service.getUnreadMsgs(userId);
				// A null list from the service ends in null, the same as no connection. Otherwise
				// each entity becomes a pair through toUnreadPair, in the same order.
				if (result != null) {
					List<Pair<MsgEntity, Integer>> converted = new ArrayList<Pair<MsgEntity, Integer>>();
					for (MsgEntity entity : result) {
						converted.add(entity.toUnreadPair());
					}
					return converted;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static List<MsgExtra> getMessageExtras(long userId, String token) {
		if (ensureServiceBound()) {
			try {
				return service.getMsgExtras(userId, token);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void postMessage(long userId, long toId, String content, boolean isGroup, long timestamp) {
		if (ensureServiceBound()) {
			try {
				// The message is sent with type 0; postMessageWithType passes the caller's type.
				service.sendMsg(userId, toId, content, isGroup, timestamp, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void postMessageWithType(long userId, long toId, String content, boolean isGroup, long timestamp, int type) {
		if (ensureServiceBound()) {
			try {
				service.sendMsg(userId, toId, content, isGroup, timestamp, type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean acknowledgeMessage(long userId, String token, long msgId) {
		if (ensureServiceBound()) {
			try {
				return service.updateMsgInDb(userId, token, msgId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean retractMessage(long userId, String token, long msgId) {
		if (ensureServiceBound()) {
			try {
				return service.deleteMsgInDb(userId, token, msgId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean setMessageFlag(String token, long flag, boolean enabled) {
		if (ensureServiceBound()) {
			try {
				// Forwards token, flag and enabled to the service's deleteMsgs.
				return service.deleteMsgs(token, flag, enabled);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static long getLastMessageId(String token) {
		if (ensureServiceBound()) {
			try {
				return service.getMaxMsgId(token);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static void clearMessageHistory() {
		if (ensureServiceBound()) {
			try {
				service.clearMessageHistory();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setNetworkType(TrafficType type) {
		if (ensureServiceBound()) {
			try {
				// Only the enum ordinal crosses, so reordering TrafficType constants changes the
				// numbers the service receives.
				service.onTrafficRequestStart(type.ordinal());
			} catch (RemoteException e) {
			    ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void setNetworkTypeDelay(TrafficType type, long delay) {
		if (ensureServiceBound()) {
			try {
				// Sends the ordinal together with the delay to onTrafficRequestEnd.
				service.onTrafficRequestEnd(type.ordinal(), delay);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

    /** Removes the download job kept under this download key from the service's file manager. */
    public static void removeTask(String key) {
        if (ensureServiceBound())
            try {
                service.removeJobByKey(key);
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
    }

    /**
     * Drops the file manager's records and jobs of the file at this path; the file on disk stays
     * (the service's deleteFilesByKey looks the files up by path).
     */
    public static void removeLocalRecord(String path) {
        if (ensureServiceBound())
            try {
                service.deleteFilesByKey(path);
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
    }

    /** The number of download jobs the service runs now; 0 when it can't be asked. */
    public static int getDownloadingCount() {
        if (ensureServiceBound())
            try {
                List<?> infos = service.getAllDownloadingInfos();
                return infos == null ? 0 : infos.size();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        return 0;
    }

    public static List<NetgateEntity> getNetgateEntities(String address) {
        // The Netgate getters and checkers fall back to the matching local singleton in this
        // process when unbound or on a failed call.
        if (ensureServiceBound())
            try {
                return service.getNetgates(address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return NetgateManager2.getInstance().getEntities(address);
    }

    public static boolean checkNetgateHost(String address, boolean b) {
        if (ensureServiceBound())
            try {
                return service.updateNetgate(address, b);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return NetgateManager2.getInstance().checkHost(address, b);
    }

    public static void setBlockedHostsTrack(long time) {
        if (ensureServiceBound())
            try {
                // Unlike its neighbours, this one has no local fallback; nothing happens while
                // unbound.
                service.ackNetgateUpdate(time);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static List<String> getNetgateHosts(String address) {
        if (ensureServiceBound())
            try {
                return service.getDnsIps(address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return NetgateDnsManager.getInstance().getHosts(address);
    }

    public static boolean checkNetgateRoute(String param, String src, boolean b) {
        if (ensureServiceBound())
            try {
                return service.updateDnsIp(param, src, b);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return NetgateDnsManager.getInstance().checkRoute(param, src, b);
    }

    public static List<String> getNetgateDomains() {
        if (ensureServiceBound())
            try {
                return service.getRoutes();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return NetgateRouter.getInstance().getDomains();
    }

    public static boolean setNetgateOverride(String param, boolean b) {
        if (ensureServiceBound())
            try {
                return service.updateRoute(param, b);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return NetgateRouter.getInstance().setOverride(param, b);
    }

    public static int[] getNetgatePorts(String host) {
        if (ensureServiceBound())
            try {
                // Returns the service's getAckCounts for the host, or the local NetgateIpManager
                // ports.
                return service.getAckCounts(host);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return NetgateIpManager.getInstance().getPorts(host);
    }

    public static void reportRetryStatics(RetryStaticsEntity data) {
        // Before isLoadDexFile is set, the data is dropped without calling ensureServiceBound, so
        // no bind is started.
        if (!KGCommonApplication.isLoadDexFile)
            return;
        if (ensureServiceBound())
            try {
                service.addRetryStatics(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void setNetworkRetry(boolean networkRetry) {
        if (ensureServiceBound())
            try {
                service.setNetworkRetry(networkRetry);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static void reportEasyTrace(EasyTraceTask task, Context context) {
        // The trace methods go straight to TraceDispatcher and never touch the binding.
        TraceDispatcher.runTaskLegacy(task, context);
    }

    public static void trackEvent(EasyTraceIds traceIds) {
        TraceDispatcher.traceRecord(traceIds);
    }

    public static void trackEventWithTag(EasyTraceIds traceIds, String tag) {
        TraceDispatcher.traceRecordWithFo(traceIds, tag);
    }

    public static void trackTask(EasyTraceTask task) {
        TraceDispatcher.runTask(task);
    }

    public static boolean isUploadEnabled() {
        // Returns false before isLoadDexFile is set, when unbound, or on any exception.
        if (!KGCommonApplication.isLoadDexFile)
            return false;
        if (ensureServiceBound())
            try {
                return service.isRetryStaticsSampled();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return false;
    }

    public static void retryRequest(String app, String platform, int int2, int int3) {
        if (!KGCommonApplication.isLoadDexFile)
            return;
        if (ensureServiceBound())
            try {
                service.updateRetryConfig(app, platform, int2, int3);
                // A successful remote update returns here, so the local RetryConfigManager is
                // written only when unbound or when the remote call threw.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        RetryConfigManager.getInstance().updateRetry(app, platform, int2, int3);
    }

    public static RetryConfigInfo getRetryConfig(String app) {
        // Returns null before isLoadDexFile is set, without trying the local manager; after that,
        // the service's config or the local RetryConfigManager's.
        if (!KGCommonApplication.isLoadDexFile)
            return null;
        if (ensureServiceBound())
            try {
                return service.getRetryConfig(app);
            } catch (Exception e) {
                DebugLog.debug("CommonServiceUtil", "KGCommonService get RetryConfigInfo exception");
                e.printStackTrace();
            }
        return RetryConfigManager.getInstance().getRetryConfig(app);
    }

    public static String getDeviceId() {
        if (ensureServiceBound())
            try {
                // Identity values fall back to "" or 0 when no answer was obtained.
                return service.getDeviceId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return "";
    }

    public static long getUserId() {
        if (ensureServiceBound())
            try {
                return service.getUserId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return 0;
    }

    public static long getTimestamp() {
        if (ensureServiceBound())
            try {
                return service.getTimestamp();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return 0;
    }

    public static void setSilentMode(boolean silent) {
        if (ensureServiceBound())
            try {
                service.setSilentMode(silent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static void setDebugLogging(boolean enable) {
        if (ensureServiceBound())
            try {
                service.setDebugLogging(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static void setLastPlayPosition(long position) {
        if (ensureServiceBound())
            try {
                service.setLastPlayPosition(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static long getLastSyncTime() {
        if (ensureServiceBound())
            try {
                return service.getLastSyncTime();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return 0;
    }

    public static void clearAllCache() {
        if (ensureServiceBound())
            try {
                service.clearAllCache();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static String getUserToken() {
        if (ensureServiceBound())
            try {
                return service.getUserToken();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return "";
    }

    public static String getSessionId() {
        if (ensureServiceBound())
            try {
                // Returns the service's getRealtimeSessionId; clearSession forwards to
                // stopRealTimePush.
                return service.getRealtimeSessionId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return "";
    }

    public static void clearSession() {
        if (ensureServiceBound())
            try {
                service.stopRealTimePush();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static void setAutoSync(boolean enable) {
        if (ensureServiceBound())
            try {
                // This method and the two after setPlaybackTaskEnabled forward to the service's
                // personal FM cache calls: setPersonalFmCacheEnabled, addPersonalFmSongs and
                // clearPersonalFmCache.
                service.setPersonalFmCacheEnabled(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static void setPlaybackTaskEnabled(boolean enabled) {
        if (ensureServiceBound())
            try {
                // Catches any Exception, not only RemoteException.
                service.setPlaybackTaskEnabled(enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void setBlockedHosts(List<String> hosts) {
        if (ensureServiceBound())
            try {
                service.addPersonalFmSongs(hosts);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static void cleanupStaleData() {
        if (ensureServiceBound())
            try {
                service.clearPersonalFmCache();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

	/**
	 * onConnected is called from addServiceCallback when already connected, or from
	 * onServiceConnected. onDisconnected is called only from onServiceDisconnected, not from
	 * unbindFromService. Both run while the callbacks lock is held.
	 */
	public static abstract interface ServiceCallback {
		public abstract void onConnected();
		public abstract void onDisconnected();
	}

}
