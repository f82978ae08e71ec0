/*
 * Reconnects the push websocket before its first successful connection by walking an ordered list
 * of server hosts. onPerClose tries each host twice, toggling doubleTry before it advances index,
 * and keeps connects at least 15 seconds apart through connectingTime. Past the last host it sets
 * a FailedState, which comes back through onFailed as a WaittingState; onWaitting then schedules
 * the next connect, with a growing delay in persist mode. getUrl builds each connect URL from the
 * host at index and appends a signed query. onConnected resets the counters and hands control to a
 * QuicklyRetryMode.
 */
package com.zaltatro.sdk.push.websocket.retry;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.external.base.push.service.InternalLogUtil;
import com.zaltatro.sdk.external.base.push.service.util.NetworkUtil;
import com.zaltatro.common.push.PushErrorClassifier;
import com.zaltatro.sdk.push.websocket.PushImpl;
import com.zaltatro.sdk.push.websocket.protocol.ConnectedCMDParams;
import com.zaltatro.sdk.push.websocket.protocol.exception.OfflineModeException;
import com.zaltatro.sdk.push.websocket.retry.event.UserState;
import com.zaltatro.sdk.push.websocket.utils.CommonServiceUtil;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 切换服务器地址的重连机制
 */
public class SwitchServerRetryMode extends AbstractRetryMode {
	private static final String TAG = "SwitchServerRetryMode";
    /**
     * Bounds for increaseTime in persist mode: 2 minutes minimum, 30 minutes maximum.
     */
    private static long MIN = 2*60 * 1000;
    private static long MAX = 30 * 60 * 1000;
    private static final int TYPE = 1;
    private static final long RETRY_INTERVAL_MILLIS = 15 * 1000; // 重连时间间隔
    /**
     * Holds the caller's list itself, not a copy, and is used to rebuild mAddressGroup after
     * temporary hosts.
     */
    private List<String> mInitAddressGroup = new ArrayList<String>();
    /**
     * The hosts that index walks through; getUrl reads the entry at index.
     */
    private List<String> mAddressGroup = new ArrayList<String>();
    private List<String> mTempAddressGroup = new ArrayList<String>();
    /**
     * True while temporary hosts from preRetryTempAddress are in use; a persistent failure clears
     * it.
     */
    private boolean isPreRetryTemp = false;
    
    /**
     * Number of extra copies of the base host that enhanceAddressGroup adds when the list holds
     * exactly one host.
     */
    private int retryCountOnlyOneAddress = 0;
    
    // 重连机制-用于计算重连时间
    private int count = 0;
    /**
     * Returned by getTimeout, in milliseconds.
     */
    private int timeout = 30*1000;
    /**
     * Elapsed-realtime moment at which the last scheduled connect is due; the 15-second spacing is
     * measured from it.
     */
    private long connectingTime;
    /**
     * While true, the next close retries the same host, so each host gets two attempts before
     * index moves on.
     */
    private boolean doubleTry = true;
    
    //重连机制-地址列表的index
    private int index;
    
    /**
     * Static, so the test-host override is shared by every instance.
     */
    public static String sIpCustom;
    public static boolean sOutNetIp;


	/**
	 * List order is initial hosts, then the base URL's host and the default host, then disaster
	 * hosts. Example: init [a,b], base host c, default host d and disaster [e] give [a,b,c,d,e].
	 * With a null or empty initial list, mInitAddressGroup stays an empty list.
	 */
	public SwitchServerRetryMode(List<String> initAddressGroup, List<String> disasterAddressGroup, PushImpl impl) {
		super("ws://online.push.example:1028/mobile", impl);
		if (initAddressGroup != null && initAddressGroup.size() > 0) {
			mInitAddressGroup = initAddressGroup;
			mAddressGroup.addAll(initAddressGroup);
		}
		this.enhanceAddressGroup();
		InternalLogUtil.d(TAG, "disaster addressSize : " + (null == disasterAddressGroup ? 0 : disasterAddressGroup.size()));
		if (null != disasterAddressGroup && disasterAddressGroup.size() > 0) {
			mAddressGroup.addAll(disasterAddressGroup);
			for (int i = 0; i < disasterAddressGroup.size(); i++) {
				InternalLogUtil.d(TAG, "disaster address : " + disasterAddressGroup.get(i));
			}
		}
		
		index = 0;
	}
	
