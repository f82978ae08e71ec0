package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

/**
 * Query parts and reply keys of the MV comment requests. A query part is whole "key=value" pairs
 * joined by '&', without a leading or trailing '&'; a part that has nothing to send is blank, and
 * the request then leaves it out.
 */
public class CommentParams {

    /**
     * The user's part of the add-comment query. The request already sends the user's values
     * (clienttoken, kugouid) itself, so this part adds none.
     */
    public static String getUserParams() {
        return "";
    }

    /**
     * The client's part of the add-comment query: its version, machine id, time and the key
     * signed over them, as the comment list request (CommentListRequest) sends them.
     */
    public static String getClientParams() {
        String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        if (TextUtils.isEmpty(appid)) {
            appid = "YOUR_APP_ID";
        }
        String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        long clienttime = System.currentTimeMillis() / 1000;
        String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        String key = new Md5Helper().hash(DisplayUtils.buildSignSource(appid, appkey, clientver, clienttime));
        return "clientver=" + clientver + "&mid=" + mid + "&clienttime=" + clienttime + "&key=" + key;
    }

    /** Key of a comment's star V type in the list reply, beside star_v_status and star_v_info. */
    public static String getStarVTypeKey() {
        return "star_v_type";
    }
}
