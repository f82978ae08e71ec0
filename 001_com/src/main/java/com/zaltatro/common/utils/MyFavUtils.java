package com.zaltatro.common.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The "我喜欢" (favourites) playlist: state lookups, adding and removing songs. A song's favourite
 * key is its hash.
 */
public class MyFavUtils {
	private static final String TAG = "MyFavUtils";
	private static final MyFavUtils INSTANCE = new MyFavUtils();

	/** Hashes of the favourite songs, filled by cacheFavIds; null until then. */
	private volatile Set<String> favKeys;

	private MyFavUtils() {
	}

	public static MyFavUtils getInstance() {
		return INSTANCE;
	}

	/** The signed-in user's favourites playlist, or the local one (id 1) when signed out. */
	public static Playlist getFavPlaylist() {
		Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
		if (UserVipHelper.getLoginUserId() == 0 || playlist == null) {
			playlist = KGPlayListDao.getPlaylistById(1L);
		}
		return playlist;
	}

	private static String keyOf(String hash) {
		return hash == null ? null : hash.toLowerCase();
	}

	public static List<String> toFavKeys(List<? extends KGMusic> songs) {
		List<String> keys = new ArrayList<>();
		if (songs != null) {
			for (KGMusic song : songs) {
				if (song != null && !TextUtils.isEmpty(song.getHash())) {
					keys.add(keyOf(song.getHash()));
				}
			}
		}
		return keys;
	}

	public static boolean isFavorite(KGMusic music) {
		return music != null && getInstance().isFavorite(music.getMixId(), music.getHash(), null);
	}

	public static boolean isFavorite(String hash, long songId) {
		return getInstance().isFavorite(songId, hash, null);
	}

	/** Looks the song up by mix id or hash; the cache answers for a hash once it is loaded. */
	public boolean isFavorite(long id, String hash, String name) {
		Set<String> cache = favKeys;
		if (cache != null && !TextUtils.isEmpty(hash)) {
			return cache.contains(keyOf(hash));
		}
		if (TextUtils.isEmpty(hash) && id <= 0) {
			return false;
		}
		Playlist playlist = getFavPlaylist();
		return playlist != null
				&& PlaylistSongDao.findPlaylistIdBySong(playlist.getPlaylistId(), id, hash) > 0;
	}

	/** Loads the hashes of the favourite songs in the background. */
	public void cacheFavIds() {
		TaskExecutor.runInBackground(new Runnable() {
			@Override
			public void run() {
				Playlist playlist = getFavPlaylist();
				if (playlist == null) {
					return;
				}
				Set<String> keys = Collections.synchronizedSet(new HashSet<String>());
				for (KGPlaylistMusic song : PlaylistSongDao.loadPlaylistSongs(playlist.getPlaylistId(), false, null)) {
					if (!TextUtils.isEmpty(song.getHashValue())) {
						keys.add(keyOf(song.getHashValue()));
					}
				}
				favKeys = keys;
				log("cacheFavIds() " + keys.size());
			}
		});
	}

	/** Sets the local favourite state of the songs with these keys (not the cloud's). */
	public void setFavState(boolean fav, List<String> keys) {
		Set<String> cache = favKeys;
		if (keys == null || keys.isEmpty()) {
			return;
		}
		if (cache != null) {
			if (fav) {
				cache.addAll(keys);
			} else {
				cache.removeAll(keys);
			}
		}
		if (!fav) {
			Playlist playlist = getFavPlaylist();
			if (playlist != null) {
				PlaylistSongDao.deleteByHashes(playlist.getPlaylistId(), keys.toArray(new String[0]));
			}
		}
	}

	public void addFavorite(int pageKey, final KGMusic music, final String tag, final FeeCallback feeCallback) {
		if (music == null) {
			return;
		}
		TaskExecutor.runInBackground(new Runnable() {
			@Override
			public void run() {
				doAdd(music, tag, feeCallback);
			}
		});
	}

	public void toggleFavorite(int pageKey, final KGMusic music, final String tag, final FeeCallback feeCallback) {
		if (music == null) {
			return;
		}
		TaskExecutor.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (isFavorite(music)) {
					doRemove(music.getHash());
				} else {
					doAdd(music, tag, feeCallback);
				}
			}
		});
	}

	public void removeFavorite(int pageKey, final String favoriteKey, String tag, FeeCallback feeCallback) {
		if (TextUtils.isEmpty(favoriteKey)) {
			return;
		}
		TaskExecutor.runInBackground(new Runnable() {
			@Override
			public void run() {
				doRemove(favoriteKey);
			}
		});
	}

	private void doAdd(KGMusic music, String tag, FeeCallback feeCallback) {
		Playlist playlist = getFavPlaylist();
		if (playlist == null || isFavorite(music)) {
			return;
		}
		if (music.getId() <= 0) {
			KGMusic stored = SongDao.findByHash(music.getHash());
			if (stored != null) {
				music.setId(stored.getId());
			} else {
				long id = SongDao.insertMusic(music);
				if (id <= 0) {
					return;
				}
				music.setId(id);
			}
		}
		List<KGMusic> songs = new ArrayList<>();
		songs.add(music);
		CloudFavoriteTool.getInstance().addToPlaylist(true, songs, playlist, false, true, null, tag, false, feeCallback);
		Set<String> cache = favKeys;
		if (cache != null && !TextUtils.isEmpty(music.getHash())) {
			cache.add(keyOf(music.getHash()));
		}
	}

	private void doRemove(String hash) {
		Playlist playlist = getFavPlaylist();
		if (playlist == null) {
			return;
		}
		KGPlaylistMusic song = PlaylistSongDao.findByHash(playlist.getPlaylistId(), hash);
		if (song == null) {
			return;
		}
		List<KGPlaylistMusic> songs = new ArrayList<>();
		songs.add(song);
		log("removeFavorite() " + hash);
		if (CloudFavoriteTool.getInstance().removeFromPlaylist(KGCommonApplication.getContext(), songs, playlist.getPlaylistId(), false)) {
			Set<String> cache = favKeys;
			if (cache != null) {
				cache.remove(keyOf(hash));
			}
			BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
		}
	}

	/** Traces changes to the favourites in the debug log. */
	public void log(String msg) {
		if (DebugLog.isDebug) {
			DebugLog.debug(TAG, msg);
		}
	}

	/** Who shows a song list, the item and the list it belongs to, for favourite actions. */
	public static class FavParams {
		private final Object owner;
		private final Object item;
		private final Object listInfo;
		private final String source;

		public FavParams(Object owner, Object item, Object listInfo, String source) {
			this.owner = owner;
			this.item = item;
			this.listInfo = listInfo;
			this.source = source;
		}

		public Object getOwner() {
			return owner;
		}

		public Object getListInfo() {
			return listInfo;
		}

		public String getSource() {
			return source;
		}
	}
}
