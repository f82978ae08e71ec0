package com.zaltatro.framework.service;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Conversions between the songs, files and musics of the lists and the wrappers of the play
 * queue. A wrapper carries the module name of the page that queued it. Null entries give null
 * wrappers, as the queue code skips them.
 */
public class SongWrapperUtil {

    public static KGMusicWrapper toWrapper(KGSong song, String moduleName) {
        return song == null ? null : new KGMusicWrapper(song.toKGMusic(), moduleName);
    }

    public static KGMusicWrapper fileToWrapper(KGFile file, String moduleName) {
        return file == null ? null : new KGMusicWrapper(file, moduleName);
    }

    public static KGMusicWrapper musicToWrapper(KGMusic music, String moduleName) {
        return music == null ? null : new KGMusicWrapper(music, moduleName);
    }

    public static KGMusicWrapper[] toWrappers(KGSong[] songs, String moduleName) {
        if (songs == null) {
            return null;
        }
        KGMusicWrapper[] wrappers = new KGMusicWrapper[songs.length];
        for (int i = 0; i < songs.length; i++) {
            wrappers[i] = toWrapper(songs[i], moduleName);
        }
        return wrappers;
    }

    public static KGMusicWrapper[] toWrappers(KGFile[] files, String moduleName) {
        if (files == null) {
            return null;
        }
        KGMusicWrapper[] wrappers = new KGMusicWrapper[files.length];
        for (int i = 0; i < files.length; i++) {
            wrappers[i] = fileToWrapper(files[i], moduleName);
        }
        return wrappers;
    }

    public static KGMusicWrapper[] toWrappers(KGMusic[] musics, String moduleName) {
        if (musics == null) {
            return null;
        }
        KGMusicWrapper[] wrappers = new KGMusicWrapper[musics.length];
        for (int i = 0; i < musics.length; i++) {
            wrappers[i] = musicToWrapper(musics[i], moduleName);
        }
        return wrappers;
    }

    /** Wrappers that play at the given quality code. */
    public static KGMusicWrapper[] toWrappers(KGSong[] songs, int quality) {
        KGMusicWrapper[] wrappers = toWrappers(songs, (String) null);
        if (wrappers != null) {
            for (KGMusicWrapper wrapper : wrappers) {
                if (wrapper != null) {
                    wrapper.setQuality(quality);
                }
            }
        }
        return wrappers;
    }

    /** The song that a wrapper plays: its music, or else a song made from its file. */
    public static KGSong toSong(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        if (wrapper.getKGMusic() != null) {
            return KGSong.fromKGMusic(wrapper.getKGMusic());
        }
        return wrapper.getKGFile() == null ? null : KGSong.fromKGMusic(wrapper.getKGFile().toKGMusic());
    }

    public static KGSong[] toSongs(KGMusicWrapper[] wrappers) {
        if (wrappers == null) {
            return null;
        }
        KGSong[] songs = new KGSong[wrappers.length];
        for (int i = 0; i < wrappers.length; i++) {
            songs[i] = toSong(wrappers[i]);
        }
        return songs;
    }
}
