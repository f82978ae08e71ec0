/*
 * Plain holder for a mobile-code check reply: status, errorCode, data.
 */
package com.zaltatro.common.useraccount.login;

public class CheckMobileResult {
    //-1原始值，表示获取这个结果失败
    public int status = -1;
    public int errorCode;
    public String data;
}
