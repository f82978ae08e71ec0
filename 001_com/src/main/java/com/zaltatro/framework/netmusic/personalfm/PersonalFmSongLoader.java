/*
 * Fetches personal-FM recommendation songs over the network and turns them into playback data.
 * loadPersonalFm, run under the inherited lock, picks or builds the fixed-name recommendation
 * channel, fetches songs with FmSongFetcher using the favourite playlist and any pending upload
 * data, caches them, fills the channel and hands both to the listener. The static requestSongs
 * does the same fetch without a channel and returns a LoadResult, also storing the raw response in
 * a per-user file. Both stamp APM timing keys at each stage: start, upload delay, load time, fetch
 * end and finish.
 */
package com.zaltatro.framework.netmusic.personalfm;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.ApmHelper;
import com.zaltatro.android.app.personalfm.UploadDataPresenter;
import com.zaltatro.android.app.personalfm.model.FmStatus;
import com.zaltatro.android.app.personalfm.upload.UploadManager2;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.FmSongFetcher;
import com.zaltatro.android.mymusic.personalfm.PersonalFmSongCache;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.apm.auto.net.ResponseHandlerForApm;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

import org.json.JSONArray;

public class PersonalFmSongLoader extends NetRequestor {
	/**
	 * Kept as the narrower FmLoadListener type so onLoaded can be called; the superclass gets the
	 * same object.
	 */
	private FmLoadListener listener;

	public PersonalFmSongLoader(AbsFrameworkFragment context, FmLoadListener listener, String name) {
		super(context, listener, name);
		this.listener = listener;
	}

