package com.zaltatro.android.app.eq.comment.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;

import java.util.Map;

import org.json.JSONObject;

/**
 * Registers an uploaded sound effect file with the community for a device model; the community
 * answers the id it gives the sound.
 */
public class SoundUpload {

    public static class UploadParams {
        public String modelId;
        public String soundName;
        /** The key the file store keeps the file under. */
        public String fileName;
        public long fileSize;
        public String soundHash;
        public long duration;
    }

    public static class UploadResult {
        private boolean success;
        public int errCode;
        public String errorMessage;
        public long soundId;

        public boolean isSuccess() {
            return success;
        }
    }

    /** Never null; not successful when the request fails or the community refuses the sound. */
    public UploadResult uploadSound(UploadParams upload) {
        UploadResult result = new UploadResult();
        Map<String, Object> params = SoundRequests.baseParams();
        params.put("model_id", upload.modelId);
        params.put("sound_name", upload.soundName);
        params.put("bssfilename", upload.fileName);
        params.put("filesize", upload.fileSize);
        params.put("hash", upload.soundHash);
        JSONObject root = SoundRequests.send(AppConfigKeys.LISTEN_UTILMODULE_EARPHONE_SOUND_SAVE, "POST", params);
        if (root == null) {
            result.errorMessage = "上传失败";
            return result;
        }
        JSONObject data = root.optJSONObject("data");
        if (root.optInt("status") == 1 && data != null) {
            result.soundId = data.optLong("sound_id");
            result.success = result.soundId > 0;
        } else {
            result.errCode = root.optInt("error_code");
            result.errorMessage = root.optString("error", "上传失败");
        }
        return result;
    }
}
