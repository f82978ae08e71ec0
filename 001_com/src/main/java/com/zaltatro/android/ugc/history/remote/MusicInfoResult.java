package com.zaltatro.android.ugc.history.remote;

import com.zaltatro.android.ugc.enity.UgcMusic;

/**
 * Result of one audio detail lookup: status 1 with the music filled in, otherwise the server's
 * error code.
 */
public class MusicInfoResult {
    public int status;
    public int errorCode;
    public UgcMusic music;
}
