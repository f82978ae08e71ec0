/*
 * A batch of songs picked for cloud upload, with where it came from and how it was picked;
 * MusicCloudDataManager reads it for upload tokens and manual-upload traces. The two factories
 * differ only in taking one song or a list.
 */
package com.zaltatro.android.musiccloud.upload;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;

import java.util.ArrayList;
import java.util.List;

public class SongSelection {
    public List<KGMusic> songs;
    public int type;
    public int source;
    /**
     * While true, reportSelection sends nothing; it also becomes the task's lossless flag.
     */
    public boolean loading;
    public Playlist playlist;
    public boolean canSync = true;
    public String folderName;
    public int selectMode;
    public boolean showing = true;

    /**
     * Uses the extra info first and falls back to the follow count as text, so 12 gives "12"; no
     * playlist gives "".
     */
    public String getPlaylistName() {
        if (this.playlist != null) {
            String extra = this.playlist.getExtraInfo();
            if (!TextUtils.isEmpty(extra)) {
                return this.playlist.getExtraInfo();
            }
            return String.valueOf(this.playlist.getFollowCount());
        }
        return "";
    }

    public static SongSelection createSingle(int source, int type, int selectMode, KGMusic music, String folderName) {
        SongSelection selection = new SongSelection();
        selection.source = source;
        selection.type = type;
        selection.selectMode = selectMode;
        selection.folderName = folderName;
        selection.songs = new ArrayList<>();
        selection.songs.add(music);
        return selection;
    }

    /**
     * Copies the list, so later changes to the caller's list are not seen; a null list throws.
     */
    public static SongSelection createMulti(int source, int type, int selectMode, List<LocalMusic> songs, String folderName) {
        SongSelection selection = new SongSelection();
        selection.source = source;
        selection.type = type;
        selection.selectMode = selectMode;
        selection.folderName = folderName;
        selection.songs = new ArrayList<>();
        selection.songs.addAll(songs);
        return selection;
    }
}
