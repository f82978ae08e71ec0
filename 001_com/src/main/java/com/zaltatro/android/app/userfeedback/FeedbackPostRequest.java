/*
 * Describes a POST request that sends feedback fields as a UTF-8 form body. Each entry of the
 * caller's table becomes one form field. The target is the configured feedback address with a
 * fixed command query appended.
 */
package com.zaltatro.android.app.userfeedback;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.network.protocol.NetworkRequest2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackPostRequest implements NetworkRequest2 {
    /**
     * Kept by reference, so changes the caller makes to the table before the body is built show up
     * in it.
     */
    private Hashtable<String, String> params;

    @Override
    public Header[] getHeaders() {
        return null;
    }

    public FeedbackPostRequest(Hashtable<String, String> hashtable) {
        this.params = hashtable;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        try {
            // Field order follows the Hashtable's key iteration, which is not the order the caller
            // put the keys in.
            Set<String> keySet = this.params.keySet();
            ArrayList arrayList = new ArrayList(keySet.size());
            for (String str : keySet) {
                arrayList.add(new BasicNameValuePair(str, this.params.get(str)));
            }
            return new UrlEncodedFormEntity(arrayList, "UTF-8");
        } catch (UnsupportedEncodingException unused) {
            return null;
        }
    }

    @Override
    public String getUrl() {
        // For a configured base address B, the result is B?cmd=501; no other query parameters are
        // added here.
        return ConfigManager2.getInstance().getString(AppConfigKeys.listenUtilmoduleUrlFeedback) + "?cmd=501";
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "Feedback";
    }

    @Override
    public String getGetRequestParams() {
        return "";
    }
}
