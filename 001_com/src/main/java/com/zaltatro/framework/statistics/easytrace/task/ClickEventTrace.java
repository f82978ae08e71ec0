/*
 * Turns clicks on UI views, and positions in short lists, into analytics trace tasks and queues
 * each one with BackgroundServiceUtil.trackTask. A few branches hand off to PlaylistTraceReporter
 * instead. Each static method tests the view id or index against fixed constants in an if/else
 * chain. Except in reportSingerType, an id that matches nothing reports nothing. The Index and
 * Source variants build the same event, but one attaches a list position and the other a source
 * label. Most methods take the Context from KGCommonApplication, while the menu and header methods
 * take it from the caller. On the instance side, the class extends the base key-value list with
 * ehc and an optional ivar1.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistTraceReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

/**
 * ItemTask subclass whose instance side only adds ehc and ivar1 to the reported keys; every static
 * reporter below builds its own EasyTraceTask, ItemTask, PlaySongTrace, SingerTrace or
 * LyricColorTrace instead of an instance of this class.
 */
public class ClickEventTrace extends ItemTask {
	/**
	 * Protected, so only subclasses or code in this package can create one; it passes null for
	 * both ItemTask constructor arguments.
	 */
	protected ClickEventTrace() {
		super(null, null);
	}
	private String ehcValue;
	/**
	 * A negative value keeps ivar1 out of the key-value list, while zero or more is added; see
	 * assembleKeyValueList.
	 */
	private int ivarValue;
	
