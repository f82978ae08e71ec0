package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.wxapi.WeixinLoginHelper;

/**
 * Which login ways the device offers.
 */
public class LoginTypeUtils {

    /** WeChat login needs the WeChat app on the device. */
    public static boolean isWechatAvailable() {
        return new WeixinLoginHelper(KGCommonApplication.getContext()).isWeixinInstalled();
    }
}
