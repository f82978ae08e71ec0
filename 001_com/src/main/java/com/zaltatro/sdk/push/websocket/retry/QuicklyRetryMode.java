/*
 * Reconnects quickly to one push server URL and hands over to SwitchServerRetryMode when repeated
 * attempts fail. onPerClose sorts each close. Token and offline errors go to FailedState. Other
 * failures are retried with a backoff of faildCount times 10 seconds, until 3 attempts or a
 * 40-second window from the first retry. After that it sets a QuicklyFailedState.
 * onQuicklyRetryFailed turns a quick-fail code into either a wait with the page cleared or a
 * switch to server-switch mode. onConnected resets the counters and feeds server ping limits into
 * PingPongPolicy. getUrlQuery builds a signed query and records userToConnect, which onConnected
 * compares with the current user.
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
import com.zaltatro.sdk.push.websocket.protocol.PingPongPolicy;
import com.zaltatro.sdk.push.websocket.protocol.exception.HeartbeatNoResponseException;
import com.zaltatro.sdk.push.websocket.protocol.exception.InvalidStateException;
import com.zaltatro.sdk.push.websocket.protocol.exception.OfflineModeException;
import com.zaltatro.sdk.push.websocket.protocol.exception.SchduleTimeoutException;
import com.zaltatro.sdk.push.websocket.protocol.exception.ServerException;
import com.zaltatro.sdk.push.websocket.protocol.exception.SwitchServerException;
import com.zaltatro.sdk.push.websocket.retry.event.UserState;
import com.zaltatro.sdk.push.websocket.utils.CommonServiceUtil;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.util.Hashtable;
import java.util.List;

public class QuicklyRetryMode extends AbstractRetryMode {
    /**
     * Codes given to QuicklyFailedState and handled by onQuicklyRetryFailed: page abandon clears
     * the page and waits, while CODE_40 and CODE_NORMAL switch servers.
     */
    public static class QuickFailCode{
        public static final int CODE_PAGE_ABANDON = 0;
        public static final int CODE_40 = 1;
        public static final int CODE_NORMAL = 2;
        public static final int CODE_FORCE = 3;
    }

    private static final String TAG = "QuicklyRetryMode";
    private static final int TYPE = 2;
    /**
     * Sentinel meaning no server page is held; getUrlQuery then leaves out the page parameter.
     */
    public static final int PAGE_INVALID = -1;

    private PingPongPolicy mPingPongPolicy;
    /**
     * elapsedRealtime of the first reconnect after a success; the 40-second quick-retry window is
     * measured from it, and onConnected zeroes it.
     */
    private long mFirstRetryTime;
    /**
     * Time of the last connect attempt, or of the planned one when onPerClose schedules a delayed
     * connect, so it may lie in the future.
     */
    private long mLastConnectTime;
    /**
     * Attempts since the last success; it sets the backoff interval and ends quick retry at 3.
     */
    private int faildCount = 0;
    /**
     * True until a quick failure is handled; it enables the 40-second window and picks CODE_40
     * over CODE_NORMAL.
     */
    private boolean is40Valid = true;
    /**
     * Page value from the server, sent back on reconnect so the session can resume.
     */
    private int mPage = PAGE_INVALID;

    /**
     * mCurUrl starts as the given URL, so the current host can be marked unavailable before getUrl
     * has rebuilt it.
     */
    public QuicklyRetryMode(String url, ConnectedCMDParams params, PushImpl pushImpl) {
        super(url,pushImpl);
        mCurUrl = url;
        mPage = params.page;
        mPingPongPolicy = new PingPongPolicy(params, NetworkUtil.getServerOfUrl(mOriUrl));
    }

    public void updatePage(int page){
        this.mPage = page;
    }

    @Override
    public void onClosed(int status, String reason, boolean isRemote) {
        // Dropping the page means the next query is built without it.
        mPage = PAGE_INVALID;
    }

    @Override
    public void onWaitting(boolean hasNetwork) {
        InternalLogUtil.i(TAG, "onWaitting connect=" + hasNetwork+", persist="+persistMode);
        if (hasNetwork && !persistMode) {
            InternalLogUtil.i(TAG, "connect 3");
            if (faildCount == 0) {
                InternalLogUtil.i(TAG, "PING 超时  或者  40s快速重试第一次重连  或者 PAGE无效");
                mFirstRetryTime = SystemClock.elapsedRealtime();
                mLastConnectTime = mFirstRetryTime;
                mPushImpl.connect(0);
                faildCount++;
                InternalLogUtil.i(TAG, "firstRetryTime=" + mFirstRetryTime);
            } else {
                InternalLogUtil.i(TAG, "CONNECT 超时 或者 PAGE无效");
                mPushImpl.connect(0);
                InternalLogUtil.i(TAG, "lastRetryTime=" + mLastConnectTime);
            }
        }
    }


    @Override
    public void onConnected(ConnectedCMDParams params) {
        // Reset so the next failure sequence starts a fresh window and attempt count.
        faildCount = 0;
        is40Valid = true;
        mLastConnectTime = 0;
        mFirstRetryTime = 0;
        mPage = params.page;

        mPingPongPolicy.onConnected(params.min, params.max, params.suggest, params.reset);
        // The first ping waits for the interval the policy derived from the server's min, max,
        // suggest and reset values.
        mPushImpl.delayPing(mPingPongPolicy.getPingInterval());

        // userToConnect is the user the URL was built for; if update changed mCurUser since then,
        // the current user is reported to the server.
        if (!mCurUser.equals(userToConnect)) {
            mPushImpl.reportUserState(mCurUser);
        }
    }

    public void onPong() {
        mPingPongPolicy.onPong();
    }

    public int getPage(){
        return mPage;
    }

    @Override
    public void onScreenOnOrOff(boolean screenOn) {
        mPingPongPolicy.onScreenOnOrOff(screenOn);
    }

    public void onQuicklyRetryFailed(int code, List<String> servers) {
        InternalLogUtil.i(TAG, "onQuicklyRetryFailed : code=" + code + ", faildCount=" + faildCount + ", is40Valid=" + is40Valid);
        // Cleared first, so until the next onConnected the 40-second window no longer applies and
        // exhaustion reports CODE_NORMAL; codes without a case, such as CODE_FORCE, only clear
        // this flag.
        is40Valid = false;
        switch (code) {
            case QuickFailCode.CODE_PAGE_ABANDON:
                mPage = PAGE_INVALID;
                mPushImpl.setState(new WaittingState(0, true));
                break;
            case QuickFailCode.CODE_40:
            case QuickFailCode.CODE_NORMAL:
                boolean hasServers = !(servers == null || servers.size()<=0);
                // Without server hints, the current host is marked unavailable in both the WS and
                // LC address lists before the switch mode reads them.
                if(!hasServers && !TextUtils.isEmpty(mCurUrl)){
                    InternalLogUtil.i(TAG, "setWSAddressAvailable result="+ CommonServiceUtil.setAckWSAddressAvailable(NetworkUtil.getServerOfUrl(mCurUrl), false));
                    InternalLogUtil.i(TAG, "setAckLCAddressAvailable result="+CommonServiceUtil.setAckLCAddressAvailable(NetworkUtil.getServerOfUrl(mCurUrl), false));
                }
                AbstractRetryMode switchServerMode = new SwitchServerRetryMode(
                        CommonServiceUtil.getAckWSAddress(),
                        CommonServiceUtil.getAckLCAddress(), mPushImpl);
                // Server-supplied addresses are loaded as temporary targets to try first.
                if(hasServers){
                    ((SwitchServerRetryMode)switchServerMode).preRetryTempAddress(servers);
                }
                mPushImpl.setCurRetryMode(switchServerMode);
                mPushImpl.setState(new WaittingState(0, true));
                break;
        }
    }

    @Override
    public void onFailed(int code, boolean hasNetWork) {
        InternalLogUtil.i(TAG, "onFailed : enableRetry=" + hasNetWork);
        mPage = PAGE_INVALID;
        faildCount = 0;
        if (hasNetWork) {
            mPushImpl.setState(new WaittingState(0, true));
        } else {
            int failedCode = 1;
            switch (code){
                case 2:
                    failedCode = 2;
                    break;
                case 4:
                    failedCode = 3;
                    break;
            }
            mPushImpl.setState(new WaittingState(failedCode, false));
        }
    }

    public PingPongPolicy getPingPongPolicy() {
        return mPingPongPolicy;
    }

    @Override
    public void handleException(int code, String reason, Exception e, long aliveTime) {
    }


    @Override
    public void onPerClose(int code, String reason, boolean isRemote, Exception e, long aliveTime) {
        int currentState = mPushImpl.getStatus();
        if(!(currentState == 3 ||currentState == 4)){
            return;
        }
        // custom command code, offline mode or token error
        if (code == 40001
                || e instanceof OfflineModeException
                || (e instanceof IllegalArgumentException && "token error".equals(e.getMessage()))
                || "token error".equals(reason)) {
            mPushImpl.setState(new FailedState(PushErrorClassifier.classifyError(code, reason, isRemote, e), false));
            return;
        }

        // A normal close (1000) whose reason is "502" ends quick retry with CODE_40.
        if(code == 1000 && "502".equals(reason)){
            mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_40));
            return;
        }

        // Every status 4 path returns here. A switch exception carrying servers hands them on. An
        // empty list falls through to the checks below.
        if(4 == mPushImpl.getStatus()){
            boolean isSwitchException = (e instanceof SwitchServerException);
            if(isSwitchException){
                List<String> servers = ((SwitchServerException) e).getServers();
                boolean hasServer = !(servers == null || servers.size() <=0);
                if(hasServer){
                    mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_40, servers));
                    return;
                }
            }

            // A schedule timeout abandons the page only when its type is 0; other types set no
            // state.
            if (e instanceof SchduleTimeoutException) {
                long type = ((SchduleTimeoutException) e).getType();
                if (type == 0) {
                    mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_PAGE_ABANDON));
                }
            } else {
                // The page is abandoned if none is held or the connection outlived max ping
                // interval plus 10 s. For example, with a max of 60000 and aliveTime 75000, 75000
                // > 70000, so the page is abandoned.
                if (mPage == PAGE_INVALID || aliveTime > getPingPongPolicy().maxPingInterval() + 10 * 1000) {
                    mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_PAGE_ABANDON));
                } else {
                    mPushImpl.setState(new WaittingState(0, true));
                }
                // For any exception other than these four kinds, the ping policy is told a ping
                // timed out.
                if(!(e instanceof HeartbeatNoResponseException) && !(e instanceof ServerException)
                        && !(e instanceof InvalidStateException)
                        && !isSwitchException
                  ){
                    mPingPongPolicy.onTimeout();
                }
            }
            return;
        }

        if(code == 40003){
            mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_40));
            return;
        }

        if(code == 40002){
            mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_40));
            return;
        }

        InternalLogUtil.i(TAG, "onPerClose : code=" + code + ", persist=" + persistMode + ", is40Valid=" + is40Valid + ", faildCount=" + faildCount+", lastConnectTime="+mLastConnectTime);

        // Quick retry stops once 40 s have passed since the first retry while is40Valid holds, or
        // after 3 attempts. is40Valid picks CODE_40 or CODE_NORMAL.
        if ((is40Valid && SystemClock.elapsedRealtime() - mFirstRetryTime > 40 * 1000) || faildCount >= 3) {
            if (is40Valid) {
                mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_40));
            } else {
                mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_NORMAL));
            }
            return;
        }

        InternalLogUtil.i(TAG, "connect 1");
        // The backoff grows 10 s per attempt. For example, faildCount 2 with 25 s since the last
        // connect gives interval 20000 < delay 25000, so it connects now.
        long intervalTime = faildCount * 10 * 1000;
        long delayTime = SystemClock.elapsedRealtime() - mLastConnectTime;
        if (intervalTime < delayTime) {
            mPushImpl.connect(0);
            faildCount++;
            mLastConnectTime = SystemClock.elapsedRealtime();
            return;
        }
        // Otherwise this is the planned attempt time. For example, faildCount 1 with 4 s elapsed
        // plans now plus 6000 ms, and the window is re-checked against that planned time.
        mLastConnectTime = SystemClock.elapsedRealtime()+intervalTime - delayTime;
        // An attempt that would land past the 40-second window, or a fourth attempt, ends quick
        // retry instead of being scheduled.
        if ((is40Valid && (mLastConnectTime - mFirstRetryTime > 40 * 1000)) || faildCount >= 3) {
            if (is40Valid) {
                mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_40));
            } else {
                mPushImpl.setState(new QuicklyFailedState(QuickFailCode.CODE_NORMAL));
            }
            return;
        }


        mPushImpl.connect(intervalTime - delayTime);
        faildCount++;
    }

    @Override
    public int getTimeout() {
        return 10 * 1000;
    }

    @Override
    public String getUrl() {
        // Each call rebuilds the query with a fresh timestamp and signature and stores the result
        // in mCurUrl.
        return mCurUrl = mOriUrl + getUrlQuery();
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    protected String getUrlQuery() {

        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        hashtable.put("appid", KGPushAgent.get().config().KUGOU_APP_ID);
        hashtable.put("chl", KGPushAgent.get().runtime().getChannel());
        hashtable.put("machine", DeviceInfoMonitor.getModel());
        hashtable.put("mid", KGPushAgent.get().runtime().getDeviceId());
        hashtable.put("uuid", KGPushAgent.get().runtime().getUUID());
        hashtable.put("android_id", KGPushAgent.get().runtime().getAndroidId());

        userToConnect = new UserState(KGPushAgent.get().runtime().getKuGouId(), KGPushAgent.get().runtime().getKuGouToken(), mCurUser.userType);
        // uid is always sent, even 0; utype, token and syt are added only for a nonzero uid with a
        // non-empty token.
        hashtable.put("uid", userToConnect.uid);
        if (!(userToConnect.uid == 0 || TextUtils.isEmpty(userToConnect.token)) ) {
            hashtable.put("utype", userToConnect.userType);
            hashtable.put("token", userToConnect.token);
            hashtable.put("syt", KGPushAgent.get().runtime().getWebSocketSyt());
        }
        if(mPage != PAGE_INVALID){
            hashtable.put("page", mPage);
        }
        hashtable.put("ver", KGPushAgent.get().runtime().getVersion());
        // Timestamp in whole seconds.
        hashtable.put("_t",
                String.valueOf(System.currentTimeMillis() / 1000));
        // The signature covers every parameter added so far with the app key; sign is added after
        // signing, so it is not part of its own input.
        String sign = SecureSignShareUtils.signRequest(KGPushAgent.get().config().KUGOU_APP_KEY, hashtable, null);
        hashtable.put("sign", sign);

        String urlQuery = getQueryFromMap(hashtable);
        return urlQuery;
    }

    @Override
    public void update(UserState userState) {
        InternalLogUtil.i(TAG, "userid="+userState.uid);
        mCurUser = userState;
    }

}
