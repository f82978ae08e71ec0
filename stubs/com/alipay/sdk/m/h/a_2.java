// Stand-in for the Alipay SDK's internal trace: each value is written to the log.
package com.alipay.sdk.m.h;

import android.util.Log;

public class a_2 {

    public static void a(String method, String key, boolean value) {
        Log.d("alipay-sdk", method + ": " + key + "=" + value);
    }
}
