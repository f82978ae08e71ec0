/*
 * Sends a signed GET carrying uid, rid and recomid and reads one icon back into an IconInfo.
 * fetchIcon builds the parameters and MD5 key, then runs the request with IconResponseParser as
 * the callback. That parser keeps the raw body from setContent and then fills the IconInfo. Unlike
 * the list fetch, a failed or non-1 response still returns an IconInfo with succeed false; null
 * comes back only when the request throws.
 */
package com.zaltatro.android.mymusic.playlist.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.musiczone.playlist.ZoneConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Requests a single recommend icon.
 */

public class RecommendIconRequester {
    private Context context;

    public RecommendIconRequester(Context context) {
        this.context = context;
    }

    public IconInfo fetchIcon(String uid, String rid, String recomId) {
        IconInfo info = new IconInfo();
        // key is the MD5 of uid, rid, recomId, pid, version code, mid and a fixed suffix joined in
        // that order; every part except the suffix is also sent as its own parameter.
        String sign = uid + rid + recomId + ZoneConstants.DEFAULT_TYPE + DisplayUtils.getVersionCode(KGApplication.getContext()) + DisplayUtils
                .getMid(KGApplication.getContext()) + "kgyzone";
        String key = new Md5Helper().getMd5(sign, "UTF-8");
        Hashtable<String, Object> params = new Hashtable<String, Object>();

        params.put("uid", uid);
        params.put("rid", rid);
        params.put("recomid", recomId);
        params.put("pid", ZoneConstants.DEFAULT_TYPE);
        params.put("ver", DisplayUtils.getVersionCode(KGApplication.getContext()));
        params.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        params.put("key", key);

        IconRequest request = new IconRequest();
        IconResponseParser responseParser = new IconResponseParser();
        request.setParams(params);
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) responseParser);
            responseParser.getResponseData(info);
        } catch (Exception e) {
            return null;
        }
        return info;
    }

    private class IconResponseParser implements ResponseCallback<IconInfo> {
        private String body;

        /**
         * Keeps the bytes decoded as UTF-8; null or empty bytes, or a decoding error, leave body
         * null, which getResponseData reports as a failure.
         */
        @Override
        public void setContent(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                try {
                    body = new String(bytes, "UTF-8");
                } catch (Exception e) {

                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        /**
         * Expects a status and, for "1", an icon: the icon is stored first, then succeed is set.
         * Any other status, a non-JSON body or a missing field sets succeed false. If icon is
         * missing, the throw comes before setSucceed(true), so succeed stays false.
         */
        @Override
        public void getResponseData(IconInfo result) {
            if (body == null || TextUtils.isEmpty(body)) {
                result.setSucceed(false);
                return;
            }
            try {
                JSONObject temp = new JSONObject(body);
                if (temp.getString("status") == null) {
                    return;
                }
                if ("1".equalsIgnoreCase(temp.getString("status"))) {
                    result.setIcon(temp.getString("icon"));
                    result.setSucceed(true);
                } else if ("0".equalsIgnoreCase(temp.getString("status"))) {
                    result.setSucceed(false);
                } else {
                    result.setSucceed(false);
                }
            } catch (Exception e) {
                result.setSucceed(false);
            }
        }

        /**
         * Header and streamed-body callbacks are ignored; only setContent feeds the parse.
         */
        @Override
        public void onResponseHeaders(int i, String s, int i1, Header[] headers) {

        }

        @Override
        public void onResponseBody(int i, String s, int i1, byte[] bytes) {

        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing RecommendIconRequester;
     * succeed starts false and icon null until a status-1 response fills them.
     */
    public class IconInfo {
        private boolean succeed = false;
        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isSucceed() {
            return succeed;
        }

        public void setSucceed(boolean succeed) {
            this.succeed = succeed;
        }
    }

    /**
     * Same GET shape as the list request, but it takes its URL from the
     * listenPlaylistmoduleUrlSetrecomicon config key.
     */
    private class IconRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenPlaylistmoduleUrlSetrecomicon;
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
            return "RecommendIcon";
        }
    }
}
