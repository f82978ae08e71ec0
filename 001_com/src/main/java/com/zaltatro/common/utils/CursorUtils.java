package com.zaltatro.common.utils;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Closes cursors and streams, ignoring null and any failure while closing.
 */
public class CursorUtils {

	public static void closeQuietly(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}
	}

	public static void close(Cursor cursor) {
		closeQuietly(cursor);
	}

	public static void close(Closeable closeable) {
		closeQuietly(closeable);
	}

	public static void closeCursor(Cursor cursor) {
		closeQuietly(cursor);
	}

	public static void safeClose(Cursor cursor) {
		closeQuietly(cursor);
	}

	public static void safeClose(Closeable closeable) {
		closeQuietly(closeable);
	}
}