	@Override
	protected void assembleKeyValueList() {
		// The base keys are added first, so ehc and ivar1 come after them in mKeyValueList.
		super.assembleKeyValueList();
		this.mKeyValueList.add("ehc", this.ehcValue);
		if (this.ivarValue >= 0) {
			this.mKeyValueList.add("ivar1", this.ivarValue);
		}
	}
	public static void ignoreClickWithContext(int viewId, Context t) {
		
	}
	public static void ignoreClick(int viewId) {
		
	}
	/**
	 * Only the random-play header id produces an event, carrying the given position; any other id
	 * is ignored.
	 */
	public static void reportHeaderIndex(int viewId, Context t,int index) {
		if(viewId == R.id.list_common_bar_header_randomplay) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.HEADER_RANDOM_PLAY).setIndex(index));
		}
	}
	/**
	 * Same event as reportHeaderIndex, but it carries a source string instead of a position.
	 */
	public static void reportHeaderSource(int viewId, Context t, String source) {
		if(viewId == R.id.list_common_bar_header_randomplay) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.HEADER_RANDOM_PLAY).setSource(source));
		}
	}
	/**
	 * 歌曲列表更多菜单
	 */
	public static void reportMenuIndex(int viewId, Context t, int index) {
		// The play-later item ignores index and is built as a plain ItemTask with fixed source and
		// ft strings, so its record looks the same whichever row was clicked.
		if (viewId == R.id.pop_rightmenu_playlater) {
			BackgroundServiceUtil.trackTask(new ItemTask(t, EasyTraceIds.MENU_PLAY_LATER)
					.setSource("歌曲列表更多菜单-下一首播放")
					.setFt("歌曲列表更多-下一首播放"));
		} else if (viewId == R.id.pop_rightmenu_addto) {
			// The remaining branches each pair one menu id with one EasyTraceIds constant and
			// attach the clicked position.
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_ADD_TO).setIndex(index));
		} else if (viewId == R.id.pop_rightmenu_delete) {
		} else if (viewId == R.id.pop_rightmenu_info) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_INFO).setIndex(index));
		} else if (viewId == R.id.pop_rightmenu_shareto) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_SHARE).setIndex(index));
		} else if (viewId == R.id.pop_rightmenu_setring) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_SET_RING).setIndex(index));
		} else if (viewId == R.id.pop_rightmenu_download || viewId == R.id.pop_rightmenu_download_fee) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_DOWNLOAD).setIndex(index));
		} else if (viewId == R.id.pop_rightmenu_match_mv) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_MATCH_MV).setIndex(index));
		} else if (viewId == R.id.pop_rightmenu_accom) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_ACCOMPANY).setIndex(index));
		} else if (viewId == R.id.pop_rightmenu_upgrade) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_UPGRADE).setIndex(index));
		} else if (viewId == R.id.pop_rightmenu_transfer) {
			// Any menu id not listed here falls through every branch and sends nothing.
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,EasyTraceIds.MENU_TRANSFER).setIndex(index));
		}
	}
	/**
	 * 歌曲列表更多菜单
	 */
	public static void reportMenuSource(int viewId, Context t, String source) {
		// As in reportMenuIndex, play-later ignores the caller's value, here source, and sends
		// fixed strings; the other menu items attach source instead of a position.
		if (viewId == R.id.pop_rightmenu_playlater) {
			BackgroundServiceUtil.trackTask(new ItemTask(t, EasyTraceIds.MENU_PLAY_LATER)
					.setSource("歌曲列表更多菜单-下一首播放")
					.setFt("歌曲列表更多-下一首播放"));
		} else if (viewId == R.id.pop_rightmenu_addto) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_ADD_TO).setSource(source));
		} else if (viewId == R.id.pop_rightmenu_delete) {
		} else if (viewId == R.id.pop_rightmenu_info) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_INFO).setSource(source));
		} else if (viewId == R.id.pop_rightmenu_similar) {
		} else if (viewId == R.id.pop_rightmenu_shareto) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_SHARE).setSource(source));
		} else if (viewId == R.id.pop_rightmenu_setring) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_SET_RING).setSource(source));
		} else if (viewId == R.id.pop_rightmenu_download || viewId == R.id.pop_rightmenu_download_fee) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_DOWNLOAD).setSource(source));
		} else if (viewId == R.id.pop_rightmenu_match_mv) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_MATCH_MV).setSource(source));
		} else if (viewId == R.id.pop_rightmenu_accom) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_ACCOMPANY).setSource(source));
		} else if(viewId == R.id.pop_rightmenu_upgrade) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_UPGRADE).setSource(source));
		} else if(viewId == R.id.pop_rightmenu_transfer) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,EasyTraceIds.MENU_TRANSFER).setSource(source));
		}
	}
	/**
	 * For most items this builds a PlaySongTrace whose sixth argument is 0 when blockPlay is true
	 * and otherwise a fixed per-item code: 3 add-to, 4 share, 8 ring, 2 download, 5 mv, 9
	 * accompany, 16 play-later. For example, download with blockPlay false passes 2, and with
	 * blockPlay true it passes 0. The last argument is true when s.getSongFlag() is non-zero, so s
	 * must not be null for those items. The info item builds a plain EasyTraceTask and never reads
	 * s.
	 */
	public static void reportSongMenu(int viewId, Context t, String source,
			String originId, int keepTime, int keepPer, boolean blockPlay, int playLine, String ehcValue, KGSong s) {
		if (viewId == R.id.pop_rightmenu_addto) {
			PlaySongTrace pst = new PlaySongTrace(t, EasyTraceIds.SONG_MENU_ADD_TO, originId,
					keepTime, keepPer, blockPlay ? 0 : 3, playLine, ehcValue,
					ResourceTask.playCountLimit, s.getSongFlag() != 0);
			// setSource is chained on the built trace before it is queued, so the source is set
			// before trackTask gets the task.
			BackgroundServiceUtil.trackTask(pst.setSource(source));
		} else if (viewId == R.id.pop_rightmenu_info) {
			// Info is the one song-menu item that ignores originId, keepTime, keepPer, playLine,
			// ehcValue and s.
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t,
					EasyTraceIds.MENU_INFO).setSource(source));
		} else if (viewId == R.id.pop_rightmenu_shareto) {
			PlaySongTrace pst = new PlaySongTrace(t, EasyTraceIds.SONG_MENU_SHARE, originId,
					keepTime, keepPer, blockPlay ? 0 : 4, playLine, ehcValue,
					ResourceTask.playCountLimit, s.getSongFlag() != 0);
			BackgroundServiceUtil.trackTask(pst.setSource(source));
		} else if (viewId == R.id.pop_rightmenu_setring) {
			PlaySongTrace pst = new PlaySongTrace(t, EasyTraceIds.SONG_MENU_SET_RING, originId,
					keepTime, keepPer, blockPlay ? 0 : 8, playLine, ehcValue,
					ResourceTask.playCountLimit, s.getSongFlag() != 0);
			BackgroundServiceUtil.trackTask(pst.setSource(source));
		} else if (viewId == R.id.pop_rightmenu_download || viewId == R.id.pop_rightmenu_download_fee) {
			PlaySongTrace pst = new PlaySongTrace(t, EasyTraceIds.SONG_MENU_DOWNLOAD, originId,
					keepTime, keepPer, blockPlay ? 0 : 2, playLine, ehcValue,
					ResourceTask.playCountLimit, s.getSongFlag() != 0);
			BackgroundServiceUtil.trackTask(pst.setSource(source));
		} else if (viewId == R.id.pop_rightmenu_mv) {
			PlaySongTrace pst = new PlaySongTrace(t, EasyTraceIds.SONG_MENU_MV, originId,
					keepTime, keepPer, blockPlay ? 0 : 5, playLine, ehcValue,
					ResourceTask.playCountLimit, s.getSongFlag() != 0);
			BackgroundServiceUtil.trackTask(pst.setSource(source));
		} else if (viewId == R.id.pop_rightmenu_accom) {
			PlaySongTrace pst = new PlaySongTrace(t, EasyTraceIds.SONG_MENU_ACCOMPANY, originId,
					keepTime, keepPer, blockPlay ? 0 : 9, playLine, ehcValue,
					ResourceTask.playCountLimit, s.getSongFlag() != 0);
			BackgroundServiceUtil.trackTask(pst.setSource(source));
		} else if(viewId == R.id.pop_rightmenu_playlater) {
		    PlaySongTrace pst = new PlaySongTrace(t, EasyTraceIds.SONG_MENU_PLAY_LATER, originId,
                    keepTime, keepPer, blockPlay ? 0 : 16, playLine, ehcValue,
                            ResourceTask.playCountLimit, s.getSongFlag() != 0);
            BackgroundServiceUtil.trackTask(pst.setSource(source));
		}
	}
	// ---------------------------------------------------------------------------------------

	public static void reportNavigationEntry(int viewId) {
		// Each navigation container maps to its own NAV_* id; all of them pass the same home-page
		// label as the third EasyTraceTask argument.
		Context t = KGCommonApplication.getContext();
		// 从主页进入我的音乐
		if (viewId == R.id.kg_navigation_local_music_container) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.NAV_LOCAL_MUSIC, "主页"));
		}
		// 从主页进入我的音乐-随机播放
		else if (viewId == R.id.kg_navigation_local_music_random_ly) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.NAV_LOCAL_MUSIC_RANDOM, "主页"));
		}
		// 从主页歌单列表
		else if (viewId == R.id.kg_navigation_local_entry_playlist_container) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.NAV_LOCAL_PLAYLIST, "主页"));
		}
		// 从主页歌我的最近播放
		else if (viewId == R.id.kg_navigation_local_entry_recent_container) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.NAV_LOCAL_RECENT, "主页"));
		}
		// 从主页歌我的下载
		else if (viewId == R.id.kg_navigation_local_entry_download_container) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.NAV_LOCAL_DOWNLOAD, "主页"));
		} else if (viewId == R.id.kg_navigation_net_entry_yueku_container) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.NAV_NET_YUEKU, "主页"));
		} else if (viewId == R.id.kg_navigation_net_entry_channel_container) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.NAV_NET_CHANNEL, "主页"));
		} else if (viewId == R.id.kg_navigation_net_entry_game_container) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.NAV_NET_GAME, "主页"));
		}		
	}
	/**
	 * 歌单
	 * @param index
	 */
	public static void reportSongListEntry(int index) {
		// Indexes 0 to 7 map one-to-one onto SONG_LIST_ENTRY_1 to _8, so index 3 reports
		// SONG_LIST_ENTRY_4 with label 4. A negative index or one above 7 sends nothing.
		Context t = KGCommonApplication.getContext();
		if(index == 0){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_ENTRY_1, "进入歌单1"));
		} else if(index == 1){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_ENTRY_2, "进入歌单2"));
		} else if(index == 2){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_ENTRY_3, "进入歌单3"));
		} else if(index == 3){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_ENTRY_4, "进入歌单4"));
		} else if(index == 4){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_ENTRY_5, "进入歌单5"));
		} else if(index == 5){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_ENTRY_6, "进入歌单6"));
		} else if(index == 6){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_ENTRY_7, "进入歌单7"));
		} else if(index == 7){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_ENTRY_8, "进入歌单8"));
		}
	}
	/**
	 * 封面快捷播放
	 * @param index
	 */
	public static void reportCoverQuickPlay(int index) {
		// Same 0 to 7 mapping as reportSongListEntry, but onto the SONG_LIST_COVER_PLAY_* ids;
		// index 0 reports COVER_PLAY_1, and an index outside the range is dropped.
		Context t = KGCommonApplication.getContext();
		if(index == 0){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_COVER_PLAY_1, "歌单1封面快捷播放"));
		} else if(index == 1){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_COVER_PLAY_2, "歌单2封面快捷播放"));
		} else if(index == 2){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_COVER_PLAY_3, "歌单3封面快捷播放"));
		} else if(index == 3){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_COVER_PLAY_4, "歌单4封面快捷播放"));
		} else if(index == 4){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_COVER_PLAY_5, "歌单5封面快捷播放"));
		} else if(index == 5){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_COVER_PLAY_6, "歌单6封面快捷播放"));
		} else if(index == 6){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_COVER_PLAY_7, "歌单7封面快捷播放"));
		} else if(index == 7){
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.SONG_LIST_COVER_PLAY_8, "歌单8封面快捷播放"));
		}
	}
	/**
	 * 点击进入歌手类型
	 * @param viewId
	 * @param extraTraceValue
	 */
	public static void reportSingerType(int viewId, String extraTraceValue) {
		// Unlike the other reporters, the final else catches every unmatched id, including ids
		// that are not singer views. So each call sends exactly one SingerTrace, with
		// SINGER_TYPE_OTHER as the default.
		Context t = KGCommonApplication.getContext();
		if(viewId == R.id.singer_type_man){
			BackgroundServiceUtil.trackTask(new SingerTrace(t, EasyTraceIds.SINGER_TYPE_MAN, extraTraceValue));
		} else if(viewId == R.id.singer_type_woman){
			BackgroundServiceUtil.trackTask(new SingerTrace(t, EasyTraceIds.SINGER_TYPE_WOMAN, extraTraceValue));
		} else if(viewId == R.id.singer_type_group){
			BackgroundServiceUtil.trackTask(new SingerTrace(t, EasyTraceIds.SINGER_TYPE_GROUP, extraTraceValue));
		} else{
			BackgroundServiceUtil.trackTask(new SingerTrace(t, EasyTraceIds.SINGER_TYPE_OTHER, extraTraceValue));
		}
	}
	/**
	 * 匹配歌曲
	 * @param viewId
	 * @param extraTraceValue
	 */
	public static void reportMatchSongs(int viewId, String extraTraceValue) {
		// Only the match-songs menu id reports; extraTraceValue becomes the event's source.
		Context t = KGCommonApplication.getContext();
		if (viewId == R.id.pop_menu_match_songs) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.MATCH_SONGS).setSource(extraTraceValue));
		}
	}
	public static void traceClick(int viewId) {
		Context t = KGCommonApplication.getContext();
		if (viewId == R.id.player_btn_back) {

		} else if (viewId == R.id.player_btn_current_playlist) {
			// The log call runs only in debug builds and does not affect the tracked event.
			if (DebugLog.isDebug)
				DebugLog.log("jdoe", "播放页点击右下角播放列表");
			// The player-page events below all use the same fixed player-page source label.
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.PLAYER_CURRENT_PLAYLIST).setSource("播放页"));
		} else if (viewId == R.id.player_playback_mode) {

		}
		/**
		 * 歌词
		 */
		else if (viewId == R.id.player_lyric_submenu_size_increase) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.PLAYER_LYRIC_SIZE_INCREASE).setSource("播放页"));
		} else if (viewId == R.id.player_lyric_submenu_size_decrease) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.PLAYER_LYRIC_SIZE_DECREASE).setSource("播放页"));
		} else if (viewId == R.id.player_lyric_mini || viewId == R.id.player_lyric_slide) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.PLAYER_LYRIC_SWITCH).setSource("播放页"));
		} else if (viewId == R.id.lyric_color_1 || viewId == R.id.lyric_color_2 || viewId == R.id.lyric_color_3
				|| viewId == R.id.lyric_color_4 || viewId == R.id.lyric_color_5 || viewId == R.id.lyric_color_6) {
			// All six color swatches share one event id; LyricColorTrace receives the clicked
			// viewId as well, so which swatch was clicked is passed along.
			BackgroundServiceUtil.trackTask(new LyricColorTrace(t,viewId,EasyTraceIds.PLAYER_LYRIC_COLOR));
		}
	}
	public static void reportCouldPlaylist(int viewId, String extraTraceValue) {
		// The create-playlist id goes to PlaylistTraceReporter with code 10 and does not use t or
		// extraTraceValue; the login button posts HEAD_LOGIN with extraTraceValue as its source.
		Context t = KGCommonApplication.getContext();
		if (viewId == R.id.create_new_could_playlist) {
			// 新建歌单
			PlaylistTraceReporter.getInstance().reportFolderListTrace(10);

		} else if (viewId == R.id.head_login_btn) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.HEAD_LOGIN).setSource(extraTraceValue));
		}
	}
	// --------------------------------我的音乐界面--------------------------------------------------
	/**
	 * 头部
	 * @param viewId
	 * @param extraTraceValue
	 */
	public static void reportHeaderRandom(int viewId, String extraTraceValue) {
		// The random-play and import ids are handled here. Any other id falls back to
		// reportCommonBar with keepTime 0 and originId null. Because import_local_audio is caught
		// first, that fallback never reaches the playlist-report branch that reads keepTime and
		// originId.
		Context t = KGCommonApplication.getContext();
		if (viewId == R.id.list_common_bar_header_randomplay) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.MY_MUSIC_RANDOM_PLAY).setSource(extraTraceValue));
		} else if (viewId == R.id.import_local_audio) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.IMPORT_LOCAL_AUDIO).setSource(extraTraceValue));
		} else {
			//回退公用底部区域
			reportCommonBar(viewId, extraTraceValue, 0, null);
		}
	}
	/**
	 * 底部功能区
	 * @param viewId
	 * @param extraTraceValue
	 * @param keepTime
	 * @param originId
	 */
	public static void reportCommonBar(int viewId, String extraTraceValue, int keepTime, String originId) {
		// Shared handler for the buttons around the list, and the fallback target of
		// reportHeaderRandom.
		Context t = KGCommonApplication.getContext();
		
		if (viewId == R.id.list_common_bar_header_randomplay) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.MY_MUSIC_RANDOM_PLAY).setSource(extraTraceValue));
		} else if (viewId == R.id.import_local_audio) {
			// Unlike its neighbors, the import click goes to
			// PlaylistTraceReporter.reportPlaylistTrace with the caller's keepTime and originId
			// and fixed code 29, instead of an EasyTraceTask.
			PlaylistTraceReporter.getInstance().reportPlaylistTrace(keepTime, 
					originId, 29);
		} else if (viewId == R.id.common_floater_view_bar_all_favorite || viewId == R.id.bill_detail_btn_store) {
			// The all-favorite bar button and the bill-detail store button both report
			// ALL_FAVORITE.
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.ALL_FAVORITE).setSource(extraTraceValue));
		} else if (viewId == R.id.list_common_bar_header_update_list) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.UPDATE_LIST).setSource(extraTraceValue));
		} else if (viewId == R.id.fav_user_count_text) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.FAV_USER_COUNT).setSource(extraTraceValue));
		}
		// This is a separate if, not part of the chain above, so it is checked after the chain
		// whatever that chain matched.
		if (viewId == R.id.user_name_text_view) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.USER_NAME).setSource(extraTraceValue));
		}
	}
	// --------------------------------歌单详情界面--------------------------------------------------
	public static void reportPlaylistInfo(int viewId, String extraTraceValue, Playlist select) {
		// Only the info container sends an EasyTraceTask. The name, description and tags layouts
		// send the playlist's media type to reportFolderTrace with codes 9, 32 and 31
		// respectively.
		Context t = KGCommonApplication.getContext();
		if (viewId == R.id.playlist_info_module_container) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(t, EasyTraceIds.PLAYLIST_INFO).setSource(extraTraceValue));
		} else if(viewId == R.id.playlist_name_text_layout) {
			// The brace-less if guards only the report call after it, so a null select means no
			// folder trace is sent for that click.
			if (select != null)
			PlaylistTraceReporter.getInstance().reportFolderTrace(select.getMediaType(), 
					9);
		} else if(viewId == R.id.playlist_desc_layout) {
			if (select != null)
			PlaylistTraceReporter.getInstance().reportFolderTrace(select.getMediaType(), 
					32);
		} else if(viewId == R.id.playlist_tags_module_container) {
			// The same null guard as the name and description branches; a null select sends
			// nothing.
			if (select != null)
			PlaylistTraceReporter.getInstance().reportFolderTrace(select.getMediaType(), 
					31);
		}
	
	}
	
}
