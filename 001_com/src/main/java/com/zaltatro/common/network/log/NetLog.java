package com.zaltatro.common.network.log;

/** Logging of the network layer: each AbsHttpVars hands out the NetLogger its requests write to. */
public final class NetLog {

    private NetLog() {
    }

    /** Where the network layer's log lines go; KGHttpVariables passes them to DebugLog. */
    public interface NetLogger {

        void debug(String tag, String msg);

        void print(String tag);

        void info(String tag, String msg);

        /** An info line with the cause's stack trace appended. */
        void infoWithCause(String tag, String msg, Throwable throwable);

        void onThrowable(Throwable e);

        void error(String tag, String msg);

        boolean isDebugMode();
    }
}
