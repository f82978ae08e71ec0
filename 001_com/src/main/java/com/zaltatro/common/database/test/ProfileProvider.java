/*
 * Serves one SQLite table named profile through a BaseDatabaseProvider subclass. onCreate must run
 * first: it builds the DBHelper, opens the database and keeps the context that the other methods
 * use for change notification. The static matcher sorts each incoming URI into the table form or
 * the single numeric row form. insert and delete accept only the table form, query and getType
 * accept both, and any other URI raises IllegalArgumentException.
 */
package com.zaltatro.common.database.test;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zaltatro.common.database.BaseDatabaseProvider;

public class ProfileProvider extends BaseDatabaseProvider {

	/**
	 * Constructed with -1, so match returns -1 for any URI not registered below, and every switch
	 * here treats that as unknown.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
	DBHelper dbHelper = null;
	SQLiteDatabase database = null;
	private Context context = null;

	static {
		// 1: 整表, 2: 单条记录
		URI_MATCHER.addURI("com.zaltatro.viper.provider", "profile", 1);
		// The # wildcard matches one numeric segment, so profile/7 yields 2 while profile/abc
		// yields -1.
		URI_MATCHER.addURI("com.zaltatro.viper.provider", "profile/#", 2);

	}

	@Override
	public boolean onCreate(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
		// This one handle, opened once, serves every later query, insert and delete.
		database = dbHelper.getReadableDatabase();
		return true;
	}

	@Override
	public int delete(Uri paramUri, String paramString,
			String[] paramArrayOfString) {
		if (URI_MATCHER.match(paramUri) != 1) {
			throw new IllegalArgumentException("Unknown URI" + paramUri);
		}
		// Returns the number of rows removed; selection and args pass straight through, so a null
		// selection removes every row of profile.
		int count = database.delete("profile", paramString,
				paramArrayOfString);

		return count;
	}

	@Override
	public String getType(Uri paramUri) {

		// The table form gets a dir MIME type and the row form an item MIME type.
		switch (URI_MATCHER.match(paramUri)) {
		case 1:
			return "vnd.android.cursor.dir/profile";
		case 2:
			return "vnd.android.cursor.item/profile";
		}
		throw new IllegalArgumentException("Unknown URI" + paramUri);

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// 通过uri来判断要操作哪张数据库表
		if (URI_MATCHER.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// 添加一条数据
		long rowId = database.insert("profile", null, values);
		// 如果添加成功
		if (rowId > 0) {
			// 在已有的uri后面添加一个数字id
			Uri insertUri = ContentUris.withAppendedId(
					ProfileContract.CONTENT_URI, rowId);
			// 通知系统 url为#uri的值发生改变
			context.getContentResolver().notifyChange(insertUri, null);

			// For rowId 5 the result is CONTENT_URI with /5 appended, the same URI just announced
			// to observers.
			return insertUri;
		}
		// Reached when SQLiteDatabase.insert returns -1, its failure value.
		throw new SQLException("Failed to insert row into " + uri);

	}

	@Override
	public int update(Uri paramUri, ContentValues paramContentValues,
			String paramString, String[] paramArrayOfString) {
		return 0;
	}

	/**
	 * @param projection
	 *            需要查询的字段
	 * @param selection
	 *            ：查询的条件 , 不包含“where” 那么该参数就相当于SQL语句中where后面的参数
	 * @param selectionArgs
	 *            ：查询条件中的占位参数
	 * @param sortOrder
	 *            ：按照什么顺序排列
	 */

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			cursor = database.query("profile", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case 2:
			// For a URI ending in /12 the WHERE clause becomes _id=12, and the caller's selection
			// argument is not used.
			cursor = database.query("profile", projection, "_id="
					+ uri.getLastPathSegment(), selectionArgs, null, null,
					sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// 监听指定uri的变化
		cursor.setNotificationUri(context.getContentResolver(), uri);
		// With the notification URI set just above, the cursor's observers hear changes notified
		// on the query URI and on URIs beneath it.
		return cursor;
	}

	/**
	 * Gives the base provider access to the helper created in onCreate.
	 */
	@Override
	public SQLiteOpenHelper getHelper() {
		// Returns null if called before onCreate has built the helper.
		return dbHelper;
	}

}
