/*
 * Turns the raw JSON of a recognition response into KGSong objects, one per entry of its data
 * array that has a 128 or 192 hash. For each entry it copies names, album, score, the first
 * privilege block, hashes and sizes for several qualities, and paid-tier privileges onto a new
 * song. getLongSize reads file sizes leniently. A JSONException outside the inner try blocks stops
 * the whole parse, and the songs built before it are still returned.
 */
package com.zaltatro.android.audioidentify.util;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musichunter.RecognizeResult;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *     听歌识曲识别结果解析为 KGSong 列表
 *
 */
public class RecognizeResultParser {

    private static final String TAG = "com.zaltatro.android.audioidentify.util.c";


    /**
     * Never returns null. A null result or response, empty content, or a missing "data" array
     * gives an empty list. Songs keep the order of the data array.
     */
    public static ArrayList<KGSong> parseRecognizeResult(RecognizeResult result) {
        ArrayList<KGSong> searchList = new ArrayList<KGSong>();
        if (result != null && result.getResponse() != null) {
            String originalContent = result.getResponse().getOriginalContent();
            if (TextUtils.isEmpty(originalContent)) {
                return searchList;
            }

            try {
                JSONObject jsonObject = new JSONObject(originalContent);
                // getJSONArray throws when "data" is missing or not an array; the outer catch then
                // returns the list as it stands.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    // similary is read only from the first item but stays as the fallback score
                    // for every later item that has no "score".
                    String similary = "";
                    for (int i = 0; i < count; i++) {
                        JSONObject songItem = jsonArray.getJSONObject(i);
                        String singer = songItem.optString("singername");
                        String songName = songItem.optString("songname");

                        if (i == 0) {
                            similary = songItem.optString("similary");
                        }

                        KGSong songInfo = new KGSong("听歌识曲");
                        // Example: singer "A" and song "B" give "A - B", while an empty singer
                        // gives just "B". The same text becomes both file name and display name.
                        String fileName = singer + " - " + songName;
                        if (TextUtils.isEmpty(singer)) {
                            fileName = songName;
                        }

                        songInfo.setFileName(fileName);

                        songInfo.setDisplayName(fileName);

                        songInfo.setAlbumId(songItem.optInt("album_id"));
                        // optInt gives 0 for a missing album_id, and the album id is compared as
                        // the text "0", so songs without an album get no album picture.
                        if (!"0".equals(songInfo.getAlbumId())) {
                            songInfo.setAlbumPic("" + songInfo.getAlbumId());
                        }

                        // The album name is taken from the first album entry whose albumid equals
                        // the song's album id. Errors here are only logged, so the song is still
                        // kept.
                        if (songItem.has("album")) {
                            try {
                                JSONArray albumArray = songItem.getJSONArray("album");
                                if (albumArray.length() > 0) {
                                    for (int albumPos = 0; albumPos < albumArray.length(); albumPos++) {
                                        JSONObject albumObject = albumArray.getJSONObject(albumPos);
                                        int albumId = albumObject.optInt("albumid");
                                        if (String.valueOf(albumId).equals(songInfo.getAlbumId())) {
                                            songInfo.setAlbum(albumObject.optString("albumname"));
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        double score = 0;
                        // Example: 0.93 becomes 93 and 0.925 truncates to 92. A score of 1.2 gives
                        // 120, which is out of range and is replaced by a random value from 60 to
                        // 99. A non-numeric score falls back to 0.86, giving 86.
                        if (songItem.has("score")) {
                            score = songItem.optDouble("score", 0.86);
                            score *= 100;
                            int scoreInt = (int) score;
                            if (scoreInt > 100 || scoreInt < 0) {
                                scoreInt = 60 + new SecureRandom().nextInt(40);
                            }
                            songInfo.setScore(scoreInt);
                        } else if (!TextUtils.isEmpty(similary)) {
                            try {
                                songInfo.setScore((int) (Double.parseDouble(similary) * 100));
                            } catch (Exception e) {}
                        }
                        // A missing mixsongid gives 0. PlaylistInsertHelper compares mix ids only
                        // when both are above 0, so such songs are matched by hash there.
                        songInfo.setMixSongId(songItem.optLong("mixsongid", 0));

                        // Only the first res_privilege entry is read. Missing fields default to
                        // publish 1, fail_process 0, pay_type 0, old_cpy -1 and privilege 0. A
                        // res_privilege value that is not an array throws and aborts the whole
                        // parse.
                        if (songItem.has("res_privilege")) {
                            JSONArray res_privilegeArray = songItem.getJSONArray("res_privilege");
                            if (res_privilegeArray.length() > 0) {
                                JSONObject res_privilegeObject = res_privilegeArray.getJSONObject(0);
                                int publish = res_privilegeObject.optInt("publish", 1);
                                songInfo.setPublish(publish);

                                int fail_process = res_privilegeObject.optInt("fail_process", 0);
                                songInfo.setFailProcess(fail_process);

                                int pay_type = res_privilegeObject.optInt("pay_type", 0);
                                songInfo.setPayType(pay_type);

                                int old_cpy = res_privilegeObject.optInt("old_cpy", -1);
                                songInfo.setOldCpy(old_cpy);

                                songInfo.setType(res_privilegeObject.optString("type"));

                                songInfo.setPrivilege(res_privilegeObject.optInt("privilege"));

                                songInfo.setTitleTime(DisplayUtils.getSystemTime());
                                MusicTransParamUtils.applyTransParam(res_privilegeObject, songInfo);
                            }
                        }

                        String remark = songItem.optString("remark", "");
                        String str_song_type = songItem.optString("str_song_type", "");
                        songInfo.setTitle(remark);
                        songInfo.setType2(str_song_type);

                        songInfo.setExtName("mp3");

                        // getString throws when hash_128 or hash_192 is absent, which ends the
                        // whole parse, so both keys must exist even if empty. The 128 hash wins
                        // over the 192 one, hashes are lower-cased, and the matching timelength
                        // key must also exist. A size of 0 or one that does not parse leaves the
                        // file size unset.
                        String hash_128 = songItem.getString("hash_128");
                        String hash_192 = songItem.getString("hash_192");
                        if (!TextUtils.isEmpty(hash_128)) {
                            songInfo.setHashValue(hash_128.toLowerCase());
                            songInfo.setBitrate(128);
                            songInfo.setDuration(songItem.getLong("timelength_128"));
                            long size_128 = getLongSize(songItem, "filesize_128");
                            if (size_128 > 0) {
                                songInfo.setFileSize(size_128);
                            }
                        } else if (!TextUtils.isEmpty(hash_192)) {
                            songInfo.setHashValue(hash_192.toLowerCase());
                            songInfo.setBitrate(192);
                            songInfo.setDuration(songItem.getLong("timelength_192"));
                            long size_192 = getLongSize(songItem, "filesize_192");
                            if (size_192 > 0) {
                                songInfo.setFileSize(size_192);
                            }
                        } else {
                            // 没有 128 和 192 的 hash，跳过
                            continue;
                        }

                        songInfo.setRateType(300);
                        songInfo.setQuality(1);


                        // hash_320 must also be present, or the whole parse stops. A non-empty
                        // value becomes the lower-cased ForPc hash, plus its size when that is
                        // positive.
                        String hash_320 = songItem.getString("hash_320");
                        if (!TextUtils.isEmpty(hash_320)) {
                            songInfo.setForPcHash(hash_320.toLowerCase());
                            long filesize_320 = getLongSize(songItem, "filesize_320");
                            if (filesize_320 > 0) {
                                songInfo.setForPcFileSize((int) filesize_320);
                            }
                        }

                        // The ape hash is preferred, and its own size is used with it. When
                        // hash_ape is empty, the flac hash and flac size are used instead. A
                        // missing hash_ape or hash_flac key throws inside this try, which only
                        // logs it, leaving the SQ fields unset.
                        try {
                            String hash_ape = songItem.getString("hash_ape");
                            long filesize = 0;
                            if (TextUtils.isEmpty(hash_ape)) {
                                hash_ape = songItem.getString("hash_flac");
                                filesize = getLongSize(songItem, "filesize_flac");
                            } else {
                                filesize = getLongSize(songItem, "filesize_ape");
                            }
                            if (!TextUtils.isEmpty(hash_ape)) {
                                songInfo.setSqFileHash(hash_ape.toLowerCase());
                                if (filesize > 0) {
                                    songInfo.setSqFileSize((long) ((int) filesize));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // optString and optInt return "" and 0 for missing keys, so these four
                        // setters never throw.
                        songInfo.setFlacHash(songItem.optString("hash_high"));
                        songInfo.setFlacFileSize((long) songItem.optInt("filesize_high"));
                        songInfo.setHighHash(songItem.optString("hash_super"));
                        songInfo.setHighFileSize((long) songItem.optInt("filesize_super"));

                        //for 付费
                        int[] privileges = {0,0,0};
                        try{
                            int privilege = 0;
                            // setPrivileges runs only when the item has both a non-null level and
                            // a non-null privilege; otherwise the song keeps its default
                            // privileges.
                            if ((!songItem.isNull("level")) && (!songItem.isNull("privilege"))) {
                                int level = songItem.getInt("level");
                                if (level == 3) {
                                    privilege = 0;
                                } else if (level == 4) {
                                    privilege = 1;
                                } else if (level == 5) {
                                    privilege = 2;
                                }
                                privileges[privilege] = songItem.getInt("privilege");

                                //相关商品
                                if (!songItem.isNull("relate_goods")) {
                                    JSONArray relate_goodArray = songItem.getJSONArray("relate_goods");
                                    int relate_good_count = relate_goodArray.length();
                                    if (relate_good_count > 0) {
                                        for (int relate_goodpos = 0; relate_goodpos < relate_good_count; relate_goodpos++) {
                                            JSONObject relate_goodObject = relate_goodArray.getJSONObject(relate_goodpos);
                                            // Each related-goods entry resets the slot to 0 and
                                            // then overwrites the slot for its own level. A later
                                            // entry for the same level replaces earlier values,
                                            // including the item's own.
                                            privilege = 0;
                                            if ((!relate_goodObject.isNull("level")) && (!relate_goodObject.isNull("privilege"))) {
                                                level = relate_goodObject.getInt("level");
                                                if (level == 3) {
                                                    privilege = 0;
                                                } else if (level == 4) {
                                                    privilege = 1;
                                                } else if (level == 5) {
                                                    privilege = 2;
                                                }
                                                privileges[privilege] = relate_goodObject.getInt("privilege");
                                            }

                                        }
                                    }
                                }

                                if (DebugLog.enabled) {
                                    DebugLog.log(TAG, "privilege:" + privileges[0] + "320privilege:" + privileges[1] + "sqprivilege:" + privileges[2]);
                                }

                                songInfo.setPrivileges(privileges[0],privileges[1],privileges[2] );
                            }

                        }catch (Exception e){
                            // Any failure in this block, such as a non-integer level, skips
                            // setPrivileges but still keeps the song.
                            e.printStackTrace();
                        }
                        // Reached only by items with a 128 or 192 hash; items with neither were
                        // skipped by the continue above.
                        searchList.add(songInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return searchList;

    }

    /**
     * Returns the key's value parsed as a long. A missing key or text that does not parse, such as
     * "1.5" or "abc", gives 0, and errors are only logged. Callers treat 0 as no size through
     * their > 0 checks.
     */
    private static long getLongSize(JSONObject obj, String key) {
        try {
            if (obj.has(key)) {
                String size = obj.getString(key);
                long size_long = Long.parseLong(size);
                return size_long;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
