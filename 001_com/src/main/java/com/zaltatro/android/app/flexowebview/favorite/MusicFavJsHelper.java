/*
 * Converts JSON sent from web pages into song data for the favorites feature. isFavorite reads
 * hash and album_audio_id and answers "1" or "0" as text. addToFavorites builds a song through
 * parseSong and passes it, with the fragment's page key and fees delegate, to MyFavUtils.
 * parseSong and parseSongSafe wrap parseSongInternal, so any parse failure is logged and yields
 * null instead of throwing.
 */
package com.zaltatro.android.app.flexowebview.favorite;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicFavJsHelper {

    /**
     * Malformed JSON is logged and reported as "0", so callers cannot tell a parse error from a
     * song that is not a favorite. Missing fields fall back to "" and 0 before the lookup.
     */
    public static String isFavorite(String jsonStr){
        try {
            JSONObject obj = new JSONObject(jsonStr);
            String audioHash = obj.optString("hash");
            long audioId = obj.optLong("album_audio_id");
            boolean isFav = MyFavUtils.isFavorite(audioHash, audioId);
            return isFav ? "1" : "0";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";

    }

    /**
     * Does nothing when the JSON cannot be parsed into a song. delegateFragment and its context
     * are used without null checks.
     */
    public static void addToFavorites(DelegateFragment delegateFragment, String jsonStr) {
        KGSong song = parseSong(jsonStr);
        if (song != null) {
            MyFavUtils.getInstance().addFavorite(delegateFragment.getPageKey(),
                song.toMusic(), "H5_KEY_CALLBACK",
                delegateFragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * Passes an empty fromWhere, so the song's origin becomes the default "h5".
     */
    public static KGSong parseSong(String jsonStr) {
        return parseSongSafe("", jsonStr);
    }

    /**
     * 安全地解析js传递的json数据
     */
    public static KGSong parseSongSafe(String fromWhere, String jsonStr) {
        try {
            KGSong song = parseSongInternal(fromWhere, jsonStr);
            return song;
        } catch (Exception e) {
            DebugLog.logException("zhangsan", e);
        }
        return null;

    }

    /**
     * Every field is read with opt getters, so absent keys leave defaults (0, "" or the given
     * fallback) instead of failing. Only invalid JSON, or an exception from the title parser or a
     * setter, aborts, and parseSongSafe turns that into null.
     */
    private static KGSong parseSongInternal(String fromWhere, String jsonStr) throws JSONException {
        JSONObject jsonobj = new JSONObject(jsonStr);
        String web = TextUtils.isEmpty(fromWhere) ? "h5" : fromWhere;
        KGSong song = new KGSong(web);
        song.setSource("3");
        String filename = jsonobj.optString("filename");
        // filename takes priority, and songname is read only when filename is absent or empty. The
        // chosen text is then split by SongTitleParser into singer and song name.
        if (TextUtils.isEmpty(filename)) {
            filename = jsonobj.optString("songname");
        }
        SongNameInfo info = SongTitleParser.parseBracketTitle(filename);
        song.setSingerName(info.getSingerName());
        song.setSongName(info.getSongName());
        song.setFileSize(jsonobj.optLong("filesize"));
        song.setHashValue(jsonobj.optString("hash"));
        song.setSourceType(300);
        song.setBitrate(jsonobj.optInt("bitrate"));
        song.setExtName(jsonobj.optString("extname"));
        // duration arrives in seconds and is stored multiplied by 1000, so 215 becomes 215000.
        song.setDuration(jsonobj.optLong("duration") * 1000);
        song.setM4aSize(jsonobj.optInt("m4afilesize", 0));
        song.setSongType(1);
        song.setHash320(jsonobj.optString("320hash"));
        song.setFileSize320(jsonobj.optInt("320filesize"));
        // Copies whatever getQuality reports at this point, after the hash, size and bitrate
        // setters above have run.
        song.setDefaultQuality(song.getQuality());

        song.setTopic(jsonobj.optString("topic"));
        song.setMvHash(jsonobj.optString("mvhash"));

        song.setSqHash(jsonobj.optString("sqhash"));
        song.setSqFileSize(jsonobj.optInt("sqfilesize"));
        song.setFeeType(jsonobj.optInt("feetype"));

        song.setHasAccompany(jsonobj.optInt("has_accompany", 0));
        song.setAlbumId(jsonobj.optString("album_id"));
        song.setAlbumAudioId(jsonobj.optLong("album_audio_id",0));

        song.setFailProcess(jsonobj.optInt("fail_process", 0));

        song.setPayType(jsonobj.optInt("pay_type",0));

        song.setRpType(jsonobj.optString("rp_type"));

        // old_cpy defaults to -1 rather than 0, so an absent key stays distinguishable from a sent
        // 0.
        song.setOldCpy(jsonobj.optInt("old_cpy", -1));

        song.setClientVersion(DisplayUtils.getClientVersion());

        song.setPrivileges(jsonobj.optInt("privilege"),jsonobj.optInt("320privilege"),jsonobj.optInt("sqprivilege"));
        DebugLog.e("lisi", "privilege:" + jsonobj.optInt("privilege") +
                "320privilege:" + jsonobj.optInt("320privilege") +
                "sqprivilege:" + jsonobj.optInt("sqprivilege"));

        // Only an explicit inlist of 0 gives -1. A missing key (default 1) or any other number
        // gives 1, so 2 becomes 1.
        if (jsonobj.optInt("inlist", 1) == 0) {
            song.setInList(-1);
        } else {
            song.setInList(1);
        }
        if (DebugLog.isDebug) {
            DebugLog.d("zs log 是否在版权列表中：" + String.valueOf(song.getInList()));
        }

        return song;
    }

}
