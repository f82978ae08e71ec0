/*
 * Sends a one-off statistics report for a plugin, identified by app id and zip id, and logs how
 * the server answered. A single shared reporter is created lazily. Each reportPluginStat call
 * builds a GET request carrying the two ids, hands it with a fresh response callback to a new
 * RequestExecutor2, and then asks the callback for its response data. The callback keeps the body
 * given to setContent and, in onResponse, reads a JSON status from it: status 0 logs the error
 * code and message, and status 1 logs success.
 */
package net.jaltador.small.util;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocolCallback;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 插件灰度上报
 */

public class PatchStatReporter {

    /**
     * Protected rather than private, so code in the same package or a subclass can still create
     * instances besides the shared one.
     */
    protected PatchStatReporter() {
    }

    /**
     * Volatile so that a thread seeing a non-null value at the unlocked first check also sees a
     * fully constructed object.
     */
    private volatile static PatchStatReporter instance;

    public static PatchStatReporter getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (PatchStatReporter.class) {
                if (instance == null) {
                    instance = new PatchStatReporter();
                }
            }
        }
        return instance;
    }

    public void reportPluginStat(int appid, int zipid) {
        // Both ids are autoboxed to Integer, so Hashtable's ban on null values can never be hit
        // here.
        Hashtable paramHashtable = new Hashtable();
        paramHashtable.put("appid", appid);
        paramHashtable.put("zipid", zipid);
        StatRequest request = new StatRequest(paramHashtable);
        ResponseCallback callback = new StatResponseCallback();
        RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
        try {
            requestExecutor2.execute(request, callback);
        } catch (Exception e) {
            // request failures are ignored; the response is parsed either way
        }
        callback.getResponseData((Object) null);
    }

    private class StatRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUtilmoduleUrlUpdateReport;
        }

        public StatRequest(Hashtable<String, Object> paramHashtable) {
            setParams(paramHashtable);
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
        public String getUrl() {
            return null;
        }
    }

    private class StatResponseCallback extends BaseProtocolCallback<ResponseCallback> {

        /**
         * Raw response bytes stored by setContent; onResponse does nothing while this is still
         * null.
         */
        private byte[] responseBody;

        @Override
        public void setContent(byte[] content) {
            responseBody = content;
        }

        @Override
        public void onContentReceived(int statusCode, String statusLine, int length, byte[] content) {

        }

        @Override
        public void onHeadersReceived(int statusCode, String statusLine, int length, Header[] headers) {

        }

        @Override
        public void onResponse(ResponseCallback permissionPush) {
            if (null != responseBody) {
                try {
                    String ret = new String(responseBody);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("pluginpatch", "result " + ret);
                    }
                    JSONObject json = new JSONObject(ret);
                    // A reply without status, or with a JSON null status, ends processing
                    // silently; status values other than 0 and 1 also fall through with no log.
                    if (json.isNull("status")) {
                        return;
                    }
                    int status = json.getInt("status");
                    if (status == 0) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("pluginpatch", "错误码 " + json.getInt("errcode"));
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.debug("pluginpatch", "错误信息 " + json.getString("error"));
                        }
                    } else if (status == 1) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("pluginpatch", "插件灰度上报成功");
                        }
                    }

                } catch (Exception e) {
                    // Malformed JSON lands here and is only printed; so does a status 0 reply
                    // missing errcode or error, but only in debug mode, since only then are those
                    // keys read.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return null;
        }

    }
}
