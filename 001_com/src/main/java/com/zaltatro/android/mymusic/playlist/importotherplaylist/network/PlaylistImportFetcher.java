/*
 * Posts a share link from another playlist source to a configured endpoint as a signed request and
 * turns the JSON reply into an ImportResult. fetchPlaylist builds the request, gives its key and
 * IV to a response handler, and runs the request through RequestExecutor2 with that handler as
 * callback. Only after that call does it ask the handler to parse. The handler keeps the raw reply
 * from setContent in a field and parses it later in getResponseData, so parsing has to follow the
 * request call. Each song entry is read in one of two layouts chosen by its where field, and
 * entries whose hash was already seen are dropped.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.network;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.musiccloud.procotol.ProtocolResponseHandler;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.entity.ImportResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.mymusic.cloud.SignedRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistImportFetcher {

    /**
     * Always returns a result object, never null. A runtime error during parsing, such as a
     * NumberFormatException from a malformed size or id, escapes getResponseData and is caught
     * here. setSongs has not run yet in that case, so getSongs then gives an empty list, while
     * status and playlist fields may already be set.
     */
    public ImportResult fetchPlaylist(String shareUri) {
        final ImportResult importResult = new ImportResult();
        ImportPlaylistRequest importPlaylistRequest = new ImportPlaylistRequest(shareUri);
        // Pairs the handler with the key and IV of this same request instance.
        ImportResponseHandler playlistResponseHandler = new ImportResponseHandler(importPlaylistRequest.getEncryptKey(), importPlaylistRequest.getEncryptIv());
        if (DebugLog.DEBUG) {
            DebugLog.log("", "" + importPlaylistRequest.getEncryptIv() + " key " + importPlaylistRequest.getEncryptKey());
        }
        try {
            // The parse on the next line reads the body the handler stored during this call; if
            // setContent was never invoked, responseBody is still null when parsing starts.
            RequestExecutor2.create().request(importPlaylistRequest, (ResponseCallback) playlistResponseHandler);
            playlistResponseHandler.getResponseData(importResult);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return importResult;
    }

    /**
     * Signed POST whose JSON body carries the share link plus the current user's token and id.
     */
    private class ImportPlaylistRequest extends SignedRequest {
        private String shareUri;

        public ImportPlaylistRequest(String shareUri) {
            this.shareUri = shareUri;
        }

        /**
         * Left empty because requestParams is built in getPostRequestEntity, together with the
         * body.
         */
        @Override
        protected void prepareParams() {

        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject contextJson = new JSONObject();
                // userid is sent as a string in the body, while the token goes in as UserVipHelper
                // returns it.
                contextJson.put("share_uri", shareUri);
                contextJson.put("token", UserVipHelper.getToken());
                contextJson.put("userid", String.valueOf(UserVipHelper.getUserId()));
                // A fresh table on each call, so params from an earlier call are dropped. Area
                // info goes in first, then the userid, token and body entries from
                // RequestParamsBuilder, which overwrite any same-named keys.
                requestParams = new Hashtable<>();

                this.addLastAreaInfo(requestParams);
                requestParams.putAll(RequestParamsBuilder.create()
                        .put("userid", String.valueOf(UserVipHelper.getUserId()))
                        .put("token", UserVipHelper.getToken())
                        .withBody(contextJson.toString()).build());
                // contextJson is not changed after the withBody call, so the posted UTF-8 body is
                // the same string given to RequestParamsBuilder.
                return new StringEntity(contextJson.toString(), "UTF-8");
            } catch (Exception e) {
                DebugLog.printException(e);
                // On any failure the error is logged and no entity is returned.
                return null;
            }
        }

        @Override
        public String getUrl() {
            // Looked up in app config on every call rather than stored in the request.
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_CLOUDLISTMODULE_URL_GET_EXT_LIST_SONG_V2);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "import other playlist";
        }
    }

    /**
     * Parses the import reply into a caller-supplied ImportResult; the body and header callbacks
     * are ignored, and the reply arrives through setContent.
     */
    private class ImportResponseHandler extends ProtocolResponseHandler<ImportResult> {
        /**
         * Raw reply text; written by setContent, read by getResponseData, and null until the first
         * setContent call.
         */
        private String responseBody;

        public ImportResponseHandler(String key, String ivJson) {
            super(key, ivJson);
        }


        @Override
        public void setContent(byte[] responseData) {
            try {
                // Decodes with the platform default charset, which is UTF-8 on Android; a null
                // array throws, is logged, and leaves the previous body in place.
                responseBody = new String(responseData);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        /**
         * Fills requestResult in place. Only JSONException is caught here; number parse failures
         * and other runtime errors propagate to the caller.
         */
        @Override
        public void getResponseData(ImportResult requestResult) {
            try {
                if (DebugLog.DEBUG) DebugLog.log("", "getList " + responseBody);
                JSONObject result = new JSONObject(responseBody);
                // optInt yields 0 when status is missing or not a number, so such a reply is
                // handled as a failure.
                int status = result.optInt("status");
                // error_code and err_msg are copied only for status 0; for any other status they
                // stay at 0 and null.
                if (status == 0) {
                    requestResult.setErrorCode(result.optInt("error_code"));
                    requestResult.setErrMsg(result.optString("err_msg"));
                }
                requestResult.setStatus(status);
                JSONObject infoObject = result.optJSONObject("data");
                // Without a data object, only the status and error fields are set; songs stay
                // unset and getSongs returns an empty list.
                if (infoObject == null) {
                    return;
                }
                requestResult.setExt(infoObject.optString("which_ext"));
                requestResult.setName(infoObject.optString("name"));
                requestResult.setCount(infoObject.optInt("count"));
                requestResult.setExtra(infoObject.optString(""));
                JSONArray array = infoObject.optJSONArray("list");
                // A missing or empty list likewise leaves songs unset.
                if (array != null && array.length() > 0) {
                    if (DebugLog.DEBUG)
                        DebugLog.log("", " list size ： " + array.length());
                    int len = array.length();
                    ArrayList<KGMusicForUI> musicList = new ArrayList<>(len);
                    // hashes already added, to skip duplicate songs
                    HashMap<String, String> map = new HashMap<>(len);
                    for (int i = 0; i < len; i++) {
                        KGMusicForUI music = new KGMusicForUI();
                        JSONObject songInfo = array.optJSONObject(i);
                        // where picks the entry layout: 0 for nested snake_case fields, 1 for flat
                        // capitalized fields, and a missing where reads as 0. Any other value
                        // fills nothing, so the entry reaches the duplicate check without a hash
                        // having been set.
                        int where = songInfo.optInt("where");
                        if (where == 0) {
                            String album_audio_id = songInfo.optString("album_audio_id");
                            String audio_id = songInfo.optString("audio_id");
                            String author_name = songInfo.optString("author_name");
                            String ori_audio_name = songInfo.optString("ori_audio_name");
                            String suffix_audio_name = songInfo.optString("suffix_audio_name");
                            // Ids are parsed only when present; a non-numeric value throws
                            // NumberFormatException and ends parsing of the whole list.
                            if (!TextUtils.isEmpty(album_audio_id)) {
                                music.setMixId(Long.parseLong(album_audio_id));
                            }
                            if (!TextUtils.isEmpty(audio_id)) {
                                music.setAudioId(Long.parseLong(audio_id));
                            }
                            music.setSingerName(author_name);
                            music.setSongName(ori_audio_name);
                            // For author "A" and title "B", the display name is "A - B".
                            music.setDisplayName(author_name + " - " + ori_audio_name);
                            music.setSuffixName(suffix_audio_name);
                            JSONObject audioInfo = songInfo.optJSONObject("audio_info");
                            // An entry without audio_info is skipped before the duplicate check,
                            // so it never reaches the list even though its names and ids were
                            // already set.
                            if (audioInfo == null) {
                                continue;
                            }
                            String hash128 = audioInfo.optString("hash_128");
                            String filesize128 = audioInfo.optString("filesize_128");
                            String timelength128 = audioInfo.optString("timelength_128");
                            // When hash_128 is empty, the plain hash, filesize and timelength
                            // fields are used instead, all three together.
                            if (TextUtils.isEmpty(hash128)) {
                                hash128 = audioInfo.optString("hash");
                                filesize128 = audioInfo.optString("filesize");
                                timelength128 = audioInfo.optString("timelength");
                            }
                            music.setHash(hash128);
                            // Unlike the tier sizes below, this size has no emptiness check: an
                            // empty or non-numeric value throws and aborts the list.
                            music.setFileSize(Long.parseLong(filesize128));
                            // Parsed as a double and then truncated, e.g. "215.9" becomes 215. The
                            // where == 1 layout multiplies its Duration by 1000, so the same
                            // number yields a value 1000 times larger there.
                            music.setDuration((long) Double.parseDouble(timelength128));
                            String hash320 = audioInfo.optString("hash_320");
                            String filesize320 = audioInfo.optString("filesize_320");
                            audioInfo.optString("timelength_320");
                            // The HQ hash is set even when empty, while its size is set only when
                            // present; the FLAC, high and super tiers below set hash and size only
                            // when the size is present.
                            music.setHqHash(hash320);
                            if (!TextUtils.isEmpty(filesize320)) {
                                music.setHqFileSize(Long.parseLong(filesize320));
                            }
                            String hashFlac = audioInfo.optString("hash_flac");
                            String filesizeFlac = audioInfo.optString("filesize_flac");
                            audioInfo.optString("timelength_flac");
                            if (!TextUtils.isEmpty(filesizeFlac)) {
                                music.setSqHash(hashFlac);
                                music.setSqFileSize(Long.parseLong(filesizeFlac));
                            }
                            String hashhigh = audioInfo.optString("hash_high");
                            String filesizehigh = audioInfo.optString("filesize_high");
                            audioInfo.optString("timelength_high");
                            if (!TextUtils.isEmpty(filesizehigh)) {
                                music.setHighResHash(hashhigh);
                                music.setHighResFileSize(Long.parseLong(filesizehigh));
                            }
                            String hashsuper = audioInfo.optString("hash_super");
                            String filesizesuper = audioInfo.optString("filesize_super");
                            audioInfo.optString("timelength_super");
                            if (!TextUtils.isEmpty(filesizesuper)) {
                                music.setSuperHash(hashsuper);
                                music.setSuperFileSize(Long.parseLong(filesizesuper));
                            }
                            JSONObject albumInfo = songInfo.optJSONObject("album_info");
                            if (albumInfo != null) {
                                String album_name = albumInfo.optString("album_name");
                                // album_id is read with optInt, so a missing id gives 0 and the
                                // string form "0".
                                long album_id = albumInfo.optInt("album_id");
                                music.setAlbumName(album_name);
                                music.setAlbumId(album_id);
                                music.setAlbumIdString(String.valueOf(album_id));
                            }
                        } else if (where == 1) {
                            String mixSongID = songInfo.optString("MixSongID");
                            String audioId = songInfo.optString("Audioid");
                            String singerName = songInfo.optString("SingerName");
                            String songName = songInfo.optString("SongName");
                            String language = songInfo.optString("");
                            String fileName = songInfo.optString("FileName");
                            String albumId = songInfo.optString("AlbumID");
                            String albumName = songInfo.optString("AlbumName");
                            String duration = songInfo.optString("Duration");
                            String fileHash = songInfo.optString("FileHash");
                            String fileSize = songInfo.optString("FileSize");
                            String hqFileHash = songInfo.optString("HQFileHash");
                            String hqFileSize = songInfo.optString("HQFileSize");
                            String sqFileHash = songInfo.optString("SQFileHash");
                            String sqFileSize = songInfo.optString("SQFileSize");
                            String resFileHash = songInfo.optString("ResFileHash");
                            String resFileSize = songInfo.optString("ResFileSize");
                            String superFileHash = songInfo.optString("SuperFileHash");
                            String superFileSize = songInfo.optString("SuperFileSize");
                            MusicTransParamUtils.applyTransParam(songInfo, music);
                            if (!TextUtils.isEmpty(mixSongID)) {
                                music.setMixId(Long.parseLong(mixSongID));
                            }
                            if (!TextUtils.isEmpty(audioId)) {
                                music.setAudioId(Long.parseLong(audioId));
                            }
                            music.setSingerName(singerName);
                            music.setSongName(songName);
                            music.setSuffixName(language);
                            music.setDisplayName(fileName);
                            music.setAlbumName(albumName);
                            if (!TextUtils.isEmpty(albumId)) {
                                music.setAlbumIdString(albumId);
                                music.setAlbumId(Long.parseLong(albumId));
                            }
                            if (!TextUtils.isEmpty(duration)) {
                                // Duration is scaled by 1000, e.g. "215" becomes 215000.
                                music.setDuration(Long.parseLong(duration) * 1000);
                            }
                            music.setHash(fileHash);
                            if (!TextUtils.isEmpty(fileSize)) {
                                music.setFileSize(Long.parseLong(fileSize));
                            }
                            if (!TextUtils.isEmpty(hqFileSize)) {
                                long filesize = Long.parseLong(hqFileSize);
                                // A tier's hash and size are stored only for a positive size; 0 or
                                // a negative size leaves the tier unset. The same rule holds for
                                // the SQ, high-res and super tiers below.
                                if (filesize > 0) {
                                    music.setHqFileSize(filesize);
                                    music.setHqHash(hqFileHash);
                                }
                            }
                            if (!TextUtils.isEmpty(sqFileSize)) {
                                long filesize = Long.parseLong(sqFileSize);
                                if (filesize > 0) {
                                    music.setSqFileSize(filesize);
                                    music.setSqHash(sqFileHash);
                                }
                            }
                            if (!TextUtils.isEmpty(resFileSize)) {
                                long filesize = Long.parseLong(resFileSize);
                                if (filesize > 0) {
                                    music.setHighResFileSize(filesize);
                                    music.setHighResHash(resFileHash);
                                }
                            }
                            if (!TextUtils.isEmpty(superFileSize)) {
                                long filesize = Long.parseLong(superFileSize);
                                if (filesize > 0) {
                                    music.setSuperFileSize(filesize);
                                    music.setSuperHash(superFileHash);
                                }
                            }
                        }
                        music.setSourceTag("");
                        // Keeps the first entry for each hash and preserves order: hashes A, B, A
                        // give songs A, B. Entries sharing an empty or unset hash collapse to the
                        // first one.
                        if (!map.containsKey(music.getHash())) {
                            map.put(music.getHash(), music.getHash());
                            musicList.add(music);
                        }
                    }
                    // Set only once the loop finishes, so the list can be shorter than count after
                    // skips and duplicates.
                    requestResult.setSongs(musicList);
                    if (DebugLog.DEBUG) DebugLog.log("", " getList size：" + musicList.size());
                }
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public void onResponseBody(int statusCode, String reason, int type, byte[] data) {

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // Declares the reply as JSON to the response checker.
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void onResponseHeaders(int statueCode, String reason, int type, Header[] headers) {
        }
    }
}
