package com.zaltatro.android.mv.fav;

import android.database.Cursor;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.care.MVCareDao;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.MvCareListColumns;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.framework.database.SongProviderUris;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's favourite MVs as stored on this device: the rows of mv_care_list not marked deleted,
 * joined with their mvinfo rows (MvCareListColumns.mvCareJoinColumns).
 */
public class MvUtils {

    /** How many MVs the user follows (pending and confirmed rows). */
    public static int getFavMvCount(long userId) {
        return MVCareDao.countCareMvs(userId);
    }

    /** The user's favourite MVs with their info, newest first. */
    public static ArrayList<MV> getFavMvs(long userId) {
        return queryFavMvs("mv_care_list.loginuser_id = ? AND mv_care_list.mv_tag <> -1",
                new String[]{String.valueOf(userId)});
    }

    /** One favourite MV of the user by its video id (MV.getMvId); null when it isn't followed. */
    public static MV getFavMv(long userId, long mvId) {
        ArrayList<MV> list = queryFavMvs("mv_care_list.loginuser_id = ? AND mv_care_list.mv_tag <> -1"
                + " AND mv_care_list.video_id = ?", new String[]{String.valueOf(userId), String.valueOf(mvId)});
        return list.isEmpty() ? null : list.get(0);
    }

    private static ArrayList<MV> queryFavMvs(String where, String[] args) {
        ArrayList<MV> result = new ArrayList<>();
        String sql = "SELECT " + MvCareListColumns.mvCareJoinColumns + " FROM mv_care_list JOIN mvinfo"
                + " ON mvinfo.videoid = mv_care_list.video_id WHERE " + where
                + " ORDER BY mv_care_list.mv_addtime DESC";
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    SongProviderUris.RAW_QUERY_URI, null, sql, args, null);
            if (cursor == null) {
                return result;
            }
            // The collect time is read before cursorToMvList walks (and closes) the cursor.
            List<Long> addTimes = new ArrayList<>();
            while (cursor.moveToNext()) {
                addTimes.add(cursor.getLong(cursor.getColumnIndexOrThrow("mv_addtime")));
            }
            cursor.moveToPosition(-1);
            List<MV> mvs = MvDao.cursorToMvList(cursor);
            if (mvs != null) {
                for (int i = 0; i < mvs.size(); i++) {
                    MV mv = mvs.get(i);
                    if (i < addTimes.size()) {
                        mv.setAddTime(addTimes.get(i));
                    }
                    result.add(mv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
