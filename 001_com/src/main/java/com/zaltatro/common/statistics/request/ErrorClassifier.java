package com.zaltatro.common.statistics.request;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns a failed request's exception into the error code that statistics report. Codes are
 * 1000000 plus the kind of failure, the same space in which an HTTP status is reported as
 * 1000000 plus the status.
 */
public final class ErrorClassifier {

    public static final int UNKNOWN_HOST = 1000001;
    public static final int CONNECT_TIMEOUT = 1000002;
    public static final int CONNECT_FAILED = 1000003;
    public static final int SOCKET_ERROR = 1000004;
    public static final int READ_TIMEOUT = 1000005;
    public static final int IO_ERROR = 1000006;
    public static final int OTHER_ERROR = 1000011;

    private ErrorClassifier() {
    }

    /** A subclass is tested before its parent, so that it keeps its own code. */
    public static int classify(Throwable e) {
        if (e instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        }
        if (e instanceof ConnectTimeoutException) {
            return CONNECT_TIMEOUT;
        }
        if (e instanceof SocketTimeoutException) {
            return READ_TIMEOUT;
        }
        if (e instanceof ConnectException) {
            return CONNECT_FAILED;
        }
        if (e instanceof SocketException) {
            return SOCKET_ERROR;
        }
        if (e instanceof IOException) {
            return IO_ERROR;
        }
        return OTHER_ERROR;
    }
}
