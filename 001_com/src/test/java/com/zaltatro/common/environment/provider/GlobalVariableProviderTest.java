package com.zaltatro.common.environment.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider as another process of the app reaches it: through a ContentResolver and the manifest's authority. */
@RunWith(RobolectricTestRunner.class)
public class GlobalVariableProviderTest {

	private static final Uri URI = Uri.parse("content://com.zaltatro.viper.globalvariable");

	@Test
	public void valuePutUnderAKeyIsReadFoundAndRemovedUnderThatKey() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("key", 7);
		values.put("value", "night-mode");
		resolver.insert(URI, values);

		Cursor got = resolver.query(URI, null, "GET", new String[] {"7"}, null);
		assertTrue(got.moveToFirst());
		assertEquals("night-mode", got.getString(got.getColumnIndex("value")));
		assertNotNull(resolver.query(URI, null, "CONTAINS", new String[] {"7"}, null));

		resolver.delete(URI, "REMOVE", new String[] {"7"});
		assertNull(resolver.query(URI, null, "CONTAINS", new String[] {"7"}, null));
		Cursor gone = resolver.query(URI, null, "GET", new String[] {"7"}, null);
		assertTrue(gone.moveToFirst());
		assertTrue(gone.isNull(0));
	}
}
