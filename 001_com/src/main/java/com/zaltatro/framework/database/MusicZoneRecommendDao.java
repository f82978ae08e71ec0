/*
 * Stores and reads recommended music zone entries through the content resolver. Writes use
 * MusicZoneRecommendContract.tableUri, and reads use queryUri with a full SQL statement in the
 * selection argument. It follows MusicZoneDao's pattern but keeps recommendation fields:
 * recommend_offset, follow_type, similar and origin_music_Hash, with no comment, commentid or
 * listid columns. Music, stat and extra user info are stored as JSON text and parsed back by
 * readRecommendations for the two paging queries. The batch methods collect
 * ContentProviderOperations and hand them to BatchOperationUtil in one call.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserExtraInfo;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MusicZoneRecommendDao {
   public static int insertRecommendations(List<MusicZoneBean> recommendations, long userId) {
      // Only an empty list short-circuits here; unlike insertMusicZones, a userId of 0 is still
      // written into every row.
      if (CollectionUtils.isEmpty((Collection) recommendations)) {
         return 0;
      }

      ContentValues[] valuesArray = new ContentValues[recommendations.size()];
      int index = 0;

      while(index < valuesArray.length) {
         MusicZoneBean bean = recommendations.get(index);
         valuesArray[index] = new ContentValues();
         valuesArray[index].put("fileid", Long.valueOf(bean.fileid));
         valuesArray[index].put("userid", Long.valueOf(userId));
         // The bean's userid goes into dynamic_userid, while the parameter owns the row through
         // userid. readRecommendations reads dynamic_userid back into bean.userid.
         valuesArray[index].put("dynamic_userid", Long.valueOf(bean.userid));
         valuesArray[index].put("sex", Integer.valueOf(bean.sex));
         valuesArray[index].put("dynamic_type", Integer.valueOf(bean.dynamic_type));
         valuesArray[index].put("username", bean.username);
         valuesArray[index].put("userpic", bean.userpic);
         valuesArray[index].put("collect_time", Long.valueOf(bean.collect_time));
         // bean.music must be non-null because toJson is called on it. A null stat or
         // userExtraInfo is written by Gson as the text null.
         valuesArray[index].put("music", bean.music.toJson().toString());
         // bean.offset is stored as recommend_offset and read back into bean.offset.
         valuesArray[index].put("recommend_offset", Long.valueOf(bean.offset));
         valuesArray[index].put("stat", (new Gson()).toJson(bean.stat));
         valuesArray[index].put("follow_type", Integer.valueOf(bean.followType));
         valuesArray[index].put("similar", bean.similar);
         valuesArray[index].put("user_extra_info", (new Gson()).toJson(bean.userExtraInfo));
         valuesArray[index].put("origin_music_Hash", bean.originMusicHash);
         ++index;
      }

      // Returns the row count that bulkInsert reports.
      return KGCommonApplication.getContext().getContentResolver().bulkInsert(MusicZoneRecommendContract.tableUri, valuesArray);
   }

   public static int updateUserInfo(long dynamicUserId, int sex, String username, String userpic) {
      // Matches on dynamic_userid alone, so rows under every owning userid get the new profile
      // fields. Returns the number of rows updated.
      String selection = "dynamic_userid=" + dynamicUserId;
      ContentValues values = new ContentValues();
      Integer sexValue = Integer.valueOf(sex);
      values.put("sex", sexValue);
      values.put("username", username);
      values.put("userpic", userpic);
      return KGCommonApplication.getContext().getContentResolver().update(MusicZoneRecommendContract.tableUri, values, selection, null);
   }

   public static int updateStat(long dynamicUserId, long fileId, MusicZoneVariableBean stat) {
      // dynamicUserId 7 and fileId 100 give "dynamic_userid=7 and fileid=100"; the condition has
      // no userid term.
      StringBuilder selectionBuilder = (new StringBuilder()).append("dynamic_userid=").append(dynamicUserId).append(" and ");
      StringBuilder fileIdBuilder = selectionBuilder.append("fileid=");
      String selection = fileIdBuilder.append(fileId).toString();
      ContentValues values = new ContentValues();
      String statJson = (new Gson()).toJson(stat);
      values.put("stat", statJson);
      return KGCommonApplication.getContext().getContentResolver().update(MusicZoneRecommendContract.tableUri, values, selection, null);
   }

   public static void updateStatBatch(List<MusicZoneVariableBean> stats) {
      ContentValues values = new ContentValues();
      ArrayList<ContentProviderOperation> operations = new ArrayList<>();

      for(int i = 0; i < stats.size(); ++i) {
         MusicZoneVariableBean stat = stats.get(i);
         // Each condition pins userid to the current user, taking the dynamic user from stat.owner
         // and the file from stat.fileid.
         String selection = "userid = " + UserVipHelper.getUserId() + " and dynamic_userid=" + stat.owner
               + " and fileid=" + stat.fileid;
         String statJson = (new Gson()).toJson(stat);
         values.put("stat", statJson);
         ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(MusicZoneRecommendContract.tableUri).withValues(values).withSelection(selection, null);
         operations.add(builder.build());
      }

      // All operations go to BatchOperationUtil in one call; an empty stats list passes an empty
      // operation list.
      BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
   }

   public static int countByUser(long userId) {
      // The whole SELECT travels in the selection argument with queryUri, and index 0 below reads
      // the count.
      String selection = "select count(*) from musiczone_recommend where userid=" + userId;
      Cursor cursor = null;
      try {
         cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MusicZoneRecommendContract.queryUri, null, selection, null, null);
         // A null cursor and any exception both yield 0, indistinguishable from an empty table.
         if (cursor == null) {
            return 0;
         }
         cursor.moveToFirst();
         return cursor.getInt(0);
      } catch (Exception e) {
         return 0;
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
   }

   public static int deleteOldRecords() {
      // deletes every row of the current user whose fileid is at or below the 501st newest fileid of the current user
      StringBuilder selectionBuilder = (new StringBuilder()).append("userid = ? and fileid <= ");
      // If the user has 500 rows or fewer, the subquery is empty, the comparison is against NULL,
      // and nothing is deleted. Example: with 520 rows, the 500 newest remain. The outer condition
      // is also limited to the current user, so other users' rows are left alone.
      String subQuery = "(select fileid from musiczone_recommend where userid = " + UserVipHelper.getUserId() + " order by fileid desc limit " + 500 + "," + 60 + ")";
      // The current user id is used twice: concatenated into the subquery and bound to the outer
      // ?. Returns the number of rows deleted.
      StringBuilder fullSelection = selectionBuilder.append(subQuery);
      String selection = fullSelection.toString();
      return KGCommonApplication.getContext().getContentResolver().delete(MusicZoneRecommendContract.tableUri, selection,
            new String[]{String.valueOf(UserVipHelper.getUserId())});
   }

   public static int deleteByUser(long userId) {
      StringBuilder userIdBuilder = (new StringBuilder()).append("");
      String userIdArg = userIdBuilder.append(userId).toString();
      // The id's decimal string is the only bound argument; for example, 123 becomes "123".
      String[] selectionArgs = new String[]{userIdArg};
      return KGCommonApplication.getContext().getContentResolver().delete(MusicZoneRecommendContract.tableUri, "userid = ? ", selectionArgs);
   }

   public static int deleteByDynamicUserAndFile(long dynamicUserId, long fileId) {
      StringBuilder dynamicUserIdBuilder = (new StringBuilder()).append("");
      String dynamicUserIdArg = dynamicUserIdBuilder.append(dynamicUserId).toString();
      String userIdArg = "" + UserVipHelper.getUserId();
      // The three arguments follow the placeholder order: dynamic user, current user, then file
      // id. Only the current user's rows for that dynamic user and file are deleted.
      String[] selectionArgs = new String[]{dynamicUserIdArg, userIdArg, String.valueOf(fileId)};
      return KGCommonApplication.getContext().getContentResolver().delete(MusicZoneRecommendContract.tableUri, "dynamic_userid = ? and userid = ? and fileid=?", selectionArgs);
   }

   public static List<MusicZoneBean> queryNewerThan(int limit, long fileId) {
      // Selects the current user's rows with fileid above fileId, largest first, at most limit
      // rows. Example: fileId 100 and limit 20 return up to 20 rows from fileid 101 up.
      String selection = "select * from musiczone_recommend where userid=" + UserVipHelper.getUserId()
            + " and fileid>" + fileId + " order by fileid desc limit " + limit;
      List<MusicZoneBean> recommendations = new ArrayList<>();
      Cursor cursor = null;
      try {
         cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MusicZoneRecommendContract.queryUri, null, selection, null, null);
         // Any exception, including a null cursor or one bad row, returns the empty list, since
         // the assignment runs only after every row is read.
         recommendations = readRecommendations(cursor);
      } catch (Exception e) {
         return recommendations;
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      return recommendations;
   }

   public static List<MusicZoneBean> queryOlderThan(int limit, long fileId) {
      StringBuilder queryBuilder = (new StringBuilder()).append("select * from musiczone_recommend where userid=");
      StringBuilder userIdBuilder = queryBuilder.append(UserVipHelper.getUserId()).append(" and fileid<");
      // Mirrors queryNewerThan with fileid below fileId, so passing the smallest fileid of one
      // page fetches the next older page.
      String queryPrefix = userIdBuilder.append(fileId).append(" order by fileid desc limit ").toString();
      StringBuilder limitBuilder = (new StringBuilder()).append(queryPrefix);
      String selection = limitBuilder.append(limit).toString();
      List<MusicZoneBean> recommendations = new ArrayList<>();
      Cursor cursor = null;
      try {
         cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MusicZoneRecommendContract.queryUri, null, selection, null, null);
         recommendations = readRecommendations(cursor);
      } catch (Exception e) {
         return recommendations;
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      return recommendations;
   }

   private static List<MusicZoneBean> readRecommendations(Cursor cursor) throws Exception {
      ArrayList<MusicZoneBean> recommendations = new ArrayList<>();
      // On an empty cursor, moveToFirst leaves it past the end, so the loop is skipped and an
      // empty list is returned.
      cursor.moveToFirst();

      while(!cursor.isAfterLast()) {
         MusicZoneBean bean = new MusicZoneBean();
         // Indexes are looked up by name on each row; a missing column throws and ends the read.
         int fileIdIndex = cursor.getColumnIndexOrThrow("fileid");
         long fileId = cursor.getLong(fileIdIndex);
         bean.fileid = fileId;
         int dynamicUserIdIndex = cursor.getColumnIndexOrThrow("dynamic_userid");
         long dynamicUserId = cursor.getLong(dynamicUserIdIndex);
         bean.userid = dynamicUserId;
         int sexIndex = cursor.getColumnIndexOrThrow("sex");
         int sex = cursor.getInt(sexIndex);
         bean.sex = sex;
         int dynamicTypeIndex = cursor.getColumnIndexOrThrow("dynamic_type");
         int dynamicType = cursor.getInt(dynamicTypeIndex);
         bean.dynamic_type = dynamicType;
         int usernameIndex = cursor.getColumnIndexOrThrow("username");
         String username = cursor.getString(usernameIndex);
         bean.username = username;
         int userpicIndex = cursor.getColumnIndexOrThrow("userpic");
         String userpic = cursor.getString(userpicIndex);
         bean.userpic = userpic;
         int collectTimeIndex = cursor.getColumnIndexOrThrow("collect_time");
         long collectTime = cursor.getLong(collectTimeIndex);
         bean.collect_time = collectTime;
         int musicIndex = cursor.getColumnIndexOrThrow("music");
         String musicJson = cursor.getString(musicIndex);
         // Invalid music JSON throws here and ends the read instead of skipping the row.
         JSONObject musicObject = new JSONObject(musicJson);
         KGMusic music = KGMusic.fromJson(musicObject);
         bean.music = music;
         int offsetIndex = cursor.getColumnIndexOrThrow("recommend_offset");
         long offset = cursor.getLong(offsetIndex);
         bean.offset = offset;
         int statIndex = cursor.getColumnIndexOrThrow("stat");
         String statJson = cursor.getString(statIndex);
         Gson statGson = new Gson();
         MusicZoneVariableBean stat = statGson.fromJson(statJson, MusicZoneVariableBean.class);
         bean.stat = stat;
         int similarIndex = cursor.getColumnIndexOrThrow("similar");
         String similar = cursor.getString(similarIndex);
         bean.similar = similar;
         int followTypeIndex = cursor.getColumnIndexOrThrow("follow_type");
         int followType = cursor.getInt(followTypeIndex);
         bean.followType = followType;
         int extraInfoIndex = cursor.getColumnIndexOrThrow("user_extra_info");
         String extraInfoJson = cursor.getString(extraInfoIndex);
         Gson extraInfoGson = new Gson();
         MusicZoneUserExtraInfo extraInfo = extraInfoGson.fromJson(extraInfoJson, MusicZoneUserExtraInfo.class);
         bean.userExtraInfo = extraInfo;
         // The column name origin_music_Hash, with its capital H, matches the key used on insert.
         int originHashIndex = cursor.getColumnIndexOrThrow("origin_music_Hash");
         String originHash = cursor.getString(originHashIndex);
         bean.originMusicHash = originHash;
         recommendations.add(bean);
         cursor.moveToNext();
      }

      return recommendations;
   }

   public static void updateFollowTypes(HashMap<Long, Integer> followTypes) {
      // Iterates a copy filled by putAll, so the loop walks that copy instead of the caller's map.
      HashMap<Long, Integer> followTypesCopy = new HashMap<>();
      followTypesCopy.putAll(followTypes);
      Iterator<Map.Entry<Long, Integer>> iterator = followTypesCopy.entrySet().iterator();
      // One ContentValues is reused, and its follow_type entry is overwritten on each pass before
      // withValues.
      ContentValues values = new ContentValues();
      ArrayList<ContentProviderOperation> operations = new ArrayList<>();

      while(iterator.hasNext()) {
         Map.Entry<Long, Integer> entry = iterator.next();
         // Entries keyed 0 are skipped, so no operation is built for dynamic user 0.
         if (entry != null && entry.getKey().longValue() != 0L) {
            long dynamicUserId = entry.getKey();
            int followType = entry.getValue();
            // Each operation sets follow_type on the current user's rows for one dynamic user.
            // Example: {42=1} sets follow_type 1 where dynamic_userid=42 and userid is the current
            // user.
            String selection = "dynamic_userid=" + dynamicUserId + " and userid = " + UserVipHelper.getUserId();
            values.put("follow_type", Integer.valueOf(followType));
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(MusicZoneRecommendContract.tableUri).withValues(values).withSelection(selection, null);
            operations.add(builder.build());
         }
      }

      // All collected operations are applied in one call; an empty map, or one whose only key is
      // 0, passes an empty list.
      BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
   }
}
