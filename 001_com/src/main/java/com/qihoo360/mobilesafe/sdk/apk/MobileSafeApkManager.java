/*
 * Asks a remote endpoint to describe a downloadable APK and returns that description as a
 * MobileSafeApk. getMobileSafeApk reads the hardware name from /proc/cpuinfo and the device model.
 * buildUrl packs these, the app key and VERSION into one Base64 query parameter. A single HTTP GET
 * then returns a JSON body that fills the result. A non-200 status, an I/O error or bad JSON
 * yields null instead of throwing. getInstance hands out one shared instance that keeps the
 * Context from its first call.
 */
package com.qihoo360.mobilesafe.sdk.apk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileSafeApkManager {
    private static final String TAG = "MobileSafeApkManager";
    /**
     * While true, the full response body is logged, but only the endpoint part of the request URL.
     */
    private static boolean DEBUG = true;

    private static final int VERSION = 1;
    private static final String SERVER_INTERFACE = "https://msg.shouji.360.cn/getWeishiApk.php?para=%s";

    private Context mContext = null;
    /**
     * Created by the first getInstance call. Later calls return it and ignore their Context
     * argument.
     */
    private static MobileSafeApkManager apkManager;

    public MobileSafeApkManager(Context context) {
        this.mContext = context;

    }

    public static MobileSafeApkManager getInstance(Context context) {
        if (apkManager == null) {
            apkManager = new MobileSafeApkManager(context);
        }
        return apkManager;
    }

    /**
     * A null or empty appKey throws IllegalArgumentException before any I/O happens. Every other
     * failure returns null.
     */
    public MobileSafeApk getMobileSafeApk(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("secret key is null,must input secret key!");
        }
        String cpu = getCpuInfo();
        String model = DeviceInfoMonitor.getModel();
        String url = buildUrl(appKey, cpu, model);
        if (DEBUG) {
            // The query carries the secret key, so only the endpoint is logged
            Log.i(TAG, "url=" + url.substring(0, url.indexOf('?')));
        }
        HttpClient httpClient = null;
        HttpEntity entity = null;
        try {
            httpClient = HttpUtils.createHttpClient(mContext);
            HttpGet get = new HttpGet(url);
            HttpResponse response = httpClient.execute(get);
            // The early return still runs the finally block. Since entity is null at this point,
            // only the connection manager is shut down.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            entity = response.getEntity();
            String retSrc = EntityUtils.toString(entity);
            if (DEBUG) {
                Log.i(TAG, "retSrc=" + retSrc);
            }
            MobileSafeApk msa = new MobileSafeApk();
            // All seven keys are required, because getString, getLong and getInt throw
            // JSONException when a key is missing. The catch below turns that into a null result.
            JSONObject json = new JSONObject(retSrc);
            msa.setMd5(json.getString("md5"));
            msa.setSize(json.getLong("size"));
            msa.setPkgName(json.getString("pkgname"));
            msa.setVersionName(json.getString("versionName"));
            msa.setVersionCode(json.getInt("versionCode"));
            msa.setDownloadUrl(json.getString("url"));
            msa.setSoftName(json.getString("name"));
            return msa;

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The entity is consumed before the connection manager shuts down. Any cleanup
            // exception is swallowed, so it cannot replace the value already returned.
            try {
                if (entity != null) {
                    entity.consumeContent();
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each value is URL-encoded, joined as a query string, then Base64-encoded with the platform's
     * default charset. For example, model "Pixel 5", cpu "qcom" and key "k" give
     * "model=Pixel+5&cpu=qcom&src=k&version=1", and its Base64 form becomes the para value.
     */
    private String buildUrl(String appKey, String cpu, String model) {
        StringBuffer buf = new StringBuffer();
        model = URLEncoder.encode(model);
        cpu = URLEncoder.encode(cpu);
        appKey = URLEncoder.encode(appKey);
        buf.append("model=").append(model).append("&")
                .append("cpu=").append(cpu).append("&")
                .append("src=").append(appKey).append("&")
                .append("version=").append(MobileSafeApkManager.VERSION);
        return String.format(SERVER_INTERFACE, new String(Base64.encodeBase64(buf.toString().getBytes())));
    }

    /**
     * Returns the trimmed, lowercased text after the first colon on the first line containing
     * "hardware". It returns the literal string "null" when no such line exists or the file cannot
     * be read.
     */
    private String getCpuInfo() {
        BufferedReader buffReader = null;
        String cpuInfo = "null";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            buffReader = new BufferedReader(fr);
            String line = null;
            while ((line = buffReader.readLine()) != null) {
                line = line.toLowerCase();
                if (line.contains("hardware")) {
                    // Only the part between the first and second colon is kept. For example,
                    // "Hardware\t: Qualcomm" gives "qualcomm".
                    String[] array = line.split(":");
                    if (array != null && array.length >= 2) {
                        cpuInfo = array[1].toLowerCase().trim();
                        break;
                    }
                }
            }

        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "read cpu info file exception : ", e);
            return "null";
        } finally {
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException e) {
                    if (DEBUG) Log.e(TAG, "close cpu info file exception : ", e);
                }
            }
        }

        return cpuInfo;
    }

}
