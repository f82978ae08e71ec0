package com.zaltatro.common.config;

import sdkinit.SdkInitializer2;

import sdk.SdkMark;

@SdkMark(code = 618)
public class ConfigKeys {
	static {
		SdkInitializer2.init();
	}

	public static final ConfigKey CURSOR_ID = new ConfigKey("cursor_id");
	
	public static final ConfigKey CHANNEL_ID = new ConfigKey("channelid");

	/** The player page's local-song state switch: 0 turns its local state check off. */
	public static final ConfigKey PLAYER_LOCAL_STATE = new ConfigKey("listen.switchparam.player_local_state");

	/** The page that the main screen's push popup opens (a "?source_id=" query is appended to it). */
	public static final ConfigKey PUSH_POPUP_URL = new ConfigKey("listen.url.push_popup_url");
}
