/*
 * Holds the table uri and column names for contacts matched to registered users, scoped per local
 * user by user_id. RegisterUserDao writes and reads every column listed here.
 */
package com.zaltatro.framework.database.contact;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;

/**
 * KG联系人表字段定义 
 */
public class RegisterUserColumns implements BaseColumns, ViperProviderUris {
	
	/**
	 * Appended as a path segment to build both registerUserUri and alternateUri.
	 */
	public static final String ownerClassName = ViperProvider.class.getName();

    /**
     * The content URI for KG普通联系人
     */
    public static final Uri registerUserBaseUri = Uri.parse("content://com.zaltatro.viper.provider/kg_contact_register_user");

    /**
     * The content:// style URL for KG普通联系人
     */
    public static final Uri registerUserUri = Uri.withAppendedPath(registerUserBaseUri, ownerClassName);
    public static final Uri alternateUri = Uri.withAppendedPath(rawQueryUri, ownerClassName);

    public static final String USER_ID = "user_id";//当前用户Id
    
    public static final String CONTACT_ID = "contact_id";//联系人的Id
    
    public static final String CONTACT_NAME = "contact_name";//联系人的姓名

    /**
     * Holds the matched contact's user id, filled from UserContact.getUserId; updates find a row
     * by this value together with user_id.
     */
    public static final String KG_ID = "kg_id";

    public static final String KG_NAME = "kg_name";
    
    public static final String KG_PIC = "kg_pic";
    
    /**
     * Int flag; clearNewFlags resets it to 0 for every row of a user.
     */
    public static final String IS_NEW = "is_new";
    
    public static final String FOLLOW_STATUS = "follow_status";
    

}
