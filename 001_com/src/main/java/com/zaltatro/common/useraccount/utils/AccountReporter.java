package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.statistics.request.TypedStatRequest;
import com.zaltatro.common.useraccount.entity.AccountSdkStatisticsKey;
import com.zaltatro.common.utils.StringUtils;

/**
 * Sends the error of a failed second-step login check to the exception-collect endpoint, as
 * LoginManager sends a failed login: the server's error code as the event id, with the code and
 * the token of the answer as content.
 */
public class AccountReporter {

    public static void report(String errorCode, String token) {
        StatisticsEvent event = new StatisticsEvent(AccountSdkStatisticsKey.LOGIN_VERIFY_ERROR,
                StringUtils.parseInt(errorCode, 0));
        event.setContent("LoginSecondVerify---code-" + errorCode + "---token-" + token);
        StatisticsDispatcher.dispatch(new TypedStatRequest(KGCommonApplication.getContext(), event));
    }
}
