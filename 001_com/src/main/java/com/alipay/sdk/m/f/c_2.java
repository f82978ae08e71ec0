/*
 * Asks a helper from com.alipay.sdk.m.al for the OAID and probes support once per instance: the
 * first call creates the helper and stores whether a(context, null) returned 1. Later calls reuse
 * that flag, log it, and read the OAID only when the helper's b() also holds.
 */
package com.alipay.sdk.m.f;

import android.content.Context;

import bootstrap.SecurityInit;

import sdk.SdkMark;

/**
 * 通过OAID工具类查询OAID
 * 是否支持OAID只判断一次
 */
@SdkMark(code = 54)
public class c_2 implements com.alipay.sdk.m.d.a_2 {

    // 是否已经初始化
    public boolean b = false;
    // 是否支持OAID
    public boolean c = false;
    // 工具类
    public com.alipay.sdk.m.al.a_2 a;

    static {
        SecurityInit.init();
    }

    @Override
    public String a(Context context) {
        if (context == null)
            return null;
        // 尝试初始化一次
        if (!b) {
            a = new com.alipay.sdk.m.al.a_2();
            c = a.a(context, null) == 1;
            b = true;
        }
        // 是否支持OAID是不变的,记录下来之后不需要再判断了
        com.alipay.sdk.m.h.a_2.a("getOAID", "isSupported", c);
        if (c && a.b()) {
            return a.a();
        } else {
            return null;
        }
    }

}
