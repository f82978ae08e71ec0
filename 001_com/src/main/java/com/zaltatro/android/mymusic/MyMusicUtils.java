package com.zaltatro.android.mymusic;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the "my music" pages shared with the recommendation requests.
 */
public class MyMusicUtils {

    /**
     * The user's recommendation setting that recommendation requests carry: whether the user
     * locked the recommendation sources (the same preference and "1"/"0" value the personal FM
     * request sends).
     */
    public static Map<String, Object> getRecommendParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("recommend_source_locked", PreferenceUtils.getBoolean(KGCommonApplication.getContext(), "KEY_PERSONALFM_RMLOCK", false) ? "1" : "0");
        return params;
    }
}
