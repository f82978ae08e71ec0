/*
 * Exposes the tables of one SQLite database, reached through the helper from DatabaseHelperV7, as
 * content URIs. Each request's URI is matched to a numeric code, the code picks a table name, and
 * for item URIs the row id from the path is folded into the selection before the call reaches
 * SQLiteDatabase. onCreate must run before the data methods, because query, insert, delete and
 * update all read the helper it stores, and each of them first calls ensureInitialized, which
 * creates the share library table once. Inserts and updates on the file table, and inserts on
 * file_downloading, fill in missing time columns with the current clock. Failures are reported
 * differently by each method: query returns null on any exception, insert appends -1 to the
 * returned URI, delete returns 0 on disk I/O or lock errors, update returns -1 on constraint
 * errors, and a file-table insert error is also kept per thread for getThreadError.
 */
package com.zaltatro.common.filemanager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.userCenter.invite.FriendNotificationStore;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.BaseDatabaseProvider;
import com.zaltatro.common.database.MvCareListColumns;
import com.zaltatro.common.msgcenter.store.KgFriendTable;
import com.zaltatro.common.msgcenter.store.KuqunInfoTable;
import com.zaltatro.common.msgcenter.store.KuqunMemberTable;
import com.zaltatro.common.msgcenter.store.MsgConTable;
import com.zaltatro.common.msgcenter.store.MsgExtraTable;
import com.zaltatro.common.msgcenter.store.MsgSettingTable;
import com.zaltatro.common.msgcenter.store.MsgTable;
import com.zaltatro.common.share.ShareLibraryContract;
import com.zaltatro.common.userinfo.database.FriendsContract;
import com.zaltatro.common.userinfo.database.UserFollowSingerContract;
import com.zaltatro.common.userinfo.database.UserInfoRelationContract;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.KgSingerUserContract;
import com.zaltatro.framework.database.ShareLibraryTable;
import com.zaltatro.framework.database.contact.LocalContactColumns;
import com.zaltatro.framework.database.contact.RegisterUserColumns;

import java.util.HashMap;

/**
 * Content provider for the authority "com.zaltatro.viper.provider". Each table is exposed through two
 * URI codes: a collection path, and a "path/#" item path that narrows the operation to one row id.
 * The switch statements in query, getType, insert, delete and update must stay in step with
 * the codes registered below. A code missing from a switch reaches the throwing default in
 * insert, delete and update.
 */
public class ViperProvider extends BaseDatabaseProvider {

    /**
     * -1 is the code match returns for a URI with no registered pattern. Such a URI reaches the
     * default branch of insert, delete and update, and the final throw in getType.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    private SQLiteDatabase database = null;
    /**
     * Set in onCreate and read by query, insert, delete and update, which ask it for a database on
     * every call. SQLiteOpenHelper keeps the database it has opened, so these repeated calls reuse
     * one connection rather than reopening the file. It is null until onCreate runs, and any data
     * method called before then fails on it with a NullPointerException.
     */
    private SQLiteOpenHelper dbHelper = null;
    // Last insert failure on the "file" table, keyed by thread id.
    private static HashMap<Long, SQLException> threadErrors = new HashMap<Long, SQLException>();
    /**
     * Read and written only inside the class lock in ensureInitialized. It turns true before the
     * table creation runs, so if that creation throws, later calls on this instance do not attempt
     * it again.
     */
    private boolean initialized = false;

