/*
 * Keeps one shared SQLiteOpenHelper per process for the message database, handed out by getHelper
 * and closed and cleared by release; newHepler always replaces it with a fresh helper. onCreate
 * builds the msg, msg_extra and msg_con tables with their tag indexes at version 1. The overridden
 * getters fall back to opening the database file directly when the normal helper path throws.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zaltatro.common.utils.DebugLog;

/**
 * DatabaseHelper类选用单例模式
 */
public class MessageDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "MessageDBHepler";	// 标签
	
	public static final String DATABASE_NAME = "kugoumessage.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every static method that reads or replaces this is synchronized on the class, so they never
	 * run at the same time.
	 */
	private static MessageDatabaseHelper mDatabaseHelper;

	private Context context;

	private MessageDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Only the context from the call that builds the helper is kept; contexts passed on later
     * calls are ignored until release clears it.
     */
    public static synchronized MessageDatabaseHelper getHelper(Context context) {
        if (mDatabaseHelper == null) {
        	DebugLog.log(TAG, "created one new MessageDatabaseHelper: one database connection");
        	mDatabaseHelper = new MessageDatabaseHelper(context);
        }
        return mDatabaseHelper;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
    	SQLiteDatabase sqLiteDatabase;
    	try {
    		sqLiteDatabase = super.getWritableDatabase();
    	} catch (Exception e) {
    		// The fallback opens the file at the app's database path directly. This skips onCreate
    		// and onUpgrade, and without CREATE_IF_NECESSARY it fails if the file does not exist.
    		// NO_LOCALIZED_COLLATORS skips the locale metadata setup.
    		sqLiteDatabase = SQLiteDatabase.openDatabase(this.context.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	}
		return sqLiteDatabase;
	}
    
    @Override
    public SQLiteDatabase getReadableDatabase() {
    	SQLiteDatabase sqLiteDatabase;
    	try {
    		sqLiteDatabase = super.getReadableDatabase();
    	} catch (Exception e) {
    		sqLiteDatabase = SQLiteDatabase.openDatabase(this.context.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	}
		return sqLiteDatabase;
	}
    
    public static synchronized MessageDatabaseHelper newHepler(Context context) {
    	mDatabaseHelper = new MessageDatabaseHelper(context);
  	  	return mDatabaseHelper;
    }

    /**
     * 释放DatabaseHelper工具类
     */
	public static synchronized void release() {
		// After this, the next getHelper call builds a new helper.
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
			DebugLog.log("vz-DatabaseHelperV7", "release");
		}
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
    	DebugLog.log(TAG, "MessageDatabaseHelper onCreate");
    	// UNIQUE(msgid, myuid, tag) makes a second insert with the same three values fail the
    	// constraint.
    	db.execSQL("CREATE TABLE IF NOT EXISTS msg" + 
    			" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
    			"uid INTEGER NOT NULL ," +
    			"tag TEXT NOT NULL ," + 
    			"msgid INTEGER NOT NULL ," + 
    			"message TEXT NOT NULL," + 
    			"addtime INTEGER NOT NULL," + 
    			"myuid INTEGER NOT NULL, islast INTEGER NOT NULL, type INTEGER NOT NULL, sendstate INTEGER NOT NULL, isdelete INTEGER NOT NULL, isMsgDone INTEGER NOT NULL, showType INTERGER NOT NULL, msgtype INTERGER NOT NULL, UNIQUE(msgid, myuid, tag)" +
    			");");
    	// 会话附加信息表
    	db.execSQL("CREATE TABLE IF NOT EXISTS msg_extra" + 
    			" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
    			"myuid INTEGER ," + 
    			"tag TEXT ," + 
    			"ser_rd_msgid INTEGER ," + 
    			"loc_rd_msgid INTEGER ," + 
    			"ser_max_msgid INTEGER ," + 
    			"ser_unread_count INTEGER ," + 
    			"UNIQUE(myuid, tag)" +
    			");");
    	// 消息映射表
    	db.execSQL("CREATE TABLE IF NOT EXISTS msg_con" + 
    			" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
    			"myuid INTEGER ," + 
    			"tag TEXT ," + 
    			"oldid INTEGER ," + 
    			"newid INTEGER " +
    			");");
    	
    	// 在数据库创建时，创建索引
    	db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_tag_msgid ON msg ( tag,msgid);");
    	db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_extra_tag_msgid ON msg_extra ( tag);");
    	db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_con_tag_msgid ON msg_con ( tag);");
    }

    /**
     * These empty methods leave the schema unchanged on any version change, so version 1 is the
     * only schema built here.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
	}
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
    
}
