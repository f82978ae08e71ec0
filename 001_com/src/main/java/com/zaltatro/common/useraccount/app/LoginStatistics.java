package com.zaltatro.common.useraccount.app;

import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.useraccount.entity.UserData;

/**
 * The APM record of an account step, by its APM key (40026: creating an account by mobile): it
 * starts when the user submits and ends with the server's answer, carrying "state" (1 when the
 * account service answered status 1, else 0) and, for a failed answer, its error code as "fs",
 * the business params that the app's other APM records use.
 */
public class LoginStatistics {

    public static void reportSimpleEvent(String apmKey) {
        ApmModel.create().begin(apmKey);
    }

    /** result is null when the request itself failed; the raw reply is not part of the record. */
    public static void reportLoginResult(String apmKey, UserData result, String rawResponse) {
        ApmModel apm = ApmModel.create();
        boolean success = result != null && result.getStatus() == 1;
        apm.addBusinessParam(apmKey, "state", success ? "1" : "0");
        if (result != null && !success) {
            apm.addBusinessParam(apmKey, "fs", String.valueOf(result.getErrorCode()));
        }
        apm.finish(apmKey);
    }
}
