/*
 * Serves four statistics tables (play records, application focus, download profile and crash log)
 * from one SQLite database through the content provider calls. Each incoming URI is turned into a
 * numeric code by uriMatcher3, and getType, query, insert, delete and update switch on that code
 * to pick the table. For item codes they also add an _id condition taken from the last path
 * segment. onCreate(Context) has to run before any other call, because it stores the context and
 * builds dbHelper3, which every other method uses. Writes call notifyChange, and queries register
 * the request URI on the returned cursor so observers can reload.
 */
package com.zaltatro.framework.database;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contract.ProviderContract;

public class KugouStatisticalProvider extends KugouMusicProvider {

    /**
     * Codes without # cover a whole table; codes with /# cover a single row whose id is the last
     * path segment. The same numbers are repeated literally in getType, query, insert, delete
     * and update, so each code must be handled in all of them.
     */
    public static final UriMatcher uriMatcher3 = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Play records use 17 for the table and 18 for one row; the other tables pair their codes
        // the same way (42/43, 50/51, 44/45).
        uriMatcher3.addURI("com.zaltatro.viper.provider", "playrecords", 17);
        uriMatcher3.addURI("com.zaltatro.viper.provider", "playrecords/#", 18);
        uriMatcher3.addURI("com.zaltatro.viper.provider", "applicationfocus", 42);
        uriMatcher3.addURI("com.zaltatro.viper.provider", "applicationfocus/#", 43);

