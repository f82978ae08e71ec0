/*
 * Sends a user's id, channel id and version code, MD5-signed and encrypted into one code
 * parameter, to the URL under the VIP channel config key, then lets VipStatusCallback copy status
 * and msg from the JSON reply into a VipResult. fetchVipStatus builds the code, a VipStatusRequest
 * carries it, and parsing happens after execute returns.
 */
package com.zaltatro.framework.useraccount.requests;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.player.KGKey;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class VipStatusFetcher {
    /**
     * Shared by every call on this fetcher, so the returned object is the same one each time and
     * may carry fields from an earlier reply.
     */
    private VipResult result = new VipResult();

    public VipResult fetchVipStatus(String userId, Context context){

        String channelid = DisplayUtils.getChannelId(context);
        int versionid = DisplayUtils.getVersionCode(context);
        // Order is channel id, then version, then user id; e.g. "7", 100, "55" give "710055"
        // before MD5.
        String md5str = channelid + versionid + userId;
        String key = new Md5Helper().getMd5(md5str, "UTF-8");

        String str = "{\"kugouid\":"+userId+",\"pid\":5,\"channelid\":" + channelid + ",\"version\":"+versionid+", \"key\":\""+key+"\"}";
        String code = KGKey.encryptString(str);



        // Without a code no request is made; the result keeps its current fields.
        if (code == null || "".equals(code))
            return result;

        VipStatusRequest request = new VipStatusRequest();
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("code", code);
        request.setParams(param);

        VipStatusCallback callback = new VipStatusCallback();
        try {
            RequestExecutor2 executor= RequestExecutor2.create();
            executor.execute(request, callback);
            // Runs only if execute returns normally; an exception is swallowed and the result is
            // returned unchanged.
            callback.getResponseData(result);
        } catch (Exception e) {
        }

        return result;
    }

    public static class VipResult{
        /**
         * Stays "0" until a reply carries a status.
         */
        public String status = "0";
        public String msg;
    }

    class VipStatusRequest extends BaseProtocol {

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(
                    AppConfigKeys.listenVipmoduleUrlChannel);
        }

    }

    class VipStatusCallback extends AbsResponseCallback<VipResult> {

        @Override
        public void getResponseData(VipResult r) {
            if (!TextUtils.isEmpty(responseString)) {
                try {

                    JSONObject data = new JSONObject(responseString);
                    if(data.getString("status") == null){
                        return;
                    }

                    // A missing msg throws after status is set, leaving the new status with the
                    // old msg.
                    r.status = data.getString("status");
                    r.msg = data.getString("msg");
                    if(DebugLog.isDebug){
                        DebugLog.log("test", "vip--msg============" + r.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
