/*
 * Fetches an image captcha for a username and turns the reply into an ImageCodeResult.
 * fetchImageCode fills the GET parameters, hands ImageCodeRequest and an ImageCodeCallback to
 * RequestExecutor2, and then asks the callback to parse whatever response text it holds into a new
 * result. The callback writes network failure details into the fetcher's networkError field during
 * the request, and fetchImageCode copies that field onto the result. Any exception from the
 * request or the parse is printed and swallowed, so the caller always gets a result, with valid
 * left false on failure.
 */
package com.zaltatro.common.useraccount.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 图文验证码
 */

public class ImageCodeFetcher {
    /**
     * Non-static inner holder. valid becomes true only once the parse reaches its end, and status
     * stays 0 when the response is empty.
     */
    public class ImageCodeResult {
        public boolean valid = false;
        public int status;
        public String verifyKey;
        public String imageUrl;
        public Bitmap image;
        public NetTaskInfo networkError;
    }

    /**
     * Uses codetype 0 when no captcha type is given.
     */
    public ImageCodeResult fetchImageCode(Context context, String username) {
        return fetchImageCode(context, username, 0);
    }

    /**
     * Shared between a fetch and its callback: setNetTaskInfo writes it and fetchImageCode copies
     * it onto the result. It keeps the last value written, so a call whose request never sets it
     * reports the previous call's value.
     */
    public NetTaskInfo networkError;
    public ImageCodeResult fetchImageCode(Context context, String username, int codetype) {
        ImageCodeResult info = new ImageCodeResult();
        Hashtable params = new Hashtable();
        String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        String ver = String.valueOf(DisplayUtils.getClientVersion(context));
        params.put("appid", appid);
        // Client time is sent in whole seconds.
        params.put("clienttime", System.currentTimeMillis() / 1000L);
        params.put("clientver", ver);
        // The username is sent under the key "type".
        params.put("type", username);
        params.put("codetype", codetype);
        params.put("client_type",4);
        ImageCodeRequest request = new ImageCodeRequest();
        request.setParams(params);
        ImageCodeCallback callback = new ImageCodeCallback();
        // A failed request is only printed, and parsing still runs below; with no response text
        // the result keeps valid false and status 0.
        try {
            RequestExecutor2.create().request(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.getResponseData(info);
        info.networkError = networkError;
        return info;
    }

    class ImageCodeCallback extends ApmListener<ImageCodeResult> {

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            networkError = netTaskInfo;
        }

        @Override
        public void getResponseData(ImageCodeResult info) {
            // No response text leaves every field at its default.
            if (TextUtils.isEmpty(responseText))
                return;

            try {
                JSONObject jsonObj = new JSONObject(responseText);

                info.status = jsonObj.optInt("status");

                // A status of 0 counts as failure, so data is not read.
                if (info.status == 0)
                    return;

                JSONObject dataObj = jsonObj.optJSONObject("data");

                if (dataObj == null)
                    return;

                info.verifyKey = dataObj.optString("verifykey");

                String imageCodeTxt = dataObj.optString("verifycode");

                info.imageUrl = dataObj.optString("url");

                boolean isImageCodeValid = false;

                // The captcha image arrives as Base64 text. It is decoded to bytes and then to a
                // Bitmap, and decodeStream returns null for bytes it cannot decode, which leaves
                // image null.
                if (!TextUtils.isEmpty(imageCodeTxt)) {
                    byte[] data = Base64.decode(imageCodeTxt, Base64.DEFAULT);
                    if (data != null && data.length > 0)
                        info.image = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
                if (!TextUtils.isEmpty(info.verifyKey) && info.image != null) {
                    isImageCodeValid = true;
                }
                // The result is valid if a URL is present, or if both a verify key and a decoded
                // image are present. Example: url "" with key "k" and a decoded image is valid,
                // while url "" with no image is not.
                if (TextUtils.isEmpty(info.imageUrl) && !isImageCodeValid)
                    return;
                info.valid = true;
            } catch (Exception e) {
                // Fields set before the failure stay on the result, but valid stays false.
                e.printStackTrace();
            }
        }
    }

    /**
     * GET request with no body. Its URL comes from the captcha config key, and fetchImageCode sets
     * its parameters.
     */
    class ImageCodeRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUsermoduleUrlCaptcha;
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
            return "imagecode";
        }
    }
}
