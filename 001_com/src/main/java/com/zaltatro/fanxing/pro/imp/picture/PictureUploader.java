package com.zaltatro.fanxing.pro.imp.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.http.ResultListener;

import java.io.ByteArrayOutputStream;

/**
 * Uploads a picture as JPEG into the named storage bucket; the answer names the stored file.
 */
public class PictureUploader extends BaseProtocol {
    private final String bucket;

    public PictureUploader(Context context, String bucket) {
        super(context);
        this.bucket = bucket;
    }

    public void upload(Bitmap bitmap, final ResultCallback<FxPictureUploadEntity> callback) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] data = out.toByteArray();
        putParam("bucket", bucket);
        putParam("extendName", "jpg");
        putParam("size", data.length);
        putParam("data", Base64.encodeToString(data, Base64.NO_WRAP));
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.PICTURE_UPLOAD);
        super.requestService(FanxingConfigKeys.PICTURE_UPLOAD, url,
                new ResultListener<FxPictureUploadEntity>(FxPictureUploadEntity.class) {
                    @Override
                    public void deliver(FxPictureUploadEntity entity, long lastModified) {
                        if (callback != null) {
                            callback.onSuccess(entity);
                        }
                    }

                    @Override
                    public void onError(int code, String message, ErrorResponse type) {
                        if (callback != null) {
                            callback.onFailure(code, message, type);
                        }
                    }
                });
    }
}
