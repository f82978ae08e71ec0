package com.zaltatro.android.netmusic.radio.songs;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Asks the ad module for the banner of the radio page: its image, what a tap opens and how (type 3
 * an in-app web page, 4 an outside viewer).
 */
public class RadioBannerProtocol {

    public static class BannerInfo {
        public String imageUrl;
        public String actionUrl;
        public int type;
    }

    /**
     * Reads {"status":1,"data":{"banner":image,"url":action,"type":type}}; null when the request
     * fails, the status is not 1 or there is no banner.
     */
    public BannerInfo fetch() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("userid", UserVipHelper.getLoginUserId());
        BannerRequest request = new BannerRequest();
        request.setParams(params);
        BannerResponse response = new BannerResponse();
        try {
            RequestExecutor2.create().request(request, response);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BannerInfo info = new BannerInfo();
        return response.parse(info) ? info : null;
    }

    static class BannerRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_ADMODULE_URL_FM_BANNER;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "RadioBanner";
        }
    }

    static class BannerResponse extends AbsResponseCallback<BannerInfo> {
        @Override
        public void getResponseData(BannerInfo info) {
            parse(info);
        }

        boolean parse(BannerInfo info) {
            if (TextUtils.isEmpty(responseString)) {
                return false;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("status") != 1 || data == null) {
                    return false;
                }
                info.imageUrl = data.optString("banner");
                info.actionUrl = data.optString("url");
                info.type = data.optInt("type");
                return !TextUtils.isEmpty(info.imageUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
