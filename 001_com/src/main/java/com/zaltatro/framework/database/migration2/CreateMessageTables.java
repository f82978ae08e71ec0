/*
 * Sets up the message-related schema. It first passes four column names of the local album table
 * to SqlSchemaUtils.addColumnIfMissing, then creates the msg, msg_extra and msg_con tables with
 * their indexes, plus group, friend, setting and user relation tables. Each CREATE uses IF NOT
 * EXISTS, so a rerun on a database that already has these tables changes nothing. An existing
 * table with a different layout is left as it is.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class CreateMessageTables extends BaseMigration {

    public CreateMessageTables(int targetVersion) {
        super("ccbf402a-349b-11e7-a24f-f48e38a6dce6", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        removeAlbumPinyinColumns(db);
        // UNIQUE(msgid, myuid, tag) rejects a second row with the same triple, for example msgid 5
        // again for the same myuid and tag, under SQLite's default ABORT handling unless the
        // insert names another conflict action.
        db.execSQL("CREATE TABLE IF NOT EXISTS msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER NOT NULL ,tag TEXT NOT NULL ,msgid INTEGER NOT NULL ,message TEXT NOT NULL,addtime INTEGER NOT NULL,myuid INTEGER NOT NULL, islast INTEGER NOT NULL, type INTEGER NOT NULL, sendstate INTEGER NOT NULL, isdelete INTEGER NOT NULL, isMsgDone INTEGER NOT NULL, showType INTERGER NOT NULL, msgtype INTERGER NOT NULL, UNIQUE(msgid, myuid, tag));");
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_extra (_id INTEGER PRIMARY KEY AUTOINCREMENT,myuid INTEGER ,tag TEXT ,ser_rd_msgid INTEGER ,loc_rd_msgid INTEGER ,ser_max_msgid INTEGER ,ser_unread_count INTEGER ,UNIQUE(myuid, tag));");
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_con (_id INTEGER PRIMARY KEY AUTOINCREMENT,myuid INTEGER ,tag TEXT ,oldid INTEGER ,newid INTEGER );");
        // Column order tag then msgid serves lookups filtered by tag alone or by tag plus msgid.
        // The two indexes that follow cover tag only.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_tag_msgid ON msg ( tag,msgid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_extra_tag_msgid ON msg_extra ( tag);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_con_tag_msgid ON msg_con ( tag);");
        // ON CONFLICT REPLACE means inserting a groupid that already exists deletes the old row
        // and keeps the new one, so the table holds at most one row per groupid.
        db.execSQL("CREATE TABLE IF NOT EXISTS kuqun_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,groupid INTEGER ,name TEXT ,url TEXT ,UNIQUE (groupid) ON CONFLICT REPLACE );");
        db.execSQL("CREATE TABLE IF NOT EXISTS friends (_id integer PRIMARY KEY AUTOINCREMENT,friend_id TEXT,name_ting TEXT,name_kan TEXT,name_chang TEXT,name_wan TEXT,headurl_ting TEXT,headurl_kan TEXT,headurl_chang TEXT,headurl_wan TEXT,pingyin_name TEXT,pingyin_name_simple TEXT,UNIQUE(friend_id));");
        // Rows inserted without these values get group_msg_notify_flag -1 and ser_state 0.
        // GroupMsgNotifyFlag later rewrites only rows whose flag is 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_setting (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL ,ser_state INTEGER DEFAULT 0,tag TEXT NOT NULL ,status INTEGER NOT NULL ,group_msg_notify_flag INTEGER DEFAULT -1,UNIQUE(user_id, tag));");
        // add_time is declared LONG, a name SQLite doesn't know as a type, so under its affinity
        // rules the column gets NUMERIC affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo_relation (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,gender INTEGER,source INTEGER,grade INTEGER,relation INTEGER,is_star INTEGER,live_status INTEGER,live_notice INTEGER,star_vip INTEGER,tme_star_vip INTEGER,biz_vip INTEGER,auth_info TEXT,is_friend INTEGER,live_addr TEXT,friend_letter TEXT,add_time LONG,remark TEXT,self_user_id INTEGER);");
    }

    /**
     * Only table and column names are passed, with no type, so each column's type is left to
     * addColumnIfMissing.
     */
    private void removeAlbumPinyinColumns(SQLiteDatabase mDb) {
        SqlSchemaUtils.addColumnIfMissing(mDb,"localalbum","album_pinying");
        SqlSchemaUtils.addColumnIfMissing(mDb,"localalbum","album_pinying_simple");
        SqlSchemaUtils.addColumnIfMissing(mDb,"localalbum","album_digit");
        SqlSchemaUtils.addColumnIfMissing(mDb,"localalbum","album_digit_simple");
    }
}
