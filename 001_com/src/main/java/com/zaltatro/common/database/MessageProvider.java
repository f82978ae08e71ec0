/*
 * Content provider over three message tables, msg, msg_extra and msg_con, each reachable by a
 * table URI and by a table/# item URI under the viperMessage authority. A static UriMatcher maps
 * each URI to a code. Every operation switches on that code to pick the table and, for item URIs,
 * folds the _id from the last path segment into the selection. All operations share the helper
 * obtained in onCreate, which must run first. query swallows its errors and may return null, while
 * insert, delete and update throw IllegalArgumentException for URIs they do not recognise.
 */
package com.zaltatro.common.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.msgcenter.store.MsgConTable;
import com.zaltatro.common.msgcenter.store.MsgExtraTable;
import com.zaltatro.common.msgcenter.store.MsgTable;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.MessageDatabaseHelper;

import java.util.HashMap;

public class MessageProvider extends ContentProvider {
	private SQLiteOpenHelper dbHelper;
	private SQLiteDatabase database = null;
	private static int RAW_QUERY_CODE = 0;
	private static int RAW_QUERY_ATTACH_CODE = 1;
	private static int UPGRADE_DB_CODE = 2;
	
	public static String authority = "viperMessage";
	private static String RAW_QUERY_PATH = "rawQuery";
	private static String RAW_QUERY_ATTACH_PATH = "rawQueryAttach";
	private static String UPGRADE_DB_PATH = "upgrateDB";
	

