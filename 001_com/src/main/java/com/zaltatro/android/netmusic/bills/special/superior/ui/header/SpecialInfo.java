package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

/**
 * Identifies a special by its tag, list id, owner user id and id.
 */
public interface SpecialInfo
{
	String getSpecialTag();

	int getListId();

	long getSpecialUserId();

	int getSpecialId();

}
