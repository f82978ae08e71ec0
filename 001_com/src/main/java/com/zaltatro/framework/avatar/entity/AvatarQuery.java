package com.zaltatro.framework.avatar.entity;

import com.zaltatro.framework.avatar.controller.AvatarAudioController;

import java.util.List;

/**
 * What an avatar load looks up: a song (hash, file name, album and album-audio ids) or an author
 * (id, name, the author's known images), whether a cached answer may serve, and the measurement
 * record of the load (null when it is not measured).
 */
public interface AvatarQuery {

    AvatarAudioController getController();

    /** The author asked for; 0 or less when the query is for a song. */
    int getAuthorId();

    String getAuthorName();

    /** Whether only the author's name is sent (no song). */
    boolean isAuthorOnly();

    long getAlbumId();

    String getHash();

    String getFileName();

    long getAlbumAudioId();

    boolean isAllowCache();

    List<String> getImagePaths();

    List<String> getImageHashes();

    boolean isHashMode();
}
