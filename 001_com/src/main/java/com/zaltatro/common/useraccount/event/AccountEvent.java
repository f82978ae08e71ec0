/*
 * Event with a type, a result code and an optional untyped payload, all in public fields.
 */
package com.zaltatro.common.useraccount.event;

public class AccountEvent {
	/**
	 * Both constructors overwrite this -1 default.
	 */
	public int eventType = -1;
	public Object payload;
	public int resultCode;

	/**
	 * payload stays null with this constructor.
	 */
	public AccountEvent(int eventType, int resultCode)
	{
		this.eventType = eventType;
		this.resultCode = resultCode;
	}

	public AccountEvent(int eventType, int resultCode, Object payload)
	{
		this.eventType = eventType;
		this.payload = payload;
		this.resultCode = resultCode;
	}
}
