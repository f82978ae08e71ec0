package com.zaltatro.framework.setting.prefs;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * The playlist screen's hints about local songs, in the "setting" preference file: which
 * playlist still has to show the hint that its local songs can't be updated, which songs were
 * already counted for it, and the note that a playlist's local songs were updated.
 */
public class SettingPrefs extends BasePreferences {

	private static volatile SettingPrefs sInstance;

	private SettingPrefs(String prefFileName) {
		super(prefFileName);
	}

	public static SettingPrefs getInstance() {
		if (sInstance == null) {
			synchronized (SettingPrefs.class) {
				if (sInstance == null) {
					sInstance = new SettingPrefs("setting");
				}
			}
		}
		return sInstance;
	}

	private static String localMusicHintKey(String playlistName, int playlistId) {
		return "local_music_hint_" + playlistId + "_" + playlistName;
	}

	public boolean needShowLocalMusicHint(String playlistName, int playlistId) {
		return getBoolean(localMusicHintKey(playlistName, playlistId), false);
	}

	public void clearLocalMusicHint(String playlistName, int playlistId) {
		remove(localMusicHintKey(playlistName, playlistId));
	}

	/** Whether the song with this hash was already counted in a local-music hint. */
	public boolean isLocalMusicHinted(String hash) {
		return getBoolean("local_music_hinted_" + hash, false);
	}

	public void setLocalMusicHinted(String hash) {
		putBoolean("local_music_hinted_" + hash, true);
	}

	public boolean isLocalMusicUpdated() {
		return getBoolean("local_music_updated", false);
	}

	public void setLocalMusicUpdated(boolean updated) {
		putBoolean("local_music_updated", updated);
	}

	public boolean isLocalMusicUpdateHintEnabled() {
		return getBoolean("local_music_update_hint_enabled", true);
	}

	/** The name of the playlist whose local songs were updated; never null. */
	public String getLocalMusicUpdatePlaylist() {
		String name = getString("local_music_update_playlist", "");
		return name != null ? name : "";
	}
}
