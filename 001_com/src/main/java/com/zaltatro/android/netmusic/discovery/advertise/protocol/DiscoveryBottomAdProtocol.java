/*
 * Fetches the bottom ad list. fetchAds builds signed GET parameters, runs the request through
 * RequestExecutor2, and parses the JSON body into DiscoveryBottomAdInfo objects. The singId field
 * is shared with the inner request class, whose getConfigKey picks the banner endpoint for a
 * negative singId and the sing-list endpoint otherwise. For that reason fetchAds stores singId
 * before executing. Any exception is printed and the list gathered so far is returned, so the
 * result may be empty but is never null.
 */
package com.zaltatro.android.netmusic.discovery.advertise.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.discovery.advertise.model.DiscoveryBottomAdInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryBottomAdProtocol {

    private Context context;
    private long singId;

    public DiscoveryBottomAdProtocol(Context context) {
        this.context = context;
    }


    /**
     * Returns an empty list when the request throws or the server status is not 1.
     */
    public ArrayList<DiscoveryBottomAdInfo> fetchAds(long singId) {
        this.singId = singId;
        String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
        String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        int clientVersion = DisplayUtils.getVersionCode(context);
        long clientTime = System.currentTimeMillis();
        ArrayList<DiscoveryBottomAdInfo> ads = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", clientVersion);
        params.put("operator", DisplayUtils.getOperator());
        params.put("networktype", DisplayUtils.getNetworkType(KGCommonApplication.getContext()));
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("userid", UserVipHelper.getLoginUserId());
        params.put("phonebrand", UrlEncodeUtils.urlEncode(DisplayUtils.getPhoneBrand()));
        params.put("ismonthly", UnicomProxyHelper.isUnicomProxyOn() ? 1 : 0);
        params.put("channel", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
        params.put("appid", appId);
        params.put("clientver", clientVersion);
        params.put("clienttime", clientTime);
        // The key is the MD5 of a sign string built from app id, app key, client version and
        // client time. The clienttime sent above is the same value used here.
        params.put("key", new Md5Helper().md5(DisplayUtils.buildSignSource(appId, appKey, clientVersion, clientTime)));
        // A negative id is sent as 0, while the endpoint choice still sees the negative value.
        params.put("sing_id", singId < 0 ? 0 : singId);
        params.put("isvip", UserVipHelper.isVipMember() ? 1 : 0);
        DiscoveryBottomAdRequest request = new DiscoveryBottomAdRequest();
        DiscoveryBottomAdResponse response = new DiscoveryBottomAdResponse();
        RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
        request.setParams(params);
        try {
            // The response object is the callback and stores responseString, which getResponseData
            // then parses into ads.
            requestExecutor2.execute(request, (ResponseCallback) response);
            response.getResponseData(ads);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ads;
    }

    /**
     * An inner, non-static class, so getConfigKey reads the enclosing singId. As a GET request it
     * supplies no POST body.
     */
    class DiscoveryBottomAdRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return singId < 0 ? AppConfigKeys.LISTEN_ADMODULE_URL_MOBILE_BANNER : AppConfigKeys.LISTEN_ADMODULE_URL_MOBILE_SING_LIST;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }


        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "DiscoveryAd";
        }
    }

    /**
     * An empty body or a status other than 1 adds nothing; otherwise each element of data becomes
     * one DiscoveryBottomAdInfo. getString and getInt throw on a missing key, and the catch then
     * stops the loop while keeping the ads already added.
     */
    class DiscoveryBottomAdResponse extends AbsResponseCallback<ArrayList<DiscoveryBottomAdInfo>> {

        @Override
        public void getResponseData(ArrayList<DiscoveryBottomAdInfo> ret) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                int status = json.optInt("status");
                if (status == 1) {
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        DiscoveryBottomAdInfo info = new DiscoveryBottomAdInfo();
                        info.setVadmaster(data.getString("vadmaster"));
                        info.setSrctype(data.getInt("srctype"));
                        info.setSourceExtra(data.getInt(""));
                        info.setTitle(data.getString("title"));
                        info.setBannerText(data.getString("banner_text"));
                        info.setSubtype(data.getInt("subtype"));
                        info.setBanner(data.getString("banner"));
                        info.setUrl(data.getString("url"));
                        info.setLogo(data.getString("logo"));
                        info.setRowId(data.getInt("rowid"));
                        ret.add(info);
                        if (DebugLog.enabled) {
                            DebugLog.log("devtag", "DiscoveryBottomAdProtocol result@" + info.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
