package com.zaltatro.common.constant;

/**
 * Keys shared by the song list pages.
 */
public class KGConstants {

	/** Sort key of a song list that keeps the server's order. */
	public static final String DEFAULT_SORT_KEY = "default";
}
