/*
 * Resolves download URLs for each quality of one MV from its hash. fetchUrls stores the hash in
 * currentHash, then executes a GET UrlRequest whose query string and signing key are built from
 * that field. The response handler copies the main URL, backup URLs and bitrate of each tier onto
 * the MV. fetchUrls returns the wrapper only when status was 1 and an mvdata object was present;
 * otherwise it returns null.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ipcheck.IpCheckManager;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvUrlFetcher {


    /**
     * Read by UrlRequest when it builds its query. Each fetchUrls call overwrites it first.
     */
    private String currentHash = null;

    public class UrlResult {
        public MV mv;
        public boolean success = false;

        public UrlResult(MV mv) {
            super();
            this.mv = mv;
        }

    }

    /**
     * Base URL comes from config. The class implements IpCheckable so it can be passed to
     * IpCheckManager in beforeRequest.
     */
    public class UrlRequest implements BaseRequestClient.IpCheckable, NetworkRequest2 {

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "MV";
        }

        @Override
        public String getGetRequestParams() {
            // Produces, for example,
            // "?cmd=100&pid=2&ext=mp4&hash=H&quality=-1&key=K&backupdomain=1", where H is
            // currentHash and K is derived below.
            StringBuffer sb = new StringBuffer();
            sb.append("?");
            sb.append("cmd=100");
            sb.append("&pid=2");
            sb.append("&ext=mp4");
            sb.append("&hash=" + currentHash);
            sb.append("&quality=-1");
            Md5Helper md5Helper = new Md5Helper();
            // The key is the UTF-8 MD5 of the hash followed by a fixed suffix string.
            String key = currentHash + "<MV_KEY_SALT>";
            key = md5Helper.getMd5(key, "UTF-8");
            sb.append("&key=" + key);
            sb.append("&backupdomain=1");
            return sb.toString();
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.listenStoragemoduleUrlMvtracker);
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        public boolean isGzipped() {
            return false;
        }

        @Override
        public void beforeRequest() throws Exception {
            IpCheckManager.getInstance().checkAfterLocate(this);
        }
    }

    private class UrlResponseHandler extends AbsResponseCallback<UrlResult> {
        private class UrlInfo {
            String hash;
            String downloadUrl;
            String[] backupUrls;
            long fileSize;
            int bitrate;
        }

        @Override
        public void getResponseData(UrlResult result) {
            // Does nothing when result is null or no response text was stored.
            if (result != null && !TextUtils.isEmpty(this.responseString)) {
                if (DebugLog.isDebug)
                    DebugLog.log("mv", "request result : " + this.responseString);
                JSONObject jsonObject = null;
                try {
                    JSONObject response = new JSONObject(this.responseString);
                    int status = response.getInt("status");
                    // Only status 1 counts as success; any other value returns at once with
                    // success false.
                    if (status == 1) {
                        result.success = true;
                    } else {
                        result.success = false;
                        return;
                    }
                    jsonObject = response.getJSONObject("mvdata");
                } catch (Exception e) {
                    if (DebugLog.isDebug)
                        DebugLog.log("mv", e.toString());
                }

                // A missing mvdata object or malformed JSON both leave jsonObject null here, which
                // turns the earlier success back to false.
                if (jsonObject == null) {
                    result.success = false;
                    return;
                }

                // Each of the five tiers is optional. A missing or incomplete tier is skipped and
                // leaves that tier's MV fields untouched. Keys map as le to Ld, sd to Sd, hd to
                // Qhd, sq to Hd and rq to Fhd.
                UrlInfo urlInfo = parseUrlInfo(jsonObject.optJSONObject("le"));
                if (urlInfo != null) {
                    result.mv.setLdUrl(urlInfo.downloadUrl);
                    result.mv.setLdBackupUrls(urlInfo.backupUrls);
                    result.mv.setLdBitrate(urlInfo.bitrate);
                }
                urlInfo = parseUrlInfo(jsonObject.optJSONObject("sd"));
                if (urlInfo != null) {
                    result.mv.setSdUrl(urlInfo.downloadUrl);
                    result.mv.setSdBackupUrls(urlInfo.backupUrls);
                    result.mv.setSdBitrate(urlInfo.bitrate);
                }
                urlInfo = parseUrlInfo(jsonObject.optJSONObject("hd"));
                if (urlInfo != null) {
                    result.mv.setQhdUrl(urlInfo.downloadUrl);
                    result.mv.setQhdBackupUrls(urlInfo.backupUrls);
                    result.mv.setQhdBitrate(urlInfo.bitrate);
                }


                urlInfo = parseUrlInfo(jsonObject.optJSONObject("sq"));
                if (urlInfo != null) {
                    result.mv.setHdUrl(urlInfo.downloadUrl);
                    result.mv.setHdBackupUrls(urlInfo.backupUrls);
                    result.mv.setHdBitrate(urlInfo.bitrate);
                }
                urlInfo = parseUrlInfo(jsonObject.optJSONObject("rq"));
                if (urlInfo != null) {
                    result.mv.setFhdUrl(urlInfo.downloadUrl);
                    result.mv.setFhdBackupUrls(urlInfo.backupUrls);
                    result.mv.setFhdBitrate(urlInfo.bitrate);
                }
            }
        }

        /**
         * Returns null for a null object, or when hash, downurl, filesize or bitrate is missing.
         * Of the parsed values, only downloadUrl, backupUrls and bitrate are copied into the MV.
         */
        private UrlInfo parseUrlInfo(JSONObject jsonObject) {
            UrlInfo urlInfo = null;
            if (jsonObject != null) {
                try {
                    urlInfo = new UrlInfo();
                    urlInfo.hash = jsonObject.getString("hash");
                    urlInfo.downloadUrl = jsonObject.getString("downurl");
                    urlInfo.fileSize = jsonObject.getLong("filesize");
                    // Shifting right by 10 divides by 1024 and drops the remainder, so 1048576
                    // becomes 1024 and 1500 becomes 1.
                    urlInfo.bitrate = jsonObject.getInt("bitrate") >> 10;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                // Backups are optional. Any error while reading them is ignored, and the tier
                // keeps its main URL.
                if (jsonObject.has("backupdownurl")) {
                    try {
                        JSONArray temp = jsonObject.getJSONArray("backupdownurl");
                        if (temp != null && temp.length() > 0) {
                            ArrayList<String> bakUrls = new ArrayList<String>();
                            int len = temp.length();
                            String backUrl;
                            for (int i = 0; i < len; i++) {
                                backUrl = temp.getString(i);
                                if (!TextUtils.isEmpty(backUrl)) {
                                    bakUrls.add(backUrl);
                                }
                            }
                            // Empty entries were dropped above. If none remain, backupUrls stays
                            // null rather than becoming an empty array.
                            if (bakUrls.size() > 0) {
                                urlInfo.backupUrls = bakUrls.toArray(new String[0]);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return urlInfo;
        }
    }

    /**
     * 请求url
     */
    public UrlResult fetchUrls(Context context, MV mv) {
        // Must come before execute, since the request reads currentHash when building its query.
        currentHash = mv.getHash();
        RequestExecutor2 httpClient = RequestExecutor2.create();
        UrlRequest request = new UrlRequest();
        UrlResult result = new UrlResult(mv);
        UrlResponseHandler handler = new UrlResponseHandler();
        try {
            // Exceptions are swallowed. If no response text was stored, success stays false and
            // null is returned.
            httpClient.execute(request, handler);
        } catch (Exception e) {
        }
        handler.getResponseData(result);
        if (result.success) {
            return result;
        }
        return null;
    }
}
