/*
 * Holds the table uri and column names for locally stored contacts. LocalContactDao uses them for
 * inserts, queries and deletes, with the columns mirroring the ContactItem fields it writes.
 */
package com.zaltatro.framework.database.contact;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;

/**
 *	KG本地联系人表字段定义
 */
public class LocalContactColumns implements BaseColumns, ViperProviderUris {
	
	/**
	 * Appended as a path segment to form localContactUri, so the provider path ends in the
	 * ViperProvider class name.
	 */
	public static final String ownerClassName = ViperProvider.class.getName();


    /**
     * The content URI for KG本地联系人
     */
    public static final Uri localContactBaseUri = Uri.parse("content://com.zaltatro.viper.provider/kg_local_contact");

    /**
     * The content:// style URL for KG本地联系人
     */
    public static final Uri localContactUri = Uri.withAppendedPath(localContactBaseUri, ownerClassName);
    /**
     * Built the same way, but on rawQueryUri inherited from ViperProviderUris.
     */
    public static final Uri alternateUri = Uri.withAppendedPath(rawQueryUri, ownerClassName);
    
    
    /**
     * <P>
     * 联系人的Id
     * </P>
     */
    public static final String CONTACTID = "contact_id";

    /**
     * <P>
     * 电话号码
     * </P>
     */
    public static final String MOBILENUMBER = "mobile_number";
    
    /**
     * <P>
     * 联系人姓名
     * </P>
     */
    public static final String CONTACTNAME = "contact_name";

    
    
    
}
