/*
 * Runnable statistics sender. run checks the network mode, connectivity and a cached sendable
 * verdict, prepares the request once, checks the URL and sends through StatisticsRequest. Each
 * early exit and any caught exception ends in reportFailure, and a non-null body passed to
 * setContent goes to handleResponse. The prepare flag, the cached verdict and the failure count
 * persist across runs of one instance until reset clears them.
 */
package com.zaltatro.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.cscc.CsccConfig;
import com.zaltatro.common.statistics.cscc.CsccSwitch;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import org.apache.http.Header;

public abstract class StatisticsSender extends StatisticsRequest implements Runnable {

    protected final String sourceName = "StatisticsNew";

    protected Context context;

    /**
     * Counts failures only under upload method 2, where it delays onError until the second
     * failure.
     */
    private int failureCount = 0;

    /** 是否已经获取过是否上报信息，本次上报中保持一致 */
    private Boolean cachedCanSend = null;

    /** Whether prepare() has run; guarded by prepareLock and cleared only by reset(). */
    private boolean hasSent = false;
    private final Object prepareLock = new Object();

    protected boolean enabled = true;

    protected StatisticsSender(Context context) {
        this.context = context;
        // Every sender starts with the device uuid in params; a null uuid would make Hashtable.put
        // throw.
        this.params.put("uuid", CommonSettingPrefs.getInstance().getUuid());
    }

    /**
     * 在此方法中确认上报地址
     */
    public abstract void prepare();

    /** The request method, GET or POST, that a request names. */
    public abstract String getMethod();

    @Override
    public String getRequestType() {
        return getMethod();
    }

    /**
     * 对收集到的数据进行校验
     *
     * @return 数据没有问题返回true；否则返回false
     */
    public abstract boolean checkSendable();

    /**
     * 处理服务器返回
     */
    public abstract void handleResponse(byte[] response);

    /**
     * 处理执行错误
     */
    public abstract void onError(String message);

    @Override
    public String getRequestModuleName() {
        return "Statistics";
    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.textChecker;
    }

    @Override
    public void setContent(byte[] response) {
        // A null body counts as a server failure rather than as an empty response.
        if (response != null) {
            handleResponse(response);
        } else {
            reportFailure("server error");
        }
    }

    @Override
    public void onResponseBody(int errorCode, String errorMessage, int statusCode, byte[] responseBody) {}

    @Override
    public void onResponseHeaders(int errorCode, String errorMessage, int statusCode, Header[] responseBody) {}

    /**
     * 获取网络配置
     */
    protected boolean isOffline() {
        return false;
    }