	/**
	 * Built with NO_MATCH, so match returns -1 for any URI not added below.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Each of these three paths accepts any single segment after its prefix and matches codes
		// 0 to 2.
		uriMatcher.addURI(authority, RAW_QUERY_PATH + "/*", RAW_QUERY_CODE);
		uriMatcher.addURI(authority, RAW_QUERY_ATTACH_PATH + "/*", RAW_QUERY_ATTACH_CODE);
		uriMatcher.addURI(authority, UPGRADE_DB_PATH + "/*", UPGRADE_DB_CODE);
		
		// message
		int messageCode = 15;
		uriMatcher.addURI(authority, "msg", messageCode++);// 15
		uriMatcher.addURI(authority, "msg" + "/#", messageCode++);// 16
		
		uriMatcher.addURI(authority, "msg_extra", messageCode++);// 17
		uriMatcher.addURI(authority, "msg_extra" + "/#", messageCode++);// 18
		
		uriMatcher.addURI(authority, "msg_con", messageCode++);// 19
		uriMatcher.addURI(authority, "msg_con" + "/#", messageCode++);// 20
	}

	@Override
	public boolean onCreate() {
		DebugLog.trace("xhc","MessageProvider onCreate");
		// The helper comes from MessageDatabaseHelper.getHelper, and the readable database is
		// opened at creation time, not on the first request.
		dbHelper = MessageDatabaseHelper.getHelper(getContext());
		database = dbHelper.getReadableDatabase();
		return dbHelper != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		String sql = selection;
		String id;
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case 15:// message table
			tableName = "msg";
			break;
		case 16:// message table
			tableName = "msg";
			id = "_id=" + ContentUris.parseId(uri);
			// The id is ANDed after the caller's selection. For example, "msg/7" with "read=0"
			// gives "(read=0) AND _id=7".
			sql = TextUtils.isEmpty(selection) ? id : "(" + selection + ") AND " + id;
			break;
		case 17:
			tableName = "msg_extra";
			break;
		case 18:
			tableName = "msg_extra";
			id = "_id=" + ContentUris.parseId(uri);
			sql = TextUtils.isEmpty(selection) ? id : "(" + selection + ") AND " + id;
			break;
		case 19:
			tableName = "msg_con";
			break;
		case 20:
			tableName = "msg_con";
			id = "_id=" + ContentUris.parseId(uri);
			sql = TextUtils.isEmpty(selection) ? id : "(" + selection + ") AND " + id;
			break;
			
		}
		// Any exception from db.query is swallowed and leaves cursor null, so callers must handle
		// a null return.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cursor = db.query(tableName, projection, sql, selectionArgs, null,null, sortOrder);
		} catch (Exception e) {
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 15:
			return "vnd.android.cursor.dir/msg";
		case 16:
			return "vnd.android.cursor.item/msg";
		case 23:
			return "vnd.android.cursor.dir/msg_setting";
		case 24:
			return "vnd.android.cursor.item/msg_setting";
		case 17:
			return "vnd.android.cursor.dir/msg_extra";
		case 18:
			return "vnd.android.cursor.item/msg_extra";
		case 19:
			return "vnd.android.cursor.dir/msg_con";
		case 20:
			return "vnd.android.cursor.item/msg_con";
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = -1;
		String tableName = "";
		Uri tableUri = uri;
		Uri mUri = null;
		// Item URIs insert into the same table as table URIs. The id in the URI is ignored and the
		// new row id comes from the database.
		switch (uriMatcher.match(uri)) {
		case 15:
			tableName = "msg";
			tableUri = MsgTable.contentUri;
			break;
		case 16:
			tableName = "msg";
			tableUri = MsgTable.contentUri;
			break;
		case 17:
			tableName = "msg_extra";
			tableUri = MsgExtraTable.contentUri;
			break;
		case 18:
			tableName = "msg_extra";
			tableUri = MsgExtraTable.contentUri;
			break;
		case 19:
			tableName = "msg_con";
			tableUri = MsgConTable.contentUri;
			break;
		case 20:
			tableName = "msg_con";
			tableUri = MsgConTable.contentUri;
			break;
			
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// If insertOrThrow throws, id stays -1. Inserting row 42 into msg returns
			// MsgTable.contentUri with /42 appended, while a failure returns it with /-1.
			id = db.insertOrThrow(tableName, null, values);
		} catch (SQLException e) {
			if ("file".equals(tableName)) {
				recordException(e);
			}
		}
		mUri = ContentUris.withAppendedId(tableUri, id);
		return mUri;

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int delNum = 0;
		String id = "";
		String tableName = "";
		switch (uriMatcher.match(uri)) {
		case 15:// message table
			tableName = "msg";
			break;
		case 16:
			tableName = "msg";// message table
			id = "_id=" + ContentUris.parseId(uri);
			// Here the id goes first. "msg/7" with "read=0" gives "_id=7 AND (read=0)".
			selection = id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
			break;
		case 17:
			tableName = "msg_extra";
			break;
		case 18:
			tableName = "msg_extra";
			id = "_id=" + ContentUris.parseId(uri);
			selection = id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
			break;
		
		case 19:
			tableName = "msg_con";
			break;
		case 20:
			tableName = "msg_con";
			id = "_id=" + ContentUris.parseId(uri);
			selection = id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
			break;
		
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		// Only disk I/O and locked-database errors are caught, and they return 0; any other SQLite
		// error propagates to the caller.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			delNum = db.delete(tableName, selection, selectionArgs);
		} catch (SQLiteDiskIOException e) {
			e.printStackTrace();
		}catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
		}
		
		return delNum;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updateNum = 0;
		String id = "";
		String tableName = "";
		switch (uriMatcher.match(uri)) {
		case 15:
			tableName = "msg"; // message table
			break;
		case 16:
			tableName = "msg";
			id = "_id=" + ContentUris.parseId(uri);
			selection = id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
			break;
		case 17:
			tableName = "msg_extra";
			break;
		case 18:
			tableName = "msg_extra";
			id = "_id=" + ContentUris.parseId(uri);
			selection = id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
			break;
		case 19:
			tableName = "msg_con";
			break;
		case 20:
			tableName = "msg_con";
			id = "_id=" + ContentUris.parseId(uri);
			selection = id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Unlike delete, nothing is caught here, so database errors reach the caller.
		updateNum = db.update(tableName, values, selection, selectionArgs);

		return updateNum;
	}

	
	/**
	 * Keeps the latest SQLException per thread id, so a later error on the same thread replaces
	 * the earlier one; access is guarded by the map's own monitor.
	 */
	private static HashMap<Long, SQLException> recentExceptions = new HashMap<Long, SQLException>();

	private static void recordException(SQLException e) {
		synchronized (recentExceptions) {
			recentExceptions.put(Thread.currentThread().getId(), e);
		}
	}

	
}
