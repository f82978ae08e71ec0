/*
 * Keeps, for each local user, the contacts matched to registered accounts in the provider table
 * behind registerUserUri. insert writes rows in bulk and deleteByUserId removes them per local
 * user. readCursor reads rows back into UserContact objects, and the update methods change them in
 * place. Most updates target one row by the pair of local user id and kg_id; clearNewFlags targets
 * every row of a local user. Similar UserContact names map to different columns: getLocalUserId
 * goes to user_id, while getUserId goes to kg_id.
 */
package com.zaltatro.framework.database.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;

public class RegisterUserDao {
	
	
	/**
	 * 批量插入
	 * @param contacts
	 * @return
	 */
	public static int insert(List<UserContact> contacts) {
		
		// -1 tells callers nothing was sent to the provider. Any other return value comes from
		// BatchOperationUtil.bulkInsert.
		if(contacts==null || contacts.size()==0){
			return -1;
		}
		
		final int size = contacts.size();
		
		// One ContentValues per contact, in list order, with all eight columns filled.
		ContentValues[] contentValues = new ContentValues[size];
		
		
		for (int i = 0; i < size; i++) {
			UserContact userContact = contacts.get(i);
			contentValues[i] = new ContentValues();
			// The local owner's id goes into user_id; the contact's own id goes into kg_id below.
			contentValues[i].put(RegisterUserColumns.USER_ID, userContact.getLocalUserId());
			contentValues[i].put(RegisterUserColumns.CONTACT_ID, userContact.getContactId());
			contentValues[i].put(RegisterUserColumns.CONTACT_NAME, userContact.getContactName());
			contentValues[i].put(RegisterUserColumns.KG_ID, userContact.getUserId());
			contentValues[i].put(RegisterUserColumns.KG_NAME, userContact.getNickName());
			contentValues[i].put(RegisterUserColumns.KG_PIC, userContact.getPic());
			contentValues[i].put(RegisterUserColumns.IS_NEW, userContact.getIsNew());
			contentValues[i].put(RegisterUserColumns.FOLLOW_STATUS, userContact.getFollowStatus());
		}
		return BatchOperationUtil.bulkInsert(KGCommonApplication.getContext(), RegisterUserColumns.registerUserUri, contentValues);
	}
	
