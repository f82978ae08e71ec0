/*
 * Backup list row for one song: pairs a SongEntity with a selected flag, which
 * BackupSettings.updateSelection reads to add or remove the song's key.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.common.entity.SongEntity;

public class BackupMusicItem extends BackupItemBean {

    private  SongEntity music;

    public boolean isSelected() {
        return selected;
    }

    private boolean selected;

    public SongEntity getMusic() {
        return music;
    }

    public void setMusic(SongEntity music) {
        this.music = music;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
