/*
 * Event carrying an int type and, optionally, the UserInfo2 account it concerns.
 */
package com.zaltatro.common.useraccount.event;

import com.zaltatro.common.useraccount.entity.UserInfo2;

public class AccountChangedEvent {
	int eventType;
	UserInfo2 account;

	public int getEventType() {
		return eventType;
	}

	public UserInfo2 getAccount()
	{
		return account;
	}

	/**
	 * Leaves account null, so getAccount returns null for events built this way.
	 */
	public AccountChangedEvent(int eventType)
	{
		this.eventType = eventType;
	}

	public AccountChangedEvent(int eventType, UserInfo2 account)
	{
		this.eventType = eventType;
		this.account = account;
	}

}
