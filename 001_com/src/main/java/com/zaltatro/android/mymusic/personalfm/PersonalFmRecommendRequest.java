/*
 * Extends FmSongFetcher and adds two fields to the body from buildBaseParams: a locked flag, read
 * from preferences and sent as "1" or "0", and the recommend source array stored by
 * setRecommendSource.
 */
package com.zaltatro.android.mymusic.personalfm;

import android.content.Context;

import com.zaltatro.android.mymusic.FmSongFetcher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFmRecommendRequest extends FmSongFetcher {
    private JSONArray recommendSource;

    public PersonalFmRecommendRequest(Context context, String arg) {
        super(context, arg);
    }

    @Override
    public void setRecommendSource(JSONArray recommendSource) {
        this.recommendSource = recommendSource;
    }

    @Override
    public JSONObject buildRequestParams(FmTaskParams fmTaskParams) {
        JSONObject body = buildBaseParams(fmTaskParams);
        // If the base builder returns null, both additions are skipped and null is returned.
        if (body != null) {
            try {
                body.put("recommend_source_locked", PreferenceUtils.getBoolean(KGCommonApplication.getContext(), "KEY_PERSONALFM_RMLOCK", false) ? "1" : "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (body != null) {
            try {
                // A null or empty source is sent as a new empty array, so the key is present
                // whenever body is non-null.
                if (this.recommendSource == null || this.recommendSource.length() <= 0) {
                    body.put("recommend_source", new JSONArray());
                } else {
                    body.put("recommend_source", this.recommendSource);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return body;
    }
}
