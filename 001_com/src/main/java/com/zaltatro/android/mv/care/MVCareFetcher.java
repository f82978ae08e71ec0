/*
 * Fetches one page of the user's followed MVs from the server. fetchCareList builds an encrypted
 * POST body holding page and pagesize, and runs it through the request executor with a handler
 * made from the request's key and iv. It then asks the handler to fill an MVCareListResult from
 * the decrypted JSON. Network errors are swallowed, so a failed call returns a result still at its
 * defaults (status 0, infos null). The handler keeps the decrypted body between setContent and
 * getResponseData, so each fetch creates its own request and handler.
 */
package com.zaltatro.android.mv.care;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MVCareFetcher {
    public MVCareListResult fetchCareList(int page, int pagesize) {
        MVCareListResult result = new MVCareListResult();

        CareListRequest request = new CareListRequest(page, pagesize);
        // The handler is given the request's key and iv so it can decrypt the reply.
        ResponseCallback callback = new CareResponseHandler(request.getKey(), request.getIv());
        RequestExecutor2 executor = RequestExecutor2.create();

        try {
            executor.execute(request, callback);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) e.printStackTrace();
        }

        // Runs even after an exception; if no body was decrypted, the result keeps its defaults.
        callback.getResponseData(result);

        return result;
    }

    /**
     * Holds the page number and page size, which are sent as given with no range checks.
     */
    class CareListRequest extends CloudRequest {
        private int page;
        private int pageSize;

        public CareListRequest(int page, int pagesize) {
            this.page = page;
            this.pageSize = pagesize;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("page", page);
                jsonObject.put("pagesize", pageSize);
                // The JSON, such as {"page":1,"pagesize":30}, is encrypted as UTF-8 with the
                // request's key and iv.
                byte[] encryptedContent = RequestEncryptor.encrypt(jsonObject.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                // 16 is only the starting capacity; the buffer grows to hold the whole ciphertext.
                ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(16);
                byteArrayBuffer.append(encryptedContent, 0, encryptedContent.length);
                return new ByteArrayEntity(byteArrayBuffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
            // Returns null when building or encrypting the body fails.
            return null;
        }

        @Override
        public String getUrl() {
            // The endpoint is read from app config each time it is asked for.
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_COLLECT_URL_COLLECT_LIST_MV);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getPath() {
            return "MVlist/Care";
        }
    }

    /**
     * Decrypts the body in setContent and parses it in getResponseData; headers and error bodies
     * are ignored.
     */
    class CareResponseHandler extends DecryptingRequest<MVCareListResult> {
        private String responseBody = null;

        public CareResponseHandler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void onResponseHeaders(int statusCode, String error_msg, int type, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String error_msg, int type, byte[] errorBodyAsBytes) {

        }

        @Override
        public void setContent(byte[] bytes) {
            // A missing or empty body leaves responseBody null, and getResponseData then leaves
            // the result unchanged.
            if (bytes != null && bytes.length > 0) {
                try {
                    // 先解密
                    responseBody = decrypt(bytes);
                } catch (Exception e) {
                    // On a decryption failure responseBody stays null.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(MVCareListResult result) {
            if (responseBody != null) {
                try {
                    JSONObject obj = new JSONObject(responseBody);
                    result.setStatus(obj.optInt("status"));
                    result.setErrorCode(obj.optInt("error_code"));
                    JSONObject data = obj.optJSONObject("data");

                    // Entries are read only for status 1. ver and ctotal are required, because
                    // getInt throws, so a missing one ends parsing with the list unset.
                    if (data != null && result.getStatus() == 1) {
                        final int ver = data.getInt("ver");
                        final int total = data.getInt("ctotal");

                        result.setVer(ver);
                        result.setTotal(total);
                        final JSONArray infoList = data.optJSONArray("info");

                        if (infoList != null && infoList.length() > 0) {
                            ArrayList<MV> list = new ArrayList<>();
                            for (int i = 0; i < infoList.length(); i++) {
                                JSONObject infoObj = infoList.getJSONObject(i);

                                final String provider = infoObj.optString("provider");
                                final String video_name = infoObj.optString("video_name");

                                // Entries without a provider or video name are skipped, so the
                                // list can be shorter than info.
                                if (TextUtils.isEmpty(provider) || TextUtils.isEmpty(video_name)) {
                                    continue;
                                }

                                final MV mv = new MV("MV/关注列表");

                                final int video_id = infoObj.optInt("video_id");

                                mv.setVideoId(video_id);
                                mv.setUserId(infoObj.optLong("user_id"));
                                mv.setAddTime(infoObj.optLong("collect_time"));
                                mv.setRemark(infoObj.optString("remark"));

                                //封面
                                mv.setCover(infoObj.optString("hdpic"));

                                // hdpic is used for both the cover and the image URL.
                                mv.setImgUrl(infoObj.optString("hdpic"));

                                mv.setMvHash(infoObj.optString("mv_hash"));

                                mv.setProvider(provider);

                                //别名
                                String str_recommend = infoObj.optString("alias");
                                if (!TextUtils.isEmpty(str_recommend)) {
                                    // With an alias, e.g. name "Song" and alias "Live", the
                                    // display name becomes "Song(Live)".
                                    mv.setDisplayName(video_name + "(" + str_recommend + ")");
                                } else {
                                    mv.setDisplayName(video_name);
                                }

                                //是否短视频
                                int is_short = infoObj.getInt("is_short");

                                // is_short is read with getInt, so a missing value ends all
                                // parsing. A value of 1 gives video type 1, and any other value
                                // gives type 2.
                                mv.setVideoType(is_short == 1 ? 1 : 2);

                                //简介
                                mv.setIntro(infoObj.optString("intro"));

                                //流畅
                                mv.setLdHash(infoObj.optString("ld_hash"));
                                // Missing sizes become 0 and missing hashes become empty strings.
                                mv.setLdFileSize((long) infoObj.optInt("ld_filesize"));

                                //标清
                                mv.setSdHash(infoObj.optString("sd_hash"));
                                mv.setSdFileSize((long) infoObj.optInt("sd_filesize"));

                                mv.setQhdHash(infoObj.optString("qhd_hash"));
                                mv.setQhdFileSize((long) infoObj.optInt("qhd_filesize"));

                                //高清
                                mv.setHdHash(infoObj.optString("hd_hash"));
                                mv.setHdFileSize((long) infoObj.optInt("hd_filesize"));

                                //超清
                                mv.setFhdHash(infoObj.optString("fhd_hash"));
                                mv.setFhdFileSize((long) infoObj.optInt("fhd_filesize"));

                                list.add(mv);
                            }

                            // Set only when info has entries, even if all of them were skipped and
                            // the list is empty. With no info array, infos stays null.
                            result.setInfos(list);
                        }
                    }
                } catch (Exception e) {
                    // Parsing stops at the first error, and fields already set keep their values.
                    e.printStackTrace();
                }
            }
        }
    }
}