	@Override
	public void loadPersonalFm(FmStatus fmStatus) {
		synchronized (this.lock) {
			String uuid = ApmHelper.readApmValue("42216");
			Channel channel = PlaybackServiceUtil.getChannel();
			String fmName;

			// A pending title wins over the keyword once; it is cleared right after so the next
			// load falls back to the keyword.
			if (TextUtils.isEmpty(pendingTitle)) {
				fmName = this.keyword;
			} else {
				fmName = pendingTitle;
			}

			pendingTitle = null;

			// The current channel is reused only when it has the fixed name and type 1, and then
			// its first song becomes highlightSong; otherwise a new channel starts at position 0
			// with the inherited list id, narrowed to int, and type.
			KGSong highlightSong = null;
			int count = fmStatus.count;
			// Reuse the current "guess you like" channel, otherwise start a new one
			if (channel == null || TextUtils.isEmpty(channel.getName()) || !channel.getName().equals("猜你喜欢") || channel.getType() != 1) {
				channel = new Channel();
				channel.setName("猜你喜欢");
				channel.setListId((int) listId);
				channel.setListType(this.type);
				channel.setSource(fmName);
				channel.setPosition(0);
			} else {
				// On a reused channel the source is updated only when it has a non-null first
				// song.
				if (channel.getSongs() != null && (channel.getSongs().size() > 0 && channel.getSongs().get(0) != null)) {
					highlightSong = (KGSong) channel.getSongs().get(0);
					channel.setSource(fmName);
					highlightSong.setSource(fmName);
				}
			}
			ApmHelper.reportKeyValueAuto(uuid, "1", String.valueOf(SystemClock.elapsedRealtime()));
			FavPlaylistLoader favPlaylistLoader = FavPlaylistLoader.getInstance();
			favPlaylistLoader.init(this.context);
			FmSongFetcher.FmTaskParams params = new FmSongFetcher.FmTaskParams();
			favPlaylistLoader.fillParams(params, favPlaylistLoader.getFavPlaylist());
			params.count = count;

			FmSongFetcher fetcher = new FmSongFetcher(this.context, fmName);
			ApmHelper.reportKeyValueAuto(uuid, "delay_start", String.valueOf(SystemClock.elapsedRealtime()));
			UploadDataPresenter presenter = new UploadDataPresenter();
			// Upload data is attached only when the presenter has client playlist entries;
			// otherwise delay_end is reported as "0" instead of a timestamp.
			JSONArray uploadArray = presenter.getClientPlaylistArray();
			fetcher.setRecommendSource(presenter.getRecommendSourceArray());
			if (uploadArray != null && uploadArray.length() > 0) {
				fetcher.setUploadArray(uploadArray);
				fetcher.setTrashArray(presenter.getTrashArray());
				fetcher.setUploadEnabled(true);

				ApmHelper.reportKeyValueAuto(uuid, "delay_end", String.valueOf(SystemClock.elapsedRealtime()));
			} else {
				ApmHelper.reportKeyValueAuto(uuid, "delay_end", "0");
			}
			ApmHelper.reportKeyValueAuto(uuid, "loadtime_start", String.valueOf(SystemClock.elapsedRealtime()));
			FmSongFetcher.FmFetchResult result = fetcher.fetch(params);
			ApmHelper.reportKeyValueAuto(uuid, "loadtime_end", String.valueOf(SystemClock.elapsedRealtime()));
			NetTaskInfo info = null;
			if (result != null) {
				info = result.taskInfo;
				info.setRetryCount(1);
			}
			ApmHelper.reportKeyValueAuto(uuid, "2", String.valueOf(SystemClock.elapsedRealtime()));
			if (result != null && result.songList != null && result.songList.getSongs() != null && result.songList.getSongs().size() > 0) {
				UploadManager2.getInstance(KGCommonApplication.getContext()).startUpload();
				// Everything below, including caching and channel updates, happens only when a
				// listener is set; without one the fetched songs are not used after the upload
				// starts.
				if (this.listener != null) {
					this.listener.onLoaded(result);
					// The channel's list id and list type are overwritten from the result's type
					// and total before it is published.
					channel.setListId(result.songList.getType());
					channel.setListType(result.songList.getTotal());
					// The channel becomes the playback channel only when fmStatus.flag is false.
					if (!fmStatus.flag) {
						PlaybackServiceUtil.setChannel(channel);
						PlaybackServiceUtil.setPlayFrom(channel.getFmId());
					}
					// removeSong gets the list before the cache call; the highlight song, if any,
					// is re-inserted at index 0 only after the cache call, tagged with source type
					// "10".
					this.removeSong(result.songList.getSongs(), highlightSong);
					PersonalFmSongCache.getInstance().addSongs(this.context, result.songList.getSongs());
					if (highlightSong != null) {
						highlightSong.setSourceType("10");
						result.songList.getSongs().add(0, highlightSong);
					}
					FavPlaylistLoader.saveSourceKey(result.sourceKey);
					// The channel's song list is replaced in place with the fetched songs,
					// highlight first, before the listener and the quick-play broadcast see it.
					channel.getSongs().clear();
					channel.getSongs().addAll(result.songList.getSongs());
					this.listener.onRadioSongsLoaded(toSongArray(result.songList.getSongs()), channel.getFmId(), channel.getType(), channel);
					BroadcastUtils.send(new Intent("com.zaltatro.android.action.radio_quick_play_change").putExtra("fm_id", channel.getFmId()).putExtra("fm_type", channel.getType()));
					ApmHelper.reportKeyValueAuto(uuid, "3", String.valueOf(SystemClock.elapsedRealtime()));
					ApmHelper.reportNetState("42216", uuid, result.songList.getSongs() != null && result.songList.getSongs().size() > 0, info);
				}
			} else {
				ApmHelper.reportKeyValueAuto(uuid, "3", String.valueOf(SystemClock.elapsedRealtime()));
				ApmHelper.reportNetState("42216", uuid, false, info);
				if (this.listener != null) {
					// A non-zero status gives the listener an empty array; no result or status 0
					// gives null, so the two failure kinds stay distinguishable.
					if (result != null && result.status != 0) {
						this.listener.onRadioSongsLoaded(new KGSong[0], channel.getFmId(), channel.getType(), channel);
					} else {
						this.listener.onRadioSongsLoaded(null, channel.getFmId(), channel.getType(), channel);
					}
				}
			}
		}
	}

	/**
	 * Null means the fetch produced no songs; requestSongs returns a LoadResult in every branch.
	 */
	public static List<KGSong> getSongs(Context context, String source) {
		LoadResult loadResult = requestSongs(context, source);
		return loadResult == null ? null : loadResult.songs;
	}

