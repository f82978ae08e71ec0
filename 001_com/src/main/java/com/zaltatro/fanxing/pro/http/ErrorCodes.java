/*
 * Groups numeric error codes into a session-expired set of three and a verification set of two;
 * isRecoverable is true for any of the five.
 */
package com.zaltatro.fanxing.pro.http;

public class ErrorCodes {

    public static boolean isRecoverable(int errorCode) {
        return isSessionExpired(errorCode) || isVerificationRequired(errorCode);
    }

    public static boolean isSessionExpired(int errorCode) {
        return errorCode == 10010 ||
                errorCode == 1100108 ||
                errorCode == 1100107;
    }

    public static boolean isVerificationRequired(int errorCode) {
        return errorCode == 1100109 ||
                errorCode == 1100110;
    }
}
