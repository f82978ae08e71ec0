/*
 * Reads the songs of the user's playlists with one raw SQL join and turns them into source type 1
 * upload models, merged by song hash and week of adding. A logged-out user gets type 1 playlists
 * that have create_type 2 or carry the localized favourites name. A logged-in user gets type 2,
 * list type 0 playlists owned by any of the account's identifiers, minus daily recommendation
 * lists. Results live in modelsByKey, which each load clears and refills.
 */
package com.zaltatro.android.app.personalfm.model.newmodel;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.SongProviderUris;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 歌单歌曲的上报数据提供方。
 */
public class PlaylistUploadDataProvider {

    /**
     * getModels hands out this map's values view, so a collection held by a caller changes when a
     * later load clears and refills the map.
     */
    protected Map<String, NewUploadDataModel> modelsByKey = new HashMap<>();

    private String columnList;

    /**
     * Built once, then reused from columnList.
     */
    private String getQueryColumns() {
        if (columnList == null) {
            columnList = "kugou_songs.display_name,kugou_songs.hashValue,kugou_songs.mix_id,kugou_songs._id,kugou_songs.sid,playlistsong.addtime,kugou_playlists.global_id,playlistsong.last_user_manual_operate_time,kugou_playlists.name";
        }
        return columnList;
    }

    public Collection<NewUploadDataModel> getModels() {
        loadData();
        // This returns the live values view of modelsByKey, not a copy.
        return modelsByKey.values();
    }

    /**
     * 加载歌单数据。
     */
    protected boolean loadData() {
        try {
            // A user id of 0 means logged out and selects playlist type 1; any other id selects
            // type 2.
            if (UserVipHelper.getLoginUserId() == 0) {
                loadPlaylists(1);
            } else {
                loadPlaylists(2);
            }
            // This is also true when the query itself failed, since loadPlaylists catches those
            // errors; false comes only from exceptions while building the query.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 加载歌单。
     *
     * @param type 歌单类型。
     */
    private void loadPlaylists(int type) {
        // Cleared first, so a failed load leaves at most the rows read before the failure.
        modelsByKey.clear();

        StringBuilder selection = new StringBuilder();
        // The playlist type is always the first bound value; account values are appended after it.
        String[] values = new String[]{String.valueOf(type)};
        selection.append("type").append("=?");
        if (type == 2) {// 登录态
            // 过滤歌单的用户userAccount
            KGPlayListDao.AccountFilter accountFilter = getUserAccountFilter();
            selection.append(" AND ").append("userAccount").append(" in (" + accountFilter.placeholders + ")");
            selection.append(" AND ").append("kugou_playlists.list_type = 0");
            // 去除每日歌曲推荐歌单
            selection.append(" AND ").append("kugou_playlists.name NOT LIKE \"" + "每日歌曲推荐" + "%\"");
            values = KGPlayListDao.ArgsMerger.mergeArgs(values, accountFilter.accounts);
        } else {// 未登录态
            // The favourites playlist is matched by its name from app resources, so the match
            // follows the current locale.
            String likeName = KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav);// 获取"我喜欢"歌单的本地名字
            selection.append(" AND (").append("create_type").append("=").append(2)
                    .append(" OR ").append("name").append(" = '" + likeName + "'") // 我喜欢歌单
                    .append(" )");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("select ").append(getQueryColumns()).append(" from ").append("kugou_playlists")
                .append(" join ").append("playlistsong")
                .append(" on ").append("kugou_playlists._id = playlistsong.plistid")
                .append(" join ").append("kugou_songs")
                .append(" on ").append("playlistsong.songid = kugou_songs._id")
                .append(" where ").append(selection.toString())
                .append(" order by ").append("playlistsong.addtime").append(" DESC");

        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    SongProviderUris.RAW_QUERY_URI, null, sql.toString(), values, null);
            if (cursor != null) {
                // The loop runs until the cursor has no more rows; rows arrive newest addition
                // first.
                while (cursor.moveToNext() && PersonalFmConstants.pageSize > 0) {
                    String hash = cursor.getString(cursor.getColumnIndexOrThrow("hashValue"));
                    long addTime = cursor.getLong(cursor.getColumnIndexOrThrow("addtime"));
                    long mixId = cursor.getLong(cursor.getColumnIndexOrThrow("mix_id"));
                    int globalIdIndex = cursor.getColumnIndex("global_id");
                    String globalId = globalIdIndex > 0 ? cursor.getString(globalIdIndex) : null;
                    // A row without a hash creates no model.
                    if (TextUtils.isEmpty(hash)) {
                        continue;
                    }
                    // Hash and week are joined with no separator, so hash "abc" in week 12 gives
                    // "abc12". The same song in several playlists in one week therefore becomes
                    // one model.
                    String sourceKey = hash + NewUploadDataModel.weekIndexOf(addTime);
                    if (modelsByKey.containsKey(sourceKey)) {
                        NewUploadDataModel model = modelsByKey.get(sourceKey);
                        // Here playCount counts the playlist entries that fall under this key.
                        model.playCount++;
                        model.updateAddTime(addTime);
                        // The first non-empty global_id seen for a key is kept.
                        if (TextUtils.isEmpty(model.globalId) && !TextUtils.isEmpty(globalId)) {
                            model.globalId = globalId;
                        }
                    } else {
                        NewUploadDataModel model = new NewUploadDataModel();
                        model.setHash(hash);
                        // mixId comes from the first row for this key and is not updated later.
                        model.setMixId(mixId);
                        if (!TextUtils.isEmpty(globalId)) {
                            model.globalId = globalId;
                        }
                        model.setSourceType(1);
                        model.setWeekIndex(NewUploadDataModel.weekIndexOf(addTime));
                        model.updateAddTime(addTime);
                        modelsByKey.put(sourceKey, model);
                    }
                }
            }
        } catch (Exception e) {
            // Errors while reading rows are logged and swallowed, and models built before the
            // error are kept.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released even when reading throws.
                cursor.close();
            }
        }
    }

    /**
     * 为云歌单构造 KGPlayListDao.AccountFilter。
     *
     * @return 过滤歌单的用户userAccount
     */
    public static KGPlayListDao.AccountFilter getUserAccountFilter() {
        // A user id of 0 or less gets a filter built from null.
        if (UserVipHelper.getLoginUserId() <= 0) {
            return new KGPlayListDao.AccountFilter(null);
        }
        UserData data = UserDataUtil.getCurrentUserData();
        List<String> accounts = new ArrayList<String>();
        if (data != null) {
            // Identifiers are collected in order: numeric id, user name, nick name, then hash nick
            // name, each only when present. Duplicates are not removed.
            if (data.getUserId() != 0L) {
                accounts.add(""+ data.getUserId());
            }
            if (!TextUtils.isEmpty(data.getUserName())) {
                accounts.add(data.getUserName());
            }
            if (!TextUtils.isEmpty(data.getNickName())) {
                accounts.add(data.getNickName());
            }
            if (!TextUtils.isEmpty(data.getHashNickName())) {
                accounts.add(data.getHashNickName());
            }
        }
        // When the user data is missing or all its fields are empty, the current user name is
        // used; the list can still end up empty.
        if (accounts.size() == 0) {
            // 无账号信息时退回到当前用户名。
            String userName = UserVipHelper.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                accounts.add(userName);
            }
        }

        return new KGPlayListDao.AccountFilter(accounts);
    }

}
