/*
 * Looks up a song keyword at a configured URL and turns the JSON reply into a FanxingResult,
 * timing the call in ApmReporter. searchFanxing sends a GET with the URL-encoded keyword as
 * songName through RequestExecutor2. It passes a parser whose fields the executor's callbacks fill
 * with the reply body and network info, and reads them as soon as execute returns. validate then
 * writes E5 codes into that network info, and reportResult reads it to flag and close the record
 * opened at the start.
 */
package com.zaltatro.android.netmusic.search.fanxing;

import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.android.app.config.AppConfigKeys;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanxingSearchHelper {

    public FanxingResult searchFanxing(String searchKeyword) {
        // Opens the timing record that reportResult closes with endData once the request has run,
        // whether it succeeded or threw.
        ApmReporter.getInstance().startData(ApmDataEnum.APM_SEARCH_FANXING_POPDIALOG, System.currentTimeMillis());
        FanxingResult fanxingResult = new FanxingResult();
        FanxingRequest pro = new FanxingRequest();
        FanxingResponseParser parser = new FanxingResponseParser();
        Hashtable<String, Object> sParams = new Hashtable<String, Object>();
        sParams.put("songName", UrlEncodeUtils.urlEncode(searchKeyword));
        pro.setParams(sParams);
        try {
            RequestExecutor2.create().execute(pro, parser);
            parser.getResponseData(fanxingResult);
        } catch (Exception e) {
            e.printStackTrace();
            // reset sets status to -1 and roomId to "", so validate below writes no code and
            // isSuccess is false; the report then uses the network info's own code, or "E4" if
            // there is none.
            fanxingResult.reset();
        }
        // Taken after the try so the network info is attached even when the request failed; it
        // stays null if the executor never called setNetTaskInfo.
        fanxingResult.netResponse = parser.getNetResponse();
        // Must come before reportResult, which reads the code and detail that validate may have
        // just written into netResponse.
        fanxingResult.validate();
        reportResult(fanxingResult.isSuccess(), fanxingResult.netResponse);
        return fanxingResult;
    }

    /**
     * On failure adds te, position and fs, using "E4" and "2003" when there is no network info;
     * every call then flags the outcome and ends the timing begun in searchFanxing.
     */
    private void reportResult(boolean success, NetTaskInfo netInfo) {
        if (!success) {
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SEARCH_FANXING_POPDIALOG, "te",
                    netInfo != null ? netInfo.getCode() : "E4");
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SEARCH_FANXING_POPDIALOG, "position",
                    "01");
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SEARCH_FANXING_POPDIALOG, "fs",
                    netInfo != null ? netInfo.getDetail() : String.valueOf(2003));
        }
        ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_SEARCH_FANXING_POPDIALOG, success);
        ApmReporter.getInstance().endData(ApmDataEnum.APM_SEARCH_FANXING_POPDIALOG, System.currentTimeMillis());
    }

    /**
     * A plain GET with no body; the URL is looked up in ConfigManager2 on each getUrl call.
     */
    private static class FanxingRequest extends BaseProtocol {

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.SHOW_SONG_URL_MOBSEARCH_V2);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "SearchForFanxing";
        }

        @Override
        public String getMethod() {
            return "GET";
        }
    }

    /**
     * Per-request state: the executor fills body through setContent and netResponse through
     * setNetTaskInfo, and getResponseData reads body afterwards; searchFanxing makes a new parser
     * for each call.
     */
    private static class FanxingResponseParser extends ApmListener<FanxingResult> {
        NetTaskInfo netResponse;

        public NetTaskInfo getNetResponse() {
            return netResponse;
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netInfo) {
            netResponse = netInfo;
        }

        @Override
        public void onResponseHeaders(int key, String value, int size, Header[] headers) {

        }

        private String body;

        @Override
        public void setContent(byte[] responseBody) {
            try {
                // If decoding threw, body keeps null and getResponseData treats it as an empty
                // reply.
                this.body = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        @Override
        public void onResponseBody(int key, String value, int size, byte[] responseBody) {

        }

        @Override
        public void getResponseData(FanxingResult result) {
            // An empty or missing body leaves status at 0, which validate reports as E5 with
            // detail 2001.
            if (TextUtils.isEmpty(body)) {
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.log("jdoe", "" + body);
            }
            try {
                JSONObject json = new JSONObject(body);
                // optInt gives 0 when status is absent or not numeric, the same as no valid reply.
                result.status = json.optInt("status");
                if (result.status == 1) {
                    JSONArray data = json.optJSONArray("data");
                    // Status 1 with no data leaves roomId null, so validate reports E5 with 2002
                    // and isSuccess is false.
                    if (data == null || data.length() == 0) {
                        return;
                    }

                    // Only the first entry is read; getJSONObject throws JSONException if it is
                    // not an object, and the catch then resets the result.
                    JSONObject fanxingObj = data.getJSONObject(0);

                    if (fanxingObj == null) {
                        return;
                    }
                    result.userId = fanxingObj.optString("userID", "");
                    // optString also turns a numeric JSON value into text, so 123 and "123" both
                    // parse to 123L, while "abc" throws NumberFormatException and resets the
                    // result.
                    result.kugouId = Long.parseLong(fanxingObj.optString("kugouId", "0") + "");
                    result.roomId = fanxingObj.optString("roomId", "");
                    result.imgPath = fanxingObj.optString("imgPath", "");
                    result.nickName = fanxingObj.optString("nickName", "");
                    result.photoPath = fanxingObj.optString("photoPath", "");
                    result.playedTime = fanxingObj.optInt("playedTime", 0);
                    result.from = fanxingObj.optInt("from", 1);
                }
            } catch (JSONException e) {
                DebugLog.log("jdoe", "FX null");
                result.reset();
                e.printStackTrace();
            } catch (NumberFormatException e) {
                result.reset();
                e.printStackTrace();
            }
        }

    }

    /**
     * Non-static inner class, so an instance can only be created through an enclosing
     * FanxingSearchHelper.
     */
    public class FanxingResult {
        public int status;
        public String userId;
        public long kugouId;
        public String roomId;
        public String nickName;
        public String imgPath;
        public String photoPath;
        public int playedTime;
        public int from;
        public NetTaskInfo netResponse;

        @Override
        public String toString() {
            return userId + "|" + kugouId + "|" + roomId + "|" + nickName + "|" + photoPath + "|" + imgPath + "|" +
                    playedTime + "|" + from;
        }

        // status 0: no valid response; status 1 without roomId: response but no room found
        public void validate() {
            // Any status other than 0 or 1, such as the -1 set by reset, writes nothing here;
            // netResponse must be non-null for the two error branches.
            if (status == 0) {
                netResponse.setCode("E5");
                netResponse.setDetail(String.valueOf(2001));
            } else if (status == 1) {
                if (TextUtils.isEmpty(roomId)) {
                    netResponse.setCode("E5");
                    netResponse.setDetail(String.valueOf(2002));
                }
            }
        }

        public boolean isSuccess() {
            return status == 1 && !TextUtils.isEmpty(roomId);
        }

        public void reset() {
            status = -1;
            roomId = "";
        }

    }
}
