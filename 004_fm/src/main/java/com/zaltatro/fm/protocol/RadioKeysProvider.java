package com.zaltatro.fm.protocol;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.app.FmConfigKeys;

import org.json.JSONArray;

/** The keys of all radios, from the FM's full radio list, in its order; the pages load them in batches. */
public class RadioKeysProvider {

    private static final RadioKeysProvider INSTANCE = new RadioKeysProvider();

    private RadioKeysProvider() {
    }

    public static RadioKeysProvider getInstance() {
        return INSTANCE;
    }

    /** Runs on the caller's thread; empty when the list could not be had. */
    public JSONArray getAllKeys() {
        JSONArray keys = new JSONArray();
        RadioLoadResult result = RadioListFetcher.fetch(FmConfigKeys.allRadioKeysKey, "RadioKeysProvider", null);
        if (result.isSuccess()) {
            for (RadioEntry entry : result.getRadioList()) {
                keys.put(String.valueOf(entry.getRadioKey()));
            }
        }
        return keys;
    }
}
