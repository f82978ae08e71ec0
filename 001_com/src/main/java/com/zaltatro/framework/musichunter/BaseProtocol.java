package com.zaltatro.framework.musichunter;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.protocol.NetworkRequest2;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Base of the recognition service's protocols: each builds its request as a BaseRequestPackage,
 * a request to a fixed address whose query string the package builds and signs.
 */
abstract class BaseProtocol {

    /** The key the recognition service's requests are signed with. */
    static final ConfigKey SIGN_KEY = new ConfigKey("listen.fingerprint.sign_key");

    protected Context context;

    public BaseProtocol() {
    }

    public BaseProtocol(Context context) {
        this.context = context;
    }

    /** A request to url: GET with no params unless a package names its own. */
    class BaseRequestPackage implements NetworkRequest2 {

        private final String url;

        public BaseRequestPackage(String url) {
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "musichunter";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        /**
         * Adds the device id, the client time (seconds) and the signature of the params as they
         * now are (sorted "key=value" pairs with the body, MusicHunterUtils.computeSign under the
         * configured sign key). Params put in after this call are not signed.
         */
        protected void appendSignature(Map<String, Object> params, byte[] body) {
            params.put("mid", MusicHunterUtils.getUuid());
            params.put("clienttime", System.currentTimeMillis() / 1000);
            String key = ConfigManager2.getInstance().getString(SIGN_KEY);
            try {
                params.put("signature", MusicHunterUtils.computeSign(TextUtils.isEmpty(key) ? "" : key,
                        MusicHunterUtils.buildSignSource(params), body));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
