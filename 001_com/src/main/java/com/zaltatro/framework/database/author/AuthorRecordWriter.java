package com.zaltatro.framework.database.author;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Keeps the singers' names in author_info, one row per author id.
 */
public class AuthorRecordWriter {

    /**
     * Stores the name of the author with authorId, replacing a name stored before; id 0 or an empty
     * name is not stored.
     */
    public static void saveAuthor(String authorName, int authorId) {
        if (authorId == 0 || TextUtils.isEmpty(authorName)) {
            return;
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("author_name", authorName);
        String[] args = new String[]{String.valueOf(authorId)};
        try {
            if (resolver.update(AuthorInfoContract.baseUri, values, "authorId = ?", args) <= 0) {
                values.put("authorId", authorId);
                resolver.insert(AuthorInfoContract.baseUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
