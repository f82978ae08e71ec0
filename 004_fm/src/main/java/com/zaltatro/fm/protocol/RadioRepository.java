package com.zaltatro.fm.protocol;

import com.zaltatro.fm.app.FmConfigKeys;

import java.net.URLEncoder;
import java.util.ArrayList;

/** Loads the radios of the given keys ("*"-joined, as the pages batch them) from the FM's radio info list. */
public class RadioRepository {

    private static final RadioRepository INSTANCE = new RadioRepository();

    private RadioRepository() {
    }

    public static RadioRepository getInstance() {
        return INSTANCE;
    }

    /** Runs on the caller's thread; never null. */
    public RadioLoadResult loadRadios(String keys) throws Exception {
        ArrayList<String> params = new ArrayList<String>(1);
        params.add("keys=" + URLEncoder.encode(keys, "utf-8"));
        return RadioListFetcher.fetch(FmConfigKeys.radioInfoKey, "RadioRepository", params);
    }
}