	/**
	 * 修正地址以增加重连次数
	 */
	private void enhanceAddressGroup() {
		//根据url中的域名，更新地址列表
		String domain = NetworkUtil.getServerOfUrl(mOriUrl);
		// The contains check keeps the base host from appearing twice when an initial host already
		// matches it.
		if (!mAddressGroup.contains(domain)) {
			mAddressGroup.add(domain);
		}
		//地址列表只有1个的情况下，增加重连次数
		if (mAddressGroup.size() == 1) {
			for (int i = 0; i < retryCountOnlyOneAddress; i++) {
				mAddressGroup.add(domain);
			}
		}
		//追加默认域名作为备用地址
		String domain2 = NetworkUtil.getServerOfUrl("ws://online.push.example/mobile");
		// Skipped when getServerOfUrl yields an empty host.
		if (!TextUtils.isEmpty(domain2) && !mAddressGroup.contains(domain2)) {
			mAddressGroup.add(domain2);
		}

	}

	/**
	 * 重连时临时切入地址
	 *
	 * @param tempAddressGroup ws地址列表
	 */
	public void preRetryTempAddress(List<String> tempAddressGroup) {
		// Temporary hosts come first, then initial hosts not already present, then the enhanced
		// entries; disaster hosts are dropped.
		mAddressGroup.clear();
		mTempAddressGroup = tempAddressGroup;
		mAddressGroup.addAll(mTempAddressGroup);
		if (null != mInitAddressGroup) {
			for (int i = 0; i < mInitAddressGroup.size(); i++) {
				if (!TextUtils.isEmpty(mInitAddressGroup.get(i))) {
					if (!mAddressGroup.contains(mInitAddressGroup.get(i))) {
						mAddressGroup.add(mInitAddressGroup.get(i));
					}
				}
			}
		}
		this.enhanceAddressGroup();
		index = 0;
		isPreRetryTemp = true;
		InternalLogUtil.i(TAG, "preRetryTempAddress : address=" + mAddressGroup);
	}
	
	/**
	 * 清除临时切入重连的地址
	 */
	private void clearTempAddress() {
		InternalLogUtil.i(TAG, "clear temmp address");
		// Restores initial hosts plus the base host only; unlike the constructor it adds neither
		// the default host nor the disaster hosts.
		mAddressGroup.clear();
		mTempAddressGroup = null;
		if (null != mInitAddressGroup && mInitAddressGroup.size() > 0) {
			mAddressGroup.addAll(mInitAddressGroup);
		}
		mAddressGroup.add(NetworkUtil.getServerOfUrl(mOriUrl));
		
		index = 0;
		isPreRetryTemp = false;
	}

	@Override
	public void onClosed(int code, String reason, boolean isio) {

	}

	@Override
	public void onPerClose(int code, String reason, boolean isio,
			Exception exception, long connectDelayInTime) {
		// 仅在状态为3或4时处理
		int status = mPushImpl.getStatus();
		// Reconnect logic runs only for push status 3 or 4; every other status ignores the close.
		if (status != 3
				&& status != 4) {
			return;
		}

		// Auth and offline failures stop retrying through a non-persist FailedState. Code 40002
		// gives FailedState(5, true), which onFailed maps to WaittingState(1, true).
		if (code == 40001 || (exception instanceof OfflineModeException) ||
			(exception instanceof IllegalArgumentException && "token error".equals(exception.getMessage())) ||
				"token error".equals(reason)) {
			mPushImpl.setState(new FailedState(PushErrorClassifier.classifyError(code,reason, isio,exception), false));
			return;
		}
		else if(code == 40002){
			mPushImpl.setState(new FailedState(5, true));
			return;
		}

		// Before retrying, the failing host is reported as unavailable to both address services.
		if (!TextUtils.isEmpty(mCurUrl)) {
			String domain = NetworkUtil.getServerOfUrl(mCurUrl);
			//通知长连的服务器地址不可用
			boolean bSuccess = CommonServiceUtil.setAckWSAddressAvailable(domain, false);
			InternalLogUtil.i(TAG, "setWSAddressAvailable result=" + bSuccess);
			//通知获取长连列表的服务器地址不可用
			bSuccess = CommonServiceUtil.setAckLCAddressAvailable(domain, false);
			InternalLogUtil.i(TAG, "setAckLCAddressAvailable result=" + bSuccess);
		}

		InternalLogUtil.i(TAG, "onPerClose : code=" + code + ", persist=" + persistMode + ", index=" + index);
		
		long connectDelay = 0;
		if (!persistMode) {
			// Example with two hosts, starting at index 0 with doubleTry true: the first close
			// retries host 0, the second moves to host 1, the third retries host 1, and the fourth
			// finds index 1 at the end with doubleTry false, so it sets FailedState(3, true).
			if (index < mAddressGroup.size() - 1 || doubleTry) {
				if (doubleTry) {
					doubleTry = false;
				} else {
					index = index + 1;
					doubleTry = true;
				}
				
				//保证每次重连间隔15秒
				long current = SystemClock.elapsedRealtime();
				// Example: the last connect was due at 100 s and now is 106 s, so the delay is 9 s
				// and connectingTime becomes 115 s.
				if (current - connectingTime < RETRY_INTERVAL_MILLIS) {
					connectDelay = RETRY_INTERVAL_MILLIS - (current - connectingTime);
				}

				mPushImpl.connect(connectDelay);
				InternalLogUtil.i(TAG, "connect 1 delay=" + connectDelay);
				// 记录上一次执行重连的时间
				connectingTime = current + connectDelay;
			} else {
				// 没有备用地址,进入长时间重连模式
				mPushImpl.setState(new FailedState(3, true));
			}
		} else {
			// Same stepping as above, but index resets to 0 before failing so the next persist
			// round starts at the first host.
			if (index < mAddressGroup.size() - 1 || doubleTry) {
				if (doubleTry) {
					doubleTry = false;
				} else {
					index = index + 1;
					doubleTry = true;
				}
				//保证每次重连间隔15秒
				long current = SystemClock.elapsedRealtime();
				if (current - connectingTime < RETRY_INTERVAL_MILLIS) {
					connectDelay = RETRY_INTERVAL_MILLIS - (current - connectingTime);
				}
				mPushImpl.connect(connectDelay);
				InternalLogUtil.i(TAG, "connect persist retry loop : delay=" + connectDelay);
				// 记录上一次执行重连的时间
				connectingTime = current + connectDelay;
			} else {
				// 没有备用地址,进入长时间重连模式
				index = 0;
				mPushImpl.setState(new FailedState(3, true));
			}
		}
	}

