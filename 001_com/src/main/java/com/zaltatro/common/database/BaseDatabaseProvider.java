/*
 * Abstract base for database providers: subclasses supply the content-provider style operations
 * and a SQLiteOpenHelper, and the base adds raw SQL access on top of that helper.
 */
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
	 * Subclasses implement the ContentProvider operations that ViperContentProvider hands them and
	 * supply the helper that rawQuery uses.
	 */
	public abstract boolean onCreate(Context context);

	public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	/**
	 * Runs sql on the helper's readable database; the caller owns the returned cursor and must
	 * close it.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Returns null unless a subclass overrides it.
	 */
	public Cursor rawQueryAttach(String sql, String[] selectionArgs) {
		return null;
	}

	
	public abstract String getType(Uri uri);

	public abstract Uri insert(Uri uri, ContentValues values);

	public abstract int delete(Uri uri, String selection, String[] selectionArgs);

	public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	/**
	 * Does nothing by default; a subclass may override it to free its own resources.
	 */
	public void release(){
	}
	
	public abstract SQLiteOpenHelper getHelper();
}
