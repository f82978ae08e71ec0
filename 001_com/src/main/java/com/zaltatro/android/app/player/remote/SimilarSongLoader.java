/*
 * Fetches similar-song recommendations for one track and turns the JSON reply into a CardData.
 * loadSimilarSongs builds a SimilarSongRequest, which is a signed JSON POST, and runs it through
 * RequestExecutor2 with its cache enabled, while a SimilarSongHandler collects the reply.
 * getResponse(hash) then parses that reply, and each list item is converted by the static
 * parseSong. The handler's report field holds the network trace info, and every CardData this code
 * returns carries it, including the empty ones built on failure.
 */
package com.zaltatro.android.app.player.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.recommpage.RelateRecommendPrefs;
import com.zaltatro.android.app.player.recommpage.entity.CardData;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarSongLoader {
    /**
     * pageIndex and pageSize are sent as split_page_index and split_page_size, and dropdown
     * chooses the action "dropdown" instead of "query". Any exception thrown while executing or
     * reading the reply is caught here and yields an empty CardData.
     */
    public CardData loadSimilarSongs(Context context, String hash, String fileName, int pageIndex, int pageSize, boolean dropdown) {
        SimilarSongRequest request = new SimilarSongRequest(hash, fileName, pageIndex, pageSize, dropdown);
        SimilarSongHandler similarSongHandler = new SimilarSongHandler();
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            executor.setUseCache(true);
            executor.execute(request, similarSongHandler);
            // Passes the request hash on, so the card title and each parsed song can be tied back
            // to the track the recommendations are for.
            return similarSongHandler.getResponse(hash);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.logException(e);
            }
            // Keeps whatever trace info the handler received before the failure; it is null if
            // setNetTaskInfo was never called.
            CardData cardData = new CardData();
            cardData.netTrace = similarSongHandler.report;
            return cardData;
        }
    }

    @NonNull
    public static KGSong parseSong(JSONObject json) throws JSONException {
        KGSong song = new KGSong("/播放页/推荐/相似歌曲");
        song.setSourceCode("10");
        song.setMvType(json.optInt("mv_type"));
        song.setMvHash(json.optString("mv_hash"));
        song.setMusicTrack(json.optInt("music_trac"));
        song.setRemark(json.optString("remark"));
        song.setHashValue(json.optString("hash"));
        song.setFileSize((long) json.optInt("file_size"));
        song.setExtName(json.optString("extname"));
        song.setBitrate(json.optInt("bitrate"));
        // time_length is in seconds and may be fractional, so it is truncated before scaling:
        // 215.7 becomes 215, then 215000.
        song.setDuration(((long) json.optDouble("time_length")) * 1000);
        song.setOwnerCount((long) json.optInt("owner_count"));
        song.setDisplayName(json.optString("filename"));
        song.setAlbumName(json.optString("album_name"));
        // The bracket parser splits the filename into title and singer. Its title replaces the raw
        // display name set just above, and its singer becomes the artist name.
        SongNameInfo parseBracketTitle = SongTitleParser.parseBracketTitle(json.optString("filename", ""));
        song.setDisplayName(parseBracketTitle.getTitle());
        song.setTopic(json.optString("topic"));
        song.setHasAccompany(json.optInt("has_accompany", 0));
        song.setArtistName(parseBracketTitle.getSingerName());
        song.set320Hash(json.optString("hash_320"));
        song.setSqHash(json.optString("hash_flac"));
        song.set320FileSize(json.optInt("filesize_320"));
        song.setSqFileSize((long) json.optInt("filesize_flac"));
        // A missing, null or non-numeric mixsongid leaves the mix id unset. Conversion errors are
        // swallowed so that one bad id does not drop the whole song.
        if (!json.isNull("mixsongid")) {
            try {
                song.setMixId(Long.valueOf(json.getString("mixsongid")).longValue());
            } catch (NumberFormatException e) {
            } catch (JSONException e) {
            }
        }
        song.setAlbumId(json.optString("album_id"));
        song.setQualityLevel(json.optInt("quality_level"));
        String optString = json.optString("sizable_cover");
        // Only a cover template that contains {size} is used, filled in with 120: a/{size}/b.jpg
        // becomes a/120/b.jpg. Any other value leaves the cover unset.
        if (!TextUtils.isEmpty(optString) && optString.contains("{size}")) {
            song.setCoverUrl(optString.replace("{size}", "120"));
        }
        // The privileges for levels 2, 4 and 5 stay 0 unless relate_goods supplies them. All three
        // are applied together after the loop.
        int privilegeLevel2 = 0;
        int privilegeLevel4 = 0;
        int privilegeLevel5 = 0;
        JSONArray optJSONArray;
        if (!json.isNull("relate_goods")) {
            optJSONArray = json.optJSONArray("relate_goods");
            if (optJSONArray != null) {
                int length = optJSONArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                        // Entries lacking level or privilege are skipped. Levels 2, 4 and 5 only
                        // record their privilege, level 6 fills the high hash, size, duration and
                        // bitrate, and level 7 fills the super ones; other levels are ignored. A
                        // later entry with the same level overwrites an earlier one.
                        if (!(optJSONObject.isNull("level") || optJSONObject.isNull("privilege"))) {
                            int optInt = optJSONObject.optInt("level");
                            int optInt2 = optJSONObject.optInt("privilege");
                            JSONObject optJSONObject2 = optJSONObject.optJSONObject("info");
                            // A missing info object is replaced with an empty one, so the size,
                            // duration and bitrate setters below receive 0 instead of failing.
                            if (optJSONObject2 == null) {
                                optJSONObject2 = new JSONObject();
                            }
                            if (optInt == 2) {
                                privilegeLevel2 = optInt2;
                            } else if (optInt == 4) {
                                privilegeLevel4 = optInt2;
                            } else if (optInt == 5) {
                                privilegeLevel5 = optInt2;
                            } else if (optInt == 6) {
                                song.setHighHash(optJSONObject.optString("hash"));
                                song.setHighFileSize(optJSONObject2.optLong("filesize"));
                                song.setHighDuration(optJSONObject2.optLong("duration"));
                                song.setHighBitrate(optJSONObject2.optInt("bitrate"));
                            } else if (optInt == 7) {
                                song.setSuperHash(optJSONObject.optString("hash"));
                                song.setSuperFileSize(optJSONObject2.optLong("filesize"));
                                song.setSuperDuration(optJSONObject2.optLong("duration"));
                                song.setSuperBitrate(optJSONObject2.optInt("bitrate"));
                            }
                        }
                    }
                }
            }
        }
        song.setPrivileges(privilegeLevel2, privilegeLevel4, privilegeLevel5);
        song.setSourceFlag(1);
        song.setStatusCode(300);
        // Runs after every field above has been set, handing the same JSON item and the built song
        // to MusicTransParamUtils.
        MusicTransParamUtils.applyTransParam(json, song);
        song.setFailProcess(json.optInt("fail_process"));
        song.setSongType(json.optString("type"));
        song.setPayType(json.optInt("pay_type"));
        song.setOldCpy(json.optInt("old_cpy", -1));
        // The screen type comes from the current device at parse time, not from the reply.
        song.setScreenType(DisplayUtils.getScreenType());
        return song;
    }

    public SimilarSongLoader() {
    }

    /**
     * Handler for a single request: the executor fills the inherited responseText and calls
     * setNetTaskInfo, and getResponse(hash) then builds the CardData. As an inner class, it can
     * only be created through a SimilarSongLoader instance.
     */
    public class SimilarSongHandler extends ApmListener {
        private NetTaskInfo report;

        public CardData getResponse(String hash) {
            // A missing or empty body gives an empty CardData that still carries the trace info.
            if (TextUtils.isEmpty(this.responseText)) {
                CardData cardData = new CardData();
                cardData.netTrace = this.report;
                return cardData;
            }
            CardData parseResponse = parseResponse(this.responseText, hash);
            // Assigned after parsing because parseResponse may replace report with an error
            // record. Setting it here attaches that replacement rather than the executor's
            // original.
            parseResponse.netTrace = this.report;
            return parseResponse;
        }

        /** Nothing to hand back here: the card needs the hash, so callers read it through getResponse(hash). */
        @Override
        public void getResponseData(Object result) {
        }

        @Override
        public void onResponseHeaders(int statusCode, String message, int length, Header[] headers) {
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            this.report = netTaskInfo;
        }

        /**
         * Stores fields under the names used here: status goes into page, error_code into total,
         * and split_total, split_page_index and the request hash go into the card's sourceType,
         * count and title. A card is built only when status is 1 and a data object is present, and
         * a JSON error leaves the card null.
         */
        private CardData parseResponse(String responseText, String hash) {
            CardData cardData = new CardData();
            try {
                JSONObject json = new JSONObject(responseText);
                cardData.page = json.optInt("status");
                cardData.total = json.optInt("error_code");
                if (cardData.page == 1) {
                    json = json.optJSONObject("data");
                    if (json != null) {
                        JSONArray optJSONArray = json.optJSONArray("list");
                        CardData.CardSongs cardSongs = new CardData.CardSongs();
                        cardSongs.songs = parseSongs(optJSONArray);
                        cardSongs.sourceType = json.optInt("split_total");
                        cardSongs.count = json.optInt("split_page_index");
                        cardSongs.title = hash;
                        cardData.card = cardSongs;
                    }
                } else {
                    // Any status other than 1 replaces the trace info with an E2 record whose
                    // detail is the error_code. For example, error_code 5 gives the detail "5".
                    this.report = new NetTaskInfo();
                    this.report.setCode("E2");
                    this.report.setDetail("" + cardData.total);
                    this.report.setRetryCount(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Gives every parsed song the request hash as its source hash.
            if (!(cardData.card == null || cardData.card.songs == null)) {
                for (KGSong song : cardData.card.songs) {
                    song.setSourceHash(hash);
                }
            }
            return cardData;
        }

        /**
         * Returns an empty list for a null array. A JSONException on item i stops the loop but
         * keeps items 0 to i-1.
         */
        private List<KGSong> parseSongs(JSONArray jsonArray) {
            List<KGSong> arrayList = new ArrayList();
            if (jsonArray != null) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayList.add(SimilarSongLoader.parseSong(jsonArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return arrayList;
        }
    }

    /**
     * Holds the parameters for one recommendation query. The executor uses it to get the URL, the
     * POST method and the JSON body.
     */
    public class SimilarSongRequest extends BaseProtocol {
        private boolean dropdown;
        private String fileName;
        private String hash;
        private int pageIndex;
        private int pageSize;

        public SimilarSongRequest(String hash, String fileName, int pageIndex, int pageSize, boolean dropdown) {
            this.hash = hash;
            this.fileName = fileName;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.dropdown = dropdown;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity httpEntity = null;
            String appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
            String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            long currentTimeMillis = System.currentTimeMillis();
            String clientVersion = String.valueOf(DisplayUtils.getAppVersionCode(KGCommonApplication.getContext()));
            String mid = StringUtils.normalize(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            String signSource = appId + appKey + clientVersion + currentTimeMillis;
            String computeHash = new Md5Helper().computeHash(signSource);
            JSONObject json = new JSONObject();
            try {
                json.put("appid", appId);
                json.put("clientver", clientVersion);
                json.put("mid", mid);
                json.put("clienttime", currentTimeMillis);
                json.put("key", computeHash);
                json.put("hash", this.hash);
                json.put("filename", this.fileName);
                json.put("userid", UserVipHelper.getLoginUserId());
                json.put("long", 0);
                json.put("split", 1);
                json.put("split_page_index", this.pageIndex);
                json.put("split_page_size", this.pageSize);
                json.put("showtime", RelateRecommendPrefs.getInstance().getLastShowSimiTime());
                json.put("partial_free_flag", 1);
                if (this.dropdown) {
                    json.put("action", "dropdown");
                } else {
                    json.put("action", "query");
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            try {
                if (DebugLog.enabled) {
                    DebugLog.log("PlayerListenerSameSongProtocol", "请求参数：" + json.toString());
                }
                // Returns null only if UTF-8 is unsupported; otherwise the body is the JSON text
                // encoded as UTF-8.
                return new StringEntity(json.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.logException(e);
                return httpEntity;
            }
        }

        @Override
        public String getUrl() {
            // The URL is read from ConfigManager2 on every call and is not stored in the request.
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenRadiomoduleUrlSongRecommend);
        }

        @Override
        public Header[] getHeaders() {
            // Returns an empty array, not null, so no extra headers are added.
            return new Header[0];
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "PlayerListener";
        }
    }
}
