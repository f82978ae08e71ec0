// Stand-in for the push SDK's report of a Xiaomi registration id to the push server (signed with
// the app's Xiaomi api and secret keys): the push server cannot be reached here, so every report
// fails.
package com.zaltatro.sdk.push.mi;

import com.zaltatro.sdk.push.helper.HttpCallback;

public class MIReportDeviceProtocol {

    private final String apiKey;
    private final String secretKey;

    public MIReportDeviceProtocol(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    /** Reports regId for the user kugouId (0: none); answers the callback with a failure. */
    public void request(String regId, long kugouId, HttpCallback callback) {
        if (callback != null) {
            callback.onFail(-1, "push server unavailable");
        }
    }
}
