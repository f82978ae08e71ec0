/*
 * Gathers device and build identifiers for update requests. The ROM serial comes from a system
 * property, the hardware series and version come from string resources, and the version code comes
 * from DisplayUtils. A software version number is parsed from the hardware-version string.
 * getSwVersion reads the hardware-version resource and hands it to parseSwVersion, which falls
 * back to a second resource when no usable number can be cut from the text.
 */
package com.zaltatro.hw.biz.update;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.regex.Pattern;

public class HifiDeviceInfo {
    //获取主控板的Serial
    public static String getRomSerial() {

        return RomPropertyReader.readRomSerial();
    }

    public static String getHwSeries(android.content.Context context) {

        return context.getResources().getString(R.string.app_hw_series_for_phone);
    }

    public static String getHwVersion(Context context) {
        return context.getResources().getString(R.string.rom_hw_ver);
    }

    /*获取SW版本*/
    public static float getSwVersion(Context context) {
        final String versionName = getHwVersion(context);
        return parseSwVersion(context, versionName);
    }

    /**
     * Takes the text after the last '-', drops its first character and keeps the rest only if it
     * is an optional sign followed by digits and dots. For example, "V1-X2.3" gives "2.3" and then
     * 2.3f. "2.3" with no dash, or "A1-Vbeta", uses rom_sw_ver instead.
     */
    private static float parseSwVersion(Context context,String versionName){
        DebugLog.trace("MT", "versionName="+versionName);
        String temp = versionName;
        String[] workFlag = temp.split("-");
        String versionCode = "";
        DebugLog.trace("MT", "temp:" + workFlag);
        if (workFlag != null) {
            if (workFlag.length > 1) {
                // String.split drops trailing empty parts, so when there are two or more parts the
                // last one is never empty.
                versionCode = workFlag[workFlag.length - 1]
                        .substring(1);
                DebugLog.trace("MT", "VSERIONCODE 1:" + versionCode);
            }
        }
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        boolean flag = pattern.matcher(versionCode).matches();
        if (versionCode.equals("") || !flag) {
            versionCode = context.getResources().getString(
                    R.string.rom_sw_ver);
        }
        DebugLog.trace("MT", "VSERIONCODE 2:" + versionCode + ",flag:" + flag);
        // Whichever string is left is parsed here, and Float.valueOf throws NumberFormatException
        // if it is not a number.
        return Float.valueOf(versionCode);
    }

    public static int getVersionCode(Context context) {
        // 获取版本信息
        return DisplayUtils.getVersionCode(context);
    }

}
