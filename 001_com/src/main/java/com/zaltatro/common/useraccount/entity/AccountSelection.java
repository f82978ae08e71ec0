/*
 * Pairs an Account with a flag saying whether it is selected; both fields are public and mutable.
 */
package com.zaltatro.common.useraccount.entity;

public class AccountSelection
{
	public boolean selected;
	public Account account;

	public AccountSelection(Account account, boolean selected)
	{
		this.account = account;
		this.selected = selected;
	}
}
