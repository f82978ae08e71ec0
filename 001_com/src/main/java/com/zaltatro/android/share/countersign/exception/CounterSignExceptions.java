package com.zaltatro.android.share.countersign.exception;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * The failures of a countersign request: the reply could not be read, the request did not get
 * through, or the server refused it with its own code.
 */
public class CounterSignExceptions {

    /** The reply was empty or not the expected JSON. */
    public static class DataException extends Exception {
        public DataException(String message) {
            super(message);
        }
    }

    /** The request did not get through; the net task info tells why, where there is one. */
    public static class NetworkException extends Exception {
        private final NetTaskInfo taskInfo;
        private final int errorCode;

        public NetworkException(NetTaskInfo taskInfo, int errorCode, Throwable cause) {
            super(cause);
            this.taskInfo = taskInfo;
            this.errorCode = errorCode;
        }

        public NetTaskInfo getTaskInfo() {
            return taskInfo;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /** The server answered with a failure status and its error code. */
    public static class ServerException extends Exception {
        private final int serverCode;

        public ServerException(int serverCode) {
            super(String.valueOf(serverCode));
            this.serverCode = serverCode;
        }

        public int getServerCode() {
            return serverCode;
        }
    }
}
