/*
 * Sends the hashes of repeated songs as a POST to a configured URL and parses the reply into a
 * FetchResult holding status, error code, clean flag, mode and a ChannelSongList. fetchRepeatSongs
 * builds a FetchRequest, runs it through RequestExecutor2 with FetchResponseParser as the
 * callback, then has the parser fill the result from its response text. The request body reads app
 * config, device and user ids, the FM mode setting and the playback queue at the moment it is
 * built. Failures are printed and swallowed, leaving result fields at their defaults.
 */
package com.zaltatro.android.mymusic.personalfm;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去重逻辑执行类
 */
public class RepeatSongFetcher {

    /**
     * 向服务器请求重复的歌曲
     */
    public static FetchResult fetchRepeatSongs(Context context, List<String> songHashes, int songCount){
        FetchRequest request = new FetchRequest(context, songHashes, songCount);
        FetchResponseParser parser = new FetchResponseParser();
        FetchResult result = new FetchResult();
        try {
            // getResponseData parses responseText, an inherited field, so it must run after
            // request; if request throws, parsing is skipped and status stays 0.
            RequestExecutor2.create().request(request, (ResponseCallback) parser);
            parser.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取之服务器的结果
     */
    public static class FetchResult{
        /**
         * Stays 0 unless parsed; the task in PersonalFmSongCache acts only on 1.
         */
        public int status;
        public int errorCode;
        /**
         * True when data.is_clean is any nonzero integer, and false when it is missing; it decides
         * whether the queue is trimmed around the current song.
         */
        public boolean cleanMode;
        /**
         * Stays null when the data object is missing or the reply is not JSON.
         */
        public ChannelSongList playlist;
        public String mode = "";

        /**
         * Only the exact string "peak" gives 1282; empty, "normal" or any other value gives 1281,
         * the same two codes FetchRequest maps back to mode strings.
         */
        public int getModeCode() {
            if("peak".equals(mode)) {
                return 1282;
            }else {
                return 1281;
            }
        }
    }

    /**
     * 解析返回的歌曲
     */
    public static class FetchResponseParser extends ApmListener<FetchResult>{
        @Override
        public void getResponseData(FetchResult result) {
            try {
                // A missing data object throws after status and errorCode are filled, leaving
                // cleanMode, mode and playlist at their defaults.
                JSONObject res = new JSONObject(responseText);
                result.status = res.optInt("status");
                result.errorCode = res.optInt("error_code");

                JSONObject data = res.getJSONObject("data");
                result.cleanMode = data.optInt("is_clean") != 0;
                result.mode = data.optString("mode");
                result.playlist = parseSongs(data, result.mode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds one KGSong per song_list entry; type is always -1 and total 9, and the source
         * string is chosen from mode, staying empty unless mode is normal or peak.
         */
        public static ChannelSongList parseSongs(JSONObject object, String mode){
            ChannelSongList playlist = new ChannelSongList();
            playlist.setType(-1);
            playlist.setTotal(9);
            String source = "";
            if("normal".equals(mode)) {
                source = "/私人FM-0";
            }else if("peak".equals(mode)) {
                source = "/私人FM-1";
            }
            // Both lists stay null if song_list is missing; an entry that is not an object stops
            // the loop but keeps songs added so far.
            ArrayList<KGSong> songs = null;
            ArrayList<MusicConInfo> conInfos = null;
            try {
                JSONArray songsValue = object.getJSONArray("song_list");
                songs = new ArrayList<KGSong>();
                conInfos = new ArrayList<>();
                for(int i = 0; i < songsValue.length(); i++){
                    KGSong song = new KGSong(source);
                    song.setFromType(1);
                    JSONObject songValue = songsValue.getJSONObject(i);
                    song.setFileName(songValue.optString("filename"));
                    song.setHash(songValue.optString("hash"));
                    song.setSongId((long) songValue.optInt("songid"));
                    song.setOwnerCount(songValue.optLong("owner_count"));
                    song.setFileSize(songValue.optLong("file_size"));
                    song.setBitrate(songValue.optInt("bitrate"));
                    song.setExtName(songValue.optString("extname"));
                    // Stored duration is time_length times 1000, e.g. 215 gives 215000, the same
                    // scale as the climax offsets below.
                    song.setDuration(songValue.optLong("time_length") * 1000L);
                    song.setMvHash(songValue.optString("mv_hash"));
                    song.setMusicTrac(songValue.optInt("music_trac"));
                    song.setHash320(songValue.optString("hash_320"));
                    song.setHashApe(songValue.optString("hash_ape"));
                    song.setFileSize320(songValue.optInt("filesize_320"));
                    song.setFileSizeApe((long) songValue.optInt("filesize_ape"));
                    song.setGroupType(18);
                    song.setSourceType("10");
                    song.setAlbumId(songValue.optString("album_id"));
                    song.setMixId(songValue.optLong("mixsongid", 0L));
                    song.setPayType(songValue.optInt("pay_type"));
                    song.setFailProcess(songValue.optInt("fail_process"));
                    song.setSongType(songValue.optString("type"));
                    // old_cpy defaults to -1 when absent, just as mixsongid defaults to 0.
                    song.setOldCpy(songValue.optInt("old_cpy", -1));
                    song.setScreenScale(DisplayUtils.getScreenScale());

                    JSONArray singersValue = songValue.optJSONArray("singerinfo");
                    SingerInfo[] singerInfos = null;
                    // A missing or empty singerinfo array leaves singerInfos null, and that null
                    // is still passed to setSingerInfos.
                    if (singersValue != null && singersValue.length() > 0) {
                        singerInfos = new SingerInfo[singersValue.length()];
                        for (int j = 0; j < singersValue.length(); j++) {
                            SingerInfo singerInfo = new SingerInfo();
                            JSONObject singerObject = singersValue.getJSONObject(j);
                            singerInfo.setId(singerObject.optInt("id"));
                            singerInfo.setName(singerObject.optString("name"));
                            singerInfos[j] = singerInfo;
                        }
                        song.setSingerInfos(singerInfos);
                    }
                    song.setSingerInfos(singerInfos);

                    JSONArray relateGoodsArr = songValue.optJSONArray("relate_goods");
                    int sqAonProduceId = 0;
                    int sqProduceId = 0;
                    int highProduceId = 0;
                    // A missing relate_goods leaves all three ids 0; each entry's privilege goes
                    // to the slot for level 2, 4 or 5, a later entry of the same level overwrites
                    // an earlier one, and other levels are ignored.
                    for (int j = 0; relateGoodsArr != null && j < relateGoodsArr.length(); j++) {
                        JSONObject relateObject = relateGoodsArr.optJSONObject(j);
                        int level = relateObject.optInt("level");
                        if (DebugLog.isDebug) {
                            DebugLog.debug("zzm-log", "level: " + level);
                        }
                        int album_id = relateObject.optInt("privilege");
                        switch (level) {
                            case 2:
                                sqAonProduceId = album_id;
                                break;
                            case 4:
                                sqProduceId = album_id;
                                break;
                            case 5:
                                highProduceId = album_id;
                                break;
                        }
                    }
                    song.setPrivileges(sqAonProduceId, sqProduceId, highProduceId);

                    if (DebugLog.isDebug) {
                        DebugLog.debug("burone", "response song -- " + song.getDisplayName() + "  id=" + song.getSongId());
                    }
                    if("peak".equals(mode)) {  // 峰值模式下解析高潮片段信息
                        int levelEndPosition = songValue.optInt("climax_end_time");
                        int levelStartPosition = songValue.optInt("climax_start_time");
                        int levelDuration = songValue.optInt("climax_timelength");
                        // In peak mode a song is kept only when all three climax values are
                        // positive, and each kept song adds exactly one control info, so both
                        // lists stay aligned; other modes add songs without control infos.
                        if (levelEndPosition > 0 && levelStartPosition > 0 && levelDuration > 0) {
                            MusicConInfo conInfo = new MusicConInfo();
                            conInfo.setName(song.getHash());
                            // Type holds the raw start and level holds the start plus 30000,
                            // capped at the duration; e.g. start 60000 in a 75000 song gives level
                            // 75000.
                            conInfo.setType(levelStartPosition);
                            levelStartPosition += 30*1000;
                            if(levelStartPosition > song.getDuration()) {
                                levelStartPosition = (int) song.getDuration();
                            }
                            conInfo.setLevel(levelStartPosition);
                            conInfos.add(conInfo);
                            songs.add(song);
                        }
                    }else {
                        songs.add(song);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Lists may be set to null here, so callers must check getSongs before use.
            playlist.setConInfos(conInfos);
            playlist.setSongs(songs);
            return playlist;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo info) {

        }
    }

    /**
     * 描述一个请求
     */
    public static class FetchRequest extends BaseProtocol{
        private Context context;
        private List<String> hashes;
        private int songCount;

        public FetchRequest(Context context, List<String> hashes, int songCount)
        {
            this.context = context;
            this.hashes = hashes;
            this.songCount = songCount;
        }

        private JSONObject buildParams() {
            Hashtable params = new Hashtable<>();
            String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
            String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            String clientver = String.valueOf(DisplayUtils.getVersionCode(context));
            // Client time is in whole seconds, e.g. 12345678 ms gives 12345.
            String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
            // The key is the MD5 of appid, appkey, client version and client time joined in that
            // order, and the same clienttime string is also sent.
            String keyOriginText = appid + appkey + clientver + clienttime;
            String keyTemp = new Md5Helper().getMd5(keyOriginText);

            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));

            params.put("appid",appid);
            params.put("clientver",clientver);
            params.put("platform", "android");
            params.put("userid", UserVipHelper.getLoginUserId());
            params.put("mid",mid);
            params.put("clienttime",clienttime);
            params.put("key",keyTemp);
            params.put("area_code", UserVipHelper.getAreaCode());
            // Mode is read when the body is built, so it can differ from the mode in effect when
            // the repeats were removed; the task compares the reply's mode with the current
            // setting.
            int fmMode = AudioSettingsPreferences.getInstance().getPersonalFmMode();
            String modeString = fmMode == 1282 ? "peak" : "normal";
            params.put("mode", modeString);

            JSONObject body = RequestBodyEncoder.toJson(params);

            // Each removed hash becomes an object with key h in repeated_list.
            JSONArray array = new JSONArray();
            for(String hash : hashes){
                JSONObject object = new JSONObject();
                try {
                    object.put("h", hash);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            }

            try {
                body.put("repeated_list", array);
                body.put("remain_songcnt", getRemainSongCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return body;
        }

        /**
         * While FM buffers or is inactive, the count captured when the task was queued is used;
         * otherwise it counts queue entries after the current one, e.g. size 10 at position 3
         * gives 10 - 3 - 1 = 6.
         */
        private int getRemainSongCount() {
            if(KGFmPlaybackServiceUtil.isKGFmBuffering() || !FavPlaylistLoader.isFmActivated()) {
                return songCount;
            }else {
                return PlaybackServiceUtil.getQueueSize() - PlaybackServiceUtil.getQueuePosition() - 1;
            }
        }

        @Override
        public String getRequestKey() {
            return super.getRequestKey();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The body is rebuilt on every call, so clienttime and key are recomputed each time
            // the entity is requested.
            JSONObject body = buildParams();
            try {
                return new StringEntity(body.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getUrl() {
            // The endpoint comes from runtime configuration.
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_FM_PERSONAL_REPORT_REPEATED);
        }

        @Override
        public String getRequestModuleName() {
            // The module name is the simple class name, FetchRequest.
            return getClass().getSimpleName();
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }
}
