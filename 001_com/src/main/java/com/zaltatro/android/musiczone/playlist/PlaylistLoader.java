/*
 * Loads full playlist details from the cloud service by encrypted POST, for one list or a batch.
 * fetchPlaylists stores the ids in the shared items field and an optional user id on the
 * LoadRequest. When the request builds its body, it reads those ids, receives a key and IV through
 * a parameter callback into the outer encryptKey and encryptIv fields, and encrypts with them.
 * LoadResponseHandler then decrypts the reply with those same outer fields and maps each entry
 * onto a Playlist, so the body must be built before the reply is decrypted.
 */
package com.zaltatro.android.musiczone.playlist;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.useraccount.utils.HexUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistLoader {
    private final String tag = PlaylistLoader.class.getSimpleName();

    /**
     * Set by every fetch method before execution and read when the request body is built.
     */
    private ArrayList<LoadPlaylistId> items = new ArrayList<LoadPlaylistId>();

    // Key and IV handed out while the request parameters are built; used to encrypt the body and decrypt the reply.
    private String encryptKey = "";
    private String encryptIv = "";

    public class LoadRequest extends CloudRequest {
        /**
         * Optional user id override; null, or a value of zero or less, falls back to the base
         * class id.
         */
        private Long userId;

        @Override
        protected void prepareParams() {
            // Skips the base class preparation.
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(getConfigKey());
        }

        private ConfigKey getConfigKey() {
            return AppConfigKeys.listenCloudlistmoduleUrlGetListInfoV2;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "Playlist";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jn = new JSONObject();
                JSONArray jarray = new JSONArray();
                int size = items.size();
                // The user id in the body comes from the logged-in user, not from the setUserId
                // override, which only affects getUserId.
                jn.put("userid", UserVipHelper.getLoginUserId());

                for (int i = 0; i < size; i++) {
                    JSONObject p = new JSONObject();
                    p.put("listid", items.get(i).listId);
                    p.put("type", items.get(i).type);
                    jarray.put(p);
                }

                jn.put("data", jarray);

                // The encryption below uses encryptKey and encryptIv as the listener leaves them,
                // so it relies on the listener having run by then.
                RequestParamsBuilder pBuilder= RequestParamsBuilder.create()
                        .withDefaults().withKeys(new RequestParamsBuilder.ParamListener() {
                    @Override
                    public void onParam(String pKey, String pIv) {
                        encryptKey = pKey;
                        encryptIv = pIv;
                    }
                }, "p");

                // The encrypted bytes are hex encoded, so the body is ASCII text. The same text is
                // passed to the builder through withBody, and the built map becomes signedParams.
                String text = HexUtils.toHexString(RequestEncryptor.encrypt(jn.toString() ,"UTF-8", encryptKey,
                        encryptIv));

                signedParams = new Hashtable<String,String>(pBuilder.withBody(text).build());

                StringEntity entity = new StringEntity(text,"UTF-8");

                return entity;
               } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected long getUserId() {
            // For example, setUserId(42L) makes this return 42, while setUserId(0L) or null defers
            // to the base class.
            if (userId != null && userId > 0) {
                return userId;
            }
            return super.getUserId();
        }

        public LoadRequest setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

    }

    public class LoadResult {
        public int status;
        public String error;
        public int errorCode;

        public ArrayList<Playlist> playlists;

        public boolean isSuccess() {
            return status == 1;
        }
    }

    public class LoadResponseHandler extends DecryptingRequest<LoadResult> {
        public LoadResponseHandler(String pEncryptKey, String pEncryptIV) {
            super(pEncryptKey, pEncryptIV);
        }

        private String responseText;

        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0) {
                try {
                    // Decrypts with the outer encryptKey and encryptIv set while the body was
                    // built, not with the values passed to the constructor. A decryption failure
                    // leaves responseText null and the result untouched.
                    responseText = RequestEncryptor.decrypt(data, "utf-8", encryptKey, encryptIv);
                } catch (Exception e) {
                }
            }

            return;

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }


        @Override
        public void getResponseData(LoadResult result) {

            if (responseText != null) {
                try {
                    JSONObject json = new JSONObject(responseText);
                    if (DebugLog.DEBUG) DebugLog.verbose(tag, "getResponseData==============" + responseText);
                    result.status = json.getInt("status");
                    // Status 1 always yields a non-null list. When data is missing the list stays
                    // empty and the method returns before any entry is read.
                    if (1 == result.status) {
                        result.playlists = new ArrayList<Playlist>();
                        JSONArray data = json.optJSONArray("data");
                        if(data == null) return;

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jn = data.getJSONObject(i);
                            Playlist p = new Playlist();
                            // name and listid are required and throw if absent, which aborts the
                            // rest of the list; the other fields use opt getters that default to 0
                            // or an empty string.
                            p.setName(jn.getString("name"));
                            p.setPosition(jn.getInt("listid"));
                            // Several fields are stored through setters with other names:
                            // list_create_userid in create time, list_create_username in
                            // introduction, list_create_listid in song count, tags in cover image,
                            // list_ver in sort type and musiclib_id in collect count.
                            p.setCreateTime(jn.optLong("list_create_userid"));
                            p.setIntroduction(jn.optString("list_create_username"));
                            p.setSongCount(jn.optInt("list_create_listid"));
                            p.setMediaType(jn.optInt("type"));
                            p.setIconUrlTemplate(jn.optString("pic"));
                            p.setCoverImage(jn.optString("tags"));
                            p.setBackgroundImage(jn.optString("intro"));//intro 给背景
                            p.setSortType(jn.optInt("list_ver"));
                            p.setPlayMode(jn.optInt("source")); // 借用playmode
                            p.setCollectCount(jn.optInt("musiclib_id"));
                            p.setPublishTime(jn.optString("publish_time"));
                            p.setCategory(jn.optInt("category"));
                            p.setUpdateCount(jn.optInt("update_count"));
                            // When source is 2, the recommend type copies the song count, which
                            // here holds list_create_listid; source 2 with list_create_listid 310
                            // gives recommend type 310.
                            if(p.getPlayMode() == 2){
                                p.setRecommendType(p.getSongCount());
                            }
                            result.playlists.add(p);
                        }
                    } else {
                        // A missing error_code reads as 0, so error becomes "0".
                        result.errorCode = json.optInt("error_code");
                        result.error = "" + json.optInt("error_code");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // playlists may already hold the entries parsed before the failure.
                    result.status = 0;
                    result.error = "未知错误";
                }
            }

            return;
        }
    }



    public class LoadPlaylistId {
        public int listId;
        public int type;
    }



    public Playlist fetchPlaylist(int listId, int type) {
        LoadPlaylistId lpl = new LoadPlaylistId();
        lpl.listId = listId;
        lpl.type = type;
        // Replaces the shared items list; fetchPlaylists then assigns the same list again.
        items = new ArrayList<LoadPlaylistId>();
        items.add(lpl);

        // Passing null keeps getUserId on the base class value.
        ArrayList<Playlist> playlists = fetchPlaylists(items,null);

        if (playlists != null && playlists.size() > 0) {
            return playlists.get(0);
        }

        return null;
    }

    public Playlist fetchPlaylistForUser(int listId, long userId , int type) {
        LoadPlaylistId lpl = new LoadPlaylistId();
        lpl.listId = listId;
        lpl.type = type;
        items = new ArrayList<LoadPlaylistId>();
        items.add(lpl);

        // The long is boxed, and a value of zero or less also falls back to the base class user
        // id.
        ArrayList<Playlist> playlists = fetchPlaylists(items, userId);

        if (playlists != null && playlists.size() > 0) {
            return playlists.get(0);
        }

        return null;
    }

    public ArrayList<Playlist> fetchPlaylists(ArrayList<LoadPlaylistId> ids,Long userId) {
        items = ids;
        LoadRequest requestor = new LoadRequest();
        requestor.setUserId(userId);
        // The handler decrypts with the outer fields set during body building, so the key and IV
        // given here only go to its base class.
        LoadResponseHandler handler = new LoadResponseHandler(requestor.getEncryptKey(), requestor.getEncryptIv());
        LoadResult result = new LoadResult();

        try {
            // Exceptions are swallowed, and the caller then gets null or whatever playlists were
            // already parsed.
            RequestExecutor2.create().execute(requestor, handler);

            handler.getResponseData(result);

            result.isSuccess();

        } catch (Exception e) {
        }

        // Null when the request failed or the status was not 1; otherwise a list, which may be
        // empty or partial.
        return result.playlists;
    }

}
