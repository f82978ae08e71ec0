// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.comm.util;

public class AdError {
	private final int errorCode;
	private final String errorMsg;

	public AdError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
