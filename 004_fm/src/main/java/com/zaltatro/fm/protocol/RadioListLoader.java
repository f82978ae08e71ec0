package com.zaltatro.fm.protocol;

import android.content.Context;

import com.zaltatro.fm.app.FmConfigKeys;

import java.util.ArrayList;

/**
 * Loads the radios of one region (a category: the country, a province or a city) from the FM's
 * ranked location list (listen.fm.rank.location), with the category id as "cid".
 */
public class RadioListLoader {

    private final int categoryId;
    private int errorCode;

    public RadioListLoader(Context context, int categoryId) {
        this.categoryId = categoryId;
    }

    /** Runs on the caller's thread; never null. */
    public RadioLoadResult load() {
        ArrayList<String> params = new ArrayList<String>(1);
        params.add("cid=" + categoryId);
        RadioLoadResult result = RadioListFetcher.fetch(FmConfigKeys.rankLocationKey, "RadioListLoader", params);
        errorCode = result.getErrorCode();
        return result;
    }

    /** The error code of the last load: 0 when it succeeded, -1 when no reply came. */
    public int getErrorCode() {
        return errorCode;
    }
}
