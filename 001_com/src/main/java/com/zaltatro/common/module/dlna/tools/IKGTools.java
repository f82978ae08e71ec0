package com.zaltatro.common.module.dlna.tools;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.protocol.SongUrlParams;

/**
 * The DLNA module's hooks into the app's player: the current song, its state and controls, the
 * local file server's address and a net song's play address.
 */
public abstract class IKGTools {

    public abstract KGSong getCurKGSong();

    public abstract void setIsBuffer(boolean isBuffer);

    protected abstract boolean isPlaying();

    protected abstract void play();

    protected abstract void pause();

    public abstract boolean isUsingDLNAPlayer();

    public abstract String getFileServerUrl();

    public abstract SongUrlParams getKGNetSongUrlInfo(String key, int type);
}
