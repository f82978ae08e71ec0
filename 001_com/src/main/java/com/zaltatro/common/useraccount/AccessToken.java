/*
 * Holds an access token with its open id, a lifetime in seconds and an absolute expiry time in
 * epoch milliseconds.
 */
package com.zaltatro.common.useraccount;

public class AccessToken {
	private  String token;
	private long expiresTime;
	private long durationTime;
	private String openId;
	
	
	/**
	 * Expiry is now plus durationTime seconds. For example, a duration of 7200 gives
	 * currentTimeMillis() + 7,200,000.
	 */
	public AccessToken(String token, String openId, long durationTime) {
		super();
		this.token = token;
		this.durationTime = durationTime;
		this.expiresTime = System.currentTimeMillis()
				+ durationTime * 1000;
		this.openId = openId;
	}
	
	/**
	 * Expiry and duration stay 0 here until the setters are called. ThirdPartyTokenStore's loader
	 * uses the setters to restore the saved values.
	 */
	public AccessToken(String token, String openId) {
		super();
		this.token = token;
		this.openId = openId;

	}

	public String getToken() {
		return token;
	}

	public String getOpenId() {
		return openId;
	}
	
	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
	
	public long getExpiresTime(){
		return expiresTime;
	}

	public long getDurationTime() {
		return durationTime;
	}

	public void setDurationTime(long durationTime) {
		this.durationTime = durationTime;
	}
	
	

}
