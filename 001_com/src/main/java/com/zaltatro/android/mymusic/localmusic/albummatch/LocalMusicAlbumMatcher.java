/*
 * Matches local songs to album records by posting a JSON list of filename and hash pairs to an
 * album service and turning the reply into SongEntity rows. A constructor fills jsonData once,
 * then requestAlbumInfo sends it through AlbumRequestPackage and parses the reply with
 * AlbumResponseHandler. The handler reads musicList and originalNames by the same index that was
 * used to build the request, so the reply must keep request order. The LocalMusic constructor
 * shortens music names before the request and keeps the originals for the results. The KGFile
 * constructor only fills jsonData and leaves musicList null.
 */
package com.zaltatro.android.mymusic.localmusic.albummatch;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalMusicAlbumMatcher {
    /**
     * One entry per LocalMusic, always the KGFile's file name even when the request used the music
     * name; stays empty under the KGFile constructor.
     */
    public ArrayList<String> fileNames = new ArrayList();
    private Context context;
    private JSONArray jsonData;
    private ArrayList<LocalMusic> musicList;
    /**
     * Keyed by musicList index, holding the name as it was before cleanMusicNames changed it;
     * indexes whose name was unchanged or null have no entry.
     */
    private Hashtable<Integer, String> originalNames;

    public LocalMusicAlbumMatcher(Context context, ArrayList<LocalMusic> list) {
        this.context = context;
        this.jsonData = new JSONArray();
        this.musicList = new ArrayList();
        this.originalNames = new Hashtable();
        // With a null or empty list, musicList stays an empty list and jsonData an empty array, so
        // the request carries "data":[].
        if (list != null && list.size() > 0) {
            this.musicList = list;
            // Cleaning must come first, because buildRequestJson reads getMusicName for non-local
            // items and so sends the cleaned name.
            cleanMusicNames();
            try {
                buildRequestJson();
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }
    }

    /**
     * The String argument is not read, and musicList is never assigned here, so it stays null; the
     * handler then leaves folder path unset and songId at -1.
     */
    public LocalMusicAlbumMatcher(Context context, ArrayList<KGFile> list, String str) {
        this.context = context;
        this.jsonData = new JSONArray();
        this.originalNames = new Hashtable();
        if (list != null && !list.isEmpty()) {
            try {
                Iterator<KGFile> it = list.iterator();
                while (it.hasNext()) {
                    KGFile kGFile = it.next();
                    String fileName = kGFile.getFileName();
                    String hash = kGFile.getFileHash();
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("filename", fileName);
                    // A missing hash is sent as an empty string rather than dropped, so every
                    // entry carries both keys.
                    if (TextUtils.isEmpty(hash)) {
                        hash = "";
                    }
                    jSONObject.put("hash", hash);
                    this.jsonData.put(jSONObject);
                }
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }
    }

    /**
     * Returns an empty list when the reply is empty, has status other than 1, or fails to parse,
     * and null only when execute or getResponseData throws.
     */
    public ArrayList<SongEntity> requestAlbumInfo() {
        ArrayList<SongEntity> songs = new ArrayList();
        AlbumRequestPackage albumRequestPackage = new AlbumRequestPackage();
        AlbumResponseHandler albumResponseHandler = new AlbumResponseHandler();
        RequestParamsBuilder paramsBuilder = RequestParamsBuilder.create();
        paramsBuilder.with("appid");
        paramsBuilder.with("clientver");
        paramsBuilder.with("mid", "uuid", "dfid");
        paramsBuilder.with("clienttime");
        paramsBuilder.sign();
        JSONObject body = new JSONObject();
        try {
            body.put("data", this.jsonData);
            // The same escaped body is also produced by AlbumRequestPackage.getPostRequestEntity
            // from jsonData.
            paramsBuilder.withBody(escapeChinese(body.toString()));
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        // The built parameters, including the signature from sign(), are copied into a Hashtable
        // for the package.
        albumRequestPackage.setParams(new Hashtable<String, Object>(paramsBuilder.build()));
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(albumRequestPackage, (ResponseCallback) albumResponseHandler);
            // The handler reads responseString, which execute must have filled, so this call only
            // works after execute returns.
            albumResponseHandler.getResponseData(songs);
            return songs;
        } catch (Exception e2) {
            DebugLog.printException(e2);
            if (DebugLog.isDebug) {
                DebugLog.logDebug("ORSON", "异常:" + e2.getMessage());
            }
            return null;
        }
    }

    /**
     * Builds one JSON object per musicList item in list order, so index i here is index i in the
     * reply and in originalNames.
     */
    private void buildRequestJson() throws JSONException {
        int i = 0;
        while (i < this.musicList.size()) {
            String fileName;
            // Local files send the KGFile name; other items send the music name as cleaned by
            // cleanMusicNames.
            if (this.musicList.get(i).isLocalFile()) {
                fileName = this.musicList.get(i).getKgFile().getFileName();
            } else {
                fileName = this.musicList.get(i).getMusicName();
            }
            // getKgFile is called for every item here, not only local ones.
            this.fileNames.add(this.musicList.get(i).getKgFile().getFileName());
            String hash = this.musicList.get(i).getHashValue();
            JSONObject jSONObject = new JSONObject();
            if (TextUtils.isEmpty(fileName)) {
                fileName = "";
            }
            jSONObject.put("filename", fileName);
            if (TextUtils.isEmpty(hash)) {
                hash = "";
            }
            jSONObject.put("hash", hash);
            this.jsonData.put(jSONObject);
            i++;
        }
    }

    // Replaces each music name by its cleaned form and keeps the original by list index.
    private void cleanMusicNames() {
        for (int i = 0; i < this.musicList.size(); i++) {
            String musicName = this.musicList.get(i).getMusicName();
            String cleanedName = StringUtils.filterSpecialChars(musicName);
            if (DebugLog.isDebug) {
                DebugLog.logDebug("AlbumMatch", "requestDataByFileName:  MusicName: " + musicName);
            }
            // Only changed names are recorded; a null name is skipped, so it is neither stored nor
            // replaced.
            if (!(musicName == null || musicName.equals(cleanedName))) {
                this.originalNames.put(Integer.valueOf(i), musicName);
                this.musicList.get(i).setMusicName(cleanedName);
            }
        }
    }

    // Writes every character from U+4E00 upward as a \\u escape sequence.
    public String escapeChinese(String text) {
        String escaped = "";
        // A null text throws inside the try and yields "".
        try {
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch < '一' || ch > 171941) {
                    escaped = escaped + text.charAt(i);
                } else {
                    escaped = escaped + "\\u" + Integer.toHexString(ch);
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return escaped;
    }

    /**
     * Posts JSON to the URL held under the album-hash config key, with no module name.
     */
    private class AlbumRequestPackage extends ProtocolRequest {
        private AlbumRequestPackage() {
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_ALBUMMODULE_URL_ALBUM_HASH;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity stringEntity = null;
            JSONObject jSONObject = new JSONObject();
            try {
                // The body is rebuilt from jsonData on each call, so it reflects whatever the
                // constructor stored.
                jSONObject.put("data", LocalMusicAlbumMatcher.this.jsonData);
                String escapeChinese = LocalMusicAlbumMatcher.this.escapeChinese(jSONObject.toString());
                stringEntity = new StringEntity(escapeChinese, "UTF-8");
                stringEntity.setContentType("application/json");
            } catch (JSONException e) {
                DebugLog.printException(e);
            } catch (UnsupportedEncodingException e2) {
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("JADE", "JsonRequestPackage getPostRequestEntity error");
                }
                DebugLog.printException(e2);
            }
            return stringEntity;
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

    private class AlbumResponseHandler extends AbsResponseCallback<ArrayList<SongEntity>> {
        private AlbumResponseHandler() {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(ArrayList<SongEntity> songs) {
            // An empty or null responseString leaves songs untouched.
            if (!TextUtils.isEmpty(this.responseString)) {
                try {
                    JSONObject response = new JSONObject(this.responseString);
                    // A missing status throws and is caught below, leaving songs empty; status 0
                    // only logs, and any value other than 0 or 1 is ignored.
                    int i = response.getInt("status");
                    if (i == 0) {
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("ORSON", "异常");
                        }
                    } else if (i == 1) {
                        JSONArray jSONArray = response.getJSONArray("data");
                        if (jSONArray != null) {
                            // This reuses i, which is safe only because the status value is no
                            // longer needed.
                            for (i = 0; i < jSONArray.length(); i++) {
                                JSONObject entry = jSONArray.getJSONObject(i);
                                // Entries without "base" add nothing, but i still advances, so
                                // later entries keep lining up with musicList.
                                if (entry != null && entry.has("base")) {
                                    JSONObject baseObject = entry.getJSONObject("base");
                                    SongEntity songEntity = new SongEntity();
                                    songEntity.setAlbumId(baseObject.getLong("album_id"));
                                    songEntity.setAlbumName(baseObject.getString("album_name"));
                                    songEntity.setCoverUrl(baseObject.getString("cover"));
                                    songEntity.setPublishDate(baseObject.optString("publish_date"));
                                    songEntity.setType(1);
                                    songEntity.setAddTime(0L);
                                    songEntity.setModifyTime(0L);
                                    String str = "";
                                    long songId = -1;
                                    // musicList.get(i) assumes the reply has no more entries than
                                    // were sent; a longer reply throws and ends parsing, keeping
                                    // the songs added so far.
                                    if (LocalMusicAlbumMatcher.this.musicList != null) {
                                        str = FileUtils.getParentPath(LocalMusicAlbumMatcher.this.musicList.get(i).getKgFile().getFilePath());
                                        songId = LocalMusicAlbumMatcher.this.musicList.get(i).getSongId();
                                    }
                                    if (!TextUtils.isEmpty(str)) {
                                        songEntity.setFolderPath(str);
                                    }
                                    songEntity.setSongId(songId);
                                    // A cleaned name is swapped back to its original, so the
                                    // caller sees the name the file had before cleaning; otherwise
                                    // the server's filename is used.
                                    if (LocalMusicAlbumMatcher.this.originalNames.containsKey(Integer.valueOf(i))) {
                                        str = LocalMusicAlbumMatcher.this.originalNames.get(Integer.valueOf(i));
                                    } else {
                                        str = entry.getString("filename");
                                    }
                                    songEntity.setFileName(str);
                                    songs.add(songEntity);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
