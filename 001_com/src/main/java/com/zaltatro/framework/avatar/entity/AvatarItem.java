package com.zaltatro.framework.avatar.entity;

import com.zaltatro.framework.avatar.controller.AvatarAudioController;

import java.util.List;

/**
 * One avatar entry as the download helper turns it into a download state: its id, the album
 * found for the song, whether its pictures may be fetched on their own, the entry's data and the
 * singers' pictures already known (AvatarDownloadHelper.buildTaskParams).
 */
public interface AvatarItem {

    String getAvatarId();

    AvatarInfo getAvatarInfo();

    boolean isAutoDownload();

    AvatarData getAvatarData();

    List<AvatarPathEntity> getPathEntities();

    /** The entry's own data: counts, where it comes from, its state in the list and its record. */
    interface AvatarData {

        int getLikeCount();

        int getShareCount();

        /** Whether the entry comes from the service (false: a local picture). */
        boolean isRemote();

        boolean isSelected();

        boolean isDefault();

        int getProgress();

        String getDescription();

        AvatarAudioController getAudioController();
    }
}
