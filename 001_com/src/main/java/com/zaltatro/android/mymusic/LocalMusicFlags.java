package com.zaltatro.android.mymusic;

/**
 * Where a recently played song was found valid: in local music (type 1), a cloud playlist (2),
 * the finished downloads (3) or the recent plays (4). MusicSyncChecker reads them.
 */
public class LocalMusicFlags {
    public boolean local;
    public boolean cloud;
    public boolean download;
    public boolean recent;
}
