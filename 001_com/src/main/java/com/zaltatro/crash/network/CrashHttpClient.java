/*
 * Builds the crash module's BaseRequestClient from a CrashHttpVars configuration that turns off
 * shared networking features. That configuration supplies no retry policy or connection holder,
 * disables recording, and ignores retry statistics and traffic. It also reports the background
 * service as unbound. All network log output goes to CrashLogger under tags beginning
 * vz_CrashLog_SimpleHttpVars_, and debug mode always reports false. Throwables passed to
 * onThrowable are dropped.
 */
package com.zaltatro.crash.network;

import android.content.Context;

import com.zaltatro.common.network.AbsHttpVars;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ProxyException;
import com.zaltatro.common.network.connection.ConnectionHolder;
import com.zaltatro.common.network.log.NetLog.NetLogger;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retrystatics.NetRetryStat;
import com.zaltatro.crash.zip.CrashLogger;

public class CrashHttpClient extends BaseRequestClient {

    public CrashHttpClient(Context context) {
        super(false, context, new CrashHttpVars());
    }

    /**
     * Supplies no retry policy and no connection holder, and turns recording off. Retry and traffic
     * callbacks do nothing.
     */
    static class CrashHttpVars extends AbsHttpVars {

        /**
         * print and error go to CrashLogger.error, while infoWithCause, debug and info go to
         * CrashLogger.log.
         */
        private NetLogger listener = new NetLogger() {

            @Override
            public void print(String message) {
                CrashLogger.error("vz_CrashLog_SimpleHttpVars_e0", message);
            }

            @Override
            public void error(String tag, String key) {
                // For example, tag "Req" produces the CrashLogger tag
                // vz_CrashLog_SimpleHttpVars_Reqe1.
                CrashLogger.error("vz_CrashLog_SimpleHttpVars_" + tag + "e1", key);
            }

            @Override
            public void infoWithCause(String tag, String key, Throwable t) {
                // For a ProxyException, a second entry under the same tag records getErrorDetail
                // after the throwable itself.
                CrashLogger.log("vz_CrashLog_SimpleHttpVars_" + tag + key + "e2", t);
                if (t instanceof ProxyException)
                    CrashLogger.log("vz_CrashLog_SimpleHttpVars_" + tag + key + "e2", ((ProxyException) t).getErrorDetail());
            }

            @Override
            public void debug(String tag, String value) {
                CrashLogger.log("vz_CrashLog_SimpleHttpVars_" + tag, value);
            }

            @Override
            public void info(String tag, String value) {
                CrashLogger.log("vz_CrashLog_SimpleHttpVars_" + tag, value);
            }

            @Override
            public boolean isDebugMode() {
                return false;
            }

            @Override
            public void onThrowable(Throwable tr) {
            }
        };

        @Override
        public RetryPolicy getRetryPolicy() {
            return null;
        }

        @Override
        public ConnectionHolder createConnection(String url) {
            return null;
        }

        @Override
        public NetLogger getNetListener() {
            return listener;
        }
        CrashHttpVars() {
            // Recording is switched off at construction, before any request can use these vars.
            setRecordEnabled(false);
        }
        @Override
        public void logRetryStatics(NetRetryStat pullStat) {
        }
        @Override
        public void recordTraffic(long len) {
        }
        @Override
        public void enableTrafficProtocol() {
        }
        /** This client never binds the background service. */
        @Override
        public boolean isBgServiceConnected() {
            return false;
        }
    }
}
