package com.zaltatro.ktv.android.request;

import android.content.Context;
import android.util.Base64;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.response.ResponseStatus;

/**
 * Uploads one chunk of a large file (imageUploadChunkUrl), named by the whole file's hash and
 * length. The answer's code is the offset of the next chunk; a message ends the upload.
 */
public class ChunkUploadRequest extends BaseRequest {

    public interface UploadCallback {
        void onSuccess(ResponseStatus status);

        void onErrorCode(String errorMessage, ErrorType errorType);
    }

    public ChunkUploadRequest(Context context) {
        super(context);
    }

    public void upload(String bizType, String extendName, String fileHash, int fileSize, int chunkSize,
                       int offset, byte[] chunkData, final UploadCallback callback) {
        putParam("bizType", (Object) bizType);
        putParam("extendName", (Object) extendName);
        putParam("fileHash", (Object) fileHash);
        putParam("fileSize", Integer.valueOf(fileSize));
        putParam("chunkSize", Integer.valueOf(chunkSize));
        putParam("position", Integer.valueOf(offset));
        putParam("filePart", (Object) Base64.encodeToString(chunkData, Base64.NO_WRAP));

        final ConfigKey key = KtvConfigKeys.imageUploadChunkUrl;
        final String url = KtvUrlBuilder.buildSingUrl(key);
        super.execute3(key, url, new ResultListener<ResponseStatus>(ResponseStatus.class) {

            @Override
            public void onSuccess(ResponseStatus status, boolean fromCache) {
                if (callback == null) {
                    return;
                }
                // An empty answer names no next offset, so the upload cannot go on.
                if (status == null) {
                    callback.onErrorCode("", ErrorType.protocol);
                } else {
                    callback.onSuccess(status);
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
