/*
 * Reads phone contacts from the device and maintains one preference flag that turns true once any
 * contact has been seen; nothing here sets it back to false. loadPhoneContacts keeps only
 * normalized 11-digit numbers starting with 1, then marks the flag if the list is non-empty.
 * hasPhoneContacts marks the flag from a one-row probe, and checkPhoneContactsAsync runs that
 * probe on TaskExecutor.
 */
package com.zaltatro.framework.database.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人相关操作
 */
public final class ContactUtils {

	/**
	 * 判断本地联系人是否有联系人更新
	 * @return
	 */
	public static boolean isSyncEnabled() {
		// Reads the stored flag only, so it stays false until a load or a probe has found a
		// contact.
		return CommonSettingPrefs.getInstance().isContactPermissionGranted();
	}
	
	/**
	 * 更新本地联系人发生变化
	 */
	public static <T> void markContactsChanged(final List<T> phoneContacts){
		// A null or empty list leaves the flag as it was.
		if(!CollectionUtils.isEmpty(phoneContacts)){
			CommonSettingPrefs.getInstance().setContactPermissionGranted(true);
		}
	}
	
	/**
	 * 读取本地联系人信息
	 * @return
	 */
	public static ArrayList<ContactItem> loadPhoneContacts(){
        ArrayList<ContactItem> mContactList = new ArrayList<ContactItem>();
		try {
	        ContactItem sContactItem;
	        Cursor mCursor;
	        Context mContext = KGCommonApplication.getContext(); 
	        Uri URI = CommonDataKinds.Phone.CONTENT_URI;
	        // The loop reads the name at index 1 and the number at index 2, so keep this column
	        // order.
	        String[] PROJECTION = new String[] { BaseColumns._ID, Phone.DISPLAY_NAME, Phone.NUMBER , "sort_key"}; // 需要检测的内容
	        mCursor = ContactsMonitor.query( mContext.getContentResolver(), URI, PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc");
	        if ((mCursor != null) && (mCursor.getCount() > 0)) {
	            mCursor.moveToFirst();
	            String mNumber;
	            String mName;
	            for (int i = 0; i < mCursor.getCount(); i++) {
	                sContactItem = new ContactItem();
	                mCursor.moveToPosition(i);
	                
	                mName= mCursor.getString(1);// 获取到联系人用户名
	                mNumber = mCursor.getString(2);// 获得获取电话号码
	                if(!TextUtils.isEmpty(mNumber) && !TextUtils.isEmpty(mName)){
	                	 // Example: "+86 139-1234-5678" becomes "+8613912345678" and then
	                	 // "13912345678", which has 11 digits and a leading 1, so it is kept. "010
	                	 // 1234 5678" becomes "01012345678" and is dropped for its leading 0.
	                	 mNumber = mNumber.replaceAll("[ \\-]", "");
	                	 if(mNumber.startsWith("+86")) {
	                		 mNumber = mNumber.substring(3); //去掉+86
	                	 }
	                	 if(mNumber.length()==11) {
	                		 if(mNumber.startsWith("1")) {//只上传电话号码
	                			 // Equal numbers get equal ids; whether contains skips a repeat
	                			 // depends on ContactItem's equals.
	                			 sContactItem.setContactId(new Md5Helper().hash(mNumber));
	                		 	 sContactItem.setContactName(mName);
		                		 sContactItem.setMobileNumber(mNumber);
		                		 if(!mContactList.contains(sContactItem)){
		                			 mContactList.add(sContactItem);
		                		 }
	                	 	  }
	                	  }
	                }
	            }
	        }
	        if(mCursor!=null){
	        	mCursor.close();
	        }
		} catch (Throwable e) {
			// Failures are swallowed here. The list keeps the rows added before the error, and the
			// flag is still marked from that list.
			if (DebugLog.enabled) {
				DebugLog.error(e);
			}
		}
		
		//联系人判空，是防止读取联系人失败的情况下，被判断为有联系人更新了。
		markContactsChanged(mContactList);
        return mContactList;
    }
	
	/**
	 * 是否有普通联系人
	 */
	public static boolean hasPhoneContacts(){
		boolean hasContacts = false;
		Cursor cursor = null;
		try {
	        Uri URI = CommonDataKinds.Phone.CONTENT_URI;
	        String[] PROJECTION = new String[] { "_id"};
	        // LIMIT 1 is carried in the sort clause, so only one row is fetched.
	        cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), URI, PROJECTION, null, null, "_id DESC LIMIT 1");
	        if (cursor != null && cursor.getCount() > 0) {
	        	CommonSettingPrefs.getInstance().setContactPermissionGranted(true);
	        	hasContacts = true;
	        }
		} catch (Throwable e) { 
			if (DebugLog.enabled) { 
				DebugLog.error(e);
			}
		} finally{
			CursorUtils.closeQuietly(cursor);
		}
		return hasContacts;
	}
	
	/**
	 * 异步检查是否有普通联系人
	 */
	public static void checkPhoneContactsAsync(){
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The return value is dropped; only the flag update matters.
				hasPhoneContacts();
			}
			
		});
	}
}
