package com.zaltatro.fm.protocol;

import com.zaltatro.fm.app.FmConfigKeys;

import java.util.ArrayList;

/**
 * Loads the most listened radios of one class (news, music, entertainment, ...), in rank order,
 * from the FM's ranked list (listen.fm.rank.list) with the class id as "class".
 */
public class ChannelLoader {

    private static final ChannelLoader INSTANCE = new ChannelLoader();

    private volatile int errorCode;

    private ChannelLoader() {
    }

    public static ChannelLoader getInstance() {
        return INSTANCE;
    }

    /** Runs on the caller's thread; never null. */
    public RadioLoadResult load(int channelClass) {
        ArrayList<String> params = new ArrayList<String>(1);
        params.add("class=" + channelClass);
        RadioLoadResult result = RadioListFetcher.fetch(FmConfigKeys.rankListKey, "ChannelLoader", params);
        errorCode = result.getErrorCode();
        return result;
    }

    /** The error code of the last load: 0 when it succeeded, -1 when no reply came. */
    public int getErrorCode() {
        return errorCode;
    }
}
