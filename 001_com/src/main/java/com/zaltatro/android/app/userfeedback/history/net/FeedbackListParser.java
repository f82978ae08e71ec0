/*
 * Turns a feedback list response into FeedbackListItem entries. getResponseData logs the raw body,
 * skips an empty one, builds a JSONObject and hands it to parseList, which appends one item per
 * element of data.info. hasInfo separately reports whether that array is non-empty. Errors are
 * caught in both steps, so callers see only the items added before a failure.
 */
package com.zaltatro.android.app.userfeedback.history.net;

import android.text.TextUtils;

import com.zaltatro.android.app.userfeedback.history.entity.FeedbackListItem;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *请求意见反馈历史列表   返回
 **/
public class FeedbackListParser extends AbsResponseCallback<List<FeedbackListItem>> {

    @Override
    public void getResponseData(List<FeedbackListItem> dest) {
        ErrorReporter.checkNotNull(dest);
        if (DebugLog.isDebug) {
            DebugLog.log("fb_log", "jsonContent: " + responseString);
        }

        if (TextUtils.isEmpty(responseString)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(responseString);
            parseList(object, dest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when data.info exists and holds at least one element. A null object, a
     * missing key or a non-array value all end in false, since org.json getters throw instead of
     * returning null.
     */
    public boolean hasInfo(JSONObject object) {
        if (object!=null){
            try {
                JSONObject objecteddata = object.getJSONObject("data");
                if (objecteddata != null) {
                    JSONArray array = objecteddata.getJSONArray("info");
                    if (array != null && array.length()>0) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Appends to dest without clearing it. An info entry missing content, fid or addtime throws,
     * and the catch below ends the loop while keeping the items already added.
     */
    public void parseList(JSONObject object, List<FeedbackListItem> dest) {
        try {
            if (!object.isNull("status") && !object.isNull("data")) {
                // A status of "0" stands for a server error, and dest is left untouched.
                if ("0".equals(object.get("status"))) { //错误
                    return;
                }
                JSONObject dataArr = object.getJSONObject("data");
                JSONArray array = dataArr.getJSONArray("info");

                for (int i = 0; i < array.length(); i++) {
                    FeedbackListItem listItem = new FeedbackListItem();
                    JSONObject tempJsonObject = array.getJSONObject(i);
                    if (DebugLog.isDebug) {
                        DebugLog.log("fb_log", tempJsonObject.getString("content"));
                    }
                    listItem.setContent(tempJsonObject.getString("content"));
                    listItem.setFid(tempJsonObject.getInt("fid"));
                    listItem.setAddTime(tempJsonObject.getString("addtime"));

                    dest.add(listItem);
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.logError("fb_log", "FbListRespPkg JSONObject Error");
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logMessage(e.getMessage());
            }
        }
    }
}
