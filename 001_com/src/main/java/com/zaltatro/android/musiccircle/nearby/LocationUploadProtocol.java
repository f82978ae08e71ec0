/*
 * Uploads the user's current longitude and latitude, together with identity and client parameters,
 * in one GET request to the endpoint behind LISTEN_MUSICHUB_GEO_POSITION. uploadLocation builds
 * the parameters, runs a LocationUploadRequest through RequestExecutor2 with a
 * LocationUploadResult as the callback, and returns that result. LocationPresenter.uploadLocation
 * calls it from an io thread and clears its needUpload flag when status is 1.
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

public class LocationUploadProtocol {

    /**
     * Returns the result object even when execute throws; the exception is only printed. Status 0
     * then makes the presenter keep needUpload true. Coordinates are sent exactly as read from
     * locationInfo, but the presenter skips this call when both are 0.
     */
    public LocationUploadResult uploadLocation(LocationInfo locationInfo) {
        LocationUploadRequest request = new LocationUploadRequest();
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
        LocationUploadResult responseData = new LocationUploadResult();
        try {
            RequestExecutor2.create().execute(request, responseData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return responseData;
    }

    /**
     * A GET with no body, whose endpoint comes from the config key. The parameters are supplied
     * through setParams before execution.
     */
    public static class LocationUploadRequest extends ProtocolRequest {


        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICHUB_GEO_POSITION;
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
     * Non-static inner class that acts as both the response callback and the returned value.
     * Callers read only status and errorCode.
     */
    public class LocationUploadResult implements ResponseCallback<NearbyUser> {

        public int status;
        public int errorCode;

        /**
         * Decodes the body as UTF-8 and parses it as JSON. A parse failure or a missing field is
         * printed and leaves the fields at 0, or at whatever was read first.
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
        public void onResponseBody(int i, String s, int i1, byte[] bytes) {

        }

        @Override
        public void onResponseHeaders(int i, String s, int i1, Header[] headers) {


        }
    }
}
