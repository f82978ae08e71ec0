/*
 * Public-field result of an account request: success flag, status, error code and text, user id,
 * session token.
 */
package com.zaltatro.common.useraccount.entity;

public class AccountResponse
{
	public boolean succeeded;
	public int status;
	public String errorMessage;
	public String userId;
	public String sessionToken;
	public int errorCode;
}
