/*
 * Turns album JSON in two response shapes into HifiAlbum objects, and album track arrays into
 * KGSong lists. parseAlbumDetail reads a nested shape in which album fields sit under base and
 * extra, and each author sits under its own base. parseFlatAlbum reads the same kind of fields
 * from one flat object. Both return null unless album_id is positive, and both fill an empty
 * singer id or name from the first author. parseSongs caps the track count and hands each track to
 * parseSong, which builds a song by hand only when AlbumSongListProtocol.parseSong returns null.
 * The album passed in supplies a fallback singer, album id and cover.
 */
package com.zaltatro.hw.biz.repo.parser;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.android.netmusic.bills.classfication.protocol.AlbumSongListProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.hw.biz.repo.entity.AlbumDisplayTag;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlbumJsonParser {
    
    /**
     * Returns null unless data has a base object with an album_id above 0. Fields read from extra
     * go through the null-tolerant helpers, so a missing extra yields zeros and empty strings
     * instead of an exception.
     */
    public static HifiAlbum parseAlbumDetail(JSONObject data) {
        if (!isValidDetail(data)) {
            return null;
        }
        JSONObject base = data.optJSONObject("base");
        if (base == null) {
            return null;
        }
        HifiAlbum album = new HifiAlbum();
        album.setAlbum_id(base.optInt("album_id"));
        album.setAlbum_name(base.optString("album_name"));
        album.setCover(base.optString("cover"));
        // The sizable cover is simply the plain cover here; parseFlatAlbum reads a separate
        // sizable_cover key instead.
        album.setSizableCover(album.getCover());
        album.setIntro(data.optString("intro"));
        album.setShortIntroV2(data.optString("short_intro_v2"));
        album.setPublish_date(base.optString("publish_date"));

        // author_name in base feeds both singername and author_name.
        album.setSingername(base.optString("author_name"));
        album.setIs_publish(base.optInt("is_publish"));
        album.setCategory(optIntOrZero(base, "category"));
        album.setAuthor_name(optNonEmptyString(base, "author_name"));
        album.setLanguage(optNonEmptyString(base, "language"));
        JSONObject extra = data.optJSONObject("extra");
        // grade is read from extra as a double and narrowed to float; it is 0 when extra or the
        // key is missing.
        album.setGrade((float) optDoubleOrZero(extra, "grade"));
        album.setHeat(optIntOrZero(extra, "heat"));
        album.setPublish_company(optNonEmptyString(extra, "publish_company"));
        album.setQuality(optIntOrZero(extra, "quality"));
        album.setType(optNonEmptyString(extra, "type"));
        album.setLanguage_id(optIntOrZero(extra, "language_id"));

        // The track total, total duration and rank name come from top-level data, not from base.
        album.setAudioTotal(data.optInt("audio_total"));
        album.setAlbumAudiosTimelength(data.optLong("album_audios_timelength"));
        album.setRankName(data.optString("rank_name"));
        List<AuthorInfo> authorList = parseAuthorList(data.optJSONArray("authors"));
        album.setAuthors(authorList);
        if (!authorList.isEmpty()) {
            AuthorInfo firstAuthor = authorList.get(0);
            // singerid is never read from base, so the first author's id fills it whenever
            // getSingerid reports 0 or less. The first author's name is used only when author_name
            // was empty.
            if (album.getSingerid() <= 0) {
                album.setSingerid(firstAuthor.authorId);
            }
            if (TextUtils.isEmpty(album.getSingername())) {
                album.setSingername(firstAuthor.authorName);
            }
        }
        album.setAlbumDisplayTags(parseAlbumTags(data.optJSONArray("album_tags")));
        return album;
    }
    
    /**
     * Every field here comes straight from data, with the org.json opt defaults for missing keys:
     * 0, an empty string, or NaN for grade. Returns null for null data or an album_id that is not
     * positive.
     */
    public static HifiAlbum parseFlatAlbum(JSONObject data) {
        if (!isValidAlbum(data)) {
            return null;
        }
        HifiAlbum album = new HifiAlbum();
        album.setAlbum_id(data.optInt("album_id"));
        album.setAlbum_name(data.optString("album_name"));
        album.setCover(data.optString("cover"));
        album.setSizableCover(data.optString("sizable_cover"));
        album.setIntro(data.optString("intro"));
        album.setShortIntroV2(data.optString("short_intro_v2"));
        album.setPublish_date(data.optString("publish_date"));
        album.setPublish_company(data.optString("publish_company"));
        album.setQuality(data.optInt("quality"));
        album.setSingername(data.optString("author_name"));
        album.setIs_publish(data.optInt("is_publish"));
        album.setThe_first(data.optInt("the_first"));
        album.setPrivilege(data.optInt("privilege"));
        album.setOld_hide(data.optInt("old_hide"));
        album.setLevel(data.optInt("level"));
        album.setGrade((float) data.optDouble("grade"));
        album.setType(data.optString("type"));
        album.setLanguage_id(data.optInt("language_id"));
        album.setLanguage(data.optString("language"));
        album.setHeat(data.optInt("heat"));
        album.setAudioTotal(data.optInt("audio_total"));
        album.setAlbumAudiosTimelength(data.optLong("album_audios_timelength"));
        album.setRankName(data.optString("rank_name"));
        album.setCategory(data.optInt("category"));
        album.setAuthor_name(data.optString("author_name"));
        album.setAuthor_id(data.optInt("author_id"));
        
        // In the flat shape, author_id and author_name sit directly in each entry rather than
        // under base, so parseAuthors is used instead of parseAuthorList.
        List<AuthorInfo> authorList = parseAuthors(data);
        album.setAuthors(authorList);
        if (!authorList.isEmpty()) {
            AuthorInfo firstAuthor = authorList.get(0);
            // author_id above goes only to author_id, so singerid still falls back to the first
            // author here.
            if (album.getSingerid() <= 0) {
                album.setSingerid(firstAuthor.authorId);
            }
            if (TextUtils.isEmpty(album.getSingername())) {
                album.setSingername(firstAuthor.authorName);
            }
        }
        album.setAlbumDisplayTags(parseAlbumTags(data.optJSONArray("album_tags")));
        return album;
    }
    
    /**
     * 解析扁平结构中的作者列表，任一项解析失败则停止
     */
    private static List<AuthorInfo> parseAuthors(JSONObject data) {
        List<AuthorInfo> authors = new ArrayList<>();
        try {
            JSONArray authorsArray = data.optJSONArray("authors");
            if (authorsArray != null) {
                // getJSONObject, getInt and getString throw on a missing or wrongly typed value.
                // The catch then returns the authors gathered so far, so a bad third entry still
                // leaves the first two. A missing authors array gives an empty list.
                for (int i = 0; i < authorsArray.length(); i++) {
                    JSONObject authorObj = authorsArray.getJSONObject(i);
                    int authorId = authorObj.getInt("author_id");
                    String authorName = authorObj.getString("author_name");
                    AuthorInfo authorInfo = new AuthorInfo(authorId, authorName);
                    authors.add(authorInfo);
                }
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return authors;
    }
    
    /**
     * Requires data to have a base object whose album_id is above 0; parseAlbumDetail checks this
     * before reading base.
     */
    public static boolean isValidDetail(JSONObject data) {
        if (data == null) {
            return false;
        }
        JSONObject base = data.optJSONObject("base");
        return base != null && base.optInt("album_id") > 0;
    }
    
    public static boolean isValidAlbum(JSONObject data) {
        if (data == null) {
            return false;
        }
        // optInt gives 0 for a missing or non-numeric album_id, which fails this check.
        return data.optInt("album_id") > 0;
    }
    
    /**
     * A null array yields an empty list. maxCount of zero or less means no cap: with 8 audios,
     * maxCount 5 reads indexes 0 to 4 and maxCount 0 reads all 8. Non-object elements and tracks
     * that parseSong rejects are skipped, so the result can be shorter than count.
     */
    public static List<KGSong> parseSongs(JSONArray audios, HifiAlbum album, String tag, String categoryLabel, int maxCount) {
        List<KGSong> result = new ArrayList<>();
        if (audios == null) {
            return result;
        }
        int count = maxCount > 0 ? Math.min(maxCount, audios.length()) : audios.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = audios.optJSONObject(i);
            if (item == null) {
                continue;
            }
            KGSong song = parseSong(item, album, tag, categoryLabel);
            if (song != null) {
                result.add(song);
            }
        }
        return result;
    }
    
    /**
     * Each object entry becomes one tag, and non-object entries are skipped. ipId, pid and
     * isThemePublish stay null when their key is absent, so an absent key can be told apart from
     * 0. type defaults to 0 and desc to an empty string.
     */
    public static List<AlbumDisplayTag> parseAlbumTags(JSONArray tags) {
        List<AlbumDisplayTag> result = new ArrayList<>();
        if (tags == null) {
            return result;
        }
        for (int i = 0; i < tags.length(); i++) {
            JSONObject item = tags.optJSONObject(i);
            if (item == null) {
                continue;
            }
            AlbumDisplayTag displayTag = new AlbumDisplayTag();
            displayTag.type = item.optInt("type");
            displayTag.desc = item.optString("desc");
            displayTag.ipId = item.has("ip_id") ? item.optInt("ip_id") : null;
            displayTag.pid = item.has("pid") ? item.optInt("pid") : null;
            displayTag.isThemePublish = item.has("is_theme_publish") ? item.optInt("is_theme_publish") : null;
            result.add(displayTag);
        }
        return result;
    }
    
    /**
     * Each author's id and name sit under a nested base object. An entry is dropped when it has no
     * base, or when it has neither a positive id nor a name: id 0 with name A is kept, but id 0
     * with an empty name is not.
     */
    public static List<AuthorInfo> parseAuthorList(JSONArray authors) {
        List<AuthorInfo> result = new ArrayList<>();
        if (authors == null) {
            return result;
        }
        for (int i = 0; i < authors.length(); i++) {
            JSONObject author = authors.optJSONObject(i);
            if (author == null) {
                continue;
            }
            
            JSONObject base = author.optJSONObject("base");
            int authorId = optIntOrZero(base, "author_id");
            String authorName = optNonEmptyString(base, "author_name");
            if (authorId > 0 || !TextUtils.isEmpty(authorName)) {
                result.add(new AuthorInfo(authorId, authorName));
            }
        }
        return result;
    }
    
    private static double optDoubleOrZero(JSONObject json, String name) {
        return json != null && json.has(name) ? json.optDouble(name) : 0D;
    }
    
    private static String optNonEmptyString(JSONObject json, String name) {
        if (json == null) {
            return "";
        }
        String value = json.optString(name);
        // Never returns null, which keeps the isEmpty checks and string concatenation in parseSong
        // simple.
        return TextUtils.isEmpty(value) ? "" : value;
    }
    
    private static int optIntOrZero(JSONObject json, String name) {
        return json != null && json.has(name) ? json.optInt(name) : 0;
    }
    
    private static long optLongOrZero(JSONObject json, String name) {
        return json != null && json.has(name) ? json.optLong(name) : 0L;
    }
    
    /**
     * 先尝试通用解析，失败时按 audio_info、base、copyright 结构解析单曲
     */
    private static KGSong parseSong(JSONObject item, HifiAlbum album, String tag, String categoryLabel) {
        KGSong shared = AlbumSongListProtocol.parseSong(item, tag, categoryLabel);
        if (shared != null) {
            return shared;
        }
        // Any exception from here on, including one from JSONObject.put, makes the method return
        // null, and parseSongs then skips the track.
        try {
            JSONObject audioInfo = item.optJSONObject("audio_info");
            JSONObject base = item.optJSONObject("base");
            JSONObject copyright = item.optJSONObject("copyright");
            KGSong song = new KGSong(tag);
            song.setCategoryLabel(categoryLabel);
            // Source type 300 and song type 1 are fixed for every hand-built song.
            song.setSourceType(300);
            song.setSongType(1);
            song.setAddTime(DisplayUtils.getCurrentTime());
            String name = optNonEmptyString(base, "songname");
            String singerName = optNonEmptyString(base, "author_name");
            // Falls back to the album's author name when the track has none and an album is given.
            if (TextUtils.isEmpty(singerName) && album != null) {
                singerName = album.getAuthorName();
            }
            song.setSongName(name);
            song.setSingerName(singerName);
            // The display and full names become "singer - song" only when both parts exist; for
            // example, singer A and song B give "A - B". Otherwise they are just the song name,
            // which may be empty.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(singerName)) {
                String hiqFileName = singerName + " - " + name;
                song.setDisplayName(hiqFileName);
                song.setFullName(hiqFileName);
            } else {
                song.setDisplayName(name);
                song.setFullName(name);
            }
            song.setHash(optNonEmptyString(audioInfo, "hash"));
            song.setHash320(optNonEmptyString(audioInfo, "hash_320"));
            song.setHashFlac(optNonEmptyString(audioInfo, "hash_flac"));
            song.setHashHigh(optNonEmptyString(audioInfo, "hash_high"));
            song.setHashSuper(optNonEmptyString(audioInfo, "hash_super"));
            song.setBitrate(optIntOrZero(audioInfo, "bitrate"));
            song.setFileSize(optLongOrZero(audioInfo, "filesize"));
            song.setFileSize320((int) optLongOrZero(audioInfo, "filesize_320"));
            song.setFileSizeFlac((long) (int) optLongOrZero(audioInfo, "filesize_flac"));
            song.setFileSizeHigh(optLongOrZero(audioInfo, "filesize_high"));
            song.setFileSizeSuper(optLongOrZero(audioInfo, "filesize_super"));
            song.setDuration(optLongOrZero(audioInfo, "timelength"));
            song.setAlbumAudioId(optLongOrZero(base, "album_audio_id"));
            song.setAudioId(optLongOrZero(base, "audio_id"));
            int albumId = optIntOrZero(base, "album_id");
            // A missing or non-positive track album_id falls back to the album's id. The text form
            // mirrors the chosen number, so it reads "0" when neither has one.
            if (albumId <= 0 && album != null) {
                albumId = album.getAlbum_id();
            }
            song.setAlbumId(albumId);
            song.setAlbumIdText(String.valueOf(albumId));
            if (album != null) {
                song.setAlbumCoverUrl(album.getCoverUrl());
            }
            
            int privilege = optIntOrZero(copyright, "privilege");
            int privilege320 = optIntOrZero(copyright, "privilege_320");
            int privilegeFlac = optIntOrZero(copyright, "privilege_flac");
            String rpType = optNonEmptyString(copyright, "rp_type");
            // The base privilege is set both through setPrivileges and on its own.
            song.setPrivileges(privilege, privilege320, privilegeFlac);
            song.setPrivilege(privilege);
            
            SingerInfo[] singers = parseSingers(item.optJSONArray("authors"), album, singerName);
            song.setSingerInfos(singers);
            
            JSONObject songJson = new JSONObject();
            if (copyright != null) {
                JSONObject transParam = item.optJSONObject("trans_param");
                if (transParam != null) {
                    songJson.put("trans_param", transParam);
                }
            }
            songJson.put("rp_type", rpType);
            MusicTransParamUtils.applyTransParam(songJson, song);
            // Rejects a song with neither a hash nor a hash_high, even after all its fields have
            // been filled.
            if (TextUtils.isEmpty(song.getHash()) && TextUtils.isEmpty(song.getHashHigh())) {
                return null;
            }
            return song;
        } catch (Exception e) {
            return null;
        }
    }
    
    private static SingerInfo[] parseSingers(JSONArray authorsArray, HifiAlbum album, String fallbackSingerName) {
        // With no authors array, builds a single singer from the album's singer id and the
        // fallback name, or from the album's author name when the fallback is empty. Returns null
        // when no name can be found.
        if (authorsArray == null || authorsArray.length() <= 0) {
            // The id is 0 when there is no album; the singer is still created as long as a name
            // exists.
            int fallbackId = album != null ? album.getSingerid() : 0;
            String fallbackName = TextUtils.isEmpty(fallbackSingerName) && album != null
                    ? album.getAuthorName() : fallbackSingerName;
            if (TextUtils.isEmpty(fallbackName)) {
                return null;
            }
            SingerInfo singer = new SingerInfo();
            singer.setId(fallbackId);
            singer.setName(fallbackName);
            return new SingerInfo[]{singer};
        }
        // With authors present, the array holds one slot per entry, in order, each filled from
        // that entry's base object.
        SingerInfo[] singers = new SingerInfo[authorsArray.length()];
        for (int i = 0; i < authorsArray.length(); i++) {
            JSONObject author = authorsArray.optJSONObject(i);
            if (author == null) {
                continue;
            }
            JSONObject base = author.optJSONObject("base");
            SingerInfo singer = new SingerInfo();
            singer.setId(optIntOrZero(base, "author_id"));
            singer.setName(optNonEmptyString(base, "author_name"));
            singers[i] = singer;
        }
        return singers;
    }
}
