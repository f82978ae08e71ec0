/*
 * Matches local songs to albums by posting each song's hash and album-audio id to a related-album
 * service and turning the per-song answers into SongEntity records. fetchAlbumMatches first fills
 * the hashes and audioIds fields, which the inner AlbumMatchRequest reads when it builds its body,
 * then runs the request through RequestExecutor2 and has AlbumMatchCallback parse the response
 * text into the result list. Creating the callback normalizes the songs' display names in place
 * and remembers the originals by index, so entities carry the original names. Answers are paired
 * with songs by their position in the response's data array.
 */
package com.zaltatro.android.mymusic.localmusic.albummatch;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumMatcher {

    /**
     * Parallel per-call request inputs: entry i of each list belongs to the same non-null song.
     */
    private List<String> hashes;
    private List<Long> audioIds;


    /**
     * The local library's current record of a song that the share service no longer knows by its
     * hash (see LocalMusicMatcher); an empty LocalMusic when there is none.
     */
    public LocalMusic matchAlbum(LocalMusic song) {
        return new LocalMusicMatcher().match(song);
    }

    /**
     * Returns the parsed entities, an empty list when the response is empty or has status 0, and
     * null only if execute throws, since parse errors are caught inside the callback.
     */
    public List<SongEntity> fetchAlbumMatches(List<LocalMusic> musics) {
        // Recreated on every call so the request body carries only this call's songs.
        hashes = new ArrayList<>();
        audioIds = new ArrayList<>();
        for (LocalMusic localMusic : musics) {
            if (localMusic == null) {
                continue;
            }
            hashes.add(localMusic.getHash());
            audioIds.add(localMusic.getAlbumAudioId());
        }
        List<SongEntity> songEntities = new ArrayList<>();
        AlbumMatchRequest request = new AlbumMatchRequest();
        // The callback's constructor normalizes display names now, before the request is sent.
        AlbumMatchCallback callback = new AlbumMatchCallback(musics);
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, (ResponseCallback) callback);
            // Called here directly to fill songEntities from the response text the callback holds
            // once execute has returned.
            callback.getResponseData(songEntities);
            return songEntities;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Parses the related-album response into entities, one per slot of the data array, using the
     * song list and renamed-name map captured at construction.
     */
    public class AlbumMatchCallback extends AbsResponseCallback<List<SongEntity>> {
        private Hashtable<Integer, String> renamedHashNames;
        private List<LocalMusic> musics;

        private AlbumMatchCallback(List<LocalMusic> musics) {
            this.renamedHashNames = normalizeHashNames(musics);
            this.musics = musics;
        }

        @Override
        public void getResponseData(List<SongEntity> result) {
            // Statuses other than 0 and 1 also add nothing; any exception is logged and leaves the
            // entities added so far in the result.
            if (result != null && !TextUtils.isEmpty(responseString)) {
                try {
                    JSONObject objJson = new JSONObject(responseString);
                    int status = objJson.getInt("status");
                    if (status == 0) {
                        return;
                    } else if (status == 1) {
                        // data is an array of per-song arrays; slot i is taken as the answer for
                        // musics.get(i), and only its first candidate is used.
                        JSONArray arrayJson = objJson.getJSONArray("data");
                        for (int i = 0; i < arrayJson.length(); i++) {
                            JSONArray dataJson = arrayJson.optJSONArray(i);
                            if (dataJson != null && dataJson.length() > 0) {
                                result.add(parseAlbum(dataJson.getJSONObject(0), i));
                            } else {
                                // If the response has more slots than songs, this get throws and
                                // the catch below ends parsing with the entities built so far.
                                LocalMusic mLocalSong = musics.get(i);
                                SongEntity entity = new SongEntity();
                                entity.setMatchState(0);
                                if (renamedHashNames.containsKey(Integer.valueOf(i))) {
                                    entity.setSongName((String) renamedHashNames.get(Integer.valueOf(i)));
                                } else if (mLocalSong != null) {
                                    entity.setSongName(mLocalSong.getDisplayName());
                                }
                                if (mLocalSong != null) {
                                    entity.setSongId(mLocalSong.getSongId());
                                } else {
                                    entity.setSongId(-1L);
                                }
                                result.add(entity);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }

        /**
         * album_id and album_name are required, so a missing one throws JSONException up to
         * getResponseData, which stops the loop; the other fields use optString and become "" when
         * absent.
         */
        private SongEntity parseAlbum(JSONObject jsonObject, int postion) throws JSONException {
            SongEntity entity = new SongEntity();
            LocalMusic mLocalSong = musics.get(postion);
            if (jsonObject != null) {
                entity.setAlbumId(jsonObject.getLong("album_id"));
                entity.setAlbumName(jsonObject.getString("album_name"));
                entity.setMatchState(1);
                entity.setPublishDate(jsonObject.optString("publish_date"));
                entity.setSizableCover(jsonObject.optString("sizable_cover"));
                entity.setAuthorName(jsonObject.optString("author_name"));
                String filePath = "";
                // The folder path is the parent directory of the local file and is left unset when
                // it comes back empty.
                if (mLocalSong != null && mLocalSong.getLocalFile() != null) {
                    filePath = FileUtils.getParentPath(mLocalSong.getLocalFile().getFilePath());
                }
                if (!TextUtils.isEmpty(filePath)) {
                    entity.setFolderPath(filePath);
                }
            } else {
                entity.setMatchState(0);
            }
            // The pre-normalization name wins, so the entity shows the name the user saw.
            if (renamedHashNames.containsKey(Integer.valueOf(postion))) {
                entity.setSongName((String) renamedHashNames.get(Integer.valueOf(postion)));
            } else if (mLocalSong != null) {
                entity.setSongName(mLocalSong.getDisplayName());
            }
            if (mLocalSong != null) {
                entity.setSongId(mLocalSong.getSongId());
            } else {
                entity.setSongId(-1L);
            }
            if (DebugLog.isDebug) {
                DebugLog.info("AlbumMatch", "generateSongClassification: " + entity.toString());
            }
            return entity;
        }
    }

    /**
     * Inner, not static, so the body can read the outer instance's hashes and audioIds.
     */
    class AlbumMatchRequest extends ProtocolRequest {

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_SONG_RELATED_AUDIO_ALBUM;
        }

        @Override
        public String getRequestModuleName() {
            return "ALBUM_DETAIL";
        }

        @Override
        public String getGetRequestParams() {
            // No query parameters; everything travels in the POST body.
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject body = new JSONObject();
            try {
                String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
                String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
                String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
                String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
                // Whole seconds since the epoch; the integer division drops the milliseconds, e.g.
                // 1234567 ms gives "1234".
                String clientTime = String.valueOf(System.currentTimeMillis() / 1000);
                // The key is the MD5 of appid, appkey, client version and client time joined in
                // that order; the appkey itself is not put in the body.
                String signSource = appid + appkey + clientVer + clientTime;
                String md5 = new Md5Helper().getMd5(signSource);
                String keyEncoded = md5;
                body.put("appid", appid);
                body.put("clientver", clientVer);
                body.put("mid", mid);
                body.put("clienttime", clientTime);
                body.put("key", keyEncoded);
                // Names the album fields the service should return, the same ones parseAlbum
                // reads.
                body.put("fields","album_name,album_id,publish_date,author_name,sizable_cover");

                JSONArray array = new JSONArray();

                // Entries are written only when both lists exist and have equal length; otherwise
                // data goes out as an empty array.
                if (audioIds != null && hashes != null && audioIds.size()==hashes.size()) {
                    for (int i = 0 ;i< audioIds.size(); i++) {
                        long id = audioIds.get(i);
                        String hash = hashes.get(i);
                        JSONObject object = new JSONObject();
                        // album_audio_id is sent only when positive, while hash is always
                        // attempted; org.json's put with a null value removes the name, so a null
                        // hash leaves the key out.
                        if(id > 0) {
                            object.put("album_audio_id", id);
                        }
                        object.put("hash", hash);
                        array.put(object);
                    }
                }
                body.put("data", array);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            String params = body.toString();
            try {
                // Sent as UTF-8 with an application/json content type.
                StringEntity entity = new StringEntity(params, "UTF-8");
                entity.setContentType("application/json");
                return entity;
            } catch (UnsupportedEncodingException e) {
                if (DebugLog.isDebug) {
                    DebugLog.error("AlbumMatch", "JsonRequestPackage ALBUM DETAIL getPostRequestEntity error");
                }
                DebugLog.logException(e);
                return null;
            }
        }
    }

    /**
     * Returns index to original name for songs whose normalized name differs and renames those
     * songs in place; null entries are skipped but still count toward the indexes.
     */
    private Hashtable<Integer, String> normalizeHashNames(List<LocalMusic> musics) {
        Hashtable<Integer, String> renamedHashNames = new Hashtable<>();
        for (int i = 0; i < musics.size(); i++) {
            if (musics.get(i) == null) {
                continue;
            }
            String originalName = musics.get(i).getDisplayName();
            String processedName = StringUtils.normalizeName(originalName);
            if (DebugLog.isDebug) {
                DebugLog.trace("AlbumMatch", "requestDataByHashName:  MusicName: " + originalName);
            }
            if (originalName != null && !originalName.equals(processedName)) {
                renamedHashNames.put(Integer.valueOf(i), originalName);
                musics.get(i).setDisplayName(processedName);
            }
        }
        return renamedHashNames;
    }
}
