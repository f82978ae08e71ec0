/*
 * Acts as the process-wide hub of the message center. It is a lazily built singleton that reacts
 * to connectivity, login, logout, status and push broadcasts, and to realtime pushes from
 * MessagePusher. Incoming payloads become MsgEntity objects grouped by tag, are filtered against
 * stored ids, written through MsgDao and announced to MsgCallback queues kept per tag in
 * pushCallbacks, with "TAG_ALL" as the catch-all key. Outgoing messages get a local fake id and
 * show at once, and the server copy replaces them when a send task succeeds. History pages merge
 * database rows with server results, guided by per-tag id ranges in continuousMsgMap.
 */
package com.zaltatro.common.msgcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.android.app.msgchat.MsgChatApmUtils;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.msgcenter.api.GroupSyncApi;
import com.zaltatro.common.msgcenter.api.MsgCheckProtocol;
import com.zaltatro.common.msgcenter.api.MsgDelApi;
import com.zaltatro.common.msgcenter.api.MsgHistoryApi;
import com.zaltatro.common.msgcenter.api.MsgPullApi;
import com.zaltatro.common.msgcenter.api.MsgSettingProtocol;
import com.zaltatro.common.msgcenter.api.MsgTagPullApi;
import com.zaltatro.common.msgcenter.api.ReadStatusProtocol;
import com.zaltatro.common.msgcenter.api.SyncDeleteProtocol;
import com.zaltatro.common.msgcenter.entity.MsgBatchEntity;
import com.zaltatro.common.msgcenter.entity.MsgBreakEntity;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgCursor;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;
import com.zaltatro.common.msgcenter.entity.MsgSummary;
import com.zaltatro.common.msgcenter.entity.MsgSyncInfo;
import com.zaltatro.common.msgcenter.entity.MsgTypes;
import com.zaltatro.common.msgcenter.entity.PushMsgEntity;
import com.zaltatro.common.msgcenter.task2.DelaySendTask;
import com.zaltatro.common.msgcenter.task2.GfmSendTask;
import com.zaltatro.common.msgcenter.task2.ShareSendTask;
import com.zaltatro.common.msgcenter.task2.TextSendTask;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.msgcenter.store.MsgSettingManager;
import com.zaltatro.common.msgcenter.task.OfflineFetchTask;
import com.zaltatro.common.msgcenter.prefs.UnreadCountPrefs;
import com.zaltatro.common.msgcenter.util.MsgCenterUtils;
import com.zaltatro.common.msgcenter.core.MsgLocalStore;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.msgcenter.utils.MsgStateCache;
import com.zaltatro.common.msgcenter.utils.MsgSyncLimitStore;
import com.zaltatro.common.network.NetworkStatus;
import com.zaltatro.common.push.MessagePusher;
import com.zaltatro.common.push.PushListener;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.push.protocol.entity.RealtimeMessage;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.service.connection.ServiceForwarder;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.sdk.external.base.push.service.KGPushMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All per-user state lives on the single instance. The statics hold that instance, the shared
 * broadcast receiver, the callback listener and the pull interval, so they outlive a release() and
 * are reused by the next instance.
 */
public class MsgManager {
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built object.
	 * release() sets it back to null, and the receiver and background tasks test it for null
	 * before each use.
	 */
	private static volatile MsgManager instance;
	/**
	 * Built once in the static block. getInstance registers it each time it creates an instance,
	 * and release() unregisters it.
	 */
	private static final BroadcastReceiver connectivityReceiver;
	/**
	 * Rewritten from the cache key "msgcenter_realtimepush" each time realtime push is started,
	 * immediately or delayed.
	 */
	public static boolean testEnvRealTimePush;

	/**
	 * Double-checked locking: the receiver registration and the NetworkStatus observer are set up
	 * only on the call that creates the instance. The constructor runs before either of them, so
	 * its own onNetworkResume and push-listener registration happen before any broadcast can
	 * arrive.
	 */
	public static MsgManager getInstance() {
		if (instance == null) {
			synchronized (MsgManager.class) {
				if (instance == null) {
					instance = new MsgManager();

					IntentFilter netIntentFilter = new IntentFilter();
					netIntentFilter
							.addAction("android.net.conn.CONNECTIVITY_CHANGE");
					netIntentFilter
							.addAction("com.zaltatro.viper.user_login_success");
					netIntentFilter.addAction("com.zaltatro.viper.user_logout");
					netIntentFilter
							.addAction("com.zaltatro.viper.action.user_status_changed");
					netIntentFilter.addAction("com.zaltatro.viper.action.push.message");
					BroadcastUtils.registerAll(connectivityReceiver,
							netIntentFilter);
					
					// Every instance adds its own observer, so an instance created after release()
					// also receives these events.
					NetworkStatus.getInstance().addObserver(instance.userStatusObserver);
				}
			}
		}
		return instance;
	}
	
