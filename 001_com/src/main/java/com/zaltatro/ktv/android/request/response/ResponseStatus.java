/*
 * Holds a status code, 0 by default, and a message, null by default.
 */
package com.zaltatro.ktv.android.request.response;

public class ResponseStatus {

	public int code = 0;
	public String message = null;
}
