/*
 * Fetches one page of the user's cloud file list with an encrypted POST and converts each entry of
 * the decrypted JSON into a MusicCloudFile. getFileList builds a FileListRequest carrying page,
 * pagesize and getkmr, and gives its key and iv to a FileListResponseHandler. It runs the request
 * through RequestExecutor2 and always calls getResponseData afterwards. Parsing fills the result's
 * CloudQuota with version, counts, sizes, user type and per-type sizes, then appends one file per
 * object in the list array. Any failure while parsing sets status 0 but keeps the files already
 * appended.
 */
package com.zaltatro.android.musiccloud.procotol;

import com.zaltatro.common.network.protocol.ProtocolRequest;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.CloudChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudQuota;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.QualityMapper;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetFileListProtocol {
    /**
     * Created fresh for each call; files holds only the entries from the requested page.
     */
    public static class FileListResult {
        public CloudQuota info = new CloudQuota();
        public ArrayList<MusicCloudFile> files = new ArrayList<MusicCloudFile>();
        public int status;
        public int errorCode;
        /**
         * Filled from the handler's httpStatus, which setNetTaskInfo sets from the reported data
         * size, not from the JSON.
         */
        public int totalCount;
    }

    private class FileListRequest extends ProtocolRequest {
        private int page;
        private int pageSize;

        public FileListRequest(int page, int pagesize) {
            this.page = page;
            this.pageSize = pagesize;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenCloudlistmoduleMusicGetList;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject json = new JSONObject();
                json.put("page", page);
                json.put("pagesize", pageSize);
                json.put("getkmr", 1);
                byte[] encodeData = RequestEncryptor.encrypt(json.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                ByteArrayBuffer baos = new ByteArrayBuffer(16);
                baos.append(encodeData, 0, encodeData.length);
                return new ByteArrayEntity(baos.toByteArray());
            } catch (Exception e) {
                // On failure the error is logged and null is returned, so the request has no body.
                DebugLog.error(e);
            }
            return null;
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

    public FileListResult getFileList(int page, int pagesize) {
        FileListResult result = new FileListResult();
        FileListRequest request = new FileListRequest(page, pagesize);
        FileListResponseHandler handler = new FileListResponseHandler(request.getEncryptKey(), request.getEncryptIv());
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, (ResponseCallback) handler);

        } catch (Exception e) {
            DebugLog.error(e);
        }

        // Parse even when the request failed so the result reflects the empty/failed response
        handler.getResponseData(result);

        return result;
    }

    private class FileListResponseHandler extends ProtocolResponseHandler<FileListResult> {
        private String responseText;

        public FileListResponseHandler(String key, String iv) {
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
                DebugLog.error(e);
            }
        }

        @Override
        public void getResponseData(FileListResult t) {
            // Set first so it is recorded even when the body is empty or fails to parse.
            t.totalCount = httpStatus;

            if (DebugLog.isLoggable()) {
                DebugLog.debug("MusicCloudManager", "get list result :" + responseText);
            }

            // An empty or missing body, including one whose decryption threw in setContent, gives
            // status 0 and leaves everything else untouched.
            if (TextUtils.isEmpty(responseText)) {
                t.status = 0;
                return;
            }

            try {
                JSONObject json = new JSONObject(responseText);

                if (DebugLog.enabled) {
                    DebugLog.verbose("dev_mcloud", "get List String : " + responseText);
                }
                int status = json.optInt("status");
                int errorCode = json.optInt("error_code");
                // A status other than 1 returns after copying status and error_code, so files
                // stays empty.
                if (status != 1) {
                    t.status = status;
                    t.errorCode = errorCode;
                    return;
                }

                t.status = 1;
                // data is used without a null check; if it is absent, the resulting exception is
                // caught below and status becomes 0.
                JSONObject data = json.optJSONObject("data");
                int listVer = data.optInt("list_ver");
                int listCount = data.optInt("list_count");
                long availableSize = data.optLong("availble_size");
                long usedSize = data.optLong("used_size", -1L);
                t.info.setUsedSize(usedSize);
                t.info.setVersion(listVer);
                t.info.setSize(listCount);
                t.info.setAvailable(availableSize);
                JSONObject typeSize = data.optJSONObject("type_size");
                // user_type is set only when the key exists, so a missing key leaves the quota's
                // own default in place.
                if (data.has("user_type")) {
                    int userType = data.optInt("user_type");
                    t.info.setUserType(userType);
                }
                // Per-type sizes are set only when type_0 is present; type_1 and type_2 then
                // default to 0 if missing, so {"type_0":100} gives 100, 0 and 0.
                if (typeSize != null && typeSize.has("type_0")) {
                    t.info.setType0Size(typeSize.optLong("type_0"));
                    t.info.setType1Size(typeSize.optLong("type_1"));
                    t.info.setType2Size(typeSize.optLong("type_2"));
                }
                JSONArray arr = data.optJSONArray("list");
                // An empty or absent list returns here, after status and quota are set but before
                // the CloudChangedEvent is posted.
                if (arr == null || arr.length() == 0) {
                    return;
                }

                JSONObject item;
                JSONObject albumInfo;
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    item = arr.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so files can be shorter than
                    // the list array.
                    if (item != null) {
                        MusicCloudFile file = new MusicCloudFile();
                        String name = item.optString("name");
                        // name is kept whole as the tracker name, while the display name is what
                        // MusicCloudUtils extracts from it.
                        String fileName = MusicCloudUtils.extractFileName(item.optString("name"));
                        String ext = item.optString("ext");
                        String authorName = item.optString("author_name");
                        // kv_id is read as an int and then widened to long. A listed file keeps it in
                        // the uploaded-bytes slot, which delete requests and the list keys read.
                        file.setUploadedBytes((long) item.optInt("kv_id"));
                        file.setTrackerName(name);
                        file.setDisplayName(fileName);
                        file.setCloudExtName(ext);
                        file.setExtName(ext);
                        file.setAuthorName(authorName);
                        // Both hashes are lowercased; optString gives an empty string for a
                        // missing key, so toLowerCase is never called on null.
                        file.setStdHash(item.optString("hash_std").toLowerCase());
                        file.setHash(item.optString("hash").toLowerCase());
                        file.setAlbumAudioId(item.optLong("album_audio_id"));
                        file.setKmrAlbumAudioId(item.optLong("kmr_album_audio_id"));
                        file.setAudioId(item.optLong("audio_id"));
                        file.setQuality(QualityMapper.toQualityId(MusicCloudManager.adjustByFlag(false, item.optInt("bitrate"))));
                        file.setDuration(item.optLong("timelen"));
                        file.setFileSize(item.optLong("size"));
                        // The title and the cloud info read back values set above, such as quality
                        // and uploaded bytes, so these calls must stay after those setters.
                        file.setTitleName(file.getCloudPath() + " - " + file.getDisplayName());
                        file.setCloudInfo(MusicCloudManager.getInstance().buildCloudInfoWithTime(file.getAlbumAudioId(),
                                file.getKmrAlbumAudioId(), file.getCloudPath(), file.getSize(), file.getQuality(),
                                file.getFileName(), name, file.getUploadedBytes()));
                        albumInfo = item.optJSONObject("album_info");
                        // album_info is optional; without it, album id, name and cover are left
                        // unset.
                        if (albumInfo != null) {
                            file.setAlbumId(albumInfo.optLong("album_id"));
                            file.setAlbumName(albumInfo.optString("album_name"));
                            file.setCoverUrl(albumInfo.optString("sizable_cover"));
                        }

                        // Runs last for each file, after the display name and the fields behind
                        // getCloudPath are in place; the file is then appended.
                        MusicCloudUtils.fillFileNames(file.getCloudPath(), file.getDisplayName(), file);
                        t.files.add(file);
                    }
                }

                // Posted once per page whose list had at least one entry, even if every entry was
                // skipped.
                EventBus.getDefault().post(new CloudChangedEvent());

                if (DebugLog.enabled) {
                    DebugLog.info("dev_mcloud", "get list : " + t.files.size());
                }
            } catch (Exception e) {
                DebugLog.error(e);
                // Also reached for an exception partway through the loop: status drops from 1 to
                // 0, but files appended before it stay in t.files, so a failure on the fourth item
                // leaves three files.
                t.status = 0;
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

    }

}
