package com.zaltatro.android.common.utils.upload;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class CopyrightComplaintApi {

    /**
     * A status of 1 means success; each getter returns null when data is missing, so callers check
     * both.
     */
    public static class ComplaintResponse {
        @SerializedName("status")
        public int status;
        @SerializedName("data")
        public ComplaintData data;

        public boolean isSuccess() {
            return this.status == 1;
        }

        public String getSign() {
            if (this.data != null) {
                return this.data.sign;
            }
            return null;
        }

        public String getUrl() {
            if (this.data != null) {
                return this.data.url;
            }
            return null;
        }

        public String getDownloadUrl() {
            if (this.data != null) {
                return this.data.download;
            }
            return null;
        }

        public static class ComplaintData {
            @SerializedName("sign")
            public String sign;
            @SerializedName("url")
            public String url;
            @SerializedName("download")
            public String download;
        }
    }

    /**
     * Runs synchronously and returns null when the request throws or the body is empty; a JSON
     * error from Gson is caught here too.
     */
    public static ComplaintResponse requestComplaint(String bucket) {
        ComplaintResponse response = null;
        ComplaintRequest request = new ComplaintRequest();
        request.setParams(buildParams(bucket));
        ComplaintCallback callback = new ComplaintCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            response = callback.parseResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The signature is computed over the other five entries and added last as sign, so any
     * parameter put after it would not be signed. _t is the time in whole seconds, e.g. 123456789
     * ms gives 123456.
     */
    private static Hashtable<String, Object> buildParams(String bucket) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        params.put("type", 1);
        params.put("bucket", bucket);
        long timesInSec = System.currentTimeMillis() / 1000;
        params.put("_t", Long.valueOf(timesInSec));
        params.put("sign", SecureSignShareUtils.signQuietly(toPairList(params)));
        return params;
    }

    /**
     * Keys and values become byte arrays in the platform default charset, values via toString, in
     * Hashtable iteration order rather than insertion order; null keys or values become null
     * arrays.
     */
    private static List<Pair<byte[], byte[]>> toPairList(Map<String, Object> params) {
        if (params == null) {
            return null;
        }
        List<Pair<byte[], byte[]>> pairs = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            byte[] pair0 = key != null ? key.getBytes() : null;
            byte[] pair1 = value != null ? value.toString().getBytes() : null;
            pairs.add(new Pair<>(pair0, pair1));
        }
        return pairs;
    }

    /**
     * The address comes from the config key, not a fixed URL, and the body is a JSON object with a
     * single appid entry read from the config.
     */
    private static class ComplaintRequest extends ProtocolRequest {
        private ComplaintRequest() {
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_IMAGE_BSS_IMAGE_AUTH;
        }

        @Override
        public String getRequestModuleName() {
            return "COPYRIGHT_COMPLAINT";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            Map<String, String> map = new HashMap<>();
            map.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            Gson gson = new Gson();
            try {
                // The charset is named explicitly; if it is refused, the catch returns null and no
                // body is sent.
                HttpEntity entity = new StringEntity(gson.toJson(map), "utf-8");
                return entity;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    /**
     * getResponseData does nothing; parseResponse later reads the inherited responseString and
     * returns null for an empty body.
     */
    private static class ComplaintCallback extends AbsResponseCallback {
        private ComplaintCallback() {
        }

        @Override
        public void getResponseData(Object result) {
        }

        public ComplaintResponse parseResponse() {
            if (TextUtils.isEmpty(this.responseString)) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(this.responseString, ComplaintResponse.class);
        }
    }
}
