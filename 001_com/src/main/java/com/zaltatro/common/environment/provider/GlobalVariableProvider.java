/*
 * Shares integer-keyed values through ContentProvider calls backed by a static concurrent
 * in-memory map: insert stores the "key" and "value" entries, query reads them, and delete clears
 * or removes them.
 */
package com.zaltatro.common.environment.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

public class GlobalVariableProvider extends ContentProvider {
	
	private static ConcurrentHashMap<Integer, Object> cache = new ConcurrentHashMap<Integer, Object>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// GET always answers with a one-row cursor on column "value"; a missing key gives a null
		// cell, not an empty cursor.
		if (selection != null && selection.equals("GET")) {
			Integer varType = Integer.valueOf(selectionArgs[0]);
			Object val = cache.get(varType);
			MatrixCursor c = new MatrixCursor(new String[] { "value" });
			c.addRow(new Object[] { val });
			return c;
		}
		// CONTAINS signals a present key with one row of no columns; an absent key, like any other
		// selection, falls through to null.
		if ("CONTAINS".equals(selection)) {
			Integer varType = Integer.valueOf(selectionArgs[0]);
			if (cache.containsKey(varType)) {
				MatrixCursor c = new MatrixCursor(new String[0]);
				c.addRow(new String[0]);
				return c;
			}
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Integer key = values.getAsInteger("key");
		Object value = values.get("value");
		cache.put(key, value);
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection empties the whole map; an unrecognised selection changes nothing, yet 1
		// is returned either way.
		if (selection == null) {
			cache.clear();
		} else if (selection.equals("REMOVE")) {
			Integer varType = Integer.valueOf(selectionArgs[0]);
			cache.remove(varType);
		}
		return 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
