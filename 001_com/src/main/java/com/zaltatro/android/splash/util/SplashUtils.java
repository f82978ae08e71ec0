/*
 * Groups helpers for splash handling. They check a time window, probe whether an image file
 * decodes, and read a text file with an empty fallback. They also detect an upgrade across version
 * 8030 and build ad load parameters from the logged-in user and third-party login.
 */
package com.zaltatro.android.splash.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.ThirdPartyTokenStore;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecretKeyManager;
import com.zaltatro.common.utils.StringUtils;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SplashUtils {
    public static boolean debugEnabled = false;

    /**
     * @param stime 起始时间
     * @param etime 结束时间
     * @return 时间解析失败时返回false
     */
    public static boolean isWithinTimeRange(String stime, String etime) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe; both
        // strings must follow this pattern, with a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date start = sdf.parse(stime);
            Date end = sdf.parse(etime);
            return DateFormatUtils.isBetween(start, end);
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isValidImage(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so dimensions are read without allocating pixels. A file that
        // cannot be decoded leaves outWidth and outHeight at -1, which the return checks.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        if (DebugLog.isDebug) {
	        DebugLog.debug("splash",
                    "cancel : " + options.mCancel + " outWidth : " + options.outWidth + " options.outHeight : "
                            + options.outHeight);
        }

        return !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
    }

    @Deprecated
    public static String readFileOrEmpty(String cacheFileName) {
        // A null from readTextFile becomes an empty string, so callers never receive null.
        String s = StringUtils.readTextFile(cacheFileName);
        if (s == null) {
            s = "";
        }
        return s;
    }

    public static boolean isVersionUpgraded() {
        SharedPreferences pref = KGCommonApplication.getContext().getSharedPreferences("setting",
                Context.MODE_MULTI_PROCESS);
        // -1 when no version was stored, which the old-version check below rejects.
        int oldVersion = pref.getInt("version_code", -1);
        int ver = DisplayUtils.getVersionCode(KGApplication.getContext());
        if (DebugLog.isDebug) {
	        DebugLog.debug("splash", "ver: " + ver + "; oldVersion: " + oldVersion);
        }
        // 从8030以下的版本升级到8030及以上
        boolean verIsChanged = oldVersion != ver;
        // Example: stored 8020 with current 8030 gives true, while stored -1, or stored 8030 with
        // current 8031, gives false. This method reads version_code but does not update it.
        boolean oldIsFine = oldVersion > 0 && oldVersion < 8030;
        boolean newIsFine = ver >= 8030;
        return verIsChanged && oldIsFine && newIsFine;
    }

    public static LoadAdParams buildLoadAdParams() {
        LoadAdParams params = new LoadAdParams();
        params.setUid(Long.toString(UserVipHelper.getLoginUserId()));
        // 36 selects the WeiXin login type and 1 selects QQ. Any other value leaves login type,
        // app id and openid unset here.
        int thirdPlatform = CommonSettingPrefs.getInstance().getUserThirdPlatform();
        if (36 == thirdPlatform) {
            params.setLoginType(LoginType.WeiXin);
            params.setLoginAppId(SecretKeyManager.getInstance().getSecretKey(0));

            // The openid is attached only when the splash switcher setting is on.
            if (AudioSettingsPreferences.getInstance().isSplashSwitcher()) {
                params.setLoginOpenid(ThirdPartyTokenStore.loadWechatOpenId());
            }
        } else if (1 == thirdPlatform) {
            params.setLoginType(LoginType.QQ);
            params.setLoginAppId(SecretKeyManager.getInstance().getSecretKey(3));

            if (AudioSettingsPreferences.getInstance().isSplashSwitcher()) {
                params.setLoginOpenid(ThirdPartyTokenStore.loadQqZoneToken(KGCommonApplication.getContext()).getOpenId());
            }
        }

        Map map = new HashMap();
        // nord is 0 when targeted advertising push is enabled and 1 otherwise, passed through as
        // extra info.
        map.put("nord", AudioSettingsPreferences.getInstance().isEnableGdtTargetedAdvertisingPush() ? 0 : 1);
        params.setPassThroughInfo(map);

        return params;
    }
}