        //崩溃信息
        uriMatcher3.addURI("com.zaltatro.viper.provider", "crashlog", 50);
        uriMatcher3.addURI("com.zaltatro.viper.provider", "crashlog/#", 51);
        uriMatcher3.addURI("com.zaltatro.viper.provider", "statisticaldownloadprofile", 44);
        uriMatcher3.addURI("com.zaltatro.viper.provider", "statisticaldownloadprofile/#", 45);
    }

    /**
     * Both values are passed to SQLiteOpenHelper, which calls onCreate for a new file and
     * onUpgrade when the stored version is lower than 4. Raising the version needs a new case
     * appended at the end of the onUpgrade switch.
     */
    private static String databaseName = "kugou_music_statistical.db";
    private static int databaseVersion = 4;
    /**
     * Null until onCreate(Context) runs; currentContext() and every notify call depend on it being
     * set.
     */
    private Context context22;
    /**
     * Rebuilt on each onCreate(Context) call and shared by query, insert, delete and update.
     * Constructing it does not open the database; that happens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    protected DatabaseHelper dbHelper3;

    public class DatabaseHelper extends SQLiteOpenHelper {

    	private Context context;
    	
        public DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Runs only when the database file does not exist yet, so it must create every table
        	// at the current version itself. onUpgrade is not called afterwards for that file, and
        	// its table definitions must stay identical to these.
        	if(DebugLog.isDebug) DebugLog.e("vz::KugouStatisticalProvider::DatabaseHelper", "onCreate");
        	
            //播放记录表
            StringBuffer createSql = new StringBuffer();
            createSql.append("CREATE TABLE IF NOT EXISTS kugou_play_record (");
            // An INTEGER PRIMARY KEY column is SQLite's rowid, so the id returned by db.insert is
            // this value, and insert() appends it to the URI it returns.
            createSql.append("_id INTEGER PRIMARY KEY,");
            createSql.append("audioid INTEGER,");
            createSql.append("type INTEGER,");
            createSql.append("position INTEGER,");
            createSql.append("duration INTEGER,");
            createSql.append("ext1 TEXT,");
            createSql.append("ext2 TEXT,");
            createSql.append("ext3 TEXT,");
            createSql.append("add_date INTEGER,");
            createSql.append("modified_date INTEGER");
            createSql.append(");");

            db.execSQL(createSql.toString());

            //应用焦点
            createSql = new StringBuffer();
            createSql.append("CREATE TABLE IF NOT EXISTS kugou_application_focus_portion (");
            createSql.append("_id INTEGER PRIMARY KEY,");
            createSql.append("_type INTEGER,");
            createSql.append("visibility INTEGER,");
            createSql.append("play_status INTEGER,");
            createSql.append("_from INTEGER,");
            createSql.append("is_next INTEGER,");
            // BIGINT gets INTEGER affinity in SQLite, so this stores the same 64-bit values as the
            // other INTEGER columns.
            createSql.append("elapse_time BIGINT,");
            createSql.append("add_date INTEGER,");
            createSql.append("modified_date INTEGER");
            createSql.append(");");

            db.execSQL(createSql.toString());
            
          //统计下载表
          createSql = new StringBuffer();
          createSql.append("CREATE TABLE IF NOT EXISTS kugou_statistical_download_profile (");
          createSql.append("_id INTEGER PRIMARY KEY,");
          createSql.append("filekey TEXT,");
          createSql.append("mediasource INTEGER,");
          createSql.append("ext1 TEXT,");
          createSql.append("ext2 TEXT,");
          createSql.append("ext3 TEXT,");
          createSql.append("add_date INTEGER,");
          createSql.append("modified_date INTEGER");
          createSql.append(");");
          
          db.execSQL(createSql.toString());

            //崩溃表
            createSql = new StringBuffer();
            createSql.append("CREATE TABLE IF NOT EXISTS kg_crash_log_table (");
            // AUTOINCREMENT means ids of deleted crash rows are never handed out again. In the
            // other tables, a deleted highest id can be reused.
            createSql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
            createSql.append("_exception_info TEXT, ");
            createSql.append("_class_name TEXT, ");
            createSql.append("_crash_time TEXT, ");
            createSql.append("_value1 TEXT, ");
            createSql.append("_value2 TEXT, ");
            createSql.append("_value3 TEXT, ");
            createSql.append("_crash_type INTEGER, ");
            createSql.append("add_date INTEGER,");
            createSql.append("modified_date INTEGER, ");
            createSql.append("_ndk_name TEXT, ");
            createSql.append("_num_try_send INTEGER, ");
            createSql.append("_status_send INTEGER ");
            createSql.append(");");
            
            db.execSQL(createSql.toString());

        }
        
        /**
         * Leaving this empty replaces the framework default, which throws on a downgrade. A file
         * with a version above 4 then opens with its schema left unchanged.
         */
        @Override
        @SuppressLint("Override")
        public void onDowngrade(SQLiteDatabase db, int oldVersion,
        		int newVersion) {}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            StringBuffer createSql;
            // The cases have no break, so each one falls through to the later steps. With
            // oldVersion 1 or 2, both the crash table and the download table are created; with 3,
            // only the download table is. Because both use IF NOT EXISTS, creating a table that is
            // already present does nothing.
            switch (oldVersion) {
            case 1:
            case 2:
                //crash log
                createSql = new StringBuffer();
                createSql.append("CREATE TABLE IF NOT EXISTS kg_crash_log_table (");
                createSql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
                createSql.append("_exception_info TEXT, ");
                createSql.append("_class_name TEXT, ");
                createSql.append("_crash_time TEXT, ");
                createSql.append("_value1 TEXT, ");
                createSql.append("_value2 TEXT, ");
                createSql.append("_value3 TEXT, ");
                createSql.append("_crash_type INTEGER, ");
                createSql.append("add_date INTEGER,");
                createSql.append("modified_date INTEGER, ");
                createSql.append("_ndk_name TEXT, ");
                createSql.append("_num_try_send INTEGER, ");
                createSql.append("_status_send INTEGER ");
                createSql.append(");");
                
                db.execSQL(createSql.toString());
            case 3:
            	
            	//统计下载表
	            createSql = new StringBuffer();
	            createSql.append("CREATE TABLE IF NOT EXISTS kugou_statistical_download_profile (");
	            createSql.append("_id INTEGER PRIMARY KEY,");
	            createSql.append("filekey TEXT,");
	            createSql.append("mediasource INTEGER,");
	            createSql.append("ext1 TEXT,");
	            createSql.append("ext2 TEXT,");
	            createSql.append("ext3 TEXT,");
	            createSql.append("add_date INTEGER,");
	            createSql.append("modified_date INTEGER");
	            createSql.append(");");
	            
	            db.execSQL(createSql.toString());
            }
        }
        
    }

    private Context currentContext() {
        return context22;
    }

    @Override
    public String getType(Uri uri) {
        // Codes 18, 43, 45 and 51 give item ("cursor.item") types and the rest give directory
        // types. A URI that no pattern matches gives -1 and throws.
        switch (uriMatcher3.match(uri)) {
            case 17 :
                return "vnd.android.cursor.dir/kugoustatistical.playrecord";
            case 18 :
                return "vnd.android.cursor.item/kugoustatistical.playrecord";
            case 42 :
                return "vnd.android.cursor.dir/kugoustatistical.applicationfocus";
            case 43 :
                return "vnd.android.cursor.item/kugoustatistical.applicationfocus";
            case 44:
            	return "vnd.android.cursor.dir/kugoustatistical.statisticaldownloadprofile";
            case 45:
            	return "vnd.android.cursor.item/kugoustatistical.statisticaldownloadprofile";
            case 50 :
            	return "vnd.android.cursor.dir/kugoustatistical.crashlog";
            case 51 :
            	return "vnd.android.cursor.item/kugoustatistical.crashlog";
            default:
                throw new IllegalArgumentException("getType() Unknown Uri: " + uri);
        }
    }

    @Override
    public boolean onCreate(Context context) {
        context22 = context;
        dbHelper3 = new DatabaseHelper(currentContext());
        // A constructor never returns null, so this always yields true once the helper is built.
        return (dbHelper3 == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = "";
        int matchID = uriMatcher3.match(uri);
        switch (matchID) {
            case 17 :
                table = "kugou_play_record";
                // When the caller gives no order, rows are sorted by _id for play records and
                // crash logs and by add_date for focus and download rows. Any non-empty sortOrder
                // from the caller is passed through unchanged.
                sortOrder = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                break;
            case 18 :
                table = "kugou_play_record";
                // The row id is appended to any caller selection, e.g. playrecords/7 with "type=1"
                // gives "(type=1) AND _id=7". The # pattern guarantees parseId sees digits.
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : "(" + selection + ") AND _id=" + ContentUris.parseId(uri);
                sortOrder = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                break;
            case 42 :
                table = "kugou_application_focus_portion";
                sortOrder = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                break;
            case 43 :
                table = "kugou_application_focus_portion";
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : "(" + selection + ") AND _id=" + ContentUris.parseId(uri);
                sortOrder = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                break;
                
            case 44:
            	 table = "kugou_statistical_download_profile";
                 sortOrder = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
            	break;
            case 45:
            	table = "kugou_statistical_download_profile";
            	selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                 : "(" + selection + ") AND _id=" + ContentUris.parseId(uri);
            	sortOrder = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
            	break;
            case 50 :
            	table = "kg_crash_log_table";
                sortOrder = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                DebugLog.e("vz::KugouStatisticalProvider::query", "CRASH_LOG orderBy "+sortOrder+"; table "+table);
            	break;
            case 51 :
            	table = "kg_crash_log_table";
            	selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                 : "(" + selection + ") AND _id=" + ContentUris.parseId(uri);
            	sortOrder = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
            	DebugLog.e("vz::KugouStatisticalProvider::query", "CRASH_LOG_ID orderBy "+sortOrder+"; table "+table);
            	break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri + " matcher" + matchID);
        }

        // A read-only handle is enough here; the query below is the only database access in this
        // method.
        SQLiteDatabase db = dbHelper3.getReadableDatabase();
       
        // No GROUP BY or HAVING is used. selectionArgs bind only to placeholders in the caller's
        // part of selection, because the appended _id value is written into the text as a literal
        // number.
        Cursor c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);

        // The cursor watches the URI it was queried with, so a later notifyChange on that URI, or
        // on an item URI below it, tells the cursor holder that the data changed.
        c.setNotificationUri(currentContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Item codes 18 and 51 and unmatched URIs fail this test and reach the throw at the end.
        // Code 43 or 45 passes but still writes nothing.
        if (uriMatcher3.match(uri) == 17
                || uriMatcher3.match(uri) == 42
                || uriMatcher3.match(uri) == 43
                || uriMatcher3.match(uri) == 44
                ||uriMatcher3.match(uri) == 45
                || uriMatcher3.match(uri) == 50) {

            final ContentValues values;
            if (contentValues != null) {
                // Working on a copy keeps the timestamps added below out of the caller's
                // ContentValues.
                values = new ContentValues(contentValues);
            } else {
                values = new ContentValues();
            }

        	// A single timestamp feeds both columns, so a new row gets equal add_date and
        	// modified_date unless the caller supplied either one.
        	long now = System.currentTimeMillis();

            // Make sure that the fields are all set
            if (!values.containsKey("add_date")) {
                values.put("add_date", now);
            }

            if (!values.containsKey("modified_date")) {
                values.put("modified_date", now);
            }

            // Insert row; item uris (43, 45) match no branch and fall through to the failure path
            SQLiteDatabase db = dbHelper3.getWritableDatabase();
            // db.insert returns -1 when the insert fails; in that case the value stays at or below
            // 0 and no branch below returns.
            long rowId = -1;
            if(uriMatcher3.match(uri) == 17){
            	

                rowId = db.insert("kugou_play_record", null, values);

                // notify observers

                if (rowId > 0) {
                    // The returned and notified URI is built from the contract's table URI plus
                    // the new id, not from the URI passed in; for example, id 12 gives
                    // tableUri/12.
                    Uri pid = ContentUris.withAppendedId(ProviderContract.PlayRecords.tableUri, rowId);
                    currentContext().getContentResolver().notifyChange(pid, null);
                    return pid;
                }
            
            }else if(uriMatcher3.match(uri) == 42){

                rowId = db.insert("kugou_application_focus_portion", null, values);

                // notify observers
                if (rowId > 0) {
                    Uri aid = ContentUris.withAppendedId(ProviderContract.ApplicationFocus.tableUri, rowId);
                    currentContext().getContentResolver().notifyChange(aid, null);
                    return aid;
                }
            
            }else if(uriMatcher3.match(uri) == 44){

                rowId = db.insert("kugou_statistical_download_profile", null, values);

                // notify observers
                if (rowId > 0) {
                    Uri aid = 
                    ContentUris.withAppendedId(ProviderContract.StatisticalDownloadProfile.tableUri, rowId);
                    currentContext().getContentResolver().notifyChange(aid, null);
                    return aid;
                }
            }else if(uriMatcher3.match(uri) == 50){
               	
            	rowId = db.insert("kg_crash_log_table", null, values);
                
            	if(DebugLog.isDebug) DebugLog.e("vz::KugouStatistic", "insert rowId "+rowId);
             
                // notify observers
                if (rowId > 0) {
                    Uri lid = ContentUris.withAppendedId(ProviderContract.CrashLog.tableUri, rowId);
                    currentContext().getContentResolver().notifyChange(lid, null);
                    return lid;
                }
            }

            // If debug is off, the failure is reported as Uri.EMPTY rather than null or an
            // exception, so callers must compare against Uri.EMPTY.
            if (DebugLog.isDebugEnabled()) {
                throw new IllegalArgumentException("Failed to insert row into " + uri);
            } 

            return Uri.EMPTY;
        }

        throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + uriMatcher3.match(uri));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int matchID = uriMatcher3.match(uri);
        // The writable handle is opened before the URI is checked, so an unknown URI still opens
        // the database before the default case throws.
        SQLiteDatabase db = dbHelper3.getWritableDatabase();
        switch (matchID) {
            case 17 : 
                // A null or empty selection deletes every row in the table and returns the number
                // of rows deleted.
                count = db.delete("kugou_play_record", selection, selectionArgs);
                break;
            case 18 : 
                // Here the id comes first, e.g. playrecords/7 with "type=1" gives "_id=7 AND
                // (type=1)". selectionArgs bind only to placeholders in the caller's part.
                count = db.delete("kugou_play_record", "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;
            case 42 :
                count = db.delete("kugou_application_focus_portion", selection, selectionArgs);
                break;
            case 43 :
                count = db.delete("kugou_application_focus_portion", "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;
            case 44 :
            	count = db.delete("kugou_statistical_download_profile", selection, selectionArgs);
            	 break;
            case 45 :
            	count = db.delete("kugou_statistical_download_profile", "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            	break;
            case 50 :
            	count = db.delete("kg_crash_log_table", selection, selectionArgs);
            	break;
            case 51 :
            	count = db.delete("kg_crash_log_table", "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + matchID);
        }

        // The request URI is notified even when count is 0.
        currentContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper3.getWritableDatabase();

        final ContentValues newValues;
        // A null values map still results in an update that sets only modified_date. For example,
        // update(playrecords/7, null, null, null) stamps row 7 with the current time.
        if (values == null) {
            newValues = new ContentValues();
        } else {
            newValues = new ContentValues(values);
        }

        // Set the modified time to the current time unless one is given.
        if (!newValues.containsKey("modified_date")) {
            newValues.put("modified_date", System.currentTimeMillis());
        }

        switch (uriMatcher3.match(uri)) {
            case 17 : {
                // A null selection on a table code updates every row; the count is the number of
                // rows changed.
                count = db.update("kugou_play_record", newValues, selection, selectionArgs);
                break;
            }
            case 18 : {
                count = db.update("kugou_play_record", newValues, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;
            }
            case 42 : {
                count = db.update("kugou_application_focus_portion", newValues, selection, selectionArgs);
                break;
            }
            case 43 : {
                count = db.update("kugou_application_focus_portion", newValues, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;
            }
            case 44 : {
            	count = db.update("kugou_statistical_download_profile", newValues, selection, selectionArgs);
                break;
            }
            case 45 : {
            	count = db.update("kugou_statistical_download_profile", newValues, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
               	break;
            }
            case 50 : {
            	count = db.update("kg_crash_log_table", newValues, selection, selectionArgs);
                break;
            }
            case 51 : {
            	count = db.update("kg_crash_log_table", newValues, "_id=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            	break;
            }
            default: {
                throw new IllegalArgumentException("Unknown Uri: " + uri);
            }
        }

        // Observers of the request URI are notified after every matched update, including one that
        // changed no rows.
        currentContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
