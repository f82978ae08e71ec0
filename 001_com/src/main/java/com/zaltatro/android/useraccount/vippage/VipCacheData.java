/*
 * Lazily builds and caches JSON strings returned by VipWebBridge, and hands them out by numeric
 * code through getParamByCode. The constructor starts a background task that fills all three
 * values at once, so later calls usually find them cached. Each value is filled under its own
 * lock, with a check before and after locking, so concurrent callers compute it once. A value
 * found empty is computed again on the next request. getStatusJson separately caches two small
 * status objects.
 */
package com.zaltatro.android.useraccount.vippage;

import android.text.TextUtils;

import com.zaltatro.android.useraccount.webbridge.VipWebBridge;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;

import org.json.JSONObject;

/**
 * 缓存受原webview支持的数据
 */
class VipCacheData {
    private final Object userIdLock = new Object();
    private String userId;
    private final Object channelLock = new Object();
    /**
     * -1 means not loaded yet; getChannelData replaces it with the id from PeriodUtils.
     */
    private int channelId = -1;// 渠道
    private final Object deviceIdLock = new Object();
    private String deviceId;
    private String onlineStatus;
    private String offlineStatus;

    VipCacheData() {
        loadAsync();
    }

    private void loadAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.isDebug) {
                    FeeLogger.start("xtc_VipCacheData");
                }
                // Order here only warms the caches; each getter is independent and can also be
                // filled on demand later.
                getUserId();
                getDeviceId();
                getChannelData();
                if (DebugLog.isDebug) {
                    FeeLogger.end("xtc_VipCacheData", "end");
                }
            }
        });
    }

    private String getChannelData() {
        if (channelId == -1) {
            synchronized (channelLock) {
                if (channelId == -1) {
                    channelId = PeriodUtils.getChannelId();
                }
            }
        }
        // Only the id is cached; the JSON is rebuilt by VipWebBridge on every call.
        return VipWebBridge.getUserInfoJson(channelId);
    }

    private String getUserId() {
        // Empty counts as unset, so an empty string from VipWebBridge is fetched again next time.
        if (TextUtils.isEmpty(userId)) {
            synchronized (userIdLock) {
                if (TextUtils.isEmpty(userId)) {
                    userId = VipWebBridge.getMusicFeeConfigJson(KGCommonApplication.getContext());
                }
            }
        }
        return userId;
    }

    private String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            synchronized (deviceIdLock) {
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = VipWebBridge.getMobileInfoJson(KGCommonApplication.getContext());
                }
            }
        }
        return deviceId;
    }

    /**
     * interrupt true yields {"status":0} and false yields {"status":1}. Each string is built once
     * and reused; a JSON failure leaves an empty string, which the next call rebuilds.
     */
    String getStatusJson(boolean interrupt) {
        if (interrupt) {
            if (TextUtils.isEmpty(onlineStatus)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 0);
                    onlineStatus = jsonObject.toString();
                } catch (Exception e) {
                    onlineStatus = "";
                }
            }
            return onlineStatus;
        } else {
            if (TextUtils.isEmpty(offlineStatus)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 1);
                    offlineStatus = jsonObject.toString();
                } catch (Exception e) {
                    offlineStatus = "";
                }
            }
            return offlineStatus;
        }
    }

    /**
     * Codes 101, 122 and 124 select the three cached values; any other code returns an empty
     * string.
     */
    String getParamByCode(int code) {
        String string = "";
        switch (code) {
            case 101:
                return getChannelData();
            case 122:
                return getUserId();
            case 124:
                return getDeviceId();
            default:
                return string;
        }
    }
}
