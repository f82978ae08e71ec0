/*
 * Keeps one websocket connection to a push server open on an Android device and runs it as a state
 * machine on a single HandlerThread. Public calls such as start, close, tag operations and user
 * changes, and the websocket callbacks, all post messages to ConnectHandler, so connect,
 * ping/pong, close and start logic run one at a time on that thread. Scheduled work is an
 * EventTimeToken held in curEvent. dispatchEvent delivers it as a delayed handler message while
 * the screen is on or a wake lock is held, and as an exact AlarmManager broadcast back to
 * mEventReceiver while asleep. setState passes each state change to the current retry mode and,
 * through a thread pool, to the IRealTimePushListener. start(boolean) must run before the rest,
 * because INITIATE creates the host black list and registers the receivers that STOP removes.
 */
package com.zaltatro.sdk.push.websocket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.push.HostBlackList;
import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.external.base.push.service.InternalLogUtil;
import com.zaltatro.sdk.external.base.push.service.util.NetworkUtil;
import com.zaltatro.sdk.push.websocket.entity.ITagOperationCallBack;
import com.zaltatro.sdk.push.websocket.entity.PushMessage;
import com.zaltatro.sdk.push.websocket.entity.TagMessage;
import com.zaltatro.sdk.push.websocket.entity.UserMessage;
import com.zaltatro.sdk.push.websocket.protocol.ConnectedCMDParams;
import com.zaltatro.sdk.push.websocket.protocol.exception.ConnectionErrorDes;
import com.zaltatro.sdk.push.websocket.protocol.exception.ExceptionStatManager;
import com.zaltatro.sdk.push.websocket.protocol.exception.HeartbeatNoResponseException;
import com.zaltatro.sdk.push.websocket.protocol.exception.InvalidStateException;
import com.zaltatro.sdk.push.websocket.protocol.exception.OfflineModeException;
import com.zaltatro.sdk.push.websocket.protocol.exception.SchduleTimeoutException;
import com.zaltatro.sdk.push.websocket.protocol.exception.ServerException;
import com.zaltatro.sdk.push.websocket.protocol.exception.SwitchServerException;
import com.zaltatro.sdk.push.websocket.protocol.exception.TagTimeoutExceptioin;
import com.zaltatro.sdk.push.websocket.retry.AbstractRetryMode;
import com.zaltatro.sdk.push.websocket.retry.CloseAction;
import com.zaltatro.sdk.push.websocket.retry.CloseDetail;
import com.zaltatro.sdk.push.websocket.retry.ClosedState;
import com.zaltatro.sdk.push.websocket.retry.ConnectedDetail;
import com.zaltatro.sdk.push.websocket.retry.ConnectedState;
import com.zaltatro.sdk.push.websocket.retry.FailedState;
import com.zaltatro.sdk.push.websocket.retry.IConnectState;
import com.zaltatro.sdk.push.websocket.retry.IScreenOnOffListener;
import com.zaltatro.sdk.push.websocket.retry.IUserChangeListener;
import com.zaltatro.sdk.push.websocket.retry.InitState;
import com.zaltatro.sdk.push.websocket.retry.QuicklyFailedState;
import com.zaltatro.sdk.push.websocket.retry.QuicklyRetryMode;
import com.zaltatro.sdk.push.websocket.retry.SwitchServerRetryMode;
import com.zaltatro.sdk.push.websocket.retry.WaittingState;
import com.zaltatro.sdk.push.websocket.retry.event.EventTimeToken;
import com.zaltatro.sdk.push.websocket.retry.event.StartEvent;
import com.zaltatro.sdk.push.websocket.retry.event.UserState;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.sdk.push.websocket.utils.CommonServiceUtil;
import com.zaltatro.sdk.push.websocket.utils.NetModeControler;
import com.zaltatro.sdk.push.websocket.utils.WakeLockManager;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.util.Charsetfunctions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so that update() receives offline and online notifications from
 * NetModeControler, which the constructor subscribes to.
 */
public class PushImpl implements Observer {

	private static final String TAG = "PushImpl";
	/**
	 * Upper bound on cacheMsgId; handlePushMessage drops the oldest id once the list holds this
	 * many.
	 */
	private static final int MAX_CACHE = 50;
	/**
	 * Action of the broadcasts that AlarmManager fires for PING and CONNECT events while the
	 * device sleeps; mEventReceiver is registered locally for it at INITIATE.
	 */
	private static final String ACTION_EVENT = "com.zaltatro.android.push.event";
	/**
	 * Start reasons carried by StartEvent; START_TYPE_NETWORK_RECOVER is dropped the first time
	 * after each registration, and only START_TYPE_NETWORK_RECOVER with force arms the later
	 * START_TYPE_ONE_MORE_CHANCE retry.
	 */
	public static final int START_TYPE_FIRST = 0;
	public static final int START_TYPE_NETWORK_RECOVER = 1;
	public static final int START_TYPE_ONLINE = 2;
	public static final int START_TYPE_NO_EXPECT = 4;
	public static final int START_TYPE_TOKEN_RECOVER = 5;
	public static final int START_TYPE_ONE_MORE_CHANCE = 6;
	public static final int START_TYPE_USER_CLICK = 7;
	
	/** 常量 **/
	private static final int PAGE_INVALID = -1;
	/**
	 * Delay of the first POLL message that the constructor queues.
	 */
	private static final long QUICKLY_DELAY_PULL = 20000L;
	private static final long INTERVAL_DEFAULT_DELAY_PULL = 600000L;
	/**
	 * Values of the "_t" field; outbound and inbound frames share one numbering, so CMD_ACK_PUSH
	 * and CMD_PUSH are both 2 and CMD_ACK_TAG and CMD_TAG are both 3.
	 */
	private static final int CMD_CONNECT_OR_USER_STATE = 1;
	private static final int CMD_ACK_PUSH = 2;
	private static final int CMD_ACK_TAG = 3;
	private static final int CMD_PUSH = 2;
	private static final int CMD_TAG = 3;
	private static final int CMD_CTRL = 4;
	/**
	 * Values of mPingMode: active while the screen is on, sleep while it is off; they decide
	 * between handler messages and alarms in dispatchEvent.
	 */
	private static final int MODE_ACITVE = 0;
	private static final int MODE_SLEEP = 1;
	/**
	 * Number of quick reconnects to the same host that isFrequently allows before it black-lists
	 * the host.
	 */
	private static final int MAX_FREQUENCE = 4;
	private static final int LIMIT_EXCEPTION_DESC = 110;
	private static final int THREAD_MAX_SIZE = 5;
	
	/**单例PushImpl**/
	private static volatile PushImpl mInstance;
	
	/**当前连接状态**/
	private volatile IConnectState mCurState = new ClosedState();
	/**整个推送系统Wakelock管理器**/
	private WakeLockManager.KGWakeLocker mLock;
	
	/**
	 * Exposed only through getExceptionStaticManager().
	 */
	private ExceptionStatManager statManager;
	
	/**设备联网拦截器 **/
	private BroadcastReceiver mNetworkChangeReceiver;
	/**屏幕亮灭拦截器**/
	private BroadcastReceiver mScreenOnOffReceiver;
	
	/**Handler线程**/
	private HandlerThread mKeepConnectThread;
	/**
	 * Bound to mKeepConnectThread's looper, so every message and posted Runnable runs on that one
	 * thread in queue order.
	 */
	private ConnectHandler mConnectHandler;
	/**KG Websocket Clinet**/
	private WebSocketClient mClient;
	
	private Context mContext;
	private AlarmManager mAlarmManager;
	/**
	 * Supplies the url, connect timeout and ping policy; each START replaces it with a new
	 * SwitchServerRetryMode, and setState(ClosedState) clears it.
	 */
	private AbstractRetryMode mCurRetryMode;
	/**
	 * Url of the most recent connect attempt; isFrequently compares the next url's host against
	 * it.
	 */
	private String mUrl;
	/**websocket 的hostblack**/
	private HostBlackList mHostBlack;
	/**心跳失败次数**/
	private int mPingFailed = 0;
	/**ping延时**/
	private long mPingRTT = 0;
	/**记录pong时间**/
	private long mPongTime;
	/**记录ping时间**/
	private long mPingTime;
	/**当前屏幕模式, 0:亮屏, 1:灭屏**/
	private long mPingMode = 0;
	/**tag消息记录表**/
	private Map<Integer, TagMessage> mLastTagMap = new HashMap<Integer, TagMessage>();
	private String mClientIP;
	/**用于去重推送信息**/
	private List<String> cacheMsgId = new ArrayList<String>(MAX_CACHE);
	private PendingIntent pendingIntent;
	/**
	 * Set by a forced network-recover START and consumed once by the "network_has_ready"
	 * broadcast, which then triggers START_TYPE_ONE_MORE_CHANCE.
	 */
	private boolean oneMoreChance = false;
	
	
	private boolean mInTestEnv;

	private IUserChangeListener userChangeListener;
	private UserState mCurUser;
	/**
	 * Passed to each new HostBlackList at INITIATE.
	 */
	private long pullInterval;
	

	/**
	 * Last stamp returned by eventSendTime(); stamps only grow.
	 */
	private long curEventSendTime;
	/**当前正在处理的事件**/
	private EventTimeToken curEvent;
	
	/** 频率控制器 **/
	private int mCheckFreqCount;
	/**
	 * Wall-clock and elapsed times of the last connect attempt; the elapsed value feeds the
	 * handshake latency and the 10000 ms window in isFrequently.
	 */
	private long connectRequestTime;
	private long connectRequestElapsedtime;
	
	/**实时推送监听器**/
	private IRealTimePushListener mRealTimePushListener;
	private IScreenOnOffListener screenListener;
	