    static {
        // Each table's collection path and item path get adjacent codes, with the collection code
        // first. "#" matches only a numeric segment, so ".../msg/5" gives 16 while ".../msg/abc"
        // gives -1. The switches compare codes by value, so registration order does not matter,
        // but each code must stay unique across tables, or two tables would land in one switch
        // branch.
        uriMatcher.addURI("com.zaltatro.viper.provider", "file", 1);
        uriMatcher.addURI("com.zaltatro.viper.provider", "file/#", 2);
        uriMatcher.addURI("com.zaltatro.viper.provider", "file_downloading", 3);
        uriMatcher.addURI("com.zaltatro.viper.provider", "file_downloading/#", 4);
        uriMatcher.addURI("com.zaltatro.viper.provider", "file_holder", 5);
        uriMatcher.addURI("com.zaltatro.viper.provider", "file_holder/#", 6);
        uriMatcher.addURI("com.zaltatro.viper.provider", "file_exteninfo", 7);
        uriMatcher.addURI("com.zaltatro.viper.provider", "file_exteninfo/#", 8);
        uriMatcher.addURI("com.zaltatro.viper.provider", "playcount", 9);
        uriMatcher.addURI("com.zaltatro.viper.provider", "playcount/#", 10);
        uriMatcher.addURI("com.zaltatro.viper.provider", "mvplaycount", 11);
        uriMatcher.addURI("com.zaltatro.viper.provider", "mvplaycount/#", 12);
        uriMatcher.addURI("com.zaltatro.viper.provider", "third_songs", 13);
        uriMatcher.addURI("com.zaltatro.viper.provider", "third_songs/#", 14);
        uriMatcher.addURI("com.zaltatro.viper.provider", "msg", 15);
        uriMatcher.addURI("com.zaltatro.viper.provider", "msg/#", 16);
        uriMatcher.addURI("com.zaltatro.viper.provider", "msg_extra", 17);
        uriMatcher.addURI("com.zaltatro.viper.provider", "msg_extra/#", 18);
        uriMatcher.addURI("com.zaltatro.viper.provider", "msg_con", 19);
        uriMatcher.addURI("com.zaltatro.viper.provider", "msg_con/#", 20);
        uriMatcher.addURI("com.zaltatro.viper.provider", "friends", 21);
        uriMatcher.addURI("com.zaltatro.viper.provider", "friends/#", 22);
        uriMatcher.addURI("com.zaltatro.viper.provider", "msg_setting", 23);
        uriMatcher.addURI("com.zaltatro.viper.provider", "msg_setting/#", 24);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kuqun_info", 27);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kuqun_info/#", 28);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kuqun_member", 29);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kuqun_member/#", 30);
        // userinfo_relation takes 25 and 26 even though it is registered after 27 to 30. The
        // switches list it in the same spot, so look up a case by its number, not by its position.
        uriMatcher.addURI("com.zaltatro.viper.provider", "userinfo_relation", 25);
        uriMatcher.addURI("com.zaltatro.viper.provider", "userinfo_relation/#", 26);
        uriMatcher.addURI("com.zaltatro.viper.provider", "user_follow_singer", 31);
        uriMatcher.addURI("com.zaltatro.viper.provider", "user_follow_singer/#", 32);
        uriMatcher.addURI("com.zaltatro.viper.provider", "contacts_kg_friend", 33);
        uriMatcher.addURI("com.zaltatro.viper.provider", "contacts_kg_friend/#", 34);
        // The share library pair uses 100 and 101, outside the run from 1 to 45. A new table needs
        // a code that no switch in this class already handles.
        uriMatcher.addURI("com.zaltatro.viper.provider", "sharelibrary", 100);
        uriMatcher.addURI("com.zaltatro.viper.provider", "sharelibrary/#", 101);
        uriMatcher.addURI("com.zaltatro.viper.provider", "mv_care_list", 36);
        uriMatcher.addURI("com.zaltatro.viper.provider", "mv_care_list/#", 37);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kg_singer_user", 38);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kg_singer_user/#", 39);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kg_local_contact", 40);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kg_local_contact/#", 41);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kg_local_contact", 40);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kg_local_contact/#", 41);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kg_contact_register_user", 42);
        uriMatcher.addURI("com.zaltatro.viper.provider", "kg_contact_register_user/#", 43);
        uriMatcher.addURI("com.zaltatro.viper.provider", "contact_friend_notification_message", 44);
        uriMatcher.addURI("com.zaltatro.viper.provider", "contact_friend_notification_message/#", 45);
    }

    /**
     * Overrides the base class hook, which is handed the Context. Opening the readable database
     * here makes SQLiteOpenHelper create or upgrade the schema when the provider starts, instead
     * of during the first query. The result is true whenever a helper was obtained.
     */
    @Override
    public boolean onCreate(Context context) {
        this.dbHelper = DatabaseHelperV7.getHelper(context);
        this.database = this.dbHelper.getReadableDatabase();

        return this.dbHelper != null;
    }

    /**
     * Resolves the table from the URI code, narrows item URIs to one row, then runs a plain query
     * with no GROUP BY or HAVING. This switch has no default branch: an unmatched URI reaches
     * db.query with tableName still null, and any exception that call throws is caught below. A
     * null projection returns all columns, and a null sortOrder leaves the order to SQLite.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Runs before the switch, so the share library table exists before a query on code 100 or
        // 101 reads it.
        ensureInitialized();
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "file";
                break;
            case 2:
                tableName = "file";
                // The file table is the only one matched on fileid rather than _id. The id is
                // inlined as a literal, so selectionArgs keep their positions. Example:
                // ".../file/42" with selection "a=?" becomes "(a=?) AND fileid=42". The caller's
                // selection is bracketed, so the id test applies to all of it.
                selection = TextUtils.isEmpty(selection) ? "fileid=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("fileid=").append(ContentUris.parseId(uri)).toString();
                break;
            case 3:
                tableName = "file_downloading";
                break;
            case 4:
                tableName = "file_downloading";

                // Uses the same bracketing as the file case, but on _id. ".../file_downloading/7"
                // with no selection yields "_id=7". With "a=? OR b=?" it yields "(a=? OR b=?) AND
                // _id=7", so the caller's OR cannot reach rows other than 7. The item branches for
                // the other tables below repeat this form.
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 5:
                tableName = "file_holder";
                break;
            case 6:
                tableName = "file_holder";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 7:
                tableName = "file_exteninfo";
                break;
            case 8:
                tableName = "file_exteninfo";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 9:
                tableName = "playcount";
                break;
            case 10:
                tableName = "playcount";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 11:
                tableName = "mvplaycount";
                break;
            case 12:
                tableName = "mvplaycount";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 13:
                tableName = "third_songs";
                break;
            case 14:
                tableName = "third_songs";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 15:
                tableName = "msg";
                break;
            case 16:
                tableName = "msg";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 17:
                tableName = "msg_extra";
                break;
            case 18:
                tableName = "msg_extra";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 19:
                tableName = "msg_con";
                break;
            case 20:
                tableName = "msg_con";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 21:
                tableName = "friends";
                break;
            case 22:
                tableName = "friends";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 23:
                tableName = "msg_setting";
                break;
            case 24:
                tableName = "msg_setting";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 27:
                tableName = "kuqun_info";
                break;
            case 28:
                tableName = "kuqun_info";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 29:
                tableName = "kuqun_member";
                break;
            case 30:
                tableName = "kuqun_member";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 25:
                tableName = "userinfo_relation";
                break;
            case 26:
                tableName = "userinfo_relation";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 31:
                tableName = "user_follow_singer";
                break;
            case 32:
                tableName = "user_follow_singer";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 33:
                tableName = "contacts_kg_friend";
                break;
            case 34:
                tableName = "contacts_kg_friend";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 36:
                tableName = "mv_care_list";
                break;
            case 37:
                tableName = "mv_care_list";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 38:
                tableName = "kg_singer_user";
                break;
            case 39:
                tableName = "kg_singer_user";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 40:
                tableName = "kg_local_contact";
                break;
            case 41:
                tableName = "kg_local_contact";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 42:
                tableName = "kg_contact_register_user";
                break;
            case 43:
                tableName = "kg_contact_register_user";

                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                        .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
            case 44:
                tableName = "contact_friend_notification_message";
                break;
            case 45:
                tableName = "contact_friend_notification_message";
                // The only query branch that puts the id first.
                // ".../contact_friend_notification_message/9" with "a=?" gives "_id=9 AND (a=?)",
                // which selects the same rows as the bracketed-suffix form used elsewhere. With no
                // selection it is just "_id=9".
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ")"));
                break;
            case 100:
                tableName = "sharelibrary";
                break;
            case 101:
                tableName = "sharelibrary";

                // ContentUris.parseId reads the last path segment as a long. The "#" pattern has
                // already ensured that segment is numeric, so parseId here cannot meet a
                // non-numeric id. "sharelibrary/12" narrows to "_id=12".
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : new StringBuilder().append("(").append(selection).append(") AND ")
                                .append("_id=").append(ContentUris.parseId(uri)).toString();
                break;
        }
        // The helper hands back the database it already holds open, so fetching it on every query
        // does not reopen the file.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        catch (Exception e) {
        }

        // Null when db.query threw, whether from an unknown table or any other SQLite error.
        // Otherwise it is a cursor, possibly empty, that the caller owns and must close. Callers
        // therefore need to check for null before moving the cursor.
        return c;
    }

    /**
     * Maps each code to a MIME type. Collection paths get a "vnd.android.cursor.dir" type and
     * "path/#" paths get a "vnd.android.cursor.item" type, with the table name as the subtype. It
     * reads only the static matcher, never the database, so it skips ensureInitialized and answers
     * even before onCreate.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/file";
            case 2:
                return "vnd.android.cursor.item/file";
            case 3:
                return "vnd.android.cursor.dir/file_downloading";
            case 4:
                return "vnd.android.cursor.item/file_downloading";
            case 5:
                return "vnd.android.cursor.dir/file_holder";
            case 6:
                return "vnd.android.cursor.item/file_holder";
            case 7:
                return "vnd.android.cursor.dir/file_exteninfo";
            case 8:
                return "vnd.android.cursor.item/file_exteninfo";
            case 9:
                return "vnd.android.cursor.dir/playcount";
            case 10:
                return "vnd.android.cursor.item/playcount";
            case 11:
                return "vnd.android.cursor.dir/mvplaycount";
            case 12:
                return "vnd.android.cursor.item/mvplaycount";
            case 13:
                return "vnd.android.cursor.dir/third_songs";
            case 14:
                return "vnd.android.cursor.item/third_songs";
            case 15:
                return "vnd.android.cursor.dir/msg";
            case 16:
                return "vnd.android.cursor.item/msg";
            case 17:
                return "vnd.android.cursor.dir/msg_extra";
            case 18:
                return "vnd.android.cursor.item/msg_extra";
            case 19:
                return "vnd.android.cursor.dir/msg_con";
            case 20:
                return "vnd.android.cursor.item/msg_con";
            case 21:
                return "vnd.android.cursor.dir/friends";
            case 22:
                return "vnd.android.cursor.item/friends";
            case 23:
                return "vnd.android.cursor.dir/msg_setting";
            case 24:
                return "vnd.android.cursor.item/msg_setting";
            case 27:
                return "vnd.android.cursor.dir/kuqun_info";
            case 28:
                return "vnd.android.cursor.item/kuqun_info";
            case 29:
                return "vnd.android.cursor.dir/kuqun_member";
            case 30:
                return "vnd.android.cursor.item/kuqun_member";
            case 25:
                return "vnd.android.cursor.dir/userinfo_relation";
            case 26:
                return "vnd.android.cursor.item/userinfo_relation";
            case 31:
                return "vnd.android.cursor.dir/user_follow_singer";
            case 32:
                return "vnd.android.cursor.item/user_follow_singer";
            case 33:
                return "vnd.android.cursor.dir/contacts_kg_friend";
            case 34:
                return "vnd.android.cursor.item/contacts_kg_friend";
            case 100:
                return "vnd.android.cursor.dir/sharelibrary";
            case 36:
                return "vnd.android.cursor.dir/mv_care_list";
            case 37:
                return "vnd.android.cursor.item/mv_care_list";
            case 38:
                return "vnd.android.cursor.dir/kg_singer_user";
            case 39:
                return "vnd.android.cursor.item/kg_singer_user";
            case 40:
                return "vnd.android.cursor.dir/kg_local_contact";
            case 41:
                return "vnd.android.cursor.item/kg_local_contact";
            case 42:
                return "vnd.android.cursor.dir/kg_contact_register_user";
            case 43:
                return "vnd.android.cursor.item/kg_contact_register_user";
            case 44:
                return "vnd.android.cursor.dir/contact_friend_notification_message";
            case 45:
                return "vnd.android.cursor.item/contact_friend_notification_message";
        }
        // Reached for the -1 code of an unregistered URI, and for any code without a case above.
        throw new IllegalArgumentException("Unknown Uri: " + uri);
    }

    /**
     * Item URIs write to the same table as their collection URI, and the id in their path is never
     * read, so ".../msg/5" inserts a new row exactly as ".../msg" would. The returned URI is not
     * the URI passed in. It is the table's base URI from its contract class, with the new row id
     * appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Must come before the switch, so that a sharelibrary insert finds its table.
        ensureInitialized();
        Uri resultUri = null;
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "file";
                resultUri = FileColumns.fileUriWithName;
                // The file table gets creation and modification times unless the caller set them.
                // Each default reads the clock on its own, so the two values can differ by a
                // millisecond. The keys are put into the ContentValues object that was passed in.
                // For codes 1 to 4, a null initialValues fails here before any database work.
                if (!initialValues.containsKey("addedtime")) {
                    initialValues.put("addedtime", Long.valueOf(System.currentTimeMillis()));
                }
                if (!initialValues.containsKey("lastmotifytime")) {
                    initialValues.put("lastmotifytime", Long.valueOf(System.currentTimeMillis()));
                }
                break;
            case 2:
                tableName = "file";
                // Same as code 1: ".../file/42" does not create row 42. The new row's id comes
                // from SQLite or from the values themselves, never from the path.
                resultUri = FileColumns.fileUriWithName;
                if (!initialValues.containsKey("addedtime")) {
                    initialValues.put("addedtime", Long.valueOf(System.currentTimeMillis()));
                }
                if (!initialValues.containsKey("lastmotifytime")) {
                    initialValues.put("lastmotifytime", Long.valueOf(System.currentTimeMillis()));
                }
                break;
            case 3:
                tableName = "file_downloading";
                resultUri = FileDownloadingContract.downloadingClassUri;
                // file_downloading uses the key "addtime", not "addedtime", and gets no
                // modification time.
                if (!initialValues.containsKey("addtime")) {
                    initialValues.put("addtime", Long.valueOf(System.currentTimeMillis()));
                }
                break;
            case 4:
                tableName = "file_downloading";
                resultUri = FileDownloadingContract.downloadingClassUri;
                if (!initialValues.containsKey("addtime")) {
                    initialValues.put("addtime", Long.valueOf(System.currentTimeMillis()));
                }
                break;
            // From here on no column is filled in, and the values reach the table exactly as
            // given.
            case 5:
                tableName = "file_holder";
                resultUri = FileHolderColumns.holderUriWithName;
                break;
            case 6:
                tableName = "file_holder";
                resultUri = FileHolderColumns.holderUriWithName;
                break;
            case 7:
                tableName = "file_exteninfo";
                resultUri = FileExtInfoColumns.extInfoUriWithName;
                break;
            case 8:
                tableName = "file_exteninfo";
                resultUri = FileExtInfoColumns.extInfoUriWithName;
                break;
            case 9:
                tableName = "playcount";
                resultUri = PlayCountContract.contentUri;
                break;
            case 10:
                tableName = "playcount";
                resultUri = PlayCountContract.contentUri;
                break;
            case 11:
                tableName = "mvplaycount";
                resultUri = FileManagerSql.mvPlayCountUri;
                break;
            case 12:
                tableName = "mvplaycount";
                resultUri = FileManagerSql.mvPlayCountUri;
                break;
            case 13:
                tableName = "third_songs";
                resultUri = ThirdSongsContract.CONTENT_URI;
                break;
            case 14:
                tableName = "third_songs";
                resultUri = ThirdSongsContract.CONTENT_URI;
                break;
            case 15:
                tableName = "msg";
                resultUri = MsgTable.emptyPathUri;
                break;
            case 16:
                tableName = "msg";
                resultUri = MsgTable.emptyPathUri;
                break;
            case 17:
                tableName = "msg_extra";
                resultUri = MsgExtraTable.emptyPathUri;
                break;
            case 18:
                tableName = "msg_extra";
                resultUri = MsgExtraTable.emptyPathUri;
                break;
            case 19:
                tableName = "msg_con";
                resultUri = MsgConTable.contentUri;
                break;
            case 20:
                tableName = "msg_con";
                resultUri = MsgConTable.contentUri;
                break;
            case 21:
                tableName = "friends";
                resultUri = FriendsContract.FRIENDS_ENTITY_URI;
                break;
            case 22:
                tableName = "friends";
                resultUri = FriendsContract.FRIENDS_ENTITY_URI;
                break;
            case 23:
                tableName = "msg_setting";
                resultUri = MsgSettingTable.contentUri;
                break;
            case 24:
                tableName = "msg_setting";
                resultUri = MsgSettingTable.contentUri;
                break;
            case 27:
                tableName = "kuqun_info";
                resultUri = KuqunInfoTable.contentUri;
                break;
            case 28:
                tableName = "kuqun_info";
                resultUri = KuqunInfoTable.contentUri;
                break;
            case 29:
                tableName = "kuqun_member";
                resultUri = KuqunMemberTable.contentUri;
                break;
            case 30:
                tableName = "kuqun_member";
                resultUri = KuqunMemberTable.contentUri;
                break;
            case 25:
                tableName = "userinfo_relation";
                resultUri = UserInfoRelationContract.RELATION_ENTITY_URI;
                break;
            case 26:
                tableName = "userinfo_relation";
                resultUri = UserInfoRelationContract.RELATION_ENTITY_URI;
                break;
            case 31:
                tableName = "user_follow_singer";
                resultUri = UserFollowSingerContract.FOLLOW_SINGER_ENTITY_URI;
                break;
            case 32:
                tableName = "user_follow_singer";
                resultUri = UserFollowSingerContract.FOLLOW_SINGER_ENTITY_URI;
                break;
            case 33:
                tableName = "contacts_kg_friend";
                resultUri = KgFriendTable.contentUri;
                break;
            case 34:
                tableName = "contacts_kg_friend";
                resultUri = KgFriendTable.contentUri;
                break;
            case 100:
                tableName = "sharelibrary";
                resultUri = ShareLibraryContract.contentUri;
                break;
            case 36:
                tableName = "mv_care_list";
                resultUri = MvCareListColumns.mvCareListItemUri;
                break;
            case 37:
                tableName = "mv_care_list";
                resultUri = MvCareListColumns.mvCareListItemUri;
                break;
            case 38:
                tableName = "kg_singer_user";
                resultUri = KgSingerUserContract.contentUri;
                break;
            case 39:
                tableName = "kg_singer_user";
                resultUri = KgSingerUserContract.contentUri;
                break;
            case 40:
                tableName = "kg_local_contact";
                resultUri = LocalContactColumns.localContactUri;
                break;
            case 41:
                tableName = "kg_local_contact";
                resultUri = LocalContactColumns.localContactUri;
                break;
            case 42:
                tableName = "kg_contact_register_user";
                resultUri = RegisterUserColumns.registerUserUri;
                break;
            case 43:
                tableName = "kg_contact_register_user";
                resultUri = RegisterUserColumns.registerUserUri;
                break;
            // Codes 44 and 45 fall through to one shared branch, with the same outcome as the
            // paired cases above.
            case 44:
            case 45:
                tableName = "contact_friend_notification_message";
                resultUri = FriendNotificationStore.CONTENT_URI;
                break;

            // Rejects -1 and any code without a case before the database is opened, so nothing is
            // written for an unknown URI.
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Stays -1 when the insert throws, so a failed insert returns the base URI ending in
        // "/-1". For example, a failed msg insert gives MsgTable.emptyPathUri plus "/-1", and
        // ContentUris.parseId on that URI gives -1.
        long rowId = -1L;
        try {
            // insertOrThrow raises SQLException on failure, such as a constraint violation, where
            // insert would return -1; the catch below turns it back into -1. The null second
            // argument means an empty ContentValues makes SQLite reject the statement, rather than
            // inserting a row of NULLs.
            rowId = db.insertOrThrow(tableName, null, initialValues);
        } catch (SQLException e) {
            // Only a file-table failure is stored for getThreadError. A failure on any other table
            // leaves only the -1 in the returned URI.
            if ("file".equals(tableName)) {
                setThreadError(e);
            }
        }

        return ContentUris.withAppendedId(resultUri, rowId);
    }

    /**
     * Picks the table, narrows item URIs with the id placed first, then deletes. For a collection
     * URI, a null or empty selection removes every row of the table, because SQLiteDatabase.delete
     * with no where clause deletes all rows. The count of deleted rows is returned, and the result
     * is 0 both when nothing matched and for the two caught errors.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureInitialized();
        int count = 0;
        SQLiteDatabase db = null;
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "file";
                break;
            case 2:
                tableName = "file";
                // The id test is placed before the caller's selection: ".../file/42" with "a=?"
                // gives "fileid=42 AND (a=?)". The file table matches on fileid, while the item
                // branches below match on _id.
                selection = "fileid=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 3:
                tableName = "file_downloading";
                break;
            case 4:
                tableName = "file_downloading";
                // Example: ".../file_downloading/7" with "a=?" gives "_id=7 AND (a=?)", and with no
                // selection just "_id=7". The literal id leaves the positions of selectionArgs
                // unchanged.
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 5:
                tableName = "file_holder";
                break;
            case 6:
                tableName = "file_holder";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 7:
                tableName = "file_exteninfo";
                break;
            case 8:
                tableName = "file_exteninfo";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 9:
                tableName = "playcount";
                break;
            case 10:
                tableName = "playcount";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 11:
                tableName = "mvplaycount";
                break;
            case 12:
                tableName = "mvplaycount";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 13:
                tableName = "third_songs";
                break;
            case 14:
                tableName = "third_songs";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 15:
                tableName = "msg";
                break;
            case 16:
                tableName = "msg";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 17:
                tableName = "msg_extra";
                break;
            case 18:
                tableName = "msg_extra";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 19:
                tableName = "msg_con";
                break;
            case 20:
                tableName = "msg_con";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 21:
                tableName = "friends";
                break;
            case 22:
                tableName = "friends";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 23:
                tableName = "msg_setting";
                break;
            case 24:
                tableName = "msg_setting";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 27:
                tableName = "kuqun_info";
                break;
            case 28:
                tableName = "kuqun_info";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 29:
                tableName = "kuqun_member";
                break;
            case 30:
                tableName = "kuqun_member";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 25:
                tableName = "userinfo_relation";
                break;
            case 26:
                tableName = "userinfo_relation";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 31:
                tableName = "user_follow_singer";
                break;
            case 32:
                tableName = "user_follow_singer";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 33:
                tableName = "contacts_kg_friend";
                break;
            case 34:
                tableName = "contacts_kg_friend";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 100:
                tableName = "sharelibrary";
                break;
            case 36:
                tableName = "mv_care_list";
                break;
            case 37:
                tableName = "mv_care_list";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 38:
                tableName = "kg_singer_user";
                break;
            case 39:
                tableName = "kg_singer_user";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                        .append(selection).append(")").toString());
                break;
            case 40:
                tableName = "kg_local_contact";
                break;
            case 41:
                tableName = "kg_local_contact";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                        .append(selection).append(")").toString());
                break;
            case 42:
                tableName = "kg_contact_register_user";
                break;
            case 43:
                tableName = "kg_contact_register_user";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                        .append(selection).append(")").toString());
                break;
            case 44:
                tableName = "contact_friend_notification_message";
                break;
            case 45:
                tableName = "contact_friend_notification_message";
                // Same id-first form as the other item branches here.
                // ".../contact_friend_notification_message/9" with no selection deletes only row
                // 9, and with "a=?" deletes row 9 only if it also matches a=?.
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                        .append(selection).append(")").toString());
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // The writable database is fetched only after the switch, so an unknown URI throws without
        // opening it.
        db = this.dbHelper.getWritableDatabase();
        try {
            count = db.delete(tableName, selection, selectionArgs);
        }
        catch (SQLiteDiskIOException e) {
            // Disk I/O and lock failures are printed and reported as 0 rows deleted, the same
            // value a selection that matched nothing returns. Any other SQLException, such as a
            // constraint failure, propagates to the caller.
            e.printStackTrace();
            return 0;
        }
        catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            return 0;
        }

        return count;
    }

    /**
     * Dispatches the same way as delete, with two differences: file-table updates get a fresh
     * modification time, and a constraint failure returns -1 so callers can tell it apart from 0
     * rows matched. A collection URI with no selection updates every row of the table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ensureInitialized();
        int count = 0;
        String tableName = null;
        SQLiteDatabase db = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "file";
                // Only the modification time is stamped; addedtime keeps its stored value unless
                // the caller sends one. Adding the key also means an empty ContentValues for the
                // file table still carries one column, whereas for the other tables db.update
                // rejects empty values with IllegalArgumentException. A null values fails here
                // with a NullPointerException.
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", Long.valueOf(System.currentTimeMillis()));
                }
                break;
            case 2:
                tableName = "file";
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", Long.valueOf(System.currentTimeMillis()));
                }

                // Item updates on the file table match fileid, as in query and delete. Here the
                // id test comes first: ".../file/42" with "a=?" gives "fileid=42 AND (a=?)".
                selection = "fileid=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            // No time column is stamped for this table or any later one; only the two file codes
            // add lastmotifytime.
            case 3:
                tableName = "file_downloading";
                break;
            case 4:
                tableName = "file_downloading";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 5:
                tableName = "file_holder";
                break;
            case 6:
                tableName = "file_holder";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 7:
                tableName = "file_exteninfo";
                break;
            case 8:
                tableName = "file_exteninfo";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 9:
                tableName = "playcount";
                break;
            case 10:
                tableName = "playcount";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 11:
                tableName = "mvplaycount";
                break;
            case 12:
                tableName = "mvplaycount";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 13:
                tableName = "third_songs";
                break;
            case 14:
                tableName = "third_songs";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 15:
                tableName = "msg";
                break;
            case 16:
                tableName = "msg";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 17:
                tableName = "msg_extra";
                break;
            case 18:
                tableName = "msg_extra";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 19:
                tableName = "msg_con";
                break;
            case 20:
                tableName = "msg_con";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 21:
                tableName = "friends";
                break;
            case 22:
                tableName = "friends";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 23:
                tableName = "msg_setting";
                break;
            case 24:
                tableName = "msg_setting";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 27:
                tableName = "kuqun_info";
                break;
            case 28:
                tableName = "kuqun_info";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 29:
                tableName = "kuqun_member";
                break;
            case 30:
                tableName = "kuqun_member";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 25:
                tableName = "userinfo_relation";
                break;
            case 26:
                tableName = "userinfo_relation";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 31:
                tableName = "user_follow_singer";
                break;
            case 32:
                tableName = "user_follow_singer";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 33:
                tableName = "contacts_kg_friend";
                break;
            case 34:
                tableName = "contacts_kg_friend";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 100:
                tableName = "sharelibrary";
                break;
            // sharelibrary updates also accept the item code, narrowing by _id as the other tables
            // do: ".../sharelibrary/3" with "a=?" gives "_id=3 AND (a=?)".
            case 101:
                tableName = "sharelibrary";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 36:
                tableName = "mv_care_list";
                break;
            case 37:
                tableName = "mv_care_list";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 38:
                tableName = "kg_singer_user";
                break;
            case 39:
                tableName = "kg_singer_user";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                        .append(selection).append(")").toString());
                break;
            case 40:
                tableName = "kg_local_contact";
                break;
            case 41:
                tableName = "kg_local_contact";

                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                        .append(selection).append(")").toString());
                break;
            case 42:
                tableName = "kg_contact_register_user";
                break;
            case 43:
                tableName = "kg_contact_register_user";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            case 44:
                tableName = "contact_friend_notification_message";
                break;
            case 45:
                tableName = "contact_friend_notification_message";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : new StringBuilder(" AND (")
                                .append(selection).append(")").toString());
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // As in delete, the database is opened only once the switch has accepted the URI.
        db = this.dbHelper.getWritableDatabase();
        try {
            // Returns the number of rows the statement touched. SQLite counts every row the WHERE
            // matched, even one whose stored values already equal the new ones.
            count = db.update(tableName, values, selection, selectionArgs);
        }
        catch (SQLiteConstraintException e) {
            // Under the default conflict handling, a unique or NOT NULL violation aborts the whole
            // statement, so no row was changed when -1 comes back. Other SQLite errors, such as
            // disk I/O, propagate to the caller.
            return -1;
        }

        return count;
    }

    /**
     * Returns the helper set in onCreate, which is null until onCreate has run.
     */
    @Override
    public SQLiteOpenHelper getHelper() {
        return this.dbHelper;
    }

    /**
     * Records the error under the calling thread's id, replacing any error stored earlier for that
     * thread.
     */
    private static void setThreadError(SQLException e) {
        synchronized (threadErrors) {
            // HashMap is not thread-safe, and inserts can run on several binder threads at once,
            // so every access goes through the map's own lock.
            threadErrors.put(Long.valueOf(Thread.currentThread().getId()), e);
        }
    }

    /**
     * Returns the last SQLException recorded by a file-table insert on the calling thread, or null
     * if there is none. Only the thread that actually ran insert sees the error. A call arriving
     * from another process runs on a binder thread, and its error is stored under that thread's
     * id.
     */
    public static SQLException getThreadError() {
        // Takes the same lock as setThreadError, so a read never sees the map partway through a
        // put.
        synchronized (threadErrors) {
            return threadErrors.get(Long.valueOf(Thread.currentThread().getId()));
        }
    }

    /**
     * One-time setup that creates the share library table. query, insert, delete and update
     * run it first. It locks on the class, so when several binder threads make their first call at
     * once, creation runs only once for this instance. getType does not call it because it never
     * touches the database.
     */
    public void ensureInitialized() {
        synchronized (ViperProvider.class) {
            if (!this.initialized) {
                // Set while the class lock is still held, so a second first-caller blocked on the
                // lock sees true once it enters and skips the block.
                this.initialized = true;

                // Opens the database through DatabaseHelperV7 with the application context rather
                // than through this.dbHelper, so this step does not rely on the field set in
                // onCreate. The open runs while the class lock is held, so other first callers
                // wait until the table exists.
                SQLiteDatabase db = DatabaseHelperV7.getHelper(KGCommonApplication.getContext())
                        .getWritableDatabase();
                // After this runs, requests on codes 100 and 101 reach an existing sharelibrary
                // table.
                ShareLibraryTable.create().createShareLibraryTable(db);
            }
        }
    }
}
