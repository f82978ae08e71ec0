/*
 * Asks the server for the status of one ad id and returns it as an AdsState. fetchAdStatus signs
 * the request the same way AdsFetcher does and runs it through RequestExecutor2 with a
 * StatusCallback. It then has the callback parse its stored bytes into the state and attaches the
 * network task info the callback received.
 */
package com.zaltatro.android.ads.request;

import android.content.Context;

import com.zaltatro.android.ads.model.AdsState;
import com.zaltatro.android.ads.parser.AdsStatusParser;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.audioidentify.IdentifyConfig;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.PassRecommendArgsUtil;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class AdsStatusFetcher {
    private Context context;
    private AdsStatusParser parser;

    public AdsStatusFetcher(Context context) {
        this.context = context;
        parser = new AdsStatusParser();
    }

    public AdsState fetchAdStatus(String pv) {
        AdsState state = new AdsState();
        // reset starts the state at status 0 and adId 0, which isValid treats as invalid, so a
        // missing or empty body leaves the ad invalid without marking it failed.
        state.reset();
        int appId = IdentifyConfig.getIdentifyAppId();
        String appKey = IdentifyConfig.getIdentifyKey();
        long kgVersionCode = DisplayUtils.getVersionCode(context);
        long time = System.currentTimeMillis();
        Md5Helper md5 = new Md5Helper();
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("appid", appId);
        param.put("clientver", kgVersionCode);
        param.put("clienttime", time);
        // Same signing as AdsFetcher: with appId 3, key "k", version 100 and time 5, the MD5 input
        // is "3k1005".
        param.put("key", md5.getMd5(appId + appKey + kgVersionCode + time));
        param.put("id", pv);
        PassRecommendArgsUtil.putCommonArgs(param);

        StatusRequest request = new StatusRequest();
        request.setParams(param);
        StatusCallback callback = new StatusCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, (ResponseCallback) callback);
            callback.getResponseData(state);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the request or from parsing sets status and adId to -1, but
            // failed stays false on this path.
            state.invalidate();
        }
        // Assigned even after an exception, so callers can pass the state to reportError; it is
        // null if setNetTaskInfo was never called.
        state.reporter = callback.netInfo;
        return state;
    }

    private class StatusRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_ADMODULE_URL_MOBILE_SHOW;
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
            return "MusicSelectDialog";
        }
    }

    private class StatusCallback extends ApmListener<AdsState> {
        /**
         * Written by the network layer through setNetTaskInfo and read by fetchAdStatus after
         * execute returns.
         */
        NetTaskInfo netInfo;
        private byte[] cachedBytes;

        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0) {
                cachedBytes = data;
            }
        }

        @Override
        public void getResponseData(AdsState data) {
            // The parser changes the passed state in place and returns that same object, so the
            // return value is not needed.
            parser.parseStatus(cachedBytes, data);
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            netInfo = netTaskInfo;
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusLine, int contentLength, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String statusLine, int contentLength, byte[] body) {

        }
    }
}
