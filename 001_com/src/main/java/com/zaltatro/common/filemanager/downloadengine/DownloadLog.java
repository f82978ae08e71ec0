/*
 * Static logging front that forwards each call to one installed Logger2, and drops the call when
 * none is set. Every forwarding method copies the shared field into a local before its null check.
 * A setLogger(null) from another thread between the check and the call therefore cannot cause a
 * NullPointerException. isEnabled reports false while no logger is installed, so callers can skip
 * building messages.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class DownloadLog {
    /**
     * Sink that DownloadLog forwards to: plain and tagged messages at debug and info, warnings,
     * throwables at three levels, and an enabled flag.
     */
    public interface Logger2 {
        void debug(String message);
        void debugWithTag(String tag, String message);

        void info(String message);
        void infoWithTag(String tag, String message);

        void warn(String message);

        void debugThrowable(Throwable t);
        void infoThrowable(Throwable t);
        void warnThrowable(Throwable t);

        boolean isEnabled();
    }

    /**
     * Shared by every static call, and null until setLogger installs one.
     */
    private static Logger2 logger;

    /** Installs the logger that the calls below hand on to; null turns logging off. */
    public static void setLogger(Logger2 newLogger) {
        logger = newLogger;
    }

    public static void debug(String message) {
        Logger2 current = logger;
        if (current != null) {
            current.debug(message);
        }
    }

    public static void debugWithTag(String tag, String message) {
        Logger2 current = logger;
        if (current != null) {
            current.debugWithTag(tag, message);
        }
    }

    public static void info(String message) {
        Logger2 current = logger;
        if (current != null) {
            current.info(message);
        }
    }

    public static void infoWithTag(String tag, String message) {
        Logger2 current = logger;
        if (current != null) {
            current.infoWithTag(tag, message);
        }
    }

    public static void warn(String message) {
        Logger2 current = logger;
        if (current != null) {
            current.warn(message);
        }
    }

    public static void debugThrowable(Throwable t) {
        Logger2 current = logger;
        if (current != null) {
            current.debugThrowable(t);
        }
    }

    public static void infoThrowable(Throwable t) {
        Logger2 current = logger;
        if (current != null) {
            current.infoThrowable(t);
        }
    }

    public static void warnThrowable(Throwable t) {
        Logger2 current = logger;
        if (current != null) {
            current.warnThrowable(t);
        }
    }

    public static boolean isEnabled() {
        Logger2 current = logger;
        if (current != null) {
            return current.isEnabled();
        }
        return false;
    }
}
