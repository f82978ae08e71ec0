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

	/** The server's result code, which replaces the answer's returnCode. */
	private String code;
	/** The number token of the subscribed line (UnicomProxyHelper.moonNumber). */
	private String moonNumber;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	public String getMoonNumber() { return moonNumber; }
	public void setMoonNumber(String moonNumber) { this.moonNumber = moonNumber; }
}
