package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.unicom.entity.ActivityResult;
import com.zaltatro.common.network.RequestExecutor2;

import org.json.JSONObject;

/**
 * Tells the unicom module that a number has just opened the package during an activity; the reply
 * ({"status": 1, "data": {"content": ...}}) carries the key of the activity notice to show.
 */
public class UnicomActivityRequest extends UnicomBaseRequest {

    /** Never throws: a failed request or parse leaves success false. */
    public ActivityResult request(String number) {
        params.put("c", "Activity");
        params.put("a", "join");
        params.put("callNumber", number == null ? "" : number);
        ActivityResult result = new ActivityResult();
        JoinResponseHandler handler = new JoinResponseHandler();
        try {
            RequestExecutor2.create().execute(this, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            result.setSuccess(false);
        }
        return result;
    }

    @Override
    public String getTag() {
        return "unicom activity join";
    }

    static class JoinResponseHandler extends AbsResponseCallback<ActivityResult> {
        @Override
        public void getResponseData(ActivityResult result) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject root = new JSONObject(responseString);
                JSONObject data = root.optJSONObject("data");
                result.setSuccess(root.optInt("status") == 1 && data != null);
                if (data != null) {
                    result.setContent(data.optString("content"));
                }
            } catch (Exception e) {
                result.setSuccess(false);
            }
        }
    }
}
