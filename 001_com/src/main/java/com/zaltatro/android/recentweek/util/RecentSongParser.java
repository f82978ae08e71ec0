/*
 * Turns recent-week song list JSON into a RecentSongResult, and reads two shapes of it.
 * parseRecentSongsInto reads a server reply wrapped in status and data, keeps at most the first
 * 120 entries and fills a result the caller passes in. When asked, it also writes a trimmed copy
 * holding only servertime and lists to RecentWeekPrefs on a background thread, under a key built
 * from the date. parseRecentSongs reads that same flat servertime/lists shape and can reject it
 * when its server day is not today. Both map each list entry onto a RecentSongInfo field by field,
 * and both report malformed JSON as status 0 with error code 10000.
 */
package com.zaltatro.android.recentweek.util;

import android.text.TextUtils;

import com.zaltatro.android.recentweek.entity.RecentSongInfo;
import com.zaltatro.android.recentweek.entity.RecentSongResult;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentSongParser {

    /**
     * Writes into result rather than returning one; a null or empty json returns at once and
     * leaves result untouched. date only builds the cache key, so it has no effect when
     * mShouldCache is false.
     */
    public static void parseRecentSongsInto(String json, RecentSongResult result, final long date, boolean mShouldCache) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            final JSONObject jobj = new JSONObject(json);
            // Any status other than 1, including a missing key read as 0, marks the result failed
            // and copies error_code.
            int status = jobj.optInt("status");
            if (status == 1) {
                result.setStatus(1);
                final JSONObject jobj_data = jobj.optJSONObject("data");
                // With status 1 but no data object, songs are set to null while status stays 1.
                if (jobj_data != null) {
                    int serverTime = jobj_data.optInt("servertime");
                    // servertime arrives in seconds; multiplying by the long 1000L keeps the
                    // product from overflowing int, e.g. 3,000,000 seconds gives 3,000,000,000 ms,
                    // which is above int's limit of about 2.1 billion.
                    result.setServerTime(serverTime * 1000L);
                    result.setRank(jobj_data.optInt("rank"));
                    JSONArray jarr_lists = jobj_data.optJSONArray("lists");
                    final JSONArray cache_jarr_lists = new JSONArray();
                    ArrayList<RecentSongInfo> tmpList = new ArrayList<>();
                    if (jarr_lists != null) {
                        // Only the first 120 songs are parsed and cached
                        int len = jarr_lists.length();
                        // Caps the work at 120 entries: a list of 150 parses and caches indexes 0
                        // to 119, while a list of 30 keeps all 30; the else branch just re-reads
                        // the same length.
                        if (len > 120) {
                            len = 120;
                        } else {
                            len = jarr_lists.length();
                        }

                        // This copy uses getJSONObject, so when caching, an element that is not an
                        // object throws and the whole parse ends in the catch with error 10000,
                        // after status, server time and rank were already set; without caching,
                        // such elements are only skipped below.
                        if (mShouldCache) {
                            for (int i = 0; i < len; i++) {
                                cache_jarr_lists.put(i, jarr_lists.getJSONObject(i));
                            }
                        }

                        // With an empty list, neither setSongs nor the cache write runs, so result
                        // keeps whatever songs it already held.
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                JSONObject curjo = jarr_lists.optJSONObject(i);
                                if (curjo != null) {
                                    RecentSongInfo rsi = new RecentSongInfo();
                                    rsi.setId(curjo.optInt("id"));
                                    rsi.setDuration(curjo.optLong("duration"));
                                    rsi.setFileSize(curjo.optInt("filesize"));
                                    rsi.setBitrate(curjo.optInt("bitrate"));
                                    rsi.setExtName(curjo.optString("extname"));
                                    int privilege = curjo.optInt("privilege");
                                    rsi.setPrivilege(privilege);
                                    rsi.setName(curjo.optString("name"));
                                    rsi.setSingerName(curjo.optString("singername"));
                                    rsi.setListenCount(curjo.optInt("listen_count"));
                                    rsi.setHash(curjo.optString("hash"));
                                    rsi.setHashSq(curjo.optString("hash_sq"));
                                    rsi.setFileSizeSq(curjo.optInt("filesize_sq"));
                                    final int privilege_sq = curjo.optInt("privilege_sq");
                                    rsi.setPrivilegeSq(privilege_sq);
                                    rsi.setHash320(curjo.optString("hash_320"));
                                    rsi.setFileSize320(curjo.optInt("filesize_320"));
                                    rsi.setPrivilege320(curjo.optInt("privilege_320"));
                                    rsi.setMvHash(curjo.optString("mvhash"));
                                    rsi.setType(curjo.optString("type"));
                                    rsi.setFailProcess(curjo.optInt("fail_process"));
                                    rsi.setPayType(curjo.optInt("pay_type"));
                                    rsi.setDensity(DisplayUtils.getDensity());
                                    // A missing old_cpy becomes -1 rather than 0.
                                    rsi.setOldCpy(curjo.optInt("old_cpy", -1));
                                    rsi.setImage(curjo.optString("image"));
                                    rsi.setHashHigh(curjo.optString("hash_high"));
                                    rsi.setFileSizeHigh(curjo.optInt("filesize_high"));
                                    rsi.setPrivilegeHigh(curjo.optInt("privilege_high"));
                                    rsi.setHashSuper(curjo.optString("hash_super"));
                                    rsi.setFileSizeSuper(curjo.optInt("filesize_super"));
                                    rsi.setPrivilegeSuper(curjo.optInt("privilege_super"));
                                    // Comes after every hash, file-size and privilege field is
                                    // filled, since its three arguments are read back from rsi.
                                    rsi.updateQuality(rsi.getStandardQuality(), rsi.getSuperQuality(), rsi.getHighQuality());

                                    // The block check sees rsi's trans param before
                                    // applyTransParam runs for this entry; a blocked entry gets
                                    // block state 5 but is still added to the list.
                                    if (MusicTransParamUtils.isTransParamBlocked(curjo, rsi.getTransParam())) {
                                        rsi.setBlockState(5);
                                    }

                                    // A missing album_audio_id is stored as 0.
                                    final long album_audio_id = curjo.optLong("album_audio_id", 0L);
                                    rsi.setAlbumAudioId(album_audio_id);
                                    rsi.setAudioId(curjo.optLong("audio_id"));
                                    rsi.setAlbumId(curjo.optString("album_id"));
                                    rsi.setAlbumName(curjo.optString("album_name"));
                                    rsi.setFeeType(curjo.optInt("fee_type"));

                                    MusicTransParamUtils.applyTransParam(curjo, rsi);

                                    tmpList.add(rsi);
                                }
                            }
                            result.setSongs(tmpList);
                            if (mShouldCache) {
                                // The cached object stores servertime in raw seconds, not the
                                // millisecond value set on result, with only the lists key beside
                                // it; this is the flat shape parseRecentSongs reads.
                                final String cacheKey = RecentWeekHelper2.buildKey(date);
                                final JSONObject curJobj_data_once = new JSONObject();
                                curJobj_data_once.put("servertime", jobj_data.optInt("servertime"));
                                curJobj_data_once.put("lists", cache_jarr_lists);
                                // The key and the JSON object are built and held in final locals
                                // first, so the background task only turns them into a string and
                                // stores it.
                                ThreadUtil2.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecentWeekPrefs.putValue(cacheKey,
                                                curJobj_data_once.toString());
                                    }
                                });
                            }

                        }
                    }
                } else {
                    result.setSongs(null);
                }
            } else {
                result.setStatus(0);
                int errCode = jobj.optInt("error_code");
                result.setErrorCode(errCode);
            }
        } catch (JSONException e) {
            // Reached from invalid JSON text or a failing getJSONObject or put; status is forced
            // to 0 even if it was set to 1 above.
            e.printStackTrace();
            result.setStatus(0);
            result.setErrorCode(10000);
        }
    }

    /**
     * Returns null for empty input or, unless ignoreDate is true, when the server day differs from
     * today. Otherwise it returns a result, with status 1 on success, or status 0 and error 10000
     * when the text is not valid JSON.
     */
    public static RecentSongResult parseRecentSongs(String json, boolean ignoreDate) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        RecentSongResult result = new RecentSongResult();
        try {
            JSONObject jobj = new JSONObject(json);
            // Expects servertime at the top level in seconds, as the cache step above writes it; a
            // missing key gives 0, the epoch, whose day differs from today.
            long serverTime = jobj.optInt("servertime") * 1000L;
            if (!ignoreDate) {
                String requestDate = DateFormatUtils.getTodayDate();
                // The response time is formatted as yyyy-MM-dd and compared as a string with
                // getTodayDate, so data from late on the previous day is rejected even if only
                // minutes old.
                String responedDate = DateFormatUtils.format("yyyy-MM-dd", serverTime);
                if (!requestDate.equals(responedDate)) {
                    return null;
                }
            }

            result.setServerTime(serverTime);
            // Status is set to 1 without reading any status key, since this shape carries none.
            result.setStatus(1);
            JSONArray jarr_lists = jobj.optJSONArray("lists");
            ArrayList<RecentSongInfo> tmpList = new ArrayList<>();
            // There is no 120 cap here: every object element is parsed and non-objects are
            // skipped, and an empty or missing list leaves songs unset.
            if (jarr_lists != null && jarr_lists.length() > 0) {
                int i = 0;
                while (i < jarr_lists.length()) {
                    JSONObject curjo = jarr_lists.optJSONObject(i);
                    if (curjo != null) {
                        RecentSongInfo rsi = new RecentSongInfo();
                        rsi.setId(curjo.optInt("id"));
                        // duration is read as an int here and widened to long.
                        rsi.setDuration((long) curjo.optInt("duration"));
                        rsi.setFileSize(curjo.optInt("filesize"));
                        rsi.setBitrate(curjo.optInt("bitrate"));
                        rsi.setExtName(curjo.optString("extname"));
                        int privilege = curjo.optInt("privilege");
                        rsi.setPrivilege(privilege);
                        rsi.setName(curjo.optString("name"));
                        rsi.setSingerName(curjo.optString("singername"));
                        rsi.setListenCount(curjo.optInt("listen_count"));
                        rsi.setHash(curjo.optString("hash"));
                        rsi.setHashSq(curjo.optString("hash_sq"));
                        rsi.setFileSizeSq(curjo.optInt("filesize_sq"));
                        final int privilege_sq = curjo.optInt("privilege_sq");
                        rsi.setPrivilegeSq(privilege_sq);
                        rsi.setHash320(curjo.optString("hash_320"));
                        rsi.setFileSize320(curjo.optInt("filesize_320"));
                        rsi.setPrivilege320(curjo.optInt("privilege_320"));
                        rsi.setMvHash(curjo.optString("mvhash"));
                        rsi.setType(curjo.optString("type"));
                        rsi.setFailProcess(curjo.optInt("fail_process"));
                        rsi.setPayType(curjo.optInt("pay_type"));
                        rsi.setDensity(DisplayUtils.getDensity());
                        rsi.setOldCpy(curjo.optInt("old_cpy", -1));
                        rsi.setImage(curjo.optString("image"));
                        rsi.setHashHigh(curjo.optString("hash_high"));
                        rsi.setFileSizeHigh(curjo.optInt("filesize_high"));
                        rsi.setPrivilegeHigh(curjo.optInt("privilege_high"));
                        rsi.setHashSuper(curjo.optString("hash_super"));
                        rsi.setFileSizeSuper(curjo.optInt("filesize_super"));
                        rsi.setPrivilegeSuper(curjo.optInt("privilege_super"));
                        rsi.updateQuality(rsi.getStandardQuality(), rsi.getSuperQuality(), rsi.getHighQuality());

                        if (MusicTransParamUtils.isTransParamBlocked(curjo, rsi.getTransParam())) {
                            rsi.setBlockState(5);
                        }

                        final long album_audio_id = curjo.optLong("album_audio_id", 0L);
                        rsi.setAlbumAudioId(album_audio_id);
                        rsi.setAudioId(curjo.optLong("audio_id"));
                        rsi.setAlbumId(curjo.optString("album_id"));
                        rsi.setAlbumName(curjo.optString("album_name"));
                        rsi.setFeeType(curjo.optInt("fee_type"));
                        tmpList.add(rsi);
                    }
                    i++;
                }
                result.setSongs(tmpList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setErrorCode(10000);
        }
        return result;
    }
}
