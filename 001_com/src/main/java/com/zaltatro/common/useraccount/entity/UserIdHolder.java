/*
 * Wraps a single user id string in a public, mutable field.
 */
package com.zaltatro.common.useraccount.entity;

public class UserIdHolder
{
	public String userId;

	public UserIdHolder(String userId)
	{
		this.userId = userId;
	}

}
