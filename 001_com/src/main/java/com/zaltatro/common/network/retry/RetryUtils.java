package com.zaltatro.common.network.retry;

import android.text.TextUtils;

import com.zaltatro.common.useraccount.util.AccountErrorUtil;

/**
 * Checks on the page html that a web view hands back after loading, which decide whether to load
 * the page again from another address.
 */
public class RetryUtils {

    /** Whether the page is a server's error page (a status of 400 or more in its title). */
    public static boolean isErrorPage(String html) {
        return AccountErrorUtil.getErrorCode(html) >= 400;
    }

    /** Whether the page handed back anything to examine. */
    public static boolean isValidResult(String html) {
        return !TextUtils.isEmpty(html);
    }
}
