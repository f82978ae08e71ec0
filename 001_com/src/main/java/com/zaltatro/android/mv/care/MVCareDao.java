/*
 * Local store for a user's followed MVs, held through the app ContentResolver as care-list rows
 * keyed by login user id and video id, plus MV detail rows in the mvinfo table. Each care row
 * carries mv_tag: 0 for a follow added locally and not yet confirmed, 1 once confirmed, and -1 for
 * a follow marked deleted. addMvToCare, deleteMvFromCare, the confirm methods and the delete
 * methods move rows between these states. Adding a follow first makes sure an mvinfo row exists,
 * then inserts or restores the care row. Query methods catch exceptions and return null, 0 or
 * false.
 */
package com.zaltatro.android.mv.care;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.MvCareListColumns;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.database.SongProviderUris;
import com.zaltatro.framework.database.utils.MvInfoContract;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; all methods are static.
 */
public class MVCareDao {


    /**
     * 添加MV关注
     */
    public static long addMvsToCare(long kugouId, ArrayList<MV> mvs) {
        //1、存储mv信息
        int count = saveMvInfo(mvs);

        // saveMvInfo returns -1 for a null or empty list, so care rows are inserted only when
        // there is input and the mvinfo step reported a positive count. If every MV already had an
        // mvinfo row, the count is the list size and insertion goes ahead.
        if (count > 0)
            //2、添加关注
            count = insertCareRows(mvs, kugouId, 1);

        // Returns -1 for empty input, or the mvinfo count if it was not positive, or else the
        // number of care-row results. These rows go in with mv_tag 1, already confirmed.
        return count;
    }

