package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;

/**
 * The text shown for a failed account request: the server's own message when it sent one, else
 * the error code.
 */
public class ErrorMessageUtil {

    public static String getMessage(int errorCode, String serverMessage) {
        if (!TextUtils.isEmpty(serverMessage)) {
            return serverMessage;
        }
        return "操作失败，错误码：" + errorCode;
    }

    /** The same, for a code that the caller holds as text. */
    public static String getMessage(String errorCode, String serverMessage) {
        if (!TextUtils.isEmpty(serverMessage)) {
            return serverMessage;
        }
        return "操作失败，错误码：" + errorCode;
    }
}
