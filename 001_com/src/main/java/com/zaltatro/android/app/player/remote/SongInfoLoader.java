/*
 * Queries the album audio endpoint by track hash for two purposes. fetchSongInfo reads one track's
 * album audio id, publish date and BPM label, while syncMusicInfo refreshes the hashes and sizes
 * of many KGMusic items in batches. Both start from the signed parameters made by
 * buildRequestParams and send a CountersignRequest in mode 2 to the same config key, and both read
 * their results from the first element of the reply's data array. Batch entries are parsed by
 * parseAudioInfo into ReportDetails slots, and syncMusicInfo copies them back onto the matching
 * items by position.
 */
package com.zaltatro.android.app.player.remote;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.report.LyricReport;
import com.zaltatro.android.app.player.report.LyricReport.ReportDetails;
import com.zaltatro.android.app.player.report.LyricReport.ReportMeta;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.StatusCodes;
import com.zaltatro.android.share.countersign.text.CountersignRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongInfoLoader {
    /**
     * Builds a new map on each call, holding appid, clienttime in whole seconds, clientver, mid,
     * and a key from CodeUtils.buildHash over appid, appkey, version and that same time.
     */
    public HashMap<String, Object> buildRequestParams() {
        HashMap hashMap = new HashMap();
        int appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        int versionCode = CodeUtils.getVersionCode(KGCommonApplication.getContext());
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        // Integer division drops the milliseconds; for example, 12345678 ms becomes 12345.
        int currentTimeMillis = (int) (System.currentTimeMillis() / 1000);
        String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        hashMap.put("appid", Integer.valueOf(appId));
        hashMap.put("clienttime", Integer.valueOf(currentTimeMillis));
        hashMap.put("clientver", Integer.valueOf(versionCode));
        hashMap.put("mid", mid);
        hashMap.put("key", CodeUtils.buildHash(appId, appKey, versionCode, "" + currentTimeMillis));
        return hashMap;
    }

    /**
     * Copies one audio_info object into ReportDetails, using its setters as storage slots. The
     * base hash and filesize go to song name and song id, the 128 set goes to singer name, file
     * size and duration, and the 320 set goes to hash, bitrate and sample rate. The ape, flac,
     * high and super sets each take four further slots, and syncMusicInfo reads them back through
     * the matching getters; missing fields become an empty string or 0.
     */
    private ReportDetails parseAudioInfo(JSONObject json) {
        ReportDetails reportDetails = null;
        try {
            reportDetails = new ReportDetails();
            // Only the base hash is lowercased; every other hash keeps the case given in the
            // reply.
            reportDetails.setSongName(json.optString("hash", "").toLowerCase());
            reportDetails.setSongId(json.optLong("filesize", 0));
            reportDetails.setSingerName(json.optString("hash_128", ""));
            reportDetails.setFileSize(json.optLong("filesize_128", 0));
            reportDetails.setDuration(json.optLong("timelength_128", 0));
            reportDetails.setHash(json.optString("hash_320", ""));
            reportDetails.setBitrate(json.optLong("filesize_320", 0));
            reportDetails.setSampleRate(json.optLong("timelength_320", 0));
            reportDetails.setAlbumName(json.optString("hash_ape", ""));
            reportDetails.setLyricId(json.optLong("filesize_ape", 0));
            reportDetails.setLyricLength(json.optLong("timelength_ape", 0));
            reportDetails.setChannels(json.optLong("bitrate_ape", 0));
            reportDetails.setAlbumId(json.optString("hash_flac", ""));
            reportDetails.setStartTime(json.optLong("filesize_flac", 0));
            reportDetails.setEndTime(json.optLong("timelength_flac", 0));
            reportDetails.setPlayCount(json.optLong("bitrate_flac", 0));
            reportDetails.setErrorMessage(json.optString("hash_high", ""));
            reportDetails.setAppVersion(json.optLong("filesize_high", 0));
            reportDetails.setClientVersion(json.optLong("timelength_high", 0));
            reportDetails.setServerTime(json.optLong("bitrate_high", 0));
            reportDetails.setDeviceId(json.optString("hash_super", ""));
            reportDetails.setUserId(json.optLong("filesize_super", 0));
            reportDetails.setSessionId(json.optLong("timelength_super", 0));
            reportDetails.setFlags(json.optLong("bitrate_super", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportDetails;
    }

    /**
     * Sends one hash with sort 2, and adds album_audio_id and audio_id only when they are
     * positive. The returned LyricReport always carries the hash. A request failure returns it
     * with nothing else set, and a parse error keeps whatever was set before the error.
     */
    public LyricReport fetchSongInfo(long albumAudioId, long audioId, String hash) {
        HashMap buildRequestParams = buildRequestParams();
        buildRequestParams.put("sort", Integer.valueOf(2));
        Map hashMap = new HashMap();
        hashMap.put("hash", hash);
        ArrayList arrayList = new ArrayList();
        arrayList.add(hashMap);
        buildRequestParams.put("data", arrayList);
        if (albumAudioId > 0) {
            buildRequestParams.put("album_audio_id", String.valueOf(albumAudioId));
        }
        if (audioId > 0) {
            buildRequestParams.put("audio_id", String.valueOf(audioId));
        }
        // The request object is also passed as its own response handler, so its response string is
        // read once execute returns.
        CountersignRequest signRequest = new CountersignRequest(buildRequestParams, "POST", AppConfigKeys.LISTEN_ALBUMMODULE_ALBUM_AUDIO_AUDIO_ALT);
        signRequest.setMode(2);
        LyricReport meta = new LyricReport(hash);
        try {
            RequestExecutor2.create().execute(signRequest, signRequest);
        } catch (Exception e) {
            return meta;
        }
        String responseString = signRequest.getResponseString();
        try {
            JSONObject json = new JSONObject(responseString);
            if (json.optInt("status") == 1) {
                JSONArray optJSONArray = json.optJSONArray("data");
                if (optJSONArray != null && optJSONArray.length() >= 1) {
                    optJSONArray = optJSONArray.optJSONArray(0);
                    if (optJSONArray != null && optJSONArray.length() >= 1) {
                        JSONObject optJSONObject = optJSONArray.optJSONObject(0);
                        if (optJSONObject != null) {
                            // The reply's album_audio_id is stored through setDuration, and
                            // publish_date through setDate.
                            meta.setDuration(optJSONObject.optLong("album_audio_id", 0));
                            meta.setDate(optJSONObject.optString("publish_date"));
                            // The BPM label is attached only when the config switch is not "0",
                            // bpm_type is between 1 and 3, and bpm_desc is non-empty. For example,
                            // a bpm_type of 4 or an empty description returns the report without a
                            // label.
                            if (!isBpmDisabled()) {
                                int optInt = optJSONObject.optInt("bpm_type");
                                if (optInt < 1 || optInt > 3) {
                                    return meta;
                                }
                                String optString = optJSONObject.optString("bpm_desc");
                                if (TextUtils.isEmpty(optString)) {
                                    return meta;
                                }
                                ReportMeta reportMeta = new ReportMeta();
                                reportMeta.setCode(optInt);
                                reportMeta.setLabel(optString);
                                meta.setImage(reportMeta);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return meta;
    }

    /**
     * Updates the given KGMusic objects in place and returns one MusicMatch for each item whose
     * non-empty old hash changed, ignoring case. Null or empty input returns an empty list. Each
     * item is looked up by its first non-empty hash, checked in the order base, 320, SQ, high,
     * super, backup.
     */
    public List<MusicMatch> syncMusicInfo(List<KGMusic> list) {
        if (list != null) {
            if (list.size() != 0) {
                List<MusicMatch> matches = new ArrayList();
                HashMap params = buildRequestParams();
                List hashItems = new ArrayList();
                // Items that share a hash share one key, so only the last of them is updated.
                // Items with no hash are still sent but are never found in this map.
                Map musicByHash = new HashMap();
                for (int i = 0; i < list.size(); i++) {
                    KGMusic music = list.get(i);
                    // first non-empty hash in order of preference
                    String hash = !TextUtils.isEmpty(music.getHashValue()) ? music.getHashValue() : !TextUtils.isEmpty(music.get320Hash()) ? music.get320Hash() : !TextUtils.isEmpty(music.getSqHash()) ? music.getSqHash() : !TextUtils.isEmpty(music.getHighHash()) ? music.getHighHash() : !TextUtils.isEmpty(music.getSuperHash()) ? music.getSuperHash() : !TextUtils.isEmpty(music.getBackupHash()) ? music.getBackupHash() : "";
                    long albumAudioId = music.getAlbumAudioId();
                    HashItem hashItem = new HashItem();
                    hashItem.hash = hash;
                    if (albumAudioId > 0) {
                        hashItem.albumAudioId = albumAudioId;
                    }
                    hashItems.add(hashItem);
                    if (!TextUtils.isEmpty(hash)) {
                        musicByHash.put(hash, music);
                    }
                }
                List chunks = new ArrayList();
                // Lists of more than 500 entries are split by ListUtils.split with size 500, each
                // part sent as its own request; 500 or fewer go in a single request.
                if (hashItems.size() > 500) {
                    chunks = ListUtils.split(hashItems, 500);
                } else {
                    chunks.add(hashItems);
                }
                int size = chunks.size();
                for (int i = 0; i < size; i++) {
                    List chunk = (List) chunks.get(i);
                    // params is shared by every chunk. Each call replaces its data entry, while
                    // clienttime and key keep the values from the one buildRequestParams call
                    // above.
                    List reports = requestAudioInfos(params, chunk);
                    // Reply entries are matched to hashes by position, so a whole chunk is skipped
                    // if its request failed or the counts differ.
                    if (reports != null && chunk.size() == reports.size()) {
                        int chunkSize = chunk.size();
                        for (int j = 0; j < chunkSize; j++) {
                            ReportDetails details = ((LyricReport) reports.get(j)).getDetails();
                            KGMusic matchedMusic = (KGMusic) musicByHash.get(((HashItem) chunk.get(j)).hash);
                            if (matchedMusic != null && details != null) {
                                matchedMusic.setStatusCode(300);
                                String oldHash = matchedMusic.getHashValue();
                                // If the reply has a 128 hash (the singer-name slot), that hash
                                // and its size become the base hash. Otherwise the lowercased base
                                // hash and its filesize are used.
                                if (TextUtils.isEmpty(details.getSingerName())) {
                                    matchedMusic.setHashValue(details.getSongName());
                                    matchedMusic.setFileSize(details.getSongId());
                                } else {
                                    matchedMusic.setHashValue(details.getSingerName());
                                    matchedMusic.setFileSize(details.getFileSize());
                                }
                                matchedMusic.setHash320(details.getHash());
                                matchedMusic.setSize320(details.getBitrate());
                                if (DebugLog.isEnabled()) {
                                    DebugLog.log("test", "同步信息===super:" + details.getFlags() + ",high:" + details.getServerTime() + ",flac:" + details.getPlayCount() + ",ape:" + details.getChannels());
                                }
                                // SQ data prefers flac and falls back to ape; if both are missing,
                                // the existing SQ hash stays. High and super are overwritten only
                                // when the reply has a hash for them.
                                if (TextUtils.isEmpty(details.getAlbumId())) {
                                    if (!TextUtils.isEmpty(details.getAlbumName())) {
                                        matchedMusic.setSqHash(details.getAlbumName());
                                        matchedMusic.setSqFileSize(details.getLyricId());
                                        matchedMusic.setSqBitrate((int) details.getChannels());
                                    }
                                } else {
                                    matchedMusic.setSqHash(details.getAlbumId());
                                    matchedMusic.setSqFileSize(details.getStartTime());
                                    matchedMusic.setSqBitrate((int) details.getPlayCount());
                                }
                                if (!TextUtils.isEmpty(details.getErrorMessage())) {
                                    matchedMusic.setHighHash(details.getErrorMessage());
                                    matchedMusic.setHighSize(details.getAppVersion());
                                    matchedMusic.setHighBitrate((int) details.getServerTime());
                                }
                                if (!TextUtils.isEmpty(details.getDeviceId())) {
                                    matchedMusic.setSuperHash(details.getDeviceId());
                                    matchedMusic.setSuperFileSize(details.getUserId());
                                    matchedMusic.setSuperBitrate((int) details.getFlags());
                                }
                                // A match is recorded only if there was an old hash and it differs
                                // ignoring case. For example, ABC replaced by abc records nothing,
                                // while ABC replaced by DEF records ABC.
                                if (!(TextUtils.isEmpty(oldHash) || oldHash.equalsIgnoreCase(matchedMusic.getHashValue()))) {
                                    MusicMatch musicMatch = new MusicMatch();
                                    musicMatch.hash = oldHash;
                                    musicMatch.music = matchedMusic;
                                    matches.add(musicMatch);
                                }
                            }
                        }
                        // Runs after each chunk whose results were applied and covers the whole
                        // input list, not just that chunk, including items set to 300 above.
                        for (KGMusic item : list) {
                            item.setStatusCode(StatusCodes.normalizeCode(item.getStatusCode()));
                        }
                    }
                }
                return matches;
            }
        }
        return new ArrayList();
    }

    /**
     * Builds the data list with one entry per hash, adding album_audio_id only when it is
     * positive, and returns one LyricReport per reply entry in order. It returns null if the
     * request fails, the status is not 1, or data is empty. A parse error part-way through returns
     * the reports built so far, and the caller's size check rejects that list when it is shorter
     * than the chunk.
     */
    private List<LyricReport> requestAudioInfos(HashMap<String, Object> params, List<HashItem> hashItems) {
        List items = new ArrayList();
        for (int i = 0; i < hashItems.size(); i++) {
            HashItem hashItem = hashItems.get(i);
            Map itemMap = new HashMap();
            itemMap.put("hash", hashItem.hash);
            if (hashItem.albumAudioId > 0) {
                itemMap.put("album_audio_id", String.valueOf(hashItem.albumAudioId));
            }
            items.add(itemMap);
        }
        params.put("data", items);
        CountersignRequest signRequest = new CountersignRequest(params, "POST", AppConfigKeys.LISTEN_ALBUMMODULE_ALBUM_AUDIO_AUDIO_ALT);
        signRequest.setMode(2);
        List reports = new ArrayList();
        try {
            RequestExecutor2.create().execute(signRequest, signRequest);
        } catch (Exception e) {
            return null;
        }
        String responseString = signRequest.getResponseString();
        try {
            JSONObject json = new JSONObject(responseString);
            if (json.optInt("status") != 1) {
                return null;
            }
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray == null || dataArray.length() < 1) {
                return null;
            }
            dataArray = dataArray.optJSONArray(0);
            if (dataArray == null || dataArray.length() < 1) {
                return null;
            }
            int length = dataArray.length();
            for (int i = 0; i < length; i++) {
                LyricReport meta = new LyricReport();
                JSONObject audioInfo = dataArray.optJSONObject(i).optJSONObject("audio_info");
                // An entry without audio_info still adds a report, with null details, so positions
                // stay aligned with the request. The caller skips entries whose details are null.
                if (audioInfo != null) {
                    meta.setDetails(parseAudioInfo(audioInfo));
                }
                reports.add(meta);
            }
        } catch (Exception e) {
        }
        return reports;
    }

    private boolean isBpmDisabled() {
        // Only the exact string "0" disables BPM; null or any other value leaves it enabled.
        return "0".equals(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SWITCHPARAM_PLAY_PAGE_BPM_ENTRY));
    }

    public SongInfoLoader() {
    }

    /**
     * Pairs an item's previous hash with the updated KGMusic object.
     */
    public class MusicMatch {
        public String hash;
        public KGMusic music;
    }

    /**
     * One request entry. albumAudioId stays 0 unless the item has a positive id, and a value of 0
     * is left out of the request.
     */
    class HashItem
    {
        String hash;
        long albumAudioId;
    }
}
