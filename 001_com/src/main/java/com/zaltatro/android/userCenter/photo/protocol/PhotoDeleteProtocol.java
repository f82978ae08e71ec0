package com.zaltatro.android.userCenter.photo.protocol;

import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

import org.json.JSONObject;

/**
 * Removes a photo (named by its url) from the logged-in user's photo wall.
 */
public class PhotoDeleteProtocol {

    public static class DeleteResult {
        private int status;
        private int errorCode;

        public int getStatus() {
            return status;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public DeleteResult delete(final PhotoItem item) {
        DeleteResult result = new DeleteResult();
        JSONObject reply = new PhotoRequest() {
            @Override
            protected ConfigKey getConfigKey() {
                return ListenConfigKeys.listenUcenterUrlDelPhotos;
            }

            @Override
            protected void putFields(JSONObject body) throws Exception {
                body.put("url", item.getUrl());
            }
        }.send();
        if (reply != null) {
            result.status = reply.optInt("status");
            result.errorCode = reply.optInt("error_code");
        }
        return result;
    }
}
