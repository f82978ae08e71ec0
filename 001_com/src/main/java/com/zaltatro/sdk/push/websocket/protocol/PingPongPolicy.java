/*
 * Picks a heartbeat interval in seconds by binary search between a lower and an upper bound. The
 * bounds and a suggested start come from ConnectedCMDParams, and later from onConnected; zero
 * fields fall back to 240, 10 and 60. Each onPong raises the lower bound to the current value and
 * tries the midpoint, and each onTimeout lowers the upper bound. Once the bounds are within 1 of
 * each other, the value is marked stable and saved in SharedPreferences under network name plus
 * server, and a later instance starts from it. Screen changes switch between the probe value and
 * the maximum, and getPingInterval reports milliseconds.
 */
package com.zaltatro.sdk.push.websocket.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.external.base.push.service.InternalLogUtil;
import com.zaltatro.sdk.external.base.push.service.util.NetworkUtil;

public class PingPongPolicy {

    private static final String PING_INTERVAL = "ping-interval";
    private static final String TAG = "PingPongPolicy";

    // 默认最大心跳（秒）
    public static final int PING_DELAY_MAX = 240;

    // 默认最小心跳（秒）
    public static final int PING_DELAY_MIN = 10;

    // 默认建议心跳（秒）
    private static final int PING_DELAY_SUGGEST = 60;

    // 探测区间上限
    private int mPingDelayMax = PING_DELAY_MAX;

    // 我们期望值
    private int mPingDelaySuggest = PING_DELAY_SUGGEST;

    // 探测区间下限
    private int mPingDelayMin = PING_DELAY_MIN;

    // 真实使用值
    private int mPingInterval;
    // 是否稳定，采用二分法寻找稳定的值
    private boolean isStable;
    // 当前网络设备灭屏
    private boolean isSleeping;
    /**
     * Set when the screen turns on and cleared when it turns off; onTimeout uses it to ignore one
     * timeout after waking.
     */
    private boolean hasSleeped;
    // 稳定网络下，超时次数
    private int stableFailedCount;
    /**
     * The network name and server are fixed at construction and together form the preference key
     * for the stored stable value.
     */
    private String curNetworkName;
    private String curServer;
    /**
     * The latest server-given or default bounds; every reset and fallback reads from it.
     */
    private PingIntervalData mData;

    public PingPongPolicy(ConnectedCMDParams params, String currentServer) {

        curServer = currentServer;
        curNetworkName = NetworkUtil.getCurrentNetworkName(KGPushAgent.get().getApplication());

        InternalLogUtil.d(TAG, "new PingPongPolicy params=" + params + ", server=" + currentServer);

        // The constructor takes arguments in the order max, min, suggest.
        this.mData = new PingIntervalData(params.max != 0 ? params.max : PING_DELAY_MAX,
                        params.min != 0 ? params.min : PING_DELAY_MIN,
                        params.suggest != 0 ? params.suggest : PING_DELAY_SUGGEST);

        // With reset, probing restarts from mData and the stored value is cleared; otherwise
        // probing starts from the stored stable value, or from mData.suggest when none is stored.
        if (params.reset) {
            reset();
        }
        else {
            mPingDelayMin = mData.min;
            mPingDelayMax = mData.max;

            int stable = getStablePingInterval(curNetworkName, curServer);
            mPingDelaySuggest = (stable == 0 ? mData.suggest : stable);
            setPingInterval(mPingDelaySuggest);
        }
    }

    /**
     * 获取最大值
     */
    public long maxPingInterval() {
        // Converts seconds to milliseconds, for example 240 to 240000.
        return null != mData ? mData.max * 1000 : -1;
    }

    public void onScreenOnOrOff(boolean isOn) {
        InternalLogUtil.d(TAG, "screen isOn=" + isOn);
        if (isOn) {
            this.isSleeping = false;
            this.hasSleeped = true;
            setPingInterval(mPingDelaySuggest);
        } else {
            this.isSleeping = true;
            this.hasSleeped = false;
            // While the screen is off, the maximum interval is used, and onPong and onTimeout stop
            // probing.
            setPingInterval(mData.max);
        }
    }

    public void onConnected(int min1, int max1, int sug1, boolean reset1) {
        InternalLogUtil.d(TAG, "connected : min=" + min1 + ", max=" + max1 + ", suggest=" + sug1 + ", reset=" + reset1);

        int max = (max1 == 0 ? PING_DELAY_MAX : max1);
        int min = (min1 == 0 ? PING_DELAY_MIN : min1);
        int sug = (sug1 == 0 ? PING_DELAY_SUGGEST : sug1);

        PingIntervalData lastData = new PingIntervalData(max, min, sug);

        // Identical values keep the current search state; different values restart the bounds and
        // clear stability.
        if (!this.mData.equals(lastData)) {
            this.mData = lastData;

            mPingDelayMin = mData.min;
            mPingDelayMax = mData.max;

            int stable = getStablePingInterval(this.curNetworkName, curServer);
            mPingDelaySuggest = (stable == 0 ? mData.suggest : stable);

            setPingInterval(mPingDelaySuggest);

            this.isStable = false;
            this.stableFailedCount = 0;
        }

        // This runs after the possible update, so reset uses the new mData.
        if (reset1) {
            reset();
        }
    }

