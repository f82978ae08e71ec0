/*
 * Holds a username, password and expiry value as plain fields; setters store values unchecked, and
 * expiresAt stays 0 until setExpiresAt is called.
 */
package com.zaltatro.common.business.data;

public class CredentialInfo {
	private String username;
	private String password;
	private long expiresAt;

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public void setExpiresAt(long expiresAt) { this.expiresAt = expiresAt; }
}
