package com.zaltatro.framework.mymusic.cloudtool;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.localmusic.albummatch.AlbumMatcher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Works out what a song is to the online library: its hash (from its rows or its file), whether
 * the library knows it, the user's cloud copy, and album data from the album match request.
 * <p>
 * A local song's online state (LocalMusic.getCloudState) is 0 while it can't be told (no
 * network), 1 when the library knows its hash (a server hash, or a library mix or audio id), so
 * it can be downloaded, and 2 when it is not known, which the callers pass on to a second matcher.
 */
public class CloudToolHelper {

    /** The MD5 of the file at the path, the hash the library keys files by; null with no file. */
    public static String getHashByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath.trim());
        if (!file.isFile()) {
            return null;
        }
        return Md5Helper.md5(file);
    }

    /**
     * Gives a song with no hash the hash of its file record, else of the file's content, which is
     * then kept in the file and song rows. Returns the song.
     */
    public static LocalMusic completeMusicInfo(LocalMusic music) {
        if (music == null) {
            return null;
        }
        if (music.needsInit()) {
            music.init();
        }
        if (!TextUtils.isEmpty(music.getHashValue())) {
            return music;
        }
        KGFile file = music.getKGFile();
        if (file == null) {
            return music;
        }
        if (!TextUtils.isEmpty(file.getMusicHash())) {
            music.setHashValue(file.getMusicHash());
            return music;
        }
        String hash = getHashByPath(file.getFilePath());
        if (!TextUtils.isEmpty(hash)) {
            fixMusicHash(music, hash);
        }
        return music;
    }

    /** Sets the hash worked out from the song's file on the song and its file, and keeps it. */
    public static KGMusic fixMusicHash(LocalMusic music, String hash) {
        if (music == null || TextUtils.isEmpty(hash)) {
            return null;
        }
        music.setHashValue(hash);
        KGFile file = music.getKGFile();
        if (file != null) {
            file.setMusicHash(hash);
            file.setFileHash(hash);
        }
        long fileId = file != null ? file.getFileId() : music.getFileId();
        if (fileId > 0) {
            KGFileDao.updateHash(fileId, hash);
        }
        if (music.getSongId() > 0) {
            SongDao.updateHashValue(music.getSongId(), hash);
        }
        return music;
    }

    /** Gives the playing item's file its hash when it has none and the file is there. */
    public static void calcMusicHash(KGMusicWrapper audioInfo) {
        KGFile file = audioInfo == null ? null : audioInfo.getKGFile();
        if (file == null || !TextUtils.isEmpty(file.getMusicHash())) {
            return;
        }
        String hash = getHashByPath(audioInfo.getFilePath());
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        file.setMusicHash(hash);
        file.setFileHash(hash);
        if (file.getFileId() > 0) {
            KGFileDao.updateHash(file.getFileId(), hash);
        }
    }

    /** Whether the online library knows the song: it has a hash that is a server hash or carries a library id. */
    private static boolean isKnownOnline(KGMusic music) {
        return !TextUtils.isEmpty(music.getHashValue())
                && (music.getServerHashType() == 1 || music.getMixId() > 0 || music.getAudioId() > 0);
    }

    /** Sets and returns the local song's online state (see the class comment). */
    public static LocalMusic matchOnline(LocalMusic music) {
        if (music == null) {
            return null;
        }
        completeMusicInfo(music);
        if (!NetworkUtils.isConnected(KGCommonApplication.getContext())) {
            music.setCloudState(0);
        } else {
            music.setCloudState(isKnownOnline(music) ? 1 : 2);
        }
        return music;
    }

    /**
     * Sends the songs to the album match request and adds those it matches, with their album id,
     * name and cover, to the given list (a new one when null). Null when the request fails.
     */
    public static List<LocalMusic> matchLocalMusics(List<LocalMusic> musics, List<LocalMusic> into) {
        List<LocalMusic> request = new ArrayList<>();
        if (musics != null) {
            for (LocalMusic music : musics) {
                if (music != null) {
                    request.add(completeMusicInfo(music));
                }
            }
        }
        if (request.isEmpty()) {
            return into;
        }
        List<SongEntity> matches = new AlbumMatcher().fetchAlbumMatches(request);
        if (matches == null) {
            return null;
        }
        List<LocalMusic> result = into != null ? into : new ArrayList<LocalMusic>();
        for (int i = 0; i < matches.size() && i < request.size(); i++) {
            SongEntity entity = matches.get(i);
            if (entity == null || entity.getMatchStatus() != 1) {
                continue;
            }
            LocalMusic music = request.get(i);
            music.setAlbumId(entity.getAlbumId());
            music.setAlbumName(entity.getAlbumName());
            if (!TextUtils.isEmpty(entity.getSizableCover())) {
                music.setCoverUrl(entity.getSizableCover());
            }
            result.add(music);
        }
        return result;
    }

    /** Fills the album and cover of songs from the album match request and keeps them in the song rows. */
    public static void fixMusicInfo(ArrayList<LocalMusic> musics) {
        List<LocalMusic> matched = matchLocalMusics(musics, null);
        if (matched == null) {
            return;
        }
        for (LocalMusic music : matched) {
            if (music.getSongId() > 0 && TextUtils.isDigitsOnly(music.getAlbumId())) {
                LocalMusicDao.updateAlbumInfo(music.getSongId(), Long.parseLong(music.getAlbumId()), music.getAlbumName());
            }
            SongDao.updateImgUrl(music.getMixId(), music.getCoverUrl());
        }
    }

    /** Copies the user's cloud copy of the song into it, when the cloud holds one. */
    public static void fillCloudInfo(KGMusic music) {
        if (music != null) {
            MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(music, true);
        }
    }

    /** A song the library knows can go into a cloud list (1); any other can't (2). */
    public static void refreshUploadFlag(KGMusic music) {
        if (music != null) {
            music.setUploadFlag(isKnownOnline(music) ? 1 : 2);
        }
    }

    /** Sets the source of each song whose source is unknown (0): the library (1) or a third party (2). */
    public static void loadSongQuality(ArrayList<KGMusic> musics) {
        if (musics == null) {
            return;
        }
        for (KGMusic music : musics) {
            if (music == null || music.getSourceType() != 0) {
                continue;
            }
            if (music instanceof LocalMusic) {
                completeMusicInfo((LocalMusic) music);
            }
            music.setSourceType(isKnownOnline(music) ? 1 : 2);
        }
    }

    /**
     * The stored song updated with an incoming one for the same hash: the incoming values, with
     * the stored row's id and the stored values the incoming song lacks.
     */
    public static KGMusic mergeMusic(KGMusic stored, KGMusic incoming) {
        if (incoming == null) {
            return stored;
        }
        if (stored == null) {
            return incoming;
        }
        KGMusic merged = KGMusic.copyOf(incoming);
        merged.setId(stored.getId());
        if (TextUtils.isEmpty(merged.getHashValue())) merged.setHashValue(stored.getHashValue());
        if (TextUtils.isEmpty(merged.getHash320())) merged.setHash320(stored.getHash320());
        if (TextUtils.isEmpty(merged.getSqHash())) merged.setSqHash(stored.getSqHash());
        if (TextUtils.isEmpty(merged.getDisplayName())) merged.setDisplayName(stored.getDisplayName());
        if (TextUtils.isEmpty(merged.getTrackName())) merged.setTrackName(stored.getTrackName());
        if (TextUtils.isEmpty(merged.getArtistName())) merged.setArtistName(stored.getArtistName());
        if (TextUtils.isEmpty(merged.getAlbumName())) merged.setAlbumName(stored.getAlbumName());
        if (TextUtils.isEmpty(merged.getImgUrl())) merged.setImgUrl(stored.getImgUrl());
        if (merged.getMixId() <= 0) merged.setMixId(stored.getMixId());
        if (merged.getAudioId() <= 0) merged.setAudioId(stored.getAudioId());
        if (merged.getServerHashType() == 0) merged.setServerHashType(stored.getServerHashType());
        return merged;
    }
}
