/*
 * Loads one page of the rooms a user follows and records how the load went in an APM timing event.
 * fetchFollowRooms starts the APM measurement, adds paging and user parameters, signs them and
 * runs a synchronous GET. FollowRoomCallback then parses the body into the caller's
 * SRoomAboutMeList, writes it to a per-user cache file when rooms came back, and closes the APM
 * event. When the request throws, the last cached body for that user is parsed instead and the
 * event is closed as a failure with code -1. Parsing also writes the live and total counts into
 * the shared SyncMyLiveRoomCountHelper singleton.
 */
package com.zaltatro.android.app.fanxing.live.hall.data;

import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.main.livecount.SyncMyLiveRoomCountHelper;
import com.zaltatro.fanxing.pro.imp.SRoomAboutMeList;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.util.AppConfig;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FollowRoomListRequest extends FxBaseRequest {
    /**
     * Set by fetchFollowRooms before the request runs. getCacheFileName builds the per-user path
     * from it, so both cache writes and cache reads depend on this order.
     */
    private long kugouId;

    /**
     * When kugou_id is zero or negative, returns an empty list without starting the APM event or
     * touching the network, so that path needs no endData call.
     */
    public SRoomAboutMeList fetchFollowRooms(long kugou_id, int page, int page_size) {
        SRoomAboutMeList list = new SRoomAboutMeList();

        if (kugou_id <= 0) {
            return list;
        }

        ApmReporter.getInstance().startData(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, -2);

        kugouId = kugou_id;

        FollowRoomRequest request = new FollowRoomRequest();
        ResponseCallback callback = new FollowRoomCallback();

        // These keys go into the sorted params map and are all covered by the sign. custom_os
        // carries the ROM name reported by DisplayUtils.
        params.put("pageSize", String.valueOf(page_size));
        params.put("page", String.valueOf(page));
        params.put("kugouId", String.valueOf(kugou_id));
        params.put("custom_os", DisplayUtils.getRomName());

        addCommonParams();

        request.setParams(buildSignedParams());
        RequestExecutor2 exec = RequestExecutor2.create();

        try {
            exec.execute(request, callback);
            callback.getResponseData(list);
        } catch (Exception ex) {
            if(DebugLog.isDebug()){
                ex.printStackTrace();
            }

            // Fall back to the last cached response
            String cache_string = loadFromCache();
            // With no cache file, or one that does not parse, the list keeps whatever the partial
            // parse left. reportApm(-1) then marks this case as type E3.
            parseRoomList(cache_string, list);
            reportApm(-1);
        }

        return list;
    }

    @Override
    protected String getCacheFileName() {
        // For example, a kugouId of 42 gives AppConfig.dataDir followed by 42_follow_list.data.
        return AppConfig.dataDir + kugouId +"_follow_list.data";
    }

    /**
     * Returns the response's "code" when it is nonzero, and 0 when the code is zero, absent or
     * never reached. "data" is read before "code", so a body without "data" yields 0 and an empty
     * room list. roomInfo is assigned even after an exception, so rooms parsed before a missing
     * required field (roomId, userId, kugouId or cityName) are kept. An empty or null json leaves
     * list.roomInfo unchanged.
     */
    private int parseRoomList(String json, SRoomAboutMeList list) {
        int errorCode = 0;
        if (TextUtils.isEmpty(json) == false) {
            JSONArray array;
            RoomInfo roominfo;
            JSONObject obj;
            List<RoomInfo> roomInfo = new ArrayList<RoomInfo>();
            try {
                JSONObject data = new JSONObject(json);
                JSONObject jsonObject = data.getJSONObject("data");

                if (data.has("code") && data.getInt("code") != 0) {
                    errorCode = data.getInt("code");
                }
               // The counts are written before the list is parsed, so they update even when later
               // room entries fail.
               SyncMyLiveRoomCountHelper.getInstance().liveCount=jsonObject.optInt("totalLiveCount");
               SyncMyLiveRoomCountHelper.getInstance().totalCount=jsonObject.optInt("total");

                array = jsonObject.getJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        roominfo = new RoomInfo();
                        roominfo.activityPic = obj.optString("activityPic");
                        roominfo.roomId = obj.getInt("roomId");
                        roominfo.userId = obj.getLong("userId");
                        roominfo.kugouId = obj.getLong("kugouId");
                        roominfo.imgPath = obj.optString("imgPath");
                        // status and liveStatus default to -1 rather than 0 when absent, which
                        // keeps a missing value distinct from a zero status.
                        roominfo.status = obj.optInt("status", -1);
                        roominfo.viewerNum = obj.optInt("viewerNum");
                        roominfo.nickName = obj.optString("nickName");
                        roominfo.isHifi = obj.optInt("isHifi");
                        roominfo.songName = obj.optString("songName");
                        roominfo.isHasSubscribe = (obj.optInt("isHasSubscribe") == 1);
                        roominfo.isInterviewRoom = obj.optInt("isInterviewRoom");
                        roominfo.photoPath = obj.optString("photoPath");
                        roominfo.isCurrRoom = obj.optBoolean("isCurrRoom");
                        roominfo.cityId = obj.optInt("cityId");
                        roominfo.cityName = obj.getString("cityName");
                        roominfo.starLevel = obj.optInt("starLevel");
                        roominfo.richLevel = obj.optInt("richLevel");
                        roominfo.company = obj.optString("company");
                        roominfo.setLastOnlineTime(obj.optLong("lastOnlineTime"));
                        roominfo.userLogo = obj.optString("userLogo");
                        roominfo.liveStatus = obj.optInt("liveStatus", -1);
                        roominfo.isOriginal = obj.optInt("isOriginal");
                        roominfo.isPk = obj.optInt("isPk", 0);
                        roomInfo.add(roominfo);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            list.roomInfo = roomInfo;
        }
        return errorCode;
    }

    private void reportApm(int errorcode) {
        // Closes the APM event as failed. te is E3 for a request exception (-1) and E2 for a
        // server error code, and fs carries the code itself; for example, a server code of 5 gives
        // te=E2 and fs=5.
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, "te", errorcode == -1 ? "E3" : "E2");
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, "position", "01");
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, "fs", String.valueOf(errorcode));
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, "sf", "1");
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, "tab", "4");
        ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, false);
        ApmReporter.getInstance().endData(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, -2);
    }

    private class FollowRoomRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return FanxingConfigKeys.FOLLOW_ROOM_LIST;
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
            return "kan_live";
        }
    }

    private class FollowRoomCallback extends AbsResponseCallback<SRoomAboutMeList> {

        public String responseText;

        @Override
        public void setContent(byte[] bArray) {
            if (bArray != null && bArray.length > 0) {
                try {
                    this.responseText = new String(bArray, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResponseHeaders(int iResponseCode, String sErrorMsg, int iContentLength, Header[] headers) {

        }

        @Override
        public void onResponseBody(int iResponseCode, String sErrorMsg, int iContentLength, byte[] bArray) {

        }

        /**
         * Caches the raw body whenever at least one room parsed, even if the server also returned
         * a nonzero code. A code of 0 closes the APM event as a success with sf set to the room
         * count, for example sf=12 for twelve rooms; any other code goes through reportApm. A null
         * responseText parses as code 0 with no rooms, so it is reported as a success with sf=0.
         */
        @Override
        public void getResponseData(SRoomAboutMeList entity) {
            int errcode = parseRoomList(this.responseText, entity);

            if (!CollectionUtils.isEmpty(entity.getRoomInfoList())) {
                saveToCache(responseText);
            }

            if (errcode == 0) {
                String size_str = (CollectionUtils.isEmpty(entity.getRoomInfoList()) ? "0" : String.valueOf(entity.getRoomInfoList().size()));
                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, "sf", size_str);
                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, "tab", "4");
                ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, true);
                ApmReporter.getInstance().endData(ApmDataEnum.APM_FX_ENTER_LIVE_HALL_TAB_FOCUS, -2);
            } else {
                reportApm(errcode);
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }
}
