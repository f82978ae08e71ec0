package com.zaltatro.android.mymusic;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Loads the user's favourite ("我喜欢") playlist and its song ids for the guess-you-like FM, and
 * holds that FM's state: the songs handed in by the service, the source key of the last fetch and
 * the trash flag.
 */
public class FavPlaylistLoader {
	/** Name of the guess-you-like channel; channel type 9 marks it too. */
	private static final String GUESS_YOU_LIKE = "\u731c\u4f60\u559c\u6b22";
	private static final int GUESS_YOU_LIKE_TYPE = 9;

	private static final FavPlaylistLoader INSTANCE = new FavPlaylistLoader();

	/** Set when the trash button was clicked; the next skip then requests no songs. */
	public static volatile boolean trashClicked = false;

	private static volatile boolean loading = false;
	private static volatile boolean loaded = false;
	private static String sourceKey;
	private static final List<KGSong> songs = new ArrayList<>();
	private static int index = -1;

	/** Sort option of the favourites list. */
	public int sortType;

	private Context context;
	private Playlist playlist;
	private final ArrayList<String> favIdList = new ArrayList<>();

	private FavPlaylistLoader() {
	}

	public static FavPlaylistLoader getInstance() {
		return INSTANCE;
	}

	/** Keeps the context and loads the favourite playlist and its song ids once. */
	public void init(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		if (!loaded && !loading) {
			load(this.context);
		}
	}

	/** Reads the favourite playlist and the mix ids (or hashes) of its songs from the database. */
	public synchronized void load(Context context) {
		loading = true;
		try {
			if (context != null) {
				this.context = context;
			}
			Playlist fav = MyFavUtils.getFavPlaylist();
			ArrayList<String> ids = new ArrayList<>();
			if (fav != null) {
				for (KGPlaylistMusic song : PlaylistSongDao.loadPlaylistSongs(fav.getPlaylistId(), false, null)) {
					if (song.getMixId() > 0) {
						ids.add(String.valueOf(song.getMixId()));
					} else if (!TextUtils.isEmpty(song.getHashValue())) {
						ids.add(song.getHashValue());
					}
				}
			}
			playlist = fav;
			synchronized (favIdList) {
				favIdList.clear();
				favIdList.addAll(ids);
			}
			loaded = true;
		} finally {
			loading = false;
		}
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public Playlist getFavPlaylist() {
		return playlist;
	}

	/** Id of the favourite playlist, or 0 before it is loaded. */
	public int getPlaylistId() {
		return playlist == null ? 0 : playlist.getPlaylistId();
	}

	/** A song added to the favourites: its mix id (or hash) joins the id list. */
	public static void addMusic(KGMusic music) {
		if (music == null) {
			return;
		}
		String id = music.getMixId() > 0 ? String.valueOf(music.getMixId()) : music.getHashValue();
		if (TextUtils.isEmpty(id)) {
			return;
		}
		synchronized (INSTANCE.favIdList) {
			if (!INSTANCE.favIdList.contains(id)) {
				INSTANCE.favIdList.add(id);
			}
		}
	}

	/** The favourite playlist with this id was renamed. */
	public static void updateFav(int playlistId, String name) {
		Playlist fav = INSTANCE.playlist;
		if (fav != null && fav.getPlaylistId() == playlistId) {
			fav.setName(name);
		}
	}

	public ArrayList<String> getFavIdList() {
		synchronized (favIdList) {
			return new ArrayList<>(favIdList);
		}
	}

	/** Puts the song ids of the favourite playlist into an FM request; none without that playlist. */
	public void fillParams(FmSongFetcher.FmTaskParams params, Playlist favPlaylist) {
		params.favIds = favPlaylist != null ? getFavIdList() : new ArrayList<String>();
	}

	/**
	 * Called on a song switch with the played seconds and the songs left after the current one.
	 * The switch is passed on to the channel only while the guess-you-like FM plays that song.
	 */
	public boolean requestSwitch(KGMusicWrapper wrapper, boolean previous, int playedSeconds, int remaining) {
		return wrapper != null && isFmActivated();
	}

	public static boolean isLoading() {
		return loading;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	/** True when the current playback channel is the guess-you-like FM. */
	public static boolean isFmActivated() {
		Channel channel = PlaybackServiceUtil.getChannel();
		return channel != null && (channel.getChannelType() == GUESS_YOU_LIKE_TYPE
				|| GUESS_YOU_LIKE.equals(channel.getChannelName()));
	}

	public static boolean isGuessYouLikePlaying() {
		return isFmActivated() && PlaybackServiceUtil.isPlaying();
	}

	/**
	 * Songs that the FM fetched start playing at once unless the guess-you-like FM already plays;
	 * then they wait in the cache for its next turn.
	 */
	public static boolean shouldPlayImmediately() {
		return !isGuessYouLikePlaying();
	}

	public static void saveSourceKey(String key) {
		sourceKey = key;
	}

	/** Parameters every FM request carries: the source key of the last fetch. */
	public static Hashtable<String, Object> getCommonParams() {
		Hashtable<String, Object> params = new Hashtable<>();
		if (!TextUtils.isEmpty(sourceKey)) {
			params.put("source_key", sourceKey);
		}
		return params;
	}

	/** Forgets the fetch state: source key and trash flag. */
	public static void resetState() {
		sourceKey = null;
		trashClicked = false;
	}

	/** Drops the guess-you-like songs and state. */
	public static void clearGuessYouLike() {
		clear();
		resetState();
	}

	public static void clear() {
		synchronized (songs) {
			songs.clear();
			index = -1;
		}
	}

	/** Appends the songs; with replace the held songs are dropped first. */
	public static void addSongs(KGSong[] added, boolean replace) {
		synchronized (songs) {
			if (replace) {
				songs.clear();
				index = -1;
			}
			if (added != null) {
				for (KGSong song : added) {
					if (song != null) {
						songs.add(song);
					}
				}
			}
			if (index < 0 && !songs.isEmpty()) {
				index = 0;
			}
		}
	}

	/** Takes the held songs up again from the first when none is current. */
	public static void resume() {
		synchronized (songs) {
			if (index < 0 && !songs.isEmpty()) {
				index = 0;
			}
		}
	}

	public static KGSong currentSong() {
		synchronized (songs) {
			return index >= 0 && index < songs.size() ? songs.get(index) : null;
		}
	}

	public static int currentIndex() {
		synchronized (songs) {
			return index;
		}
	}

	/** The day of the time in ms, as yyyy-MM-dd. */
	public static String formatDay(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMillis));
	}

	/** Weeks from the time in ms up to now: 0 for this week, 1 for last week, ... */
	public static int weekIndexOf(long timeMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillis);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long diff = System.currentTimeMillis() - cal.getTimeInMillis();
		return diff < 0 ? 0 : (int) (diff / (7L * 24 * 3600 * 1000));
	}
}
