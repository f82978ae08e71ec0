/*
 * Builds WeChat share messages (music, web page, video or image) for songs, lists, rankings, MVs,
 * images and arbitrary pages, and hands them to a WXShareHelper for sending. Most public share
 * methods first check that the client is installed and, for timeline shares, that its supported
 * API level reaches a fixed minimum. On failure they toast and, in several paths, report to the
 * optional ShareApm listener. A private builder then resolves a short link through the share
 * services, fills in the title and description, and attaches a thumbnail compressed by
 * ThumbnailCompressor, falling back to a bundled drawable. Builders record thumbnail fallbacks in
 * instance flags that the calling method reads right after building, so building must come before
 * reporting.
 */
package com.zaltatro.android.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.mymusic.localmusic.albummatch.AlbumMatcher;
import com.zaltatro.android.share.countersign.CounterSignManager;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.entity.TaskInfo;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.share.model.WXShareHelper;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.RequestTag;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.utils.LocalHashDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.ShareSongInfo;
import com.zaltatro.framework.share.entity.WxShareEntity;
import com.zaltatro.framework.share.helper.ShareAvatarHelper;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.helper.ThumbnailCompressor;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.protocol.ShareRequest;
import com.zaltatro.framework.share.request.ShareUrlResolver;
import com.zaltatro.framework.statistics.apm.ShareApm;
import com.zaltatro.framework.statistics.kpi.SingShareTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

/**
 * One instance holds its own WXShareHelper and failure flags. The flags persist between calls, so
 * a flag written by one share is still visible to the next until a builder rewrites it.
 */
public class WeixinShareHelper {

	/**
	 * Created once in the constructor with a fixed key string. All sends and installation checks
	 * go through it.
	 */
	private WXShareHelper api = null;
	private Context context;
	/**
	 * Set to true only in the catch block of buildMusicMessage, when the default drawable replaces
	 * the ranking thumbnail. shareRankList passes it to reportStatsShare.
	 */
	private boolean thumbFailed = false;
	private boolean pending = false;
	/**
	 * buildMvMessage sets this to false before loading the MV thumbnail and to true on any
	 * fallback. shareMv reads it immediately afterwards for its report.
	 */
	private boolean mvThumbFailed;
	/**
	 * Shared by buildCountersignMessage and buildSongListMessage. Each resets it to false before
	 * its thumbnail step and sets it to true when that step throws. The calling share method reads
	 * it right after building, so another builder call in between would overwrite the value.
	 */
	private boolean reportFlag;
	private boolean defaultThumbUsed = false;
	/**
	 * Optional. Every report helper does nothing while it is null. It is set through setListener.
	 */
	private ShareApm listener;

	public WeixinShareHelper(Context context) {
		this.context = context;
		api = new WXShareHelper("KUGOU");
	}

