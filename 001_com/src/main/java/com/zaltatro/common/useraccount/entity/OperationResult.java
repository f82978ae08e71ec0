/*
 * Public-field outcome of an operation: status, code, message, redirect URL and retry count.
 */
package com.zaltatro.common.useraccount.entity;

public class OperationResult
{
	public int status;
	public int code;
	public String message;
	public String redirectUrl;
	public int retryCount;

	/**
	 * True only when status is 1 and code is 0: null gives false, and so does status 1 with code
	 * 2.
	 */
	public static boolean isSuccess(OperationResult result)
	{
		if (result == null)
		{
			return false;
		}

		return result.status == 1 && result.code == 0;
	}
}
