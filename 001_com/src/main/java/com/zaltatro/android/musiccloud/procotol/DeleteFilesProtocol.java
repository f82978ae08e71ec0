/*
 * Asks the cloud to delete a list of files in one encrypted POST and reads back the updated quota.
 * deleteFiles wraps the list in a DeleteFilesRequest and builds a handler with that request's key
 * and iv. It runs the request through RequestExecutor2 and parses the decrypted reply into a
 * DeleteFilesResult. Each file is sent by its kv_id, read from the uploaded-bytes field, together
 * with its album audio id. A successful reply with a data object updates version, count, available
 * and used size, and posts a CloudChangedEvent.
 */
package com.zaltatro.android.musiccloud.procotol;

import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.android.musiccloud.bean.CloudChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudQuota;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFilesProtocol {
    /**
     * info only receives version, count, available and used size; its other quota fields stay at
     * their defaults.
     */
    public static class DeleteFilesResult {
        public CloudQuota info = new CloudQuota();
        public int status;
        public int errorCode;
    }

    public DeleteFilesResult deleteFiles(List<MusicCloudFile> list) {
        DeleteFilesResult result = new DeleteFilesResult();
        DeleteFilesRequest request = new DeleteFilesRequest(list);
        DeleteFilesResponseHandler handler = new DeleteFilesResponseHandler(request.getEncryptKey(), request.getEncryptIv());
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, (ResponseCallback) handler);
            // Skipped if execute throws; the caller then gets status 0 with no error code.
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private class DeleteFilesResponseHandler extends ProtocolResponseHandler<DeleteFilesResult> {
        private String responseText;

        public DeleteFilesResponseHandler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void onResponseBody(int sendTimes, String resHeader, int resBodySize, byte[] resBody) {
        }

        @Override
        public void onResponseHeaders(int sendTimes, String resHeader, int resBodySize, Header[] header) {
        }

        @Override
        public void setContent(byte[] resBody) {
            try {
                responseText = decrypt(resBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResponseData(DeleteFilesResult t) {
            try {
                JSONObject json = new JSONObject(responseText);
                int status = json.optInt("status");
                int errorCode = json.optInt("error_code");
                // A status other than 1 returns early with status and error_code copied and info
                // untouched.
                if (status != 1) {
                    t.status = status;
                    t.errorCode = errorCode;
                    return;
                }
                t.status = status;
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    int listVer = data.optInt("list_ver");
                    int listCount = data.optInt("list_count");
                    long availableSize = data.optLong("availble_size");
                    // A missing used_size becomes -1; the other missing fields become 0.
                    long usedSize = data.optLong("used_size", -1L);
                    t.info.setUsedSize(usedSize);
                    t.info.setVersion(listVer);
                    t.info.setSize(listCount);
                    t.info.setAvailable(availableSize);
                    // Only posted when the delete succeeded and the reply carried a data object.
                    EventBus.getDefault().post(new CloudChangedEvent());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON is reported as status 0.
                t.status = 0;
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }

    private class DeleteFilesRequest extends ProtocolRequest {
        /**
         * The caller's list itself is kept, not a copy, and it is read when getPostRequestEntity
         * runs, so any change made to it before that call is what gets sent.
         */
        public List<MusicCloudFile> files;

        public DeleteFilesRequest(List<MusicCloudFile> list) {
            super();
            this.files = list;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject json = new JSONObject();
                JSONArray arr = new JSONArray();
                // An empty list still produces a request, with data set to an empty array.
                for (MusicCloudFile file : files) {
                    JSONObject jsonItem = new JSONObject();
                    // A file whose fields cannot be put is printed and left out while the rest are
                    // still sent; for example, three files with one failure send two entries.
                    try {
                        // kv_id comes from the uploaded-bytes field, where GetFileListProtocol
                        // stores each listed file's kv_id.
                        jsonItem.put("kv_id", file.getUploadedBytes());
                        jsonItem.put("album_audio_id", file.getAlbumAudioId());
                        arr.put(jsonItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                json.put("data", arr);

                if (DebugLog.enabled) {
                    DebugLog.info("dev_mcloud", "del files id : " + arr.toString());
                }
                // The whole object, for example {"data":[{"kv_id":12,"album_audio_id":34}]}, is
                // encrypted with this request's key and iv.
                byte[] encodeData = RequestEncryptor.encrypt(json.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                ByteArrayBuffer baos = new ByteArrayBuffer(16);
                baos.append(encodeData, 0, encodeData.length);
                return new ByteArrayEntity(baos.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure while encoding or encrypting ends here, so no body is produced.
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenCloudlistmoduleMusicDelFiles;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }
    }
}
