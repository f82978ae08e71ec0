/*
 * Exercises the profile provider from a list screen. onCreate stores the activity in a static
 * field, inserts twenty rows through the content resolver, then queries them back and binds the
 * result to a two-line list. initData must run before initAdapter, since it sets the resolver that
 * the queries use.
 */
package com.zaltatro.common.database.test;

import android.app.ListActivity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.widget.SimpleCursorAdapter;

import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;

public class TestDatabaseActivity extends ListActivity {

	private SimpleCursorAdapter adapter = null;
	private Cursor cursor = null;
	private ContentResolver resolver = null;
	private static Context appContext = null;



	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Holds this activity instance itself, so getContext() returns null until the first
		// onCreate and again after onDestroy.
		appContext = TestDatabaseActivity.this;
		initData();
		initAdapter();
	}

	@Override
	protected void onDestroy() {
		// Clears the static only while it still points to this instance, so a newer activity
		// already stored there keeps its entry.
		if (appContext == this) {
			appContext = null;
		}
		super.onDestroy();
	}

	public static Context getContext() {
		return appContext;
	}

	public void initData() {
		resolver = this.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Indexes 0 to 19 give names 0_test through 19_test; for example i = 3 yields 3_test.
		ContentValues[] values = new ContentValues[20];
		for (int i = 0; i < 20; i++) {
			ops.add(ContentProviderOperation
					.newInsert(ProfileContract.CONTENT_URI)
					.withValue("name", i + "" + "_test").build());
			ContentValues value = new ContentValues();
			value.put("name", i + "" + "_test");
			values[i] = value;
		}

		// All twenty values go to the provider in one bulkInsert call, and each onCreate issues
		// another twenty.
		resolver.bulkInsert(ProfileContract.CONTENT_URI, values);

	}

	public void initAdapter() {
		cursor = ContactsMonitor.query(resolver, ProfileContract.CONTENT_URI, new String[] {
				BaseColumns._ID, "name" }, null, null, null);
		if (cursor != null) {
			cursor.close();
		}
		// LIKE '%1' keeps rows whose _id text ends in 1, such as 1, 11 and 21.
		cursor = ContactsMonitor.query(resolver, ProfileContract.CONTENT_URI, new String[] {
				BaseColumns._ID, "name" }, BaseColumns._ID + " LIKE '%1'",
				null, null);
		// startManagingCursor hands this cursor to the activity, which deactivates, requeries and
		// closes it along with its own lifecycle.
		startManagingCursor(cursor);
		// Columns are paired by position: _ID fills text1 and name fills text2 of each built-in
		// two-line row.
		adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_2, cursor, new String[] {
						BaseColumns._ID, "name" }, new int[] {
						android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
	}

}
