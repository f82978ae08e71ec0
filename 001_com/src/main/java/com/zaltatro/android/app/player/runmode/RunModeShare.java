/*
 * Uploads a run-mode song list, a picture value and the user's nickname, username and id as one
 * JSON POST body, then parses the server reply into a ShareResult. sendShare builds a ShareRequest
 * and hands it, with a ShareResponseListener, to RequestExecutor2. After that call returns,
 * sendShare asks the listener to fill a fresh result from the response text the listener holds. A
 * failed request is only logged, in debug builds, and the result is still returned; with no
 * response text it keeps status 0, errcode 0 and null kcode and url.
 */
package com.zaltatro.android.app.player.runmode;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunModeShare {

    public ShareResult sendShare(List<KGMusic> list, String pic){
        ShareRequest req = new ShareRequest(list,pic);
        ResponseCallback callback = new ShareResponseListener();
        ShareResult result = new ShareResult();
        try {
            RequestExecutor2.create().request(req, callback);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.log("PlayerRunShareProtocol===", "上传跑步模式歌单失败");
            }
        }
        // Runs even after a caught request exception, so the caller still gets a result whose
        // status tells a successful reply (1) apart from the rest.
        callback.getResponseData(result);
        return result;
    }

    // 返回体
    public static class ShareResult{
        /**
         * Setters return this so a parse can chain them; status, kcode and url are read back
         * through the getters.
         */
        private int errcode;
        private int status;
        private String kcode;
        private String url;

        public ShareResult setErrcode(int errcode) {
            this.errcode = errcode;
            return this;
        }

        public int getStatus() {
            return status;
        }

        public ShareResult setStatus(int status) {
            this.status = status;
            return this;
        }

        public String getKcode() {
            return kcode;
        }

        public ShareResult setKcode(String kcode) {
            this.kcode = kcode;
            return this;
        }

        public String getUrl() {
            return url;
        }
        public ShareResult setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    /**
     * Response Listener
     */
    public class ShareResponseListener extends AbsResponseCallback<ShareResult> {

        @Override
        public void getResponseData(ShareResult r) {
            if (r != null && !TextUtils.isEmpty(responseString)) {
                try {
                    JSONObject responseObj = new JSONObject(responseString);
                    r.setStatus(responseObj.getInt("status"));

                    if (responseObj.getInt("status") ==  1 && responseObj.has("data")) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        r.setUrl(dataObj.optString("url"));
                        r.setKcode(dataObj.optString("kcode"));
                    }else{
                        // If errcode is absent, getInt throws and the catch keeps the status
                        // already set with errcode 0; a reply of {"status":0,"errcode":7} gives
                        // status 0 and errcode 7.
                        r.setErrcode(responseObj.getInt("errcode"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class ShareRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {
        private List<KGMusic> musicList;
        private String pic;

        public ShareRequest(List<KGMusic> list, String pic) {
            this.musicList = list;
            this.pic = pic;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity entity = null;
            try {
                JSONArray listArray = new JSONArray();

                JSONObject params = buildBaseParams();
                params.put("pic",pic);
                params.put("nickname", UserVipHelper.getNickname());
                params.put("username", UserVipHelper.getUserName());
                params.put("uid", UserVipHelper.getLoginUserId());
                for(KGMusic music : musicList){
                    JSONObject row = new JSONObject();
                    row.put("filename",music.getFileName());
                    row.put("singer",music.getSinger());
                    row.put("hash",music.getHash());
                    row.put("filesize",music.getFileSize());
                    row.put("duration",music.getDuration());
                    row.put("bitrate",music.getBitrate());
                    listArray.put(row);
                }
                params.put("lists",listArray);
                entity = new StringEntity(params.toString(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return entity;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_RUNNING_SHARE;
        }

        @Override
        public String getRequestModuleName() {
            return "PlayerRunShareProtocol";
        }
    }
    /**
     * Device and app identity for requests: platform, appid from configuration, integer version
     * code and mid, all read from the application context on each call.
     */
    public JSONObject buildBaseParams() throws JSONException{
        String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
        String plat = DisplayUtils.getPlatform(KGApplication.getContext());
        int bver = DisplayUtils.getVersionCode(KGApplication.getContext());
        String mid = DisplayUtils.getMid(KGApplication.getContext());
        JSONObject params = new JSONObject();
        params.put("plat",plat);
        params.put("appid",appid);
        params.put("version",bver);
        params.put("mid",mid);
        return params;
    }
}
