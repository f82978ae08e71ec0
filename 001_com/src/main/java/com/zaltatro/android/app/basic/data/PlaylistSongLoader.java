/*
 * Loads one page of a playlist's songs over HTTP and turns the JSON reply into a SongListResponse
 * holding KGSong objects. fetchPlaylist stores the special id and the file-source values in
 * fields, fills the inherited query params, and runs a synchronous Retrofit call. That call's
 * converter passes the raw body through dispatchResult to parseSongList. The parser reads those
 * same fields, so fetchPlaylist must set them before the body is converted. For each song,
 * applyRelateGoods fills the alternative-quality hashes, sizes, bitrates and privileges, and the
 * song's quality level, from the relate_goods array.
 */
package com.zaltatro.android.app.basic.data;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public class PlaylistSongLoader extends BasicRequestParams {

    /**
     * Copied into every parsed KGSong. The converter reads these fields when the reply arrives, so
     * each fetchPlaylist call on the same instance replaces the values used for later parsing.
     */
    public String fileSource = "";
    public String fileSourceName = "";
    /**
     * Set by fetchPlaylist and sent as the specialid query value. The parser also writes it as
     * both the special id and the special list id of each song.
     */
    private int specialId = 0;

    /**
     * Blocks the calling thread until the reply has been read and parsed. A non-2xx status or a
     * null body returns an empty SongListResponse rather than throwing, while an IOException from
     * the call itself still propagates to the caller.
     */
    public SongListResponse fetchPlaylist(int pageSize, int pageIndex, String fileSource, String fileSourceName, int specialId)
            throws IOException {
        this.specialId = specialId;
        this.fileSource = fileSource;
        this.fileSourceName = fileSourceName;

        // A new Retrofit instance is built on each call and bound to the configured playlist
        // endpoint. The converter factory makes every response body parse as a SongListResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(new PlaylistResponseConverterFactory().newFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.LISTEN_SPECIALMODULE_URL_SONG_V3, "https://playlist-cdn.example/v2/get_other_list_file")))
                .build();

        final Map<String, String> header = getDeviceParams();
        // plat is taken out of the inherited params, so it is not sent with this request.
        params.remove("plat");
        params.put("type", 0);
        params.put("module", "CloudMusic");
        params.put("page", pageIndex);
        // A page size of -1 asks for a 300-entry page. Any other value, including 0, is sent as
        // given.
        params.put("pagesize", pageSize == -1 ? 300 : pageSize);
        params.put("need_sort", 1);
        params.put("specialid", specialId);
        signQuery();

        Response<SongListResponse> response = retrofit.create(PlaylistApi.class)
                .getPlaylist(header, params).execute();
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            return new SongListResponse();
        }
    }

    /**
     * Called from the converter and forwards straight to parseSongList. That method fills result
     * in place and returns nothing, so the caller keeps its own reference to the result.
     */
    public void dispatchResult(String body, SongListResponse result, String fileSource, String fileSourceName) {
        parseSongList(body, result, fileSource, fileSourceName);
    }

    /**
     * Inner, non-static class, so its converter can read the enclosing loader's fileSource and
     * fileSourceName fields. newFactory returns another instance bound to the same loader.
     */
    public class PlaylistResponseConverterFactory extends Converter.Factory {
        public PlaylistResponseConverterFactory newFactory() {
            return new PlaylistResponseConverterFactory();
        }

        @Override
        @Nullable
        public Converter<ResponseBody, SongListResponse> responseBodyConverter(Type type,
                Annotation[] annotations, Retrofit retrofit) {

            return new Converter<ResponseBody, SongListResponse>() {

                @Override
                public SongListResponse convert(ResponseBody value) throws IOException {
                    // Reads the whole body into memory as one string. With verbose logging on, the
                    // time spent parsing after this point is logged.
                    String body = value.string();
                    if (DebugLog.isVerbose()) {
                        DebugLog.verbose("perfPlaylistTime", "歌曲列表接口，接口访问完毕，即将解析数据");
                    }
                    long dataParses = System.currentTimeMillis();
                    SongListResponse result = new SongListResponse();
                    dispatchResult(body, result, fileSource, fileSourceName);
                    if (DebugLog.isVerbose()) {
                        DebugLog.verbose("perfPlaylistTime", "歌曲列表接口，解析数据完成，耗时：" + (System.currentTimeMillis() - dataParses));
                    }
                    return result;
                }
            };
        }
    }

    /**
     * A GET on the base URL itself. Headers and query values come entirely from the maps built in
     * fetchPlaylist.
     */
    private interface PlaylistApi {
        @GET(".")
        Call<SongListResponse> getPlaylist(@HeaderMap Map<String, String> header,
                @QueryMap Map<String, Object> params);
    }

    /**
     * Fills base in place and does nothing when base is null or the body is empty. A status other
     * than "1" (compared ignoring case) gives status 0, an empty song list, and error_code both as
     * the message text and as a number. Any exception, such as a missing count or info key, sets
     * the total count to -1. In that case this call never sets the song list, because setSongs
     * runs only after the loop ends.
     */
    private void parseSongList(String response, SongListResponse base, String fileSource, String fileSourceName) {
        ArrayList<KGSong> datas = new ArrayList<KGSong>();
        if (base != null && !TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String stat = jsonObj.getString("status");
                String errcodes = jsonObj.optString("error_code");
                if (!"1".equalsIgnoreCase(stat)) {
                    base.setSongs(new ArrayList<KGSong>());
                    base.setStatus(0);
                    base.setMessage(errcodes);
                    base.setErrorCode(jsonObj.optInt("error_code"));
                    return;
                }
                base.setStatus(1);
                JSONObject data = jsonObj.getJSONObject("data");
                base.setTotalCount(data.getInt("count"));
                base.setUserId(data.getLong("userid"));
                base.setListId(data.getLong("listid"));
                base.setListVersion(data.getInt("list_ver"));
                base.setPage(data.getInt("page"));
                base.setPageSize(data.getInt("pagesize"));

                JSONArray array = data.getJSONArray("info");
                int count = array.length();
                JSONObject obj;
                long startFor = System.currentTimeMillis();
                for (int i = 0; i < count; i++) {
                    obj = array.getJSONObject(i);

                    // Entries without a name are skipped, so the song list can be shorter than
                    // info while the total count still comes from the count field.
                    if (obj == null || !obj.has("name")) {
                        continue;
                    }
                    KGSong song = new KGSong(fileSource);

                    song.setFileSourceName(fileSourceName);
                    song.setSpecialId(specialId);
                    song.setSpecialListId(specialId);

                    String songName = StringUtils.normalizeName(obj.optString("name"));
                    // The normalized name is split by SongTitleParser: its title becomes the
                    // display name and its bracket text becomes the subtitle.
                    SongNameInfo songNameInfo = SongTitleParser.parseBracketTitle(songName);
                    song.setDisplayName(songNameInfo.getTitle());
                    song.setSubTitle(songNameInfo.getBracketText());
                    song.setSize(obj.optLong("size"));
                    song.setHash(obj.optString("hash"));

                    final int MUSIC_BITRATE_320 = 300;
                    song.setBitrateLevel(MUSIC_BITRATE_320);

                    // 添加比特率字段
                    song.setBitrate(obj.optInt("bitrate"));
                    song.setM4aFileSize(obj.optInt("m4afilesize", 0));
                    song.setExtName(obj.optString("extname"));
                    song.setDuration(obj.optLong("timelen"));
                    song.setPrivilege(obj.optInt("privilege"));

                    // 默认为有权返回为1
                    song.setRightFlag(1);

                    // Must run before setOriginHash and setPrivileges: it fills the
                    // per-quality hashes, the high and super privileges, and the quality they
                    // read.
                    applyRelateGoods(song, obj);
                    song.setOriginHash(song.getPlayHash());

                    song.setCover(obj.optString("cover"));
                    song.setRemark(obj.optString("remark"));

                    try {
                        // getString throws when mvhash is missing, which also skips feetype. The
                        // exception is swallowed, so the song is still kept.
                        String mvHash = obj.getString("mvhash");
                        song.setMvHash(mvHash);
                        song.setFeeType(obj.optInt("feetype"));
                    } catch (Exception e) {

                    }
                    try {
                        // Reads the base privilege together with the high and super privileges
                        // that applyRelateGoods sets from level 4 and level 5 entries. Without
                        // such entries those two values are left as they were.
                        song.setPrivileges(song.getPrivilege(), song.getHighPrivilege(), song.getSuperPrivilege());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    song.setHasAccompaniment(obj.optInt("has_obbligato", 0));
                    song.setAlbumIdText(obj.optString("album_id"));
                    song.setMediaType(obj.optString("medistype", ""));
                    song.setPayType(obj.optInt("pay_type", 0));
                    song.setFailProcess(obj.optInt("fail_process", 0));
                    song.setMediaOldCopyright(obj.optInt("media_old_cpy", -1));
                    song.setUpdateTime(DisplayUtils.getCurrentTime());
                    song.setMixSongId(obj.optLong("mixsongid", 0));
                    // When a download entry exists, the first one overrides the pay_type and
                    // fail_process read from the song object above. For example, pay_type 0 on the
                    // song and 3 in download[0] ends as 3.
                    JSONArray download = obj.optJSONArray("download");

                    if (download != null && download.length() > 0) {
                        JSONObject downloads = download.getJSONObject(0);
                        if (downloads != null) {
                            song.setPayType(downloads.optInt("pay_type", 0));
                            song.setFailProcess(downloads.optInt("fail_process", 0));
                        }
                    }

                    if (obj.has("albuminfo")) {
                        JSONObject albuminfo = obj.optJSONObject("albuminfo");
                        if (albuminfo != null) {
                            song.setAlbumInfoId(albuminfo.optInt("id"));
                            song.setAlbumName(albuminfo.optString("name"));
                        }
                    }
                    if (obj.has("singerinfo")) {
                        JSONArray singerArr = obj.optJSONArray("singerinfo");
                        if (singerArr != null && singerArr.length() > 0) {
                            // The array is sized to singerinfo and filled in order, with one
                            // SingerInfo per entry.
                            SingerInfo[] singers = new SingerInfo[singerArr.length()];
                            for (int j = 0; j < singerArr.length(); j++) {
                                SingerInfo singer = new SingerInfo();
                                JSONObject singers_obj = singerArr.getJSONObject(j);
                                if (singers_obj != null) {
                                    singer.setId(singers_obj.optInt("id"));
                                    singer.setName(singers_obj.optString("name"));
                                }
                                singers[j] = singer;
                            }
                            song.setSingerInfos(singers);
                        }
                    }

                    // The block check reads the song's trans param before applyTransParam runs
                    // with obj. A blocked song gets trans block state 5.
                    boolean isBlock = MusicTransParamUtils.isTransParamBlocked(obj, song.getTransParam());
                    if (isBlock) {
                        song.setTransBlockState(5);
                    }

                    MusicTransParamUtils.applyTransParam(obj, song);

                    try {
                        if (obj.has("inlist")) {
                            // An inlist of 0 maps to -1 and any other value maps to 1.
                            song.setInList(obj.optInt("inlist") == 0 ? -1 : 1);
                        } else {
                            // 接口没有给默认为1
                            song.setInList(1);
                        }
                    } catch (Exception e) {
                        DebugLog.printException(e);
                    }

                    // 打印是否在版权列表中
                    if (DebugLog.DEBUG) {
                        DebugLog.printMessage("trace log 是否在版权列表中：" + song.getCopyrightListState());
                    }

                    datas.add(song);
                }

                base.setSongs(datas);
                long endFor = System.currentTimeMillis();
                if (DebugLog.DEBUG)
                    DebugLog.debug("netsong", "数据解析：" + (endFor - startFor));
            } catch (Exception e) {
                base.setTotalCount(-1);
            }
        }
    }

    /**
     * Walks relate_goods by each entry's level. Levels 7, 6, 5 and 4 fill the DSD, hi-res, super
     * and high slots, and 5 and 4 also set their privileges. Level 2 only fills base fields that
     * are still empty or not positive, and other levels set nothing. Returns early when the array
     * is missing or empty, leaving quality untouched.
     */
    private void applyRelateGoods(KGSong song, JSONObject jObj) {
        if (song == null || jObj == null) {
            return;
        }

        JSONArray array = jObj.optJSONArray("relate_goods");
        if (array == null || array.length() <= 0) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                int typeValue = obj.optInt("level");
                if (typeValue == 7) {
                    song.setDsdHash(obj.optString("hash"));
                    song.setDsdSize((long) obj.optInt("size"));
                    song.setDsdBitrate(obj.optInt("bitrate"));
                } else if (typeValue == 6) {
                    song.setHiResHash(obj.optString("hash"));
                    song.setHiResSize((long) obj.optInt("size"));
                    song.setHiResBitrate(obj.optInt("bitrate"));
                } else if (typeValue == 5) {
                    song.setSuperHash(obj.optString("hash"));
                    song.setSuperSize((long) obj.optInt("size"));
                    song.setSuperBitrate(obj.optInt("bitrate"));
                    song.setSuperPrivilege(obj.optInt("privilege"));
                } else if (typeValue == 4) {
                    song.setHighHash(obj.optString("hash"));
                    song.setHighSize(obj.optInt("size"));
                    song.setHighBitrate(obj.optInt("bitrate"));
                    song.setHighPrivilege(obj.optInt("privilege"));
                } else if (typeValue == 2) {
                    // Fill-only: a value already read from the song object wins. For example, a
                    // song size of 0 with 4096 here gives 4096, while a song size of 5000 stays
                    // 5000.
                    if (TextUtils.isEmpty(song.getHash())) {
                        song.setHash(obj.optString("hash"));
                    }
                    if (song.getSize() <= 0L) {
                        song.setSize((long) obj.optInt("size"));
                    }
                    if (song.getPrivilege() <= 0) {
                        song.setPrivilege(obj.optInt("privilege"));
                    }
                    if (song.getBitrate() <= 0) {
                        song.setBitrate(obj.optInt("bitrate"));
                    }
                }

                // Quality is recomputed after every entry from the hashes set so far, so the last
                // pass decides it. A DSD hash gives 4, otherwise hi-res gives 3, otherwise super
                // gives 2, otherwise 0. On a new song, levels 5 then 7 end at 4, and a single
                // level 4 entry ends at 0.
                AudioQuality.QUALITY_LOW.getCode();
                int quality;
                if (!TextUtils.isEmpty(song.getDsdHash())) {
                    AudioQuality.QUALITY_DSD.getCode();
                    quality = 4;
                } else if (!TextUtils.isEmpty(song.getHiResHash())) {
                    quality = 3;
                    AudioQuality.QUALITY_HI_RES.getCode();
                } else if (!TextUtils.isEmpty(song.getSuperHash())) {
                    AudioQuality.QUALITY_SUPER.getCode();
                    quality = 2;
                } else {
                    quality = 0;
                }
                song.setQuality(quality);
            }
        }
    }
}
