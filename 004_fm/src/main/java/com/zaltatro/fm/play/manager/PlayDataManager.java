package com.zaltatro.fm.play.manager;

import android.content.Context;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

import java.util.List;

/**
 * The FM pages' hold on the radio play queue, which the app's playback service keeps: a list to
 * play goes to the service, and the queue, its position and the radio on air are read back from it.
 */
public class PlayDataManager {

    private static final PlayDataManager INSTANCE = new PlayDataManager();

    private PlayDataManager() {
    }

    public static PlayDataManager getInstance() {
        return INSTANCE;
    }

    /** Whether a list handed to play starts playing (IFMMethods.setAutoPlay); on by default. */
    private volatile boolean autoPlay = true;

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Plays the radios from position on; with auto-play off the list is not handed on. */
    public void play(Context context, List<RadioEntry> radios, int position) {
        if (radios == null || radios.isEmpty() || !autoPlay) {
            return;
        }
        KGFmPlaybackServiceUtil.setKGFmDataSource(radios.toArray(new RadioEntry[radios.size()]), position);
        KGFmPlaybackServiceUtil.playKGFm();
    }

    public RadioEntry getCurrentRadio() {
        return KGFmPlaybackServiceUtil.getKGFmCurrentEntry();
    }

    /** The key of the radio on air, or -1 when there is none. */
    public long getCurrentRadioKey() {
        RadioEntry radio = getCurrentRadio();
        return radio == null ? -1 : radio.getKey();
    }

    public RadioEntry[] getPlayQueue() {
        return KGFmPlaybackServiceUtil.getKGFmChannelList();
    }

    public int getPlayPosition() {
        return KGFmPlaybackServiceUtil.getKGFmPlayPosition();
    }

    /** True once the service holds radios to play. */
    public boolean isDataReady() {
        RadioEntry[] queue = getPlayQueue();
        return queue != null && queue.length > 0;
    }
}
