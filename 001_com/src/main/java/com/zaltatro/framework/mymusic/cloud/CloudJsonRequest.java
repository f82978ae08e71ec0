package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed request to a cloud-list module whose JSON body goes out AES-encrypted with the request's
 * own key and iv (as PlaylistListSync and CloudPlaylistFetcher send theirs); the reply comes back
 * encrypted with the same pair. The address is the config value of the key the request names.
 */
public abstract class CloudJsonRequest extends SignedRequest {

    private final ConfigKey urlKey;
    private NetTaskInfo netTaskInfo;
    private NetworkResponse networkResponse;

    protected CloudJsonRequest(ConfigKey urlKey) {
        this.urlKey = urlKey;
    }

    /** The fields of the body. */
    protected abstract JSONObject buildBody() throws JSONException;

    @Override
    public HttpEntity getPostRequestEntity() {
        try {
            return new ByteArrayEntity(RequestEncryptor.encrypt(buildBody().toString(), "UTF-8",
                    getEncryptKey(), getEncryptIv()));
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(urlKey);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "CloudMusic";
    }

    /** The signature the request went out with; null before it was sent. */
    public String getSignature() {
        Object signature = requestParams.get("signature");
        return signature == null ? null : signature.toString();
    }

    /** How the last send went, for the APM reports: empty code and detail on success; null before a send. */
    public NetTaskInfo getNetTaskInfo() {
        return netTaskInfo;
    }

    /** What the executor recorded of the last send (address, timings, status); null before a send. */
    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }

    /**
     * Sends the request on the calling thread and hands the decrypted reply of status 1 to
     * parser. Returns result, or null when the request failed or the reply could not be read.
     */
    protected <T> T send(T result, ReplyParser<T> parser) {
        ReplyHandler<T> handler = new ReplyHandler<T>(getEncryptKey(), getEncryptIv(), parser);
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(this, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkResponse = executor.getResponse();
        netTaskInfo = handler.netTaskInfo;
        return handler.parse(result) ? result : null;
    }

    /** Reads one reply into a result. */
    protected interface ReplyParser<T> {
        /** A reply of status 1: data is its "data" object. */
        void onData(JSONObject data, T result) throws JSONException;

        /** A reply of another status, with its error_code. */
        void onError(int errorCode, T result);
    }

    private static class ReplyHandler<T> extends DecryptingRequest<T> {
        private final ReplyParser<T> parser;
        private NetTaskInfo netTaskInfo;

        ReplyHandler(String key, String iv, ReplyParser<T> parser) {
            super(key, iv);
            this.parser = parser;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            this.netTaskInfo = netTaskInfo;
        }

        @Override
        public void getResponseData(T result) {
            parse(result);
        }

        boolean parse(T result) {
            if (responseText == null) {
                return false;
            }
            try {
                JSONObject root = new JSONObject(responseText);
                if (root.optInt("status") == 1) {
                    JSONObject data = root.getJSONObject("data");
                    saveLastArea(data);
                    parser.onData(data, result);
                } else {
                    parser.onError(root.optInt("error_code"), result);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
