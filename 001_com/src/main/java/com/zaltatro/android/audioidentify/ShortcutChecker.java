package com.zaltatro.android.audioidentify;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Whether the launcher already holds a home-screen shortcut of this app under a title, as
 * createShortcut asks before it sends the install broadcast. The launcher's favorites table is
 * read by title and by the package named in the shortcut's intent; a launcher that does not share
 * its table (or refuses the read) counts as no shortcut.
 */
public class ShortcutChecker {

    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher.settings",
            "com.android.launcher2.settings",
            "com.android.launcher3.settings"
    };

    public static boolean hasShortcut(Context context, String title, String packageName) {
        if (context == null || title == null) {
            return false;
        }
        for (String authority : LAUNCHER_AUTHORITIES) {
            Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{"title", "intent"},
                        "title=? and intent like ?", new String[]{title, "%" + packageName + "%"}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                // this launcher does not share its favorites
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }
}
