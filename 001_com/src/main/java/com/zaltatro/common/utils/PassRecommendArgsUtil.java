/*
 * Decides, per request source, whether recommendation identifiers go into request parameters,
 * using a JSON switch string from remote config. getPassRecommendArgs maps the source number to
 * one JSON field and reads it as on or off. putRecommendArgs adds the mid, uuid and user id only
 * when that check passes. putCommonArgs adds them unconditionally and stores the user id under a
 * different key.
 */
package com.zaltatro.common.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PassRecommendArgsUtil {

    /**
     * 获取是否上传推荐参数的标识
     * @param requestType @recommendArgs 推荐来源标识
     */
    public static boolean getPassRecommendArgs(@recommendArgs int requestType) {
        String key = ConfigManager2.getInstance().getString(ListenConfigKeys.listenSwitchparamPassRecommendArgs);
        if (DebugLog.isDebug) {
            DebugLog.log("NavigationUtils", "getPassRecommendArgs key = " + key);

        }
        boolean pass;
        try {
            // A parse failure falls back to passing, so a malformed switch string sends the ids
            // for every source.
            JSONObject jsonObject = new JSONObject(key);
            // Example: with {"show":1}, source 1 yields true and source 0 yields false, because a
            // missing or zero field reads as 0. Sources outside 0 to 4 always pass.
            switch (requestType) {
                case 0:
                    pass = jsonObject.optInt("yueku", 0) != 0;
                    break;
                case 1:
                    pass = jsonObject.optInt("show", 0) != 0;
                    break;
                case 2:
                    pass = jsonObject.optInt("live", 0) != 0;
                    break;
                case 3:
                    pass = jsonObject.optInt("other", 0) != 0;
                    break;
                case 4:
                    pass = jsonObject.optInt("newsong", 0) != 0;
                    break;
                default:
                    pass = true;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pass = true;
        }
        return pass;
    }

    public static void putRecommendArgs(@recommendArgs int requestType, Hashtable<String, Object> params) {
        if (PassRecommendArgsUtil.getPassRecommendArgs(requestType)) {
            params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            params.put("uuid", CommonSettingPrefs.getInstance().getUuid());
            params.put("kguid", UserVipHelper.getLoginUserId());
        }
    }

    /**
     * Unlike putRecommendArgs, this ignores the switch and stores the user id under "userid"
     * instead of "kguid".
     */
    public static void putCommonArgs(Hashtable<String, Object> params) {
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("uuid", CommonSettingPrefs.getInstance().getUuid());
        params.put("userid", UserVipHelper.getLoginUserId());
    }

    public @interface recommendArgs {
    }
}
