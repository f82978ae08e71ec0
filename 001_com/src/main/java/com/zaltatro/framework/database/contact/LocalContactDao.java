/*
 * Stores and reads normalized phone contacts through the local contact uri, with three columns per
 * row: id, number and name. insert turns each ContactItem into ContentValues for a single bulk
 * insert. queryAll reads every row back through readCursor, which also closes the cursor.
 * deleteAll clears the table, and hasNoContacts only tests whether a first row exists.
 */
package com.zaltatro.framework.database.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;

public class LocalContactDao {

	/**
	 * 本地联系人是否为空
	 */
	public static boolean hasNoContacts() {
		
		Cursor cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), LocalContactColumns.localContactUri, null, null, null, null);
		if (cursor == null) {
			//如果 cursor 为null 表明本地联系人是空。
			return true;
		}
		// moveToFirst returns false on an empty result, which hasNoContacts turns into true.
		boolean hasFirst = cursor.moveToFirst();
		cursor.close();
		return !hasFirst;
	}

	/**
	 * 批量插入
	 * @param contactItems
	 * @return
	 */
	public static int insert(List<ContactItem> contactItems) {
		
		// -1 means nothing was sent to the provider. Other values come from
		// BatchOperationUtil.bulkInsert.
		if(contactItems==null || contactItems.size()==0){
			return -1;
		}
		
		final int size = contactItems.size();
		
		// One ContentValues per item, in list order; a null field is stored as a null column
		// value.
		ContentValues[] contentValues = new ContentValues[size];
		for (int i = 0; i < size; i++) {
			ContactItem contactItem = contactItems.get(i);
			contentValues[i] = new ContentValues();
			contentValues[i].put(LocalContactColumns.CONTACTID, contactItem.getContactId());
			contentValues[i].put(LocalContactColumns.MOBILENUMBER, contactItem.getMobileNumber());
			contentValues[i].put(LocalContactColumns.CONTACTNAME, contactItem.getContactName());
		}
		return BatchOperationUtil.bulkInsert(KGCommonApplication.getContext(), LocalContactColumns.localContactUri, contentValues);
	}
	
	/**
	 * 删除本地数据
	 */
	public static void deleteAll() {
		try {
			// No selection is passed, so every row under the uri is targeted; failures are only
			// printed.
			KGCommonApplication.getContext().getContentResolver().delete(LocalContactColumns.localContactUri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询本地所有联系人
	 * @return
	 */
	public static List<ContactItem> queryAll() {
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query( KGCommonApplication.getContext().getContentResolver(), LocalContactColumns.localContactUri, null, null, null, null);
			return readCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the query throws; readCursor catches its own exceptions.
		return new ArrayList<ContactItem>();
	}
		
	/**
	 * 读取联系人
	 * @param cursor
	 * @return
	 */
	private static List<ContactItem> readCursor(Cursor cursor) {
		List<ContactItem> contactList = new ArrayList<ContactItem>();
		if ( cursor == null || cursor.isClosed() ) {
			return contactList;
		}
		try {
			// On an empty cursor isAfterLast is already true, so the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ContactItem contactItem = new ContactItem();
				// getColumnIndex gives -1 for a missing column, which makes getString throw; the
				// catch then returns the rows read so far.
				contactItem.setContactId(cursor.getString(cursor.getColumnIndex(LocalContactColumns.CONTACTID)));
				contactItem.setMobileNumber(cursor.getString(cursor.getColumnIndex(LocalContactColumns.MOBILENUMBER)));
				contactItem.setContactName(cursor.getString(cursor.getColumnIndex(LocalContactColumns.CONTACTNAME)));
				contactList.add(contactItem);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// The cursor is closed here, so callers must not reuse it.
				cursor.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return contactList;
	}
	

	
}
