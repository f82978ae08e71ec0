/*
 * Detects lost music by comparing current counts with counts saved in preferences, and sends trace
 * items through BackgroundServiceUtil when they drop or grow in a telling way. Per-user counts of
 * favorite songs and playlist songs are kept as one JSON array under a single preference key. They
 * are read and written by loadUserStats and saveUserStats, and refreshed on a background executor
 * by saveMyFavNumAsync. buildLoseSongSummary lists songs whose files are gone and caches all of
 * their hashes, so the next call only names songs that were not missing before. All methods are
 * static and share state only through these preference and cache keys.
 */
package com.zaltatro.android.mymusic;

import com.zaltatro.common.utils.PreferenceUtils;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoseMusicStatistics {

    /**
     * One entry per user id, with 0 standing for the logged-out state; the whole list is
     * serialized under one preference key.
     */
    public static class UserMusicStats {
        public long userId;
        public int myFavNum;
        public int playListNum;
    }

    /**
     * count is the number of missing songs; songs holds up to 20 comma-separated
     * "musicHash:fileHash" pairs, with a space in place of an empty music hash.
     */
    public static class LocalMusicSummary {
        public int count;
        public String songs;
    }

    /**
     * Type values for saveMyFavNumToPrefs: MODE_TOTAL updates both counts, MODE_PLAYLIST leaves
     * playListNum alone, and MODE_FAVORITE leaves myFavNum alone.
     */
    public static int MODE_TOTAL = 0;

    public static int MODE_PLAYLIST = 1;

    public static int MODE_FAVORITE = 2;


    /**
     * 统计启动时本地歌曲数量变化和歌曲丢失
     *
     * @param flag              设置项的key
     * @param num               当前数量
     * @param localMusicSummary 丢失歌曲汇总
     */
    public static void traceSettingChange(String flag, int num, LocalMusicSummary localMusicSummary) {

        // flag is also the preference key that holds the previous count; flags other than the two
        // handled below only read that value.
        if (TextUtils.isEmpty(flag)) {
            return;
        }

        // Defaults to 0 when nothing is stored, so the first run can never report a loss.
        int before = PreferenceUtils.getInt(KGCommonApplication.getContext(), flag, 0);

        if (flag.equals("before_local_music_num")) {
            // Reports only a drop to exactly zero: before 120 and num 0 sends ivar1 "120", while a
            // drop from 120 to 5 sends nothing.
            if (before > 0 && num == 0) {
                BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.LOSE_ALL_LOCAL_MUSIC).setIvar1(String.valueOf(before)).setSvar1(getTop20LocalMusic()));
            }

            //记录当前的
            saveTotalMusicNum(num);

        } else if (flag.equals("before_no_exist_music_num")) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("zhpu_song", "before ： " + before + " now： " + num);
            }

            // Any increase in missing files is reported, for example before 3 and num 5;
            // localMusicSummary must be non-null on this path because its songs field is read.
            if (num > before) {
                //歌曲丢失
                BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.LOSE_NO_EXIST_MUSIC).setSvar1(localMusicSummary.songs).setIvar3(String.valueOf(num)));

            }
            // Stored whether or not a trace was sent, so a decrease also lowers the baseline for
            // next time.
            PreferenceUtils.putInt(KGCommonApplication.getContext(), "before_no_exist_music_num", num);

        }
    }

    /**
     * 统计我喜欢的歌曲丢失
     *
     * @param nowNum 当前数量
     * @param before 旧数量
     * @param isSync 是否同步的
     */
    public static void traceLoseMyFav(int nowNum, int before, boolean isSync, int type) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("LoseMusicStatisticsUtils", "startTraceLoseMyFavStatistics: nowNum:" + nowNum + " isSysnc:" + isSync + " type:" + type);
        }

        // The caller supplies the earlier count; only a drop from a positive count to zero is
        // traced, type 1 as favorites and type 2 as playlist songs, and any other type is ignored.
        if (before > 0 && nowNum == 0) {
            switch (type) {
                case 1:
                    BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.LOSE_MY_FAV).setSvar1(isSync ? "1" : "0"));

                    break;
                case 2:
                    BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.LOSE_PLAYLIST_SONGS).setSvar1(isSync ? "1" : "0"));
                    break;
            }
        }
    }


    public static void saveTotalMusicNum(int num) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("LoseMusicStatisticsUtils", "save num of total:" + num);
        }
        PreferenceUtils.putInt(KGCommonApplication.getContext(), "before_local_music_num", num);
    }


    /**
     * 保存我喜欢的歌曲和歌单数
     */
    public static synchronized void saveMyFavNumAsync(final int type) {
        // synchronized covers only handing the task to TaskExecutor; the read-modify-write of the
        // preference runs later on the executor.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveMyFavNumToPrefs(type);
            }
        });
    }


    /**
     * 保存我喜欢和歌单的歌曲数
     */
    private static void saveMyFavNumToPrefs(int type) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("LoseMusicStatisticsUtils", "begin startSaveNumOfMyFavToPrefrece,type is :" + type);
        }

        ArrayList<Playlist> list;

        int numOfListTotal = 0;
        long userId = getUserId();

        // Passes 1 to the DAO when no user is logged in and 2 otherwise.
        if (userId == 0) {
            //没有登陆前的歌单
            list = KGPlayListDao.getPlaylistsWithFavorite(1, true);
        } else {
           //登陆后的歌单
            list = KGPlayListDao.getPlaylistsWithFavorite(2, true);
        }

        // With no playlists, the previously stored counts are kept as they were.
        if (list == null || list.size() == 0) {     //列表为空 ，则不保存
            return;
        }

        // Loads every user's entry, changes only the current user's, and writes the whole list
        // back.
        List<UserMusicStats> listCsh = loadUserStats();

        if (listCsh == null || listCsh.size() == 0) {
            listCsh = new ArrayList<UserMusicStats>();
        }

        UserMusicStats userMusicStats = null;

        for (UserMusicStats lst : listCsh) {

            if (lst != null && lst.userId == userId) {
                userMusicStats = lst;
                break;
            }
        }

        // A user seen for the first time gets an entry with zero counts, which is added to the
        // list before saving.
        if (userMusicStats == null) {
            userMusicStats = new UserMusicStats();
            userMusicStats.userId = userId;
            listCsh.add(userMusicStats);
        }

        //循环遍历歌单，我喜欢的独立取出来
        for (Playlist playlist : list) {
            if (playlist == null) {
                continue;
            }

            // Playlists with negative ids are skipped and add nothing to the total.
            if (playlist.getPlaylistId() < 0) {
                continue;
            }

            // The playlist named "我喜欢" provides myFavNum, and its songs also count toward the
            // total: favorites 30 plus others 20 and 50 give myFavNum 30 and playListNum 100.
            if ("我喜欢".equals(playlist.getName())) {

                if (type != MODE_FAVORITE) {
                    userMusicStats.myFavNum = playlist.getSongCount();
                }
            }

            numOfListTotal += playlist.getSongCount();
        }

        if (type != MODE_PLAYLIST) {
            userMusicStats.playListNum = numOfListTotal;
        }

        if (DebugLog.DEBUG) {
            DebugLog.debug("LoseMusicStatisticsUtils", "myFavNum:" + userMusicStats.myFavNum + " playListNum:" + userMusicStats.playListNum + " userId:" + userMusicStats.userId);
        }
        saveUserStats(listCsh);
    }

    /**
     * 汇总丢失歌曲，最多取前20首
     */
    public static LocalMusicSummary buildLoseSongSummary(ArrayList<LocalMusic> localMusics) {
        // Copies the argument, so a null list throws NullPointerException from the ArrayList
        // constructor.
        List<LocalMusic> lst = new ArrayList<LocalMusic>(localMusics);

        if (lst.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        StringBuilder builderHash = new StringBuilder();
        int count = 0;
        int savePos = 0;
        //过滤 已经存过的hash集合

        String songHash = CacheManager.getInstance(KGCommonApplication.getContext()).get("lose_songs_hash");

        if (DebugLog.isDebug()) {
            DebugLog.debug("zhpu_song", "hash get : " + songHash);
        }


        for (LocalMusic fileHolder : lst) {

            if(fileHolder == null){
                continue;
            }

           // Prefers the music hash and falls back to the file hash when the music hash is empty.
           String hash = TextUtils.isEmpty(fileHolder.getMusicHash()) ? fileHolder.getFileHash() : fileHolder.getMusicHash();

            if (fileHolder.isFileExist()) continue;

            // Every missing song's hash is recorded, including those beyond the 20 that go into
            // the summary.
            builderHash.append(hash).append(",");

//          1 hash是空的，情况一 ，存储前20个
            if (TextUtils.isEmpty(songHash)) {
                if (savePos < 20) {
                    savePos++;

                    if (DebugLog.isDebug()) {
                        DebugLog.debug("zhpu_song", "string add 1 ： " + fileHolder.getDisplayName());
                    }

                    builder.append(TextUtils.isEmpty(fileHolder.getMusicHash()) ? " " : fileHolder.getMusicHash()).append(":").append(fileHolder.getFileHash()).append(",");
                }
                count++;

            } else {

//         2 有hash，情况二 ,存储之前没有记录过的前20个

                if (savePos < 20) {   //保存数小于20 ，不包含

                    // Matches by substring against the joined cache string, so a song counts as
                    // already reported when its hash occurs anywhere in that string.
                    if (!songHash.contains(hash)) {
                        savePos++;
                        if (DebugLog.isDebug()) {
                            DebugLog.debug("zhpu_song", "string add 2 ： " + fileHolder.getDisplayName());
                        }
                        builder.append(TextUtils.isEmpty(fileHolder.getMusicHash()) ? " " : fileHolder.getMusicHash()).append(":").append(fileHolder.getFileHash()).append(",");
                    }

                }
                // count includes every missing song, whether or not it made it into the summary.
                count++;
            }
            if (DebugLog.isDebug()) {
                DebugLog.debug("zhpu_song", "hash add ： " + fileHolder.getDisplayName() + " num : " + count);
            }
        }


        // Each count increment pairs with one append to builderHash, so count > 0 means there is a
        // trailing comma to remove; savePos plays the same role for builder.
        if (count > 0) {
            builderHash.deleteCharAt(builderHash.length() - 1);
        }


        if (savePos > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        if (DebugLog.isDebug()) {
            DebugLog.debug("zhpu_song_save", "get2 string: " + builder.toString());
        }

        if (DebugLog.isDebug()) {
            DebugLog.debug("zhpu_song_save", "get2 hash: " + builderHash.toString());
        }

        // For example, 25 missing songs with an empty cache give count 25 and songs holding the
        // first 20 pairs.
        LocalMusicSummary localMusicSummary = new LocalMusicSummary();
        localMusicSummary.count = count;
        localMusicSummary.songs = builder.toString();

        //不管如何hash存所有的，用于下次判定
        CacheManager.getInstance(KGCommonApplication.getContext()).put("lose_songs_hash", builderHash.toString());

        return localMusicSummary;
    }

    /**
     * Returns null when nothing is stored or when no entry matches the current (normalized) user
     * id.
     */
    public static UserMusicStats findCurrentUserStats() {
        List<UserMusicStats> listOfStats = loadUserStats();

        if (listOfStats == null || listOfStats.size() == 0) {
            return null;
        }

        long userId = getUserId();

        for (UserMusicStats stats : listOfStats) {
            if (stats != null && stats.userId == userId) {
                return stats;
            }
        }

        return null;
    }

    /**
     * Returns null for an absent or empty array; if an entry fails to parse, it returns the
     * entries read before the failure, possibly an empty list.
     */
    public static List<UserMusicStats> loadUserStats() {
        String statInfoStr = PreferenceUtils.getString(KGCommonApplication.getContext(),
                "user_my_fav_music_and_play_list_num", "");

        List<UserMusicStats> lstResult = null;

        if (TextUtils.isEmpty(statInfoStr)) {
            return null;
        }

        lstResult = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(statInfoStr);

            if (jsonArray.length() == 0) {
                return null;
            }
            UserMusicStats userMusicStats;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rootNode = jsonArray.getJSONObject(i);
                userMusicStats = new UserMusicStats();
                userMusicStats.userId = rootNode.getLong("userId");
                userMusicStats.myFavNum = rootNode.getInt("myFavNum");
                userMusicStats.playListNum = rootNode.getInt("playListNum");

                lstResult.add(userMusicStats);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return lstResult;
    }


    /**
     * A null or empty list leaves the stored preference unchanged; null entries are dropped from
     * what is written.
     */
    public static void saveUserStats(List<UserMusicStats> userMusicStatses) {
        if (userMusicStatses == null || userMusicStatses.size() == 0) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject rootNode;

            for (UserMusicStats stats : userMusicStatses) {

                if (stats == null) {
                    continue;
                }

                if (DebugLog.DEBUG) {
                    DebugLog.debug("LoseMusicStatisticsUtils", "saveLoseMyFavNumCache userId:" + stats.userId + " myFavNum:" + stats.myFavNum + " playListNum:" + stats.playListNum);
                }

                rootNode = new JSONObject();
                rootNode.put("userId", stats.userId);
                rootNode.put("myFavNum", stats.myFavNum);
                rootNode.put("playListNum", stats.playListNum);

                jsonArray.put(rootNode);

            }

            PreferenceUtils.putString(KGCommonApplication.getContext(), "user_my_fav_music_and_play_list_num",
                    jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative login ids are mapped to 0, the same key as the logged-out state.
     */
    public static long getUserId() {
        long userId = UserVipHelper.getLoginUserId();
        return userId < 0 ? 0 : userId;
    }

    /**
     * Returns the stored summary string, or an empty string when the key is absent.
     */
    private static String getTop20LocalMusic() {

        DebugLog.debug("zhpu_song_save", "get : " + PreferenceUtils.getString(KGCommonApplication.getContext(), "save_top20_local_music", ""));

        return PreferenceUtils.getString(KGCommonApplication.getContext(), "save_top20_local_music", "");
    }


}
