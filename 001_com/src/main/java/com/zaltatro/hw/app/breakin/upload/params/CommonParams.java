/*
 * Fills a parameter map with the same request fields that BreakInUploader.sendRequest puts in its
 * JSON body: appid, user id, token, client version, epoch-seconds clienttime, mid, business, and a
 * hash key. The key is built from appid, appKey, version and that same clienttime. Unlike the
 * uploader, clientver goes in as an int, not a string.
 */
package com.zaltatro.hw.app.breakin.upload.params;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Map;

public class CommonParams {

    public static void fillCommonParams(Map<String,Object>  params){
        // Long.valueOf throws NumberFormatException to the caller if the configured appid is not
        // numeric; nothing here catches it.
        long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        int ver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // Read once so the clienttime value and the one hashed into key agree.
        int clienttime = (int) (System.currentTimeMillis() / 1000);
        Context context = KGCommonApplication.getContext();
        params.put("appid", appid);
        params.put("userid", UserVipHelper.getLoginUserId());
        params.put("token", UserVipHelper.getTokenOrCloud());
        params.put("clientver", ver);
        params.put("clienttime", clienttime);
        params.put("mid", DisplayUtils.getMid(context));
        params.put("key", CodeUtils.buildHash(appid, appKey, ver, String.valueOf(clienttime)));
        params.put("business", DisplayUtils.getBusiness(KGCommonApplication.getContext()));
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
    }
}
