/*
 * Asks the server for the per-quality hashes, file sizes and bitrates of a single MV and writes
 * them onto that MV object. fetchMultiVideo builds a signed JSON POST body for the MV and runs it
 * through RequestExecutor2. The handler then parses the stored response string into a MultiResult
 * that wraps the same MV. Request and parse errors are only printed or logged. Callers must
 * therefore check success, which becomes true only when parsing reaches its end.
 */
package com.zaltatro.android.mv.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取多码率，多hash mv
 */
public class MvMultiVideoFetcher {


    /**
     * 多码率 mv 查询
     */
    public MultiResult fetchMultiVideo(MV mv) {
        // The result holds a reference to the caller's MV, so the handler's setters update that
        // object directly.
        MultiResult result = new MultiResult(mv);
        MultiRequest request = new MultiRequest(mv);
        MultiResponseHandler responseHandle = new MultiResponseHandler();
        RequestExecutor2 executor2 = RequestExecutor2.create();
        try {
            // An exception here is only printed. Parsing still runs, and with no response string
            // it leaves success false.
            executor2.execute(request, (ResponseCallback) responseHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        responseHandle.getResponseData(result);
        return result;
    }

    class MultiRequest extends ProtocolRequest {

        private MV mv;

        public MultiRequest(MV mv) {
            this.mv = mv;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        /**
         * Returns null, so nothing is appended to the URL; all data travels in the POST body.
         */
        @Override
        public String getGetRequestParams() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MVMODULE_VIDEO_MULTI_QUALITY;
        }

        @Override
        public String getRequestModuleName() {
            return "MVMultiVideo";
        }

        /**
         * Builds a JSON body with client identity fields, a signature and a one-element data array
         * describing the MV. It is sent as UTF-8 with content type application/json.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject jsonObjectData = new JSONObject();
            try {
                String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
                String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
                String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
                String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
                // Seconds since the epoch, for example 12345678 ms becomes "12345".
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                // The signature is the MD5 of appid, appkey, client version and this time string,
                // joined with no separators. The clienttime sent in the body is the same string
                // used here.
                String key = appid + appkey + clientver + time;
                key = new Md5Helper().getMd5(key);

                jsonObjectData.put("appid", appid);
                jsonObjectData.put("clientver", clientver);
                jsonObjectData.put("mid", mid);
                jsonObjectData.put("clienttime", time);
                jsonObjectData.put("key", key);
                jsonObjectData.put("show_tag", 1);
                // Every MV type except 3 sends is_publish as an empty string; type 3 omits the
                // field.
                if (3 != mv.getMvType()){
                    jsonObjectData.put("is_publish", "");
                }

                JSONArray arrayInfo = new JSONArray();
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("video_id", mv.getVideoId());
                jsonObject.put("video_hash", mv.getHash());
                jsonObject.put("filename", mv.getFileName());
                arrayInfo.put(jsonObject);
                jsonObjectData.put("data", arrayInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String s = jsonObjectData.toString();
            // If UTF-8 encoding fails, stringEntity stays null and null is returned as the entity.
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(s, "UTF-8");
                stringEntity.setContentType("application/json");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return stringEntity;
        }


    }

    class MultiResponseHandler extends AbsResponseCallback<MultiResult> {

        @Override
        public void getResponseData(MultiResult result) {
            // Reads responseString as filled in by the base callback. An empty string leaves
            // success untouched.
            if (!TextUtils.isEmpty(this.responseString)) {
                try {
                    JSONObject jsonObject = new JSONObject(this.responseString);
                    // getInt throws on a missing status. The catch below logs it in debug builds,
                    // and success stays false.
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        result.success = false;
                        return;
                    }

                    JSONArray dataInfo = jsonObject.optJSONArray("data");
                    if(dataInfo == null || dataInfo.length() == 0){
                        result.success = false;
                        return;
                    }

                    // Only the first element is read, even when the array holds more.
                    JSONObject dataObj = dataInfo.getJSONObject(0);
                    if (dataObj != null) {
                        // A lone empty object means there is no video data. For example, data [{}]
                        // fails, while [{}, {...}] gets past this check and reads defaults from
                        // the empty first object.
                        if (dataInfo.length() == 1 && dataObj.length() == 0) {
                            result.success = false;
                            return;
                        }
                        // 低清
                        result.mv.setLdHash(dataObj.optString("ld_hash"));
                        // Missing fields fall back to defaults: optString gives "" and optInt
                        // gives 0. An absent tier therefore leaves empty hashes and zero sizes
                        // rather than failing.
                        result.mv.setLdFileSize((long) dataObj.optInt("ld_filesize"));
                        result.mv.setLdBitrate(dataObj.optInt("ld_bitrate"));
                        // 标清
                        result.mv.setSdHash(dataObj.optString("sd_hash"));
                        result.mv.setSdFileSize((long) dataObj.optInt("sd_filesize"));
                        result.mv.setSdBitrate(dataObj.optInt("sd_bitrate"));
                        // 高清
                        result.mv.setQhdHash(dataObj.optString("qhd_hash"));
                        result.mv.setQhdFileSize((long) dataObj.optInt("qhd_filesize"));
                        result.mv.setQhdBitrate(dataObj.optInt("qhd_bitrate"));
                        // 超清
                        result.mv.setHdHash(dataObj.optString("hd_hash"));
                        result.mv.setHdFileSize((long) dataObj.optInt("hd_filesize"));
                        result.mv.setHdBitrate(dataObj.optInt("hd_bitrate"));
                        // 极清
                        result.mv.setFhdHash(dataObj.optString("fhd_hash"));
                        result.mv.setFhdFileSize((long) dataObj.optInt("fhd_filesize"));
                        result.mv.setFhdBitrate(dataObj.optInt("fhd_bitrate"));
                        result.mv.setVideoId(dataObj.optInt("video_id"));
                        // 封面
                        final String hdpic = dataObj.optString("hdpic");
                        // The cover URL is replaced only when hdpic is non-empty; otherwise the
                        // existing image is kept.
                        if (!TextUtils.isEmpty(hdpic)) {
                            result.mv.setImgUrl(hdpic);
                        }
                        // is_publish defaults to 1 when absent.
                        result.mv.setPublish(dataObj.optInt("is_publish", 1));
                        result.success = true;
                    }
                } catch (Exception e) {
                    // Any exception, including a first element that is not an object, is logged
                    // only when debug logging is on, and success keeps its current value.
                    if(DebugLog.isDebug)
                        DebugLog.log("mv", e.toString());
                }

            }
        }
    }

    /**
     * Holds the MV being enriched and whether the lookup succeeded. success starts false.
     */
    public class MultiResult {
        public MV mv;
        public boolean success = false;

        public MultiResult(MV mv) {
            super();
            this.mv = mv;
        }

    }
}
