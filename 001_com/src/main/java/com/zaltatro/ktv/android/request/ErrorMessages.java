/*
 * Swaps server error codes for a generic retry message before it reaches the user, and leaves
 * every other message unchanged.
 */
package com.zaltatro.ktv.android.request;

/**
 * Description:根据错误码来返回相应的错误提示
 */
public class ErrorMessages {

    /**
     * 根据错误码来返回相应的错误提示（服务器内部错误不能直接返回给用户）
     * 
     * @param code
     *            异常代码
     * @param msg
     *            后台返回的错误提示
     */
    public static String errorMessage(int code, String msg) {
        if (isServerErrorCode(code)) {
            msg = "请求服务器失败，请重试一下吧";
        }
        return msg;
    }

    /**
     * 是否后台服务器的错误异常代码(1~90 , 1000~1999 , 3000~3999)
     */
    private static boolean isServerErrorCode(int errorCode) {
        // For example, 1500 is a server code and gets the generic text, while 0, 91 or 2000 keep
        // msg as given, null included.
        if ((errorCode >= 1 && errorCode <= 90)
                || (errorCode >= 1000 && errorCode <= 1999)
                || (errorCode >= 3000 && errorCode <= 3999)) {
            return true;
        } else {
            return false;
        }
    }
}
