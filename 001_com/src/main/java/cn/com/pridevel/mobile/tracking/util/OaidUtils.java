/*
 * Static helper that returns the OAID held by the KgSandBoxInfo singleton. The result follows that
 * class's test-mode rule and is empty until an OAID is set.
 */
package cn.com.pridevel.mobile.tracking.util;

import android.content.Context;

import cn.com.pridevel.mobile.tracking.kugou.KgSandBoxInfo;
import cn.com.pridevel.mobile.tracking.kugou.annotation.SensitiveInfoBlock;

import bootstrap.SdkInitializer;

import sdk.SdkMark;

@SdkMark(code = 0x50)
public class OaidUtils {
    private static String oaid_result = "";
    private static boolean iscontain = false;

    static {
        SdkInitializer.init();
    }


    @SensitiveInfoBlock
    public static String getOaid(Context contextparam) {
        return KgSandBoxInfo.getInstance().getOriOaid();
    }


}
