package com.zaltatro.common.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

/**
 * The content provider of authority "com.zaltatro.viper.provider" (ViperProviderUris). Every URI the
 * contracts build ends with the class name of the BaseDatabaseProvider that owns its table
 * (KugouSongsProvider, ViperProvider, KugouMusicProvider ...). That provider is created once, on its
 * first URI, and is handed the URI without the class name, which is the path its own UriMatcher knows.
 * rawQuery/&lt;class&gt; and rawQueryAttach/&lt;class&gt; run the caller's SQL (the selection, with the
 * selection arguments) through its rawQuery and rawQueryAttach; upgrateDB/&lt;class&gt; runs its release().
 */
public class ViperContentProvider extends ContentProvider {

	private static final String RAW_QUERY_PATH = "rawQuery";
	private static final String RAW_QUERY_ATTACH_PATH = "rawQueryAttach";
	private static final String UPGRADE_DB_PATH = "upgrateDB";

	private final HashMap<String, BaseDatabaseProvider> providers = new HashMap<String, BaseDatabaseProvider>();

	@Override
	public boolean onCreate() {
		// Each database provider opens its database when its first URI comes in.
		return true;
	}

	private synchronized BaseDatabaseProvider getProvider(Uri uri) {
		String className = uri.getLastPathSegment();
		BaseDatabaseProvider provider = providers.get(className);
		if (provider == null) {
			try {
				Class<?> providerClass = Class.forName(className);
				if (!BaseDatabaseProvider.class.isAssignableFrom(providerClass)) {
					throw new IllegalArgumentException("Unknown Uri: " + uri);
				}
				provider = (BaseDatabaseProvider) providerClass.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Unknown Uri: " + uri, e);
			}
			provider.onCreate(getContext());
			providers.put(className, provider);
		}
		return provider;
	}

	/** The URI without its last segment, the provider's class name. */
	private static Uri getTableUri(Uri uri) {
		List<String> segments = uri.getPathSegments();
		Uri.Builder builder = uri.buildUpon().path(null);
		for (int i = 0; i < segments.size() - 1; i++) {
			builder.appendPath(segments.get(i));
		}
		return builder.build();
	}

	private static boolean isPath(Uri uri, String path) {
		List<String> segments = uri.getPathSegments();
		return segments.size() == 2 && path.equals(segments.get(0));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		BaseDatabaseProvider provider = getProvider(uri);
		if (isPath(uri, RAW_QUERY_PATH)) {
			return provider.rawQuery(selection, selectionArgs);
		}
		if (isPath(uri, RAW_QUERY_ATTACH_PATH)) {
			return provider.rawQueryAttach(selection, selectionArgs);
		}
		if (isPath(uri, UPGRADE_DB_PATH)) {
			provider.release();
			return null;
		}
		return provider.query(getTableUri(uri), projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return getProvider(uri).getType(getTableUri(uri));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return getProvider(uri).insert(getTableUri(uri), values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getProvider(uri).delete(getTableUri(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return getProvider(uri).update(getTableUri(uri), values, selection, selectionArgs);
	}
}
