/*
 * Gates network requests on the regional IP check and limits how often the check endpoint is
 * called. checkAfterLocate stores the caller's request and runs doCheck. doCheck skips requests
 * that are not IpCheckedRequest unless forced, queries IpCheckRequest at most once per second
 * while no stored result is marked, and maps the outcome to a state. A blocked state broadcasts a
 * tip and throws IllegalStateException. The singleton's request and check time are shared by all
 * callers, and the query runs under a lock on RequestExecutor2.class.
 */
package com.zaltatro.common.network.ipcheck;

import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ProxyException;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.request.IpCheckedRequest;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.crash.CrashHandler;

/**
 * IP检测管理者，控制检测的频率
 */
public class IpCheckManager {

    private boolean checkEnabled = true;

    private static volatile IpCheckManager instance;

    /**
     * Nanosecond time of the last check that returned code 0; zero means none yet, which lets the
     * next call through.
     */
    private long lastCheckTime;

    /**
     * Shared by all callers: doCheck tests and tips against whichever request was stored last.
     */
    private NetworkRequest2 request;
    private static Object lock = new Object();
    private String lastIp = "", lastRegion = "";

    private IpCheckManager() {

    }

    /**
     * Double-checked creation; the volatile field lets threads that skip the lock see a fully
     * built instance.
     */
    public static IpCheckManager getInstance() {
        if (instance == null) {
            synchronized (IpCheckManager.class) {
                if (instance == null) {
                    instance = new IpCheckManager();
                }
            }
        }
        return instance;
    }

    /**
     * Propagates the IllegalStateException from doCheck when the check leaves the caller blocked.
     */
    public void checkAfterLocate(NetworkRequest2 request) throws Exception {
        this.request = request;
        checkOnce();
        if (DebugLog.DEBUG) {
            DebugLog.debug("zhpu_check", "已定位过，直接请求接口");
        }
    }

    private void checkOnce() {
        doCheck(false, 0);
    }

    /**
     * 执行检查请求
     *
     * @param fromLocation 来自定位请求收到的回复
     */
    public void doCheck(boolean fromLocation, int forceCheck) {

        if (DebugLog.DEBUG) {
            DebugLog.error("zhpu_check_from", "来自定位结果的请求：" + fromLocation);
        }

        // Null or non-IpCheckedRequest requests return at once unless forceCheck is positive.
        if (!isCheckable(request) && forceCheck <= 0) return;

        long now = currentNanos();

        int resultCode;
        boolean blackIp;

        synchronized (RequestExecutor2.class) {
            resultCode = 0;

            // A forced check clears both the timestamp and the stored-result flag, so the
            // condition below lets the endpoint be queried.
            if (forceCheck > 0) {
                lastCheckTime = 0;
                UserVipHelper.setFlag18(false);
            }

            // 距上次成功检测超过1秒才重新请求检测接口
            if (!UserVipHelper.isFlag18() && (lastCheckTime == 0 || now > lastCheckTime + 1000000000L)) {
                // Example: after a success at 5.0 s, a call at 5.4 s skips the query and keeps
                // resultCode 0, while a call at 6.1 s queries again.
                try {
                    resultCode = IpCheckRequest.checkChinaIp(forceCheck);
                    blackIp = false;
                } catch (Exception e) {
                    // Proxy error code 2 sets blackIp; both failure paths report code 1.
                    if (e instanceof ProxyException
                            && ((ProxyException) e).getErrorCode() == 2) {
                        blackIp = true;
                        resultCode = 1;
                    } else {
                        blackIp = false;
                        resultCode = 1;
                    }
                }

                // Only a success advances the timestamp, so a failure is retried on the next call.
                if (resultCode == 0) {
                    lastCheckTime = currentNanos();
                }
            } else {
                blackIp = false;
            }
        }

        // 检测请求失败时按允许处理
        int state;
        if (resultCode == 1) {
            state = 1;
        } else if (resultCode == 0) {
            // Code 0 means the check succeeded or was skipped; the stored pass flag then decides,
            // so a skipped call reuses the last answer.
            state = UserVipHelper.isFlag19() ? 1 : 0;
        } else {
            // Any other code, such as 2, defers to the service state.
            state = CommonServiceUtil2.getServiceState();
        }

        // Only forceCheck 0 can block; then any state other than 1 ends in a tip and the
        // exception.
        if (state != 1 && forceCheck == 0) {
            // Without a stored result the tip type comes from the state; with one it is always
            // 1000.
            if (!UserVipHelper.isFlag18()) {
                if (!blackIp) {
                    int stattype = -1;
                    try {
                        // State -2 gives 6, -1 gives 5 and 0 gives 3; any other state is reported
                        // and keeps -1.
                        switch (state) {
                            case -2:
                                stattype = 6;
                                break;
                            case -1:
                                stattype = 5;
                                break;
                            case 0:
                                stattype = 3;
                                break;
                            default:
                                // A caught-exception report, not a crash: the note says it can be ignored.
                                CrashHandler.reportCaughtWithNote(new Throwable("CheckChinaIp"),
                                        " 看模块可忽略日志[forbiddenType: -1 netError: " + resultCode + " ]");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Code 2 shifts the type by 10; for example state -1 with code 2 sends 15.
                    showForbiddenTips(resultCode == 2 ? stattype + 10 : stattype, request);
                } else {
                    showForbiddenTips(4, request);
                }
            } else
                showForbiddenTips(1000, request);
            // Thrown for every blocked state, including when showForbiddenTips sends nothing.
            throw new IllegalStateException("can not use kugou net service");
        }
    }

    private boolean isCheckable(NetworkRequest2 request) {
        return request != null && request instanceof IpCheckedRequest;
    }

    /**
     * Reads System.nanoTime under a static lock; the values are only compared with each other,
     * never with wall-clock time.
     */
    private static long currentNanos() {
        synchronized (lock) {
            return System.nanoTime();
        }
    }

    private void showForbiddenTips(int errType, NetworkRequest2 request) {
        // Null requests, non-IpCheckedRequest requests and requests that suppress tips send
        // nothing.
        if (request == null) return;
        if (request instanceof IpCheckedRequest) {
            final IpCheckedRequest request2 = (IpCheckedRequest) request;
            if (request2.isForbiddenTipsSuppressed()) return;
            Intent i = new Intent("com.zaltatro.android.show_forbidden_tips");
            i.putExtra("forbidden_type", errType);
            // Along with the type, the broadcast carries the blocked request's class name.
            i.putExtra("request_name", request.getClass().getName());
            BroadcastUtils.send(i);
        }
    }
}
