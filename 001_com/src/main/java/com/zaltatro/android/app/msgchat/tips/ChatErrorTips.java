package com.zaltatro.android.app.msgchat.tips;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.viper.R;

/**
 * The toast texts of a failed chat request: the no-network text when the device is offline, else
 * a failure text that names the server's error code (the "errcode" that ChatSendApi parses).
 */
public class ChatErrorTips {

    public static String getNoNetworkTip() {
        return KGCommonApplication.getContext().getString(R.string.kg_no_network);
    }

    public static String getErrorTip(int errorCode) {
        return "发送失败(" + errorCode + ")";
    }
}