	@Override
	public void onWaitting(boolean isDelay) {
		InternalLogUtil.i(TAG, "onWaitting connect=" + isDelay + ", persist=" + persistMode);
		// A non-delay wait does nothing; the connection waits for another trigger.
		if (!isDelay) {
			return;
		}

		// Outside persist mode the reconnect is immediate.
		if (!persistMode) {
			long connectDelay = 0;
			
			mPushImpl.connect(connectDelay);
			InternalLogUtil.i(TAG, "connect 4 delay=" + connectDelay);
			// 记录上一次执行重连的时间
			connectingTime = SystemClock.elapsedRealtime();
		} else {
			// 间隔increaseTime()重连一次
			long connectDelay = this.increaseTime();
			
			mPushImpl.connect(connectDelay);
			InternalLogUtil.i(TAG, "connect 4 delay=" + connectDelay);

			// 记录上一次执行重连的时间
			connectingTime = SystemClock.elapsedRealtime() + connectDelay;
		}
	}

	@Override
	public void onConnected(ConnectedCMDParams params) {
		//通知长连的服务器地址可用
		String domain = NetworkUtil.getServerOfUrl(mCurUrl);
		// Marks the connected host available again in both address services.
		boolean bSuccess = CommonServiceUtil.setAckWSAddressAvailable(domain, true);
		InternalLogUtil.i(TAG, "onConnected setWSAddressAvailable result=" + bSuccess);
		//通知获取长连列表的服务器地址可用
		bSuccess = CommonServiceUtil.setAckLCAddressAvailable(domain, true);
		InternalLogUtil.i(TAG, "onConnected setAckLCAddressAvailable result=" + bSuccess);

		//初始化所有重连机制状态
		index = 0;
		persistMode = false;
		doubleTry = true;
		
		//初始化重连机制
		count = 0;
		//连接成功之后，使用用于长时间连接的QuicklyRetryMode重连机制
		QuicklyRetryMode quicklyRetryMode = new QuicklyRetryMode(mCurUrl, params, mPushImpl);
		mPushImpl.setCurRetryMode(quicklyRetryMode);
		
		//延时发送心跳包
		long time = quicklyRetryMode.getPingPongPolicy().getPingInterval();
		// The first ping is scheduled one ping interval after connecting.
		mPushImpl.delayPing(time);

		//上报用户状态
		if (!mCurUser.equals(userToConnect)) {
			mPushImpl.reportUserState(mCurUser);
		}
	}

	@Override
	public void onFailed(int failedErrorCode, boolean isPersistModel) {
		// Every failure restarts the walk at the first host with two tries.
		index = 0;
		doubleTry = true;
		if (isPersistModel) {
			persistMode = true;
			if (isPreRetryTemp) {
				this.clearTempAddress();
			}
			
			if (failedErrorCode == 5) {
				mPushImpl.setState(new WaittingState(1, true));
			} else {
				mPushImpl.setState(new WaittingState(0, true));
			}
		} else {
			// Non-persist failures map code 4 to action 3, code 2 to action 2, and any other code
			// to action 1.
			int action = 1;
			switch (failedErrorCode) {
				case 4:
					action = 3;
					break;
				case 2:
					action = 2;
					break;
				default:
					break;
			}
			//切到waiting状态，等待可以重连的时机
			mPushImpl.setState(new WaittingState(action, false));
		}
	}

