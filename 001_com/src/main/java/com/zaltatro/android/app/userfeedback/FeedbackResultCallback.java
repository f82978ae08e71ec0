/*
 * Parses the raw feedback post response and copies its fid into a result object that the caller
 * supplies.
 */
package com.zaltatro.android.app.userfeedback;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackResultCallback extends AbsResponseCallback<FeedbackResult> {
    @Override
    public void getResponseData(FeedbackResult feedbackResult) {
        // A null target or an empty body leaves the result untouched.
        if (feedbackResult == null || TextUtils.isEmpty(this.responseString)) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(this.responseString);
            // Any status other than the string "0" counts as success. A missing key throws, and
            // the exception is only logged in debug builds.
            if (!"0".equals(jSONObject.getString("status"))) {
                feedbackResult.setFid(jSONObject.getString("fid"));
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logMessage(e.getMessage());
            }
        }
    }
}