	public static LoadResult requestSongs(Context context, String source) {
		// Without network or the service flag no request is made; the error code chosen tells
		// which check failed and is also stored as the data size.
		if (DisplayUtils.isNetworkAvailable() && UserVipHelper.isServiceFlag()) {
			String uuid = ApmHelper.readApmValue("42216");
			ApmHelper.reportKeyValueAuto(uuid, "1", String.valueOf(SystemClock.elapsedRealtime()));
			FavPlaylistLoader favPlaylistLoader = FavPlaylistLoader.getInstance();
			favPlaylistLoader.init(context);
			FmSongFetcher.FmTaskParams params = new FmSongFetcher.FmTaskParams();
			favPlaylistLoader.fillParams(params, favPlaylistLoader.getFavPlaylist());
			FmSongFetcher fetcher = new FmSongFetcher(context, source);
			ApmHelper.reportKeyValueAuto(uuid, "delay_start", String.valueOf(SystemClock.elapsedRealtime()));
			UploadDataPresenter presenter = new UploadDataPresenter();
			// Unlike loadPersonalFm, builds the upload array here rather than reading the client
			// playlist array.
			JSONArray uploadArray = presenter.buildUploadArray(true, true);
			fetcher.setRecommendSource(presenter.getRecommendSourceArray());
			if (uploadArray != null && uploadArray.length() > 0) {
				fetcher.setUploadArray(uploadArray);
				fetcher.setTrashArray(presenter.getTrashArray());
				fetcher.setUploadEnabled(true);

				ApmHelper.reportKeyValueAuto(uuid, "delay_end", String.valueOf(SystemClock.elapsedRealtime()));
			} else {
				ApmHelper.reportKeyValueAuto(uuid, "delay_end", "0");
			}
			ApmHelper.reportKeyValueAuto(uuid, "loadtime_start", String.valueOf(SystemClock.elapsedRealtime()));
			final FmSongFetcher.FmFetchResult result = fetcher.fetch(params);
			ApmHelper.reportKeyValueAuto(uuid, "loadtime_end", String.valueOf(SystemClock.elapsedRealtime()));
			NetTaskInfo info = null;
			if (result != null) {
				info = result.taskInfo;
				info.setRetryCount(1);
			}
			ApmHelper.reportKeyValueAuto(uuid, "2", String.valueOf(SystemClock.elapsedRealtime()));
			if (result != null && result.songList != null && result.songList.getSongs() != null && !result.songList.getSongs().isEmpty()) {
				// Cache the raw response in the background
				ThreadUtil2.execute(new Runnable() {
					@Override
					public void run() {
						// The raw JSON is written to the per-user cache file off the calling
						// thread, then cleared on the result.
						final String key = loadGuessFavourites();
						FileUtils.createFile(key, 1);
						FileUtils.writeBytes(key, result.rawJson.getBytes());
						result.rawJson = null;
					}
				});
				UploadManager2.getInstance(KGCommonApplication.getContext()).startUpload();
				PersonalFmSongCache.getInstance().addSongs(context, result.songList.getSongs());
				FavPlaylistLoader.saveSourceKey(result.sourceKey);
				ApmHelper.reportKeyValueAuto(uuid, "3", String.valueOf(SystemClock.elapsedRealtime()));
				ApmHelper.reportNetState("42216", uuid, result.songList.getSongs() != null && !result.songList.getSongs().isEmpty(), info);
				return new PersonalFmSongLoader.LoadResult(result.songList.getSongs(), info, false);
			} else {
				ApmHelper.reportKeyValueAuto(uuid, "3", String.valueOf(SystemClock.elapsedRealtime()));
				ApmHelper.reportNetState("42216", uuid, false, info);
				// Status 1 yields a result with no task info; other failures carry the fetch's
				// task info.
				return result != null && result.status == 1 ? new PersonalFmSongLoader.LoadResult(null, null, false) : new PersonalFmSongLoader.LoadResult(null, info, false);
			}
		} else {
			int code;
			if (!DisplayUtils.isNetworkAvailable()) {
				code = 1000192;
			} else {
				code = 1000193;
			}

			NetTaskInfo info = ResponseHandlerForApm.parseErrorCode(code, "");
			info.setDataSize(code);
			return new PersonalFmSongLoader.LoadResult(null, info, false);
		}
	}

	/**
	 * Per-user cache path: the fixed prefix, "_" and the login user id, so user 123 gets
	 * "<prefix>_123".
	 */
	public static String loadGuessFavourites() {
		return CommonConstants.GUESS_YOU_LIKE_CACHE_PATH + "_" + UserVipHelper.getLoginUserId();
	}

	public interface FmLoadListener extends NetRequestor.RequestCallback {
		/**
		 * Called with the whole fetch result before the channel is filled and onRadioSongsLoaded
		 * runs.
		 */
		void onLoaded(FmSongFetcher.FmFetchResult result);
	}

	/**
	 * Null songs mark a failure; response carries task info for reporting; requestSongs always
	 * sets cached to false.
	 */
	public static class LoadResult {
		public final List<KGSong> songs;
		public final NetTaskInfo response;
		public final boolean cached;

		public LoadResult(List<KGSong> songs, NetTaskInfo response, boolean cached) {
			this.songs = songs;
			this.response = response;
			this.cached = cached;
		}
	}
}
