package com.zaltatro.android.musiccloud.bean;

/**
 * How a song the cloud already held differs from the local one that was uploaded again: whether
 * its singer, name or extension changed, and both sides' ids.
 */
public class MusicCloudExtra {
    public boolean changed;
    public String authorName;
    public String trackerName;
    public String hash;
    public String extension;
    public long albumAudioId;
    public long audioId;
    public long cloudAlbumAudioId;
    public long cloudAudioId;
}
