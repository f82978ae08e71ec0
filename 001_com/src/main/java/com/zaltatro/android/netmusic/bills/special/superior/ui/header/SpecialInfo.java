package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

/**
 * Identifies a special by its tag, type, owner user id and id.
 */
public interface SpecialInfo
{
	String getSpecialTag();

	int getSpecialType();

	long getSpecialUserId();

	int getSpecialId();

}
