package com.zaltatro.android.mymusic;

import android.content.Context;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the personal FM's requests (PersonalFmUpdater): keeps the hashes of the songs that the
 * last fetch returned, which each request sends back, and fills a request's params for the action
 * the user took, with the song or singer it concerns and the favourites.
 */
public class PersonalFmRequestHelper {

    private static final PersonalFmRequestHelper INSTANCE = new PersonalFmRequestHelper();
    private static final ArrayList<String> lastHashes = new ArrayList<>();

    private PersonalFmRequestHelper() {
    }

    public static PersonalFmRequestHelper getInstance() {
        return INSTANCE;
    }

    /** Loads the favourites once, so that the params can carry their ids. */
    public void init(Context context) {
        FavPlaylistLoader.getInstance().init(context);
    }

    /** The hashes of the songs that the last fetch returned. */
    public ArrayList<String> getHashList() {
        synchronized (lastHashes) {
            return new ArrayList<>(lastHashes);
        }
    }

    /** Keeps the hashes a fetch returned; a failed fetch (null) leaves the last ones. */
    public static void setLastHashes(List<String> hashes) {
        if (hashes == null) {
            return;
        }
        synchronized (lastHashes) {
            lastHashes.clear();
            lastHashes.addAll(hashes);
        }
    }

    /** True while the guess-you-like FM is the playback channel. */
    public static boolean isPersonalFmMode() {
        return FavPlaylistLoader.isFmActivated();
    }

    public void prepareRefresh(FmSongFetcher.FmTaskParams params, ArrayList<String> hashes) {
        prepare(params, "refresh", hashes);
    }

    public void prepareLike(FmSongFetcher.FmTaskParams params, boolean isLike, ArrayList<String> hashes) {
        prepare(params, isLike ? "like" : "unlike", hashes);
    }

    /** A song put in the trash; when it plays in the FM, PersonalFmUpdater skips it. */
    public void prepareMusic(KGMusic music, FmSongFetcher.FmTaskParams params, ArrayList<String> hashes) {
        prepare(params, "garbage", hashes);
        setSong(params, music);
    }

    public void prepareDislike(FmSongFetcher.FmTaskParams params, ArrayList<String> hashes, KGMusic music) {
        prepare(params, "dislike", hashes);
        setSong(params, music);
    }

    /** The current song of the FM put in the trash. */
    public void prepareDislikeCurrent(KGMusic music, FmSongFetcher.FmTaskParams params, ArrayList<String> hashes) {
        prepare(params, "garbage", hashes);
        setSong(params, music);
    }

    /** The recommend settings, which the caller put into params, are sent. */
    public void prepareRecommendSettings(FmSongFetcher.FmTaskParams params, ArrayList<String> hashes) {
        prepare(params, "update_recommend_source", hashes);
    }

    public void prepareBlockSinger(FmSongFetcher.FmTaskParams params, SingerInfo singerInfo) {
        prepare(params, "black_singer", null);
        params.singers = new SingerInfo[]{singerInfo};
    }

    public void prepareUnblockSinger(FmSongFetcher.FmTaskParams params, SingerInfo singerInfo) {
        prepare(params, "unblack_singer", null);
        params.singers = new SingerInfo[]{singerInfo};
    }

    private void prepare(FmSongFetcher.FmTaskParams params, String type, ArrayList<String> hashes) {
        params.type = type;
        params.hashes = hashes;
        FavPlaylistLoader loader = FavPlaylistLoader.getInstance();
        loader.fillParams(params, loader.getFavPlaylist());
    }

    private void setSong(FmSongFetcher.FmTaskParams params, KGMusic music) {
        if (music == null) {
            return;
        }
        params.hash = music.getHash();
        params.songName = music.getSongName();
        params.albumName = music.getAlbumName();
        params.artistName = music.getArtistName();
    }
}
