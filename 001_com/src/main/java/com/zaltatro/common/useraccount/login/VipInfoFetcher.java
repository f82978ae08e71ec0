/*
 * Requests channel-presented VIP details and fills a VipInfo with status and error strings.
 * VipInfoRequest builds a query string from login, device and config values, encrypts it with
 * DesUtils, and posts it as the single form field "crypt". VipInfoCallback reads status, errcode
 * and error from the JSON reply. fetchVipInfo returns null only when the request throws; otherwise
 * it returns a VipInfo that the callback has filled as far as the reply allows.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.useraccount.entity.VipInfo;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.DesUtils;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class VipInfoFetcher {
    /**
     * 获取VIP信息
     */
    public VipInfo fetchVipInfo() {
        VipInfoRequest request = new VipInfoRequest();
        VipInfoCallback callback = new VipInfoCallback();
        VipInfo info = null;
        try {
            RequestExecutor2.create().request(request, callback);
            // The result object is created only after the request returns without throwing.
            info = new VipInfo();
            callback.getResponseData(info);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * VIP信息请求类
     */
    public class VipInfoRequest extends BaseProtocol {

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                String plat = DisplayUtils.getChannelId(KGCommonApplication.getContext());
                // A non-numeric appid throws here, and the catch makes the entity null.
                long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
                UserInfo info = UserVipHelper.getLoginInfo();
                // plat is always sent as 0, while the channel id, held in the variable named plat,
                // goes under "channel".
                int user_type = 0;
                int version = CodeUtils.getVersionCode(KGCommonApplication.getContext());
                // The login info is dereferenced directly; a failure here is caught below and
                // yields a null entity.
                long uid = info.userId;
                String token = info.token;
                String username = UserVipHelper.getUserName();

                //固定传0
                StringBuilder builer = new StringBuilder();
                // Values are appended without URL-encoding, in the order plat, version, channel,
                // uid, token, appid, username. Example start: "plat=0&version=...".
                builer.append("plat=");
                builer.append(user_type);
                builer.append("&version=");
                builer.append(version);
                builer.append("&channel=");
                builer.append(plat);
                builer.append("&uid=");
                builer.append(uid);
                builer.append("&token=");
                builer.append(token);
                builer.append("&appid=");
                builer.append(appid);
                builer.append("&username=");
                builer.append(username);
                String content = builer.toString();


                new DesUtils();
                // The whole query string is encrypted with DesUtils.encryptWithIv using desKey3
                // and desKey4.
                content = DesUtils.encryptWithIv(content, DesUtils.desKey3, DesUtils.desKey4);
                StringEntity entiry = null;
                // The prefix is added after encryption, so only the value of "crypt" is encrypted.
                // It is sent as a UTF-8 form body.
                content = "crypt=" + content;
                entiry = new StringEntity(content, "utf-8");
                entiry.setContentType("application/x-www-form-urlencoded");
                return entiry;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any failure above, so the request carries no body.
            return null;
        }


        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenVipmoduleUrlChannelPresentedVip);
        }


        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "VIP";
        }
    }

    /**
     * VIP信息请求处理类
     */
    public class VipInfoCallback extends AbsResponseCallback<VipInfo> {

        @Override
        public void getResponseData(VipInfo info) {
            // A null info or an empty reply leaves the fields unchanged.
            if (info == null || TextUtils.isEmpty(responseString)) return;

            try {
                JSONObject json = new JSONObject(responseString);
                if (json.optString("returnCode") == null) return;

                String status = json.optString("status");
                String error_code = json.optString("errcode");
                String errmsg = json.optString("error");

                // Each field is overwritten only when the reply gives a non-empty value; otherwise
                // it keeps the VipInfo default.
                if (!TextUtils.isEmpty(status)) {
                    info.setStatus(status);
                }
                if (!TextUtils.isEmpty(error_code)) {
                    info.setErrorCode(error_code);
                }
                if (!TextUtils.isEmpty(errmsg)) {
                    info.setErrorMsg(errmsg);
                }
            } catch (Exception e) {
                // Bad JSON is only printed, and fetchVipInfo still returns the info object.
                e.printStackTrace();
            }

        }

    }

}
