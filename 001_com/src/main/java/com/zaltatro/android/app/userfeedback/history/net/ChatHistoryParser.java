/*
 * Parses a feedback conversation response body into FeedbackMessageRecord entries appended to the
 * caller's list. The body text comes from the inherited responseString. An empty body, a status of
 * "0", a missing status or data key, or any JSON error ends parsing without clearing dest.
 */
package com.zaltatro.android.app.userfeedback.history.net;

import android.text.TextUtils;

import com.zaltatro.android.app.userfeedback.history.entity.FeedbackMessageRecord;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *请求意见反馈聊天历史返回
 **/
public class ChatHistoryParser extends AbsResponseCallback<List<FeedbackMessageRecord>> {

    @Override
    public void getResponseData(List<FeedbackMessageRecord> dest) {
        if (DebugLog.isDebug) {
            DebugLog.log("fb_log", "jsonContent: " + responseString);
        }

        // The caller owns dest and must pass a non-null list; records are only appended, so
        // anything already in the list stays.
        ErrorReporter.checkNotNull(dest);
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(responseString);
            if (!object.isNull("status") && !object.isNull("data")) {
                // Only a stored string "0" matches here, because get returns the value as it was
                // parsed and equals compares it with a String.
                if ("0".equals(object.get("status"))) { //错误
                    return;
                }
                JSONObject dataArr = object.getJSONObject("data");
                JSONArray array = dataArr.getJSONArray("info");

                // Each entry must carry content, addtime, rid and from. A missing key throws a
                // JSONException that ends the loop, so with three entries where the second lacks
                // rid, only the first ends up in dest.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tempJsonObject = array.getJSONObject(i);
                    if (DebugLog.isDebug) {
                        DebugLog.log("fb_log", tempJsonObject.getString("content"));
                    }
                    FeedbackMessageRecord recordItem = new FeedbackMessageRecord();
                    recordItem.setContent(tempJsonObject.getString("content"));
                    recordItem.setAddTime(tempJsonObject.getString("addtime"));
                    recordItem.setRid(tempJsonObject.getInt("rid"));
                    recordItem.setFrom(tempJsonObject.getInt("from"));
                    dest.add(recordItem);
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.logError("fb_log", "FbDetailListRespPkg JSONObject Error");
                }
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logMessage(e.getMessage());
            }
        }
    }
}
