/*
 * Collects up to fifteen of the user's song hashes, each tagged with where it was found, for the
 * recommendation request. Recent plays come first, matched against the user's playlists and then
 * against recently added local music. If fewer than fifteen result, songs from the favorites
 * playlist, then from local music, then from other playlists fill the rest. usedHashes keeps these
 * fill steps from re-adding a chosen hash and is cleared at the end of each synchronized
 * collectSongs call. Source codes are 1 for the favorites playlist, 2 for other playlists, 3 for
 * local music and 4 for playlists whose list type is 0.
 */
package com.zaltatro.android.netmusic.discovery.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistEntry;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendSongSource {
    private static String logTag = "RecommendEnorub";
    private Context context;
    /**
     * Hashes already placed in the current result; filled during buildSongs and cleared before
     * collectSongs returns.
     */
    private ArrayList<String> usedHashes = new ArrayList<String>();
    private volatile static RecommendSongSource instance;

    private RecommendSongSource() {
        // Uses the application context, so the instance does not hold an activity.
        context = KGApplication.getContext();
    }

    public static RecommendSongSource getInstance() {
        if (instance == null) {
            instance = new RecommendSongSource();
        }
        return instance;
    }

    public synchronized ArrayList<RecommendSong> collectSongs() {
        ArrayList<RecommendSong> result = new ArrayList<RecommendSong>();
        // Recent plays are looked up in one batch and put back in recent-play order; ids with no
        // song row give null entries, which buildSongs skips. A null recent-play list returns an
        // empty result without trying any fill source.
        List<PlaylistEntry> list = RecentPlayDao.getRecentPlaysLimited();
        if (list != null) {
            long[] ids = new long[list.size()];
            for (int i = 0; i < list.size(); i++)
                ids[i] = list.get(i).getSongId();

            Map<Long, KGMusic> kgLocals = SongDao.findByIds(ids);
            ArrayList<KGMusic> musics = new ArrayList<KGMusic>();
            for (int i = 0; i < list.size(); i++)
                musics.add(kgLocals.get(new Long(ids[i])));
            result = this.buildSongs(musics);
        }
        // Cleared so the next call starts with no hashes marked as used.
        if (usedHashes != null && !usedHashes.isEmpty()) {
            usedHashes.clear();
        }
        return result;
    }

    /**
     * One song offered to the server. source 0 means not found, and such entries are never
     * returned; playlistName stays null for local-music and favorites entries.
     */
    public static class RecommendSong {
        public String hash;
        public String name;
        public int source;
        public String playlistName;
    }

    private ArrayList<RecommendSong> buildSongs(ArrayList<KGMusic> musics) {
        ArrayList<RecommendSong> recommendSongs = new ArrayList<RecommendSong>();
        // Caps both how many recent plays are compared and the final size. Example: 20 recent
        // plays are cut to the first 15; if 9 are found, favorites may add up to 6 more, and local
        // music and playlists are tried only while the list is still under 15.
        final int stopSize = 15;
        int size = musics.size();
        if (size > stopSize) {
            size = stopSize;
        }

        ArrayList<Playlist> playlists = getAllPlaylists();
        ArrayList<KGMusicWrapper> localMusics = LocalMusicDao.getRecentlyAddedWrappers();

        for (int i = 0; i < size; i++) {
            KGMusic kgMusic = musics.get(i);
            if (kgMusic != null) {
                String name = kgMusic.getDisplayName();
                String hash = kgMusic.getHash();

                RecommendSong recommendSong = new RecommendSong();
                recommendSong.source = 0;
                // useLocalMusic stays true unless a playlist contains the hash. With no
                // playlists, local music is searched for recent plays.
                boolean useLocalMusic = true;
                // 首先考虑在播放列表里面搜索
                if (playlists != null && playlists.size() > 0) {
                    for (Playlist playlist : playlists) {
                        // The first playlist containing the hash decides the source, so the order
                        // returned by getAllPlaylists matters.
                        long id = PlaylistSongDao.findPlaylistIdByHash((long) playlist.getPlaylistId(), hash);
                        if (id > 0) {
                            recommendSong.hash = hash;
                            recommendSong.name = name;
                            recommendSong.playlistName = playlist.getName();
                            recommendSong.source = getPlaylistType(playlist);
                            useLocalMusic = false;
                            break;
                        }
                        useLocalMusic = true;
                    }
                }
                // 然后考虑在本地音乐里面搜索
                if (localMusics != null && useLocalMusic) {
                    // A recent play found in no playlist, but present in recently added local
                    // music, gets source 3 with no playlist name.
                    int localSize = localMusics.size();
                    for (int j = 0; j < localSize; j++) {
                        KGMusicWrapper localMusic = localMusics.get(j);
                        if (localMusic != null) {
                            if (localMusic.getHash() != null && localMusic.getHash().equals(
                                    kgMusic.getHash())) {
                                recommendSong.hash = kgMusic.getHash();
                                recommendSong.name = kgMusic.getDisplayName();
                                recommendSong.source = 3;
                                break;
                            }
                        }
                    }
                }
                // Songs found nowhere keep source 0 and are dropped.
                if (recommendSong.source != 0) {
                    usedHashes.add(recommendSong.hash);
                    recommendSongs.add(recommendSong);
                }
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug(logTag, "实际比对的最近播放曲数 = " + size + " , 可用曲数 = " + recommendSongs.size());
        }

        // 补全不足数
        if (recommendSongs.size() < stopSize) {
            // Each fill step also checks the size on entry and stops adding at 15.
            recommendSongs = addFavSongs(recommendSongs);
        }

        if (recommendSongs.size() < stopSize) {
            recommendSongs = addLocalSongs(recommendSongs);
        }

        if (recommendSongs.size() < stopSize) {
            recommendSongs = addPlaylistSongs(recommendSongs);
        }
        return recommendSongs;
    }

    private ArrayList<RecommendSong> addFavSongs(ArrayList<RecommendSong> recommendSongs) {
        final int stopSize = 15;
        if (recommendSongs.size() >= stopSize) {
            return recommendSongs;
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug(logTag, "getSongsFromFav()");
        }

        Playlist myFav = null;
        // A logged-in user's favorites are found by the localized favorites name with type 2;
        // otherwise, or if that lookup finds nothing, the playlist with id 1 is used.
        if (UserVipHelper.hasLoginUser()) {
            myFav = KGPlayListDao.getPlaylistByName(context.getString(R.string.kg_navigation_my_fav), 2);
        } else {
            myFav = KGPlayListDao.getPlaylistById(1L);
        }

        if (myFav == null) {// 这里如果没有收藏，就使用未歌单先替代下
            myFav = KGPlayListDao.getPlaylistById(1L);
        }

        if (myFav != null) {
            // Songs are taken in the order returned, skipping used hashes; the size check after
            // each song stops at 15.
            List<KGPlaylistMusic> songList = PlaylistSongDao
                    .loadPlaylistSongs(myFav.getPlaylistId(), true,
                            MediaPathConstants.myFavPath);
            RecommendSong entry;
            for (int i = 0; i < songList.size(); i++) {
                KGPlaylistMusic music = songList.get(i);
                if (!usedHashes.contains(music.getHash())) {
                    entry = new RecommendSong();
                    entry.hash = music.getHash();
                    if(music.getMusic() != null){
                        entry.name =music.getMusic().getDisplayName();
                    }
                    entry.source = 1;
                    usedHashes.add(music.getHash());
                    recommendSongs.add(entry);
                }
                if (recommendSongs.size() >=stopSize) {
                    break;
                }
            }
        }
        return recommendSongs;
    }

    private ArrayList<RecommendSong> addLocalSongs(ArrayList<RecommendSong> recommendSongs) {
        final int maxSize = 15;
        if (recommendSongs.size() >= maxSize) {
            return recommendSongs;
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug(logTag, "getSongsFromLoc()");
        }

        ArrayList<KGMusicWrapper> localKGSongs = LocalMusicDao.getRecentlyAddedWrappers();

        if (localKGSongs != null && localKGSongs.size() > 0) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug(logTag, "localKGSongs.size() = " + localKGSongs.size());
            }
            RecommendSong entry;
            for (KGMusicWrapper musicItem : localKGSongs) {
                // Entries with no hash or an already used hash are skipped and only logged.
                if (musicItem != null && !TextUtils.isEmpty(musicItem.getHash()) && !usedHashes.contains(musicItem.getHash())) {
                    entry = new RecommendSong();
                    entry.hash = musicItem.getHash();
                    entry.name = musicItem.getDisplayName();
                    entry.source = 3;
                    usedHashes.add(musicItem.getHash());
                    recommendSongs.add(entry);
                    if (recommendSongs.size() >= maxSize) {
                        break;
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug(logTag, "localMusic [useless] : "
                                + (musicItem != null ? musicItem.getDisplayName() : null));
                    }
                }
            }
        }
        return recommendSongs;
    }

    private ArrayList<RecommendSong> addPlaylistSongs(ArrayList<RecommendSong> recommendSongs) {
        final int maxSize = 15;

        if (recommendSongs.size() >= maxSize) {
            return recommendSongs;
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug(logTag, "getSongsFromPlayList()");
        }

        RecommendSong entry;
        ArrayList<Playlist> playlists = getAllPlaylists();
        if (playlists != null && playlists.size() > 0) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug(logTag, "playlists.size() = " + playlists.size());
            }

            for (Playlist playlist : playlists) {
                // Playlists named as the favorites playlist are skipped here; addFavSongs covers
                // favorites.
                if (isFavPlaylist(playlist)) {
                    continue;
                }
                int playlistId = playlist.getPlaylistId();
                if (DebugLog.isDebug) {
                    DebugLog.logDebug(logTag, "playlist.name = " + playlist.getName() + "   id = " + playlistId);
                }

                // Each unused hash is added with the playlist's name and type, and the method
                // returns as soon as 15 are reached.
                List<KGPlaylistMusic> songs = PlaylistSongDao.getPlaylistSongs(playlistId, "song_source");
                if (songs != null && songs.size() > 0) {

                    if (DebugLog.isDebug) {
                        DebugLog.logDebug(logTag, "songs.size = " + songs.size());
                    }

                    for (KGPlaylistMusic playlistMusic : songs) {
                        if (usedHashes.contains(playlistMusic.getHash())) {
                            continue;
                        }
                        entry = new RecommendSong();
                        entry.hash = playlistMusic.getHash();
                        if(playlistMusic.getMusic() != null){
                            entry.name = playlistMusic.getMusic().getDisplayName();
                        }
                        entry.playlistName = playlist.getName();
                        entry.source = getPlaylistType(playlist);
                        usedHashes.add(playlistMusic.getHash());
                        recommendSongs.add(entry);
                        if (recommendSongs.size() >= maxSize) {
                            return recommendSongs;
                        }
                    }
                }
            }
        }
        return recommendSongs;
    }

    private boolean isFavPlaylist(Playlist playlist) {
        // Matches by name against the favorites string of the current locale, not by id.
        final boolean equal = context.getString(R.string.kg_navigation_my_fav).equals(playlist.getName());
        if (equal) {
            return true;
        }
        return false;
    }

    // 1: 我的收藏, 4: type 为 0 的歌单, 2: 其他歌单
    private int getPlaylistType(Playlist playlist) {
        // All three codes are positive, so parsePlaylists in RecommendPlaylistLoader keeps server
        // playlists matched to songs from any playlist.
        if (isFavPlaylist(playlist)) {
            return 1;
        } else {
            if (playlist.getListType() == 0) {
                return 4;
            } else {
                return 2;
            }
        }
    }

    private  ArrayList<Playlist> getAllPlaylists() {
        // A login user id of 0 counts as logged out and selects playlists of type 1; a logged-in
        // user's come from type 2.
        long kugouId = UserVipHelper.getLoginUserId();
        return kugouId == 0 ? getLocalPlaylists() : getCustomPlaylists();
    }

    private ArrayList<Playlist> getLocalPlaylists() {
        return KGPlayListDao.getPlaylistsWithFavorite(1, true);
    }

    public ArrayList<Playlist> getCustomPlaylists() {
        return KGPlayListDao.getPlaylistsWithFavorite(2, true);
    }
}
