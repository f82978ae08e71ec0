/*
 * Parses the suggestion reply for SearchHintFetcher into a SearchHintResult, keeping at most ten
 * keywords. The executor delivers the body through setContent and the APM metrics through
 * setNetTaskInfo. getResponseData then reads the stored text, copying the error fields when status
 * is 0 and the keywords otherwise.
 */
package com.zaltatro.framework.netmusic.search;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.framework.netmusic.search.entity.SearchHintResult;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the body as trimmed UTF-8 text. SearchHintFetcher reads metrics and parseFailed after
 * getResponseData returns.
 */
public class SearchHintParser extends ApmListener<SearchHintResult> {
    public NetTaskInfo metrics;
    public boolean parseFailed;
    private String response;

    @Override
    public void getResponseData(SearchHintResult hintResponse) {
        // No text, for example after a failed request, only sets parseFailed and leaves hints as
        // they were.
        if (TextUtils.isEmpty(this.response)) {
            this.parseFailed = true;
        } else {
            try {
                JSONObject jSONObject = new JSONObject(this.response);
                hintResponse.setStatus(jSONObject.getInt("status"));
                // Only status 0 counts as an error, and any other value goes on to read data; a
                // missing errcode or error here falls into the catch.
                if (hintResponse.getStatus() == 0) {
                    hintResponse.setErrorCode(jSONObject.getInt("errcode"));
                    hintResponse.setErrorMessage(jSONObject.getString("error"));
                    return;
                }
                JSONArray jSONArray = jSONObject.getJSONArray("data");
                int length = jSONArray.length();
                // An empty data array leaves hints unset rather than setting an empty array.
                if (length > 0) {
                    // keep at most ten hints
                    if (length > 10) {
                        length = 10;
                    }
                    // Sized to the capped length, e.g. 14 entries give an array of the first 10
                    // keywords.
                    String[] strArr = new String[length];
                    for (int i = 0; i < length; i++) {
                        // Each kept entry needs a keyword; one missing fails the whole parse.
                        strArr[i] = jSONArray.getJSONObject(i).getString("keyword");
                    }
                    hintResponse.setHints(strArr);
                }
            } catch (Exception e2) {
                // Any parse error marks the failure and leaves an empty, non-null hints array.
                this.parseFailed = true;
                hintResponse.setHints(new String[0]);
            }
        }
    }

    @Override
    public void setContent(byte[] bArr) {
        try {
            this.response = new String(bArr, "utf-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.xmlChecker;
    }

    @Override
    public void setNetTaskInfo(NetTaskInfo info) {
        this.metrics = info;
    }

    /**
     * Body and header events need no handling, since the text arrives through setContent.
     */
    @Override
    public void onResponseBody(int statusCode, String message, int length, byte[] body) {
    }

    @Override
    public void onResponseHeaders(int statusCode, String message, int length, Header[] headers) {
    }
}
