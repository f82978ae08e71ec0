// Stand-in for the vendor OAID library that the Alipay SDK asks: no vendor library is on this device, so it is never supported.
package com.alipay.sdk.m.al;

import android.content.Context;

public class a_2 {

    /** Probes the vendor library; 1 means supported. Without the library the answer is 0. */
    public int a(Context context, Object listener) {
        return 0;
    }

    /** Whether the library has read an OAID: never without it. */
    public boolean b() {
        return false;
    }

    /** The OAID read, none without the library. */
    public String a() {
        return null;
    }
}
