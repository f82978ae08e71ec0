/*
 * Keeps one session's key, user, device and platform values together with a DetailInfo, an
 * ExpiringToken and a refresh token. Accessors store and return references unchecked, and active
 * is the only field with an explicit default.
 */
package com.zaltatro.common.business.data;

public class SessionInfo {
	private String sessionKey;
	private String userName;
	private String deviceId;	
	private String deviceName;
	private String platform;
	
	/**
	 * Held by reference, so a DetailInfo edited elsewhere after setDetail is seen here as well.
	 */
	private DetailInfo detail;
	private ExpiringToken extra;
	
	private String refreshToken;
	/**
	 * A new session reads as inactive until setActive(true) is called; nothing here ties this flag
	 * to the key or tokens.
	 */
	private boolean active = false;

	public String getSessionKey() { return sessionKey; }
	public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

	public DetailInfo getDetail() { return detail; }
	public void setDetail(DetailInfo detail) { this.detail = detail; }

	public void setPlatform(String platform) { this.platform = platform; }

	public ExpiringToken getExtra() { return extra; }
	public void setExtra(ExpiringToken extra) { this.extra = extra; }
	
	public String getRefreshToken() { return refreshToken; }
	public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
	
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
}
