/*
 * Groups one account's name and nickname with its CredentialInfo and ExpiringToken; each accessor
 * stores or returns the reference as given, with no checks, so fields stay null until set.
 */
package com.zaltatro.common.business.data;

public class AccountInfo {
	private String account;
	private String nickname;
	private CredentialInfo credential;
	private ExpiringToken token;
	
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }

	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }

	public CredentialInfo getCredential() { return credential; }
	public void setCredential(CredentialInfo credential) { this.credential = credential; }

	public ExpiringToken getToken() { return token; }
	public void setToken(ExpiringToken token) { this.token = token; }
}
