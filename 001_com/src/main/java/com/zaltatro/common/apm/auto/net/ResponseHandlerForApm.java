/*
 * Turns a network result into an APM error code and detail, returned in a new NetTaskInfo. One
 * method judges an HTTP status and body, the other maps a numeric error code. Neither keeps state,
 * and both leave the other NetTaskInfo fields at their defaults.
 */
package com.zaltatro.common.apm.auto.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 将返回码转换为apm的错误类型(E1/E2/E3)和错误详情
 */
public class ResponseHandlerForApm {

    @Retention(RetentionPolicy.SOURCE)
    public @interface TE {
    }

    public NetTaskInfo parseHttpResult(int responseCode, byte[] data) {
        String errorInfo = "";
        String errorCode = "";
        // 1.处理联网错误
        if (responseCode != 200 && responseCode != 206) {
            errorCode = "E3";
            errorInfo = responseCode + "";
        } else if (data == null || data.length <= 0) {
            // 2.处理 数据异常
            errorCode = "E2";
            errorInfo = responseCode + "";
        }
        NetTaskInfo netTaskInfo = new NetTaskInfo();
        netTaskInfo.setCode(errorCode);
        netTaskInfo.setDetail(errorInfo);
        return netTaskInfo;
    }

    public static NetTaskInfo parseErrorCode(int errorCode, String errorDesc) {
        String extra;
        String code;
        switch (errorCode) {
            case 1000001:
            case 1000005:
            case 1000006:
            case 1000011:
                code = "E1";
                break;

            case 1000302:
            case 1000303:
            case 1000304:
            case 1000307:
            case 1000401:
            case 1000403:
            case 1000404:
            case 1000407:
            case 1000502:
            case 1000503:
                code = "E3";
                break;
            // Codes in neither list get E1, the same result as the first group.
            default:
                code = "E1";
                break;
        }
        // The subtraction is done in long, so 1000404 yields "404" and a code of 5 yields
        // "-999995".
        extra = "" + (errorCode - 1000000L);

        NetTaskInfo netTaskInfo = new NetTaskInfo();
        netTaskInfo.setCode(code);
        netTaskInfo.setDetail(extra);
        return netTaskInfo;
    }

}
