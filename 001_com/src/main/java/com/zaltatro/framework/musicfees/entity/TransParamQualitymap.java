package com.zaltatro.framework.musicfees.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The qualitymap of a song's trans_param: its quality attribute flags.
 */
public class TransParamQualitymap implements Serializable {

    private static final long serialVersionUID = 1L;

    private int attr0;

    /** Null when the answer has no qualitymap object; a missing attr0 gives 0. */
    public static TransParamQualitymap parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        TransParamQualitymap map = new TransParamQualitymap();
        map.attr0 = json.optInt("attr0");
        return map;
    }
}
