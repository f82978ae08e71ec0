package com.zaltatro.framework.musicfees.task.ringtone.info;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * Builds the RingtoneInfo of a song as the lists hand it over: a KGSong (online and cloud lists),
 * a KGMusic such as KGMusicForUI (playlists) or a KGFile such as KGFileForUI (local files and
 * history). Null for anything else.
 */
public class RingtoneInfoFactory {

    public static RingtoneInfo create(Object target) {
        if (target instanceof KGSong) {
            KGSong song = (KGSong) target;
            return new RingtoneInfo(song, song.getCloudFile(), song.getCloudFile() != null);
        }
        if (target instanceof KGMusic) {
            KGSong song = KGSong.fromMusic((KGMusic) target);
            return new RingtoneInfo(song, song.getCloudFile(), song.getCloudFile() != null);
        }
        if (target instanceof KGFile) {
            KGFile file = (KGFile) target;
            return new RingtoneInfo(KGSong.fromMusic(file.toKGMusic()), file, file.isCloudFile());
        }
        return null;
    }
}
