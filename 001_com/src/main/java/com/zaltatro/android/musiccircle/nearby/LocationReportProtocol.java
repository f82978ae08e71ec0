/*
 * Sends the user's identity, client parameters and current coordinates in one GET request to the
 * endpoint behind LISTEN_MUSICHUB_GEO_HIDEPOSITION, and returns the parsed status. reportLocation
 * builds the parameters, runs a LocationReportRequest through RequestExecutor2 with a
 * LocationReportResult as the callback, and returns that same result.
 * LocationPresenter.clearLocation calls it off the main thread and treats status 1 as success.
 */
package com.zaltatro.android.musiccircle.nearby;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.CommonRequestEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.android.kuqun.kuqunchat.entity.LocationInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class LocationReportProtocol {

    /**
     * Never returns null: if execute throws, the exception is printed and the result keeps status
     * 0, which clearLocation passes to the view as failure. Longitude and latitude are read from
     * locationInfo at call time, outside the try, so a null locationInfo throws straight to the
     * caller.
     */
    public LocationReportResult reportLocation(LocationInfo locationInfo) {
        LocationReportRequest request = new LocationReportRequest();
        CommonRequestEntity common = new CommonRequestEntity();
        Hashtable<String, Object> params = new Hashtable(3);
        params.put("uid", UserVipHelper.getLoginUserId());
        params.put("t", UserVipHelper.getTokenOrCloud());
        params.put("appid", common.appid);
        params.put("clientver", common.clientver);
        params.put("clienttime", common.clienttime);
        params.put("key", common.key);
        params.put("mid", common.mid);
        params.put("longitude", locationInfo.getLongitude());
        params.put("latitude", locationInfo.getLatitude());
        request.setParams(params);
        LocationReportResult responseData = new LocationReportResult();
        try {
            RequestExecutor2.create().execute(request, responseData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return responseData;
    }

    /**
     * A GET with no body, whose endpoint is chosen by the config key. It uses the same module name
     * as the other nearby requests in this package.
     */
    public static class LocationReportRequest extends ProtocolRequest {


        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICHUB_GEO_HIDEPOSITION;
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

    /**
     * Non-static inner class tied to its LocationReportProtocol instance. It is both the
     * executor's callback and the returned value.
     */
    public class LocationReportResult implements ResponseCallback<NearbyUser> {

        public int status;
        public int errorCode;

        /**
         * Reads only status and error_code from the UTF-8 JSON body. If parsing fails, the
         * exception is printed and both fields stay 0, or keep whatever was read before the
         * failure.
         */
        @Override
        public void setContent(byte[] responseDate) {
            try {
                String xml = new String(responseDate, "UTF-8");
                JSONObject json = new JSONObject(xml);
                status = json.getInt("status");
                errorCode = json.getInt("error_code");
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
}