	@Override
	public String getUrlQuery() {
		// Hashtable throws NullPointerException on null values, so every runtime getter used here
		// must return non-null.
		Hashtable<String, Object> quert = new Hashtable<String, Object>();
		quert.put("appid", KGPushAgent.get().config().KUGOU_APP_ID);
		quert.put("chl", KGPushAgent.get().runtime().getChannel());
		quert.put("machine", DeviceInfoMonitor.getModel());
		quert.put("mid", KGPushAgent.get().runtime().getDeviceId());
		quert.put("uuid", KGPushAgent.get().runtime().getUUID());
		quert.put("android_id", KGPushAgent.get().runtime().getAndroidId());

		//认证的id和token
		userToConnect = new UserState(KGPushAgent.get().runtime().getKuGouId(),
				KGPushAgent.get().runtime().getKuGouToken(), mCurUser.userType);
		quert.put("uid", userToConnect.uid);
		// Token fields are sent only for a nonzero uid with a non-empty token.
		if (userToConnect.uid != 0L && !TextUtils.isEmpty(userToConnect.token)) {
			quert.put("utype", userToConnect.userType);
			quert.put("token", userToConnect.token);
			quert.put("syt", KGPushAgent.get().runtime().getWebSocketSyt());
		}

		quert.put("ver", KGPushAgent.get().runtime().getVersion());
		quert.put("_t", String.valueOf((System.currentTimeMillis() / 1000)));
		// The signature covers only the entries put before it, so it must stay the last entry
		// added.
		quert.put("sign", SecureSignShareUtils.signRequest(KGPushAgent.get().config().KUGOU_APP_KEY, quert, null));

		String stringQuery = getQueryFromMap(quert);
		
		return stringQuery;
	}
	
	@Override
	public int getTimeout() {
		return timeout;
	}
	
	@Override
	public String getUrl() {
		String result = null;
		try {
			// The URI is parsed only to take the path from the base URL.
			URI uri = new URI(mOriUrl);
			String path = uri.getPath();
			result = mOriUrl;
			if (index <= mAddressGroup.size() - 1 && !TextUtils.isEmpty(mAddressGroup.get(index))) {
				result = "ws://" + mAddressGroup.get(index) + (TextUtils.isEmpty(path)?"":path);
			}
			
			// In the test environment the host list is ignored: sIpCustom replaces the default
			// test host, and sOutNetIp selects the fixed external address.
			if (mPushImpl.isInTestEnv()) {
				String ip = !TextUtils.isEmpty(sIpCustom) ? sIpCustom : "10.16.4.147";
				String testUrl = String.format("ws://%s:1028/mobile", ip);
				if (SwitchServerRetryMode.sOutNetIp){
					testUrl = "ws://203.0.113.10:8028/mobile";
				}
				if (testUrl.indexOf("?") != -1) {
					String cut = testUrl.substring(
							0, testUrl.indexOf("?"));
					result = cut;
				} else {
					result = testUrl;
				}
				InternalLogUtil.d(TAG, "Websocket in Test url="+result);
			}
			// mCurUrl keeps the full URL with its query; onPerClose and onConnected take the host
			// from it.
			mCurUrl = result + getUrlQuery();
			result = mCurUrl;
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			// A malformed base URL makes getUrl return null.
			return null;
		}
		
		return result;
	}

	@Override
	public void onScreenOnOrOff(boolean isOn) {
		
	}

	@Override
	public void handleException(int status, String errCode,
			Exception exception, long connectDelayInTime) {
		int pushStatus = mPushImpl.getStatus();
		if (pushStatus != 3
				&& pushStatus != 4) {
			return;
		}
		
		int e = status;

		// 以下情况不算异常，只记录日志
		if ((exception == null && (e == 1000 || e == 1005 || e == 40001 || e == 40003))
				|| (exception instanceof OfflineModeException)) {
			InternalLogUtil.i("websocket_push", "retry=" + this.getType() + ", code=" + e + ", error="
					+ (exception == null?exception:exception.getMessage()));
			return;
		}
	}
	
	@Override
	public long increaseTime() {
		long result = 0;
		// Example in minutes: count 0 gives 2, count 1 gives 3, count 2 gives 6, and count 6 gives
		// 38, which is capped to 30. When isOpen() is false the method returns 0 and count stays
		// unchanged; onConnected resets count.
		if (isOpen()) {
			result = MIN + (long) (60 * 1000 * Math.pow(count, 2));
			if (result >= MAX) {
				result = MAX;
			}
			count ++;
		}
		return result;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public void update(UserState newUser) {
		InternalLogUtil.i(TAG, "userid="+newUser.uid);
		// Only stored here; the new user is reported after the next successful connect if it
		// differs from the one used in the URL.
		mCurUser = newUser;
	}
	
}
