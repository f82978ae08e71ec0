// Stand-in for the other phone makers' push channel of the message service (besides Huawei, Vivo
// and Xiaomi): that push SDK is not part of this app, so the channel is never supported and
// registers nothing.
package com.zaltatro.common.push.thirdparty;

import android.content.Context;

public class ThirdPartyPushManager {

    public static boolean isSupported() {
        return false;
    }

    public static void init(Context context) {
    }

    public static void release() {
    }
}
