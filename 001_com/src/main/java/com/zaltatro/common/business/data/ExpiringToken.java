package com.zaltatro.common.business.data;

public class ExpiringToken {
	/**
	 * Package-private fields, so code in this package can bypass the setters.
	 */
	long timestamp;
	String token;
	
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
}
