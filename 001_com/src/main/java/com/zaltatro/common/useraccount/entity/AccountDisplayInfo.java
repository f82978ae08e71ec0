/*
 * Holds a user's id, display name and avatar URL in public fields, each with a getter.
 */
package com.zaltatro.common.useraccount.entity;

public class AccountDisplayInfo
{

	public String userId;
	public String displayName;
	public String avatarUrl;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUserId() {
		return userId;
	}
}
