package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;
import android.util.SparseArray;

/**
 * The texts the account screens show for the account service's error codes, as those screens
 * word them. A code that is not listed has no text here, and the screen keeps its own handling
 * (the code-input tips of 20020/20021, the registered-mobile dialog, its generic toast).
 */
public class AccountErrorHelper {

    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        String network = "网络环境不佳，请稍后再试";
        MESSAGES.put(10404, network);
        MESSAGES.put(30704, network);
        MESSAGES.put(30705, network);
        String system = "系统错误，请稍后重试";
        MESSAGES.put(20001, system);
        MESSAGES.put(20008, system);
        MESSAGES.put(20010, system);
        MESSAGES.put(20006, "接口验证失败，请检查");
        MESSAGES.put(20014, "当前网络环境登录次数过多，请更换网络环境后重试");
        MESSAGES.put(20015, "您今天的验证次数用光了，请明天重试");
        MESSAGES.put(30706, "登录失败次数太多，请明天重试");
        MESSAGES.put(30707, "第三方账号服务问题，请稍后重试");
        MESSAGES.put(30710, "用户名已存在");
        MESSAGES.put(30715, "当前网络环境注册次数过多，请更换网络环境后重试");
    }

    /** The text for an error code, or null when the code is not listed. */
    public static String getMessage(int errorCode) {
        return MESSAGES.get(errorCode);
    }

    /**
     * The text for an error code given as text, or null when it is empty, not a number or not
     * listed. The user name is that of the account the request was for; no listed text names it.
     */
    public static String getErrorMessage(String errorCode, String username) {
        if (TextUtils.isEmpty(errorCode)) {
            return null;
        }
        try {
            return getMessage(Integer.parseInt(errorCode.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
