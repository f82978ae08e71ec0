/*
 * Holds the search-bar keyword and success flag that SearchBarHintLoader's callback fills in; only
 * setters are exposed.
 */
package com.zaltatro.framework.netmusic.search;

public class SearchBarHint{
	private String keyword;
	
	private boolean success ;
	
	public void setKeyword(String str) {
		this.keyword = str;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
