/*
 * Reports a web page error as a trace event. assembleKeyValueList fills keys a, b, r and ft from
 * the fixed CommonEasyTraceIds.webErrorIds. It then copies primaryError, userAgent and url from
 * the stored error JSON into svar1, svar2 and svar3.
 */
package com.zaltatro.android.app.flexowebview;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebErrorTrace extends EasyTraceTask {

    /**
     * Raw error JSON, kept unparsed until assembleKeyValueList runs.
     */
    String errorJson ;
    public WebErrorTrace(Context context , String errorJson) {
        super(context);
        this.errorJson = errorJson;
    }

    @Override
    protected void assembleKeyValueList() {
        mKeyValueList.put("a", CommonEasyTraceIds.webErrorIds.getEventCode());
        mKeyValueList.put("b", CommonEasyTraceIds.webErrorIds.getPayload());
        mKeyValueList.put("r", CommonEasyTraceIds.webErrorIds.getCategory());
        mKeyValueList.put("ft", CommonEasyTraceIds.webErrorIds.getDetail());
        // Malformed JSON leaves only the four fixed keys set. Fields missing from valid JSON
        // become "".
        try{
            JSONObject object = new JSONObject(errorJson);
            mKeyValueList.put("svar1", object.optString("primaryError"));
            mKeyValueList.put("svar2",object.optString("userAgent"));
            mKeyValueList.put("svar3",object.optString("url"));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
