/*
 * Uploads a stats payload by optionally Deflate-compressing it, encrypting it through CsccManager,
 * building signed query parameters and POSTing the encrypted bytes as the raw body via
 * RequestExecutor2. The nested parser turns the UTF-8 JSON reply into status and errcode on a
 * CsccResult. Request failures are caught and recorded in the result's message and response, not
 * thrown. Callers then classify the outcome with the result's retry and failure helpers.
 */
package com.zaltatro.common.datacollect.senter;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.datacollect.cache.CacheStore;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.signature.SignUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.cscc.CsccManager;
import com.zaltatro.common.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.zip.Deflater;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CsccUploader {

    /**
     * @param datas               统计数据内容
     * @param compress            是否压缩
     */
    public CsccResult uploadStats(byte[] datas, boolean compress, long platform, long app_version,
                                  Hashtable<String, String> parameters, int pkid) {
        byte[] res;
        byte[] data;
        CsccResult result = new CsccResult();
        // Null or empty input returns a result with status and errCode 0 and no message, and makes
        // no network call.
        if (datas == null || datas.length == 0) {
            return result;
        }

        // origLen stays 0 when uncompressed, so the length parameter is 0; compressing 5000 raw
        // bytes sends length=5000.
        int origLen = 0;
        if (compress) {
            origLen = datas.length;
            res = compress(datas);
        } else {
            res = datas;
        }
        // Encryption is applied after compression, so the body on the wire is compressed and then
        // encrypted.
        data = CsccManager.getInstance().encrypt(res);

        Hashtable<String, Object> hash = new Hashtable<String, Object>();
        // Caller parameters go in first so the fixed keys below override any with the same name;
        // Hashtable rejects null values, so a null uuid or cookie throws NullPointerException.
        hash.putAll(parameters);
        hash.put("uuid", CommonSettingPrefs.getInstance().getUuid());
        hash.put("ver", "" + CacheStore.getInstance().getVersion());
        hash.put("pkid", pkid);
        hash.put("cookie", CsccManager.getInstance().getCookie());
        hash.put("length", origLen);
        if (app_version > 0) {
            hash.put("t2", app_version);
        }

        // The signature covers the encrypted body as well as the parameters, so every parameter
        // must be in place before this call.
        hash = SignUtil.signParams(hash, "and02",
                "YOUR_SIGN_SECRET", platform, data, true);

        CsccPostRequest protocol = new CsccPostRequest(data);
        CsccResponseParser parser = new CsccResponseParser();
        protocol.setParams(hash);
        DebugLog.debug("siganid", "url:" + protocol.getUrl());
        DebugLog.debug("siganid", "Params:" + protocol.getGetRequestParams());
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.request(protocol, parser);
            // A reply without valid JSON leaves status and errCode at 0, because the parser
            // catches the JSONException.
            parser.getResponseData(result);
            DebugLog.debug("siganid", "result:" + result.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // A non-empty message makes isAuthFailure true and isPermanentFailure true unless
            // errCode is 1201, 1202 or 1203.
            result.message = ErrorReporter.toErrorString(e);
            result.response = executor.getResponse();
        } finally {
            // Releasing in finally frees the executor on both success and failure.
            executor.release();
        }

        return result;
    }

    /**
     * Deflates into zlib format in 8 KB chunks until the compressor reports finished, then calls
     * end to free its native resources.
     */
    private byte[] compress(byte[] datas) {
        if (datas == null) {
            return null;
        }
        Deflater compressor = new Deflater();
        compressor.setInput(datas);
        compressor.finish();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024 * 8];
        while (!compressor.finished()) {
            int count = compressor.deflate(buf);
            bos.write(buf, 0, count);
        }
        compressor.end();

        return bos.toByteArray();
    }

    /**
     * setContent keeps the reply as UTF-8 text and getResponseData parses it later; status is set
     * before errcode is read, so a reply missing errcode keeps its status with errCode 0.
     */
    private static class CsccResponseParser implements ResponseCallback<CsccResult> {

        private String rawString;

        @Override
        public void setContent(byte[] buffer) {
            if (buffer != null && buffer.length != 0) {
                try {
                    rawString = new String(buffer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            DebugLog.info("BLUE", "CsccPostProtocol got result " + rawString);

        }

        @Override
        public void getResponseData(CsccResult result) {
            try {
                DebugLog.debug("siganid", "mRawString:" + rawString);
                JSONObject object = new JSONObject(rawString);
                result.status = object.getInt("status");
                result.errCode = object.getInt("errcode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }


        @Override
        public void onResponseBody(int statusCode, String reason, int contentLength, byte[] contentType) {

        }

        @Override
        public void onResponseHeaders(int statusCode, String reason, int contentLength, Header[] contentType) {

        }
    }

    /**
     * Posts the given bytes unchanged as the request body, with the endpoint chosen through the
     * config key.
     */
    private static class CsccPostRequest extends ProtocolRequest {
        private byte[] body;

        @Override
        public HttpEntity getPostRequestEntity() {
            return new ByteArrayEntity(body);
        }

        public CsccPostRequest(byte[] body) {
            this.body = body;
            DebugLog.debug("siganid", "post data is " + Base64.encodeToString(body, Base64.NO_WRAP));
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenStatsmoduleDPost;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "CsccPost";
        }
    }

    public static class CsccResult {
        public NetworkResponse response;
        public String message;
        public int status;
        public int errCode;
        public long elapsedMillis = 0L;

        @Override
        public String toString() {
            return "status:" + status + "errCode:" + errCode;
        }

        /**
         * Returns true for status 1 or errCode 1310 or 1311; both branches check the same
         * conditions, so the flag does not change the result.
         */
        public boolean isRetryable(boolean isFromRealTime) {
            if (isFromRealTime) {
                return status == 1 ? true : errCode == 1310 || errCode == 1311;
            }
            return status == 1 ? true : errCode == 1311 || errCode == 1310;
        }

        /**
         * Any non-empty message counts as an auth failure; otherwise only errCode 1203 or 1299
         * does.
         */
        public boolean isAuthFailure() {
            return TextUtils.isEmpty(this.message) ? this.errCode == 1203 || this.errCode == 1299 : true;
        }

        /**
         * Applies only when a message is present or errCode is 1299, then excludes 1201–1203;
         * errCode 1299 with no message therefore gives true.
         */
        public boolean isPermanentFailure() {
            if (!TextUtils.isEmpty(this.message) || this.errCode == 1299) {
                return this.errCode != 1201 && this.errCode != 1202 && this.errCode != 1203;
            }
            return false;
        }

        public boolean isNetworkError() {
            return this.errCode == 1201 ? true : this.errCode == 1202;
        }
    }
}
