/*
 * Fetches one page of a cloud playlist's songs for a user id and list id: fetch builds an
 * encrypted POST request, runs it through RequestExecutor2 and parses the decrypted JSON reply
 * into a SongListData. CloudPlaylistRequest encrypts its JSON body with its key and IV, and
 * CloudPlaylistResponseHandler, built from that same pair, decrypts the reply in setContent and
 * maps it in getResponseData. fetch catches every exception, so callers always get a SongListData,
 * left empty or partly filled when the request or parsing fails, and the failure only shows in the
 * printed stack trace.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取列表
 */
public class CloudPlaylistFetcher {
    /**
     * Blocks until the reply is parsed; page is sent unchanged, while the page size is fixed at 30
     * inside the request body.
     */
    public static SongListData fetch(long userId, int listId, int type,
            String module, int page) {
        CloudPlaylistRequest request = new CloudPlaylistRequest(userId, listId,
                type, module, page);
        ResponseCallback callback = new CloudPlaylistResponseHandler(
                request.getEncryptKey(), request.getEncryptIv());
        // Created before the try block so it is returned even when execute or parsing throws.
        SongListData result = new SongListData();
        try {
            // 同步执行
            RequestExecutor2 executor = RequestExecutor2.create();
            // Order matters here: execute hands the body to setContent, and getResponseData only reads
            // the text stored there.
            executor.execute(request, callback);

            // 解析结果
            callback.getResponseData(result);
        } catch (Exception e) {
            // The exception is swallowed; callers can only spot a failure by the state of the
            // returned SongListData.
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Holds the caller's parameters; the HTTP method, URL and module name are fixed by this class
     * rather than passed in.
     */
    private static class CloudPlaylistRequest extends CloudRequest {
        private long userId;
        /**
         * The default of 1 for page is always replaced, because the only constructor assigns page.
         */
        private int listId, type, page = 1;
        private String module;

        public CloudPlaylistRequest(long userId, int listId, int type,
                String module, int page) {

            this.userId = userId;
            this.listId = listId;
            this.type = type;
            this.module = module;
            this.page = page;

        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // 创建请求字符串
                JSONObject json = new JSONObject();

                // 设置请求参数
                json.put("listid", listId);
                json.put("type", type);
                json.put("page", page);
                // Page size and need_sort are constants here, so every caller gets 30 songs per
                // page, sorted.
                json.put("pagesize", 30);
                json.put("need_sort", 1);
                // The area code is read when the body is built, not when the request is
                // constructed.
                json.put("area_code", UserVipHelper.getAreaCode());
                json.put("module", module);
                if (DebugLog.DEBUG) {
                    DebugLog.e("xutaici other cloud post", json.toString());
                }
                // The handler must be built from these same getEncryptKey and getEncryptIv values, or
                // the response cannot be decrypted.
                byte[] cryptograph = RequestEncryptor.encrypt(json.toString(),
                        "UTF-8", getEncryptKey(), getEncryptIv());
                // The buffer grows past its initial capacity of 16 as needed, so the entity holds
                // exactly the encrypted bytes.
                ByteArrayBuffer buffer = new ByteArrayBuffer(16);
                buffer.append(cryptograph, 0, cryptograph.length);
                return new ByteArrayEntity(buffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    e.printStackTrace();
                }
                // Any failure while building or encrypting the body yields a null entity instead
                // of an exception.
                return null;
            }
        }

        @Override
        public String getUrl() {
            // The URL is looked up in ConfigManager2 on every call, so a changed config value
            // applies to the next request.
            return ConfigManager2
                    .getInstance()
                    .getString(
                            ListenConfigKeys.listenCloudlistmoduleUrlGetOtherListFile);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "CloudMusic";
        }

        @Override
        protected long getUserId() {
            // Returns the user id given to the constructor.
            return userId;
        }

    }

    /**
     * Stores the decrypted response text in setContent and turns it into a SongListData in
     * getResponseData. Headers and chunks are ignored.
     */
    private static class CloudPlaylistResponseHandler extends
            DecryptingRequest<SongListData> {

        /**
         * Stays null until setContent decrypts successfully; getResponseData returns early while
         * it is null.
         */
        private String responseText = null;

        public CloudPlaylistResponseHandler(String mKey, String moKey) {
            super(mKey, moKey);
        }

        @Override
        public void getResponseData(SongListData result) {
            // Reset first so the flag ends true only after a full status-1 parse; a missing info
            // array, a thrown exception, or any status other than 1 leaves it false.
            encrypted = false;
            try {
                if (responseText == null) {
                    return;
                }
                if (DebugLog.DEBUG) {
                    DebugLog.e("xutaici other cloud Response",
                            responseText);
                }

                JSONObject body = new JSONObject(responseText);
                int status = body.optInt("status");
                if (status == 1) {
                    JSONObject bodyData = body.getJSONObject("data");
                    // song parser
                    result.setVersion((short) 144);
                    result.setTimestamp(bodyData.optLong("userid"));
                    // getInt throws if listid, count or list_ver is missing or not numeric, which
                    // jumps to the catch block before any song is added.
                    result.setOffset(bodyData.getInt("listid"));

                    result.setTotal(bodyData.getInt("count"));
                    result.setLimit(bodyData.getInt("list_ver"));

                    JSONArray songs = bodyData.optJSONArray("info");
                    // With no info array the header fields stay set but no songs are added, and
                    // the success flag stays false.
                    if (songs == null) {
                        return;
                    }
                    for (int i = 0, size = songs.length(); i < size; i++) {
                        JSONObject song = songs.getJSONObject(i);
                        CloudSongEntry cloudSong = new CloudSongEntry();

                        // Each song key is copied with opt defaults, 0 for ints and an empty
                        // string for strings, except mixsongid (0) and media_old_cpy (-1), whose
                        // defaults are given explicitly.
                        cloudSong.setSize(song.optInt("fileid"));
                        cloudSong.setQuality(song.optInt("sort"));
                        cloudSong.setTitle(song.optString("name"));
                        cloudSong.setBitrate(song.optInt("timelen"));
                        cloudSong.setHash(song.optString("mvhash"));
                        cloudSong.setChannels(song.optInt("mvtrack"));
                        cloudSong.setFileType(song.optInt("mvtype"));
                        cloudSong.setArtist(song.optString("album_id"));
                        cloudSong.setTrackId(song.optLong("mixsongid", 0));
                        cloudSong.setPrivacy(song.optInt("bitrate"));
                        cloudSong.setExtra(song.optString("medistype"));
                        cloudSong.setErrorCode(song.optInt("media_old_cpy",
                                -1));
                        // The song's own file is applied first, then every relate_goods entry in
                        // order; a later entry with the same level overwrites the hash and size
                        // setters but ORs its privilege bits into the existing status.
                        applyFileQuality(cloudSong, song.optString("hash"),
                                song.optInt("size"), song.optInt("privilege"),
                                song.optInt("level"));
                        JSONArray mJSONArray = song.optJSONArray("relate_goods");
                        if (mJSONArray != null && mJSONArray.length() > 0) {
                            for (int j = 0; j < mJSONArray.length(); j++) {
                                JSONObject goods = mJSONArray.getJSONObject(j);

                                applyFileQuality(cloudSong,
                                        goods.optString("hash"),
                                        goods.optInt("size"), goods.optInt("privilege"),
                                        goods.optInt("level"));
                            }
                        }
                        JSONArray payTypeJson = song.optJSONArray("download");
                        if (payTypeJson != null && payTypeJson.length() > 0) {
                            // Only the first download element is read; getJSONObject throws if
                            // that element is not an object.
                            JSONObject payTypeJo = payTypeJson
                                    .getJSONObject(0);
                            if (payTypeJo != null) {
                                cloudSong.setPosition(payTypeJo
                                        .optInt("pay_type", 0));
                                cloudSong.setWeight(payTypeJo.optInt(
                                        "fail_process", 0));
                                // The update time is the local current time, set only when
                                // download info is present; it is not read from the response.
                                cloudSong.setUpdateTime(DisplayUtils.getCurrentTime());
                            }
                        }

                        // Transfer parameters are applied after all the other fields are set, just
                        // before the song is added in response order.
                        MusicTransParamUtils.applyTransParam(song,
                                cloudSong);
                        result.addSong(cloudSong);
                    }
                    encrypted = true;
                } else if (status == 0) {
                    // A missing error_code gives 0, and the short cast keeps only the low 16 bits,
                    // so 70000 is stored as 4464.
                    int errorCode = body.optInt("error_code", 0);
                    result.setVersion((short) errorCode);
                }

            } catch (Exception e) {
                // Songs parsed before an exception stay in the result, so a failure partway
                // through leaves a partial list.
                e.printStackTrace();
            }

        }

        /**
         * The file level picks a slot: level 5 ORs the low 4 bits of privilege into status bits
         * 8-11, level 4 into bits 4-7, level 2 into bits 0-3, and each also sets a hash and size
         * pair. Level 1 sets only the album id and duration. For example, status 0x003 with level
         * 4 and privilege 0x1A gives 0xA shifted to 0xA0, so the status becomes 0x0A3.
         */
        private void applyFileQuality(CloudSongEntry cloudSong, String fileHash,
                int fileSize, int privilege, int fileLevel) {
            switch (fileLevel) {
            case 5: {
                int status = cloudSong.getStatus();
                // OR never clears bits, so two level-5 files with privileges 1 and 2 leave 3 in
                // bits 8-11.
                cloudSong.setStatus(status | ((privilege & 0xF) << 8));
                cloudSong.setCoverUrl(fileHash);
                cloudSong.setLikeCount(fileSize);
                break;
            }
            case 4: {
                int status = cloudSong.getStatus();
                cloudSong.setStatus(status | ((privilege & 0xF) << 4));
                cloudSong.setLyricUrl(fileHash);
                cloudSong.setDownloadCount(fileSize);
                break;
            }
            case 2: {
                int status = cloudSong.getStatus();
                cloudSong.setStatus(status | (privilege & 0xF));
                cloudSong.setAlbumName(fileHash);
                cloudSong.setPlayCount(fileSize);
                break;
            }
            case 1:
                cloudSong.setAlbumId(fileHash);
                cloudSong.setDuration(fileSize);
                break;
            // Any other level, including 0 when the level key is missing, leaves the entry
            // unchanged.
            default:
                break;
            }
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusLine,
                int length, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String statusLine,
                int length, byte[] readBytes) {

        }

        @Override
        public void setContent(byte[] body) {
            try {
                // If decryption throws, responseText stays null and getResponseData treats the
                // response as having no data.
                responseText = decrypt(body);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // The executor gets a JSON checker for this response type.
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

    }

}
