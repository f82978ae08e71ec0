/*
 * Reports a lyric request for one song, keyed by hash and file name, as a signed JSON POST and
 * returns the outcome as a LyricFetchResult. fetch stores both values in instance fields, which
 * needsUpdate, buildRequestBody and LyricCallback then read. The request is skipped when the pair
 * matches the last one the server answered with status 1. That pair is static, so every
 * LyricFetcher in the process shares it.
 */
package com.zaltatro.android.app.player.lyric;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交求歌词请求
 */
public class LyricFetcher {
    private String fileName;
    private String hash;
    private Context context;
    /**
     * Both fields are shared across all instances and calls; only LyricCallback writes them, and
     * only after a reply with status 1.
     */
    private static String lastHash;// 上一次请求成功的hash
    private static String lastFileName;// 上一次请求成功的文件名

    public LyricFetcher(Context context) {
        this.context = context;
    }

    /**
     * Three outcomes: failed is true when there is no network or the request throws; both flags
     * are false when the request is skipped; otherwise LyricCallback sets them.
     */
    public LyricFetchResult fetch(String hash, String fileName) {
        this.hash = hash;
        this.fileName = fileName;

        LyricFetchResult result = new LyricFetchResult();

        if (!NetworkUtils.ensureNetworkAvailable(context)) {
            result.setSuccess(false);
            result.setFailed(true);
            return result;
        }

        if (needsUpdate()) {
            LyricRequest request = new LyricRequest();
            ResponseCallback callback = new LyricCallback();
            try {
                RequestExecutor2 executor = RequestExecutor2.create();
                executor.execute(request, callback);
                // Called after execute, so the callback parses the inherited responseString that
                // execute has left; a parse failure is recorded in result, not thrown.
                callback.getResponseData(result);
            } catch (Exception e) {
                result.setSuccess(false);
                result.setFailed(true);
            }
        } else {
            if (DebugLog.isEnabled) {
                DebugLog.log("lyricLog", "same hash,return directly");
            }
            result.setSuccess(false);
            result.setFailed(false);
        }

        return result;
    }

    private HttpEntity buildRequestBody() {
        //应用ID
        String appId = String.valueOf(ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid));
        //应用Key
        String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        //客户端版本
        String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        //客户端时间
        String clientTime = String.valueOf(System.currentTimeMillis() / 1000);


        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();

        //计算签名
        Md5Helper md5 = new Md5Helper();

        try {
            json.put("appid", appId);
            json.put("clientver", clientVer);
            json.put("clienttime", clientTime);
            // The key is the lower-cased MD5 of appId, appKey, clientVer and clientTime joined
            // with no separator. clientTime is currentTimeMillis()/1000, e.g. 1234567 ms gives
            // 1234, and the same string is reused as addtime below.
            json.put("key", md5.getMd5(appId + appKey + clientVer + clientTime).toLowerCase());

            data.put("filename", fileName);
            data.put("hash", hash);
            data.put("duration", 0);
            data.put("krcid", 0);
            data.put("errtype", 5);
            data.put("addtime", clientTime);
            data.put("userid", UserVipHelper.getLoginUserId());
            data.put("username", UserVipHelper.getUserName());
            data.put("platform", 5);
            data.put("version", clientVer);
            data.put("explain", "");
            json.put("data", data);


        } catch (JSONException e) {
            // A failed put only prints a stack trace and the body is still built from the keys put
            // before it; data is attached last, so it is missing if any earlier put failed.
            e.printStackTrace();
        }

        try {
            if (DebugLog.isEnabled) {
                DebugLog.log("lyricLog", "求歌词" + json.toString());
            }
            // The body is encoded as UTF-8; if that encoding is rejected, the method logs the
            // message and returns null.
            return new StringEntity(json.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (DebugLog.isEnabled) {
                DebugLog.logMessage(e.getMessage());
            }
        }

        return null;
    }

    private boolean needsUpdate() {
        // Example: if the last accepted pair is (A, x), then (A, x) skips, while (A, y) and (B, x)
        // send. Before any status-1 reply the static fields are null, so any non-empty hash sends.
        return !TextUtils.isEmpty(hash) && (!hash.equals(lastHash) || !fileName.equals(lastFileName)); // hash或文件名与上一次不同时才请求
    }

    private class LyricRequest extends ProtocolRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            return buildRequestBody();
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenLyricmoduleUrlReport;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "Playback";
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }
    }

    private class LyricCallback extends AbsResponseCallback<LyricFetchResult> {

        @Override
        public void getResponseData(LyricFetchResult result) {
            JSONObject json = null;
            try {
                json = new JSONObject(responseString);
                int code = json.getInt("status");
                if (code == 1) {// status为1时记录本次请求
                    lastHash = hash;
                    lastFileName = fileName;
                }

                result.setFailed(false);
                result.setSuccess(true);
            } catch (Exception e) {
                result.setFailed(true);
                result.setSuccess(false);
            }
        }
    }
}
