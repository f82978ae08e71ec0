/*
 * Fetches one page of the followed-stars list synchronously and reports the outcome to ApmReporter
 * under the focus-tab key. fetchFollowList runs a StarListRequest through RequestExecutor2, then
 * asks StarListCallback to parse the body it kept into the caller's SRoomAboutMeList. The request
 * posts page fields plus user, device and app fields, signed with a hash of the sorted parameters.
 * parseRoomList builds RoomInfo objects and also writes totals into the shared
 * SyncMyLiveRoomCountHelper. execute must run first, because it fills the body that
 * getResponseData reads.
 */
package com.zaltatro.android.app.fanxing.live.hall.data;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.main.livecount.SyncMyLiveRoomCountHelper;
import com.zaltatro.fanxing.pro.imp.SRoomAboutMeList;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.util.FanxingProtocolRequest;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StarFollowListLoader extends FxBaseRequest {

    /**
     * Blocks until the request is done and returns a list object in every case. If anything
     * throws, it reports code -1 and returns the object as far as it was filled, which may be not
     * at all.
     */
    public SRoomAboutMeList fetchFollowList(int page, int pageSize) {
        SRoomAboutMeList roomInfoList = new SRoomAboutMeList();
        final StarListRequest request = new StarListRequest(page, pageSize);
        final ResponseCallback<SRoomAboutMeList> callback = new StarListCallback();
        final RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, callback);
            // If setContent got no bytes, the body stays null, parseRoomList returns 0 without
            // setting the list, and the load is reported as a success.
            callback.getResponseData(roomInfoList);
        } catch (final Exception e) {
            if (DebugLog.isDebug()) e.printStackTrace();
            // -1 makes reportLoadError tag the failure "E3", the same tag an unparseable body
            // gets.
            reportLoadError(-1);
        }
        return roomInfoList;
    }

    private class StarListRequest extends BaseProtocol {
        /**
         * TreeMap keeps keys in alphabetical order, so the signed query string and the posted form
         * list the fields in the same order. The map is a field and is reused, so a second build
         * overwrites the values under the same keys.
         */
        private TreeMap<String, Object> params = new TreeMap<String, Object>();
        private int pageNum;
        private int pageSize;

        public StarListRequest(int page, int pageSize) {
            this.pageNum = page;
            this.pageSize = pageSize;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return "https://live-api.example/show7/focus/starFollowList";
        }

        /**
         * Any failure while building prints the trace and returns null instead of throwing.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                params.put("page", pageNum);
                params.put("pageSize", pageSize);
                return buildSignedEntity();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The order of steps matters: every field is added first, the signature is computed over
         * all of them, and only then is "sign" added, so the signature does not cover itself.
         */
        private HttpEntity buildSignedEntity() {
            int appId = ConfigManager2.getInstance()
                    .getInt(ListenConfigKeys.listenUsersdkparamAppid);
            long pid = GlobalUserManager.getKugouId();
            String token = GlobalUserManager.getKugouToken();
            params.put("appid", appId);
            params.put("pid", pid);
            params.put("token", token);
            params.put("device", DeviceUtils.getDeviceMacId(KGCommonApplication.getContext()));
            // "times" and "reqNo" differ on every call, so two requests for the same page still
            // carry different signatures. reqNo is a random UUID with its dashes removed.
            params.put("times", System.currentTimeMillis());
            params.put("channel", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
            params.put("sysVersion", Build.VERSION.SDK_INT);
            params.put("reqNo",
                    UUID.randomUUID().toString().replaceAll("-", ""));
            params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            String sign = sign(params);
            params.put("sign", sign);
            return FanxingProtocolRequest.buildFormEntity(params);
        }

        // Signature: hash of the sorted query string plus salt, characters 8..24 in lower case
        protected String sign(Map<String, Object> map) {
            // An empty parameter string is hashed as "{}" plus the salt. If the digest is empty or
            // hashing throws, the method returns "" and that becomes the sign value.
            String queryString = buildQueryString(map);
            if (TextUtils.isEmpty(queryString)) {
                queryString = "{}";
            }
            try {
                queryString += "YOUR_SIGN_SALT";
                Md5Helper hepler = new Md5Helper();
                String md5Inst = hepler.hash(queryString);
                if (!TextUtils.isEmpty(md5Inst)) {
                    // substring(8, 24) keeps 16 characters, those at index 8 through 23 of the
                    // digest string.
                    String code = md5Inst.substring(8, 24).toLowerCase();
                    return code;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        protected String buildQueryString(Map<String, Object> map) {
            StringBuilder sb = new StringBuilder();
            // Keys come from the params field while values are looked up in the argument; these
            // are the same map here, because sign is called with params.
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                // For example, {page=1, pageSize=20} becomes "page=1&pageSize=20&" before the
                // final trim, and a null value is written as "null".
                String container = (entry.getKey() + "=" + map.get(entry.getKey()) + "&");
                sb.append(container);
            }
            String queryString = sb.toString();
            // Drops the trailing "&"; an empty map gives "".
            if (!TextUtils.isEmpty(queryString))
                return queryString.substring(0, queryString.length() - 1);
            else
                return "";
        }

        @Override
        public String getRequestModuleName() {
            return "kan_focus";
        }
    }

    private class StarListCallback implements ResponseCallback<SRoomAboutMeList> {

        /**
         * Stays null until setContent receives a non-empty array, and also stays null if decoding
         * fails.
         */
        private String responseBody;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setContent(byte[] data) {

            if (data != null && data.length > 0) {
                try {
                    responseBody = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getResponseData(SRoomAboutMeList roomInfoList) {
            int code = parseRoomList(responseBody, roomInfoList);
            // Only a response that produced at least one room is passed to saveToCache, so empty
            // or failed results are not cached.
            if (!CollectionUtils.isEmpty(roomInfoList.getRoomInfoList())) {
                saveToCache(responseBody);
            }
            // A zero code counts as success, even when the list is empty because "data" was
            // missing. For example, 12 parsed rooms report sf "12" with tab "4". Any other code
            // goes to reportLoadError.
            if (code == 0) {
                String count = CollectionUtils.isEmpty(roomInfoList.getRoomInfoList()) ? "0" :
                        String.valueOf(roomInfoList.getRoomInfoList().size());
                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS,
                        "sf", count);
                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS,
                        "tab", "4");
                ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS,
                        true);
                ApmReporter.getInstance().recordWithFanxingInfo(ApmDataEnum
                        .APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, -2L);
            } else {
                reportLoadError(code);
            }
        }

        /**
         * This callback and the header callback below do nothing; parsing is fed only by
         * setContent.
         */
        @Override
        public void onResponseBody(int errorType, String message, int responseCode, byte[] bytes) {

        }

        @Override
        public void onResponseHeaders(int errorType, String message, int responseCode, Header[]
                headers) {

        }
    }

    /**
     * Returns the server "code", or 0 when the body is empty or has no readable "code", and -1
     * when the body is not valid JSON.
     */
    private int parseRoomList(String json, SRoomAboutMeList roomList) {
        // With an empty or null body the method returns 0 and leaves roomList.roomInfo untouched.
        int code = 0;
        if (!TextUtils.isEmpty(json)) {
            List<RoomInfo> list = new ArrayList<RoomInfo>();
            try {
                // -1 is kept only when the body cannot be parsed as JSON.
                code = -1;
                JSONObject obj = new JSONObject(json);
                code = 0;
                if (obj.has("code")) {
                    code = obj.getInt("code") == 0 ? 0 : obj.getInt("code");
                }
                // Read after "code", so a body without "data" throws here but keeps the server
                // code, with an empty list.
                JSONObject data = obj.getJSONObject("data");
                // These totals go into the shared singleton before the list is read, so they stay
                // set even if parsing an item later throws. Missing keys store 0.
                SyncMyLiveRoomCountHelper.getInstance().liveCount = data.optInt("totalLiveCount");
                SyncMyLiveRoomCountHelper.getInstance().totalCount = data.optInt("total");
                JSONArray jRoomList = data.getJSONArray("list");
                if (jRoomList != null && jRoomList.length() > 0) {

                    for (int i = 0; i < jRoomList.length(); i++) {
                        JSONObject jInfo = jRoomList.getJSONObject(i);
                        RoomInfo info = new RoomInfo();
                        info.activityPic = jInfo.optString("activityPic");
                        // roomId, userId, kugouId and cityName use throwing getters. If one item
                        // lacks any of them, the loop stops there: earlier items are kept, that
                        // item and later ones are dropped, and the server code is still returned.
                        info.roomId = jInfo.getInt("roomId");
                        info.userId = jInfo.getLong("userId");
                        info.kugouId = jInfo.getLong("kugouId");
                        info.imgPath = jInfo.optString("imgPath");
                        info.status = jInfo.optInt("status", -1);
                        info.viewerNum = jInfo.optInt("viewerNum");
                        info.nickName = jInfo.optString("nickName");
                        info.isHifi = jInfo.optInt("isHifi");
                        info.songName = jInfo.optString("songName");
                        // True only when the value is exactly 1.
                        info.isHasSubscribe = jInfo.optInt("isHasSubscribe") == 1;
                        info.isInterviewRoom = jInfo.optInt("isInterviewRoom");
                        info.photoPath = jInfo.optString("photoPath");
                        info.isCurrRoom = jInfo.optBoolean("isCurrRoom");
                        info.cityId = jInfo.optInt("cityId");
                        info.cityName = jInfo.getString("cityName");
                        info.starLevel = jInfo.optInt("starLevel");
                        info.richLevel = jInfo.optInt("richLevel");
                        info.company = jInfo.optString("company");
                        info.setLastOnlineTime(jInfo.optLong("lastOnlineTime"));
                        info.userLogo = jInfo.optString("userLogo");
                        info.liveStatus = jInfo.optInt("liveStatus", -1);
                        info.isOriginal = jInfo.optInt("isOriginal");
                        info.isPk = jInfo.optInt("isPk", 0);
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list is assigned even after an exception, so partial results reach the caller.
            roomList.roomInfo = list;
        }
        return code;
    }

    /**
     * Each failure is recorded with sf forced to "1" and the flag set to false. For example, code
     * -1 gives te "E3" and fs "-1", while server code 5 gives te "E2" and fs "5".
     */
    private void reportLoadError(int code) {
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS,
                "te", code == -1 ? "E3" : "E2");
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS,
                "position", "01");
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS,
                "fs", String.valueOf(code));
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS,
                "sf", "1");
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS,
                "tab", "4");
        ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS,
                false);
        ApmReporter.getInstance().recordWithFanxingInfo(ApmDataEnum
                .APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, -2L);
    }
}
