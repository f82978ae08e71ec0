/*
 * Subclass of MusicHunter in which the auto-send, auto-start, auto-mode and last-slice overrides
 * do nothing, and isAutoMode always returns false. It adds a method that copies each song's time
 * offset from a recognition result, and a networkEnable flag that is only stored and returned
 * here.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;

import java.util.ArrayList;

@Deprecated
public class MusicHunterCompact extends MusicHunter {

    private boolean networkEnable = true;

    public MusicHunterCompact(Context context, IMusicHunterEvent event) {
        super(context, event);
    }

    @Deprecated
    @Override
    public void autoSendFirstSlice() {
    }

    @Deprecated
    @Override
    protected void autoStartReord(int afterSecond) {
    }

    @Deprecated
    @Override
    public boolean isAutoMode() {
        return false;
    }

    @Deprecated
    @Override
    public void setAutoMode(boolean autoMode) {
    }

    @Deprecated
    @Override
    protected void setRecordLastSlice(boolean record) {
    }

    /**
     * 返回每首歌的时间偏移。
     */
    public long[] getTimeOffset(RecognizeResult recognizeResult) {
        // A null result, response or song list gives an empty array, never null.
        if (recognizeResult == null || recognizeResult.getResponse() == null
                || recognizeResult.getResponse().getSongs() == null) {
            return new long[0];
        }
        // Offsets keep the song list's order, so three songs fill indices 0 to 2.
        long[] response = new long[recognizeResult.getResponse().getSongs()
                .size()];
        for (int i = 0; i < recognizeResult.getResponse().getSongs().size(); ++i) {
            KGHunterSong song = recognizeResult.getResponse().getSongs().get(i);
            response[i] = song.getTimeOffset();
        }
        return response;
    }

    public boolean isNetworkEnable() {
        return networkEnable;
    }

    public void setNetworkEnable(boolean networkEnable) {
        this.networkEnable = networkEnable;
    }
}