    public void onPong() {
        InternalLogUtil.d(TAG, "onPong isStable=" + isStable
                + ", min=" + this.mPingDelayMin + ", max=" + this.mPingDelayMax + ", suggest=" + this.mPingDelaySuggest);

        // Any pong clears the run of timeouts counted in the stable state.
        stableFailedCount = 0;

        // 已稳定或灭屏时，不采取任何措施。
        if (this.isStable || this.isSleeping) {
            return;
        }

        //　到达成功门限后，则记录稳定值
        if (this.mPingDelayMax - this.mPingDelayMin <= 1) {
            this.isStable = true;
            setStablePingInterval(this.curNetworkName, curServer, mPingDelaySuggest);
            setPingInterval(mPingDelaySuggest);
            return;
        }

        // For example, with min 10, max 240 and suggest 60, a pong gives min 60 and suggest 150,
        // and a further pong gives min 150 and suggest 195.
        this.mPingDelayMin = mPingDelaySuggest;
        this.mPingDelaySuggest = (this.mPingDelayMax + this.mPingDelayMin) / 2;
        setPingInterval(this.mPingDelaySuggest);
    }

    // 重新进入探测
    public void reset() {
        InternalLogUtil.d(TAG, "reset");
        this.mPingDelayMin = mData.min;
        this.mPingDelayMax = mData.max;
        this.mPingDelaySuggest = mData.suggest;
        setPingInterval(mPingDelaySuggest);
        this.isStable = false;
        this.stableFailedCount = 0;
        // Storing 0 makes getStablePingInterval report no value, so the next start falls back to
        // mData.suggest.
        setStablePingInterval(this.curNetworkName, curServer, 0);
    }

    public void onTimeout() {

        InternalLogUtil.d(TAG, "onTimeout stable=" + isStable
                +", min=" + this.mPingDelayMin + ", max=" + this.mPingDelayMax + ", suggest=" + this.mPingDelaySuggest);
        InternalLogUtil.d(TAG, "onTimeout sleeping=" + isSleeping + ", hasSleeped=" + hasSleeped);

        // The first timeout after the screen turns on is ignored and only clears the flag.
        if (!this.isSleeping && this.hasSleeped) {
            this.hasSleeped = false;
            return;
        }

        if (this.isSleeping) {
            setPingInterval(this.mData.max);
            return;
        }

        // 不大于服务器提供的最小值
        if (mPingDelaySuggest <= this.mData.min) {
            this.isStable = true;
            this.stableFailedCount = 0;
            setPingInterval(this.mData.suggest);
            return;
        }

        // 稳定状态下连续超时，则当作网络恶化，重新进行探测
        if (this.isStable) {
            this.stableFailedCount++;
            // 连续三次失败，使用默认值进入正常的探测流程
            if (this.stableFailedCount >= 3) {
                this.isStable = false;
                this.stableFailedCount = 0;
                this.mPingDelayMax = mData.max;
                this.mPingDelayMin = mData.min;
                InternalLogUtil.d(TAG, "stable=true, fail=3 : ping delay=" + mPingDelaySuggest);
                setPingInterval(mPingDelaySuggest);
            }
            return;
        } else {
            this.isStable = false;

            // If the bounds have already met, the search restarts downward from the server
            // minimum; for example, suggest 150 with min 10 gives 80.
            if (this.mPingDelayMax - this.mPingDelayMin <= 1) {
                // 探测最小值
                this.mPingDelayMax = mPingDelaySuggest;
                this.mPingDelayMin = this.mData.min;
                this.mPingDelaySuggest = (this.mPingDelayMax + this.mPingDelayMin) / 2;
                InternalLogUtil.d(TAG, "stable=false, <=1 : ping delay=" + mPingDelaySuggest);
                setPingInterval(mPingDelaySuggest);
                return;
            }

            // For example, with min 60, max 240 and suggest 150, a timeout gives max 150 and
            // suggest 105.
            this.mPingDelayMax = mPingDelaySuggest;
            this.mPingDelaySuggest = (this.mPingDelayMax + this.mPingDelayMin) / 2;
            setPingInterval(mPingDelaySuggest);
        }
    }

    /**
     * Takes seconds and does no range check; getPingInterval converts to milliseconds.
     */
    public void setPingInterval(int interval) {
        this.mPingInterval = interval;
    }

    public long getPingInterval() {
        return (mPingInterval * 1000);
    }

    private void setStablePingInterval(String net, String server, int ping) {
        InternalLogUtil.d(TAG, "set pref : networkName=" + net + ", server=" + server + ", interval=" + ping);
        SharedPreferences pref = KGPushAgent.get().getApplication().getSharedPreferences(PING_INTERVAL, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The key is the plain concatenation of network name and server; commit writes
        // synchronously.
        editor.putInt(net + server, ping);
        editor.commit();
    }

    private int getStablePingInterval(String net, String server) {
        // Returns 0 only when both parts are empty; otherwise a missing key also yields 0 through
        // the getInt default.
        if (TextUtils.isEmpty(net) && TextUtils.isEmpty(server)) {
            return 0;
        }
        SharedPreferences pref = KGPushAgent.get().getApplication().getSharedPreferences(PING_INTERVAL, Context
                .MODE_PRIVATE);
        int ping = pref.getInt(net + server, 0);

        InternalLogUtil.d(TAG, "get pref : networkName=" + net + ", server=" + server + ", interval=" + ping);

        return ping;
    }

    /**
     * Non-static inner class; onConnected relies on equals, which compares all three fields, to
     * detect changed bounds.
     */
    public class PingIntervalData {
        int max;
        int min;
        int suggest;

        public PingIntervalData(int max, int min, int suggest) {
            this.max = max;
            this.min = min;
            this.suggest = suggest;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PingIntervalData data = (PingIntervalData) o;

            if (max != data.max) return false;
            if (min != data.min) return false;
            return suggest == data.suggest;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

    }
}