    /**
     * 添加关注记录
     */
    private static int insertCareRows(ArrayList<MV> data, long kugouId, int mvTag) {
        // -1 marks empty input, which is kept apart from a batch that produced 0 results.
        if (data == null || data.size() == 0)
            return -1;

        int insertCount = data.size();

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int i = 0; i < insertCount; i++) {
            MV info = data.get(i);
            Uri uri = MvCareListColumns.mvCareListItemUri;
            ContentValues values = new ContentValues();
            values.put("loginuser_id", kugouId);
            // Keeps a positive add time from the MV; otherwise it uses the current time in
            // seconds, e.g. 12345678 ms becomes 12345.
            values.put("mv_addtime", info.getAddTime() > 0 ? info.getAddTime() : (System.currentTimeMillis() / 1000));
            values.put("video_id", info.getVideoId());
            values.put("mv_tag", mvTag);

            // All inserts are collected into one list so that a single applyBatch call handles
            // them.
            ContentProviderOperation operation = ContentProviderOperation.newInsert(uri).withValues(values).build();
            operations.add(operation);
        }
        // The count is the number of results returned by the batch helper.
        int processCount = BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations).size();
        return processCount;
    }

    /**
     * 存储未缓存的mv信息
     */
    private static int saveMvInfo(ArrayList<MV> data) {
        if (data == null || data.size() == 0)
            return -1;

        // Starts at the input size so that when every MV already has an mvinfo row the method
        // still reports a positive count.
        int processCount = data.size();

        ArrayList<MV> unsavedData = new ArrayList<>();

        for (MV mv : data) {
            // updateMvFilename returns true when an mvinfo row exists and refreshes its file name
            // as a side effect. Any MV without a row, or whose lookup threw, is queued for
            // insertion.
            if (!updateMvFilename(mv))
                unsavedData.add(mv);
        }

        if (unsavedData.size() > 0) {
            ArrayList<ContentProviderOperation> mvOperations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < unsavedData.size(); ++i) {
                ContentValues values = MvDao.toContentValues(unsavedData.get(i));
                ContentProviderOperation operation = ContentProviderOperation.newInsert(MvInfoContract.contentUri).withValues(values).build();
                mvOperations.add(operation);
            }

            // From here on the count covers only the newly inserted rows, not the full input.
            processCount = BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), mvOperations).size();
        }

        return processCount;
    }

    /**
     * 判断mv信息表中是否存在mv
     */
    private static boolean existsMvInfo(int video_id) {

        // For video 42 this builds SELECT 1 FROM mvinfo WHERE videoid=42 LIMIT 1, and the whole
        // statement is sent through the raw-query URI.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT 1");
        sb.append(" FROM ").append("mvinfo");
        sb.append(" WHERE ");
        sb.append("videoid").append("=").append(video_id);
        sb.append(" LIMIT 1");

        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongProviderUris.RAW_QUERY_URI, null, sb.toString(), null, "_id");
            if (cursor == null || cursor.isClosed()) {
                return false;
            }

            // True when the query returned at least one row.
            return cursor.moveToFirst();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, so a failed lookup counts as the MV not existing.
        return false;
    }

    /**
     * Returns whether mvinfo already has a row for the MV's video id, using the same SELECT 1
     * lookup as existsMvInfo. When the row exists and the MV has a non-empty file name, it writes
     * that file name into the row. Any exception, including one from the update after the row was
     * found, returns false.
     */
    private static boolean updateMvFilename(MV mv) {

        if (mv == null)
            return false;

        int videoid = mv.getVideoId();

        boolean hasValue = false;

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT 1");
        sb.append(" FROM ").append("mvinfo");
        sb.append(" WHERE ");
        sb.append("videoid").append("=").append(videoid);
        sb.append(" LIMIT 1");

        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongProviderUris.RAW_QUERY_URI, null, sb.toString(), null, "_id");
            if (cursor == null || cursor.isClosed()) {
                return hasValue;
            }

            hasValue = cursor.moveToFirst();

            if (hasValue && mv != null) {
                ContentValues values = new ContentValues();
                // An empty file name leaves the stored one untouched.
                if (!TextUtils.isEmpty(mv.getFileName())) {
                    values.put("filename", mv.getFileName());

                    String where = "videoid=" + mv.getVideoId();
                    KGCommonApplication.getContext().getContentResolver().update(MvInfoContract.contentUri, values, where, null);
                }
            }
        } catch (Exception ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasValue;
    }

    /**
     * 根据ID找到单条已关注mv记录
     */
    private static MV findCareMv(long kugouId, long videoId) {
        // Matches the care row for this user and video; only the first row in _id order is read.
        String where = "loginuser_id=" + kugouId + " AND video_id=" + videoId;

        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MvCareListColumns.mvCareListItemUri, null, where, null, "_id");
            if (cursor == null || cursor.isClosed()) {
                return null;
            }

            if (cursor.moveToFirst()) {
                return cursorToMv(cursor);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 确认所有未同步完成的mv
     */
    public static int confirmPendingMvs(long kugouId) {
        // Moves every pending (tag 0) follow of the user to confirmed (tag 1) and returns the
        // number of rows changed.
        String where = "loginuser_id = " + kugouId + " AND mv_tag = " + 0;
        ContentValues values = new ContentValues();
        values.put("mv_tag", 1);

        int count = KGCommonApplication.getContext().getContentResolver().update(MvCareListColumns.mvCareListItemUri, values, where, null);
        return count;
    }

    //-------------------------------------  mv标签更新  ----------------------------------------------

    /**
     * 更新mv的标签
     */
    private static int updateMvTag(long kugouId, long videoId, int mvTag) {
        // Sets the tag on the matching row or rows no matter what their current tag is.
        String where = "loginuser_id=" + kugouId + " AND video_id=" + videoId;
        ContentValues values = new ContentValues();
        values.put("mv_tag", mvTag);
        return KGCommonApplication.getContext().getContentResolver().update(MvCareListColumns.mvCareListItemUri, values, where, null);
    }

    /**
     * Lists the user's follows whose mv_tag is 0, each as a new MV with only its video id set.
     * Returns an empty list when no rows match, and null if the cursor is missing or the query
     * throws.
     */
    public static ArrayList<MV> getCareMvs(long kugouId) {
        Cursor cursor = null;
        String where = "loginuser_id=" + kugouId + " AND mv_tag=" + 0;

        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MvCareListColumns.mvCareListItemUri, new String[]{"video_id"}, where, null, null);
            if (cursor == null || cursor.isClosed()) {
                return null;
            }

            ArrayList<MV> result = new ArrayList<MV>();
            // Starting with moveToFirst and testing isAfterLast also covers an empty cursor,
            // because isAfterLast is then already true.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                final int video_id = cursor.getInt(cursor.getColumnIndexOrThrow("video_id"));
                final MV mvInfo = new MV("听-我喜欢-关注的MV");
                mvInfo.setVideoId(video_id);
                result.add(mvInfo);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * mv删除标记的
     */
    public static ArrayList<MV> getDeletedMvs(long kugouId) {
        // Same as getCareMvs but for rows marked deleted (tag -1).
        Cursor cursor = null;
        String where = "loginuser_id=" + kugouId + " AND mv_tag=" + -1;

        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MvCareListColumns.mvCareListItemUri, new String[]{"video_id"}, where, null, null);
            if (cursor == null || cursor.isClosed()) {
                return null;
            }

            ArrayList<MV> result = new ArrayList<>();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                final int video_id = cursor.getInt(cursor.getColumnIndexOrThrow("video_id"));
                final MV mvInfo = new MV("听-我喜欢-关注的MV");
                mvInfo.setVideoId(video_id);
                result.add(mvInfo);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 判断某个mv是否已经关注
     */
    public static int isMvCared(long kugouId, int videoId) {
        // Returns 1 when the user has a care row for the video whose tag is not -1 (pending or
        // confirmed). Returns 0 when there is no row, the row is marked deleted, or the query
        // fails.
        Cursor cursor = null;
        String where = "loginuser_id=" + kugouId + " AND video_id=" + videoId;

        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MvCareListColumns.mvCareListItemUri, new String[]{"mv_tag"}, where, null, null);
            if (cursor == null || cursor.isClosed()) {
                return 0;
            }

            int count = 0;
            if (cursor.moveToFirst()) {
                int tag = cursor.getInt(cursor.getColumnIndex("mv_tag"));
                count = tag != -1 ? 1 : 0;
            }

            return count;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * 添加一条未同步到服务器的mv关注(本地用)
     */
    public static int addMvToCare(long kugouId, MV mvInfo) {
        // The care insert gets a copy of the MV, while the mvinfo insert below uses the caller's
        // object.
        ArrayList<MV> data = new ArrayList<>();
        data.add(mvInfo.copy());

        // Chooses one of three paths: no mvinfo row, an mvinfo row without a care row, or an
        // existing care row.
        int exists_mvinfo = existsMvInfo(mvInfo.getVideoId()) ? 1 : 0;

        if (exists_mvinfo == 0) {
            //mvinfo中不存在, 插入mvinfo表 与 mvcarelist表
            long count = MvDao.insert(mvInfo);

            // The care row is inserted only if the mvinfo insert reported a positive result. New
            // rows get tag 0 as locally pending.
            if (count > 0) {
                count = insertCareRows(data, kugouId, 0);
            }

            // Both insert paths reduce their counts to 1 for success and -1 for failure.
            return count > 0 ? 1 : -1;
        } else {
            //mvinfo中存在, 但需要检查 mvcarelist表是否存在
            MV care_mv = findCareMv(kugouId, data.get(0).getVideoId());

            // No care row yet, so a pending one is inserted without touching mvinfo.
            if (care_mv == null) {
                //mvcarelist表不存在, 插入一条新纪录
                int count = insertCareRows(data, kugouId, 0);
                return count > 0 ? 1 : -1;
            } else {
                //mvcarelist表存在, 则可能是删除后的恢复, 恢复即可
                int tag = care_mv.getMvTag();
                // A row marked deleted is restored to pending (tag 0) and the update's row count
                // is returned.
                if (tag == -1) {
                    //删除标记
                    int count = updateMvTag(kugouId, data.get(0).getVideoId(), 0);
                    return count;
                }
            }
        }

        // Also reached when the follow already exists with tag 0 or 1, so adding it again succeeds
        // without changes.
        return 1;
    }

    //-------------------------------------  标签更新_END  ----------------------------------------------

    /**
     * 删除一条mv关注-本地
     *
     * @return 2->已删除或已删除过, -2->更新失败
     */
    public static int deleteMvFromCare(long kugouId, int videoId) {
        //数据库取出删除标记
        MV care_mv = findCareMv(kugouId, videoId);
        // With no care row there is nothing to delete, which also counts as success (2).
        if (care_mv == null) {
            return 2;
        }

        int tag = care_mv.getMvTag();
        // Only pending or confirmed rows are marked -1. The row stays in the table until
        // deleteMarkedMvs or deleteMvsFromCare removes it.
        if (tag == 0 || tag == 1) {
            //在本地只修改标记
            int count = updateMvTag(kugouId, videoId, -1);
            return count > 0 ? 2 : -2;
        } else {
            // The row is already marked -1 (or has some other tag), so nothing is changed.
            return 2;
        }
    }

    //-------------------------------------  删除mv关注  ----------------------------------------------

    /**
     * 删除某人所有带删除标记的mv关注
     */
    public static int deleteMarkedMvs(long kugouId) {
        // Removes the user's rows marked deleted from the table and returns how many were deleted.
        String where = "loginuser_id = " + kugouId + " AND mv_tag = -1";
        return KGCommonApplication.getContext().getContentResolver().delete(MvCareListColumns.mvCareListItemUri, where, null);
    }

    /**
     * Removes only those rows of the given video ids that are marked deleted. For user 5 and ids
     * [3, 7] it builds loginuser_id=5 AND mv_tag=-1 AND video_id IN (3,7). A null or empty list
     * returns 0 without touching the database.
     */
    public static int deleteMvsFromCare(long kugouId, List<Integer> data) {
        if (data == null || data.size() == 0)
            return 0;

        StringBuilder sb = new StringBuilder();
        sb.append("loginuser_id")
                .append("=")
                .append(kugouId)
                .append(" AND ")
                .append("mv_tag")
                .append("=")
                .append(-1)
                .append(" AND ")
                .append("video_id")
                .append(" IN ")
                .append("(");

        for (int i = 0; i < data.size(); i++) {
            // A comma goes before every id except the first.
            if (i > 0) {
                sb.append(",");
            }

            sb.append(data.get(i));
        }

        sb.append(")");

        return KGCommonApplication.getContext().getContentResolver().delete(MvCareListColumns.mvCareListItemUri, sb.toString(), null);
    }

    /**
     * 确认多条mv mv_tag线上1成功, 线上0同步中
     */
    public static int confirmMvs(long kugouId, List<Integer> data) {
        if (data == null || data.size() == 0)
            return 0;

        // Builds the same id list as deleteMvsFromCare, but this one moves matching pending rows
        // (tag 0) to confirmed (tag 1).
        StringBuilder sb = new StringBuilder();
        sb.append("loginuser_id")
                .append("=")
                .append(kugouId)
                .append(" AND ")
                .append("mv_tag")
                .append("=")
                .append(0)
                .append(" AND ")
                .append("video_id")
                .append(" IN ")
                .append("(");

        for (int i = 0; i < data.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }

            sb.append(data.get(i));
        }
        sb.append(")");

        String where = sb.toString();

        ContentValues values = new ContentValues();
        values.put("mv_tag", 1);
        return KGCommonApplication.getContext().getContentResolver().update(MvCareListColumns.mvCareListItemUri, values, where, null);
    }

    //-------------------------------------  其他  ----------------------------------------------

    /**
     * 获取某人的mv关注数量
     */
    public static int countCareMvs(long kugouId) {
        Cursor cursor = null;

        try {
            // Only the row count is needed, so just _id is selected.
            String[] columns = new String[]{"_id"};
            // Counts follows not marked deleted, so pending and confirmed ones both count. Here
            // the user id is passed as a bound argument.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MvCareListColumns.mvCareListItemUri, columns, "loginuser_id =? AND mv_tag <> -1", new String[]{String.valueOf(kugouId)}, null);
            if (cursor == null || cursor.isClosed()) {
                return 0;
            }

            return cursor.getCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 清除某人的所有mv关注
     */
    public static int clearCareMvs(long kugouId) {
        // Deletes all of the user's care rows whatever their tag; mvinfo rows are left in place.
        return KGCommonApplication.getContext().getContentResolver().delete(MvCareListColumns.mvCareListItemUri, "loginuser_id = ?", new String[]{String.valueOf(kugouId)});
    }

    /**
     * Builds an MV from a care row with only the video id, add time and tag set. The cursor must
     * sit on a row that has those columns, as findCareMv's all-column query does.
     */
    private static MV cursorToMv(final Cursor cursor) {

        final MV mvInfo = new MV("听-我喜欢-关注的MV");
        final int video_id = cursor.getInt(cursor.getColumnIndexOrThrow("video_id"));

        mvInfo.setVideoId(video_id);
        mvInfo.setAddTime(cursor.getLong(cursor.getColumnIndex("mv_addtime")));
        mvInfo.setMvTag(cursor.getInt(cursor.getColumnIndex("mv_tag")));

        return mvInfo;
    }
}
