package com.zaltatro.common.statistics.entity;

/**
 * One registration as the register traces report it: the page path it started from, the way the
 * user registered, and the server's error code (-1 while none came back, i.e. on success).
 */
public class RegisterData {

	private String sourcePath;
	private int registerType;
	private int errorCode = -1;

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getPath() {
		return sourcePath;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	public int getRegisterType() {
		return registerType;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getResultCode() {
		return errorCode;
	}
}
