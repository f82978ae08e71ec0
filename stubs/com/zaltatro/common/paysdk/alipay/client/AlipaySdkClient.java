// Stand-in for the Alipay SDK client (no Alipay service here): every payment answers failed, so nothing is paid.
package com.zaltatro.common.paysdk.alipay.client;

import android.app.Activity;

public class AlipaySdkClient {

    public AlipaySdkClient(Activity activity) {
    }

    /** The SDK's result text for the order: status 4000, the payment did not go through. */
    public String pay(String orderInfo) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }
}
