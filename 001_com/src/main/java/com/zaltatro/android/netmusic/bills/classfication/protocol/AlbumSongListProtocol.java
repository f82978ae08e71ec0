/*
 * Requests one page of an album's songs from a JSON POST endpoint and turns the reply into a
 * BillsInfo of KGSong entries. fetchAlbumSongs runs the call built by buildAlbumSongsCall
 * synchronously. The Retrofit instance there carries SongListConverterFactory, whose converter
 * reads the body as text and hands it to parseAlbumSongs. parseAlbumSongs checks the status
 * envelope, then runs parseSong on each entry of data.songs; parseSongList does the same for a
 * bare object with song_list and also fills a parallel KGMusicForUI list. parseSong returns null
 * for a song it rejects or cannot read, and both list parsers skip those entries.
 */
package com.zaltatro.android.netmusic.bills.classfication.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 专辑歌曲列表协议
 */
public class AlbumSongListProtocol {

    /**
     * @param sourceName    音乐来源
     * @param sourceId      来源id
     * @param isBuy         是否是已购专辑
     */
    public static BillsInfo fetchAlbumSongs(int albumId, int pagesize, int page, String sourceName, String sourceId, boolean isBuy) {

        // Building the call also builds a fresh Retrofit instance, so each fetch gets a converter
        // bound to this call's sourceName and sourceId.
        Call<BillsInfo> builder = buildAlbumSongsCall(albumId, pagesize, page, sourceName, sourceId, isBuy);

        if (builder != null) {
            try {
                // execute() runs the request synchronously, and the body is already a BillsInfo
                // because the registered converter parsed it.
                BillsInfo info = (BillsInfo) builder.execute().body();
                if (info != null) {
                    return info;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Callers never get null: a null body or any exception falls through to an empty
        // BillsInfo, so the return value alone cannot tell a failure from an empty page.
        return new BillsInfo();
    }

    public static Call<BillsInfo> buildAlbumSongsCall(int albumId, int pagesize, int page,
                                                      String sourceName, String sourceId, boolean isBuy) {
        // SongListConverterFactory is the only converter registered, so every response body goes
        // through it. The call factory is given the URL looked up under
        // LISTEN_STATIC_ALBUM_SONG_LIST, with the literal URL as the default. validateEagerly
        // makes create() check the interface methods at once instead of on first use.
        Retrofit mRetrofit = new Retrofit.Builder()
                .addConverterFactory(new SongListConverterFactory(albumId, sourceName, sourceId))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.LISTEN_STATIC_ALBUM_SONG_LIST, "http://openapi.example/kmr/v1/album_songlist_general"))) // 设置网络请求的Url地址
                .validateEagerly(true).build();
        AlbumSongListApi request = mRetrofit.create(AlbumSongListApi.class);

        //请求参数
        RequestParamsBuilder pbuilder = RequestParamsBuilder.create().put("fields", "musical")
                .put("album_id", albumId)
                .put("page", page)
                .put("pagesize", pagesize)
                .put("is_buy", isBuy ? 1 : 0);

        // The parameters become one JSON text that serves both as the POST body and as the input
        // given to headbuilder below.
        String url = RequestBodyEncoder.toJson(pbuilder.build()).toString();

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), url);


        // headbuilder holds only the body text, and its map is sent as the query map, the second
        // argument of requestAlbumSongs.
        RequestParamsBuilder headbuilder = RequestParamsBuilder.create()
                .withBody(url);

        //请求头参数
        RequestParamsBuilder requestParamsBuilder = RequestParamsBuilder.create()
                .put("KG-TID", 77);

        // Argument order follows AlbumSongListApi: the KG-TID map goes out as headers, the
        // withBody map as query parameters, and the JSON as the body.
        return request.requestAlbumSongs(requestParamsBuilder.build(), headbuilder.build(), body);
    }


    /**
     * Converter factory that answers every response-body request with a converter producing
     * BillsInfo, whatever type is declared. It is created per call so the parsed songs carry that
     * call's source values.
     */
    public static class SongListConverterFactory extends Converter.Factory {
        private int albumId;
        private String sourceName;
        private String sourceId;

        public SongListConverterFactory(int albumId, String sourceName, String sourceId) {
            this.albumId = albumId;
            this.sourceName = sourceName;
            this.sourceId = sourceId;
        }

        @Override
        public Converter<ResponseBody, BillsInfo> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, BillsInfo>() {

                @Override
                public BillsInfo convert(ResponseBody value) throws IOException {
                    // string() reads and closes the whole body, so it can be consumed only once
                    // here.
                    String result = value.string();
                    return parseAlbumSongs(result, sourceName, sourceId);
                }
            };
        }
    }


    /**
     * Expects an envelope of status, error, error_code and data with total and songs. A status
     * other than "1" (in any case) gives state 0, with the error text in title and error_code in
     * type. Status "1" gives state 1 and the total in id, and a JSON error gives id -1. The songs
     * list is attached before parsing, so songs parsed before an exception stay visible.
     */
    public static BillsInfo parseAlbumSongs(String result, String sourceName, String sourceId) {
        BillsInfo billsInfo = new BillsInfo();

        ArrayList<KGSong> mKgSong = new ArrayList<>();
        billsInfo.setSongs(mKgSong);

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // getString throws on a missing status rather than returning null, so that case
                // reaches the catch below and sets id to -1.
                if (json.getString("status") == null) {
                    return billsInfo;
                }
                if (!"1".equalsIgnoreCase(json.getString("status"))) {
                    billsInfo.setState(0);
                    billsInfo.setTitle(json.optString("error"));
                    billsInfo.setType(json.optInt("error_code"));
                    return billsInfo;
                }
                billsInfo.setState(1);

                JSONObject dataobj = json.optJSONObject("data");
                if (dataobj == null) {
                    return billsInfo;
                }

                // BillsInfo's id field carries the total count here, e.g. 42 for an album of 42
                // songs, while the list holds only this page.
                int total = dataobj.optInt("total");
                billsInfo.setId(total);

                JSONArray array = dataobj.optJSONArray("songs");
                if (array == null) {
                    return billsInfo;
                }

                int size = array.length();
                // The timing feeds only the debug log below.
                long start = System.currentTimeMillis();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);

                    // Entries that parseSong rejects, whether unpublished or unreadable, are
                    // dropped, so the list may be shorter than the page size.
                    KGSong song = parseSong(obj, sourceName, sourceId);
                    if (song == null) {
                        continue;
                    }
                    mKgSong.add(song);

                }
                long end = System.currentTimeMillis();
                if (DebugLog.isDebug) {
                    DebugLog.d("netsong", "数据解析：" + (end - start));
                }
            } catch (Exception ex) {
                // -1 in id marks a parse failure; songs added before the error remain in the list.
                billsInfo.setId(-1);
            }
        }

        return billsInfo;
    }


    /**
     * Runs the same loop as parseAlbumSongs, but for an object with total and song_list at the top
     * level and with no status check. Each accepted song also gets a KGMusicForUI wrapper carrying
     * its singer infos, so songs and musicList stay index-aligned.
     */
    public static BillsInfo parseSongList(String json, String sourceName, String sourceId) {
        BillsInfo billsInfo = new BillsInfo();

        ArrayList<KGSong> mKgSong = new ArrayList<>();
        List<KGMusicForUI> mKgMusic = new ArrayList<>();
        billsInfo.setSongs(mKgSong);
        billsInfo.setMusicList(mKgMusic);


        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject dataobj = new JSONObject(json);

                int total = dataobj.optInt("total");
                billsInfo.setId(total);

                JSONArray array = dataobj.optJSONArray("song_list");
                if (array == null) {
                    return billsInfo;
                }

                int size = array.length();
                long start = System.currentTimeMillis();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);

                    KGSong song = parseSong(obj, sourceName, sourceId);
                    if (song == null) {
                        continue;
                    }
                    mKgSong.add(song);
                    KGMusicForUI music = new KGMusicForUI(song.getKGMusic());
                    music.setSingerInfos(song.getSingerInfos());
                    mKgMusic.add(music);

                }
                long end = System.currentTimeMillis();
                if (DebugLog.isDebug) {
                    DebugLog.d("netsong", "数据解析：" + (end - start));
                }
            } catch (Exception ex) {
                billsInfo.setId(-1);
            }
        }

        return billsInfo;
    }

    public static KGSong parseSong(JSONObject jsonObject, String sourceName, String sourceId) {
        KGSong song = null;
        try {
            song = new KGSong(sourceName);

            song.setSourceId(sourceId);
            song.setSourceType(300);
            song.setNetFlag(1);
            song.setDefaultFlag(DisplayUtils.getDefaultFlag());

            // Missing numeric fields read as 0 and missing strings as empty, since the opt*
            // getters supply defaults.
            JSONObject audio_infoJson = jsonObject.optJSONObject("audio_info");
            if (audio_infoJson != null) {
                song.setHash(audio_infoJson.optString("hash"));
                song.setBitrate(audio_infoJson.optInt("bitrate"));
                song.setExtName(audio_infoJson.optString("extname"));
                song.setDuration(audio_infoJson.optLong("duration"));
                song.setFileSize(audio_infoJson.optLong("filesize"));

                song.setHash320(audio_infoJson.optString("hash_320"));
                song.setFileSize320(audio_infoJson.optInt("filesize_320"));

                song.setHashFlac(audio_infoJson.optString("hash_flac"));
                song.setFileSizeFlac((long) audio_infoJson.optInt("filesize_flac"));

                song.setHashHigh(audio_infoJson.optString("hash_high"));
                song.setFileSizeHigh(audio_infoJson.optLong("filesize_high"));
                song.setDurationHigh(audio_infoJson.optLong("duration_high"));
                song.setBitrateHigh(audio_infoJson.optInt("bitrate_high"));
                String hash_super = audio_infoJson.optString("hash_super");
                song.setHashSuper(hash_super);
                long filesize_super = audio_infoJson.optLong("filesize_super");
                song.setFileSizeSuper(filesize_super);
                long duration_super = audio_infoJson.optLong("duration_super");
                song.setDurationSuper(duration_super);
                int bitrate_super = audio_infoJson.optInt("bitrate_super");
                song.setBitrateSuper(bitrate_super);
                String extname_super = audio_infoJson.optString("extname_super");
                song.setExtNameSuper(extname_super);

                // The level starts at 0 and is raised only when that equals QUALITY_LOW's code.
                // The first non-empty hash among DSD, Hi-Res and super wins, in that order;
                // otherwise the level stays 0.
                int mQualityLevel = 0;
                if (AudioQuality.QUALITY_LOW.getCode() == mQualityLevel) {
                    if (!TextUtils.isEmpty(song.getDsdHash())) {
                        mQualityLevel = AudioQuality.QUALITY_DSD.getCode();
                    } else if (!TextUtils.isEmpty(song.getHiResHash())) {
                        mQualityLevel = AudioQuality.QUALITY_HI_RES.getCode();
                    } else if (!TextUtils.isEmpty(song.getSuperHash())) {
                        mQualityLevel = AudioQuality.QUALITY_SUPER.getCode();
                    }
                }
                song.setQualityLevel(mQualityLevel);
            }

            JSONObject baseJson = jsonObject.optJSONObject("base");
            if (baseJson != null) {
                // 只保留发布状态为1或3的歌曲
                song.setPublishState(baseJson.optInt("is_publish"));
                // When base is absent this filter never runs, so the song is kept with whatever
                // publish state it already had. Example: is_publish 2 returns null, and the caller
                // skips the song.
                if (song.getPublishState() != 3 && song.getPublishState() != 1) {
                    return null;
                }

                song.setAlbumAudioId(baseJson.optLong("album_audio_id", 0));
                song.setAlbumId(baseJson.optInt("album_id"));
                song.setAlbumIdText(baseJson.optString("album_id"));
                song.setAudioId(baseJson.optLong("audio_id"));
                song.setSingerName(baseJson.optString("author_name"));
                song.setSongName(baseJson.optString("audio_name"));
                // Display name and full name are both "author - audio", e.g. "Singer A - Song B".
                song.setDisplayName(baseJson.optString("author_name") + " - " + baseJson.optString("audio_name"));
                song.setFullName(baseJson.optString("author_name") + " - " + baseJson.optString("audio_name"));
                song.setCoverUrl(baseJson.optString("cover"));
            }

            JSONArray authorsArray = jsonObject.optJSONArray("authors");
            // Creates one SingerInfo per author entry. parseInt of an empty or non-numeric
            // author_id throws, and the outer catch turns the whole song into null.
            if (authorsArray != null && authorsArray.length() > 0) {
                SingerInfo[] mSingerInfos = new SingerInfo[authorsArray.length()];
                for (int i = 0; i < authorsArray.length(); i++) {
                    SingerInfo singerInfo = new SingerInfo();
                    JSONObject singerObj = authorsArray.getJSONObject(i);
                    if (singerObj != null) {
                        singerInfo.setId(Integer.parseInt(singerObj.optString("author_id")));
                        singerInfo.setName(singerObj.optString("author_name"));
                        mSingerInfos[i] = singerInfo;
                    }
                }
                song.setSingerInfos(mSingerInfos);
            } else if (!TextUtils.isEmpty(song.getSingerName())) {
                // 没有歌手列表时用歌手名构造
                SingerInfo singerInfo = new SingerInfo();
                singerInfo.setName(song.getSingerName());
                song.setSingerInfos(new SingerInfo[]{singerInfo});
            }

            JSONObject extendJson = jsonObject.optJSONObject("extend");
            if (extendJson != null) {
                int has_obbligato = extendJson.optInt("has_obbligato", 0);
                song.setHasObbligato(has_obbligato);

            }
            JSONObject deprecatedJson = jsonObject.optJSONObject("deprecated");
            int cid = 0;
            if (deprecatedJson != null) {
                song.setVideoHash(deprecatedJson.optString("video_hash"));
                song.setSongType(deprecatedJson.optString("type", ""));
                song.setPayType(deprecatedJson.optInt("pay_type", 0));
                // old_cpy defaults to -1 when missing, unlike the other fields here, which default
                // to 0 or empty.
                song.setOldCpy(deprecatedJson.optInt("old_cpy", -1));
                // cid stays 0 unless deprecated supplies one, and only -1 matters below.
                cid = deprecatedJson.optInt("cid");
            }
            int all_quality_free = 0;
            JSONObject copyrightJson = jsonObject.optJSONObject("copyright");
            if (copyrightJson != null) {
                all_quality_free = copyrightJson.optInt("all_quality_free");
                if (deprecatedJson != null) {
                    // These writes change deprecatedJson, which may become the trans_param payload
                    // below, so they must run before that block. With org.json, a null value from
                    // opt removes the key instead of storing null.
                    deprecatedJson.put("musicpack_advance", copyrightJson.opt("viponly_tag"));
                    deprecatedJson.put("hash_offset", copyrightJson.opt("audition"));
                }

                song.setSaleModeDownload(copyrightJson.optInt("sale_mode_download", 0));
                // The three-argument call sets the per-quality privileges; the base privilege is
                // read again and set on its own below.
                song.setPrivileges(copyrightJson.optInt("privilege"), copyrightJson.optInt("privilege_320"),
                        copyrightJson.optInt("privilege_flac"));

                int privilege = copyrightJson.optInt("privilege");
                song.setPrivilege(privilege);
            }

            int m4afilesize = jsonObject.optInt("m4afilesize");
            song.setM4aFileSize(m4afilesize);

            int feetype = jsonObject.optInt("feetype", 0);
            song.setFeeType(feetype);

            // inlist defaults to 1, so only an explicit 0 gives the song the -1 flag.
            int is_list_data = jsonObject.optInt("inlist", 1);
            if (is_list_data == 0) {
                song.setInListFlag(-1);//排除列表
            } else {
                song.setInListFlag(1);
            }

            JSONObject transParamJson = new JSONObject();
            JSONObject transson = null;
            if (jsonObject.has("trans_param")) {
                transson = jsonObject.optJSONObject("trans_param");
            } else if (deprecatedJson != null) {
                transson = deprecatedJson;
            }
            if (transson != null) {
                transson.put("all_quality_free", all_quality_free);
                transParamJson.put("trans_param", transson);
            }
            transParamJson.put("rp_type", song.getRpType());
            MusicTransParamUtils.applyTransParam(transParamJson, song);
            // This check comes after applyTransParam; cid -1 together with a fee status of 0 sets
            // status flag 5.
            if (cid == -1 && song.getFeeStatus() == 0) {
                song.setStatusFlag(5);
            }

        } catch (Exception e) {
            // Any failure drops this song rather than the list, because the callers skip null.
            return null;
        }

        return song;
    }


    public interface AlbumSongListApi {

        @POST(".")
        Call<BillsInfo> requestAlbumSongs(@HeaderMap Map<String, String> headMap,
                                          @QueryMap Map<String, String> params,
                                          @Body RequestBody body);


    }
}
