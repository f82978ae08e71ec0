package com.zaltatro.common.useraccount.util;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Error records for the APM reports of account, pay and quality requests, and the HTTP status of
 * a web page that came back as an error page.
 */
public class AccountErrorUtil {

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern STATUS = Pattern.compile("^\\s*([1-5]\\d\\d)\\b");

    /** A request that the server answered with a failure: type E2, the server's code or text as detail. */
    public static NetTaskInfo createErrorInfo(String detail, int retryCount) {
        NetTaskInfo info = new NetTaskInfo("E2", detail == null ? "" : detail);
        info.setRetryCount(retryCount);
        return info;
    }

    /** A request that got no answer (no network or cancelled): type E1 with no detail. */
    public static NetTaskInfo getDefault() {
        return new NetTaskInfo("E1", "");
    }

    /** The title of a page, or "" when it has none. */
    public static String getErrorMessage(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        Matcher matcher = TITLE.matcher(html);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    /** The HTTP status that an error page shows at the start of its title ("404 Not Found"), else 200. */
    public static int getErrorCode(String html) {
        Matcher matcher = STATUS.matcher(getErrorMessage(html));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 200;
    }

    /**
     * The error code a web page gets for a failed WeChat pay (its "errorCode"): the WeChat result
     * code as text.
     */
    public static String getWxErrorMessage(int resultCode) {
        return String.valueOf(resultCode);
    }

    /**
     * The error code a web page gets for a failed Alipay pay (its "errorCode"): the Alipay result
     * status as text.
     */
    public static String getPayErrorMessage(int resultStatus) {
        return String.valueOf(resultStatus);
    }
}
