/*
 * Builds one KGSong from a single JSON song object of a recommendation reply, copying names,
 * duration, sizes and hashes for several quality tiers, privileges, cover URL and singer list onto
 * it. Almost every key is read with an opt getter, so a missing key gives a default instead of an
 * exception. The singer list is the exception: a malformed singer entry is caught and logged, and
 * singer infos are then not set.
 */
package com.zaltatro.android.recommend;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder for the static parser; nothing is kept between calls.
 */
public class SongParser {


    /**
     * Only some arguments shape the result: phpForm picks the duration key, targetSize fills the
     * cover size placeholder and albumId becomes the source id. The returned song is never null.
     */
    public static KGSong parseSong(JSONObject jo, boolean phpForm, String listname, boolean ignoreRemark, int targetSize, long albumId, boolean ignoreMV) {
        String sourcePath = "乐库/今日歌单";
        KGSong song = new KGSong(sourcePath);
        // The bracketed filename supplies both the display title and the track name; when the key
        // is absent the parser gets an empty string.
        SongNameInfo filenameInfo = SongTitleParser.parseBracketTitle(jo.optString("filename", ""));
        song.setDisplayName(filenameInfo.getTitle());
        song.setSongName(jo.optString("songname"));
        song.setSingerName(jo.optString("author_name"));
        // Without a filename key the display name is built from singer and song, e.g. singer "A"
        // and song "B" give "A - B", but only when both are non-empty.
        if (!jo.has("filename") && !TextUtils.isEmpty(song.getSingerName()) && !TextUtils.isEmpty(song.getSongName()))
            song.setDisplayName(song.getSingerName() + " - " + song.getSongName());
        song.setTopic(jo.optString("topic"));
        song.setHasAccompany(jo.optInt("has_accompany", 0));
        song.setTrackName(filenameInfo.getSongName());

        song.setExtName(jo.optString("extname", ""));
        // The reply gives seconds and the song stores milliseconds, e.g. 215 becomes 215000. When
        // that is 0, timelength_128 is used as it stands, without scaling.
        long timeLength = 1000 * jo.optInt(phpForm ? "time_length" : "timelength", 0);
        song.setDuration(timeLength == 0 ? jo.optLong("timelength_128", 0) : timeLength);
        song.setMvHash(jo.optString(phpForm ? "mv_hash" : "", ""));
        song.setSize((long) jo.optInt("filesize_128", 0));

        song.setSongId(jo.optLong("songid", -1));

        song.setBitrate(jo.optInt("bitrate", 0));
        song.setOwnerCount((long) jo.optInt("owner_count", 0));

        song.setHashValue(jo.optString("hash_128", ""));

        song.setSize320(jo.optInt("filesize_320", 0));

        song.setHash320(jo.optString("hash_320", ""));

        int filesize_ape = jo.optInt("filesize_ape");
        int filesize_flac = jo.optInt("filesize_flac");
        int filesize_high = jo.optInt("filesize_high");
        int filesize_super = jo.optInt("filesize_super");

        // The SQ tier prefers the flac size when it is positive; otherwise the ape size is taken,
        // even if that is 0.
        if (filesize_flac > 0) {
            song.setSqSize((long) filesize_flac);
        } else {
            song.setSqSize((long) filesize_ape);
        }

        song.setHighSize((long) filesize_high);
        song.setSuperSize((long) filesize_super);

        String hash_ape = jo.optString("");
        String hash_flac = jo.optString("hash_flac");

        String hash_high = jo.optString("hash_high");
        String hash_super = jo.optString("hash_super");

        // Same choice as for sizes: a non-empty flac hash wins over the ape hash.
        if (!TextUtils.isEmpty(hash_flac)) {
            song.setSqHash(hash_flac);
        } else {
            song.setSqHash(hash_ape);
        }
        song.setHighHash(hash_high);
        song.setSuperHash(hash_super);

        song.setSingerId(jo.optInt("singerid", -1));
        song.setPrivileges(
                jo.optInt("privilege", 0),
                jo.optInt("", 0),
                jo.optInt("sqprivilege", 0));

        // Source flag 1 and source type 300 are the same constants the playlist parser in
        // SpecialRecProtocol sets on its songs.
        song.setSourceFlag(1);

        song.setSourceType(300);

        song.setOnlineFlag("1");
        song.setAlbumIdString(jo.optString("album_id"));
        // MusicTransParamUtils reads its own fields from the same JSON object and writes them onto
        // the song.
        MusicTransParamUtils.applyTransParam(jo, song);
        song.setMixSongId(jo.optLong("album_audio_id", 0L));
        song.setRpType(jo.optString("type"));
        song.setExtraFlag(jo.optInt("", -1));
        song.setFailProcess(jo.optInt("fail_process", 0));
        song.setPayType(jo.optInt("pay_type", 0));
        song.setMixSongId(jo.optLong("album_audio_id", 0L));
        // album_audio_id is the first choice. If it is missing or not positive, mixsongid is
        // tried, and the value stays 0 when neither is present.
        if (song.getMixSongId() <= 0) {
            song.setMixSongId(jo.optLong("mixsongid", 0L));
        }
        song.setSourceId(albumId);

        // The cover comes from sizable_cover, falling back to album_cover. It is used only if it
        // contains {size}, e.g. with targetSize 240 ".../{size}/a.jpg" becomes ".../240/a.jpg".
        // Any other case stores the literal "album" instead.
        String sizableCover = jo.optString("sizable_cover");
        if (TextUtils.isEmpty(sizableCover)) {
            if (jo.has("album_cover")) {
                sizableCover = jo.optString("album_cover");
            }
        }
        if (!TextUtils.isEmpty(sizableCover) && sizableCover.contains("{size}")) {
            sizableCover = sizableCover.replace("{size}", targetSize + "");
            song.setImgUrl(sizableCover);
            song.setAlbumImgUrl(song.getImgUrl());
        } else {
            song.setImgUrl("album");
        }

        // 解析歌手
        try {
            // A null or empty array leaves singer infos null. Otherwise each entry becomes one
            // SingerInfo at the same index. A non-object entry throws, and the catch below skips
            // setSingerInfos.
            JSONArray singerInfoArray = jo.optJSONArray("singerinfo");
            SingerInfo[] singerInfo2 = null;
            if (singerInfoArray != null && singerInfoArray.length() > 0) {
                singerInfo2 = new SingerInfo[singerInfoArray.length()];
                for (int i2 = 0; i2 < singerInfoArray.length(); i2++) {
                    SingerInfo singerItem = new SingerInfo();
                    JSONObject singerObj = singerInfoArray.getJSONObject(i2);
                    singerItem.setId(singerObj.optInt(""));
                    singerItem.setName(singerObj.optString("name"));
                    singerInfo2[i2] = singerItem;
                }
            }
            song.setSingerInfos(singerInfo2);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        String remark = jo.optString("album_audio_remark", "");
        song.setRemark(remark);


        try {
            // optInt returns 0 for a missing key, so an absent inlist counts the same as 0 and
            // maps to -1. Any other value maps to 1.
            int inlist = jo.optInt("inlist");
            if (inlist == 0) {
                song.setInList(-1);
            } else {
                song.setInList(1);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }


        return song;
    }
}
