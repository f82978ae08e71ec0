/*
 * Exposes the push message table through a content provider backed by the SQLite database from
 * KGPushDatabaseHelper. onCreate reads this provider's authority from the package info, registers
 * the kgpmessage patterns on the shared static matcher, and publishes the message URI into
 * KGPushMsgProfile. Each query, getType, insert and delete first drops the last path segment of
 * the incoming URI, which is where KGPushMsgProfile puts the provider class name, and then matches
 * what is left. query, insert and delete log unmatched URIs and answer null or 0, while getType
 * returns null for them. update does nothing and returns 0.
 */
package com.zaltatro.sdk.push.websocket.diff;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class PushContentProvider extends ContentProvider {

	private static final int TYPE_MSG = 0;
	private static final int TYPE_MSG_ITEM = 1;

	/**
	 * -1 is the code match() returns for an unmatched URI, which sends it to each switch's default
	 * branch. The matcher is static and is filled only by readProviderInfo, so nothing matches
	 * before onCreate has run.
	 */
	private static final UriMatcher mMatcher = new UriMatcher(-1);

	private KGPushDatabaseHelper helper;

	/**
	 * Memoizes stripped URIs, keyed by the full URI string. A concurrent map is used because
	 * provider methods can be called from several binder threads.
	 */
	private ConcurrentHashMap<String, Uri> mUriCache;

	private void readProviderInfo() {
		Context c = getContext();
		if (c != null) {
			try {
				PackageManager pm = c.getPackageManager();
				PackageInfo pi = InstalledAppListMonitor.getPackageInfo(pm, c.getPackageName(), PackageManager.GET_PROVIDERS);
				ProviderInfo[] providers = pi.providers;
				String name = PushContentProvider.class.getName();
				for (ProviderInfo info : providers) {
					if (info.name.equals(name)) {
						String authority = info.authority;
						// "kgpmessage/#" matches a path with a numeric id segment after
						// kgpmessage.
						mMatcher.addURI(authority, "kgpmessage", TYPE_MSG);
						mMatcher.addURI(authority, "kgpmessage/#", TYPE_MSG_ITEM);
						KGPushMsgProfile.KG_PUSH_MSG_URI = Uri.withAppendedPath(Uri.parse("content://" + authority + "/" + KGPushMsgProfile.KG_PUSH_MSG), name);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreate() {
		readProviderInfo();
		// Created before any request can reach removeProviderPathSegment, which reads it.
		mUriCache = new ConcurrentHashMap<String, Uri>();
		helper = KGPushDatabaseHelper.getHelper(getContext());
		// Returns false when no helper is available. In that case applyBatch and bulkInsert return
		// early, and the other methods end in their catch blocks.
		return helper != null;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		if (helper == null) {
			return null;
		}
		ContentProviderResult[] results = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return results;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (helper == null) {
			return 0;
		}
		int count = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The default bulkInsert calls insert once per element and returns the array length.
			// So count is the number of values submitted, not the number of rows written.
			count = super.bulkInsert(uri, values);
			db.setTransactionSuccessful();
		} finally {
			try {
				// Exceptions from ending the transaction are only printed, and count is still
				// returned.
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		uri = removeProviderPathSegment(uri);
		switch (mMatcher.match(uri)) {
		case TYPE_MSG:
		// Both match types query the whole table with the caller's selection. An id in the URI is
		// not added to the where clause.
		case TYPE_MSG_ITEM:
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db.isOpen()) {
					return db.query(KGPushMsgProfile.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		default:
			Log.e("TAG", "unknow uri=" + uri.toString());
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		uri = removeProviderPathSegment(uri);
		switch (mMatcher.match(uri)) {
		case TYPE_MSG:
			return KGPushMsgProfile.CONTENT_TYPE;
		case TYPE_MSG_ITEM:
			return KGPushMsgProfile.CONTENT_TYPE_ITEM;
		default:
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		uri = removeProviderPathSegment(uri);
		long result = 0;
		switch (mMatcher.match(uri)) {
		case TYPE_MSG:
		case TYPE_MSG_ITEM:
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				// SQLiteDatabase.insert returns -1 on failure, such as a duplicate msgid, and the
				// check below turns that into a null result.
				result = db.isOpen() ? db.insert(KGPushMsgProfile.TABLE_NAME, null, values) : 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The new row id is appended to the full message URI. For example, id 7 gives
			// .../kgpmessage/<class name>/7.
			return result > 0 ? ContentUris.withAppendedId(KGPushMsgProfile.readMsgURI(), result) : null;

		default:
			Log.e("TAG", "unknow uri=" + uri.toString());
			return null;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		uri = removeProviderPathSegment(uri);
		switch (mMatcher.match(uri)) {
		case TYPE_MSG:
		// As in query, the whole table is filtered only by the caller's selection.
		case TYPE_MSG_ITEM:
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db.isOpen()) {
					return db.delete(KGPushMsgProfile.TABLE_NAME, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		default:
			Log.e("TAG", "unknow uri=" + uri.toString());
			return 0;
		}
	}

	// Strips the trailing provider class name segment appended to the content URI.
	private Uri removeProviderPathSegment(Uri uri) {
		String key = uri.toString();
		Uri removePath = mUriCache.get(key);
		if (removePath == null) {
			try {
				// If the string has no "/", lastIndexOf returns -1 and substring throws. Nothing
				// is cached and null is returned.
				String str = key.substring(0, key.lastIndexOf("/"));
				removePath = Uri.parse(str);
				mUriCache.put(key, removePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return removePath;
	}

}
