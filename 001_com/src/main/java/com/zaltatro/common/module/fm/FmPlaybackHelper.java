package com.zaltatro.common.module.fm;

import android.content.Context;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

/**
 * Starts FM radio playback from outside the FM module (a radio link the app is sent); nothing
 * plays when the module is not there.
 */
public class FmPlaybackHelper {

    private FmPlaybackHelper() {
    }

    /** Switches the playback service into (or out of) FM mode. */
    public static void setActive(boolean active) {
        PlaybackServiceUtil.setFmMode(active);
    }

    /** Plays the radios from the index on, as the FM module's play queue. */
    public static void playRadioList(Context context, ArrayList<RadioEntry> radios, int index) {
        IFMMethods m = FmModuleHelper.getMethods();
        if (m != null) {
            m.playRadioList(context, radios, index);
        }
    }
}
