package com.zaltatro.android.useraccount.webbridge;

import com.zaltatro.common.useraccount.utils.AccountErrorHelper;

/**
 * Whether an account error code has a text of its own (AccountErrorHelper's table), and that text:
 * getErrorMessage gives the text of the code last checked with isKnownError.
 */
public class ErrorMessageHelper {

    private static volatile String lastMessage;

    public static boolean isKnownError(int errorCode) {
        lastMessage = AccountErrorHelper.getMessage(errorCode);
        return lastMessage != null;
    }

    public static String getErrorMessage() {
        return lastMessage;
    }
}
