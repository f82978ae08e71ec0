/*
 * Turns songs, albums and song lists into share text. Each method asks a server for a share link
 * or code, turns an empty one into an EmptyResult error, and passes the finished message to
 * ShareHelper.shareText. The song path goes through CounterSignManager and rethrows any exception
 * stored in its result. The list paths build a request URL with ShareRequest and fetch it with
 * ShareFetcher. A null result from either service ends the call quietly with nothing shared. Every
 * method throws Exception instead of reporting errors, so callers must catch it.
 */
package com.zaltatro.framework.share.helper;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.share.countersign.CounterSignManager;
import com.zaltatro.android.share.countersign.exception.CountersignErrors;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.entity.CountersignSong;
import com.zaltatro.android.share.countersign.entity.TaskInfo;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.protocol.ShareRequest;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.viper.R;

/**
 * 分享调度器
 */
public class ShareDispatcher {

	/**
	 * 词曲口令分享
	 */
	public static void shareCountersign(Context context, CountersignSong song) throws Exception {
		final CounterSignManager manager = CounterSignManager.getInstance();
		String taskKey = TextHelper.nextId();
		// Each request gets a fresh task key from TextHelper.nextId.
		final TaskInfo taskInfo = new TaskInfo(1, 1, song, taskKey);
		final CountersignResult result = manager.request(taskInfo);
		if (result != null) {
			final Exception error = result.getException();
			if (error != null) {
				// The manager reports failure inside the result instead of throwing, so the stored
				// exception is rethrown here to reach the caller.
				throw error;
			}
			final String countersign = result.getShareUrl();
			if (TextUtils.isEmpty(countersign)) {
				throw new CountersignErrors().new EmptyResult("");
			}
			ShareSong shareSong = song.getSong();
			// Song types 0 and 1 use the identify-sharing text. Other songs with comments (a count
			// above 0; -1 means none is known) use the comment text. Everything else uses the
			// configured default label.
			if (shareSong != null && (shareSong.type == 0 || shareSong.type == 1)) {
				String title = context.getString(R.string.song_identify_sharing_others_msg, song.getName());
				ShareHelper.shareText(context, title + " " + countersign);
			} else if (shareSong != null && shareSong.commentCount > 0) {
				// This branch reads the string through the application context rather than the
				// passed one, with the comment count as the second format argument.
				String title = KGApplication.getContext().getString(R.string.comment_song_count_share, song.getName(), shareSong.commentCount);
				ShareHelper.shareText(context, title + " " + countersign);
			} else {
				String defLabel = ConfigManager2.getInstance().getString(AppConfigKeys.COUNTERSIGN_SHARE_TEXT);
				// The configured template gets the song name and the code through
				// ShareTemplateFormatter.
				ShareHelper.shareText(context, ShareTemplateFormatter.formatTemplate(defLabel, song.getName(), countersign));
			}
		}
	}

	/**
	 * 分享专辑
	 */
	public static void shareAlbum(Context context, ShareList list) throws Exception {
		int scrw = DisplayUtils.getScreenWidth(context);
		// Album and song list requests are built the same way with the "message" kind; only the
		// resource string around the link differs.
		String request = ShareRequest.buildListUrl("message", list.getType(), list.getName(), list.getUserId(), list.getListId(), list.getSourceType());
		final ShareFetcher.FetchResult result = new ShareFetcher().fetch(request);
		if (result != null) {
			final String countersign = result.url;
			if (TextUtils.isEmpty(countersign)) {
				throw new CountersignErrors().new EmptyResult("");
			}
			// The link is appended right after the formatted message with no separator, while the
			// song texts put a space before the code.
			ShareHelper.shareText(context,context.getString(R.string.share_album_message,list.getName())+countersign);
		}
	}

	/**
	 * 分享歌单
	 */
	public static void shareSongList(Context context, ShareList list) throws Exception {
		int scrw = DisplayUtils.getScreenWidth(context);
		String request = ShareRequest.buildListUrl("message", list.getType(), list.getName(), list.getUserId(), list.getListId(), list.getSourceType());
		final ShareFetcher.FetchResult result = new ShareFetcher().fetch(request);
		if (result != null) {
			final String countersign = result.url;
			if (TextUtils.isEmpty(countersign)) {
				throw new CountersignErrors().new EmptyResult("");
			}
			ShareHelper.shareText(context,context.getString(R.string.share_songlist_message,list.getName())+countersign);
		}
	}

	/**
	 * 校验后分享歌单
	 */
	public static void shareSongListWithCheck(Context context, ShareList list) throws Exception {
		int scrw = DisplayUtils.getScreenWidth(context);
		ShareFetcher fetcher = new ShareFetcher();
		// checkPlaylist must return 1 for the list to be shared; any other value throws
		// EmptyResult before a URL is built. Unlike shareSongList, this path fetches through
		// fetchListShortUrl on the same fetcher.
		int check = fetcher.checkPlaylist(list.getListId(), list.getUserId(), list.getSourceType());
		if (check == 1) {
			String request = ShareRequest.buildListUrl("message", list.getType(), list.getName(), list.getUserId(), list.getListId(),
					list.getSourceType());
			final ShareFetcher.FetchResult result = fetcher.fetchListShortUrl(request);
			if (result != null) {
				final String countersign = result.url;
				if (TextUtils.isEmpty(countersign)) {
					throw new CountersignErrors().new EmptyResult("");
				}
				ShareHelper.shareText(context,context.getString(R.string.share_songlist_message,list.getName())+countersign);
			}
		} else {
			throw new CountersignErrors().new EmptyResult("");
		}
	}

}
