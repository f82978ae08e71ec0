// Stand-in for the Beacon analytics SDK's reporter (not served by a registry): the report server can't be had, so an error report is only logged, never sent.
package com.tencent.beacon.report;

import com.tencent.beacon.base.util.Logger2;

public abstract class ReporterBase {

    abstract String getAppId();

    abstract String getToken();

    public void reportError(String code, String message, Throwable t) {
        Logger2.log("AttaReport", "[" + getAppId() + "] error " + code + ": " + message + " " + t, new Object[0]);
    }
}
