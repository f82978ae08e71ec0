package com.zaltatro.common.module.fm;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zaltatro.common.module.fm.adapter.FmPlayAdapter;
import com.zaltatro.common.module.fm.model.RadioEntry;

import java.util.ArrayList;

/**
 * What the FM module (com.zaltatro.fm.app.FMMethods) offers the app: its statistics, play queue,
 * collected radios and stream addresses. The app reaches it through FmModuleHelper.
 */
public interface IFMMethods {

    void reportStatistics(int statId, long duration, long componentId, int code, int stat);

    /**
     * Reports how long a radio stream buffered, in seconds, with the stage of play it happened
     * in (for example "I" for the first start, "B" for a stall, "R" for a reload, "S" when
     * playing gave up).
     */
    void reportBufferTime(String url, float seconds, String stage);

    RadioEntry getCurrentRadio();

    /** The city the user chose for the FM's local stations; "" before any choice. */
    String getCurrentCity();

    long insertRadioEntry(RadioEntry entry);

    /** The stream address prefixes to retry, in order. */
    String[] getCachedPaths();

    /** The address prefix to fall back on once the others failed. */
    String getCachePath();

    boolean isCollect2(long programId);

    void setCollect2(RadioEntry entry, boolean isCollected, int source);

    void init();

    void exit();

    void stopService();

    void setChannelIndex(int index);

    boolean UnzipResource();

    String getProgramUrl(long programId);

    /** The channel's program schedule as the FM server sends it; null when it could not be had. */
    String getProgramListJson(long channelId);

    /** The radios listened to recently, the last one first; null when there are none. */
    RadioEntry[] getRecentRadios();

    void playRadioList(Context context, ArrayList<RadioEntry> playList, int index);

    FmPlayAdapter createPlayAdapter(Activity activity, ViewGroup layout);
}
