/*
 * Holds one pending tag request: its code, type and data payload, a generated request ID, the
 * callback that receives the outcome, and a flag recording whether it has been handled.
 */
package com.zaltatro.sdk.push.websocket.entity;

import android.os.SystemClock;

import androidx.annotation.NonNull;

public class TagMessage {

        private String requestID;
        private int code;
        private int type;
        private String data;

        /**
         * Supplied at construction and annotated non-null; this is the channel through which the
         * result or a cancellation is reported.
         */
        @NonNull
        private ITagOperationCallBack callBack;

        /**
         * Starts as false and changes only through setIsHandled.
         */
        private boolean isHandled;

        public TagMessage(int code, int type, String data, @NonNull ITagOperationCallBack callBack) {
            // The ID joins the type, the data and the uptime in milliseconds as text, so type 3,
            // data "abc" and uptime 12345 give "3abc12345"; setRequestID can replace it later.
            this.requestID = type + data + SystemClock.elapsedRealtime();
            this.code = code;
            this.type = type;
            this.data = data;
            this.callBack = callBack;
        }

        public String getRequestID() {
            return requestID;
        }

        public int getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        public void setRequestID(String requestID) {
            this.requestID = requestID;
        }

        @NonNull
        public ITagOperationCallBack getCallBack() {
            return callBack;
        }

        public boolean isHandled() {
            return isHandled;
        }

        public void setIsHandled(boolean handled) {
            isHandled = handled;
        }

        public int getCode() {
            return code;
        }

        /**
         * The callback and the handled flag are left out of the string.
         */
        @Override
        public String toString() {
            return "TagMessage{" +
                    "requestID='" + requestID + '\'' +
                    ", code=" + code +
                    ", type=" + type +
                    ", data='" + data + '\'' +
                    '}';
        }
    }
