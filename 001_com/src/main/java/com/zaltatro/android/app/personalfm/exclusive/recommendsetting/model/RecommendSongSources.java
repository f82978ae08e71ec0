/*
 * Gathers candidate songs for personal FM recommendation from three sources: recent plays, the
 * user's playlists and local music. Each public getter creates a new loader, a CachedListModel
 * subclass whose loadItems fills getCachedItems() with RecommendSongItem objects, and returns that
 * loader's getItems(). Each item carries a song hash, an add time, a weight and a fromType bit
 * set. Recent plays set bit 1 and playlists set bit 4, while local music passes in whatever source
 * type the local record reports. getFromTypeLevel folds that bit set into a single bucket that the
 * UI uses as the source label.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.PersonalFmPrefs;
import com.zaltatro.android.app.personalfm.model.CachedListModel;
import com.zaltatro.android.app.personalfm.model.RecentPlayDao;
import com.zaltatro.android.app.personalfm.model.RecentPlayList;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.SongProviderUris;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// 获取推荐歌曲的来源
public class RecommendSongSources {
    private static final String EMPTY = "";
    private ArrayList<RecommendSongItem> songs = new ArrayList<>();

    /**
     * 获取最近播放的歌曲
     */
    public ArrayList<RecommendSongItem> getRecentPlaySongs() {
        final RecentPlaySongLoader loader = new RecentPlaySongLoader();
        return loader.getItems();
    }

    /**
     * 获取歌单中的歌曲(50首)
     */
    public ArrayList<RecommendSongItem> getFavoritePlaylistSongs() {
       final  FavoritePlaylistSongLoader loader = new FavoritePlaylistSongLoader();
        return loader.getItems();
    }

    /**
     * 获取本地音乐中的歌曲(50首)
     */
    public ArrayList<RecommendSongItem> getLocalMusicSongs() {
        final LocalMusicSongLoader loader = new LocalMusicSongLoader();
        return loader.getItems();
    }

    /**
     * Recent-play record with a display name added; RecentPlaySongLoader copies that name into the
     * recommend item.
     */
    public static class RecentSongRecord extends RecentPlayList.RecentPlayItem {
        private String displayName;

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * Weight starts at 1 unless set, and fromType starts at 0 and only gains bits through
     * addFromType.
     */
    public static class RecommendSongItem {
        private int weight = 1;
        private long addTime;
        private String songHash;
        private String displayName;

        // 歌曲来源类型，多个来源按位或合并
        private int fromType;

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public long getAddTime() {
            return addTime;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }

        public String getSongHash() {
            return songHash;
        }

        public void setSongHash(String songHash) {
            this.songHash = songHash;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        // 获取在UI中显示来源的归类
        public int getFromTypeLevel() {
            // Returns the highest threshold reached: fromType 5 (1|4) gives 4, 3 (1|2) gives 2, 9
            // gives 8, and 0 or 1 gives 1.
            if (fromType >= 8) {
                return 8;
            }
            if (fromType >= 4) {
                // 歌单
                return 4;
            }
            if (fromType >= 2) {
                return 2;
            }
            return 1;
        }

        public int getFromType() {
            return fromType;
        }

        /**
         * Bitwise OR merges sources, so adding 1 then 4 gives 5, and adding the same bit twice
         * leaves the value unchanged.
         */
        public void addFromType(int fromType) {
            this.fromType = this.fromType | fromType;
        }

        @Override
        public String toString() {
            return "getDisplayName:" + getDisplayName() + ";;getAddTime:" + getAddTime() + ";;;fromType:" +
                    PersonalFmPrefs.getSourceLabel(getFromTypeLevel());
        }
    }

    /**
     * 最近播放的歌曲
     */
    static class RecentPlaySongLoader extends CachedListModel<RecommendSongItem> {
        @Override
        protected boolean loadItems() {
            // Reads up to 100 recent plays; each record yields at most one item.
            final ArrayList<RecentSongRecord> list = RecentPlayDao.queryRecentPlays(100);
            for (int i = 0; i < list.size(); i++) {
                final RecentSongRecord item = list.get(i);
                try {
                    // The duration string holds comma-separated millisecond values, each turned
                    // into seconds. For example "45000,120000" becomes 45.0 then 120.0, and the
                    // song is added at the first value above refreshIntervalSeconds.
                    final String[] moments = item.getPlayDuration().split(",");
                    for (int j = 0; j < moments.length; j++) {
                        double value = Long.valueOf(moments[j]).longValue() / 1000.0;
                        if (value > PersonalFmConstants.refreshIntervalSeconds) {
                            final RecommendSongItem recommendSongItem = new RecommendSongItem();
                            recommendSongItem.setSongHash(item.getSongHash());
                            recommendSongItem.setAddTime(item.getLastPlayStatusMoment());
                            recommendSongItem.addFromType(1); // 最近播放
                            recommendSongItem.setDisplayName(item.getDisplayName());
                            // 播放时长超过 PersonalFmConstants.refreshIntervalSeconds 才算最近播放过
                            getCachedItems().add(recommendSongItem);
                            // Stopping at the first qualifying duration keeps a record with
                            // several long plays from being added more than once.
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric duration makes the whole load return false, even though
                    // earlier records were already added to the cached list.
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 本地音乐中的歌曲
     */
    static class LocalMusicSongLoader extends CachedListModel<RecommendSongItem> {

        @Override
        protected boolean loadItems() {
            try {
                // A null or empty result counts as a successful load with no items.
                final List<LocalMusic> list = LocalMusicDao.getRecent50Musics();
                if (list == null || list.size() <= 0) {
                    return true;
                }
                for (int i = 0; i < list.size(); i++) {
                    LocalMusic item = list.get(i);
                    final RecommendSongItem recommendSongItem = new RecommendSongItem();
                    recommendSongItem.setSongHash(item.getHashValue());
                    try {
                        // Add time stays 0 when the file is missing, when its added time is empty,
                        // or when it does not parse as a number; the item is still added either
                        // way.
                        if (item.getKgFile() != null) {
                            recommendSongItem.setAddTime(
                                    Long.valueOf(
                                            TextUtils.isEmpty(item.getKgFile().getAddedTime())
                                                    ? "0" : item.getKgFile().getAddedTime()).longValue());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The local record's source type is ORed in as is, so its value alone decides
                    // the getFromTypeLevel bucket. The display name is never set for these items.
                    recommendSongItem.addFromType(item.getSourceType());
                    getCachedItems().add(recommendSongItem);
                    // Stops at 50 items even if the list is longer.
                    if (getCachedItems().size() >= 50) {
                        break;
                    }
                }
                return true;
            } catch (Exception e) {
                // Any other exception during the load makes it report failure.
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 歌单中的歌曲
     */
    static class FavoritePlaylistSongLoader extends CachedListModel<RecommendSongItem> {
        /**
         * Columns selected across the playlist, playlist-song and song tables; only hashValue,
         * display_name and addtime are read back.
         */
        private final String columnList =
                "kugou_songs.display_name,kugou_songs.hashValue,playlistsong.addtime,"
                        + "playlistsong.last_user_manual_operate_time,kugou_playlists.name";

        /**
         * Kept across loads on the same loader instance, so a hash read in an earlier load is
         * skipped in later ones.
         */
        private HashSet<String> seenHashes = new HashSet<>();

        @Override
        protected boolean loadItems() {
            // 固定读取50首
            try {
                // A login id of 0 selects type 1 playlists with the favourites-name condition; any
                // other id selects type 2 playlists filtered by the user's accounts.
                if (UserVipHelper.getLoginUserId() == 0) {
                    // 未登录
                    loadSongsByType(1);
                } else {
                    // 已登录
                    loadSongsByType(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Builds a where clause starting with type=? and wraps it in a raw query ordered by newest
         * playlist addition, limited to 50 rows.
         */
        private void loadSongsByType(int type) {
            StringBuilder selectionBuilder = new StringBuilder();
            String[] selectionArgs = {String.valueOf(type)};
            selectionBuilder.append("type");
            selectionBuilder.append("=?");
            // Type 2 restricts userAccount to the filter's placeholders, keeps only list_type 0
            // and drops playlists whose name starts with the daily recommendation prefix. The
            // account values are merged after the type argument so they line up with the
            // placeholders.
            if (type == 2) {
                KGPlayListDao.AccountFilter filter = getUserAccounts();
                selectionBuilder.append(" AND ");
                selectionBuilder.append("userAccount");
                selectionBuilder.append(EMPTY + filter.placeholders + ")" + "");
                selectionBuilder.append(" AND ");
                selectionBuilder.append("kugou_playlists.list_type = 0");
                selectionBuilder.append(" AND ");
                selectionBuilder.append("kugou_playlists.name NOT LIKE \"每日歌曲推荐%\"");
                selectionArgs = KGPlayListDao.ArgsMerger.mergeArgs(selectionArgs, filter.accounts);
            } else {
                // The favourites name comes from a string resource and is inlined into the SQL
                // text rather than bound as an argument.
                String name = KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav);
                selectionBuilder.append(" AND (" + "create_type" + "=" + 2 + EMPTY + "name" + " = '" + name + "'");
                selectionBuilder.append(" )");
            }
            StringBuilder builder = new StringBuilder()
                    .append("select ")
                    .append(columnList)
                    .append(" from ")
                    .append("kugou_playlists")
                    .append(" join ")
                    .append("playlistsong")
                    .append(EMPTY + "kugou_playlists._id = playlistsong.plistid")
                    .append(" join ")
                    .append(EMPTY)
                    .append(EMPTY + "playlistsong.songid = kugou_songs._id")
                    .append(" where ").append(selectionBuilder.toString())
                    .append(" order by ").append("playlistsong.addtime")
                    .append(" DESC").append(" LIMIT 50");
            Cursor cursor = null;
            try {
                cursor = ContactsMonitor.query(
                        KGCommonApplication.getContext().getContentResolver(),
                        SongProviderUris.RAW_QUERY_URI,
                        null,
                        builder.toString(),
                        selectionArgs,
                        null
                );

                if (cursor == null) {
                    return;
                }
                // Reading stops once the cache holds pageSize items, even if rows remain.
                while (cursor.moveToNext() && getCachedItems().size() < PersonalFmConstants.pageSize) {
                    String songHash = cursor.getString(cursor.getColumnIndexOrThrow("hashValue"));
                    // Rows with an empty hash are skipped, and so are hashes already in
                    // seenHashes.
                    if (TextUtils.isEmpty(songHash)) {
                        continue;
                    }
                    if (seenHashes.contains(songHash)) {
                        // 已经读取过了
                        continue;
                    }
                    seenHashes.add(songHash);
                    final RecommendSongItem item = new RecommendSongItem();
                    item.setSongHash(songHash);
                    item.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                    item.setAddTime(cursor.getLong(cursor.getColumnIndexOrThrow("addtime")));
                    // Playlist songs are tagged with source bit 4, which getFromTypeLevel reports
                    // as 4 unless bit 8 is also set.
                    item.addFromType(4);
                    getCachedItems().add(item);
                }
            } catch (Exception e) {
                // Query failures are printed and swallowed, so loadItems still reports success
                // with whatever rows were read.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns a filter with no accounts when the login id is 0 or below. Otherwise it collects
         * the non-empty identifiers in the order user id, user name, encrypted mobile, nickname;
         * for example id 123 with name "abc" and the rest empty yields ["123", "abc"].
         */
        public static KGPlayListDao.AccountFilter getUserAccounts() {
            if (UserVipHelper.getLoginUserId() <= 0) {
                return new KGPlayListDao.AccountFilter(null);
            }
            UserData data = UserDataUtil.getCurrentUserData();
            List<String> accounts = new ArrayList<>();
            if (null != data) {
                long userId = data.getUserId();
                String userName = data.getUserName();
                String encryptMobile = data.getEncryptMobile();
                String nickname = data.getNickname();
                if (0 != userId) {
                    accounts.add(userId + EMPTY);
                }
                if (!TextUtils.isEmpty(userName)) {
                    accounts.add(userName);
                }
                if (!TextUtils.isEmpty(encryptMobile)) {
                    accounts.add(encryptMobile);
                }
                if (!TextUtils.isEmpty(nickname)) {
                    accounts.add(nickname);
                }
            }
            // Falls back to the helper's user name only when the user data was null or gave no
            // identifier.
            if (accounts.size() == 0) {
                String userName = UserVipHelper.getUserName();
                if (!TextUtils.isEmpty(userName)) {
                    accounts.add(userName);
                }
            }
            return new KGPlayListDao.AccountFilter(accounts);
        }
    }
}
