/*
 * Asks the server whether the logged-in user's position is hidden, using one GET request that
 * carries only identity and client parameters. fetchHideLocation builds the parameter table, hands
 * a HideLocationRequest and a HideLocationResult to RequestExecutor2, and returns that same result
 * object, whose fields setContent filled from the JSON reply. LocationPresenter calls it from an
 * io scheduler thread and reads posHide once it returns.
 */
package com.zaltatro.android.musiccircle.nearby;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.CommonRequestEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class HideLocationProtocol {


    /**
     * Always returns a result object, never null. If execute throws, the exception is printed and
     * the object keeps its defaults, so status and posHide read 0 and the presenter treats the
     * position as not hidden.
     */
    public HideLocationResult fetchHideLocation() {
        HideLocationRequest request = new HideLocationRequest();
        CommonRequestEntity common = new CommonRequestEntity();
        // The table starts at capacity 3 and grows to hold the seven entries. Hashtable rejects
        // null values, so every getter used below has to return a non-null value or put throws.
        Hashtable<String, Object> params = new Hashtable(3);
        params.put("uid", UserVipHelper.getLoginUserId());
        params.put("t", UserVipHelper.getTokenOrCloud());
        params.put("appid", common.appid);
        params.put("clientver", common.clientver);
        params.put("clienttime", common.clienttime);
        params.put("key", common.key);
        params.put("mid", common.mid);
        request.setParams(params);
        HideLocationResult responseData = new HideLocationResult();
        try {
            RequestExecutor2.create().execute(request, responseData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return responseData;
    }


    /**
     * Non-static inner class, so each instance belongs to the HideLocationProtocol that created
     * it. It serves both as the executor's response callback and as the value returned to the
     * caller.
     */
    public class HideLocationResult implements ResponseCallback<NearbyUser> {

        public int status;
        public int errorCode;
        public int posHide;

        /**
         * Decodes the body as UTF-8 and parses it as a JSON object. status and error_code are read
         * before data, so if data is absent or lacks pos_hide, the exception is printed, posHide
         * stays 0, and the two earlier fields keep what was read.
         */
        @Override
        public void setContent(byte[] responseDate) {
            try {
                String xml = new String(responseDate, "UTF-8");
                JSONObject json = new JSONObject(xml);
                status = json.getInt("status");
                errorCode = json.getInt("error_code");
                JSONObject objData = json.optJSONObject("data");
                posHide = objData.getInt("pos_hide");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(NearbyUser nearbyUser) {

        }

        @Override
        public void onResponseBody(int statusCode, String errMsg, int errCode, byte[] responseStr) {

        }

        @Override
        public void onResponseHeaders(int statusCode, String errMsg, int errCode, Header[] headers) {

        }
    }

    /**
     * Static request description: a GET with no body, whose endpoint is resolved from the
     * LISTEN_MUSICHUB_GEO_HIDESTAT config key. The parameters arrive through setParams and the
     * module name matches the other nearby requests.
     */
    public static class HideLocationRequest extends ProtocolRequest {


        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICHUB_GEO_HIDESTAT;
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
            return "MusicZoneNearby";
        }
    }
}
