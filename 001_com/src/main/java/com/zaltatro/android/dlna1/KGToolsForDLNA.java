/*
 * Adapts the IKGTools hooks used by the DLNA module to this app's playback layer. Each override
 * forwards straight to a static helper in PlaybackServiceUtil, BackgroundServiceUtil or
 * DlnaPlayerManager, or builds a UrlRequestor, and the class keeps no state of its own.
 */
package com.zaltatro.android.dlna1;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.protocol.SongUrlParams;
import com.zaltatro.common.filemanager.protocol.UrlRequestor;
import com.zaltatro.common.module.dlna.tools.IKGTools;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class KGToolsForDLNA extends IKGTools {
    @Override
    public KGSong getCurKGSong() {
        return PlaybackServiceUtil.getCurrentSong();
    }

    @Override
    public void setIsBuffer(boolean isBuffer) {
        // The flag is passed to setRepeatMode as it is, with no other state touched.
        BackgroundServiceUtil.setRepeatMode(isBuffer);
    }

    @Override
    protected boolean isPlaying() {
        return PlaybackServiceUtil.isPlaying();
    }

    @Override
    protected void play() {
        PlaybackServiceUtil.play();
    }

    @Override
    public boolean isUsingDLNAPlayer() {
        return PlaybackServiceUtil.isDlnaConnected();
    }

    @Override
    public String getFileServerUrl() {
        // The file server runs in the DLNA player manager, in this process.
        return DlnaPlayerManager.getInstance(null).getFileServerUrl();
    }

    @Override
    protected void pause() {
        PlaybackServiceUtil.pause();
    }

    @Override
    public SongUrlParams getKGNetSongUrlInfo(String key, int type) {
        // A new UrlRequestor is built on every call from the key, the type and two fixed flags,
        // and its requestUrl result is returned unchanged.
        return new UrlRequestor(key, type, false, true).requestUrl();
    }
}
