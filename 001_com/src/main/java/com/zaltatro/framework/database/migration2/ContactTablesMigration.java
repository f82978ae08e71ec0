/*
 * Creates two contact tables when they are missing: kg_local_contact, with one row per contact_id,
 * and kg_contact_register_user, with one row per user_id and contact_id pair.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ContactTablesMigration extends BaseMigration {
    public ContactTablesMigration(int version) {
        super("32bd8f8c-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // UNIQUE(contact_id) makes a plain insert of a repeated contact_id fail with a constraint
        // error. Under SQLite's UNIQUE rules, rows whose contact_id is NULL do not collide.
        db.execSQL("CREATE TABLE IF NOT EXISTS kg_local_contact (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "contact_id TEXT ," +
                "mobile_number TEXT ," +
                "contact_name TEXT  ," +
                "UNIQUE(contact_id)" +
                ");");

        // The pair constraint allows the same contact once for each user.
        db.execSQL("CREATE TABLE IF NOT EXISTS kg_contact_register_user (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER ,contact_id TEXT ," +
                "contact_name TEXT ," +
                "kg_name TEXT ," +
                "kg_id INTEGER ," +
                "kg_pic TEXT ," +
                "is_new INTEGER  ," +
                "follow_status INTEGER  ," +
                "UNIQUE(user_id, contact_id)" +
                ");");
    }
}