	/**
	 * 删除本地数据
	 * @param userId
	 */
	public static void deleteByUserId(long userId) {
		try {
			// Removes every row owned by that local user; rows of other users stay.
			String selection = RegisterUserColumns.USER_ID+"=?";
			String[] selectionArgs = new String[]{String.valueOf(userId)};
			KGCommonApplication.getContext().getContentResolver().delete(RegisterUserColumns.registerUserUri, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新用户关注状态
	 * @param newFollowState 联系人关注状态
	 * @param kgId 联系人Id
	 * @param userId 当前用户Id
	 */
	public static void updateFollowStatusFlag(boolean newFollowState, long kgId,long userId) {
		try {
			// The ids are written into the where text directly with no selection args, unlike the
			// query and delete methods, which bind values with ?.
			String where = RegisterUserColumns.USER_ID+" = "+userId+" and "+RegisterUserColumns.KG_ID +" = "+kgId;
			ContentValues cv = new ContentValues();
			// Puts a boolean into the same column that updateFollowStatus fills with an int and
			// readCursor reads with getInt.
			cv.put(RegisterUserColumns.FOLLOW_STATUS, newFollowState);
			KGCommonApplication.getContext().getContentResolver().update(RegisterUserColumns.registerUserUri, cv, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 更新用户关注状态
	 * @param user 联系人
	 * @param userId 当前用户Id
	 */
	public static void updateFollowStatusFromUser(UserContact user,long userId) {
		try {
			// A null user throws inside the try and the exception is only printed.
			String where = RegisterUserColumns.USER_ID+" = "+userId+" and "+RegisterUserColumns.KG_ID +" = "+user.getUserId();
			ContentValues cv = new ContentValues();
			cv.put(RegisterUserColumns.FOLLOW_STATUS, user.getFollowStatus());
			KGCommonApplication.getContext().getContentResolver().update(RegisterUserColumns.registerUserUri, cv, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新联系人新标志
	 * @param kgId 联系人Id
	 * @param isNew 新标志
	 * @param userId 当前用户Id
	 */
	public static void updateIsNew(long kgId, int isNew,long userId) {
		try {
			String where = RegisterUserColumns.USER_ID+" = "+userId+" and "+RegisterUserColumns.KG_ID +" = "+kgId;
			ContentValues cv = new ContentValues();
			// Only is_new changes; the other columns of the matched row stay as stored.
			cv.put(RegisterUserColumns.IS_NEW, isNew);
			KGCommonApplication.getContext().getContentResolver().update(RegisterUserColumns.registerUserUri, cv, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 更新用户关注状态
	 * @param kgId 联系人Id
	 * @param followStatus 联系人关注状态
	 * @param userId 当前用户Id
	 */
	public static void updateFollowStatus(long kgId,int followStatus, long userId) {
		try {
			String where = RegisterUserColumns.USER_ID+" = "+userId+" and "+RegisterUserColumns.KG_ID +" = "+kgId;
			ContentValues cv = new ContentValues();
			// Matches the row the same way as updateFollowStatusFlag, but writes the caller's int
			// status.
			cv.put(RegisterUserColumns.FOLLOW_STATUS, followStatus);
			KGCommonApplication.getContext().getContentResolver().update(RegisterUserColumns.registerUserUri, cv, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 更新用户数据
	 * @param user 联系人
	 * @param userId 当前用户Id
	 */
	public static void updateIsNewFromUser(UserContact user,long userId) {
		try {
			String where = RegisterUserColumns.USER_ID+" = "+userId+" and "+RegisterUserColumns.KG_ID +" = "+user.getUserId();
			ContentValues cv = new ContentValues();
			// Copies is_new from user into the row chosen by its getUserId.
			cv.put(RegisterUserColumns.IS_NEW, user.getIsNew());
			KGCommonApplication.getContext().getContentResolver().update(RegisterUserColumns.registerUserUri, cv, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清除 有新标志的用户
	 * @param userId 当前登录的用户
	 */
	public static void clearNewFlags(long userId) {
		try {
			String where = RegisterUserColumns.USER_ID+" = "+userId;
			ContentValues cv = new ContentValues();
			// There is no kg_id condition, so every row of this local user loses its new mark.
			cv.put(RegisterUserColumns.IS_NEW, 0);
			KGCommonApplication.getContext().getContentResolver().update(RegisterUserColumns.registerUserUri, cv, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 根据用户Id查询本地联系人
	 * @param userId
	 */
	public static List<UserContact> queryByUserId(long userId) {
		Cursor cursor = null;
		try {
			String selection = RegisterUserColumns.USER_ID+"=?";
			String[] selectionArgs = new String[]{String.valueOf(userId)};
			// readCursor closes the cursor after reading it.
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), RegisterUserColumns.registerUserUri, null, selection, selectionArgs, null);
			return readCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if building or running the query throws; the caller still gets an empty
		// list.
		return new ArrayList<UserContact>();
	}
	
	/**
	 * 根据用户Id查询用户名称
	 * @param userId
	 */
	public static String queryContactName(long userId,long kgId) {
		Cursor cursor = null;
		try {
			String selection = RegisterUserColumns.USER_ID+"=? AND " +RegisterUserColumns.KG_ID+" = ?";
			// Both ids are bound as strings through ? placeholders, in the order user_id then
			// kg_id.
			String[] selectionArgs = new String[]{String.valueOf(userId),String.valueOf(kgId)};
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), RegisterUserColumns.registerUserUri, null, selection, selectionArgs, null);
			List<UserContact> userContactList = readCursor(cursor);
			// With several matching rows only the first one's name is returned; no match or a
			// failure yields an empty string.
			if(userContactList!=null && userContactList.size()>0){
				return userContactList.get(0).getContactName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 根据咕咚Id查询用户信息
	 * @param kgId
	 */
	public static UserContact queryByUserAndKgId(long userId,long kgId) {
		Cursor cursor = null;
		try {
			String selection = RegisterUserColumns.USER_ID+"=? AND "+RegisterUserColumns.KG_ID+" = ?";
			String[] selectionArgs = new String[]{String.valueOf(userId),String.valueOf(kgId)};
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), RegisterUserColumns.registerUserUri, null, selection, selectionArgs, null);
			List<UserContact> contacts = readCursor(cursor);
			if(contacts!=null && contacts.size()>0){
				// Returns the first match, or null when there is none or the query fails, so
				// callers must check for null.
				return contacts.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 读取联系人
	 * @param cursor
	 * @return
	 */
	private static List<UserContact> readCursor(Cursor cursor) {
		List<UserContact> contactList = new ArrayList<UserContact>();
		// Null or closed cursors give an empty list rather than null.
		if ( cursor == null || cursor.isClosed() ) {
			return contactList;
		}
		try {
			// An empty result leaves isAfterLast true, so the loop adds nothing.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserContact contactItem = new UserContact();  
				// Each index is looked up by name, so the table's column order does not matter. A
				// missing column makes getColumnIndex return -1, and the read then stops with the
				// rows collected so far.
				contactItem.setLocalUserId(cursor.getLong(cursor.getColumnIndex(RegisterUserColumns.USER_ID)));
				contactItem.setContactId(cursor.getString(cursor.getColumnIndex(RegisterUserColumns.CONTACT_ID)));
				contactItem.setContactName(cursor.getString(cursor.getColumnIndex(RegisterUserColumns.CONTACT_NAME)));
				// kg_id goes back into setUserId and user_id into setLocalUserId, matching the
				// mapping used by insert.
				contactItem.setUserId(cursor.getLong(cursor.getColumnIndex(RegisterUserColumns.KG_ID)));
				contactItem.setNickName(cursor.getString(cursor.getColumnIndex(RegisterUserColumns.KG_NAME)));
				contactItem.setPic(cursor.getString(cursor.getColumnIndex(RegisterUserColumns.KG_PIC)));
				contactItem.setIsNew(cursor.getInt(cursor.getColumnIndex(RegisterUserColumns.IS_NEW)));
				contactItem.setFollowStatus(cursor.getInt(cursor.getColumnIndex(RegisterUserColumns.FOLLOW_STATUS)));
				contactList.add(contactItem);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// The cursor is closed here even after a failure, so callers get a list and never
				// the open cursor.
				cursor.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return contactList;
	}
}
