/*
 * Holds the outcome of one song URL request as filled by the parsers: the raw body, an error code
 * and message, the parsed URL info when it passed validation, and the list of failed processes
 * from status 2 replies.
 */
package com.zaltatro.common.filemanager.protocol;

import java.util.ArrayList;

public class SongUrlResult {

	private CommNetSongUrlInfo songUrlInfo;
	private String responseBody;
	/**
	 * Stays 0 until a parser sets a code; the charge parser's unknown-status branch checks for
	 * that 0.
	 */
	private int errorCode;
	private String errorMessage;
	/**
	 * Set only by the process parser, for status 2 replies that carry "fail_process".
	 */
	private ArrayList<String> failProcess;

	public CommNetSongUrlInfo getSongUrlInfo() {
		return this.songUrlInfo;
	}

	public void setSongUrlInfo(CommNetSongUrlInfo info) {
		this.songUrlInfo = info;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String res) {
		this.responseBody = res;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(int retCode) {
		this.errorCode = retCode;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(String retMsg) {
		this.errorMessage = retMsg;
	}

	public void setFailProcess(ArrayList<String> list) {
		this.failProcess = list;
	}
}
