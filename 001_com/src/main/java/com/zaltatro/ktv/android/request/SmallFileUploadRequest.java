package com.zaltatro.ktv.android.request;

import android.content.Context;
import android.util.Base64;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;

/**
 * Uploads a small file in one request (imageUploadStreamUrl). The answer's text, the stored file's
 * address or the server's message, goes to onError(String); a failed request to onErrorCode.
 */
public class SmallFileUploadRequest extends BaseRequest {

    public interface UploadCallback {
        void onError(String errorMessage);

        void onErrorCode(String errorMessage, ErrorType errorType);
    }

    public SmallFileUploadRequest(Context context) {
        super(context);
    }

    public void upload(String bizType, String extendName, byte[] data, final UploadCallback callback) {
        putParam("bizType", (Object) bizType);
        putParam("extendName", (Object) extendName);
        putParam("fileSize", Integer.valueOf(data.length));
        putParam("filePart", (Object) Base64.encodeToString(data, Base64.NO_WRAP));

        final ConfigKey key = KtvConfigKeys.imageUploadStreamUrl;
        final String url = KtvUrlBuilder.buildSingUrl(key);
        super.execute3(key, url, new ResultListener<String>(String.class) {

            @Override
            public void onSuccess(String content, boolean fromCache) {
                if (callback != null) {
                    callback.onError(content);
                }
            }

            @Override
            public void onError(int rspCode, String msg, ErrorType errorType) {
                if (callback != null) {
                    callback.onErrorCode(msg, errorType);
                }
            }
        });
    }
}
