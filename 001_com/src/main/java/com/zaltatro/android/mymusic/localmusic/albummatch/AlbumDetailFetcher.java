/*
 * Turns local songs into SongEntity album-match records by posting their numeric album ids to an
 * album-detail service and pairing each returned entry with the local song at the same index.
 * fetchAlbumDetail builds an AlbumDetailRequest, runs it through RequestExecutor2 with an
 * AlbumDetailCallback, and then has that callback parse the response text it holds. matchAlbums
 * depends on the response's data list being in the same order as the ids sent. Display names that
 * normalizeName changes are rewritten on the caller's LocalMusic objects, while each entity keeps
 * the original name.
 */
package com.zaltatro.android.mymusic.localmusic.albummatch;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.android.mymusic.model.AlbumDetailRequestEntity;
import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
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

public class AlbumDetailFetcher {


    /**
     * Returns null when any exception escapes the request or parsing, and also when parseResponse
     * rejects the response, so a caller cannot tell a network failure from a status other than 1.
     */
    public static AlbumDetailInfo fetchAlbumDetail(int[] albumids) {
        AlbumDetailRequest request = new AlbumDetailRequest(albumids);
        AlbumDetailCallback notesCallback = new AlbumDetailCallback();
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            // parseResponse reads the response text the callback holds after this call, so it has
            // to run after execute; getResponseData is empty and consumes nothing.
            executor.execute(request, (ResponseCallback) notesCallback);
            AlbumDetailInfo result = notesCallback.parseResponse();
            return result;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns null for a null or empty list and an empty list when the fetch fails or has no data;
     * otherwise one entity per response entry, not per input song.
     */
    public static List<SongEntity> matchAlbums(List<LocalMusic> musics) {
        if (musics != null && !musics.isEmpty()) {
            int[] albumIds = new int[musics.size()];
            for (int i = 0; i < musics.size(); i++) {
                // The stored album id is text; a missing or non-numeric one is sent as 0.
                albumIds[i] = StringUtils.parseInt(musics.get(i).getAlbumId(), 0);
                if (DebugLog.isDebug) {
                    DebugLog.trace("AlbumMatch", "requestDataByAlbumId:  MusicName: " + musics.get(i).getDisplayName() + " albumId: " + musics.get(i).getAlbumId());
                }
            }
            // Maps a position to the song's name before normalization, only for songs whose name
            // normalizeName changed.
            Hashtable<Integer, String> renamedHashNames = new Hashtable<>();
            AlbumDetailInfo info = fetchAlbumDetail(albumIds);
            List<SongEntity> songEntities = new ArrayList<>();
            if (info != null && info.data != null) {
                for (int i = 0; i < info.data.size(); i++) {
                    AlbumDetailInfo.Data data = info.data.get(i);
                    LocalMusic mLocalSong = null;
                    // Response entries past the end of the input list get no local song, so their
                    // entity has song id -1 and no song name.
                    if (i < musics.size()) {
                        mLocalSong = musics.get(i);
                        String originalName = mLocalSong.getDisplayName();
                        String processedName = StringUtils.normalizeName(originalName);
                        // The caller's LocalMusic is renamed to the normalized form here, yet the
                        // entity below is given the original name from renamedHashNames.
                        if (originalName != null && !originalName.equals(processedName)) {
                            renamedHashNames.put(Integer.valueOf(i), originalName);
                            mLocalSong.setDisplayName(processedName);
                        }
                    }
                    SongEntity entity = new SongEntity();
                    // A null entry or an album_id of 0 or less counts as unmatched (state 0); a
                    // song whose stored album id was missing was sent as 0 above.
                    if (data != null && data.album_id > 0) {
                        entity.setAlbumId((long) data.album_id);
                        entity.setAlbumName(data.album_name);
                        entity.setPublishDate(data.publish_date);
                        entity.setSizableCover(data.sizable_cover);
                        entity.setMatchState(1);
                        entity.setAuthorName(data.author_name);
                        String filePath = "";
                        if (mLocalSong != null) {
                            filePath = FileUtils.getParentPath(mLocalSong.getLocalFile().getFilePath());
                        }
                        // The folder path is left unset when the song's parent directory comes
                        // back empty.
                        if (!TextUtils.isEmpty(filePath)) {
                            entity.setFolderPath(filePath);
                        }
                    } else {
                        entity.setMatchState(0);
                    }
                    if (renamedHashNames.containsKey(Integer.valueOf(i))) {
                        entity.setSongName((String) renamedHashNames.get(Integer.valueOf(i)));
                    } else if (mLocalSong != null) {
                        entity.setSongName(mLocalSong.getDisplayName());
                    }
                    // -1 marks an entity that has no local song at its position.
                    if (mLocalSong != null) {
                        entity.setSongId(mLocalSong.getSongId());
                    } else {
                        entity.setSongId(-1L);
                    }
                    songEntities.add(entity);
                }
            }
            return songEntities;
        }
        return null;
    }

    private static class AlbumDetailRequest extends ProtocolRequest {

        /**
         * Nothing in this class assigns buy, so the body always carries its default false.
         */
        boolean buy;
        int[] albumIds;


        AlbumDetailRequest(int[] albumIds) {
            this.albumIds = albumIds;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_ALBUMMODULE_URL_DETAIL_INFO;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The body is the Gson JSON form of AlbumDetailRequestEntity built from the ids and
            // the buy flag.
            AlbumDetailRequestEntity entity = new AlbumDetailRequestEntity(albumIds);
            entity.setBuy(this.buy);
            String result = new Gson().toJson(entity);
            StringEntity entityResult = null;
            try {
                entityResult = new StringEntity(result);
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the method returns a null entity.
                e.printStackTrace();
            }
            return entityResult;

        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "ALBUM_DETAIL";
        }
    }

    private static class AlbumDetailCallback extends AbsResponseCallback<AlbumDetailInfo> {

        /**
         * Yields a result only when the text is non-empty, carries status 1 and Gson can map it;
         * authors are then read by hand from the first data item and attached to the first Data
         * entry.
         */
        public AlbumDetailInfo parseResponse() {
            if (!TextUtils.isEmpty(responseString)) {

                try {
                    JSONObject json = new JSONObject(responseString);
                    // A missing status or any status other than 1 gives null before Gson runs.
                    if (!json.has("status") || json.getInt("status") != 1) {
                        return null;
                    }
                    AlbumDetailInfo info = null;
                    try {
                        info = new Gson().fromJson(responseString, AlbumDetailInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        return null;
                    }

                    List<AuthorInfo> authorInfos = new ArrayList<>();
                    // A JSONException in this block is only printed, so the result is still
                    // returned with whatever authors were read before it (possibly none).
                    try {
                        JSONArray dataArray = json.getJSONArray("data");
                        if (dataArray == null) {
                            return null;
                        }
                        // An empty data array makes the whole result null even though Gson already
                        // parsed it.
                        if (dataArray.length() < 1) {
                            return null;
                        }
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        if (dataObject == null){
                            return null;
                        }
                        JSONArray authors = dataObject.optJSONArray("authors");
                        if (authors != null) {

                            for (int i = 0; i < authors.length(); i++) {
                                JSONObject authorObj = authors.getJSONObject(i);
                                // author_id and author_name are required; one author lacking
                                // either ends the loop through the JSONException handler.
                                int authorId = authorObj.getInt("author_id");
                                String authorName = authorObj.getString("author_name");
                                authorInfos.add(new AuthorInfo(authorId, authorName));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the first data entry gets authors; any further entries keep what Gson
                    // set.
                    if (info != null && info.data != null && info.data.get(0) != null) {
                        info.data.get(0).authors = authorInfos;
                    }
                    return info;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Left empty; results are taken from parseResponse, which fetchAlbumDetail calls directly.
         */
        @Override
        public void getResponseData(AlbumDetailInfo result) {

        }
    }
}