	private ExecutorService executor;
	/**是否正在延时上报失败状态**/
	private boolean failCodeDelaying=false;
	/**异常信息**/
	private Exception mError;
	
	/**
	 * Receives alarm broadcasts and turns them back into handler messages. The wake lock is held
	 * only while the message is posted; the work then runs on the handler thread.
	 */
	private BroadcastReceiver mEventReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				acquireLocked();
				if (ACTION_EVENT.equals(intent.getAction())) {
					// Rebuilds the token from the extras that dispatchEvent wrote with toBundle(),
					// so equals() against curEvent can still match.
					EventTimeToken event = new EventTimeToken(intent.getExtras());
					InternalLogUtil.i(TAG, "event receiver : type="
							+ event.type
							+ ", thread=" + Thread.currentThread().getName());
					// Only PING and CONNECT are ever scheduled through alarms; any other type in
					// the extras is ignored.
					if (event.type == ConnectHandler.PING //心跳
						|| event.type == ConnectHandler.CONNECT //连接
					) {
						Message.obtain(mConnectHandler, event.type, event).sendToTarget();
						
					}
				}
				
			}finally {
				releaseLocked();
			}
		}
	};
	
	
	/**
	 * Reset by STOP; the first CONNECTIVITY_ACTION after registration is the sticky broadcast that
	 * registering delivers, and start() drops it.
	 */
	private boolean dropStickyBroadcast = false;
	/**
	 * 0 while connected or after a network recovery; otherwise a code mapped from FailedState in
	 * setState or published later by FAIL_CODE_DELAY.
	 */
	private int mCurRealTimePushState = 0;
	
	
	public ExceptionStatManager getExceptionStaticManager(){
		return statManager;
	}
	
	/**
	 * The worker thread is started before the handler is built on its looper. The receivers are
	 * only created here; INITIATE registers them.
	 */
	private PushImpl(Context context){
		mContext = context;
		
		mLock = WakeLockManager.getInstance().getLocker();
		pullInterval = KGPushAgent.get().runtime().getWebSocketInterval();
		// A non-positive configured interval falls back to 600000 ms (10 minutes). The value is
		// later passed to HostBlackList at INITIATE.
		pullInterval = (pullInterval <= 0 ? INTERVAL_DEFAULT_DELAY_PULL : pullInterval);
		// Initial user state comes from the runtime with user type 0; handleUserChange replaces it
		// when a different UserState arrives.
		mCurUser = new UserState(KGPushAgent.get().runtime().getKuGouId(), KGPushAgent.get().runtime().getKuGouToken(), 0);
		
		mKeepConnectThread = new HandlerThread("websocket-workthread");
		mKeepConnectThread.start();
		
		mConnectHandler = new ConnectHandler(mKeepConnectThread.getLooper());
		statManager = ExceptionStatManager.getInstance(context);
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// From here on update() can be called on whatever thread NetModeControler notifies from;
		// it only reads state and posts messages.
		NetModeControler.getInstance().addObserver(this);
		
		mScreenOnOffReceiver = new BroadcastReceiver(){
			
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
						|| Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					 
					// The switch is posted so that mPingMode and curEvent change only on the
					// handler thread.
					mConnectHandler.post(new Runnable(){
						
						@Override
						public void run() {
							mPingMode = (Intent.ACTION_SCREEN_ON
									.equals(intent.getAction()) ? MODE_ACITVE
									: MODE_SLEEP);
							InternalLogUtil.d(TAG, "screen on="
									+ (mPingMode == MODE_ACITVE));
							if (screenListener != null) {
								screenListener.onScreenOnOrOff(Intent.ACTION_SCREEN_ON
										.equals(intent.getAction()));
							}
							
							// When the screen turns on while an event is still waiting, for
							// example a ping that an alarm would fire later, the event is
							// cancelled and rescheduled with delay 0 so it runs at once through
							// the handler.
							if (mPingMode == MODE_ACITVE && curEvent != null && !curEvent.isHandle()) {
								InternalLogUtil.d(TAG, "event(" + curEvent.type + "), quickly dispatch");
								cancelEvent(curEvent);
								EventTimeToken newEvent = null;
								if (curEvent instanceof StartEvent) {
									StartEvent event = (StartEvent) curEvent;
									newEvent = new StartEvent(event.isFirst,event.startType,
											event.force, new EventTimeToken(event.type, 0L));
								} else {
									newEvent = new EventTimeToken(curEvent.type, 0L);
								}
								// Clearing curEvent first lets canSetCurEvent accept the copy
								// without asking the old event's canFollow.
								curEvent = null;
								dispatchEvent(newEvent);
							}
						}
					}); 
				}
			}
		};
		
		
		mNetworkChangeReceiver = new BroadcastReceiver(){
		
			private final static String TAG = "NetworkChangeReceiver";
			private long mNetworkFlipping = 0;

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					try {
						if (context != null) {
							ConnectivityManager conn = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							if (conn != null) {
								NetworkInfo info = conn
										.getActiveNetworkInfo();
								if (info != null) {
									if (info.isConnected()) {
										// Forced restart on network recovery; the first one after
										// each registration is discarded in start() as the sticky
										// broadcast.
										PushImpl.this.start(START_TYPE_NETWORK_RECOVER,
												true, mNetworkFlipping);
									}
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else if(action.equals("com.zaltatro.android.action.network_has_ready")){
					// Consumed before start is called, so each forced network recovery allows at
					// most one such retry.
					if(oneMoreChance){
						InternalLogUtil.d(TAG, "network ready");
						oneMoreChance = false;
						PushImpl.this.start(START_TYPE_ONE_MORE_CHANCE, false, 0L);
					}
				}
			}
		};
		
		/** 执行器初始化**/
		executor = Executors.newFixedThreadPool(THREAD_MAX_SIZE);
		
		//轮询
		mConnectHandler.sendEmptyMessageDelayed(ConnectHandler.POLL, QUICKLY_DELAY_PULL);
	}
	
    /**
     * 获取单例.
     *
     * @param context the context
     * @return the instance
     */
    public static PushImpl getInstance(Context context) {  
        // Double-checked locking on the volatile field; the context from the first caller is kept
        // for the life of the instance.
        if (mInstance == null) {  
            synchronized (PushImpl.class) {  
                if (mInstance == null) {  
                	mInstance = new PushImpl(context);  
                }  
            }  
        }  
        return mInstance;  
    }
    
	/**
	 * Runs on the handler thread for a PING event; a token that is no longer curEvent has been
	 * replaced or cancelled and is ignored.
	 */
	private void handlePing(EventTimeToken event) {
		if(event == null || !event.equals(curEvent)){
			InternalLogUtil.i(TAG, "handle PING abandon");
			return;
		}
		curEvent.setHandled(true);
		// Pings are sent only while connected (state 4, ConnectedState) and in QuicklyRetryMode;
		// in any other case the event is just marked handled.
		if(getStatus() == 4
				&& mCurRetryMode instanceof QuicklyRetryMode){
			InternalLogUtil.i(TAG, "ping next : failed(" + mPingFailed + ")");
			QuicklyRetryMode mode  = (QuicklyRetryMode) mCurRetryMode;
			/** ping超时 **/
			if(SystemClock.elapsedRealtime() - event.firstTime - 5000 > mode.getPingPongPolicy().maxPingInterval()){
					mConnectHandler.removeMessages(ConnectHandler.CLOSE);
					Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1006, new SchduleTimeoutException(0, "ping超时"), null)).sendToTarget();	
					return;
			}
			// mPingFailed is raised after each send and reset by a pong, so 3 here means three
			// pings in a row went unanswered.
			if (mPingFailed == 3) {
				mConnectHandler.removeMessages(ConnectHandler.CLOSE);
				Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1006, new HeartbeatNoResponseException("连续3次无法接收到PONG"), null)).sendToTarget();
				return;
			}

			// The retry is scheduled before the send, so the retry happens even if sending fails.
			// With mPingRTT 300 the next ping follows after 300*2+2000 = 2600 ms.
			delayPing(mPingRTT * 2 + 2000,event.firstTime);
			FramedataImpl1 framedata = new PingFrame();
			// onWebsocketPong parses the pong payload as an integer, and handlePong treats 501 and
			// 502 as server commands.
			framedata.setPayload(ByteBuffer.wrap(Charsetfunctions.utf8Bytes("200")));
			framedata.setFin(true);
			framedata.setTransferemasked(true);
			// Start point for the round trip that handlePong computes.
			mPingTime = SystemClock.elapsedRealtime();
			// A failed send is not reported here; it shows up only as a missing pong counted by
			// mPingFailed.
			try {
				mClient.sendFrame(framedata);
			} catch (NotYetConnectedException e) {
			} catch (WebsocketNotConnectedException e) {
			}
			mPingFailed++;
		}else{
			InternalLogUtil.i(TAG, "handle PING abandon : state=" + getStatus()
					+ ", curRetryMode="
					+ (mCurRetryMode != null ? mCurRetryMode.getType() : null));
		}
	}
    
	/**
	 * Runs on the handler thread with the integer parsed from the pong payload; only acted on
	 * while connected.
	 */
	private void handlePong(int sharp) {
		// 状态判断
		if (getStatus() != 4) {
			InternalLogUtil.i(TAG, "handle PONG abandon : state=" + getStatus());
			return;
		}

		mPongTime = SystemClock.elapsedRealtime();
		long lastPingRTT = mPongTime - mPingTime;

		// Weights the newest sample 5/6 and the old average 1/6 in integer math: last 600 and
		// previous 300 give 500 + 50 = 550.
		mPingRTT = (5 * lastPingRTT / 6) + (mPingRTT / 6);
		mPingFailed = 0;
		// Cancels the pending retry ping, together with its alarm, that handlePing scheduled.
		cancelEvent(curEvent);
		
		if (mCurRetryMode instanceof QuicklyRetryMode) {
			QuicklyRetryMode mode = (QuicklyRetryMode) mCurRetryMode;
			InternalLogUtil.i(TAG, "onWebsocketPong ： lastPingRTT(" + lastPingRTT+ "), pingRTT(" + mPingRTT 
					 +"), page=" + mode.getPage() + ", code=" + sharp);
			
			// 502 closes into QuicklyFailedState(2), which setState keeps from the listener; 501
			// closes with code 1000 and no new state; any other value continues with a normal
			// ping.
			if (sharp == 502) {
				mConnectHandler.removeMessages(ConnectHandler.CLOSE);
				Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1006, null, new QuicklyFailedState(2))).sendToTarget();
			}else if (sharp == 501) {
				mConnectHandler.removeMessages(ConnectHandler.CLOSE);
				Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1000, null, null)).sendToTarget();
			} else {
				mode.onPong();
				// A new chain without firstTime, so the timeout check in handlePing starts again
				// from this ping.
				delayPing(mode.getPingPongPolicy().getPingInterval());
			}
		}
	}
	
	/**
	 * Runs on NetModeControler's notifying thread. Notify type 2 carries 0 for online and 1 for
	 * offline; both cases only post messages to the handler.
	 */
	@Override
	public void update(Observable observable, Object data) {

		if (observable instanceof NetModeControler) {
			NetModeControler.StateObject stateObject = (NetModeControler.StateObject) data;
            if (stateObject.getNotifyType() == 2) {
                int offline = (Integer) stateObject.getData();
				int status = getStatus();
				
				switch (offline) {
				/** 在线 **/
				case 0:
					InternalLogUtil.i(TAG, "online");
					
					// Closed (1) and connected (4) need no restart; any other state restarts with
					// a 3000 ms delay.
					if(status == 1 || status == 4){
						break;
					}
					start(START_TYPE_ONLINE, true, 3000);
					break;
				/** 离线**/
				case 1:
					InternalLogUtil.i(TAG, "offline");
					/**活动连接**/
					if(status == 4){
						mConnectHandler.removeMessages(ConnectHandler.CLOSE);
						Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1006, new OfflineModeException("离线模式"), null)).sendToTarget();
						break;
					}
					
					/**如果不是关闭状态则设置为Failed状态**/
					if(status != 1){
						mConnectHandler.removeMessages(ConnectHandler.CLOSE);
						Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1006, null, new FailedState(2, false))).sendToTarget();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Marks the event handled and removes every queued handler message of its type, not only this
	 * token. The PendingIntent built from the bare action and request code 0 matches the one in
	 * dispatchEvent, because PendingIntent matching ignores extras, so the alarm is cancelled too.
	 */
	private void cancelEvent(EventTimeToken event){
		if(event == null){
			return;
		}
		switch (event.type) {
		case ConnectHandler.PING://心跳事件
			event.setHandled(true);
			mConnectHandler.removeMessages(ConnectHandler.PING);
			if(mAlarmManager != null){	
				Intent intent = new Intent(ACTION_EVENT);
				try {
					pendingIntent = PendingIntent
							.getBroadcast(mContext, 0, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					mAlarmManager.cancel(pendingIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ConnectHandler.CONNECT://连接事件
			event.setHandled(true);
			mConnectHandler.removeMessages(ConnectHandler.CONNECT);
			if(mAlarmManager != null){
				Intent intent = new Intent(ACTION_EVENT);
				pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				if (pendingIntent != null) {
					mAlarmManager.cancel(pendingIntent);
				}
			}
			break;
		case ConnectHandler.START://开始事件
			event.setHandled(true);
			mConnectHandler.removeMessages(ConnectHandler.START);
			break;
		default:
			break;
		}
	}
    
    /**
     * Schedules an event after canSetCurEvent has made it curEvent. While active or while a wake
     * lock is held, it becomes a delayed handler message. In sleep mode, PING and non-zero CONNECT
     * delays use exact wakeup alarms on elapsed time, since the handler's uptime clock stops in
     * deep sleep.
     */
    private void dispatchEvent(EventTimeToken event) {

		if(!canSetCurEvent(event)){
			return;
		}

		boolean isWakeLockHeld = WakeLockManager.getInstance().isHeld();

		switch (event.type) {
		case ConnectHandler.PING: {//心跳事件
			InternalLogUtil.i(TAG, "delayPing : mode="
					+ mPingMode + ", isWakelockHeld="
					+ isWakeLockHeld + ", delay="
					+ event.delay);

			if (mPingMode == MODE_ACITVE
					|| isWakeLockHeld) {//活动模式
				Message message = new Message();
				message.what = ConnectHandler.PING;
				message.obj = event;
				mConnectHandler.sendMessageDelayed(message, event.delay);
			} else if (mPingMode == MODE_SLEEP) {//休眠模式
				if (mAlarmManager != null) {
					Intent intent = new Intent(ACTION_EVENT);
					intent.putExtras(event
							.toBundle());
					pendingIntent = PendingIntent
							.getBroadcast(mContext, 0, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					try { // 可能出现设备没有权限
						// Before KITKAT, set() is already exact; from KITKAT on, set() may be
						// batched, so setExact keeps the ping on time.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
									SystemClock.elapsedRealtime()
											+ event.delay,
									pendingIntent);
						} else {
							mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
									SystemClock.elapsedRealtime()
											+ event.delay,
									pendingIntent);
						}
					} catch (Exception e) {
						// If the alarm cannot be set, the event falls back to the handler, which
						// may fire late while the device sleeps.
						Message message = new Message();
						message.what = ConnectHandler.PING;
						message.obj = event;
						mConnectHandler.sendMessageDelayed(message, event.delay);
					}
				}
			}
			break;
		}
		case ConnectHandler.CONNECT: {//连接事件
			if (mPingMode == MODE_ACITVE
					|| isWakeLockHeld) {//活动模式
				Message message = new Message();
				message.what = ConnectHandler.CONNECT;
				message.obj = event;
				mConnectHandler.sendMessageDelayed(message, event.delay);
				InternalLogUtil.i(TAG, "connect mode=" + mPingMode
						+ ", isWakeLockHeld=" + isWakeLockHeld
						+ ", delay=" + event.delay);
			} else if (mPingMode == MODE_SLEEP) {//休眠模式
				try {
					// Keeps the device awake while a CONNECT is handed off in sleep mode; a zero
					// delay goes straight to the handler instead of an alarm.
					acquireLocked();
					if (event.delay == 0L) {
						Message message = new Message();
						message.what = ConnectHandler.CONNECT;
						message.obj = event;
						mConnectHandler.sendMessageDelayed(message, event.delay);
						InternalLogUtil.i(TAG, "connect mode=" + mPingMode + ", delay=" + event.delay);
					} else if (mAlarmManager != null) {
						Intent intent = new Intent(ACTION_EVENT);
						intent.putExtras(event
								.toBundle());
						pendingIntent = PendingIntent
								.getBroadcast(mContext, 0, intent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						try { // 可能出现设备没有权限
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
										SystemClock.elapsedRealtime()
												+ event.delay,
										pendingIntent);
							} else {
								mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
										SystemClock.elapsedRealtime()
												+ event.delay,
										pendingIntent);
							}
						} catch (Exception e) {
							Message message = new Message();
							message.what = ConnectHandler.CONNECT;
							message.obj = event;
							mConnectHandler.sendMessageDelayed(message, event.delay);
						}
						InternalLogUtil.i(TAG, "connect mode=" + mPingMode + ", delay=" + event.delay);
					}
				} finally {
					releaseLocked();
				}
			}
			break;
		}
		case ConnectHandler.START: {//开始事件
			// START is always a plain handler message, whatever the screen mode.
			Message message = new Message();
			message.what = ConnectHandler.START;
			message.obj = event;
			mConnectHandler.sendMessageDelayed(message, event.delay);
			break;
		}
		}
    }
    
    /**
     * An event is accepted only if it can run in the current state and retry mode, and either
     * nothing is pending or the current event lets it follow. The accepted event is stamped
     * through eventSendTime() and becomes curEvent.
     */
    private boolean canSetCurEvent(EventTimeToken event){
    	boolean result = false;
    	if(event != null){
    		if(event.canHandler(mCurState, mCurRetryMode)){
				if(curEvent == null 
					|| curEvent.canFollow(event, mCurState, mCurRetryMode)){
					curEvent = event;
					curEvent.send(eventSendTime());
					result = true;
				}
    		}
    	}
   	
    	InternalLogUtil.i(TAG, "set Event("+ event.type+") : succ=" + result +", curEvent=" + (curEvent != null ? curEvent.type : -1));
    	
    	return result;
    }
    
    public int getStatus() {
		return mCurState.getState();
	}

	public int getRealTimePushState() {
		InternalLogUtil.i(TAG,
				"getRealTimePushState : " + mCurRealTimePushState);
		return mCurRealTimePushState;
	}
    
	/**
	 * Decides whether connecting to nextUrl would be too frequent, and black-lists the host when
	 * it is. A missing host on either side, as on the very first connect, never counts as
	 * frequent. It must run before mUrl is replaced, because mUrl is the previous host.
	 */
	private boolean isFrequently(String nextUrl){
		String lastHost = NetworkUtil.getHostOfUrl(mUrl);
		String host = NetworkUtil.getHostOfUrl(nextUrl);
		long nowElapsedtime = SystemClock.elapsedRealtime();
		// When any black-listed host has expired, the counter starts again from 0.
		boolean hasExpired = mHostBlack.removeExpiredHosts(nowElapsedtime, host);
		boolean isFreq = false;
		if(hasExpired){
			mCheckFreqCount = 0;
		}
		if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(lastHost)){
			// Switching to another host is frequent only if that host is black-listed; otherwise
			// the counter restarts.
			if (!host.equals(lastHost)) {
				if(mHostBlack.containsHost(host)){
					isFreq = true;
				}else{
					mCheckFreqCount = 0;
				}
				
			}else{ 
				// Same host: an attempt within 10000 ms of the previous one raises the count, a
				// later one resets it. Four quick attempts give 1, 2, 3, 4. At 4 the count stops
				// changing, so the host stays frequent until an expiry or a switch to another host
				// resets it.
				if(mCheckFreqCount < MAX_FREQUENCE){
					if(SystemClock.elapsedRealtime() - connectRequestElapsedtime > 10000L){
						mCheckFreqCount = 0;
					}else{
						mCheckFreqCount++;
					}
				}
				if(mCheckFreqCount == MAX_FREQUENCE){
					if(!mHostBlack.containsHost(host)){
						mHostBlack.addHost(host, nowElapsedtime);
					}
					isFreq = true;
				}
			}
		}
		InternalLogUtil.d(TAG, " isFreq=" + isFreq + ", host=" + host + ", lastHost=" + lastHost + ", count=" + mCheckFreqCount);
		return isFreq;
	}
	
	/**
	 * Pushes the current user at once, so a newly installed retry mode starts with the right
	 * account.
	 */
	private void setUserChangeListener(IUserChangeListener listener){
		userChangeListener = listener;
		if(userChangeListener != null){
			userChangeListener.update(mCurUser);
		}
	}
	
	private void setScreenListener(IScreenOnOffListener screenListener){
		this.screenListener = screenListener;
		if(this.screenListener != null){
			this.screenListener.onScreenOnOrOff(mPingMode == MODE_ACITVE);
		}
	}
	
	/**
	 * Returns elapsed time, but never the same or a smaller value twice: two calls at 1000 ms
	 * return 1000 and 1001. Synchronized because it is shared state.
	 */
	private synchronized long eventSendTime(){
		long now = SystemClock.elapsedRealtime();
		if (now <= curEventSendTime) {
			++curEventSendTime;
		} else {
			curEventSendTime = now;
		}
		return curEventSendTime;
	}
	
    public void delayPing(long timeInterval){
		dispatchEvent(new EventTimeToken(ConnectHandler.PING, timeInterval));		
    }

    /**
     * Keeps the first time of the ping chain, so handlePing's timeout covers all retries.
     */
    public void delayPing(long timeInterval, long firstTime){
		dispatchEvent(new EventTimeToken(ConnectHandler.PING, timeInterval, firstTime));		
    }
        
    /**
     * Needs both the ConnectedState and the client's own open flag.
     */
    private boolean isOpen(){
    	boolean result = false;
    	if(getStatus() == 4
    			&& mClient != null
    			&& mClient.isOpen()){
    		result = true;
    	}
    	InternalLogUtil.i(TAG, "Push isOpen(" + result +")");
    	return result;
    }
    
    /**
     * Posted so that mCurUser changes only on the handler thread; null is ignored.
     */
    public void notifyUserChanged(final UserState user){
    	if(user != null){
    		mConnectHandler.post(new Runnable(){
    			@Override
    			public void run() {
    				handleUserChange(user);
    			}
    		});
    	}
    }
    
    /**
     * An equal user is ignored. A user change while in WaittingState, not connecting and with code
     * 3, triggers a forced restart instead of a report.
     */
    private void handleUserChange(UserState user){
    	if(!mCurUser.equals(user)){
    		mCurUser = user;
    		if(getStatus() == 3){
    			WaittingState state = (WaittingState) mCurState;
    			if(!state.isConnect() && state.getCode() == 3){
    				InternalLogUtil.i(TAG, "user change force start");
    				start(START_TYPE_TOKEN_RECOVER, true, 0L);
    				return;
    			}
    		}
    		reportUserState(mCurUser);
    		if(userChangeListener != null){
    			userChangeListener.update(mCurUser);
    		}
    	}
    }
    
	/**
	 * 发送当前用户及Token到服务器
	 *
	 * @param user the user
	 */
	public void reportUserState(UserState user) {
		InternalLogUtil.i(TAG, "user state changed : user=" + user.uid + ", userType=" + user.userType);
		mLastTagMap.clear();
		if (mCurRetryMode instanceof QuicklyRetryMode) {
			QuicklyRetryMode m = (QuicklyRetryMode) mCurRetryMode;
			m.updatePage(PAGE_INVALID);
		}
		
		// 发送匹配的用户id到服务器
		if (mClient != null && isOpen() && user != null) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("_t", CMD_CONNECT_OR_USER_STATE);
				jo.put("uid", user.uid);
				
				if(user.uid != 0){//有登录
					jo.put("utype", user.userType);
					jo.put("token", user.token);
					jo.put("syt",KGPushAgent.get().runtime().getWebSocketSyt());
				}
				mClient.send(jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NotYetConnectedException e){
			} catch (WebsocketNotConnectedException e2){	
			}
		} else {
			if(mClient != null){
				getStatus();
			}
		}
	}
	
	/**
	 * Joins code, type, data and elapsed time: code 1, type 2, data "abc" at 5000 ms gives
	 * "12abc5000".
	 */
	private String getTagRequestID(TagMessage tagMsg) {
		return tagMsg.getCode() + "" + tagMsg.getType() + tagMsg.getData() + SystemClock.elapsedRealtime();
	}

	/**
	 * Type 1 subscribes and type 2 unsubscribes; the code picks the slot in mLastTagMap, so a
	 * newer request with the same code replaces an unanswered older one.
	 */
	public void subscribeTag(int code, String tag,ITagOperationCallBack callBack) {
		final TagMessage tagMsg = new TagMessage(code,
				1, tag,callBack);
		mConnectHandler.post(new Runnable() {
			
			@Override
			public void run() {
				sendTagMessage(tagMsg);
			}
		});
	}

	public void unsubscribeTag(int code, String tag,ITagOperationCallBack callBack) {
		final TagMessage tagMsg = new TagMessage(code,
				2, tag,callBack);
		mConnectHandler.post(new Runnable() {
			
			@Override
			public void run() {
				sendTagMessage(tagMsg);
			}
		});
	}
	
	/**
	 * Fixed-code variants: tagSub and tagUnSub use code 0, while tagEnterGroup and tagOutGroup use
	 * code 1; all run sendTagMessage on the handler thread.
	 */
	public void tagSub(String tag,ITagOperationCallBack callBack){
		final TagMessage tagMsg = new TagMessage(0,
				1, tag,callBack);
		mConnectHandler.post(new Runnable() {
			
			@Override
			public void run() {
				sendTagMessage(tagMsg);
			}
		});
	}
	
	public void tagUnSub(String tag,ITagOperationCallBack callBack){
		final TagMessage tagMsg = new TagMessage(0,
				2, tag,callBack);
		mConnectHandler.post(new Runnable() {
			
			@Override
			public void run() {
				sendTagMessage(tagMsg);
			}
		});
	}

	public void tagEnterGroup(String tag,ITagOperationCallBack callBack){
		final TagMessage tagMsg = new TagMessage(1,
				1, tag,callBack);
		mConnectHandler.post(new Runnable() {
			
			@Override
			public void run() {
				sendTagMessage(tagMsg);
			}
		});
	}
	
	public void tagOutGroup(String tag,ITagOperationCallBack callBack){
		final TagMessage tagMsg = new TagMessage(1,
				2, tag,callBack);
		mConnectHandler.post(new Runnable() {
			
			@Override
			public void run() {
				sendTagMessage(tagMsg);
			}
		});
	}
	
	/**
	 * Stores the request under its code before sending, so a request made while offline is sent by
	 * connectedFirst after the next connect. The 10000 ms TAG_TIMEOUT is queued only when the
	 * frame is actually sent.
	 */
	private void sendTagMessage(TagMessage tagMsg) {
		// 取消掉上一个同类型订阅
		TagMessage lastTag = mLastTagMap.get(tagMsg.getCode());
		// A still-unanswered earlier request with the same code is cancelled: its timeout is
		// removed and its callback gets onCancelled. A resend of the same object keeps its old id
		// here, so it is not cancelled.
		if (lastTag != null && !lastTag.getRequestID().equals(tagMsg.getRequestID()) && !lastTag.isHandled()) {
			try {
				InternalLogUtil.d(TAG, "sendTagMessage cannel lastTag=" + lastTag);
				mLastTagMap.remove(tagMsg.getCode());
				mConnectHandler.removeMessages(ConnectHandler.TAG_TIMEOUT, lastTag);
				lastTag.getCallBack().onCancelled();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		String rid = getTagRequestID(tagMsg);
		tagMsg.setRequestID(rid);
		tagMsg.setIsHandled(false);//设置为未处理
		
		mLastTagMap.put(tagMsg.getCode(), tagMsg);

		
		InternalLogUtil.i(TAG, "sendTagMessage : tag requestID(" + rid + ")");
		
		if(isOpen()){
			JSONObject jo = new JSONObject();
			try {
				jo.put("_t", CMD_TAG);
				JSONObject d = new JSONObject();
				d.put("id", tagMsg.getRequestID());
				d.put("code", tagMsg.getCode());
				d.put("type", tagMsg.getType());
				d.put("data", tagMsg.getData());
				jo.put("d", d);
				mClient.send(jo.toString());
				Message message = new Message();
				message.what = ConnectHandler.TAG_TIMEOUT;
				message.arg1 = CMD_TAG;
				message.obj = tagMsg;
				mConnectHandler.sendMessageDelayed(message, 10000);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NotYetConnectedException e){	
			} catch (WebsocketNotConnectedException e2){		
			}
		}
	}

	/**
	 * Acknowledges socket-delivered messages by send number in one command-2 frame; nothing is
	 * sent when the connection is not open.
	 */
	private void ackPushMessage(List<String> ids){
		InternalLogUtil.i(TAG, "ack push message");
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("_t", CMD_ACK_PUSH);
			jo.put("ids", new JSONArray(ids));
			if(isOpen()){
				InternalLogUtil.i(TAG, (jo.toString()));
				mClient.send(jo.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NotYetConnectedException e2){
		} catch (WebsocketNotConnectedException e) {
		}
	}
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * The address comes from the server's connect response and is returned only while connected.
	 */
	public String getClientIP() {
		return getStatus() == 4 ? mClientIP : null;
	}
	
	/**
	 * Null is ignored, so a listener once set cannot be removed this way.
	 */
	public void register(final IRealTimePushListener listener){
		mConnectHandler.post(new Runnable(){
			@Override
			public void run() {
				if(listener != null){
					mRealTimePushListener = listener;
				}
			}
		});
	}
	
	/**
	 * Handles every command-1 reply, both the first after connecting and the reply to
	 * reportUserState. A "token error" or status 0 closes the connection. Otherwise the stored
	 * tags are queued for resend, and the state decides between becoming connected and updating
	 * the page.
	 */
	private void connectedFirst(JSONObject jo,long latency){
		// 处理token error
		int status = jo.optInt("status", -1);
		int page = jo.optInt("page", -1);
		String clientip = jo.optString("clientip");
		String error = jo.optString("error", "");
		int prefHour = jo.optInt("max");
		int minInterval = jo.optInt("min");
		int defaultInterval = jo.optInt("default");
		int heartbeatDefault = jo.optInt("reset");

		ConnectedCMDParams params = new ConnectedCMDParams((heartbeatDefault == 1), defaultInterval, minInterval, prefHour, error, clientip, page, status);

		InternalLogUtil.i(TAG, "connectedFirst & user change response message : " + params + ", curState=" + getStatus());

		if ("token error".equals(error)) {
			mConnectHandler.removeMessages(ConnectHandler.CLOSE);
			Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1006, new IllegalArgumentException("token error"), null)).sendToTarget();
			return;
		}

		if (status == 0) {
			mConnectHandler.removeMessages(ConnectHandler.CLOSE);
			Message.obtain(mConnectHandler, ConnectHandler.CLOSE, 
					new CloseAction(1006, new ServerException("server 异常"), null)).sendToTarget();
			return;
		}
		
		//重新订阅
		InternalLogUtil.d(TAG, "connected need resend tag=" + mLastTagMap.size());
		// Posted, so the resends run after this method returns, when the state is already
		// connected and isOpen() lets them through.
		for(final TagMessage tagMessage : mLastTagMap.values()){
			mConnectHandler.post(new Runnable(){
				@Override
				public void run() {
					sendTagMessage(tagMessage);
				}
			});
		}
		
		if (getStatus() == 3) {
			// mPingRTT still holds the connect start time from connect(): started at 10000, now
			// 10400, gives an initial RTT of 400.
			mPingRTT = SystemClock.elapsedRealtime() - mPingRTT;
			InternalLogUtil.i(TAG, "connected : pingRTT="
					+ mPingRTT + ", latency=" + latency);
			
			mClientIP = params.clientIp;
			setState(new ConnectedState(params));
			mPingFailed = 0;
			mPongTime = SystemClock.elapsedRealtime();
			// The POLL queued earlier is no longer needed once connected.
			mConnectHandler.removeMessages(ConnectHandler.POLL);
			onNetQuality(mClient, true, latency,null);
		}else if(getStatus() == 4){
			if (mCurRetryMode instanceof QuicklyRetryMode) {
				QuicklyRetryMode m = (QuicklyRetryMode) mCurRetryMode;
				m.updatePage(page);
			}else{
				InternalLogUtil.i(TAG, "valid retrymode");
			}
		} else {
			mConnectHandler.removeMessages(ConnectHandler.CLOSE);
			Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1006, new InvalidStateException("invalid state"), null)).sendToTarget();
		}
	}

	private boolean isRightPong(Framedata frame){
		return true;
	}
	
	private void onNetQuality(WebSocketClient client,boolean success,long latency,Exception e){
		
	}
	
	/**
	 * fromType 1 means the message came over this socket (set in onMessage), and only then is it
	 * acknowledged. A type 2 message while the socket is open, or a type 1 while it is not, is
	 * dropped.
	 */
	private void handlePushMessage(UserMessage pushMsg){
		
		//非法数据
		if((isOpen() && pushMsg.getFromType() == 2)
		|| (!isOpen() && pushMsg.getFromType() == 1)){
			InternalLogUtil.i(TAG, "handlePushMessage abandon for type miss");
			return;
		}
		
		boolean uidError = false;
		final long uid = pushMsg.getUid();
		// On a uid mismatch nothing is delivered, but every send number is still acknowledged, so
		// the server does not resend.
		if (uid < 0 || uid != mCurUser.uid) {
			uidError = true;
		}
		final List<PushMessage> msgList = pushMsg.getMessages();
		final List<PushMessage> pushMessages = new ArrayList<PushMessage>();
		final List<String> acks = new ArrayList<String>();
		
		if (msgList != null && msgList.size() > 0) {
			for (int i = 0; i < msgList.size(); i++) {
				PushMessage msg = msgList.get(i);
				// A send number already in the cache is skipped, except "0" from type 2. At 50
				// entries the oldest entry, index 49, is removed before the new one goes in front.
				if (!uidError
						&& (!cacheMsgId.contains(msg.getSendNumber()) 
								|| ("0".equals(msg.getSendNumber()) && pushMsg.getFromType() == 2))) {
					if (cacheMsgId.size() == MAX_CACHE) {
						cacheMsgId.remove(MAX_CACHE-1);
					}
					cacheMsgId.add(0, msg.getSendNumber());
					pushMessages.add(msg);
				}
				acks.add(msg.getSendNumber());
			}

			if (acks.size() > 0 && pushMsg.getFromType() == 1) {
				ackPushMessage(acks);
			}
			
			boolean canExecute = executor != null &&  !executor.isShutdown();
			InternalLogUtil.i(TAG, "onPushMessage : msgList=" + pushMessages + ", canExecute="
						+ canExecute + ", type=" + pushMsg.getFromType()+",listener:"+mRealTimePushListener);
			if (pushMessages.size() > 0 && canExecute) {
				// The listener is captured on the handler thread, so the pool task uses the one
				// registered at this moment.
				final IRealTimePushListener listener = mRealTimePushListener;
				executor.execute(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							try {
								listener.onPushMessage(pushMessages, uid, pushMsg.getFromType());
							} catch (Exception e) {
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * A reply counts only if its id equals the request now stored under its code; replies to
	 * cancelled or superseded requests are logged and dropped.
	 */
	private void handleTagResponseMsg(JSONObject jo){
		JSONObject d = jo.optJSONObject("d");
		if(d != null){
			String tagID = d.optString("id","");
			int code = d.optInt("code",0);
			int type = d.optInt("type",0);
			final int status = d.optInt("status",0);
			final String error = d.optString("error","");
			
			final TagMessage tagMessage = mLastTagMap.get(code);
			if(tagMessage != null && tagID.equals(tagMessage.getRequestID())){
				mConnectHandler.removeMessages(ConnectHandler.TAG_TIMEOUT, tagMessage);
				tagMessage.setIsHandled(true);
				InternalLogUtil.d(TAG, "handleTagResponseMsg handle tag=" + tagMessage);
				
				boolean canExecute = executor != null && !executor.isShutdown();
				if(canExecute){
					executor.execute(new Runnable(){
						@Override
						public void run() {
							try {
								// Status 1 is success with no error text; any other status passes
								// the server's error string.
								tagMessage.getCallBack().onTagResponsed(status == 1? true : false, status == 1 ? null : error);
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (Exception e){
								e.printStackTrace();
							}
						}
					});
				}
			}else {
				InternalLogUtil.d(TAG, "handleTagResponseMsg cannel for tagid=" + tagID);
			}
		}
	}
	
	/**
	 * Control command: "type" may come as a number or as a numeric string. Type 1 lists new
	 * servers as host[:port], for example host "h" and port 8080 give "h:8080", and port 0 gives
	 * just "h".
	 */
	private void handleServerSwitch(JSONObject jo){
		JSONObject d = jo.optJSONObject("d");
		if(d != null){
			int type = d.optInt("type",-1);
			if(type == -1){
				try {
					type = Integer.valueOf(d.optString("type","-1"));
				} catch (Exception e) {
				}
			}
			if(type != -1){
				switch (type) {
				case 1:
					JSONArray servers = d.optJSONArray("data");
					List<String> ips = new ArrayList<String>(); 
					if(servers != null){
						for(int i=0;i<servers.length();i++){
							JSONObject ipInfo = servers.optJSONObject(i);
							if(ipInfo != null){
								String host = ipInfo.optString("host","");
								int port = ipInfo.optInt("port",0);
								ips.add(host + (port != 0 ? (":" + port) : ""));
							}
						}
					}
					// Closes with SwitchServerException carrying the server list, so ON_CLOSE
					// hands the list to the retry mode.
					mConnectHandler.removeMessages(ConnectHandler.CLOSE);
					Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1006, new SwitchServerException("切换服务器",ips), null))
							.sendToTarget();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Posted to the handler; the first START_TYPE_NETWORK_RECOVER after each registration is the
	 * sticky connectivity broadcast and is dropped.
	 */
	private void start(boolean fstart,int startType,boolean force, long delay){
		
		mConnectHandler.post(new Runnable(){
			
			@Override
			public void run() {
				//丢弃注册后收到的第一次网络广播
				if(startType == START_TYPE_NETWORK_RECOVER && !dropStickyBroadcast){
					dropStickyBroadcast = true;
					InternalLogUtil.d(TAG, " drop sticky network broadcast");
					return;
				}
				
				StartEvent event = new StartEvent(fstart,startType,force, new EventTimeToken(ConnectHandler.START, delay));
				dispatchEvent(event);
			}
		});
	}
	
	public void start(int startType, boolean force, long delay){
		start(false, startType, force, delay);
	}
	
    /**
	 * 开始连接推送服务器
	 *
	 */
	public synchronized void start(boolean enableTab) {

		InternalLogUtil.i(TAG, "start call switchIP42=" + enableTab);

		mInTestEnv = enableTab;
		mConnectHandler.removeMessages(ConnectHandler.STOP);
		mConnectHandler.sendEmptyMessage(ConnectHandler.INITIATE);
	}

	public synchronized void delayStart(long delay, boolean enableTab) {

		InternalLogUtil.i(TAG, "start call delay=" + delay + " start call switchIP42=" + enableTab);

		mInTestEnv = enableTab;
		mConnectHandler.removeMessages(ConnectHandler.STOP);
		mConnectHandler.sendEmptyMessageDelayed(ConnectHandler.INITIATE, delay);
	}
	
	public boolean isInTestEnv(){
		return mInTestEnv;
	}
    
    /**
     * Also installs the mode as user and screen listener, and each installation pushes the current
     * user and screen state at once.
     */
    public void setCurRetryMode(AbstractRetryMode mode){
    	InternalLogUtil.i(TAG, "Cur RetryMode(" + (mode != null ? mode.getType() : null) + ")");
    	mCurRetryMode = mode;
    	
    	if (mCurRetryMode != null) {
			setUserChangeListener(mCurRetryMode);
			setScreenListener(mCurRetryMode);
		}
    }
        
    public void connect(long delay){
    	dispatchEvent(new EventTimeToken(ConnectHandler.CONNECT, delay));		
    }
    
    /**
     * Runs a CONNECT event on the handler thread; a token that is no longer curEvent is ignored.
     */
    private void connect(EventTimeToken event){
    	if(event == null || !event.equals(curEvent)){
    		InternalLogUtil.i(TAG, "handle CONNECT abandon");
    		return;
    	}
    	
    	curEvent.setHandled(true);
    	
    	/** 连接超时 **/
    	if(mCurRetryMode != null && mCurRetryMode instanceof QuicklyRetryMode
    			&& SystemClock.elapsedRealtime() - event.sendTime - 5000 > event.delay){
    		setState(new QuicklyFailedState(0));
    		return;
    	}

		if (mCurRetryMode != null && !TextUtils.isEmpty(mCurRetryMode.getUrl())) {
			try {
				String url = mCurRetryMode.getUrl();
				// A too-frequent attempt is reported as an ON_CLOSE with code 40003. It carries
				// the current mClient, so the identity check in ON_CLOSE passes and the retry mode
				// decides what follows.
				if(isFrequently(url)){
					CloseDetail e = new CloseDetail(40003, null, false,0L, null, mClient);
					Message msg = Message.obtain(mConnectHandler, ConnectHandler.ON_CLOSE);
					msg.obj = e;
					msg.sendToTarget();
					return;
				}
				
				mUrl = url;

				//连接开始
				mPingRTT = SystemClock.elapsedRealtime();
				connectRequestTime = System.currentTimeMillis();
				connectRequestElapsedtime = SystemClock.elapsedRealtime();
			
				InternalLogUtil.i(TAG, "connect url=" + mUrl);
				// Each attempt makes a new client. Its callbacks carry this client, and ON_*
				// messages from an older client fail the identity checks in ConnectHandler.
				mClient = new WebSocketClient(new URI(mUrl),
							 new Draft_17(),null, mCurRetryMode.getTimeout()) {
					private long latency;
					private Exception error;
					 
					 @Override
						public void onOpen(ServerHandshake handshakedata) {
						// The handshake latency is kept for the ON_CONNECTED message that follows.
						this.latency = SystemClock.elapsedRealtime() - connectRequestElapsedtime;
						InternalLogUtil.i(TAG, "onOpen : "
								+ handshakedata.getHttpStatusMessage()
								+ ", latency=" + latency + "");
						error = null;
					}

					@Override
					public void onWebsocketPong(WebSocket conn, Framedata f) {
						if(!isRightPong(f)){
							InternalLogUtil.i(TAG,"onWebsocketPong ："+"Pong data error");
						} else{
						
							Message msg = Message.obtain(mConnectHandler, ConnectHandler.PONG);
							try {
								// A payload that is not an integer throws and the pong is dropped,
								// so it counts as unanswered.
								msg.arg1 = Integer.valueOf(new String(f.getPayloadData().array()));
								msg.obj = this;
								msg.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onMessage(String s) {

						InternalLogUtil.i(TAG, "onMessage : s = " + s);

						// Runs on the websocket thread; every command is handed to the handler
						// thread, so the shared maps and state are touched only there.
						try {
							if(!TextUtils.isEmpty(s)){
								final JSONObject jo = new JSONObject(s);
								int type = jo.optInt("_t", -1);
								switch (type) {
								case CMD_CONNECT_OR_USER_STATE:
									Message msg = new Message();
									msg.what = ConnectHandler.ON_CONNECTED;
									msg.obj = new ConnectedDetail(jo, latency, this);
									mConnectHandler.sendMessage(msg);
									break;
								case CMD_PUSH:
									final UserMessage pushMsg = UserMessage.fromJson(jo);
									pushMsg.setFromType(1);
									
									mConnectHandler.post(new Runnable(){
										@Override
										public void run() {
											handlePushMessage(pushMsg);
										}
									});
									break;
								case CMD_TAG:
									mConnectHandler.post(new Runnable(){
										@Override
										public void run() {
											handleTagResponseMsg(jo);
										}
									});
									break;
								case CMD_CTRL:
									mConnectHandler.post(new Runnable(){
										@Override
										public void run() {
											handleServerSwitch(jo);
										};
									});
									break;
								default:
									break;
								}
							}
						} catch (final JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onClose(final int code, final String reason,
							final boolean remote) {

						// Carries the error recorded by onError, which the library reports before
						// onClose.
						final CloseDetail e = new CloseDetail(code, reason, remote,latency, error, this);
						Message msg = Message.obtain(
								mConnectHandler,
								ConnectHandler.ON_CLOSE);
						msg.obj = e;
						msg.sendToTarget();
					}

					@Override
					public void onError(Exception e) {

						InternalLogUtil.i(TAG, "onError : "
								+ e.getMessage());
						// Kept until onClose so the close can report why it failed.
						error = e;
					}
				};
				// connect() starts the library's own connection thread and returns at once; the
				// result comes back through the callbacks above.
				mClient.connect();
			} catch (Exception e) {
				InternalLogUtil.e(TAG,Log.getStackTraceString(e));
			} catch (Error e) {
				InternalLogUtil.e(TAG,Log.getStackTraceString(e));
			}
		} else {
			InternalLogUtil.i(TAG, "empty url");
			// Without a url the whole start sequence runs again at once as START_TYPE_NO_EXPECT.
			start(START_TYPE_NO_EXPECT, true, 0L);
		}
    }
    
	public String getWebsocketRemoteIp(){
		if(mClient!=null){
			java.net.InetSocketAddress remote = mClient.getRemoteSocketAddress();
			return remote != null && remote.getAddress() != null ? remote.getAddress().getHostAddress() : null;
		}
		return null;
	}
    
    /**
     * Sets the new state before closing, so the client's ON_CLOSE then sees it: after ClosedState
     * or InitState it returns early, while with a null state the connection stays in state 4 and
     * the retry mode handles the close. The code is only logged. The loop blocks the handler
     * thread for up to 15000 ms, checking every 50 ms.
     */
    private void close(int code, Exception error, IConnectState state){
    	
    	InternalLogUtil.i(TAG, "close : code=" + code + ", error=" + (error != null ? error.getMessage() : error) + " , state=" + (state != null ? state.getState():state));
    	
    	if(state != null){
    		setState(state);
    	}
    	
    	if (mClient != null) {
    		if(error != null){
    			mError = error;
    		}
			try {
				mClient.close();
				long deadline = System.currentTimeMillis() + 15000L;
				while (!mClient.isClosed() && System.currentTimeMillis() < deadline) {
					Thread.sleep(50L);
				}
			} catch (InterruptedException e) {
				InternalLogUtil.i(TAG,e.getMessage());
			}
		}
    }
    
    /**
     * Drops a queued INITIATE, so a close undoes a start that has not run yet.
     */
    public synchronized void close(){

		InternalLogUtil.i(TAG, "close call");

		mConnectHandler.removeMessages(ConnectHandler.INITIATE);
		mConnectHandler.sendEmptyMessage(ConnectHandler.STOP);
	}

	public synchronized void delayClose(long delay) {

		InternalLogUtil.i(TAG, "close call delay=" + delay);

		mConnectHandler.removeMessages(ConnectHandler.INITIATE);
		mConnectHandler.sendEmptyMessageDelayed(ConnectHandler.STOP, delay);
	}
    
    /**
     * Two-stage shutdown: stop taking tasks, wait up to 60 s, interrupt the running ones, and wait
     * up to 60 s more.
     */
    private void shutdownAndAwaitTermination(final ExecutorService pool) {
    	   pool.shutdown(); // Disable new tasks from being submitted
    	   try {
    	     // Wait a while for existing tasks to terminate
    	     if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
    	       pool.shutdownNow(); // Cancel currently executing tasks
    	       // Wait a while for tasks to respond to being cancelled
    	       if (!pool.awaitTermination(60, TimeUnit.SECONDS))
    	           InternalLogUtil.e(TAG, "Pool did not terminate");
    	     }
    	   } catch (InterruptedException ie) {
    	     // (Re-)Cancel if current thread also interrupted
    	     pool.shutdownNow();
    	     // Preserve interrupt status
    	     Thread.currentThread().interrupt();
    	   }
    	 }
    
    /**
     * Stores the state, then acts on its number. The casts tie the numbers to classes: 1
     * ClosedState, 3 WaittingState, 4 ConnectedState, 5 QuicklyFailedState, 6 FailedState, and 2
     * only notifies onConnecting.
     */
    public void setState(IConnectState newState){
    	InternalLogUtil.i(TAG, "curState=" + newState.getState());
		this.mCurState = newState;
		
		/** 初始化数据 **/
		switch (newState.getState()) {
		case 1:
			final ClosedState closedState = (ClosedState) newState;
			if(executor != null && !executor.isShutdown()){
				final IRealTimePushListener listener = mRealTimePushListener;
				executor.execute(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							try {
								listener.onStoped(closedState.getCode(), closedState.getReason());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			
			if(mCurRetryMode != null){
				mCurRetryMode.onClosed(closedState.getCode(),closedState.getReason(),closedState.isRemote());			
			}
			// The closed mode has been told first; clearing it and curEvent means late events and
			// callbacks find nothing to act on.
			setCurRetryMode(null);
			curEvent = null;
			break;
		case 2:
			if(executor != null && !executor.isShutdown()){
				final IRealTimePushListener listener = mRealTimePushListener;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if(listener != null){
							try {
								listener.onConnecting();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			break;
		case 3:
			final WaittingState waittingState = (WaittingState) newState;
			if(mCurRetryMode != null){
				mCurRetryMode.onWaitting(waittingState.isConnect());
			}
			break;
		case 4:
			final ConnectedState connectedState = (ConnectedState) newState;
		
			// A connection clears the real-time push state and any pending delayed failure code.
			int pCode = mCurRealTimePushState;
			mCurRealTimePushState = 0;
			failCodeDelaying = false;
			mConnectHandler.removeMessages(ConnectHandler.FAIL_CODE_DELAY);
			
			InternalLogUtil.i(TAG, "set FailState : lastRealTimePushState=" + pCode + ", curRealTimePushState=" + mCurRealTimePushState);
			
			if(executor != null && !executor.isShutdown()){
				final IRealTimePushListener listener = mRealTimePushListener;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if(listener != null){
							try {
								listener.freshRealTimePushState(-1);
								listener.onConnected();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			if(mCurRetryMode != null){
				mCurRetryMode.onConnected(connectedState.params);
			}
			break;
		case 6:
			final FailedState failedState = (FailedState) newState;
			int code = failedState.getCode();
			int lastRealTimePushState = mCurRealTimePushState;

			int newCode = lastRealTimePushState;

			// Maps the failure code to a real-time push state: 2→1, 1→3, 4→2, 5→4, 3→5; any other
			// code keeps the previous state.
			if (code == 2) {
				newCode = 1;
			} else if (code == 3) {
				newCode = 5;
			} else if (code == 5) {
				newCode = 4;
			} else if (code == 1) {
				newCode = 3;
			} else if (code == 4) {
				newCode = 2;
			}

			InternalLogUtil.i(TAG, "set FailState : lastRealTimePushState=" + lastRealTimePushState);

			// Code 5 is published only after 480000 ms through FAIL_CODE_DELAY, and only one such
			// message is queued at a time. A connection before then removes it, so a brief failure
			// never reaches getRealTimePushState.
			if (newCode == 5) {
				if(!mConnectHandler.hasMessages(ConnectHandler.POLL)){
					mConnectHandler.sendEmptyMessage(ConnectHandler.POLL);
				}
				
				if(!failCodeDelaying){
					Message message = new Message();
					message.what = ConnectHandler.FAIL_CODE_DELAY;
					message.arg1 = newCode;
					failCodeDelaying = true;
					mConnectHandler.sendMessageDelayed(message, 480000);
					InternalLogUtil.i(TAG, "set FailState : delay code=" + newCode);
				}
			} else {
				mCurRealTimePushState = newCode;
				InternalLogUtil.i(TAG, "set FailState : curRealTimePushState=" + mCurRealTimePushState);
			}

			if(executor != null && !executor.isShutdown()){
				final IRealTimePushListener listener = mRealTimePushListener;
				executor.execute(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							try {
								listener.freshRealTimePushState(-1);
								listener.onFailed(failedState.getCode(), failedState.isEnableRetry());	
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			if(mCurRetryMode != null){
				mCurRetryMode.onFailed(failedState.getCode(),failedState.isEnableRetry());		
			}
			
			break;
		case 5:
			final QuicklyFailedState qfs = (QuicklyFailedState) newState;
			/** 切换服务器导致的失败不通知上层 **/
			if(qfs.getCode() != 2){
				if(executor != null && !executor.isShutdown()){
					final IRealTimePushListener listener = mRealTimePushListener;
					executor.execute(new Runnable(){
						@Override
						public void run() {
							if(listener != null){
								try {
									listener.onQuicklyRetryFailed();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
			if(mCurRetryMode != null && mCurRetryMode instanceof QuicklyRetryMode){
				((QuicklyRetryMode) mCurRetryMode).onQuicklyRetryFailed(qfs.getCode(),qfs.getPrefServers());			
			}
			break;
		default:
			break;
		}
    }
    
    private void acquireLocked(){
		InternalLogUtil.i(TAG, "ack wake lock");
		mLock.lock();
    }
    
    private void releaseLocked(){
		InternalLogUtil.i(TAG, "release wake lock");
		mLock.unlock();
    }
    
    /**
     * Only drops the singleton reference; the worker thread, the receivers and the pool are left
     * as they are.
     */
    public void releaseInstance(){
    	mInstance = null;
    }
    
	/**
	 * 事件分发接口集合
	 * 
	 */
	public class ConnectHandler extends Handler {
		/** 事件:心跳 **/
		public static final int PING = 0;
		/** 事件：pong **/
		public static final int PONG = 1;
		/** 事件：连接服务器 **/
		public static final int CONNECT = 4;
		/** 事件:启动 **/
		public static final int START =5;
		/** 事件:关闭 **/
		public static final int CLOSE = 6;
		/** 事件:WS客户端已关闭 **/
		public static final int ON_CLOSE = 7;
		/** 事件:连接或账号变化的响应 **/
		public static final int ON_CONNECTED = 8;
		/** 事件:TAG超时 **/
		public static final int TAG_TIMEOUT = 9;
		/** 事件：故障延时 **/
		public static final int FAIL_CODE_DELAY = 10;
		/** 事件:POLL轮询 **/
		public static final int POLL = 11;
		/** 事件:激活 **/
		public static final int INITIATE = 12;
		/** 事件:销毁 **/
		public static final int STOP = 13;
		public ConnectHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case PING:
				handlePing((EventTimeToken) msg.obj);
				break;
			case PONG:
				/** client must be equal or else quit **/
				if(mClient == null || msg.obj != mClient){
					return;
				}
				handlePong(msg.arg1);
				break;
			case CONNECT:
				connect((EventTimeToken) msg.obj);
				break;
			case ON_CONNECTED:
				ConnectedDetail connectedDetail = (ConnectedDetail) msg.obj;
				/** client must be equal or else quit **/
				if(mClient == null || mClient != connectedDetail.client){
					return;
				}
				connectedFirst(connectedDetail.json,connectedDetail.latency);
				break;
			case START:
				StartEvent startEvent = (StartEvent) msg.obj;
				InternalLogUtil.i(TAG, "start startEvent=" + startEvent + ", curState=" + getStatus());

				// Only the START that is still curEvent runs; later starts have replaced older
				// ones in canSetCurEvent.
				if (startEvent == null || !startEvent.equals(curEvent)) {
					InternalLogUtil.i(TAG, "handle START abandon");
					return;
				}
				
				curEvent.setHandled(true);
				
				// A forced network recovery cancels the delayed failure code and arms the one
				// extra "network_has_ready" retry.
				if(startEvent.force && startEvent.startType == START_TYPE_NETWORK_RECOVER){//网络恢复
					mConnectHandler.removeMessages(ConnectHandler.FAIL_CODE_DELAY);
					oneMoreChance = true;
				}
				
				/** 首次启动时初始化状态 **/
				if (startEvent.isFirst) {
					setState(new InitState());
				}
				if(startEvent.startType == START_TYPE_NETWORK_RECOVER){//如果是网络断开恢复
					mCurRealTimePushState = 0;
					if(executor != null && !executor.isShutdown()){
						final IRealTimePushListener listener = mRealTimePushListener;
						executor.execute(new Runnable() {
							@Override
							public void run() {
								if(listener != null){
									try {
										listener.freshRealTimePushState(-1);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				}
				
				InternalLogUtil.i(TAG, "active start");

				//非首次启动需先关闭当前连接
				if (!startEvent.isFirst) {
					removeMessages(ConnectHandler.CLOSE);
					cancelEvent(curEvent);
					if (mCurState instanceof WaittingState && mCurRetryMode != null && !mCurRetryMode.getPersisMode()) {
						setCurRetryMode(null);
						close(1006, null, new QuicklyFailedState(3));
					} else {
						setCurRetryMode(null);
						close(1006, null, new InitState());
					}
				}
	
				mClient = null;
				// Every START installs a new SwitchServerRetryMode built from the ack addresses
				// and gives it the user and screen state.
				setCurRetryMode(new SwitchServerRetryMode(CommonServiceUtil.getAckWSAddress(), CommonServiceUtil.getAckLCAddress(), PushImpl.this));
				
				//判断网络是否连接
				if(!NetworkUtil.isNetworkConected(KGPushAgent.get().getApplication())){
					InternalLogUtil.i(TAG, "is offlinemode=true");
					setState(new FailedState(2, false));
				}else {
					setState(new WaittingState(0, true));
				}
				
				// Removes callbacks that the old client queued while close() waited, along with
				// any START queued in the meantime.
				if (!startEvent.isFirst) {
					removeMessages(ConnectHandler.ON_CLOSE);
					removeMessages(ConnectHandler.PONG);
					removeMessages(ConnectHandler.ON_CONNECTED);
					removeMessages(ConnectHandler.START);
				}
				break;
			case CLOSE:
				// A close request on a closed connection has nothing to do.
				if(getStatus() == 1){
					InternalLogUtil.i(TAG, "CLOSE abandon for ClsoedState");
					return;
				}
				CloseAction closeAction = (CloseAction) msg.obj;
				int code = closeAction.code;
				Exception e = closeAction.error;
				IConnectState state = closeAction.state;
				close(code, e, state);
				break;
			case ON_CLOSE:
				/** 在合法状态下才可以执行下面的代码 **/
				final CloseDetail closeDetail = (CloseDetail) msg.obj;
				/** client must be equal or else quit **/
				if(mClient != closeDetail.client){
					return;
				}
				
				// Only waiting (3) or connected (4) connections are handed to the retry mode; a
				// close that close() already turned into another state stops here.
				if(getStatus() != 3
						&& getStatus() != 4){
					return;
				}
				
				final int exceptionCode = closeDetail.code;
				String closeScene = closeDetail.reason;
				final boolean remote = closeDetail.remote;
				
				mError = closeDetail.e != null ? closeDetail.e : mError;
				
				/** 网络类型未知的时候拦截失败 **/
				String type = NetworkUtil.getCurrentNetworkName(mContext);
				int tempCode = exceptionCode;
				// With no usable network the close is reported as 40001, and the frequency count
				// and error are reset, so an offline spell does not black-list the host.
				if ("unknown".equals(type) || "nonetwork".equals(type)) {
					tempCode = 40001;
					mCheckFreqCount = 0;
					mError = null;
				}
				
				// Reason order: the default description for the code, else the raw close reason.
				// For codes other than 1000, a JSON reason's "error" field wins: code 1006 with
				// {"error":"kicked"} gives "kicked". A non-JSON reason containing "html" becomes
				// code 40002. The result is cut to 100 characters.
				String defaultReason = ConnectionErrorDes.getDefaultReason(tempCode);
				String reason = defaultReason;

				if (TextUtils.isEmpty(reason)) {// 默认错误描述
					reason = closeScene;
				}

				try {
					if (tempCode == 1000) {// 正常关闭
						reason = !TextUtils.isEmpty(closeScene) ? closeScene : defaultReason;
					} else {
						if (!TextUtils.isEmpty(closeScene)) {
							JSONObject errJo = new JSONObject(closeScene);
							reason = errJo.optString("error",reason);
						}
					}
					closeScene = reason;
				} catch (final JSONException ex) {
					InternalLogUtil.i(TAG,"onClose reason is not json");
					String scene = closeScene.toLowerCase();
					if (!TextUtils.isEmpty(scene) && scene.contains("html")) {
						tempCode = 40002;
					} else {
						closeScene = reason;
					}
				}
				if (closeScene != null && closeScene.length() > 100) {
					closeScene = closeScene.substring(0, 100);
				}
				InternalLogUtil.i(TAG, "onClose code=" + tempCode + ", closeScene=" + closeScene
						+ ", remote=" + remote + ", error=" + (mError!=null));
				
				/** 清理连接事件 **/
				cancelEvent(curEvent);
				
				/** ping心跳和pong耗时 **/
				if(mClient != null
						&& !(mCurState instanceof ConnectedState)
						&& (mError != null 
								|| tempCode != 1000 
								&& tempCode != 1005 
								&& tempCode != 40003
								&& tempCode != 40001)
								&& !(mError instanceof OfflineModeException)){//异常情况
					onNetQuality(mClient, false, closeDetail.latency, mError);
				}
				
				// The retry mode gets the final code, reason and error. For a connected state it
				// also gets the ms since the last pong; otherwise it gets 0.
				if (mCurRetryMode != null) {
					long delay = (SystemClock.elapsedRealtime() - mPongTime);
					mCurRetryMode.handleException(tempCode, closeScene, mError, getStatus() == 4 ? delay : 0);
					mCurRetryMode.onPerClose(tempCode, closeScene, remote, mError, getStatus() == 4 ? delay : 0);
				}

				// Cleared after reporting, so the next connection starts without a stale error,
				// ping count or client address.
				mError = null;
				mPingFailed = 0;
				mClientIP = null;

				/** 关闭通道 **/
				if (getStatus() == 1) {
					/** 正常关闭 **/
					if (tempCode == 1000
							|| tempCode == 1005) {
						InternalLogUtil.i(TAG, "normal closed in protcol");
						return;
					}
				}
				
				break;
			case TAG_TIMEOUT:
				// Closes the connection only if the timed-out request is still the stored one and
				// unanswered; requests that were answered or replaced are ignored.
				if (msg.arg1 == CMD_TAG) {
					TagMessage tmsg = (TagMessage) msg.obj;
					TagMessage lastTagMessage = mLastTagMap.get(tmsg.getCode());
					InternalLogUtil.d(TAG, "tag timeout for " + lastTagMessage);
					// mLastTagMessage == tmsg 说明订阅没有被取消
					if (lastTagMessage != null
							&& lastTagMessage.getRequestID().equals(tmsg.getRequestID())
							&& !lastTagMessage.isHandled()) {
						if(isOpen()){//在连接的情况下才可以
							mConnectHandler.removeMessages(ConnectHandler.CLOSE);
							Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1006, new TagTimeoutExceptioin("Tag订阅超时"), null)).sendToTarget();
						}
					}
				}
				
				break;
				
			// Publishes the failure code that setState held back. The pool task reads
			// mCurRealTimePushState when it runs, so a later change would be what the listener
			// sees.
			case FAIL_CODE_DELAY:
				final int failCode= msg.arg1;
				int lastFailState = mCurRealTimePushState;
				mCurRealTimePushState = failCode;
				failCodeDelaying = false;

				if(executor != null && !executor.isShutdown()){
					final IRealTimePushListener listener = mRealTimePushListener;
					executor.execute(new Runnable() {
						@Override
						public void run() {
							if(listener != null){
								try {
									listener.freshRealTimePushState(-1);
									listener.onFailed(mCurRealTimePushState, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				InternalLogUtil.i(TAG, "delay set FailState : lastRealTimePushState=" + lastFailState + ", curRealTimePushState=" + mCurRealTimePushState);
				break;
			case INITIATE:
				// Starts only from ClosedState. Each start gets a fresh HostBlackList and frequency
				// count and registers the receivers that STOP unregisters.
				if(!(mCurState instanceof ClosedState)){
					InternalLogUtil.i(TAG, "active start refused for !ClosedState");
					return;
				}
				mHostBlack = new HostBlackList(pullInterval);
				mCheckFreqCount = 0;
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				BroadcastUtils.registerReceiver2(mScreenOnOffReceiver,filter);
				IntentFilter ifilter = new IntentFilter();
				ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				ifilter.addAction("com.zaltatro.android.action.network_has_ready");

				BroadcastUtils.registerAll(mNetworkChangeReceiver,ifilter);
				IntentFilter eventIntentFilter = new IntentFilter(ACTION_EVENT);
				BroadcastUtils.registerLocal(mEventReceiver,eventIntentFilter);
				
				// The first START after INITIATE has isFirst set, so it begins from InitState
				// without closing a connection.
				start(true, START_TYPE_FIRST, false, 0L);
				break;
			case STOP:
				InternalLogUtil.i(TAG, "active close");
				
				// Stopping a closed connection is refused, so the receivers are never unregistered
				// twice.
				if(mCurState != null && mCurState instanceof ClosedState){
					InternalLogUtil.i(TAG, "active close refused for ClosedState");
					return;
				}
				mHostBlack.clear();
				// Reset so that the sticky broadcast after the next INITIATE is dropped again.
				dropStickyBroadcast = false;
				/** 注销广播监听 **/
				BroadcastUtils.unregisterGlobal(mScreenOnOffReceiver);
				BroadcastUtils.unregisterAll(mNetworkChangeReceiver);
				BroadcastUtils.unregisterReceiver(mEventReceiver);
				/** 关闭连接 **/
				mConnectHandler.removeMessages(ConnectHandler.CLOSE);
				mConnectHandler.removeMessages(ConnectHandler.CONNECT);
				// The queued CLOSE carries ClosedState, so setState notifies onStoped and clears
				// the retry mode and curEvent.
				Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(1000, null, new ClosedState(1000, ConnectionErrorDes.getDefaultReason(1000), false))).sendToTarget();
				//确保轮询消息存在
				if(!mConnectHandler.hasMessages(ConnectHandler.POLL)){
					mConnectHandler.sendEmptyMessage(ConnectHandler.POLL);
				}
				break;
			default:
				break;
			}
		}
	}
}
