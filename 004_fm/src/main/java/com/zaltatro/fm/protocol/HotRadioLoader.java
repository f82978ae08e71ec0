package com.zaltatro.fm.protocol;

import com.zaltatro.fm.app.FmConfigKeys;

/** Loads the most listened radios, in rank order, from the FM's ranked list (listen.fm.rank.list). */
public class HotRadioLoader {

    private static final HotRadioLoader INSTANCE = new HotRadioLoader();

    private volatile int errorCode;

    private HotRadioLoader() {
    }

    public static HotRadioLoader getInstance() {
        return INSTANCE;
    }

    /** Runs on the caller's thread; never null. */
    public RadioLoadResult load() {
        RadioLoadResult result = RadioListFetcher.fetch(FmConfigKeys.rankListKey, "HotRadioLoader", null);
        errorCode = result.getErrorCode();
        return result;
    }

    /** The error code of the last load: 0 when it succeeded, -1 when no reply came. */
    public int getErrorCode() {
        return errorCode;
    }
}
