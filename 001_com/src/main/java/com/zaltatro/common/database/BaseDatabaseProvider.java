package com.zaltatro.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 数据库提供者的基类
 */
public abstract class BaseDatabaseProvider {

	/**
	 * Subclasses implement ContentProvider-style operations under numbered names and supply the
	 * helper that rawQuery2 uses.
	 */
	public abstract boolean onCreate2(Context context);

	public abstract Cursor query2(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	/**
	 * Runs the caller's SQL as given on the readable database. The caller owns the cursor and must
	 * close it.
	 */
	public Cursor rawQuery2(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Returns null unless a subclass overrides it.
	 */
	public Cursor rawQueryAttach(String sql, String[] selectionArgs) {
		return null;
	}

	
	public abstract String getType3(Uri uri);

	public abstract Uri insert6(Uri uri, ContentValues values);

	public abstract int delete2(Uri uri, String selection, String[] selectionArgs);

	public abstract int update3(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	public void release(){
	}
	
	public abstract SQLiteOpenHelper getHelper();
}