    @Override
    protected boolean shouldDisableOffline() {
        // With the default isOffline this is false. When a subclass overrides isOffline, the
        // executor's offline flag is also set only outside online mode and only with the config
        // switch on.
        return isOffline() && !isRestricted()
                && ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamSendKpiOperatorOnlyWifiNet);
    }

    /***
     * Whether the network may be used (not offline mode off Wi-Fi).
     */
    protected boolean isRestricted() {
        return BackgroundServiceUtil.isOnlineMode();
    }

    /**
     * 报错
     */
    public void reportFailure(String errorMsg) {
        // Example under method 2: the first failure is swallowed, and the second and each later
        // failure call onError; any other method calls onError on every failure.
        if (CsccConfig.getUploadMethod(getConfigKey()) != 2) {
            onError(errorMsg);
        } else {
            boolean resend = false;

            // The increment and the check share the lock that reset uses, so concurrent failures
            // each count once.
            synchronized (this) {
                failureCount++;

                if (failureCount >= 2) {
                    resend = true;
                }
            }

            if (resend) {
                onError(errorMsg);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True for reports that must not wait behind the queued ones, such as crash and startup
     * records sent while the process may be about to end.
     */
    protected boolean shouldSendImmediately() {
        return false;
    }

    /**
     * Whether a request relayed through the CSCC channel waits for the server's answer (which
     * then reaches setContent and handleResponse). True unless a sender overrides it.
     */
    public boolean isNeedResponse() {
        return true;
    }

    /**
     * Lets this instance be sent again: prepare() and checkSendable() run anew on the next run,
     * and the failure count starts over. Subclasses that keep their own send guards clear them
     * in an override.
     */
    public void reset() {
        synchronized (this) {
            cachedCanSend = null;
            failureCount = 0;
        }
        synchronized (prepareLock) {
            hasSent = false;
        }
    }

    /**
     * 本次是否可上报
     */
    public boolean isSendAllowed() {
        // checkSendable runs at most once until reset, and its answer is reused by later runs; if
        // it throws, the cache stays null and the next call tries again.
        if (cachedCanSend == null) {
            synchronized (this) {
                if (cachedCanSend == null) {
                    cachedCanSend = checkSendable();
                }
            }
        }

        return cachedCanSend;
    }

    /**
     * 本次上报只准备一次
     */
    public void prepareOnce() {
        // prepare runs once per instance until reset; if it throws, hasSent stays false and the
        // next run prepares again.
        synchronized (prepareLock) {
            if (hasSent) {
                return;
            }
            // 准备上报
            prepare();
            hasSent = true;
        }
    }

    private int getConfigValue() {
        ConfigKey key = getConfigKey();
        // A missing config key gives 0, which is then what CsccSwitch.isOpen checks when deciding
        // whether to report an exception.
        if (key != null) {
            return CsccSwitch.getInstance().getValue(key.value);
        }
        return 0;
    }

    /**
     * 上报时需要判断的配置项
     */
    public abstract ConfigKey getConfigKey();

    @Override
    public void run() {
        // Proceeds only if isOffline or isRestricted is true; with the defaults that means only in
        // online mode, otherwise the run fails as offline.
        if (!isOffline() && !isRestricted()) {
            reportFailure("offline");
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("XYZXYZ mContext" + context);
        }
        if (DebugLog.isDebug) {
            DebugLog.d("XYZXYZ Thread" + toString());
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            reportFailure("network error");
            return;
        }
        if (!isSendAllowed()) {
            reportFailure("can't send");
            return;
        }

        // Read before the try so the catch can decide whether to report the exception.
        int value = getConfigValue();
        try {
            // 准备上报
            prepareOnce();
            // 执行上报操作
            if (TextUtils.isEmpty(getUrl())) {
                reportFailure("url illegal");
                return;
            }
            sendRequest();
        } catch (Exception e) {
            // Any exception from prepare or the send ends as a server error; the exception itself
            // is reported only when the switch value is open.
            if (CsccSwitch.isOpen(value)) {
                ErrorReporter.report(e);
            }
            reportFailure("server error");
        }
    }

    /**
     * 获取网络类型编号
     *
     */
    protected String mapNetworkType(String netType) {// 1 gprs 2 wifi 3 3g 4 4g
        // Matching is exact and case-sensitive: null or an unknown name such as "WIFI" falls
        // through to "5", and "nonetwork" maps to "6".
        String type = "5";

        if ("2G".equals(netType)) {
            type = "1";
        } else if ("wifi".equals(netType)) {
            type = "2";
        } else if ("3G".equals(netType)) {
            type = "3";
        } else if ("4G".equals(netType)) {
            type = "4";
        } else if ("nonetwork".equals(netType)) {
            type = "6";
        }

        return type;
    }

    /**
     * 获取用户信息数据
     *
     */
    protected String buildExtraParams() {
        // Builds a three-digit code from the Unicom user flag, the VIP relation and the logged-in
        // flag. E.g. a logged-in Unicom user with VIP time left at level 2 gives "131"; a VIP
        // level outside 1 to 4 gives a middle "1", and no VIP time gives a middle "0".
        String userType = "";
        String userRelationUnicom = "";

        boolean isCUCC = UnicomProxyHelper.isUnicomUser();
        userType = userType + (isCUCC ? "1" : "0");

        if (UserVipHelper.getVipTime() > 0) {
            switch (UserVipHelper.getVipLevel()) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    userRelationUnicom = "3";
                    break;
                }
                default: {
                    userRelationUnicom = "1";
                    break;
                }
            }
        } else {
            userRelationUnicom = "0";
        }
        userType = userType + String.valueOf(userRelationUnicom);

        userType = userType + (UserVipHelper.hasLoginUser() ? "1" : "0");
        return userType;
    }
}
