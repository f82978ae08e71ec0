/*
 * Fetches one page of users near a location and parses them into NearbyUser objects.
 * fetchNearbyUsers builds the identity, client, coordinate and paging parameters, runs a
 * NearbyUserListRequest through RequestExecutor2 with a NearbyUserListResult as the callback, and
 * returns that result. The result's users list, total and circle come from the JSON reply.
 * Failures are absorbed: the caller always gets a result object, at worst with status 0 and an
 * empty list.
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyUserListProtocol {


    /**
     * Pages hold a fixed 20 users, and currPage is sent unchanged. circle is only added when
     * positive, so 0 or a negative value leaves the parameter out of the request.
     */
    public NearbyUserListResult fetchNearbyUsers(int currPage, LocationInfo location, int circle) {
        NearbyUserListResult responseData = new NearbyUserListResult();
        CommonRequestEntity common = new CommonRequestEntity();
        // Hashtable rejects null values, so each getter and the location coordinates have to be
        // non-null; the table grows past its initial capacity of 3 as entries are added.
        Hashtable<String, Object> params = new Hashtable(3);
        params.put("uid", UserVipHelper.getLoginUserId());
        params.put("t", UserVipHelper.getTokenOrCloud());
        params.put("appid", common.appid);
        params.put("clientver", common.clientver);
        params.put("clienttime", common.clienttime);
        params.put("key", common.key);
        params.put("longitude", location.getLongitude());
        params.put("latitude", location.getLatitude());
        params.put("mid", common.mid);
        params.put("page", currPage);
        params.put("pagesize", 20);
        if (circle > 0) {
            params.put("circle", circle);
        }
        NearbyUserListRequest request = new NearbyUserListRequest();
        request.setParams(params);

        // Exceptions from execute are printed and dropped. The result then keeps whatever
        // setContent had filled in, possibly nothing.
        try {
            RequestExecutor2.create().execute(request, responseData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return responseData;
    }

    public static class NearbyUserListRequest extends ProtocolRequest {


        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICHUB_GEO_NEIGHBOR;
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
     * Non-static inner class that acts as both the response callback and the returned value. users
     * starts as an empty list and is never null.
     */
    public class NearbyUserListResult implements ResponseCallback<NearbyUser> {

        public int status;
        public int errorCode;
        public int total;
        public int circle;
        public List<NearbyUser> users = new ArrayList<>();

        /**
         * Fields are filled in reply order: status and error_code, then data's total and circle,
         * then the list. A missing data object, or a missing total or circle, throws there; the
         * exception is printed, and the later fields stay 0 with users left empty.
         */
        @Override
        public void setContent(byte[] responseDate) {

            try {
                String xml = new String(responseDate, "UTF-8");
                JSONObject json = new JSONObject(xml);
                status = json.getInt("status");
                errorCode = json.getInt("error_code");
                JSONObject objData = json.optJSONObject("data");
                total = objData.getInt("total");
                circle = objData.getInt("circle");
                JSONArray list = objData.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject objUser = list.optJSONObject(i);
                        // Elements that are not objects, or have no uid, are skipped, so users can
                        // be shorter than list. Example: three elements with one lacking uid give
                        // two users.
                        if (objUser == null || !objUser.has("uid")) {
                            continue;
                        }
                        NearbyUser nearbyUser = new NearbyUser();
                        // The opt getters fill absent fields with defaults: 0 for uid, sex and
                        // distance, and an empty string for nickname and photo.
                        nearbyUser.setUserId(objUser.optLong("uid"));
                        nearbyUser.setSex(objUser.optInt("sex"));
                        nearbyUser.setDistance(objUser.optInt("distance"));
                        nearbyUser.setNickname(objUser.optString("nickname"));
                        nearbyUser.setPhotoUrl(objUser.optString("photo"));
                        users.add(nearbyUser);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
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