	/**
	 * Song share pipeline: client checks, filling in a missing hash from the local hash table,
	 * building the message through prepareSongMessage, then sending and dispatching a KPI task.
	 * The song object is mutated along the way, both here and in prepareSongMessage.
	 */
	public void shareSong(Activity act, boolean timeLineSupported, ShareSong song, String reservedImagePath) {
		if (!api.isInstalled()) {
			if (DebugLog.DEBUG) {
				DebugLog.debug("wei xin not founded");
			}
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}
		// Applies only to timeline shares. Chat shares skip the API-level test. A too-old client
		// gets the same toast as a missing one.
		if ((timeLineSupported) && (api.getSupportApi() < 553779201)) {
			if (DebugLog.DEBUG) {
				DebugLog.debug("wei xin friend not suppored");
			}
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}

		// A song without a hash is looked up by fileId. When a hash is found it is written back
		// into the caller's ShareSong, and the link and the KPI entity later use it. When none is
		// found, the song is refused as not shareable.
		if (TextUtils.isEmpty(song.hashValue)) {
			String hash = LocalHashDao.queryHash(
					context, song.fileId);
			if (TextUtils.isEmpty(hash)) {
				act.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "不能分享本地歌曲", Toast.LENGTH_LONG)
								.show();
					}
				});
				reportSongNotShared();
				return;
			} else {
				song.hashValue = hash;
			}
		}

		// Resolve status mapping used here: 0 builds and sends, 2 means the song cannot be shared,
		// and 1 or 3 are treated as network problems. For example, a resolver answer of 3 shows
		// the network toast and reports "other".
		SongShareResult result = prepareSongMessage(song, reservedImagePath, timeLineSupported);
		if (result.getStatus() == 2) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, R.string.share_song_cannot_share, Toast.LENGTH_LONG).show();
				}
			});
			reportSongNotShared();
			return;
		} else if (result.getStatus() == 1 || result.getStatus() == 3) {
			// Both flags exist only for the debug log line inside the runnable.
			final boolean requestFailed = result.getStatus() == 1;
			final boolean responseFailed = result.getStatus() == 3;
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "网络问题请稍后再试", Toast.LENGTH_LONG).show();
					if (DebugLog.DEBUG) {
						DebugLog.error("eaway", "网络问题请稍后再试3" + requestFailed + responseFailed);
					}
				}
			});
			reportOtherFailure();
			return;
		}
		// defaultThumb is true when prepareSongMessage had to fall back to a bundled drawable for
		// the thumbnail.
		reportStatsShare(result.defaultThumb);
		// This condition must match the one in prepareSongMessage. A comment with text was built
		// as a WXWebpageObject and goes out as "webpage"; every other song was built as a
		// WXMusicObject and goes through shareMusic.
		if (song.isComment && !TextUtils.isEmpty(song.commentText)) {
			this.api.sendMessage("webpage", timeLineSupported, result.getMessage());
		} else {
			this.api.shareMusic(timeLineSupported, result.getMessage());
		}

		// The KPI entity uses type 1 for songs, with channel 1 for timeline and 2 for chat. Its
		// hash and name are read after prepareSongMessage, so they reflect any replacement made by
		// the local-track retry.
		KpiEntity sse = new KpiEntity();
		sse.setHash(song.hashValue);
		sse.setType(1);
		sse.setChannel((timeLineSupported) ? 1 : 2);
		sse.setName(song.displayName);
		StatisticsDispatcher.dispatch(new SingShareTask(context, sse));
	}

	private void reportSongNotShared() {
		if (listener != null) {
			listener.reportShareFailure("songcan_not");
		}
	}

	/**
	 * The parameter shadows the field of the same name. The report is always the sequence
	 * beginShare, reportShareFlag, endShare, and it is skipped entirely without a listener.
	 */
	private void reportStatsShare(boolean thumbFailed) {
		if (listener != null) {
			listener.beginShare();
			listener.reportShareFlag(thumbFailed);
			listener.endShare();
		}
	}

	private void reportOtherFailure() {
		if (listener != null) {
			listener.reportShareFailure("other");
		}
	}

	/**
	 * Sends an already built message with the type tag "img" after the same two client checks. Its
	 * report always passes false, because this path never substitutes a thumbnail.
	 */
	public void sendMediaMessage(Activity act, boolean timeLineSupported, WXMediaMessage msg) {
		if (!api.isInstalled()) {
			if (DebugLog.DEBUG) {
				DebugLog.debug("wei xin not founded");
			}
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}
		if ((timeLineSupported) && (api.getSupportApi() < 553779201)) {
			if (DebugLog.DEBUG) {
				DebugLog.debug("wei xin friend not suppored");
			}
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}
		reportStatsShare(false);
		this.api.sendMessage("img", timeLineSupported, msg);
	}

	/**
	 * Delegates with an empty title.
	 */
	public void shareImage(String path, final Activity act, final int[] wxflag, boolean timeLineSupported) {
		shareImageWithTitle(path, act, "", wxflag, timeLineSupported);
	}

	/**
	 * Builds an image message that references the file by path.
	 */
	public void shareImageWithTitle(String path, final Activity act, String title, final int[] wxflag,
			boolean timeLineSupported) {
		WXMediaMessage msg = null;

		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(path);

		msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// The image travels by path; the decoded copy only feeds the thumbnail. If decoding fails
		// the message goes out without thumbData. compressToSize may return its input, so the source is
		// recycled only when a new bitmap came back.
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp != null) {
			Bitmap thumb = BitmapUtils3.compressToSize(bmp, 15.0);
			if (thumb != bmp) {
				bmp.recycle();
			}
			msg.thumbData = ThumbnailCompressor.compressBitmap(
					thumb, true);
		}

		if (DebugLog.isDebugEnabled()) {
			DebugLog.debugTag("WeiXinEntryActivity", "shareImage-->,path=" + path
					+ "\ttimeLine=" + timeLineSupported);
		}

		sendMediaMessage(act, timeLineSupported, msg);
	}

	/**
	 * The key is the MD5 of the hash followed by a fixed suffix. For hash "abc" the link is the
	 * configured base followed by "?cmd=101&ext=m4a&hash=abc&key=" and the MD5 of
	 * "abcmobileservice".
	 */
	private String buildSongUrl(String hash) {
		String uriKey = new Md5Helper().getMd5(hash + "mobileservice");

		return ConfigManager2.getInstance().getString(AppConfigKeys.SHARE_SONG_URL)
				+ "?cmd=101&ext=m4a&hash=" + hash + "&key=" + uriKey;
	}

	/**
	 * Skips the installation and API checks and sends the message as a response into the given
	 * bundle. It returns the resolve status, where 0 means sent, so callers must interpret
	 * non-zero codes themselves. Its KPI channel is always 2, whatever timeLineSupported is.
	 */
	public int shareSongWithBundle(Bundle bundle, ShareSong song, String reservedImagePath,
			boolean timeLineSupported) {
		SongShareResult result = prepareSongMessage(song, reservedImagePath, timeLineSupported);

		if (result.getStatus() != 0) {
			return result.getStatus();
		}

		this.api.sendResponse(bundle, timeLineSupported, result.getMessage());

		KpiEntity sse = new KpiEntity();
		sse.setHash(song.hashValue);
		sse.setType(1);
		sse.setChannel(2);
		sse.setName(song.displayName);
		StatisticsDispatcher.dispatch(new SingShareTask(context, sse));

		return result.getStatus();
	}

	/**
	 * Builds the same link as the first part of prepareSongMessage, but without the mdli and EQ
	 * parameters and without the local-track retry.
	 */
	public String buildShareLink(ShareSong song, boolean timeLineSupported) {
		StringBuilder url = new StringBuilder();
		url.append(context.getString(R.string.share_weixin_link, UrlEncodeUtils.escapeUnicode(song.displayName),
				song.hashValue, Long.valueOf(song.fileSize), timeLineSupported ? "wechat_group" : "wechat",
				song.mixId));
		if (DebugLog.DEBUG) {
			DebugLog.debug("url : " + url);
		}

		if (!TextUtils.isEmpty(song.fmType)) {
			url.append("&fmtypeimg=" + song.fmTypeImg);
		}

		ShareSongInfo songInfo = ShareHelper.buildSongShareContent(song, false);
		url.append(songInfo.getExtra());

		if (song.isComment) {
			url.append("&childrenid=" + song.childrenId);
			url.append("&comment_id=" + song.commentId);
		}

		ShareUrlResolver.ResolveResult resolveResult = new ShareUrlResolver().resolve(url.toString(),
				song.hashValue);
		// Maps the resolver code to the return value: 0 gives the short link, any positive code
		// gives "", and a negative code gives null. For example, code 2 returns "".
		if (resolveResult.code == 0) {
			return resolveResult.url;
		} else if (resolveResult.code > 0) {
			return "";
		}
		return null;
	}

	/**
	 * Produces a SongShareResult holding the resolver status and, only when that status is 0, the
	 * built message. The steps are: reserved payload, long link, resolve (with one retry via a
	 * matched local track on code 2), media object, texts, thumbnail.
	 */
	private SongShareResult prepareSongMessage(ShareSong song, String reservedImagePath, boolean timeLineSupported) {
		SongShareResult result = new SongShareResult();
		// A non-empty reservedImagePath is used as the audio URL itself and also switches the
		// thumbnail to a fixed drawable further down. Otherwise the URL comes from buildSongUrl.
		String sendUrl = reservedImagePath;
		if (TextUtils.isEmpty(reservedImagePath)) {
			sendUrl = buildSongUrl(song.hashValue);
		}

		// Both JSON keys carry the same URL, and the JSON's UTF-8 bytes go through
		// ThumbnailCompressor.encode. If this throws, reserved stays "", and the music URLs end
		// with an empty "#wechat_music_url=" fragment.
		JSONObject o = new JSONObject();
		String reserved = "";
		try {
			o.put("song_WapLiveURL", sendUrl);
			o.put("song_WifiURL", sendUrl);
			reserved = new String(ThumbnailCompressor.encode(o.toString()
					.getBytes("utf-8")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		StringBuilder url = new StringBuilder();
		// The format resource takes five arguments in order: escaped display name, hash, file
		// size, channel ("wechat_group" for timeline, "wechat" for chat) and mixId.
		url.append(context.getString(R.string.share_weixin_link, UrlEncodeUtils.escapeUnicode(song.displayName),
				song.hashValue, Long.valueOf(song.fileSize), timeLineSupported ? "wechat_group" : "wechat",
				song.mixId));
		if (DebugLog.DEBUG) {
			DebugLog.debug("url : " + url);
		}

		if (!TextUtils.isEmpty(song.fmType)) {
			url.append("&fmtypeimg=" + song.fmTypeImg);
		}

		ShareSongInfo songInfo = ShareHelper.buildSongShareContent(song, false);
		url.append(songInfo.getExtra());

		if (song.isComment) {
			url.append("&childrenid=" + song.childrenId);
			url.append("&comment_id=" + song.commentId);
		}

		// Added only when a module name exists and the index is not negative. For example, index 0
		// appends "&mdli=0", while index -1 adds nothing.
		if (!TextUtils.isEmpty(song.mdlName) && (song.mdlIndex >= 0)) {
			url.append("&mdli=" + song.mdlIndex);
		}

		// EQ parameters are appended last, after every other query part, and the result is what
		// gets resolved.
		String fullUrl = EQSettingFragment.appendEqParams(url.toString(), song.eqParams);

		ShareUrlResolver resolver = new ShareUrlResolver();
		ShareUrlResolver.ResolveResult resolveResult = resolver.resolve(fullUrl, song.hashValue);
		if (resolveResult.code == 2) {
			// retry with the hash of a matching local track
			LocalMusic queryMusic = new LocalMusic();
			queryMusic.setDisplayName(song.displayName);
			queryMusic.setHashValue(song.hashValue);
			AlbumMatcher am = new AlbumMatcher();
			LocalMusic matchedMusic = am.matchAlbum(queryMusic);
			// The rebuilt link carries only the formatted base and the fm image part; it lacks the
			// extra, comment, mdli and EQ parts. The song's hash, singer, album, display name and
			// track name are replaced only when the retry resolves with code 0. The track name is
			// element 1 of the array from getAllHosts.
			if (!TextUtils.isEmpty(matchedMusic.getHashValue())) {
				url = new StringBuilder();
				url.append(context.getString(R.string.share_weixin_link,
						UrlEncodeUtils.escapeUnicode(matchedMusic.getDisplayName()),
						matchedMusic.getHashValue(), Long.valueOf(matchedMusic.getFileSize()),
						timeLineSupported ? "wechat_group" : "wechat",
						song.mixId));
				if (!TextUtils.isEmpty(song.fmType)) {
					url.append("&fmtypeimg=" + song.fmTypeImg);
				}
				resolveResult = resolver.resolve(url.toString(), matchedMusic.getHashValue());
				if (resolveResult.code == 0) {
					song.hashValue = matchedMusic.getHashValue();
					song.singerName = matchedMusic.getSingerName();
					song.albumName = matchedMusic.getAlbumName();
					song.displayName = matchedMusic.getDisplayName();
					song.trackName = BackgroundServiceUtil.getAllHosts(matchedMusic
							.getDisplayName())[1];
				}
			} else {
				// When no local match has a hash, a local_audio_change broadcast is sent with the
				// song's fileId and hash, and the status stays 2.
				final Intent intent = new Intent("com.zaltatro.viper.action.local_audio_change");
				intent.putExtra("fileid", song.fileId);
				intent.putExtra("hash", song.hashValue);
				BroadcastUtils.send(intent);
			}
		}

		// Any non-zero code returns here with no message set, so callers must test the status
		// before using getMessage.
		result.setStatus(resolveResult.code);
		if (resolveResult.code != 0) {
			return result;
		}

		String shareUrl = resolveResult.url;
		if (DebugLog.DEBUG) {
			DebugLog.info("short url : " + shareUrl);
		}

		WXMediaMessage msg = new WXMediaMessage();
		if (song.isComment && !TextUtils.isEmpty(song.commentText)) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			msg.mediaObject = webpage;
		} else {
			WXMusicObject music = new WXMusicObject();
			// Both music URLs are identical: the short link, then the fragment carrying the
			// encoded JSON from above.
			music.musicUrl = (shareUrl + "#wechat_music_url=" + reserved);
			music.musicLowBandUrl = (shareUrl + "#wechat_music_url=" + reserved);
			msg.mediaObject = music;
		}

		if (song.isComment && !TextUtils.isEmpty(song.commentText)) {
			// For a timeline share the comment text is formatted into the title. For chat the
			// title is a fixed string and the comment text becomes the description.
			if (timeLineSupported) {
				msg.title = (KGApplication.getContext().getString(R.string.comment_share_ahead, song.commentText));
			} else {
				msg.title = (KGApplication.getContext().getString(R.string.comment_share_text));
				msg.description = (song.commentText);
			}
		} else {
			msg.title = songInfo.getTitle();
			msg.description = songInfo.getDesc();

			// An empty description, or one equal to the fixed product string, is replaced by a
			// resource text.
			if (TextUtils.isEmpty(msg.description)
					|| "Viper HiFi".equals(msg.description)) {
				msg.description = (KGApplication.getContext().getString(R.string.viper_share_desc));
			}
		}

		if (TextUtils.isEmpty(reservedImagePath)) {
			// An empty mixId gives -1. Any other value is parsed with Integer.valueOf outside the
			// try block, so a non-numeric mixId throws NumberFormatException out of this method.
			int songid = -1;
			if (TextUtils.isEmpty(song.mixId)) {
				songid = -1;
			} else {
				songid = Integer.valueOf(song.mixId);
			}
			// Avatar path lookup order: first the singer avatar helper; if that is empty, the path
			// built from display name, hash and album id. If singerName also contains "、", that
			// path is overridden. For example, "A、B" gives index 1, first singer "A", and the path
			// SINGER_AVATAR_DIR + "A.png".
			String avaPath = ShareAvatarHelper.getSingerAvatarPath(song.displayName, songid, RequestTag.get());
			if (TextUtils.isEmpty(avaPath)) {
				avaPath = AvatarPathUtils.getAvatarPath(AvatarUtils.buildAvatarKey(
						song.displayName, song.hashValue, song.albumId));
				int ret = song.singerName.indexOf("、");
				if (ret != -1) {
					// several singers: use the first singer's avatar
					String firstSinger = song.singerName.substring(0, ret);

					avaPath = CommonConstants.SINGER_AVATAR_DIR + firstSinger
							+ ".png";
				}
			}

			FileHelper2 iAvatar = new FileHelper2(avaPath);
			try {
				// Thumbnail sources in order: an existing avatar file; for fm songs, fmBitmap or
				// the default drawable; otherwise the avatar loader with the default drawable as
				// fallback. defaultThumb is set only when the default drawable was chosen.
				if (iAvatar.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(avaPath);
					Bitmap thumb = null;
					if (bmp != null) {
						// Scaled to exactly 150 by 150 with filtering, ignoring the source aspect
						// ratio. The source is recycled once the scaled copy exists.
						thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
						bmp.recycle();
						msg.thumbData = ThumbnailCompressor.compressBitmap(
								thumb, true);
					}
				} else if (!TextUtils.isEmpty(song.fmType)) {
					if (song.fmBitmap != null) {
						msg.thumbData = ThumbnailCompressor.compressBitmap(
								song.fmBitmap, true);
					} else {
						msg.thumbData = ThumbnailCompressor.compressBitmap(
								BitmapFactory.decodeResource(context.getResources(),
										R.drawable.playing_bar_default_avatar), true);
						result.defaultThumb = true;
					}
				} else {
					AvatarImageLoader imgLoader = new AvatarImageLoader(context);
					// The callback is empty, so only the bitmap returned directly by loadAvatar is
					// used.
					Bitmap bmp = imgLoader.loadAvatar(song.imageUrl, true, true, song.hashValue, song.displayName,
							new ImageLoader.BitmapCallback() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, String name) {
						}
					}, RequestTag.get());
					Bitmap thumb = null;
					if (bmp != null) {
						thumb =  Bitmap.createScaledBitmap(bmp, 150, 150, true);
						bmp.recycle();
						msg.thumbData = ThumbnailCompressor.compressBitmap(
								thumb, true);
					}else {
						Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.playing_bar_default_avatar);
						if (temp != null) {
							msg.thumbData = ThumbnailCompressor.compressBitmap(temp, true);
						}
						result.defaultThumb = true;
					}
				}
			} catch (Exception ex) {
				// Any exception in the thumbnail chain falls back to the default drawable and sets
				// defaultThumb, even when a thumbnail had already been attached.
				Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.playing_bar_default_avatar);
				result.defaultThumb = true;
				if (temp != null) {
					msg.thumbData = ThumbnailCompressor.compressBitmap(temp, true);
				}
			}
		} else {
			Bitmap tempBitmap;
			try {
				// With a reserved path the thumbnail is a fixed drawable chosen by channel, and
				// the catch block retries the same decode.
				tempBitmap = BitmapFactory.decodeResource(
						context.getResources(),
						timeLineSupported ? R.drawable.ic_record_share_timeline_head
								: R.drawable.ic_record_share_friend_head);
				if (tempBitmap != null) {
					msg.thumbData = ThumbnailCompressor.compressBitmap(tempBitmap,
							true);
				}
			} catch (Exception e) {
				tempBitmap = BitmapFactory.decodeResource(
						context.getResources(),
						timeLineSupported ? R.drawable.ic_record_share_timeline_head
								: R.drawable.ic_record_share_friend_head);
				if (tempBitmap != null) {
					msg.thumbData = ThumbnailCompressor.compressBitmap(tempBitmap,
							true);
				}
			}
		}

		result.setMessage(msg);

		return result;
	}

	/**
	 * Ranking share: client checks, buildMusicMessage, send as "webpage", then a KPI task with
	 * type 5. The report uses the thumbFailed field left by the builder.
	 */
	public void shareRankList(final Activity act, boolean timeLineSupported, final String singer_id, String singer,
			String type, String rank_id, String rankName, final String playlistUrl, String hash, String albumId) {
		if (!api.isInstalled()) {
			if (DebugLog.DEBUG) {
				DebugLog.debug("wei xin not founded");
			}
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}
		if ((timeLineSupported) && (api.getSupportApi() < 553779201)) {
			if (DebugLog.DEBUG) {
				DebugLog.debug("wei xin friend not suppored");
			}
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}

		// Arguments land in buildMusicMessage by position: singer_id in hash, singer in singer,
		// type in keyword, rank_id in rank_id, rankName in rankName, playlistUrl in title, hash in
		// img and albumId in msize.
		WXMediaMessage msg = buildMusicMessage("rank", singer_id, singer, type,
				timeLineSupported ? "wechat_group" : "wechat", rank_id,
				rankName, playlistUrl, hash, albumId);
		if (msg == null) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, R.string.share_list_cannot_share, Toast.LENGTH_LONG).show();
				}
			});
			reportSongNotShared();
			return;
		}
		reportStatsShare(thumbFailed);

		api.sendMessage("webpage", timeLineSupported, msg);

		KpiEntity sse = new KpiEntity();
		sse.setType(5);
		sse.setChannel((timeLineSupported) ? 1 : 2);

		sse.setName(playlistUrl);

		// An empty singer_id gives source id -1. Otherwise Integer.valueOf parses it and throws on
		// non-numeric text.
		int id = -1;
		if (TextUtils.isEmpty(singer_id)) {
			id = -1;
		} else {
			id = Integer.valueOf(singer_id).intValue();
		}
		sse.setSourceId(id);

		StatisticsDispatcher.dispatch(new SingShareTask(context, sse));
	}

	/**
	 * Countersign playlist share. When the builder returns null, a network error toast is shown
	 * and the method returns without any listener report.
	 */
	public void shareCountersignPlaylist(final Activity act, boolean timeLineSupported, String title,
			String data, String type, String plid, Object content) {
		if (!api.isInstalled()) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}
		if ((timeLineSupported) && (api.getSupportApi() < 553779201)) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}

		// By position, buildCountersignMessage receives title as playUrl, data as dismiss, type as
		// img, plid as islocal and content as obj.
		WXMediaMessage msg = buildCountersignMessage(title, data, type, plid, content);
		if (msg == null) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_LONG)
							.show();
				}
			});
			return;
		}
		reportStatsShare(reportFlag);

		api.sendMessage("webpage", timeLineSupported, msg);
	}

	private WXMediaMessage buildCountersignMessage(String playUrl, String dismiss,
			String img, String islocal, Object obj) {
		// The task carries obj and the playUrl argument. The share link and cover image URL come
		// from the CounterSignManager result, and an empty link makes the method return null.
		TaskInfo tmp_affair = new TaskInfo(1, 5, obj,
				TextHelper.nextId());
		tmp_affair.setUrl(playUrl);

		CountersignResult tmp_res = CounterSignManager.getInstance().request(
				tmp_affair);
		String wxUrl = tmp_res.getShareUrl();
		String imgUrl = TextHelper.stripSizeTag(tmp_res.getImageUrl());
		WXWebpageObject webpage;
		if (TextUtils.isEmpty(wxUrl)) {
			return null;
		} else {
			webpage = new WXWebpageObject();
			webpage.webpageUrl = wxUrl;
		}

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;

		String title = "";
		// The title starts with the logged-in user's nickname, or a fixed user label when nobody
		// is logged in, followed by a fixed playlist suffix.
		if (UserVipHelper.hasLoginUser()) {
			title += UserVipHelper.getNickname();
		} else {
			title += "VIPER HiFi用户";
		}
		title += "的《播放队列》";
		msg.title = title;
		msg.description = "我在VIPER HiFi常听的《播放队列》，你也来听听吧!";

		File file = null;
		// With a cover URL, img defaults to a cache path derived from that URL. A loaded bitmap is
		// also saved as JPEG under the configured save path, while a failed load clears img so the
		// file check below fails. Without a cover URL, img keeps the caller's value.
		if (!TextUtils.isEmpty(imgUrl)) {
			if (TextUtils.isEmpty(img)) {
				img = CommonConstants.IMAGE_CACHE_DIR + StringUtils.toCacheFileName(imgUrl);
			}
			Bitmap bm = AsyncImageLoader.loadBitmap(imgUrl, img);
			if (bm != null) {
				ImageUtil.saveBitmap(bm, CommonSettingPrefs.getInstance()
						.buildImageSavePath(imgUrl), Bitmap.CompressFormat.JPEG);
				bm.recycle();
			} else {
				img = "";
			}
		}
		file = new FileHelper2(img);
		if (DebugLog.DEBUG) {
			DebugLog.error("test1", "imagePath:" + img);
		}
		reportFlag = false;

		// A missing file leaves the message without thumbData and reportFlag false. Only an
		// exception switches to the default drawable.
		try {
			if (file.exists()) {
				Bitmap bmp;
				Bitmap thumb = null;
				bmp = BitmapFactory.decodeFile(img);
				if (bmp != null) {
					thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					msg.thumbData = ThumbnailCompressor.compressBitmap(
							thumb, true);
					bmp.recycle();
				}
			}
		} catch (Exception ex) {
			if (DebugLog.DEBUG) {
				DebugLog.error("test1", "Exception:" + ex);
			}
			Bitmap tempBitmap = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.playing_bar_default_avatar);
			reportFlag = true;
			if (tempBitmap != null) {
				msg.thumbData = ThumbnailCompressor.compressBitmap(tempBitmap,
						true);
			}
		}
		return msg;
	}

	/**
	 * Client failures are shown through ToastUtils and are not reported to the listener. By
	 * position the builder receives imgurl as imgurl, data as img, kind as kind and img as msize;
	 * a null result shows the "cannot share" toast.
	 */
	public void shareMusic(Activity act, boolean timeLineSupported, int kind,
			String data, String imgurl, String img) {
		if (!api.isInstalled()) {
			ToastUtils.show(act,
					R.string.share_lyric_no_weixin);
			return;
		}

		if (timeLineSupported && (api.getSupportApi() < 553779201)) {
			ToastUtils.show(act,
					R.string.share_lyric_no_weixin);
			return;
		}

		WXMediaMessage msg = buildPcDefaultMessage(act, imgurl, data, kind,
				timeLineSupported ? "wechat_group" : "wechat", img);
		if (msg == null) {
			ToastUtils.show(context, R.string.share_pc_default_list_cannot_share);
			return;
		}
		this.api.sendMessage("webpage", timeLineSupported, msg);
	}

	/**
	 * The entity builds its own message from the context, channel and share link. An empty link or
	 * a null message shows the "cannot share" toast without a listener report.
	 */
	public void shareEntity(Activity act, boolean timeLineSupported, WxShareEntity entity) {
		if (!api.isInstalled()) {
			ToastUtils.show(act,
					R.string.share_lyric_no_weixin);
			return;
		}

		if (timeLineSupported && (api.getSupportApi() < 553779201)) {
			ToastUtils.show(act,
					R.string.share_lyric_no_weixin);
			return;
		}

		String path = entity.getShareUrl();
		// An entity without a share link is refused before the message is built.
		if (TextUtils.isEmpty(path)) {
			ToastUtils.show(KGCommonApplication
					.getContext(),
					R.string.share_pc_default_list_cannot_share);
			return;
		}
		WXMediaMessage msg = entity.toWxMediaMessage(context, timeLineSupported, path);
		if (msg == null) {
			ToastUtils.show(context, R.string.share_pc_default_list_cannot_share);
			return;
		}
		reportStatsShare(false);
		this.api.sendMessage("webpage", timeLineSupported, msg);
	}
	
	/**
	 * List share. For "myplaylist" the playlist is first checked on the server, and only a result
	 * of 1 lets the share continue. The KPI task records type 4 for "album" and 2 otherwise, with
	 * imgurl as name and kind as source id.
	 */
	public void shareSongList(final Activity act, boolean timeLineSupported, int kind, String data,
			String imgurl, String img, String msize, final int shareTotaltypeid, final long sourecid, int toListId, String singername, String collecttime) {
	    if (!api.isInstalled()) {
	      if (DebugLog.DEBUG)
	        DebugLog.debug("wei xin not founded");
	      act.runOnUiThread(new Runnable()
	      {
	        public void run() {
	          Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
	        }
	      });
	      reportOtherFailure();
	      return;
	    }

	    if ((timeLineSupported) && (api.getSupportApi() < 553779201)){
	      if (DebugLog.DEBUG)
	        DebugLog.debug("wei xin friend not suppored");
	      act.runOnUiThread(new Runnable()
	      {
	        public void run() {
	          Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
	        }
	      });
	      reportOtherFailure();
	      return;
	    }
	    
	    ShareFetcher fetcher = new ShareFetcher();
	    // data.equals throws NullPointerException when data is null, so callers must pass a
	    // non-null list type.
	    if (data.equals("myplaylist")) {
	      if (fetcher.checkPlaylist(toListId, String.valueOf(sourecid), shareTotaltypeid) != 1) {
	        act.runOnUiThread(new Runnable()
	        {
	          public void run() {
	            Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_LONG).show();
	          }
	        });
	        reportOtherFailure();
	        return;
	      }
	    }
	    WXMediaMessage msg = buildSongListMessage(kind, data, imgurl, img, msize, shareTotaltypeid, sourecid, toListId, timeLineSupported, singername, collecttime);
	    if (msg == null)
	    {
	      act.runOnUiThread(new Runnable()
	      {
	        public void run() {
	          Toast.makeText(context, R.string.share_list_cannot_share, Toast.LENGTH_LONG).show();
	        }
	      });
	      reportSongNotShared();
	      return;
	    }
	    reportStatsShare(reportFlag);

	    api.sendMessage("webpage", timeLineSupported, msg);

	    KpiEntity sse = new KpiEntity();
	    if ("album".equals(data)) {
	      sse.setType(4);
	    } else {
	      sse.setType(2);
	    }
	    sse.setChannel(timeLineSupported ? 1 : 2);
	    sse.setName(imgurl);
	    sse.setSourceId(kind);
	    StatisticsDispatcher.dispatch(new SingShareTask(context, sse));
	}
	
	/**
	 * Parameter names do not follow the caller: img is the list data passed to buildPcListUrl, and
	 * msize is the count text shown in the description. An empty short link returns null. The
	 * thumbnail is always the bundled PC list cover.
	 */
	private WXMediaMessage buildPcDefaultMessage(final Activity act, String imgurl,
			String img, int kind, String usetype, String msize) {
		String playloadUrl = ShareRequest.buildPcListUrl(kind, usetype,
				img);

		ShareFetcher fetcher = new ShareFetcher();
		String url;
		url = fetcher.fetchListShortUrl(playloadUrl).url;
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (DebugLog.DEBUG) {
			DebugLog.error("share", "short url : " + url);
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = act.getString(R.string.share_pc_default_title, imgurl);
		if (TextUtils.isEmpty(msize)) {
			// An empty msize is replaced by a fixed label before it is formatted into the
			// description.
			msize = "PC默认列表";
		}
		msg.description = act.getString(
				R.string.share_pc_default_message1, imgurl, msize);

		Bitmap tempBitmap;
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pc_defaulit_list_header_cover_icon);
		if (tempBitmap != null) {
			msg.thumbData = ThumbnailCompressor.compressBitmap(tempBitmap,
					true);
		}
		return msg;
	}

	private WXMediaMessage buildSongListMessage(int rank, String type,
			String title, String img, String msize, int shareTotaltypeid,
			long sfrom, int listtype, boolean timeLineSupported,
			String songlistName, String collecttime) {
		String songListUrl;
		// URL choice: special lists and other non-album types use the fixed "wechat_group"
		// channel. "myplaylist" adds shareTotaltypeid as an extra argument. Albums use the channel
		// that matches timeLineSupported and pass rank and shareTotaltypeid.
		if (ShareHelper.isSpecial(type))
			songListUrl = ShareRequest.buildListUrl("wechat_group", type,
					title, sfrom, listtype, rank);
		else if (ShareHelper.isNotAlbumOrSpecial(type)) {
			songListUrl = type.equals("myplaylist") ? ShareRequest
					.buildListUrl("wechat_group", type, title,
							sfrom, listtype, shareTotaltypeid) : ShareRequest
					.buildListUrl("wechat_group", type, title,
							sfrom, listtype);
		} else {
			songListUrl = ShareRequest.buildAlbumUrl(
					timeLineSupported ? "wechat_group" : "wechat",
					rank, type, title, shareTotaltypeid);
		}

		// The countersign part is appended before shortening, so the short link covers it.
		songListUrl = CounterSignManager.appendCountersign(songListUrl, "");

		ShareFetcher fetcher = new ShareFetcher();
		String url;
		// "myplaylist" goes through fetchListShortUrl and every other type through fetch. An empty
		// result returns null.
		if (type.equals("myplaylist")) {
			url = fetcher.fetchListShortUrl(songListUrl).url;
		} else
			url = fetcher.fetch(songListUrl).url;
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (DebugLog.DEBUG) {
			DebugLog.error("share", "short url : " + url);
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;

		if (type.equals("myplaylist")) {
			// For the owner's own lists (shareTotaltypeid 0), "我喜欢" becomes songlistName plus a
			// fixed suffix, "默认收藏" becomes songlistName + "的" + title, and any other name stays as
			// the title.
			if (shareTotaltypeid == 0) {
				if (title.equals("我喜欢")) {
					msg.title = (songlistName + "喜欢的音乐");
				} else if (title.equals("默认收藏")) {
					msg.title = (songlistName + "的" + title);
				} else
					msg.title = (title);
				if (TextUtils.isEmpty("")) {
					msg.description = ("分享" + songlistName + "的歌单《"
							+ title + "》，你也来听听吧!");
				} else {
					if (timeLineSupported) {
						msg.title = (title + "(VIPER HiFi搜索可听此歌单)");
					}
					msg.description = ("VIPER HiFi搜索可接收此来自" + songlistName + "的歌单");
				}
			} else {
				msg.title = (title);
				if (TextUtils.isEmpty("")) {
					msg.description = ("分享一个不错的歌单《" + title
							+ "》，你也来听听吧!");
				} else {
					if (timeLineSupported) {
						msg.title = (title + "(VIPER HiFi搜索可听此歌单)");
					}
					msg.description = ("VIPER HiFi搜索" + ""
							+ "可接收此歌单");
				}
			}
		} else {
			msg.title = (title);
			if (TextUtils.isEmpty("")
					|| !((type.equals("album")) || (type
							.equals("playlist")) || (type
							.equals("special")))) {
				msg.description = ("我在听《" + title + "》，你也来听听吧！");
			} else {
				if (timeLineSupported) {
					msg.title = (title
							+ "(VIPER HiFi搜索" + "" + "可听此"
							+ ((type.equals("album")) ? "专辑" : "歌单") + ")");
				}
				msg.description = ("VIPER HiFi搜索" + ""
						+ "可接收此" + ((type.equals("album")) ? "专辑" : "歌单"));
			}
		}
		// Same cover handling as the countersign builder: msize defaults to a cache path for img,
		// a loaded bitmap is saved as JPEG, and a failed load clears msize.
		if (!TextUtils.isEmpty(img)) {
			if (TextUtils.isEmpty(msize)) {
				msize = CommonConstants.IMAGE_CACHE_DIR + StringUtils.toCacheFileName(img);
			}
			Bitmap bm = AsyncImageLoader.loadAndCacheWithTag(img, msize, RequestTag.get());
			if (bm != null) {
				ImageUtil.saveBitmap(bm, CommonSettingPrefs.getInstance()
						.buildImageSavePath(img), Bitmap.CompressFormat.JPEG);
				bm.recycle();
			} else {
				msize = "";
			}
		}

		// Guarantees that FileHelper2 never receives null. With an empty path the exists check
		// fails and no thumbnail is attached.
		if (msize == null) {
			msize = "";
		}

		File file = null;
		file = new FileHelper2(msize);
		if (DebugLog.DEBUG) {
			DebugLog.error("test1", "imagePath:" + msize);
		}
		reportFlag = false;

		
		try {
			if (file.exists()) {
				Bitmap bmp;
				Bitmap thumb = null;
				bmp = BitmapFactory.decodeFile(msize);
				if (bmp != null) {
					thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					msg.thumbData = ThumbnailCompressor.compressBitmap(
							thumb, true);
					bmp.recycle();
				}
			}
		} catch (Exception ex) {
			if (DebugLog.DEBUG) {
				DebugLog.error("test1", "Exception:" + ex);
			}
			Bitmap tempBitmap = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.playing_bar_default_avatar);
			reportFlag = true;
			if (tempBitmap != null) {
				msg.thumbData = ThumbnailCompressor.compressBitmap(tempBitmap,
						true);
			}
		}
		return msg;
	}

	private WXMediaMessage buildMusicMessage(String type, String hash, String singer, String keyword,
			String usetype, String rank_id, String rankName, String title, String img, String msize) {
		// The link is built from type, hash, singer, keyword and usetype, then shortened with
		// fetch. The result is used without an emptiness check.
		String playloadUrl = ShareRequest.buildRankUrl(type, hash, singer, keyword, usetype);

		if (DebugLog.DEBUG) {
			DebugLog.infoTag("share_zwk", "musicUrl url : " + playloadUrl);
		}

		ShareFetcher fetcher = new ShareFetcher();

		String url = fetcher.fetch(playloadUrl).url;

		if (DebugLog.DEBUG) {
			DebugLog.infoTag("share_zwk", "short url : " + url);
		}

		// When rank_id is empty but rankName is set, rankName is treated as an image URL. rank_id
		// becomes its save path, the image is loaded and saved there, and a failed load clears
		// rank_id.
		if (TextUtils.isEmpty(rank_id) && !TextUtils.isEmpty(rankName)) {
			rank_id = CommonSettingPrefs.getInstance()
					.buildImageSavePath(rankName);
			Bitmap bm = AsyncImageLoader.loadAndCacheWithTag(rankName, rank_id, RequestTag.get());
			if (bm != null) {
				ImageUtil.saveBitmap(bm, CommonSettingPrefs.getInstance()
						.buildImageSavePath(rankName), Bitmap.CompressFormat.JPEG);
				bm.recycle();
			} else {
				rank_id = "";
			}

		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;

		// For singer "1" or "2" the title is title + " 第" + img and the description is msize with
		// a fixed suffix. Any other value, including empty, uses a generic listening message built
		// from title.
		if (!TextUtils.isEmpty(singer) && ((singer.equals("2")) || (singer.equals("1")))) {
			msg.title = (title + " 第" + img);
			msg.description = (msize + " 勇夺桂冠！");
		} else {
			msg.title = (title);
			msg.description = ("我正在听" + title + " 的歌曲（来自@VIPER_HiFi）," + "你也来听听吧！");
		}

		// The thumbnail comes from the file at rank_id. Only an exception switches to the default
		// drawable and sets thumbFailed.
		File file = new FileHelper2(rank_id);
		if (DebugLog.DEBUG) {
			DebugLog.error("test1", "imagePath:" + rank_id);
		}
		
		try {
			if (file.exists()) {
				Bitmap bmp;
				Bitmap thumb = null;
				bmp = BitmapFactory.decodeFile(rank_id);
				if (bmp != null) {
					thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					msg.thumbData = ThumbnailCompressor.compressBitmap(
							thumb, true);
					bmp.recycle();
				}
			}
		} catch (Exception ex) {
			if (DebugLog.DEBUG) {
				DebugLog.error("test1", "Exception:" + ex);
			}
			Bitmap tempBitmap = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.playing_bar_default_avatar);
			thumbFailed = true;
			if (tempBitmap != null) {
				msg.thumbData = ThumbnailCompressor.compressBitmap(tempBitmap,
						true);
			}
		}
		return msg;
	}

	/**
	 * MV share: client checks, buildMvMessage, report using mvThumbFailed, send as "video", a KPI
	 * task with type 3, then the "share_mv_click" string is posted on the default EventBus.
	 */
	public void shareMv(final Activity act, boolean timeLineSupported, MV mv) {
		if (!api.isInstalled()) {
			if (DebugLog.DEBUG)
				DebugLog.debug("wei xin not founded");
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}
		if ((timeLineSupported) && (api.getSupportApi() < 553779201)) {
			if (DebugLog.DEBUG)
				DebugLog.debug("wei xin friend not suppored");
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin),
							Toast.LENGTH_LONG)
							.show();
				}
			});
			reportOtherFailure();
			return;
		}

		WXMediaMessage msg = buildMvMessage(mv);
		reportStatsShare(mvThumbFailed);

		api.sendMessage("video", timeLineSupported, msg);

		KpiEntity sse = new KpiEntity();
		sse.setHash(mv.getHash());
		sse.setType(3);
		sse.setChannel((timeLineSupported) ? 1 : 2);
		sse.setName(mv.getName());
		StatisticsDispatcher.dispatch(new SingShareTask(context, sse));
		
		EventBus.getDefault().post("share_mv_click");
	}
	
	private WXMediaMessage buildMvMessage(MV mv) {
		// Keeps the long link when fetch returns code 1, 2 or 3; any other code uses the short
		// link. For example, code 0 replaces url with r.url.
		String url = "" + context.getString(R.string.share_mv_link, mv.getHash());
		ShareFetcher.FetchResult r = new ShareFetcher().fetch(url);
		if ((!(r.code == 1))
				&& (!(r.code == 3))
				&& (!(r.code == 2)))
			url = r.url;
		WXVideoObject video = new WXVideoObject();
		video.videoLowBandUrl = url;
		video.videoUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = video;

		msg.title = "分享MV: " + mv.getSinger() + "-" + mv.getName();
		msg.description = "来自VIPER HiFi的这支MV很赞哦！推荐给你，与我一起看吧！";

		// The cache path is built from the image URL and hash. An existing file is decoded
		// directly; otherwise the sized image URL is downloaded and cached to that same path.
		String path = CommonConstants.MV_CACHE_DIR
				+ StringUtils.buildMvFileName(mv.getImgUrl(),
						mv.getHash());
		File tempFile = FileUtils.getExistingFile(path);

		mvThumbFailed = false;
		try {
			if (tempFile != null) {
				Bitmap bmp = BitmapFactory.decodeFile(tempFile
						.getAbsolutePath());
				if (bmp != null) {
					Bitmap thumb = ImageUtil.scaleBitmap(
							bmp, 150, 150);
					// scaleBitmap may hand back its input, so the source is recycled only when a
					// distinct bitmap came back.
					if ((bmp != thumb) && (bmp != null)) {
						bmp.recycle();
					}
					msg.thumbData = ThumbnailCompressor.compressBitmap(
							thumb, true);
				} else {
					mvThumbFailed = true;
					msg.thumbData = loadDefaultThumb(R.drawable.default_mv_icon);
				}
			} else {
				Bitmap bmp = AsyncImageLoader.loadAndCacheWithTag(
						DisplayUtils.getSizedImageUrl(context,
								mv.getImgUrl(), 1, false), path, RequestTag.get());
				if (bmp != null) {
					Bitmap thumb = ImageUtil.scaleBitmap(
							bmp, 150, 150);
					if ((bmp != thumb) && (bmp != null)) {
						bmp.recycle();
					}
					msg.thumbData = ThumbnailCompressor.compressBitmap(
							thumb, true);
				} else {
					mvThumbFailed = true;
					msg.thumbData = loadDefaultThumb(R.drawable.default_mv_icon);
				}
			}
		} catch (Exception ex) {
			mvThumbFailed = true;
			msg.thumbData = loadDefaultThumb(R.drawable.default_mv_icon);
		}
		return msg;
	}

	/**
	 * Returns null when the drawable cannot be decoded, which leaves thumbData unset for the
	 * caller.
	 */
	private byte[] loadDefaultThumb(int id) {
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), id);
		if (thumb != null) {
			return ThumbnailCompressor.compressBitmap(thumb, true);
		}
		return null;
	}
	
	/**
	 * A PC list as a web page: its short link from the share service (channel "wechat"), its name
	 * in the title and its maker in the message, with the cover as the picture. Without a link the
	 * "cannot share" toast shows.
	 */
	public void sharePcPlaylist(final Activity act, boolean timeLineSupported, String listId, String listName,
			String creator, String coverUrl) {
		// parseId(listId) supplies the kind. When the built URL is empty, nothing is fetched and
		// the toast path follows. This method has no client check of its own; shareWebpage
		// performs it.
		String fetchUrl = ShareRequest.buildPcListUrl(ShareRequest.parseId(listId), "wechat", listId);
		ShareFetcher.FetchResult result = TextUtils.isEmpty(fetchUrl) ? null : new ShareFetcher().fetchListShortUrl(fetchUrl);
		final String url = result == null ? null : result.url;
		if (TextUtils.isEmpty(url)) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getString(R.string.share_pc_default_list_cannot_share), Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
		String title = act.getString(R.string.share_pc_default_title, listName);
		// An empty creator is formatted as "" rather than null.
		String message = act.getString(R.string.share_pc_default_message1, listName, TextUtils.isEmpty(creator) ? "" : creator);
		shareWebpage(act, timeLineSupported, title, message, coverUrl, url);
	}

	public void shareWebpage(final Activity act, boolean timeLineSupported, String title, String msg,
			String img, String url) {
		// Defaults the message type tag to "music".
		shareWebpage(act, "music", timeLineSupported, title, msg, img, url);
	}

	public void shareWebpage(final Activity act, String type, boolean timeLineSupport, String title,
			String msg, String img, String url) {
	    // Passes false, so img is loaded as a URL rather than from assets.
	    shareWebpageWithFlag(act, type, timeLineSupport, title, msg, img, url, false);
	}
	
	/**
	 * Checks the client, the timeline API level and network availability, in that order, and only
	 * then builds and sends. None of these failures is reported to the listener.
	 */
	public void shareWebpageWithFlag(final Activity act, String type, boolean timeLineSupport, String title,
		      String msg, String img, String url, boolean bResAsset) {
		    if (!api.isInstalled()){
		        if (DebugLog.DEBUG)
		          DebugLog.debug("wei xin not founded");
		        act.runOnUiThread(new Runnable()
		        {
		          public void run() {
		            Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
		          }
		        });
		        return;
		    }
		    if ((timeLineSupport) && (api.getSupportApi() < 553779201))
		    {
		      if (DebugLog.DEBUG)
		        DebugLog.debug("wei xin friend not suppored");
		      act.runOnUiThread(new Runnable()
		      {
		        public void run() {
		          Toast.makeText(context, context.getResources().getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
		        }
		      });
		      return;
		    }
		    
		    // The only share path here that tests connectivity before building.
		    if (!DisplayUtils.isNetworkAvailable(act))
		    {
		      act.runOnUiThread(new Runnable()
		      {
		        public void run() {
		          Toast.makeText(context, "网络问题请稍后再试", Toast.LENGTH_LONG).show();
		          if (DebugLog.DEBUG)
		            DebugLog.error("eaway", "网络问题请稍后再试4");
		        }
		      });
		      return;
		    }
		    WXMediaMessage wechatMsg = buildWebpageMessage(title, msg, img, url, bResAsset);
		    api.sendMessage(type, timeLineSupport, wechatMsg);
	}

	private WXMediaMessage buildWebpageMessage(String title, String description,
			String img, String webpageUrl, boolean bResAsset) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg1 = new WXMediaMessage();
		msg1.mediaObject = webpage;
		msg1.title = title;
		msg1.description = description;
		Bitmap temp = null;
		// bResAsset selects whether img names an asset or a URL.
		if (bResAsset) {
			temp = ImageUtil.loadFromAssets(img);
		} else {
			temp = ImageUtil.loadFromUrl(img, RequestTag.get());
		}
		if (temp != null) {
			// Scaled to 150 by 150 and compressed before the source is recycled, so the scaled
			// bitmap is still usable even when scaleBitmap returned its input.
			msg1.thumbData = ThumbnailCompressor.compressBitmap(
					ImageUtil.scaleBitmap(temp, 150, 150), true);
			temp.recycle();
		} else {
			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.playing_bar_default_avatar);
			// Set whenever the default drawable replaces a missing picture. This class never
			// resets it.
			defaultThumbUsed = true;
			if (temp != null) {
				msg1.thumbData = ThumbnailCompressor.compressBitmap(temp,
						true);
			}
		}
		return msg1;
	}

	/**
	 * Passing null turns off all share reports.
	 */
	public void setListener(ShareApm listener) {
		this.listener = listener;
	}
}
