// Stand-in for the Alipay SDK's device-id (OAID) source, which its vendor lookups in com.alipay.sdk.m.f implement.
package com.alipay.sdk.m.d;

import android.content.Context;

public interface a_2 {

    /** The device's OAID from this source, or null when the source has none. */
    String a(Context context);
}
