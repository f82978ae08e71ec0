/*
 * Stores and reads music zone entries through the content resolver. Inserts, updates and deletes
 * use MusicZoneContract.tableUri, while reads use queryUri and pass a whole SQL statement in the
 * selection argument. Insert turns each MusicZoneBean into one row and serializes music, stat and
 * extra user info as JSON text; readMusicZones reverses that mapping for the two paging queries. A
 * row's owner sits in the userid column, while the bean's own userid travels in dynamic_userid.
 * Several methods take the owning id from UserVipHelper.getUserId() at call time instead of from a
 * parameter.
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
import java.util.List;

import org.json.JSONObject;

public class MusicZoneDao {
   public static int insertMusicZones(List<MusicZoneBean> musicZones, long userId) {
      // Returns 0 without touching the provider when the list is empty (as CollectionUtils.isEmpty
      // judges it) or userId is 0.
      if (CollectionUtils.isEmpty((Collection) musicZones) || userId == 0L) {
         return 0;
      }

      ContentValues[] valuesArray = new ContentValues[musicZones.size()];
      int index = 0;

      while(index < valuesArray.length) {
         MusicZoneBean bean = musicZones.get(index);
         valuesArray[index] = new ContentValues();
         valuesArray[index].put("commentid", Long.valueOf(bean.commentid));
         valuesArray[index].put("fileid", Long.valueOf(bean.fileid));
         // The userId parameter marks which account owns the row. The bean's userid goes into
         // dynamic_userid on the next line, and readMusicZones reads dynamic_userid back into
         // bean.userid.
         valuesArray[index].put("userid", Long.valueOf(userId));
         valuesArray[index].put("listid", Integer.valueOf(bean.listid));
         valuesArray[index].put("dynamic_userid", Long.valueOf(bean.userid));
         valuesArray[index].put("sex", Integer.valueOf(bean.sex));
         valuesArray[index].put("dynamic_type", Integer.valueOf(bean.dynamic_type));
         valuesArray[index].put("username", bean.username);
         valuesArray[index].put("userpic", bean.userpic);
         valuesArray[index].put("collect_time", Long.valueOf(bean.collect_time));
         valuesArray[index].put("comment", bean.commentJson);
         // bean.music must be non-null, since toJson is called on it. stat and userExtraInfo go
         // through Gson, which writes a null field as the text null.
         valuesArray[index].put("music", bean.music.toJson().toString());
         valuesArray[index].put("stat", (new Gson()).toJson(bean.stat));
         valuesArray[index].put("user_extra_info", (new Gson()).toJson(bean.userExtraInfo));
         ++index;
      }

      // The result is the row count that bulkInsert reports.
      return KGCommonApplication.getContext().getContentResolver().bulkInsert(MusicZoneContract.tableUri, valuesArray);
   }

   public static int updateUserInfo(long dynamicUserId, int sex, String username, String userpic) {
      // Matches on dynamic_userid alone, so the new profile fields reach that dynamic user's rows
      // under every owning userid. Example: dynamicUserId 42 gives dynamic_userid=42. Returns the
      // number of rows updated.
      String selection = "dynamic_userid=" + dynamicUserId;
      ContentValues values = new ContentValues();
      Integer sexValue = Integer.valueOf(sex);
      values.put("sex", sexValue);
      values.put("username", username);
      values.put("userpic", userpic);
      return KGCommonApplication.getContext().getContentResolver().update(MusicZoneContract.tableUri, values, selection, null);
   }

   public static int updateStat(long dynamicUserId, long fileId, MusicZoneVariableBean stat) {
      // Narrows the update to one entry: dynamicUserId 7 and fileId 100 give "dynamic_userid=7 and
      // fileid=100". As in updateUserInfo, the owning userid is not part of the condition.
      StringBuilder selectionBuilder = (new StringBuilder()).append("dynamic_userid=").append(dynamicUserId).append(" and ");
      StringBuilder fileIdBuilder = selectionBuilder.append("fileid=");
      String selection = fileIdBuilder.append(fileId).toString();
      ContentValues values = new ContentValues();
      String statJson = (new Gson()).toJson(stat);
      values.put("stat", statJson);
      return KGCommonApplication.getContext().getContentResolver().update(MusicZoneContract.tableUri, values, selection, null);
   }

   /**
    * Builds one update operation per stat and applies them all in a single BatchOperationUtil
    * call. An empty list hands over an empty operation list.
    */
   public static void updateStatBatch(List<MusicZoneVariableBean> stats) {
      ContentValues values = new ContentValues();
      ArrayList<ContentProviderOperation> operations = new ArrayList<>();

      for(int i = 0; i < stats.size(); ++i) {
         MusicZoneVariableBean stat = stats.get(i);
         // Unlike updateStat, each condition also pins userid to the current user. The dynamic
         // user comes from stat.owner and the file from stat.fileid.
         String selection = "userid = " + UserVipHelper.getUserId() + " and dynamic_userid=" + stat.owner
               + " and fileid=" + stat.fileid;
         String statJson = (new Gson()).toJson(stat);
         // The same ContentValues instance is reused, and its stat entry is overwritten on each
         // pass before withValues is called.
         values.put("stat", statJson);
         ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(MusicZoneContract.tableUri).withValues(values).withSelection(selection, null);
         operations.add(builder.build());
      }

      BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
   }

   public static int countByUser(long userId) {
      // The whole SELECT goes in the selection argument together with queryUri. The single count
      // column is read at index 0 below.
      String selection = "select count(*) from musiczone where userid=" + userId;
      Cursor cursor = null;
      try {
         cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MusicZoneContract.queryUri, null, selection, null, null);
         // A null cursor and any exception both yield 0, so a caller cannot tell an empty table
         // from a failed query.
         if (cursor == null) {
            return 0;
         }
         cursor.moveToFirst();
         return cursor.getInt(0);
      } catch (Exception e) {
         return 0;
      } finally {
         // Closes the cursor on every path, including the early returns above.
         if (cursor != null) {
            cursor.close();
         }
      }
   }

   public static int deleteOldRecords() {
      // deletes every row of the current user whose fileid is at or below the 501st newest fileid of the current user
      StringBuilder selectionBuilder = (new StringBuilder()).append("userid = ? and fileid <= ");
      // If the user has 500 rows or fewer, the subquery is empty, the comparison is against NULL,
      // and nothing is deleted. Example: with 520 rows, the 501st newest fileid is the cutoff and
      // the 500 newest remain. Only the first of up to 60 returned rows matters. The outer
      // condition also filters on the current userid, so other users' rows are kept.
      String subQuery = "(select fileid from musiczone where userid = " + UserVipHelper.getUserId() + " order by fileid desc limit " + 500 + "," + 60 + ")";
      // The current user id appears twice: concatenated into the subquery, and bound through the
      // single ? in the outer condition. Both come from UserVipHelper at this call. Returns the
      // number of rows deleted.
      StringBuilder fullSelection = selectionBuilder.append(subQuery);
      String selection = fullSelection.toString();
      return KGCommonApplication.getContext().getContentResolver().delete(MusicZoneContract.tableUri, selection,
            new String[]{String.valueOf(UserVipHelper.getUserId())});
   }

   public static int deleteByUser(long userId) {
      // The id becomes its decimal string as the one bound argument; for example, 123 becomes
      // "123" for "userid = ? ".
      StringBuilder userIdBuilder = (new StringBuilder()).append("");
      String userIdArg = userIdBuilder.append(userId).toString();
      String[] selectionArgs = new String[]{userIdArg};
      return KGCommonApplication.getContext().getContentResolver().delete(MusicZoneContract.tableUri, "userid = ? ", selectionArgs);
   }

   public static int deleteByDynamicUser(long dynamicUserId) {
      StringBuilder dynamicUserIdBuilder = (new StringBuilder()).append("");
      String dynamicUserIdArg = dynamicUserIdBuilder.append(dynamicUserId).toString();
      String userIdArg = "" + UserVipHelper.getUserId();
      // The argument order matches the placeholders, dynamic user first and then the current user
      // id. Only the current user's rows for that dynamic user are deleted.
      String[] selectionArgs = new String[]{dynamicUserIdArg, userIdArg};
      return KGCommonApplication.getContext().getContentResolver().delete(MusicZoneContract.tableUri, "dynamic_userid = ? and userid = ? ", selectionArgs);
   }

   public static int deleteByDynamicUsers(List<Long> dynamicUserIds) {
      // An empty list returns 0 before any SQL is built, which keeps buildPlaceholders from being
      // called with 0.
      if (dynamicUserIds.size() < 1) {
         return 0;
      }

      String placeholders = buildPlaceholders(dynamicUserIds.size());
      // The current user id is concatenated into the condition, while each dynamic user id is
      // bound to its own ? placeholder.
      String selection = "userid = " + UserVipHelper.getUserId() + " and dynamic_userid in ( " + placeholders + ")";
      String joinedIds = "";

      for(int i = 0; i < dynamicUserIds.size(); ++i) {
         joinedIds = joinedIds + dynamicUserIds.get(i).toString() + ",";
      }

      // Builds the argument array by joining and then splitting. Ids 5 and 9 give "5,9,", which is
      // trimmed to "5,9" and split into {"5","9"}, matching "?,?". A single id 5 gives "5,"
      // trimmed to "5".
      String trimmedIds = joinedIds.length() > 1 ? joinedIds.substring(0, joinedIds.length() - 1) : joinedIds;
      return KGCommonApplication.getContext().getContentResolver().delete(MusicZoneContract.tableUri, selection, trimmedIds.split(","));
   }

   private static String buildPlaceholders(int count) {
      // count*2-1 is the exact output length: count 3 gives "?,?,?", 5 characters. count must be
      // at least 1, because 0 gives a negative capacity, which StringBuilder rejects.
      StringBuilder builder = new StringBuilder(count * 2 - 1);
      builder.append("?");

      for(int i = 1; i < count; ++i) {
         builder.append(",?");
      }

      return builder.toString();
   }

   public static List<MusicZoneBean> queryNewerThan(int limit, long fileId) {
      // Selects the current user's rows with fileid strictly above fileId, largest fileid first,
      // capped at limit. Example: fileId 100 and limit 20 return up to 20 rows with fileid 101 or
      // higher.
      String selection = "select * from musiczone where userid=" + UserVipHelper.getUserId() + " and fileid>"
            + fileId + " order by fileid desc limit " + limit;
      List<MusicZoneBean> musicZones = new ArrayList<>();
      Cursor cursor = null;
      try {
         cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MusicZoneContract.queryUri, null, selection, null, null);
         // Any exception, including a null cursor or one unreadable row, returns the empty list
         // made above. The assignment happens only after every row has been read.
         musicZones = readMusicZones(cursor);
      } catch (Exception e) {
         return musicZones;
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      return musicZones;
   }

   public static List<MusicZoneBean> queryOlderThan(int limit, long fileId) {
      StringBuilder queryBuilder = (new StringBuilder()).append("select * from musiczone where userid=");
      StringBuilder userIdBuilder = queryBuilder.append(UserVipHelper.getUserId()).append(" and fileid<");
      // Same query shape as queryNewerThan but with fileid below fileId. Example: fileId 100 and
      // limit 20 return up to 20 rows from fileid 99 downward, so the smallest fileid of one page
      // fetches the next older page.
      String queryPrefix = userIdBuilder.append(fileId).append(" order by fileid desc limit ").toString();
      StringBuilder limitBuilder = (new StringBuilder()).append(queryPrefix);
      String selection = limitBuilder.append(limit).toString();
      List<MusicZoneBean> musicZones = new ArrayList<>();
      Cursor cursor = null;
      try {
         cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MusicZoneContract.queryUri, null, selection, null, null);
         musicZones = readMusicZones(cursor);
      } catch (Exception e) {
         return musicZones;
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      return musicZones;
   }

   private static List<MusicZoneBean> readMusicZones(Cursor cursor) throws Exception {
      ArrayList<MusicZoneBean> musicZones = new ArrayList<>();
      // On an empty cursor, moveToFirst leaves the position past the end, so the loop does not run
      // and an empty list comes back.
      cursor.moveToFirst();

      while(!cursor.isAfterLast()) {
         MusicZoneBean bean = new MusicZoneBean();
         // Column indexes are looked up by name on each row. A missing column makes
         // getColumnIndexOrThrow throw, and the exception ends the whole read.
         int commentIdIndex = cursor.getColumnIndexOrThrow("commentid");
         long commentId = cursor.getLong(commentIdIndex);
         bean.commentid = commentId;
         int fileIdIndex = cursor.getColumnIndexOrThrow("fileid");
         long fileId = cursor.getLong(fileIdIndex);
         bean.fileid = fileId;
         int dynamicUserIdIndex = cursor.getColumnIndexOrThrow("dynamic_userid");
         long dynamicUserId = cursor.getLong(dynamicUserIdIndex);
         // dynamic_userid is read back into bean.userid, reversing the insert mapping. The owning
         // userid column is not read.
         bean.userid = dynamicUserId;
         int listIdIndex = cursor.getColumnIndexOrThrow("listid");
         int listId = cursor.getInt(listIdIndex);
         bean.listid = listId;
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
         int commentIndex = cursor.getColumnIndexOrThrow("comment");
         String comment = cursor.getString(commentIndex);
         // The stored comment text is handed to bean.parseComment instead of being assigned
         // directly.
         bean.parseComment(comment);
         int musicIndex = cursor.getColumnIndexOrThrow("music");
         String musicJson = cursor.getString(musicIndex);
         // A music value that is not valid JSON throws here, which ends the whole read instead of
         // skipping the row.
         JSONObject musicObject = new JSONObject(musicJson);
         KGMusic music = KGMusic.fromJson(musicObject);
         bean.music = music;
         int statIndex = cursor.getColumnIndexOrThrow("stat");
         String statJson = cursor.getString(statIndex);
         Gson statGson = new Gson();
         MusicZoneVariableBean stat = statGson.fromJson(statJson, MusicZoneVariableBean.class);
         bean.stat = stat;
         int extraInfoIndex = cursor.getColumnIndexOrThrow("user_extra_info");
         String extraInfoJson = cursor.getString(extraInfoIndex);
         Gson extraInfoGson = new Gson();
         MusicZoneUserExtraInfo extraInfo = extraInfoGson.fromJson(extraInfoJson, MusicZoneUserExtraInfo.class);
         bean.userExtraInfo = extraInfo;
         musicZones.add(bean);
         cursor.moveToNext();
      }

      return musicZones;
   }
}
