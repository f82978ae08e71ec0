/*
 * Fetches one MV advertisement synchronously for a singer and MV name. requestAd builds a signed
 * parameter table, runs an AdRequest through RequestExecutor2 and then lets AdResponseHandler fill
 * a fresh AdInfo from the body the executor stored. The hash given to the constructor is shared
 * with the handler, which uses it to create the ad's MV. Request failures are swallowed, so the
 * caller always gets an AdInfo whose fields stay at their defaults when nothing usable came back.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvAdRequest {
    
    private String hash;
    private Context context;
    
    public MvAdRequest(Context mContext, String mhash){
        context = mContext;
        hash = mhash;
    }
    
    /**
     * Result of requestAd; status is copied from the response and stays 0 when the body was empty,
     * while mv, title, size, duration and link are set only when status is nonzero and the data
     * array has at least one entry.
     */
    public class AdInfo{
        public int status;
        
        public MV mv;
        public String title;
        public long size;
        public long duration;
        public String link;
    }
    
    /**
     * Blocks the calling thread for the network round trip and never returns null.
     */
    public AdInfo requestAd(String singer, String mvName){
        AdInfo info = new AdInfo();
        Hashtable<String, Object> params = new Hashtable<String, Object>(0);
        String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
        String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        int version = DisplayUtils.getVersionCode(context);
        String clientVer = String.valueOf(version);
        // Seconds, not milliseconds: for example 12345678 ms becomes "12345"; the same string is
        // used in the signature and sent as clienttime.
        String clientTime = String.valueOf((System.currentTimeMillis() / 1000));
        // The app key itself is never sent, only the MD5 of this concatenation; appid, clientver
        // and clienttime below must carry exactly these strings, and changing the order or any
        // part changes the sign.
        String key = appId + appKey + clientVer + clientTime;
        String sign = new Md5Helper().digest(key);
        params.put("plat", DisplayUtils.getPlatform(context));
        params.put("version", version);
        params.put("operator", DisplayUtils.getOperator(context));
        params.put("networktype", NetworkUtils.getNetworkLevel(context));
        params.put("mid", DisplayUtils.getMid(context));
        params.put("userid", UserVipHelper.getLoginUserId());
        params.put("phonebrand", getBrand());
        // Boolean state is sent as 1 or 0 rather than true or false.
        params.put("ismonthly", UnicomProxyHelper.isUnicomProxyOn() ? 1 : 0);
        params.put("isvip",      UserVipHelper.isVipMember() ? 1 : 0);
        params.put("mv_singer", UrlEncodeUtils.urlEncode(singer));
        params.put("mv_name", UrlEncodeUtils.urlEncode(mvName));
        
        params.put("appid", appId);
        params.put("clientver", clientVer);
        params.put("clienttime", clientTime);
        
        params.put("key", sign);
        
        AdRequest request = new AdRequest();
        AdResponseHandler responseHandler = new AdResponseHandler();
        RequestExecutor2 executor = RequestExecutor2.create();
        request.setParams(params);
        try {
            // Both timeouts are 4000 ms; any exception is printed and swallowed so that parsing
            // below still runs on whatever response was stored.
            executor.setTimeout(4000, 4000);
            executor.execute(request, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        responseHandler.getResponseData(info);
        
        return info;
    }
    
    /**
     * Returns "" when Build.BRAND is null or empty, otherwise the URL-encoded brand.
     */
    private String getBrand() {
        String brand = Build.BRAND;
        return TextUtils.isEmpty(brand) ? "" : UrlEncodeUtils.urlEncode(brand);
    }
    
    
    
    /**
     * GET request with no body whose URL comes from LISTEN_ADMODULE_URL_MOBILE_MV, under module
     * name "MVAd".
     */
    private class AdRequest extends ProtocolRequest {

        
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_ADMODULE_URL_MOBILE_MV;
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
            return "MVAd";
        }

    }
    
    private class AdResponseHandler extends AbsResponseCallback<AdInfo> {
        
        @Override
        public void getResponseData(AdInfo obj) {
            // An empty or missing body leaves status at 0 and every other field unset.
            if(TextUtils.isEmpty(responseString))
                return;
            
            try {
                JSONObject json = new JSONObject(responseString);
                obj.status = json.getInt("status");
                // Status 0 stops parsing before the data array is read.
                if(obj.status == 0)
                    return;
                
                JSONArray array = json.getJSONArray("data");
                if(array != null && array.length() > 0){
                    // Only the first entry of the data array is used; any further entries are
                    // ignored.
                    JSONObject ad = array.getJSONObject(0);
                    if(ad != null){
                        // The MV starts with the request's hash, but setHash below replaces it
                        // with the ad's own "hash" field.
                        obj.mv = new MV(hash);
                        // getString, getInt and getLong throw on a missing key, so a partial entry
                        // leaves the fields assigned before the failure in place and the rest
                        // unset.
                        obj.title = ad.getString("title");
                        obj.mv.setName(ad.getString("name"));
                        obj.mv.setRowId(ad.getInt("rowid"));
                        obj.mv.setHash(ad.getString("hash"));
                        
                        obj.size = ad.getLong("size");
                        obj.duration = ad.getLong("duration");
                        obj.link = ad.getString("link");
                    }
                }
            } catch (JSONException e) {
               if(DebugLog.enabled){
                   DebugLog.log("MV广告数据解析错误" + e.toString());
               }
            }
        }
        
    }

}
