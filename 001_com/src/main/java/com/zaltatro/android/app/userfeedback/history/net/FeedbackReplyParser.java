/*
 * Reads the response to a sent feedback reply into a FeedbackSendResult. status is copied first,
 * and rid is read from data only when status is not 0.
 */
package com.zaltatro.android.app.userfeedback.history.net;

import android.text.TextUtils;

import com.zaltatro.android.app.userfeedback.history.entity.FeedbackSendResult;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *请求意见反馈回复返回
 **/
public class FeedbackReplyParser extends
        AbsResponseCallback<FeedbackSendResult> {

    @Override
    public void getResponseData(FeedbackSendResult dest) {
        ErrorReporter.checkNotNull(dest);

        if (TextUtils.isEmpty(responseString)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(responseString);
            int status = object.getInt("status");
            // Set before the check, so a caller can tell a refused reply (status 0, rid untouched)
            // from an empty body or a JSON error, where dest gets no status.
            dest.setStatus(status);

            if (status == 0) {
                if (DebugLog.isDebug) {
                    DebugLog.logError("fb_log", object.getString("error"));
                }
                return;
            }
            JSONObject dataObject = object.getJSONObject("data");
            int rid = dataObject.getInt("rid");
            dest.setRid(rid);
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logMessage(e.getMessage());
            }
        }
    }
}
