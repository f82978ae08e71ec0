// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.comm.constants;

import java.util.Map;

/**
 * Who asks for an ad: the user, how they signed in, and extra fields passed through.
 */
public class LoadAdParams {
	private String uid;
	private LoginType loginType;
	private String loginAppId;
	private String loginOpenid;
	private Map passThroughInfo;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public void setLoginAppId(String loginAppId) {
		this.loginAppId = loginAppId;
	}

	public void setLoginOpenid(String loginOpenid) {
		this.loginOpenid = loginOpenid;
	}

	public void setPassThroughInfo(Map passThroughInfo) {
		this.passThroughInfo = passThroughInfo;
	}

	@Override
	public String toString() {
		return "LoadAdParams{uid=" + uid + ", loginType=" + loginType + ", loginAppId=" + loginAppId
				+ ", loginOpenid=" + loginOpenid + ", passThroughInfo=" + passThroughInfo + "}";
	}
}