	static {
		// Broadcasts that arrive while no instance exists are dropped. After release() nothing
		// reacts until getInstance builds a new instance.
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (instance == null) {
					return;
				}
				String action = intent.getAction();
				// Only regaining a connection triggers a resume; losing the connection is ignored
				// here.
				if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					if (NetworkUtils.isConnected(KGCommonApplication.getContext())) {
						instance.onNetworkResume();
					}
				} else if(action.equals("com.zaltatro.viper.user_login_success")) {
					// On login the new identity is announced on the realtime channel and push
					// restarts after 1500 ms. The delete sync, check timer and resume run only
					// when the device is connected at that moment.
					UserInfo user = UserVipHelper.getLoginInfo();
					RealtimeMessage vo = new RealtimeMessage(user.userId, user.userName, MsgCenterUtils.getDeviceUuid());
					if(DebugLog.enabled) DebugLog.d("MsgManager", "user change to " + vo.userId);
					MessagePusher.getInstance().sendRealtimeMessage(vo);
					instance.startDelayRealTimePush(1500);
					if (NetworkUtils.isConnected(KGCommonApplication.getContext())) {
						instance.syncDeleteMsgs();
						instance.startCheckTimer();
						instance.onNetworkResume();
					}
				} else if(action.equals("com.zaltatro.viper.user_logout")) {
					UserInfo user = UserVipHelper.getLoginInfo();
					RealtimeMessage vo = new RealtimeMessage(user.userId, user.userName, MsgCenterUtils.getDeviceUuid());
					MessagePusher.getInstance().sendRealtimeMessage(vo);
					// The four sync timestamps go back to -1 so that the next resume after a new
					// login runs those syncs at once, instead of waiting out their ten-minute
					// windows. pullSysTime is not reset, so the system pull keeps its own
					// interval.
					instance.stopRealTimePush();
					instance.localReadSyncTime = -1;
					instance.pullMsgListTime = -1;
					instance.syncMsgSettingTime = -1;
					instance.dbCleanTime = -1;
					if (NetworkUtils.isConnected(KGCommonApplication.getContext())) {
						instance.clearContinuousMap();
						instance.stopCheckTimer();
					}
				} else if("com.zaltatro.viper.action.user_status_changed".equals(action)) {
					DebugLog.d("MsgManager", "ACTION_NOTIFY_USER_STATUS_CHANGED");
					UserInfo user = UserVipHelper.getLoginInfo();
					int status = intent.getIntExtra("status", 0);
					// Uses the status constructor of RealtimeMessage. A missing "status" extra
					// counts as 0.
					RealtimeMessage vo = new RealtimeMessage(user.userId, user.userName, status);
					MessagePusher.getInstance().sendRealtimeMessage(vo);
					PlaybackServiceUtil.refreshKuqunUi();
				} else if ("com.zaltatro.viper.action.push.message".equals(action)) {
					KGPushMessage message = (KGPushMessage)intent.getSerializableExtra("kgPushMessage");
					// Only messages of type 2 are handled. Each one is wrapped in a one-element
					// list and goes through the same handlePushMessages path as realtime pushes,
					// under the logged-in user's id.
					if (message != null && message.getMessageType() == 2) {
						List<KGPushMessage> list = new ArrayList<KGPushMessage>();
						list.add(message);
						getInstance().handlePushMessages(list, UserVipHelper.getLoginInfo().userId);
					}
				}
			}
		};
	}

	/**
	 * The maps are created before the realtime listener is registered, so a push handled right
	 * away finds them ready. When nobody is logged in yet, identity sync waits for a VariableStore
	 * change. onNetworkResume runs on every construction.
	 */
	private MsgManager() {
		offlineMsgCache = new OfflineMsgCache(this);
		pushCallbacks = new ConcurrentHashMap<String, ConcurrentLinkedQueue<MsgCallback>>();
		continuousMsgMap = new HashMap<String, MsgExtra.ContinuousInfo>();
		pushTimeMap = Collections.synchronizedMap(new HashMap<String, Long>());
		MessagePusher.getInstance().registerRealtimePush(realTimePushListener);
		if (UserVipHelper.getUserId() != 0) {
			syncUserInfo();
		} else {
			VariableStore.getInstance().addListener(syncListener);
		}
		onNetworkResume();
		
		// If no holder is registered under key 1, msgListener stays null. TAG_ALL notifications
		// then reach only the callback queue.
		MsgServiceHolder holder = MsgServiceRegistry.getInstance().getHolder(1);
		if (holder != null) {
			msgListener = (MsgListener) holder.getService(MsgListener.class);
		}
	}
	/**
	 * Static, so each new instance overwrites it. Readers copy it into a local variable before
	 * calling it.
	 */
	private static MsgListener msgListener = null;

	/**
	 * The identity message is always sent. Push is started, after 1000 ms, only when the user id
	 * is not 0.
	 */
	private void syncUserInfo() {
		UserInfo user = UserVipHelper.getLoginInfo();
		RealtimeMessage vo = new RealtimeMessage(user.userId, user.userName,
				MsgCenterUtils.getDeviceUuid());
		if(DebugLog.enabled) DebugLog.d("MsgManager", "OnSyncVariable user=" + vo.userId);
		MessagePusher.getInstance().sendRealtimeMessage(vo);
		if (vo.userId != 0) {
			startDelayRealTimePush(1000);
		}
	}

	/**
	 * Registered only when the constructor finds no user. Every VariableStore change after that
	 * sends the identity again.
	 */
	private VariableStore.ChangeListener syncListener = new VariableStore.ChangeListener() {
		@Override
		public void onChanged() {
			syncUserInfo();
		}
	};
	
	/**
	 * Synchronized on the class, the same lock that guards creation in getInstance, so a release
	 * cannot interleave with the creation block.
	 */
	public static synchronized void release() {
		if (instance != null) {
			MessagePusher.getInstance().stopRealtimePush();
			BroadcastUtils.unregisterAll(connectivityReceiver);
			instance = null;
		}
	}

	/**
	 * True only when the cached string equals "test" exactly. Any exception while reading it
	 * counts as false.
	 */
	public boolean isTestEnvRealTimePush() {
		try {
			CacheManager prefs = CacheManager.getInstance(KGCommonApplication.getContext());
			String testRealTimePushStr = prefs.getString("msgcenter_realtimepush");
			if (!TextUtils.isEmpty(testRealTimePushStr) && testRealTimePushStr.equals("test")) {
				return true;
			}
		} catch (Throwable t) {
			if (DebugLog.enabled)
				DebugLog.e("torahlog", t);
		}
		return false;
	}

	/**
	 * Refreshes the static flag before starting, so a change to the cache key takes effect on the
	 * next start.
	 */
	public void startRealTimePush() {
		testEnvRealTimePush = isTestEnvRealTimePush();
		if (DebugLog.enabled)
			DebugLog.d("torahlog MsgManager", "startRealTimePush --- testEnvRealTimePush:" + testEnvRealTimePush);
		MessagePusher.getInstance().startRealtimePush(testEnvRealTimePush);
	}

	public void startDelayRealTimePush(long delayTime) {
		testEnvRealTimePush = isTestEnvRealTimePush();
		if (DebugLog.enabled)
			DebugLog.d("torahlog MsgManager", "startDelayRealTimePush --- testEnvRealTimePush:" + testEnvRealTimePush);
		MessagePusher.getInstance().startRealtimePushDelayed(delayTime, testEnvRealTimePush);
	}

	public void stopRealTimePush() {
		MessagePusher.getInstance().stopRealtimePush();
	}

	public void setRealTimePushDelay(long delayTime) {
		MessagePusher.getInstance().stopRealtimePushDelayed(delayTime);
	}

	/** Pulls and syncs the messages now, as a network resume does. */
	public void refreshMsgs() {
		onNetworkResume();
	}

	/**
	 * Guards against overlapping resumes. The synchronized method sets it, and the worker clears
	 * it only after all syncs, so any call during the two-second wait or the syncs returns at
	 * once.
	 */
	private volatile boolean networkResumeRunning = false;
	private synchronized void onNetworkResume() {
		if (networkResumeRunning)
			return;
		networkResumeRunning = true;

		if (DebugLog.enabled)
			DebugLog.d("BLUE MsgManager", "onNetworkResume");
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				networkResumeRunning = true;
				DebugLog.i("BLUE", "onNetworkResume");
				try {
					// Every resume waits two seconds on the executor thread before any sync
					// starts.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The interval is computed once per process because the field is static. For
				// example, a config value of 300 gives 300000 ms, and a value of 0 or less gives
				// 600000 ms.
				if(pullIntervalMs <= 0) {
					int configValue = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenMcenterPullOperatedInterval);
					if(configValue > 0) pullIntervalMs = configValue * 1000;
					else pullIntervalMs = 10*60*1000;
				}
				try {
					// Each step applies its own throttle timestamp, so a resume soon after another
					// one mostly does nothing. An exception in one step skips the later steps for
					// this run only.
					pullSysOfflineMsgs();
					syncLocalRead();
					syncMsgSettings();
					uploadSavedMsgs();
					if(UserVipHelper.getUserId() > 0) cleanDb();
				} catch (Exception e) {
					e.printStackTrace();
				}

				networkResumeRunning = false;
			}
		});
	}

	/**
	 * Resumes only on event type 2 with data 0, and only while the device is connected but
	 * NetworkUtils.isNetworkReady still reports false. The log calls this leaving offline mode.
	 */
	private Observer userStatusObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			if (observable instanceof NetworkStatus) {
				NetworkStatus.StatusEvent event = (NetworkStatus.StatusEvent)data;
				if (event.getType() == 2 && (Integer) event.getData() == 0
						&& NetworkUtils.isConnected(KGCommonApplication.getContext())
						&& !NetworkUtils.isNetworkReady(KGCommonApplication.getContext())) {
					if(DebugLog.enabled) DebugLog.i("BLUE", "exit offline mode");
					onNetworkResume();
				}
			}
		}
	};

	/**
	 * Drops every cached range. The next loadMsgPage for any tag then reads from the database and
	 * the server. Called on push failures and stops, and on logout while connected.
	 */
	private void clearContinuousMap() {
		if (continuousMsgMap == null) {
			return;
		}
		synchronized(continuousMsgMap) {
			continuousMsgMap.clear();
		}
	}

	/** Drops the cached message range of one conversation; it is read from the database again. */
	public void removeContinuousMsg(String tag) {
		if (continuousMsgMap == null || tag == null) {
			return;
		}
		synchronized(continuousMsgMap) {
			continuousMsgMap.remove(tag);
		}
	}

	/**
	 * Logging only. It takes the map lock so that it reads a consistent entry.
	 */
	private void logContinuousMsg(String idPair) {
		synchronized(continuousMsgMap) {
			MsgExtra.ContinuousInfo info = continuousMsgMap.get(idPair);
			if (info != null) {
				if (DebugLog.enabled) {
					DebugLog.i("BLUE", "IdPair: " + idPair + ", " + info);
				}
			} else {
				if (DebugLog.enabled) {
					DebugLog.i("BLUE", "IdPair not exist in mContinuouseMap");
				}
			}
		}
	}

	/**
	 * Every failure or stop of the realtime channel clears the range cache, so ranges built from
	 * earlier pushes are not reused across a break in the channel.
	 */
	private PushListener realTimePushListener = new PushListener() {
		@Override
		public void onQuicklyRetryFailed() {
			if(DebugLog.enabled) DebugLog.i("BLUE", "Msg onQuicklyRetryFailed");
			clearContinuousMap();
		}
		
		@Override
		public void onFailed(int code, boolean enableRetry) {
			if(DebugLog.enabled) DebugLog.i("BLUE", "Msg onFailed: code: " + code + ", enableRetry? " + enableRetry);
			clearContinuousMap();
			// Code 4 additionally forwards the text "msg_realtimepush_fail" through
			// ServiceForwarder.
			if (code == 4) {
				ServiceForwarder.sendText("msg_realtimepush_fail");
			}
		}
		
		@Override
		public void onFreshState(int channelId) {
			// Always reports isConnected as false, with the channel id appended to the state text.
			notifyRealTimeState(false, "freshRealTimePushState : " + channelId);
		}
		
		@Override
		public void onConnecting() {
			if(DebugLog.enabled) DebugLog.d("BLUE", "Msg onConnecting");
		}
		
		@Override
		public void onConnected() {
			if(DebugLog.enabled) DebugLog.d("BLUE", "Msg onConnected");
			notifyConnected();
		}
		
		@Override
		public void onStopped(int code, String errMsg) {
			if(DebugLog.enabled) DebugLog.i("BLUE", "Msg onStoped : code=" + code + ", reason="+errMsg);
			clearContinuousMap();
		}
		
		@Override
		public void onPush(List<PushMessage> messages, long serverTime, int source) {
			// The last batch is kept only when debug is enabled, and resendLastPush replays it.
			if (DebugLog.debugEnabled) {
				lastPushMessages = messages;
				lastPushTime = serverTime;
				lastPushSource = source;
			}
			handlePushMessages(messages, UserVipHelper.getUserId());
		}

	};
	
	/**
	 * Filled only by onPush under DebugLog.debugEnabled. Otherwise they stay null or 0, and
	 * resendLastPush shows a toast instead.
	 */
	List<PushMessage> lastPushMessages;
	long lastPushTime;
	int lastPushSource;

	/**
	 * Each timestamp holds -1 until its task first runs, so the first check always passes. The
	 * others are reset to -1 on logout.
	 */
	private static long pullIntervalMs = -1;
	private long pullSysTime = -1;
	private long localReadSyncTime = -1;
	private long pullMsgListTime = -1;
	private long syncMsgSettingTime = -1;
	private long dbCleanTime = -1;
	
	/**
	 * Sorts callbacks by ascending priority. A null callback, or one whose getPriority throws,
	 * counts as priority 0.
	 */
	private static Comparator<MsgCallback> prioritySortComparator =
			new Comparator<MsgCallback>() {
				@Override
				public int compare(MsgCallback m1, MsgCallback m2) {
					int p1 = 0, p2 = 0;
					try {
						p1 = m1 != null ? m1.getPriority() : 0;
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					try {
						p2 = m2 != null ? m2.getPriority() : 0;
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					if (p1 < p2) {
						return -1;
					} else if (p1 > p2) {
						return 1;
					} else {
						return 0;
					}
				}
			};

	/**
	 * Static per-tag base for generated ids. resetMsgId writes it and generateMsgId reads it; only
	 * values above 0 are used.
	 */
	private static HashMap<String,Long> lastMsgTimeMap = new HashMap<String,Long>();
	/**
	 * Newest msgid seen per tag in pushes. collectMsgIds and isNewerMsgId keep it current, and it
	 * seeds the gap check in saveMsgListNotify.
	 */
	final Map<String, Long> msgIdByTag = Collections.synchronizedMap(new HashMap<String, Long>());
	/**
	 * Maps a tag to its callbacks. Queue creation is synchronized on the map so that two first
	 * registrations share one queue, and the concurrent queue lets dispatch run while callbacks
	 * are added or removed.
	 */
	private Map<String, ConcurrentLinkedQueue<MsgCallback>> pushCallbacks;
	
	/**
	 * 86400000 ms, one day. The check timer uses it as its period and as the look-back window.
	 */
	private final long dayIntervalMs = 1000 * 3600 * 24;
	private Timer checkTimer = null;
	/**
	 * 300000 ms, five minutes before the first check run.
	 */
	private final long checkDelayMs = 1000 * 60 * 5;
	private final int listPageSize = 10;

	/**
	 * Accepts PushMessage, KGPushMessage or MsgEntity items; other item types are skipped. First
	 * every item is parsed and bucketed by tag, with mark==1 messages kept apart. The marked ones
	 * go to offlineMsgCache, and each unmarked tag bucket is then routed: "offline" and "offpull"
	 * to their handlers, buckets holding msgtype -3, -4 or -5 through the unpacking loop, and all
	 * others through the stored-id filter.
	 */
	public <T> void handlePushMessages(List<T> messages, long myUid) {
		if(DebugLog.enabled) DebugLog.v("MsgManager", "checkPushMessage");
		if (messages == null) {
			return;
		}
		Map<String, List<MsgEntity>> tagMsgs = new HashMap<String, List<MsgEntity>>();
		Map<String, List<MsgEntity>> markMsgs = new HashMap<String, List<MsgEntity>>();
		if(DebugLog.enabled) DebugLog.d("MsgManager", "onPushMessage --- data个数:" + messages.size());
		for (T item : messages) {
			if (item == null) {
				continue;
			}
			MsgEntity entity = null;
			if (item instanceof PushMessage) {
				PushMessage oldMsg = (PushMessage) item;
				if(DebugLog.enabled) DebugLog.v("MsgManager BLUE", "onPushMessage1 --- :" + oldMsg);
				if(DebugLog.enabled) DebugLog.i("wuhq", "MsgManager onPushMessage:" + oldMsg);
				JSONObject msgObj = null;
				try {
					msgObj = new JSONObject(oldMsg.getContent());
					entity = MsgEntity.buildFromJson(msgObj, myUid, false);
				} catch (JSONException e) {
					DebugLog.w(e);
				}

				// An item whose JSON fails to parse or builds no entity is dropped whether or not
				// its tag is legal; both paths end in continue.
				if (entity == null) {
					if (msgObj != null) {
						String tag = msgObj.optString("tag");
						if (!TextUtils.isEmpty(tag) && !MsgFilter.isMsgTagLeagal(tag)) {
							continue;
						}
						msgObj.optLong("msgid");
					}
					continue;
				}
			} else if (item instanceof KGPushMessage) {
				KGPushMessage kgMsg = (KGPushMessage)item;
				if(DebugLog.enabled) DebugLog.i("wuhq", "MsgManager kgPushMessage:" + kgMsg);
				JSONObject msgObj = null;
				try {
					msgObj = new JSONObject(kgMsg.getContent());
					entity = MsgEntity.buildFromJson(msgObj, myUid, false);
				} catch (JSONException e) {
					DebugLog.w(e);
				}

				if (entity == null) {
					if (msgObj != null) {
						String tag = msgObj.optString("tag");
						if (!TextUtils.isEmpty(tag) && !MsgFilter.isMsgTagLeagal(tag)) {
							continue;
						}
						msgObj.optLong("msgid");
					}
					continue;
				}
			} else if (item instanceof MsgEntity) {
				entity = (MsgEntity) item;
			}
			if (entity == null) {
				continue;
			}
			if(DebugLog.enabled) DebugLog.d("MsgManager", "checkPushMessage:" + entity.toString());
			// Filtered tags, and notification messages that MsgTypes.isSpecialJump accepts, never
			// reach storage or callbacks.
			if (MsgFilter.isFilterOldMsg(entity.tag)) {
				continue;
			}

			if (TextUtils.equals("notification", entity.tag) && MsgTypes.isSpecialJump(entity.message)) {
				continue;
			}

			List<MsgEntity> msgArray;
			// Marked messages skip the per-tag handling below entirely and are handed as a map to
			// offlineMsgCache.
			if (entity.mark == 1) {
				msgArray = markMsgs.get(entity.tag);
				if (msgArray == null) {
					msgArray = new LinkedList<MsgEntity>();
					markMsgs.put(entity.tag, msgArray);
				}
				msgArray.add(entity);
			} else {
				msgArray = tagMsgs.get(entity.tag);
				if (msgArray == null) {
					msgArray = new LinkedList<MsgEntity>();
					tagMsgs.put(entity.tag, msgArray);
				}
				msgArray.add(entity);
			}
		}
		offlineMsgCache.cacheOfflineMsgs(markMsgs);
		for (Map.Entry<String, List<MsgEntity>> entry : tagMsgs.entrySet()) {
			String tag = entry.getKey();
			List<MsgEntity> msgs = entry.getValue();

			if ("offline".equals(tag)) {
				handleOfflineMsgs(msgs, myUid);
				continue;
			}

			if ("offpull".equals(tag)) {
				handleOfflinePull(msgs, myUid);
				continue;
			}
			
			boolean containsContinuousMsgEntity = hasBreakConMsg(msgs);
			boolean containsUnreadEntity = hasUnreadJumpMsg(msgs);
			boolean hasVerionMsg = hasVersionMsg(msgs);
			// Sorted by MsgEntity's natural order, then walked. A -3 entry first saves the
			// messages gathered so far as one batch, drops the tag's cached range, stores the
			// summary cursor and goes on with the summary's last message. A -4 entry is replaced
			// by its inner entity. For example, [A, S(-3), B] saves [A], then the cursor, then
			// [S.lastMsg, B].
			if (containsContinuousMsgEntity || containsUnreadEntity || hasVerionMsg) {
				Collections.sort(msgs);
				MsgBreakEntity nonConMsgEntity = null;
				List<MsgEntity> thisList = null;
				for (int i = 0; i < msgs.size(); i++) {
					MsgEntity thisEntity = msgs.get(i);
					if (thisEntity.msgtype == -3) {
						if (thisList != null && thisList.size() > 0) {
							saveMsgListNotify(myUid, tag, thisList);
							thisList = null;
						}
						synchronized(continuousMsgMap) {
							continuousMsgMap.remove(tag);
						}
						MsgSummary summary = MsgSummary.fromJson(thisEntity.message, myUid);
						if (summary != null && summary.hasData()) {
							MsgDao.saveMsgExtra(myUid, summary.cursor);
							thisEntity = summary.lastMsg;
						} else {
							if (DebugLog.enabled)
								DebugLog.i("BLUE MsgManager", "got error MsgUnreadBreakConEntity is null? "
										+ (summary == null));
						}
					} else if (thisEntity.msgtype == -4) {
						nonConMsgEntity = MsgBreakEntity.fromJson(thisEntity.message, myUid);
						// Only the last -4 entry is remembered. If its count is above 1, the whole
						// tag is pulled from the server after the local save.
						thisEntity = nonConMsgEntity.entity;
					}

					// A "special" message not above the highest stored "special" id is dropped,
					// while the rest of the walk continues.
					if (thisEntity != null && thisEntity.tag.equals("special")) {
						long msgId = MsgDao.getMaxMsgIdByTag("special");
						if (thisEntity.msgid <= msgId) {
							thisEntity = null;
						}
					}

					if (thisList == null) {
						thisList = new ArrayList<MsgEntity>();
					}
					if (thisEntity != null) {
						thisList.add(thisEntity);
					}
				}

				if (thisList != null && thisList.size() > 0) {
					saveMsgListNotify(myUid, tag, thisList);
				}

				if (nonConMsgEntity != null && nonConMsgEntity.count > 1) {
					syncTagFromServer(tag);
				}
			} else {
				// Keeps only messages above the highest stored id of their own tag; both branches
				// query MsgDao.getMaxMsgIdByTag with the message's tag. For example, with a stored
				// maximum of 100, ids 99 and 101 leave only 101.
				ArrayList<MsgEntity> realMsgs = new ArrayList<MsgEntity>();
				for (MsgEntity msg : msgs) {
					if(msg == null) {
						continue;
					}
					
					if (msg.tag.equals("special")
							|| msg.tag.equals("advertisement")) {
						String tagStr = msg.tag.equals("special") ? "special"
								: "advertisement";
						long msgId = MsgDao.getMaxMsgIdByTag(tagStr);
	
						if (msg.msgid > msgId) {
							realMsgs.add(msg);
						}
					} else {
						long msgId = MsgDao.getMaxMsgIdByTag(msg.tag);
						if (msg.msgid > msgId) {
							realMsgs.add(msg);
						}
					}
				}
				
				// A tag whose messages are all already stored triggers no save and no
				// notification.
				if (realMsgs.size() == 0) {
					continue;
				}

				saveMsgListNotify(myUid, tag, realMsgs);
			}
		}

		tagMsgs.clear();
		markMsgs.clear();
	}
	
	/**
	 * The three scans each look for one msgtype; a match in any of them sends the tag down the
	 * unpacking path.
	 */
	private boolean hasBreakConMsg(List<MsgEntity> msgs) {
		for (MsgEntity msg : msgs) {
			if (msg.msgtype == -3) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasUnreadJumpMsg(List<MsgEntity> msgs) {
		for (MsgEntity msg : msgs) {
			if (msg.msgtype == -4) {
				return true;
			}
		}
		return false;
	}
	private boolean hasVersionMsg(List<MsgEntity> msgs) {
		for (MsgEntity msg : msgs) {
			if (msg.msgtype == -5) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The message contents are not read. Any non-empty list starts one OfflineFetchTask for the
	 * current instance.
	 */
	private void handleOfflinePull(List<MsgEntity> msgEntitys, long myUid) {
		if (msgEntitys == null || msgEntitys.size() == 0) {
			return;
		}
		TaskExecutor.getInstance().execute(
				new OfflineFetchTask(instance));
	}

	/**
	 * Each offline message body is a JSON batch of cursors, and the cursors from all messages are
	 * pooled. Each cursor is checked with checkNeedSync, and tags that need a sync are fetched in
	 * batches by MultiFetchTask. Echo tags are reported through NotifyReconnectTask, and every
	 * cursor except the notification one is saved as an extra.
	 */
	private void handleOfflineMsgs(List<MsgEntity> offlineMsgs, long myUid) {
		if(offlineMsgs == null || offlineMsgs.size() == 0) {
			return;
		}
		List<MsgCursor> offlineEntityList = new ArrayList<MsgCursor>();
		List<String> syncListTags = new ArrayList<String>();
		for (MsgEntity offline : offlineMsgs) {

			if (MsgFilter.isFilterOldMsg(offline.tag)) {
				continue;
			}

			String offlineStr = offline.message;
			try {
				MsgBatchEntity entity = MsgBatchEntity.parse(new JSONObject(
						offlineStr));
				List<MsgCursor> e = entity.cursors;
				for (MsgCursor o : e) {
					offlineEntityList.add(o);
				}
			} catch (JSONException e1) {
				// A body that is not valid JSON contributes no cursors; the other messages are
				// still processed.
				e1.printStackTrace();
			}
		}

		List<String> saveListTags = new ArrayList<String>();
		HashMap<String, Long> maxIds = new HashMap<String, Long>();
		MsgCursor systemCursor = null;
		for (MsgCursor offline : offlineEntityList) {
			boolean needSync = false;
			Pair<Boolean, Long> res = checkNeedSync(offline);
			needSync = res.first;

			if (offline.hasEcho && !TextUtils.isEmpty(offline.tag)
					&& offline.tag.contains(":")) {
				// Only the second part of the tag is reported. "a:b" and "a:b:c" both yield "b",
				// and a tag without a second part yields nothing.
				String[] echoTags = offline.tag.split(":");
				if (echoTags.length > 1) {
					syncListTags.add(echoTags[1]);
				}
			}

			if (needSync) {
				saveListTags.add(offline.tag);
				// The cursor's smaxId is later used by MultiFetchTask as the start id of its extra
				// history fetch.
				maxIds.put(offline.tag, offline.smaxId);
			}

			// The notification cursor is not saved here. It is passed to every MultiFetchTask,
			// which lowers its unread count and saves it. If several notification cursors arrive,
			// the last one wins.
			if (TextUtils.equals(offline.tag, "notification")) {
				systemCursor = offline;
			} else {
				MsgDao.saveMsgExtra(myUid, offline);
			}

		}

		if (saveListTags.size() > 0) {
			List<String> fetchTags = new ArrayList<String>();
			HashMap<String, Long> fetchIds = new HashMap<String, Long>();
			for (int i = 0; i < saveListTags.size(); i++) {
				// fetch at most listPageSize tags per request
				if (fetchTags.size() >= listPageSize) {
					TaskExecutor.getInstance()
							.execute(
									new MultiFetchTask(fetchTags, fetchIds, myUid, systemCursor));
					fetchTags = new ArrayList<String>();
					fetchIds = new HashMap<String, Long>();
				}
				fetchTags.add(saveListTags.get(i));
				fetchIds.put(saveListTags.get(i),
						maxIds.get(saveListTags.get(i)));
			}

			// Sends the remainder. For example, 23 tags give tasks of 10, 10 and 3.
			if (fetchTags.size() > 0) {
				TaskExecutor.getInstance().execute(
						new MultiFetchTask(fetchTags, fetchIds, myUid, systemCursor));
			}
		}

		if (syncListTags.size() > 0) {
			TaskExecutor.getInstance().execute(
					new NotifyReconnectTask(syncListTags));
		}
	}

	
	/**
	 * Replays the last stored batch with its original server time and source.
	 */
	public void resendLastPush() {
		List<PushMessage> messages = lastPushMessages;
		if (messages == null) {
			ToastUtils.show(KGCommonApplication.getContext(), "还没有收到过消息");
			return;
		}
		realTimePushListener.onPush(messages, lastPushTime, lastPushSource);
	}

	/**
	 * Returns whether the tag must be fetched, paired with the local max id. A sync is needed only
	 * when the cached id is below cursor.maxId and the local max id is either missing (below 0) or
	 * below cursor.maxId. For example, with cached 50 and cursor max 80, a local max of 70 needs a
	 * sync, while a local max of 80 only refreshes the range. A null cursor gives (false, -1).
	 */
	private Pair<Boolean, Long> checkNeedSync(MsgCursor cursor) {
		boolean needSync = false;
		if (cursor == null) {
			return new Pair<Boolean, Long>(false, -1L);
		}
		long myUid = UserVipHelper.getUserId();
		long cachedMsgId = MsgStateCache.getCachedMsgId(cursor.tag, myUid);
		long localMaxId = MsgDao.getMaxMsgId(cursor.tag, myUid);
		if (cachedMsgId < cursor.maxId) {
			if (localMaxId < 0) {
				needSync = true;
			} else if (localMaxId != cursor.maxId && localMaxId <= cursor.maxId) {
				needSync = true;
			} else {
				// already up to date locally, only refresh the continuous range
				MsgExtra.Range range = MsgDao.queryConPair(cursor.tag, myUid, localMaxId);
				MsgExtra.ContinuousInfo info = range == null ? null : new MsgExtra.ContinuousInfo(range.oldId, range.newId);
				Pair<Boolean, MsgExtra.ContinuousInfo> merged = mergeContinuousInfo(cursor.tag, info);
				if (merged.first) {
					MsgDao.insertCon(cursor.tag, myUid, merged.second.minMsgId, merged.second.maxMsgId);
				}
			}
		}
		return new Pair<Boolean, Long>(needSync, localMaxId);
	}

	/**
	 * Merges under the map lock, so the read, merge and put happen as one step for concurrent
	 * callers. The returned first value tells the caller whether the merged range must also be
	 * written to the database.
	 */
	public Pair<Boolean, MsgExtra.ContinuousInfo> mergeContinuousInfo(String tag, MsgExtra.ContinuousInfo info) {
		synchronized (continuousMsgMap) {
			Pair<Boolean, MsgExtra.ContinuousInfo> pair = MsgExtra.ContinuousInfo.merge(continuousMsgMap.get(tag), info);
			continuousMsgMap.put(tag, pair.second);
			return pair;
		}
	}

	/**
	 * Per-tag cached range of message ids known to be contiguous. It is created in the
	 * constructor, writers lock on the map itself, and it is cleared on push failures, logout and
	 * deletes.
	 */
	private volatile Map<String, MsgExtra.ContinuousInfo> continuousMsgMap;
	private volatile Map<String, List<Long>> tagMsgIds = new HashMap<String, List<Long>>();

	/**
	 * Copies the tag list into an array at construction. It does nothing if the instance has been
	 * released by the time it runs.
	 */
	private class NotifyReconnectTask implements Runnable {

		public String[] tags;

		public NotifyReconnectTask(List<String> tagsList) {
			tags = new String[tagsList.size()];
			tagsList.toArray(tags);
		}

		@Override
		public void run() {
			if (instance != null)
				instance.notifyReconnectAllDone(tags);
		}

	}

	/**
	 * Fetches history for one batch of tags in a single request, stores each tag's messages, and
	 * reports per-tag results and then the combined result.
	 */
	private class MultiFetchTask implements Runnable {

		public List<String> tags;
		public HashMap<String, Long> maxIds;
		public long uid;
		public MsgCursor cursor;

		public MultiFetchTask(List<String> tags, HashMap<String, Long> maxIds, long uid, MsgCursor cursor) {
			this.tags = tags;
			this.maxIds = maxIds;
			this.uid = uid;
			this.cursor = cursor;
		}

		@Override
		public void run() {
			MsgMultiListEntity result = fetchMulti(tags, maxIds, uid, true);
			if (instance != null)
				instance.notifyMultiFetchResult(result);			
		}
		
		/**
		 * Returns null when no instance exists. The cascade flag allows one retry round for tags
		 * that were rejected because the user was not a group member; the retry passes false, so
		 * the recursion stops there.
		 */
		private MsgMultiListEntity fetchMulti(List<String> tags, HashMap<String, Long> idPairs, long myUid, boolean cascade) {
			if (instance == null) {
				return null;
			}
			
			MsgMultiListEntity multiResult = new MsgMultiListEntity();

			if(DebugLog.enabled) DebugLog.i("BLUE", "fetching for multi offline msgs");
			MsgHistoryApi.MultiHistoryResult result = new MsgHistoryApi().fetchMultiHistory(tags, myUid);
			if (result != null && result.isSuccess() && result.results != null) {
				List<String> retryTags = new ArrayList<String>();
				for (MsgHistoryApi.HistoryResult res : result.results) {
					if (res == null) {
						continue;
					}
					if (res.isSuccess()) {
						if (res.messages != null && res.messages.size() > 0) {
							// Messages at or below this cached id are removed below and set
							// needInitNotify. Notification messages are counted by position
							// instead.
							long localMaxId = MsgStateCache.getCachedMsgId(res.tag, myUid);
							
							boolean hasRealNotifyMsg = false;
							boolean needInitNotify = false;
							long newestSpecialMsgId = 0;
							int specialMsgCounter = 0;
							int notificationCursor = 0;
							Iterator<MsgEntity> ite = res.messages.iterator(); 
							while(ite.hasNext()) {
								MsgEntity msg = ite.next();
								// Only the first cursor.unread notification messages count. For
								// example, with unread 3, normal N1, and special N2, N3 and N4,
								// the counter becomes 2 for N2 and N3. All three special ones are
								// removed, and N1 sets hasRealNotifyMsg.
								if (cursor != null && TextUtils.equals(msg.tag, "notification")) {
									++notificationCursor;
									if (MsgTypes.isSpecialJump(msg.message)) {
										if (cursor.unread >= notificationCursor) {
											++specialMsgCounter;
											newestSpecialMsgId = newestSpecialMsgId > msg.msgid ? newestSpecialMsgId : msg.msgid;
										}
										ite.remove();
									} else {
										if (cursor.unread >= notificationCursor) {
											hasRealNotifyMsg = true;
										}
									}
								} else if (msg.msgid <= localMaxId) {
									ite.remove();
									needInitNotify = true;
								}
							}
							
							if (cursor != null && TextUtils.equals(res.tag, "notification")) {
								// Unread is lowered by the counted special messages and floored at
								// 0; in the example above, 3 becomes 1. When no real notification
								// was within the unread range, the tag is marked read up to the
								// newest special id and nothing is stored for it.
								cursor.unread -= specialMsgCounter;
								cursor.unread = cursor.unread < 0 ? 0 : cursor.unread;
								MsgDao.saveMsgExtra(myUid, cursor);
								if (!hasRealNotifyMsg) {
									markRead(myUid, "notification", newestSpecialMsgId, true, true);
									continue;
								}
							}
							
							boolean onlyNewMsg = true;
							for (MsgEntity msg : res.messages) {
								if (msg.canShowMsgCenter()) {
									onlyNewMsg = false;
									break;
								}
							}

							// When nothing was dropped and no message canShowMsgCenter, a further
							// history fetch starts from the smaxId recorded for the tag. Its
							// results are stored without any notification.
							if(!needInitNotify && onlyNewMsg) {
								if(DebugLog.enabled) DebugLog.i("BLUE", "MsgManager offlineHandle " + res.tag);
								long msgId = idPairs.get(res.tag);
								if (msgId > 0) {
									MsgHistoryApi.HistoryResult remainResult = new MsgHistoryApi().fetchHistory(UserVipHelper.getUserId(), res.tag, msgId, -1, true, false);
									if ((remainResult != null) && (remainResult.isSuccess()) && (remainResult.messages != null)) {
										if(DebugLog.enabled) DebugLog.i("BLUE", "MsgManager offlineHandle got " + remainResult.messages.size() + " more entities");
										MsgDao.insertMsgsWithCon(res.tag, myUid, remainResult.messages);
									}
								} 
							}
						}
						
						// Callbacks and the combined result include the tag only when the database
						// insert reports success.
						if (MsgDao.insertMsgsWithCon(res.tag, myUid, res.messages)) {
							if (instance != null) {
								MsgEntity[] entities = new MsgEntity[res.messages.size()];
								entities = res.messages.toArray(entities);
								multiResult.msgLists.add(entities);
								instance.notifyReconnectTagDone(res.tag, entities);
							}
						}
					} else {
						if (res.isNotMember()) {
							// A positive group id parsed from the tag's suffix is needed. A
							// successful group sync queues the tag for the retry round.
							int gid = MsgTypes.parseIdSuffix(res.tag);
							if (gid > 0) {
								GroupSyncApi.GroupSyncResult syncResult = new GroupSyncApi().syncGroup(gid, myUid);
								if (syncResult != null && syncResult.isSuccess()) {
									retryTags.add(res.tag);
								} else if (syncResult != null) {
									syncResult.isNotMember();
								}
							}
						}
					}
				}

				if (cascade && retryTags.size() != 0) {
					MsgMultiListEntity retryMultiResult = fetchMulti(retryTags, idPairs, myUid, false);
					if (retryMultiResult != null && retryMultiResult.msgLists.size() > 0) {
						multiResult.msgLists.addAll(retryMultiResult.msgLists);
					}
				}
			} else {
				// When the whole request fails, each tag except "singer:" ones gets an empty
				// placeholder message saved.
				for (int i = 0; i < tags.size(); i++) {
					if (tags.get(i).startsWith("singer:")) {
						continue;
					}
					MsgEntity msg = MsgEntity.buildEmptyMsg(tags.get(i), myUid, 0, 0, 0, "");
					if (msg != null) {
						MsgDao.saveMsg(msg);
					}
				}
			}
			return multiResult;
		}
	}

	/**
	 * Returns at most three of the newest stored messages for the tag.
	 */
	public MsgListEntity getLatestMsgs(long myUid, String tag) {
		List<MsgEntity> latest = MsgDao.queryMsgs(tag, myUid, -1, 3, true, true, false);
		return new MsgListEntity(latest, 0);
	}

	/**
	 * Lets dispatchCallbacks apply the same ordering, flag merging and dead-callback cleanup to
	 * different callback methods. Each call gets the flags gathered so far and returns bits to OR
	 * in.
	 */
	private interface CallbackInvoker {
		int invoke(MsgCallback cb, int flags) throws RemoteException;
	}

	/**
	 * Works on a sorted snapshot, so registrations made during dispatch do not affect the current
	 * dispatch. Flags accumulate: starting from 0, if the first callback returns 1 and the second
	 * returns 4, the result is 5, and the second callback sees 1. Callbacks that throw
	 * DeadObjectException are removed from the live queue; other RemoteExceptions are only logged.
	 * Callers chain the returned flags from the tag queue into TAG_ALL.
	 */
	private int dispatchCallbacks(ConcurrentLinkedQueue<MsgCallback> group, int flags,
			CallbackInvoker invoker) {
		if (group == null || invoker == null) {
			return flags;
		}

		List<MsgCallback> arr = new LinkedList<MsgCallback>();
		arr.addAll(group);
		Collections.sort(arr, prioritySortComparator);
		List<MsgCallback> deadObjects = new ArrayList<MsgCallback>();
		// highest priority callbacks are invoked first
		for (int i = arr.size() - 1; i >= 0; i--) {
			MsgCallback msgCallback = arr.get(i);
			if (msgCallback == null) {
				continue;
			}

			try {
				if (DebugLog.enabled)
					DebugLog.i("wuhq", "MsgManager handleCallback:" + msgCallback.hashCode());
				flags |= invoker.invoke(msgCallback, flags);
				if(DebugLog.enabled) DebugLog.i("BLUE", "handleCallback prior is " + msgCallback.getPriority());
			} catch (RemoteException e) {
				if (e instanceof DeadObjectException) {
					deadObjects.add(msgCallback);
				}
				e.printStackTrace();
			}
		}

		if (deadObjects.size() > 0) {
			for (MsgCallback dead : deadObjects) {
				group.remove(dead);
				if(DebugLog.enabled) DebugLog.i("BLUE", "Msgcallback remove dead object: ");
			}
		}
		
		return flags;
	}

	/**
	 * Every callback in every queue is called, so a callback registered under two tags hears the
	 * state twice.
	 */
	private void notifyRealTimeState(boolean isConnected, String newState) {
		for (final ConcurrentLinkedQueue<MsgCallback> list : pushCallbacks
				.values()) {
			if (list != null) {
				for (final MsgCallback listener : list) {
					try {
						listener.onRealTimeState(isConnected, newState);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void notifyConnected() {
		for (final ConcurrentLinkedQueue<MsgCallback> list : pushCallbacks
				.values()) {
			if (list != null) {
				for (final MsgCallback listener : list) {
					try {
						listener.onConnected();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static List<Pair<MsgEntity, Integer>> getAllMsgs(long uid) {
		return loadSortedMsgs(uid, true);
	}

	public static List<MsgExtra> getMsgExtras(long uid, String tag) {
		return MsgDao.getExtras(uid,tag);
	}
	
	/**
	 * Newest addtime first. Long.signum turns the long difference into -1, 0 or 1, so a large gap
	 * cannot overflow an int; for example, times 100 and 200 put 200 first.
	 */
	private static Comparator<Pair<MsgEntity, Integer>> pairTimeComparator = new Comparator<Pair<MsgEntity, Integer>>() {
		@Override
		public int compare(Pair<MsgEntity, Integer> paira,
				Pair<MsgEntity, Integer> pairb) {
			long result = pairb.first.addtime - paira.first.addtime;
			return Long.signum(result);
		}
	};

	/**
	 * A null or empty list is returned unchanged, and a non-empty one is sorted in place.
	 */
	public static List<Pair<MsgEntity, Integer>> loadSortedMsgs(long myUid, boolean forcePub) {
		List<Pair<MsgEntity, Integer>> msgPairs = MsgDao.getConversationList(myUid, forcePub);
		if (msgPairs != null && msgPairs.size() > 0) {
			Collections.sort(msgPairs, pairTimeComparator);
		}
		return msgPairs;
	}

	public static List<FriendEntity> getFriendList(long uid) {
		return MsgDao.getChatFriends(uid);
	}

	/**
	 * Writes the id as a string under "fakeid" and also updates msg.message. When the message is
	 * not valid JSON, it is returned unchanged.
	 */
	private String fillFakeId(long fakeId, MsgEntity msg) {
		try {
			JSONObject json = new JSONObject(msg.message);
			json.put("fakeid", String.valueOf(fakeId));
			msg.message = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg.message;
	}

	/**
	 * A positive fakeId means a retry: the message is sent as given and no local row is added.
	 * Otherwise a new id is generated and a pending entity with sendState 1 is stored and
	 * announced at once, before the network task. Chat option 2 uses TextSendTask, a key that
	 * MsgTypes.isMchatKey accepts uses ShareSendTask, and all others use DelaySendTask.
	 */
	public void sendMsg(final long myUid, final long targetUid, String originMsg, final boolean cacheable,
			long fakeId, int chatOption) {
		final String realTag = MsgTypes.buildChatKeyWithType(myUid, targetUid,
				chatOption);
		final boolean gfm = MsgTypes.isMchatKey(realTag);
		final String message;
		
		if (fakeId > 0) {
			message = originMsg;
		} else {
			fakeId = generateMsgId(realTag, myUid);
			final MsgEntity sendMsg = new MsgEntity();
			sendMsg.tag = realTag;
			sendMsg.uid = myUid;
			sendMsg.myuid = myUid;
			sendMsg.message = originMsg;
			sendMsg.type = 0;
			sendMsg.sendState = 1;
			sendMsg.isDelete = false;
			sendMsg.addtime = System.currentTimeMillis() / 1000;
			sendMsg.msgid = fakeId;

			message = fillFakeId(fakeId, sendMsg);
			notifyMsgAdded(realTag, myUid, fakeId, sendMsg);
		}
		// Final copy so that the anonymous task classes can use the id after fakeId has been
		// reassigned.
		final long fakeMsgId = fakeId;

		if (chatOption == 2) {
			TaskExecutor.getInstance().execute(new TextSendTask(realTag, message, cacheable) {

				@Override
				public void onSuccess(MsgEntity sendMsg, int configIndex) {
					MsgManager.this.onSendSuccess(realTag, myUid, fakeMsgId, sendMsg, configIndex);
				}

				@Override
				public void onFail(int sendState, String errorMsg) {
					notifySendFailSimple(realTag, myUid, fakeMsgId, sendState, errorMsg);
				}

				@Override
				public void onSendUpdated(MsgEntity sendMsg) {
					notifyMsgAdded(realTag, myUid, fakeMsgId, sendMsg);
				}
				
			});
			return;
		}
		if (gfm) {
			TaskExecutor.getInstance().execute(new ShareSendTask(targetUid, myUid, message, cacheable) {
				
				@Override
				public void onSuccess(MsgEntity sendMsg, int configIndex) {
					MsgManager.this.onSendSuccess(realTag, myUid, fakeMsgId, sendMsg, configIndex);
				}
				
				@Override
				public void onFail(int sendState, String errorMsg) {
					notifySendFailSimple(realTag, myUid, fakeMsgId, sendState, errorMsg);
				}
				
			});
		} else {
			TaskExecutor.getInstance().execute(new DelaySendTask(targetUid, myUid, message, cacheable) {
				
				@Override
				public void onSuccess(MsgEntity sendMsg, int configIndex) {
					// Closes the 40121 measurement and opens 40122 before the success handling,
					// tagged with the sent message's type.
					ApmForegroundModel.getInstance().addParam("40121", "delay_end");
					ApmForegroundModel.getInstance().begin("40122");
					ApmForegroundModel.getInstance().addBusinessParam("40122", "para", MsgChatApmUtils.getMsgTypeParam(sendMsg.msgtype));
					ApmForegroundModel.getInstance().addParam("40122", "delay_start");
					MsgManager.this.onSendSuccess(realTag, myUid, fakeMsgId, sendMsg, configIndex);
				}
				
				@Override
				public void onFail(int sendState, String errorMsg) {
					notifySendFailSimple(realTag, myUid, fakeMsgId, sendState, errorMsg);
					ApmForegroundModel.getInstance().addParam("40121", "delay_end");
				}
			});
		}
	}

	/**
	 * Works like sendMsg for a group tag. The pending entity also carries the mark flag and the
	 * msgtype read back from the JSON; if "msgtype" is missing, msgtype keeps its default and the
	 * entity is still announced.
	 */
	public void sendGfmMsg(long uid, final int gid, String rawMsg, long msgId, final boolean cacheable, boolean isRetry, final boolean mark) {
		final String gfmTag = MsgEntity.makeGfmTag(gid);
		final long userId = uid;
		final String fillMsg;

		if (msgId > 0) {
			fillMsg = rawMsg;
		} else {
			msgId = generateMsgId(gfmTag, userId);
			final MsgEntity entity = new MsgEntity();
			entity.tag = gfmTag;
			entity.uid = userId;
			entity.myuid = userId;
			entity.message = rawMsg;
			entity.type = 0;
			entity.sendState = 1;
			entity.isDelete = false;
			entity.addtime = System.currentTimeMillis() / 1000;
			entity.msgid = msgId;
			entity.mark = mark?1:0;
			fillMsg = fillFakeId(msgId, entity);
			try {
				JSONObject json = new JSONObject(fillMsg);
				entity.msgtype = json.getInt("msgtype");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			notifyMsgAdded(gfmTag, userId, msgId, entity);
		}
		final long fakeMsgId = msgId;

		TaskExecutor.getInstance().execute(new GfmSendTask(userId, gid, fillMsg, cacheable, isRetry) {
			
			@Override
			public void onSuccess(MsgEntity msg, int poolIndex) {
				ApmForegroundModel.getInstance().addParam("40103", "loadtime_start");
				MsgManager.this.onSendSuccess(gfmTag, userId, fakeMsgId, msg, poolIndex, mark);
			}
			
			@Override
			public void onFail(int sendState, String errorMsg) {
				// Only send state 6 with a non-empty error text shows a toast, and the failure is
				// reported in every case.
				if (sendState == 6 && !TextUtils.isEmpty(errorMsg)) {
					ToastUtils.show(KGCommonApplication.getContext(), errorMsg);
				}
				ApmForegroundModel.getInstance().addParam("40103", "loadtime_start");
				notifySendFail(gfmTag, userId, fakeMsgId, sendState, errorMsg, mark);
			}
			
		});
	}

	private void onSendSuccess(final String tag, final long myUid, final long fakeMsgId, MsgEntity newMsg, int usedKeyConfig) {
		onSendSuccess(tag, myUid, fakeMsgId, newMsg, usedKeyConfig, false);
	}

	/**
	 * For unmarked messages the server copy is stored first, then the rows and range entry under
	 * the fake id are deleted. Marked messages touch no database rows. Send callbacks for the tag
	 * run first, and their flags carry into TAG_ALL.
	 */
	private void onSendSuccess(final String tag, final long myUid, final long fakeMsgId, MsgEntity newMsg, int usedKeyConfig, boolean mark) {
		final ArrayList<MsgEntity> sends = new ArrayList<MsgEntity>();
		sends.add(newMsg);
		if(!mark) {
			saveMsg(newMsg);
			if (DebugLog.enabled)
				DebugLog.d("torahlog MsgManager", "onSendSuc --- fakeMsgid:" + fakeMsgId);
			MsgDao.deleteMsgRows(tag, myUid, fakeMsgId);
			MsgDao.deleteConEntry(tag, myUid, fakeMsgId);
		}
		notifySendCallbacks("TAG_ALL", fakeMsgId, newMsg, true, usedKeyConfig, null,
				notifySendCallbacks(tag, fakeMsgId, newMsg, true, usedKeyConfig, null, 0));
	}

	private void saveMsg(MsgEntity msg) {
		saveSendMsg(msg, false);
	}

	/**
	 * When the insert returns a row id of 0 or less for a message with sendState 2, the existing
	 * row with the same id is deleted and the insert is repeated, so the sent copy takes its
	 * place.
	 */
	private void saveSendMsg(MsgEntity sendMsg, boolean saveAll) {
		long rowId = MsgDao.insertMsg(sendMsg);
		if (rowId <= 0 && sendMsg.sendState == 2) {
			if (DebugLog.enabled)
				DebugLog.d("torahlog MsgManager", "saveSendMsg --- tcp先于http");
			MsgDao.deleteMsgRows(sendMsg.tag, sendMsg.myuid, sendMsg.msgid);
			MsgDao.insertMsg(sendMsg);
		}
	}

	private void notifySendFail(final String tag, final long myUid, final long fakeId, final int errorFlag, final String errorMsg, final boolean mark) {
		// An unmarked failure whose send state cannot be set to 3 is not announced. Marked
		// failures are always announced, with a null entity and success false.
		if (!mark && !MsgDao.updateSendState(myUid, tag, fakeId, null, 3)) {
			return;
		}

		notifySendCallbacks("TAG_ALL", fakeId, null, false, errorFlag, errorMsg,
				notifySendCallbacks(tag, fakeId, null, false, errorFlag, errorMsg, 0));
	}

	private void notifySendFailSimple(String tag, long uid, long fakeId, int errorFlag, String errorMsg) {
		notifySendFail(tag, uid, fakeId, errorFlag, errorMsg, false);
	}

	private void notifyMsgAdded(String tag, long uid, long fakeId, MsgEntity entity) {
		// Visitor messages are not stored but are still announced to callbacks.
		if (!entity.isVisitorMsg())
			MsgDao.insertMsg(entity);
		notifyMsgAddedCallbacks("TAG_ALL", fakeId, entity, notifyMsgAddedCallbacks(tag, fakeId, entity, 0));
	}

	/**
	 * Announces with fake id -1, since this message never had a pending local copy to replace.
	 */
	public void saveMsgNewlySend(MsgEntity newMsg) {
		if (newMsg == null || TextUtils.isEmpty(newMsg.tag)) {
			if (DebugLog.enabled)
				DebugLog.i("BLUE", "saveMsgNewlySend null msg or empty tag");
			return;
		}
		
		if (DebugLog.enabled)
			DebugLog.d("torahlog MsgManager", "saveMsgNewlySend --- msg:" + newMsg);
		final String tag = newMsg.tag;
		final ArrayList<MsgEntity> toSave = new ArrayList<MsgEntity>();
		toSave.add(newMsg);

		if (!newMsg.isVisitorMsg()) {
			saveMsg(newMsg);
		}
		
		notifySendCallbacks("TAG_ALL", -1, newMsg, true, 0, null,
				notifySendCallbacks(tag, -1, newMsg, true, 0, null, 0));
	}

	/**
	 * Drops the tag's range first. With center set, a placeholder is built from the newest
	 * message: its source, plus groupid when positive, e.g. {"source":3,"groupid":12}; "singer:"
	 * tags keep the last message body, and the last message's uid is passed to buildEmptyMsg. The
	 * placeholder is saved after the conversation is deleted.
	 */
	public boolean deleteMsgs(String tag, long myUid ,boolean center) {
		if (TextUtils.isEmpty(tag)) {
			if (DebugLog.enabled)
				DebugLog.i("wuhq", "deleteMsgAllTable null msg or empty tag");
			return false;
		}
		synchronized(continuousMsgMap) {
			continuousMsgMap.remove(tag);
		}
		
		MsgEntity newMsg = null;
		if (center) {
			List<MsgEntity> last = MsgDao.queryMsgs(tag, myUid, -1, 1, true, false, false);
			if (last != null && last.size() > 0) {
				MsgEntity lastEntity = last.get(0);

				String origin = lastEntity.message;
				int source = MsgParser.getSource(origin);
				int gid = MsgParser.getGroupId(origin);
				String emptyMsg = "{\"source\":" + source + "}";
				if (gid > 0) {
					emptyMsg = "{\"source\":" + source + ",\"groupid\":" + gid
							+ "}";
				}
				long msgTime = System.currentTimeMillis() / 1000;
				String message = emptyMsg;
				int msgType = lastEntity.msgtype;
				long lastMsgId = lastEntity.uid;
				if (lastEntity.tag.startsWith("singer:")) {
					message = lastEntity.message;
				}

				newMsg = MsgEntity.buildEmptyMsg(lastEntity.tag, lastEntity.myuid, msgTime, msgType, lastMsgId, message);
			}
		}
		// Marks the tag as deleted up to its newest stored message before the rows go.
		MsgStateCache.markDeleted(myUid, tag, MsgDao.getMaxMsgId(tag, myUid));
		boolean success = MsgDao.deleteConversation(tag, myUid);
		if (newMsg != null) {
			MsgDao.saveMsg(newMsg);
		}

		return success;
	}

	/**
	 * An empty tag gives 0. With a positive stored base, the id is the larger of base and database
	 * maximum, plus 1: a base of 500 and a database maximum of 520 give 521. Tags that
	 * MsgFilter.isKuqunMsgTag accepts are raised to at least the cached maximum plus 1, and the
	 * cache is updated when that value wins.
	 */
	public long generateMsgId(String tag, long uid) {
		if(TextUtils.isEmpty(tag)) {
			return 0;
		}
		long maxId = MsgDao.getMaxMsgId(tag, uid);
		long lastId;
		if(lastMsgTimeMap != null && lastMsgTimeMap.get(tag) != null && lastMsgTimeMap.get(tag) > 0) {
			lastId = Math.max(lastMsgTimeMap.get(tag), maxId);
			lastId += 1;
		} else {
			lastId = nextMsgId(maxId);
		}

		if (MsgFilter.isKuqunMsgTag(tag)) {
			long cachedMaxId = offlineMsgCache.getCachedMaxId(tag) + 1;
			lastId = Math.max(lastId, cachedMaxId);
			if (lastId == cachedMaxId) {
				offlineMsgCache.setCachedMaxId(tag, cachedMaxId);
			}
		}
		return lastId;
	}
	
	/**
	 * For example, a maxId of 700 stores and returns 701. An empty tag returns 0 and stores
	 * nothing.
	 */
	public long resetMsgId(String tag, long maxId) {
		if (TextUtils.isEmpty(tag)) {
			return 0;
		}
		maxId = nextMsgId(maxId);
		lastMsgTimeMap.put(tag, maxId);
		offlineMsgCache.setCachedMaxId(tag, maxId);
		return maxId;
	}
	
	private static long nextMsgId(long lastId) {
		// For example, 41 gives 42. Zero and negative ids take the time-based branch.
		if (lastId > 0) {
			return lastId + 1;
		} else {
			// no local id yet: derive one from the current time
			return (System.currentTimeMillis() << 22) + 0x3FC000;
		}
	}

	private static void logTimeAnalyse(String content, long start) {
		if(DebugLog.enabled) DebugLog.i("BLUE", "TimeAnalyse: " + content + ", " + (System.currentTimeMillis() - start));
	}

	/**
	 * Repeats loadMsgPage while a page comes back empty and a positive delId was found, resuming
	 * each time from that smallest deleted id. For example, if every message of a page is deleted
	 * with delId 340, the next call uses maxId 340. The loop stops on a null pair (limit of 0 or
	 * less), a null entity, a non-empty page or a delId of 0 or less.
	 */
	public MsgListEntity getMsgList(String tag, long uid, long maxId, int limit, boolean forcePull) {
		MsgListEntity listEntity = null;
		while (true) {
			Pair<MsgListEntity, Long> pair = loadMsgPage(tag, uid, maxId, limit, forcePull);
			if (pair == null) {
				break;
			}
			maxId = pair.second;
			listEntity = pair.first;
			if (listEntity == null || (listEntity.messages != null && listEntity.messages.size() != 0) || maxId <= 0) {
				break;
			}
		}

		return listEntity;
	}
	
	/**
	 * Returns the page and the smallest locally deleted id skipped (-1 when none). The database is
	 * read first when maxId is positive, a range is cached, the network is down, or the newest
	 * page is wanted with gotoEnd. The server is asked only when local rows cannot fill the page.
	 */
	public Pair<MsgListEntity, Long> loadMsgPage(String tag, long myUid, long maxId, int limit, boolean gotoEnd) {
		final long t1 = System.currentTimeMillis();
		long delId = -1;
		if (limit <= 0) {
			return null;
		}
		
		logContinuousMsg(tag);
		boolean isNetAvailable = NetworkUtils.isAvailable(KGCommonApplication.getContext());
		MsgExtra.ContinuousInfo continuousInfo = continuousMsgMap.get(tag);
		// When the newest page is wanted with gotoEnd, local rows are returned at once and a
		// server refresh is delivered later through notifyAsyncFetchResult.
		boolean shouldSyncListFirst = gotoEnd && maxId <= 0;
		List<MsgEntity> localPullMsgs = null;
		if (maxId > 0 || continuousInfo != null || !isNetAvailable || shouldSyncListFirst) {
			List<MsgEntity> dbMsgs = MsgDao.queryMsgs(tag, myUid, maxId,
					limit, false, false, false);
			localPullMsgs = dbMsgs;
			if (dbMsgs != null && dbMsgs.size() > 0) {
				if(DebugLog.enabled) DebugLog.i("BLUE", "got " + dbMsgs.size() + " from db");
				logTimeAnalyse("get from db", t1);
				
				// A full page, or one whose last row is marked last, is answered from the database
				// alone. The background refresh runs only when no range is cached.
				if (dbMsgs.size() == limit || dbMsgs.get(dbMsgs.size() - 1).isLast) {
					if (continuousInfo == null && shouldSyncListFirst) {
						fetchAndNotifyAsync(tag, myUid, limit, dbMsgs);
					}
					return new Pair<MsgListEntity, Long>(new MsgListEntity(dbMsgs, MsgListEntity.STATUS_OK), -1L);
				} else if (shouldSyncListFirst) {
					fetchAndNotifyAsync(tag, myUid, limit, dbMsgs);
					return new Pair<MsgListEntity, Long>(new MsgListEntity(dbMsgs, MsgListEntity.STATUS_OK), -1L);
				} else {
					// A partial page continues from its oldest row. For example, with limit 20 and
					// 8 local rows ending at id 150, the server is asked from id 150.
					maxId = dbMsgs.get(dbMsgs.size() - 1).msgid;
				}
			}

		}

		boolean followSender = MsgTypes.isFollowSender(tag);
		int status = MsgListEntity.STATUS_OK;
		boolean isSucc = false;
		// Tags that MsgTypes.isFollowSender accepts, and users with no positive id, skip the
		// server and go straight to the range merge below.
		if (!followSender && myUid > 0) {
			if (!isNetAvailable) {
				return new Pair<MsgListEntity, Long>(new MsgListEntity(localPullMsgs, MsgListEntity.STATUS_OFFLINE), -1L);
			}
			if (shouldSyncListFirst) {
				fetchAndNotifyAsync(tag, myUid, limit, localPullMsgs);
				return new Pair<MsgListEntity, Long>(new MsgListEntity(localPullMsgs, MsgListEntity.STATUS_OK), -1L);
			}
			boolean needToNotify;
			MsgHistoryApi.HistoryResult result = fetchFromServer(tag, myUid, maxId, limit);
			if (result != null && result.isSuccess()) {
				result.messages = mergeRemoteMsgs(result.messages, tag, myUid, maxId, limit);
				
				if (localPullMsgs == null) {
					localPullMsgs = new ArrayList<MsgEntity>();
				}
				if (result.messages != null && result.messages.size() > 0) {
					Set<Long> msgIds = new HashSet<Long>();
					for (int i = 0; i < result.messages.size(); i++) {
						msgIds.add(result.messages.get(i).msgid);
					}
					
					// Locally deleted ids are skipped, and the smallest is kept in delId. For
					// example, with ids 90, 89 and 88 and 89 deleted, the page gets 90 and 88 and
					// delId becomes 89. The page fills only up to limit.
					Set<Long> deletedMsgIds = MsgDao.getDeletedMsgIds(msgIds, myUid);
					for (int i = 0; i < result.messages.size() && localPullMsgs.size() < limit; i++) {
						MsgEntity msg = result.messages.get(i);
						if (deletedMsgIds != null && deletedMsgIds.contains(msg.msgid)) {
							if (DebugLog.enabled)
								DebugLog.i("BLUE", "Removed a deleted msg " + msg);
							if (delId < 0 || delId > msg.msgid) {
								delId = msg.msgid;
							}
							continue;
						}
						localPullMsgs.add(msg);
						isSucc = true;
					}
				} else {
					status = MsgListEntity.STATUS_EMPTY;
				}
				logTimeAnalyse("after remove local deleted msgs", t1);
				
				// needToNotify is set when the server reports the end of the list, or when the
				// request was rejected, in which case the tag's unid is removed.
				needToNotify = result.isEnd();
			} else if (result != null && result.isRejected()) {
				MsgTypes.removeUnid(tag);
				needToNotify = true;
			} else {
				if (DebugLog.enabled)
					DebugLog.i("BLUE", "request from server failed");
				status = MsgListEntity.STATUS_FAILED;
				needToNotify = false;
			}
		
			if (needToNotify && localPullMsgs != null) {
				long lastMsgId;
				if (localPullMsgs.size() > 0) {
					lastMsgId = localPullMsgs.get(localPullMsgs.size() - 1).msgid;
				} else {
					lastMsgId = maxId;
				}
				// At least 1, so that even a full page checks whether one older local row exists.
				// With no older row, the last id is marked as the conversation's end; otherwise
				// the rows are appended, a range ending at the last id is stored, and the end is
				// marked when fewer rows than asked for come back.
				int remainLimit = limit - localPullMsgs.size();
				if (remainLimit <= 0) {
					remainLimit = 1;
				}
				List<MsgEntity> conMsgs = MsgDao.queryMsgs(tag, myUid, lastMsgId, remainLimit, true, false, false);
				if (conMsgs == null || conMsgs.size() == 0) {
					MsgDao.markLast(myUid, tag, lastMsgId);
				} else {
					MsgDao.insertCon(tag, myUid, 0, lastMsgId < 0 ? conMsgs.get(0).msgid : lastMsgId);
					localPullMsgs.addAll(conMsgs);
					if(conMsgs.size() < remainLimit) {
						MsgDao.markLast(myUid, tag, conMsgs.get(conMsgs.size() - 1).msgid);
					}
				}
			}
		}
		
		// Local rows between maxId and the page's oldest id are merged in, so messages that are
		// stored but outside the contiguous range still show.
		if (isSucc || followSender || myUid <= 0) {
			List<MsgEntity> lastPagePrivateList = MsgDao.queryMsgsInRange(tag, myUid, maxId, (localPullMsgs == null || localPullMsgs.size() == 0) ? 0 : localPullMsgs.get(localPullMsgs.size() - 1).msgid, limit);
			localPullMsgs = mergeMsgLists(localPullMsgs, lastPagePrivateList);
			logTimeAnalyse("after mrege local nonConList", t1);
		}

		return new Pair<MsgListEntity, Long>(new MsgListEntity(localPullMsgs, status), delId);
	}

	// merges two lists ordered by descending msgid, dropping duplicate ids
	private List<MsgEntity> mergeMsgLists(List<MsgEntity> conList, List<MsgEntity> nonConList) {
		if (conList == null || conList.size() == 0) {
			return nonConList;
		}
		if (nonConList == null || nonConList.size() == 0) {
			if (DebugLog.enabled)
				DebugLog.i("BLUE", "got empty noneConList");
			return conList;
		}
		if (DebugLog.enabled)
			DebugLog.i("BLUE", "got " + nonConList.size() + " noneConList");
		List<MsgEntity> merged = new ArrayList<MsgEntity>();
		int nonConPos = 0;
		int conPos = 0;
		MsgEntity previous = null;
		// For example, a con list of 10, 8, 6 and a nonCon list of 9, 8, 5 merge to 10, 9, 8, 6,
		// 5. When either list is empty, the other list object itself is returned.
		while (nonConPos < nonConList.size() || conPos < conList.size()) {
			MsgEntity current;
			if (nonConPos >= nonConList.size()) {
				current = conList.get(conPos);
				conPos++;
			} else if (conPos >= conList.size()) {
				current = nonConList.get(nonConPos);
				nonConPos++;
			} else {
				current = nonConList.get(nonConPos);
				MsgEntity conEntity = conList.get(conPos);
				if (current.msgid > conEntity.msgid) {
					nonConPos++;
				} else if (current.msgid < conEntity.msgid) {
					conPos++;
					current = conEntity;
				} else {
					nonConPos++;
					conPos++;
				}
			}
			if (previous != null && current.msgid == previous.msgid) {
				continue;
			}
			merged.add(current);
			previous = current;
		}
		return merged;
	}

	private MsgHistoryApi.HistoryResult fetchFromServer(String tag, long myUid, long maxId, int limit) {
		// At least 20 rows are asked for; a limit of 10 becomes 20. mergeRemoteMsgs trims the
		// result back to the caller's limit.
		limit = Math.max(limit, 20);
		MsgHistoryApi.HistoryResult result = new MsgHistoryApi().fetchHistory(myUid, tag, maxId, limit, false, false);
		// A not-member result with a positive group id triggers a group sync and, when the sync
		// succeeds, exactly one repeat of the request.
		if (result != null && result.isNotMember()) {
			int gid = MsgTypes.parseIdSuffix(tag);
			if (gid > 0) {
				GroupSyncApi.GroupSyncResult gresult = new GroupSyncApi().syncGroup(gid, myUid);
				if (gresult != null && gresult.isSuccess()) {
					result = new MsgHistoryApi().fetchHistory(myUid, tag, maxId, limit, false, false);
				} else if (gresult != null) {
					gresult.isNotMember();
				}
			}
		}
		return result;
	}

	/**
	 * Works in place: messages at or below the cached visible id are removed from msgs as deleted.
	 * The rest are stored with a range from their smallest id up to the larger of originMaxId and
	 * their largest id; for example, paging from 200 with messages 150 to 120 stores the range 120
	 * to 200. The returned list is trimmed to limit.
	 */
	private List<MsgEntity> mergeRemoteMsgs(List<MsgEntity> msgs, String tag,
			long myUid, long originMaxId, int limit) {
		if (msgs == null || msgs.size() <= 0) {
			return msgs;
		}
		
		// A tag with no extra row yet records the first message's id as the server maximum.
		if(!MsgDao.hasExtra(myUid, tag)) {
			MsgDao.saveSerMaxMsgId(myUid, tag, msgs.get(0).msgid);
		}
		long localVisibleMaxId = MsgStateCache.getCachedMsgId(tag, myUid);
		List<MsgEntity> toSaveMsg = new ArrayList<MsgEntity>();
		boolean hasDeletedMsg = false;
		long lastMsgId = -1;
		long firstMsgId = originMaxId;
		Iterator<MsgEntity> ite = msgs.iterator(); 
		while(ite.hasNext()) {
			MsgEntity msg = ite.next();
			if (msg.msgid <= localVisibleMaxId) {
				hasDeletedMsg = true;
				ite.remove();
			} else {
				if (lastMsgId == -1 || msg.msgid < lastMsgId) {
					lastMsgId = msg.msgid;
				}
				if (firstMsgId == -1 || msg.msgid > firstMsgId) {
					firstMsgId = msg.msgid;
				}
				toSaveMsg.add(msg);
			}
		}
		
		if (lastMsgId > 0) {
			MsgDao.insertMsgsAndCon(tag, myUid, toSaveMsg, lastMsgId, firstMsgId);
			// Only the newest page (originMaxId below 0), and only when the background index is 4,
			// also updates the in-memory range.
			if (originMaxId < 0 && CommonServiceUtil2.getBackgroundIndex() == 4) {
				mergeContinuousInfo(tag, new MsgExtra.ContinuousInfo(lastMsgId, firstMsgId));
			}
			// Deleted older messages, or a server "last" flag with no older local row, mark the
			// oldest kept id as the conversation end.
			if (hasDeletedMsg) {
				MsgDao.markLast(myUid, tag, lastMsgId);
			} else if(toSaveMsg.size() > 0 && toSaveMsg.get(toSaveMsg.size()-1).isLast) {
				List<MsgEntity> hascon = MsgDao.queryMsgs(tag, myUid, lastMsgId, 1, true, false, false);
				if(hascon == null || hascon.size() == 0) {
					MsgDao.markLast(myUid, tag, lastMsgId);
				}
			}
		} else if (hasDeletedMsg && originMaxId > 0) {
			MsgDao.markLast(myUid, tag, originMaxId);
		}
		
		if (msgs.size() > limit) {
			msgs = msgs.subList(0, limit);
		}
		
		return msgs;
	}

	/**
	 * Fetches the newest server page, stores it, then re-reads the newest local rows and cuts them
	 * after the last row whose id is at least the oldest fetched id. For example, with fetched ids
	 * 100 to 81 and local ids 100, 95, 90, 85, 80 and 70, the result is 100, 95, 90, 85; if the
	 * first row is already older, the whole list is kept.
	 */
	private void fetchAndNotifyAsync(final String tag, final long myUid,
			final int limit, final List<MsgEntity> localMsgs) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				MsgHistoryApi.HistoryResult result = null;
				int status = MsgListEntity.STATUS_OK;
				if (NetworkUtils.isConnected(KGCommonApplication.getContext()) && UserVipHelper.hasLoginUser()) {
					result = fetchFromServer(tag, myUid, -1, limit);
					List<MsgEntity> result2 = null;
					if (result != null && result.isSuccess()) {
						if (result.messages != null && result.messages.size() > 0) {
							long maxId = result.messages.get(result.messages.size() - 1).msgid;
							result.messages = mergeRemoteMsgs(result.messages, tag, myUid, -1, limit);
							result2 = MsgDao.queryMsgs(tag, myUid, -1, limit, false, false, false);
							if (result2 != null) {
								int pos = 0;
								int finalPos = -1;
								while (pos < result2.size() && result2.get(pos).msgid >= maxId) {
									finalPos = pos;
									pos++;
								}
								if (pos >= result2.size() || result2.get(pos).msgid < maxId) {
									pos = finalPos;
								}
								if (pos >= 0) {
									result2 = result2.subList(0, pos + 1);
								}
							}
						} else {
							status = MsgListEntity.STATUS_EMPTY;
						}
					} else {
						status = MsgListEntity.STATUS_FAILED;
					}
					notifyAsyncFetchResult(tag, new MsgListEntity(result2, status));
					return;
				}
				// Without a connection or a logged-in user, listeners still get a result, with
				// STATUS_OFFLINE and no messages.
				status = MsgListEntity.STATUS_OFFLINE;
				notifyAsyncFetchResult(tag, new MsgListEntity(null, status));
			}
		});
	}

	/**
	 * Only the tag's own queue hears the result; TAG_ALL and msgListener are not called.
	 */
	private void notifyAsyncFetchResult(final String tag, final MsgListEntity listEntity) {
		if (listEntity == null) {
			return;
		}
		
		ConcurrentLinkedQueue<MsgCallback> list = pushCallbacks.get(tag);
		if (list == null || list.size() == 0) {
			if(DebugLog.enabled) DebugLog.i("BLUE", "notifyAsyncFetchResult no listener for tag " + tag);
			return;
		} else {
			if (DebugLog.enabled)
				DebugLog.d("torahlog MsgManager", "notifyAsyncFetchResult --- tag:" + tag + " list:" + list);
		}
		
		for (MsgCallback listener : list) {
			try {
				listener.onMsgListReceived(listEntity);
			} catch (RemoteException e) {
				e.printStackTrace();
				if (DebugLog.enabled)
					DebugLog.e("torahlog ex", e);
			}
		}
	}

	private static Comparator<MsgEntity> msgAddTimeComparator = new Comparator<MsgEntity>() {
		@Override
		public int compare(MsgEntity msg1, MsgEntity msg2) {
			long time = msg2.addtime - msg1.addtime;
			return Long.signum(time);
		}
	};

	private void pullSysOfflineMsgs() {
		// The timestamp is set before the task runs, so a failed pull also waits out the full
		// interval.
		if (pullSysTime < 0 || System.currentTimeMillis() - pullSysTime > pullIntervalMs) {
			pullSysTime = System.currentTimeMillis();
			TaskExecutor.getInstance().execute(new PullSysOfflineTask());
		}
	}
	
	private class PullSysOfflineTask implements Runnable {
		@Override
		public void run() {
			if(DebugLog.enabled) DebugLog.i("BLUE", "PullSysOfflineRunnable start");
			// Every returned message is stored one at a time under its own tag and user. Only new
			// "special" messages and those whose tag MsgFilter.isViperMsgTag accepts are
			// announced. VariableStore key 60 records whether the pull succeeded.
			MsgPullApi.PullResult ret = new MsgPullApi().fetchLatest(UserVipHelper.getUserId());
			if (ret != null && ret.isSuccess()) {
				VariableStore.getInstance().putBoolean(60, true);
				if (ret.messages == null || ret.messages.size() == 0) {
					return;
				}
				List<MsgEntity> offlineMsgs = new ArrayList<MsgEntity>();
				long specialMsgId = MsgDao.getMaxMsgIdByTag("special");
				for (MsgEntity msg : ret.messages) {
					if ("special".equals(msg.tag) && msg.msgid > specialMsgId) {
						offlineMsgs.add(msg);
					}
					if (MsgFilter.isViperMsgTag(msg.tag)) {
						offlineMsgs.add(msg);
					}
					if(DebugLog.enabled) DebugLog.i("BLUE", "PullSysOfflineRunnable " + msg.tag + ", "  + msg.message);
					List<MsgEntity> oneMsg = new ArrayList<MsgEntity>();
					oneMsg.add(msg);
					MsgDao.insertMsgsWithCon(msg.tag, msg.myuid, oneMsg);
				}
 
				if (offlineMsgs.size() == 0) {
					return;
				}
				
				Collections.sort(offlineMsgs, msgAddTimeComparator);
				MsgEntity[] offlineEntities;
				List<MsgEntity> toNotify = new ArrayList<MsgEntity>();
				// notify at most the three newest messages, oldest first
				if(offlineMsgs.size() < 3) {
					offlineEntities = new MsgEntity[offlineMsgs.size()];
					for(MsgEntity msg : offlineMsgs) {
						toNotify.add(0, msg);
					}
				} else {
					offlineEntities = new MsgEntity[3];
					for(int i = 0; i < offlineMsgs.size(); i++) {
						if(i == 3) {
							break;
						}
						toNotify.add(0, offlineMsgs.get(i));
					}
				}	
				// For example, five messages with times 50, 40, 30, 20 and 10 are announced as 30,
				// 40, 50.
				toNotify.toArray(offlineEntities);
				notifyNewMsg("TAG_ALL", offlineEntities, 0);
			} else {
				VariableStore.getInstance().putBoolean(60, false);
			}
		}
	}
	
	public void syncTagFromServer(String tag) {
		TaskExecutor.getInstance().execute(new PullTagMsgsTask(tag));
	}
	
	/**
	 * Stores the pulled messages one at a time and announces nothing.
	 */
	private class PullTagMsgsTask implements Runnable {

		public String tag;
		public PullTagMsgsTask(String tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			MsgTagPullApi.TagPullResult ret = new MsgTagPullApi().fetchTagMessages(UserVipHelper.getUserId(), tag);
			if (ret == null || !ret.isSuccess()) {
				return;
			}
			if (ret.groups == null || ret.groups.size() == 0) {
				return;
			}
			
			for (MsgTagPullApi.TagGroup group : ret.groups) {
				if (group == null || group.messages == null || group.messages.size() == 0) {
					continue;
				}
				
				for (MsgEntity msg : group.messages) {
					List<MsgEntity> oneMsg = new ArrayList<MsgEntity>();
					oneMsg.add(msg);
					MsgDao.insertMsgsWithCon(msg.tag, msg.myuid, oneMsg);
				}
			}
		}
		
	}

	/**
	 * Clears both unread counts, then raises msgId to at least the local maximum, so a call with
	 * 50 and a stored 80 records 80. For system-sender tags, the copy under uid 0 is raised too.
	 * With async set, the result is true as soon as the report is queued; otherwise it is the
	 * report's own outcome.
	 */
	public boolean markRead(long uid, String tag, long msgId, boolean async, boolean syncServer) {
		UnreadCountPrefs.getInstance().setCount(tag, 0);
		UnreadCountPrefs.getInstance().setInsideCount(tag, 0);
		boolean resultState = false;
		msgId = Math.max(MsgDao.getMaxMsgId(tag, uid), msgId);
		if (MsgTypes.isSystemSender(tag) && uid != 0) {
			long senderMaxMsgId = MsgDao.getMaxMsgId(tag, 0);
			msgId = Math.max(senderMaxMsgId, msgId);
			MsgDao.saveSerMaxMsgId(0, tag, msgId);
		}
		resultState = MsgDao.saveSerMaxMsgId(uid, tag, msgId);

		if (syncServer && uid > 0) {
			SyncReadStatusTask reportTask = new SyncReadStatusTask(uid, tag, msgId);
			if (async) {
				TaskExecutor.getInstance().execute(reportTask);
				resultState = true;
			} else {
				resultState = reportTask.execute();
			}
		}

		return resultState;
	}

	public boolean removeMsgs(long uid, long startId, int length) {
		// The service passes the user, the other side and the chat type: the chat's whole
		// conversation is deleted, under the key that MsgTypes builds from those three.
		return MsgDao.deleteConversation(MsgTypes.buildChatKeyWithType(uid, startId, length), uid);
	}

	/**
	 * Only conversations whose count is above 0 get a read id and join one batched report. Returns
	 * false for a null list, and true without a server call when nothing is unread or the user id
	 * is not positive.
	 */
	public boolean markAllRead(long uid, boolean async) {
		boolean result = false;
		List<Pair<MsgEntity, Integer>> msgPairs = loadSortedMsgs(uid, false);
		if (msgPairs == null) {
			return false;
		}

		List<String> all = new ArrayList<String>();
		List<Long> allIds = new ArrayList<Long>();
		boolean noNeedServer = true;
		for (int i = 0; i < msgPairs.size(); ++i) {
			Pair<MsgEntity, Integer> pair = msgPairs.get(i);
			String tag = pair.first.tag;
			long msgId = pair.first.msgid;
			UnreadCountPrefs.getInstance().setCount(tag, 0);
			UnreadCountPrefs.getInstance().setInsideCount(tag, 0);

			if (pair.second > 0) {
				MsgDao.saveSerMaxMsgId(uid,tag, msgId);
				if (MsgTypes.isSystemSender(tag) && uid != 0) {
					MsgDao.saveSerMaxMsgId(0,tag, msgId);
				}
				all.add(tag);
				allIds.add(msgId);
				noNeedServer = false;
			}

		}

		if (uid > 0 && !noNeedServer && all.size() != 0) {
			final long[] ids = new long[allIds.size()];
			for (int i = 0; i < ids.length; ++i) {
				ids[i] = allIds.get(i);
			}
			SyncReadStatusTask reportTask = new SyncReadStatusTask(uid, all.toArray(new String[all.size()]), ids);
			if (async) {
				TaskExecutor.getInstance().execute(reportTask);
				result = true;
			} else {
				result = reportTask.execute();
			}
			return result;
		}

		if(DebugLog.enabled) DebugLog.i("BLUE", "no need to notify server all read");
		return true;
	}

	/**
	 * Tags and ids are parallel arrays. Only after the server accepts the report is each tag's
	 * extra saved with that read id and unread set to 0.
	 */
	private class SyncReadStatusTask implements Runnable {
		private long uid;
		private String[] tags;
		private long[] msgIds;

		public SyncReadStatusTask(long uid, String tag, long msgId) {
			this(uid, new String[] { tag }, new long[] { msgId });
		}

		public SyncReadStatusTask(long uid, String[] tags, long[] msgIds) {
			this.uid = uid;
			this.tags = tags;
			this.msgIds = msgIds;
		}

		@Override
		public void run() {
			execute();
		}

		public boolean execute() {
			if (new ReadStatusProtocol().reportReadStatus(uid, tags, msgIds)) {
				for (int i = 0; i < tags.length; i++) {
					MsgCursor cursor = new MsgCursor();
					cursor.tag = tags[i];
					cursor.readId = msgIds[i];
					cursor.unread = 0;
					cursor.maxId = 0;
					MsgDao.saveMsgExtra(uid, cursor);
				}

				return true;
			}
			return false;
		}
	}

	/**
	 * Returns false only when the check ran and found no unread extras, and true otherwise,
	 * including when the throttle skipped the check. One report task is queued per extra.
	 */
	private boolean syncLocalRead() {
		if (localReadSyncTime < 0 || System.currentTimeMillis() - localReadSyncTime > 10 * 60 * 1000) {
			localReadSyncTime = System.currentTimeMillis();
			List<MsgExtra> extras = MsgDao.getUnreadExtras(UserVipHelper.getUserId());
			if (extras == null || extras.size() == 0) {
				return false;
			}
			for (MsgExtra extra : extras) {
				if(DebugLog.enabled) DebugLog.i("BLUE", "try sync LocalRead2Server: " + extra.tag + ", " + extra.locRdMsgId + ", " + extra.serMaxMsgId);
				SyncReadStatusTask task = new SyncReadStatusTask(extra.myUid, extra.tag, extra.locRdMsgId);
				TaskExecutor.getInstance().execute(task);
			}
		}
		return true;
	}

	/**
	 * Throttled by syncMsgSettingTime. The cached messages are handed to one SyncDeleteMsgTask.
	 */
	private boolean uploadSavedMsgs() {
		if (syncMsgSettingTime < 0
				|| System.currentTimeMillis() - syncMsgSettingTime > 10 * 60 * 1000) {
			syncMsgSettingTime = System.currentTimeMillis();
			ArrayList<MsgEntity> msgList = MsgStateCache.getCachedMsgs(
					UserVipHelper.getUserId(), true);
			if (msgList == null || msgList.size() <= 0) {
				return false;
			}

			SyncDeleteMsgTask task = new SyncDeleteMsgTask(msgList);
			TaskExecutor.getInstance().execute(task);
		}

		return true;
	}
	
	private class SyncDeleteMsgTask implements Runnable {
		private ArrayList<MsgEntity> msgList;
		public SyncDeleteMsgTask(ArrayList<MsgEntity> msgIds) {
			this.msgList = msgIds;
		}

		@Override
		public void run() {
			execute();
		}

		/**
		 * Each cached message becomes a delete query and also queues a read report up to its id.
		 * All queries go in one request, and the cache is cleared only on status 1.
		 */
		public void execute() {
			int length = msgList.size();
			MsgDelApi.TagQuery[] queries = new MsgDelApi.TagQuery[length];
			for (int i = 0; i < length; ++i) {
				MsgDelApi.TagQuery query = new MsgDelApi.TagQuery();
				query.tag = msgList.get(i).tag;
				query.msgId = msgList.get(i).msgid;
				queries[i] = query;

				SyncReadStatusTask task = new SyncReadStatusTask(
						UserVipHelper.getUserId(), query.tag, query.msgId);
				TaskExecutor.getInstance().execute(task);
			}
			MsgDelApi.DelResult result = MsgDelApi.deleteTagQueries(queries);
			if (result != null && result.status == 1) {
				if (DebugLog.enabled) {
					DebugLog.i("", "MsgManager MsgDelProtocol：同步删除成功");
				}
				MsgStateCache.clearCache(UserVipHelper.getUserId());
			}
		}
	}

	private void cleanDb() {
		if (dbCleanTime < 0
				|| System.currentTimeMillis() - dbCleanTime > 10 * 60 * 1000) {
			dbCleanTime = System.currentTimeMillis();
			// Runs the local-store cleanup at most once per ten minutes.
			MsgLocalStore.getInstance().clear();
		}
	}
	
	/**
	 * Returns false for user id 0, or when the user already has stored messages. Otherwise it
	 * queues SyncDeleteProtocol.syncDelete and returns true.
	 */
	private boolean syncDeleteMsgs() {
		long uid = UserVipHelper.getUserId();
		if (uid == 0) {
			return false;
		}
		if (MsgDao.hasMsgs(uid)) {
			return false;
		}
		SyncDeleteMsgsTask task = new SyncDeleteMsgsTask(uid);
		TaskExecutor.getInstance().execute(task);
		return true;
	}

	private class SyncDeleteMsgsTask implements Runnable {
		private long uid;

		public SyncDeleteMsgsTask(long uid) {
			this.uid = uid;
		}

		@Override
		public void run() {
			execute();
		}

		public void execute() {
			SyncDeleteProtocol.syncDelete();
		}
	}
	
	private boolean syncMsgSettings() {
		if (pullMsgListTime < 0
				|| System.currentTimeMillis() - pullMsgListTime > 10 * 60 * 1000) {
			pullMsgListTime = System.currentTimeMillis();
			// Uses pullMsgListTime as its throttle. Settings are saved with "1" only after the
			// server returns status 1.
			ArrayList<PushMsgEntity> settingsList = MsgSettingManager
					.getUnsyncedSettings();
			if (settingsList == null || settingsList.size() <= 0) {
				return false;
			}

			SyncMsgSettingTask task = new SyncMsgSettingTask(settingsList);
			TaskExecutor.getInstance().execute(task);
		}

		return true;
	}

	private class SyncMsgSettingTask implements Runnable {
		private ArrayList<PushMsgEntity> settings;

		public SyncMsgSettingTask(ArrayList<PushMsgEntity> settings) {
			this.settings = settings;
		}

		@Override
		public void run() {
			execute();
		}

		public void execute() {
			MsgSettingProtocol.SettingResult result = MsgSettingProtocol.syncSettings(settings);
			if (result != null && result.status == 1) {
				if (DebugLog.enabled) {
					DebugLog.i("wuhq", "done sync msg setting");
				}
				MsgSettingManager.saveSettings(settings, "1");
			}
		}
	}

	public int countUnread(long uid, String[] types,
			boolean forceRead, boolean hasError) {
		return MsgDao.countUnreadForTags(uid, types, forceRead, hasError);
	}

	/**
	 * Seeds nidList with the tag's newest known id and walks the list. Type 2 is not stored but is
	 * still announced; late old group messages are neither stored nor announced; type 4 is
	 * inserted directly. Other types are stored together through insertContinuousMsgs, and all
	 * types except 1 and 3 also extend the gap check and the id range.
	 */
	private void saveMsgListNotify(final long myUid, final String tag,
			List<MsgEntity> msgList) {
		List<MsgEntity> notifyList = new ArrayList<MsgEntity>();
		long conMinId = -1;
		long conMaxId = -1;
		boolean insertExtra = true;
		long lastAddTime = -1;
		List<MsgEntity> doNotNotify = null;
		Iterator<MsgEntity> ite = msgList.iterator();
		List<Long> nidList = new LinkedList<Long>();
		collectMsgIds(tag, nidList);
		while (ite.hasNext()) {
			MsgEntity thisEntity = ite.next();
			if (thisEntity.type == 2) {
				continue;
			}
			if (thisEntity.tag.startsWith("gfm:")) {
				long maxId = 0;
				MsgExtra.ContinuousInfo conInfo = continuousMsgMap.get(thisEntity.tag);
				if (conInfo != null)
					maxId = conInfo.maxMsgId;
				else
					maxId = MsgDao.getMaxMsgId(thisEntity.tag, UserVipHelper.getUserId());
				// A group message older than the tag's max id is held back when its addtime is
				// more than 120 s before the tag's last push time. For example, a last push time
				// of 1000 and an addtime of 850 give a delta of 150, so it is held back; an
				// addtime of 900 gives 100 and goes on.
				if (thisEntity.msgid < maxId) {
					long preTime = 0l;
					if (pushTimeMap.containsKey(thisEntity.tag)) {
						preTime = pushTimeMap.get(thisEntity.tag);
					} else {
						preTime = MsgDao.getMaxAddtime(thisEntity.tag,
								UserVipHelper.getUserId());
					}
					long delta = preTime - thisEntity.addtime;
					// older group messages arriving more than two minutes late are stored silently
					if (delta > 2 * 60) {
						if (doNotNotify == null) {
							doNotNotify = new ArrayList<MsgEntity>();
						}
						doNotNotify.add(thisEntity);
						continue;
					}
				}
			}
			if (thisEntity.type == 4) {
				long rowId = MsgDao.insertMsg(thisEntity);
				// A failed type 4 insert removes the message from msgList, so it is not announced.
				// For sendState 2, the existing row is also replaced.
				if (rowId <= 0) {
					ite.remove();
					if (thisEntity.sendState == 2) {
						MsgDao.deleteMsgRows(thisEntity.tag, thisEntity.myuid, thisEntity.msgid);
						MsgDao.insertMsg(thisEntity);
					}
				}
			} else {
				if (thisEntity.type != 1
						&& thisEntity.type != 3) {
					nidList.add(thisEntity.msgid);
					// A gap exists when the previous id that the message names is not in nidList.
					// For example, with nidList [100], message 101 naming 100 continues, but
					// message 105 naming 103 drops the cached range, checks that id in the
					// background and restarts the range at 105.
					if (thisEntity.lastmsgid > 0) {
						if (!nidList.contains(thisEntity.lastmsgid)) {
							synchronized (continuousMsgMap) {
								continuousMsgMap.remove(tag);
							}
							final long t = myUid;
							final long a = thisEntity.msgid;
							final long b = thisEntity.lastmsgid;
							final String string = tag;
							TaskExecutor.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									checkLastMsgId(string, t, a, b);
								}
							});
							conMinId = -1;
							if (DebugLog.enabled)
								DebugLog.i("torahlog MsgManager",
										"saveContinuouseMsgs_andNotify -lastMsgId未命中-- thisEntity.lastmsgid:"
												+ thisEntity.lastmsgid + " nid集合："
												+ nidList);
						} else {
							if (DebugLog.enabled)
								DebugLog.v("torahlog MsgManager",
										"saveContinuouseMsgs_andNotify --lastMsgId命中- thisEntity.lastmsgid:"
												+ thisEntity.lastmsgid + " nid集合："
												+ nidList);
						}
					}
					if (conMinId == -1) {
						conMinId = thisEntity.msgid;
					}
					conMaxId = thisEntity.msgid;
					lastAddTime = thisEntity.addtime;
				}

				notifyList.add(thisEntity);
				
				// isNewerMsgId returns true for an id at or below the stored newest one. If such a
				// message is already stored, it is flagged as old.
				if (isNewerMsgId(tag, thisEntity.msgid)
						&& MsgDao.findMsg(tag, UserVipHelper.getUserId(), thisEntity.msgid) > -1) {
					thisEntity.oldMsg = true;
				}
			}
		}
		
		MsgExtra.ContinuousInfo info;
		// A new range is cached and stored. An existing cached range only has its maximum moved,
		// and then no extra row is written.
		if (conMinId > 0 && conMaxId > 0) {
			synchronized(continuousMsgMap) {
				info = continuousMsgMap.get(tag);
				if (info == null) {
					info = new MsgExtra.ContinuousInfo(conMinId, conMaxId);
					continuousMsgMap.put(tag, info);
				} else {
					info.maxMsgId = conMaxId;
					insertExtra = false;
				}
				pushTimeMap.put(tag, lastAddTime);
			}
		} else {
			insertExtra = false;
			info = null;
		}
		MsgDao.insertContinuousMsgs(myUid, notifyList, insertExtra,
				info == null ? null : new MsgExtra.Range(info.minMsgId, info.maxMsgId));
		if (doNotNotify != null) {
			msgList.removeAll(doNotNotify);
			if (CollectionUtils.isEmpty(msgList)) {
				return;
			}
		}
		MsgEntity[] result = new MsgEntity[msgList.size()];
		msgList.toArray(result);
		// Tag callbacks run first, and their flags carry into TAG_ALL.
		notifyNewMsg("TAG_ALL", result, notifyNewMsg(tag, result, 0));
	}

	/**
	 * Last addtime per tag, written in saveMsgListNotify and used there to judge late group
	 * messages. The constructor replaces this null with a synchronized map.
	 */
	private Map<String, Long> pushTimeMap = null;

	public void migrateOldComments() {
		// The flag is set only when the migration reports success, so a failed run is tried again
		// on the next call.
		if (!SettingPreferences.getInstance().hasUpdateOldCommentsMsgInDb() && MsgDao.migrateOldCommentMsgs()) {
			SettingPreferences.getInstance().markUpdateOldCommentsMsgInDb();
		}
	}

	/**
	 * Records the id and returns false when it is above the stored value. A first sighting records
	 * the id and returns true if it is positive. For example, with a stored 100: id 101 stores 101
	 * and returns false, and id 99 returns true.
	 */
	private boolean isNewerMsgId(String tag, long msg_id) {
		synchronized(msgIdByTag) {
			if (msgIdByTag.containsKey(tag)) {
				long sid = msgIdByTag.get(tag);
				if (msg_id > sid) {
					msgIdByTag.put(tag, msg_id);
					return false;
				}
			} else {
				msgIdByTag.put(tag, msg_id);
			}
			
			if (msg_id <= 0)
				return false;
		}
		return true;
	}

	/**
	 * Only "chat:" tags are checked. If the referenced previous message is missing, a page of 20
	 * is loaded from msg_id and sent to the tag's listeners.
	 */
	private void checkLastMsgId(String tag, long uid, long msg_id, long com_id) {
		if (TextUtils.isEmpty(tag))
			return;
		if (!tag.startsWith("chat:"))
			return;
		long result = MsgDao.findMsg(tag, uid, com_id);
		if (result != -1)
			return;
		Pair<MsgListEntity, Long> resultEntity = loadMsgPage(tag, uid, msg_id, 20, false);
		if(resultEntity == null || resultEntity.first == null || resultEntity.first.messages == null || resultEntity.first.messages.size() <= 0) {
			return;
		}
		instance.notifyAsyncFetchResult(tag, resultEntity.first);
	}

	/**
	 * Raises the tag's newest id to the cached range maximum when that is larger, then adds that
	 * single id to nids.
	 */
	private void collectMsgIds(String tag, List<Long> nids) {
		MsgExtra.ContinuousInfo info = continuousMsgMap.get(tag);
		if (info != null) {
			if (info.maxMsgId > 0) {
				synchronized(msgIdByTag) {
					Long v = msgIdByTag.get(tag);
					if (v != null) {
						if (info.maxMsgId > v)
							msgIdByTag.put(tag, info.maxMsgId);
					} else {
						msgIdByTag.put(tag, info.maxMsgId);
					}
				}
			}
		}

		Long id = msgIdByTag.get(tag);
		if (id != null) {
			nids.add(id);
		}
	}

	/**
	 * For TAG_ALL, msgListener is told first, with the incoming flags. A null array leaves the
	 * flags unchanged.
	 */
	public int notifyNewMsg(final String tag, MsgEntity[] result, int callbackFlags) {
		Log.d("msgManager", "notifyNewMsg");
		if (result != null) {
			final ConcurrentLinkedQueue<MsgCallback> list = pushCallbacks.get(tag);
			if (TextUtils.equals("TAG_ALL", tag)) {
				MsgListener listener = msgListener;
				if (listener != null) {
					listener.onNewMsgs(result, false, callbackFlags);
				}
			}
			
			final MsgEntity[] newMsgs = result;
			callbackFlags = dispatchCallbacks(list, callbackFlags, new CallbackInvoker() {
				@Override
				public int invoke(MsgCallback cb, int flags) throws RemoteException {
					return cb.onNewMsgs(newMsgs, false, flags);
				}
			});
		}
		
		return callbackFlags;
	}

	/**
	 * Calls each callback directly, without priority order or removal of dead callbacks.
	 */
	public void notifyReconnectTagDone(final String tag, MsgEntity[] msgs) {
		if (msgs != null) {
			final MsgEntity[] result = msgs;
			final ConcurrentLinkedQueue<MsgCallback> list = pushCallbacks.get(tag);
			if (list == null || list.size() == 0) {
				if(DebugLog.enabled) DebugLog.i("BLUE", "notifyReconnectTagDone no listener for tag " + tag);
				return;
			}
			for (MsgCallback listener : list) {
				try {
					listener.onReconnectTagDone(result);
				} catch (RemoteException e) {
					if(DebugLog.enabled) DebugLog.i("BLUE", "notifyReconnectTagDone RemoteException");
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyReconnectAllDone(String[] tags) {
		final ConcurrentLinkedQueue<MsgCallback> list = pushCallbacks.get("TAG_ALL");
		if (list == null || list.size() == 0) {
			if(DebugLog.enabled) DebugLog.i("BLUE", "notifyReconnectAllDone no listener");
			return;
		}
		for (MsgCallback listener : list) {
			try {
				listener.onReconnectAllDone(tags);
			} catch (RemoteException e) {
				if(DebugLog.enabled) DebugLog.i("BLUE", "notifyReconnectAllDone RemoteException");
				e.printStackTrace();
			}
		}
	}

	public void notifyMultiFetchResult(MsgMultiListEntity result) {
		final ConcurrentLinkedQueue<MsgCallback> list = pushCallbacks.get("TAG_ALL");
		MsgListener listener = msgListener;
		// msgListener gets the result even when no TAG_ALL callback is registered.
		if (listener != null) {
			listener.onMultiListMsgs(result);
		}
		if (list == null || list.size() == 0) {
			if(DebugLog.enabled) DebugLog.i("BLUE", "notifyReconnectAllDone no listener");
			return;
		}

		for (MsgCallback callback : list) {
			try {
				callback.onMultiFetch(result);
			} catch (RemoteException e) {
				if(DebugLog.enabled) DebugLog.i("BLUE", "notifyReconnectAllDone RemoteException");
				e.printStackTrace();
			}
		}
	}

	
	private int notifyMsgAddedCallbacks(final String tag, final long fakeId,
			final MsgEntity entity, int callbackFlags) {
		if (entity != null) {
			CallbackInvoker caller = new CallbackInvoker() {
				@Override
				public int invoke(MsgCallback cb, int flags) throws RemoteException {
					return cb.onMsgAdded(fakeId, entity, flags);
				}
			};
			ConcurrentLinkedQueue<MsgCallback> group = pushCallbacks.get(tag);
			return dispatchCallbacks(group, callbackFlags, caller);
		}
		return callbackFlags;
	}
	
	/**
	 * The same onSendFail method reports both outcomes; success tells the two apart, and entity is
	 * null on failure.
	 */
	private int notifySendCallbacks(String tag, final long fakeId,
			final MsgEntity entity, final boolean success, final int errorFlag,
			final String errorMsg, int callbackFlags) {
		ConcurrentLinkedQueue<MsgCallback> group = pushCallbacks.get(tag);
		CallbackInvoker caller = new CallbackInvoker() {
			@Override
			public int invoke(MsgCallback cb, int flags) throws RemoteException {
				return cb.onSendFail(fakeId, entity, success, errorFlag, errorMsg, flags);
			}
		};
		return dispatchCallbacks(group, callbackFlags, caller);
	}

	private final OfflineMsgCache offlineMsgCache;

	/**
	 * Empty tags and null callbacks are ignored. A callback whose getCallbackId matches one
	 * already in the tag's queue is not added again.
	 */
	public void registerPushCallback(String tag, MsgCallback callback) {
		if (DebugLog.enabled)
			DebugLog.i("BLUE", "registerPushCallback in MsgManger " + tag
					+ ", callback " + callback);
		if (TextUtils.isEmpty(tag)) {
			return;
		}

		if (callback == null) {
			return;
		}

		ConcurrentLinkedQueue<MsgCallback> list;
		synchronized (pushCallbacks) {
			list = pushCallbacks.get(tag);
			if (list == null) {
				list = new ConcurrentLinkedQueue<MsgCallback>();
				pushCallbacks.put(tag, list);
			}
		}

		boolean contain = false;
		for (MsgCallback item : list) {
			try {
				if (((item != null) && (item.getCallbackId() == callback
						.getCallbackId()))) {
					contain = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (!contain)
			list.add(callback);
	}

	/**
	 * Removes every entry with a matching callback id. The possibly empty queue stays in the map.
	 */
	public void unregisterPushCallback(String tag, MsgCallback callback) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}

		if (callback == null) {
			return;
		}

		ConcurrentLinkedQueue<MsgCallback> list = pushCallbacks.get(tag);
		if (list == null) {
			return;
		}

		for (Iterator<MsgCallback> it = list.iterator(); it
				.hasNext();) {
			MsgCallback msgCallback = it.next();
			try {
				if ((msgCallback != null) && (msgCallback.getCallbackId() == callback
						.getCallbackId()))
					it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isCheckEnabled() {
		float sampleRate = ConfigManager2.getInstance().getFloat(ListenConfigKeys.listenSampleparamMessage);
		// The rate's absolute value is capped at 100, so -30 becomes 30 and 250 becomes 100,
		// before it is passed to DisplayUtils.isHitPercent.
		sampleRate = Math.min(Math.abs(sampleRate), 100);
		boolean hit = DisplayUtils.isHitPercent(sampleRate);
		return hit;
	}

	/**
	 * Starts only when the sample check hits and no timer exists. The first run comes after five
	 * minutes, then one runs every day.
	 */
	private void startCheckTimer() {
		if(!isCheckEnabled()) {
			return;
		}
		if(checkTimer != null) {
			return ;
		}
		checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
				if (NetworkUtils.isNetworkReady(KGCommonApplication.getContext())) {
					final long uid = UserVipHelper.getUserId();
					long currentTime = System.currentTimeMillis() / 1000;
					// For example, at a current time of 1000000 s, limitTime is 913600. The check
					// runs only if the stored sync limit is at or below that value, and it sends
					// up to 10 message groups.
					final long limitTime = currentTime - dayIntervalMs / 1000;
					if(DebugLog.enabled) DebugLog.i("xinshenMSG", "sendMsgCheckInfo : uid = " + uid + ", limitTime = " + limitTime + ", currentTime = " + currentTime);
					if (uid > 0
							&& limitTime >= MsgSyncLimitStore.getInstance()
									.getSyncLimit(uid)) {
						final ArrayList<MsgSyncInfo> infos = MsgDao.getMsgGroups(
								uid, limitTime,10);
						if (infos != null && infos.size() > 0) {
							MsgCheckProtocol.MsgCheckResult result = MsgCheckProtocol
									.checkMessages(uid, infos);
							if (result != null) {
								// Only status 1 moves the sync limit to now, so a failed check is
								// repeated on the next daily run.
								if (result.status == 1) {
									MsgSyncLimitStore.getInstance().setSyncLimit(
											uid,currentTime);
								}
								if(DebugLog.enabled) DebugLog.i("xinshenMSG", "status = " + result.status + ", errcode = " + result.errorCode + ", err = " + result.errorMsg);
							}
						}
					}
				}
            }
        }, checkDelayMs,dayIntervalMs);
	}

	/**
	 * Cancels and clears the timer so that a later login can start a new one.
	 */
	private void stopCheckTimer() {
		if(checkTimer != null) {
			checkTimer.cancel();
			checkTimer.purge();
			checkTimer = null;
		}
	}
}
