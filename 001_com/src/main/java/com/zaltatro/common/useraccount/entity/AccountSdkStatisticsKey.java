package com.zaltatro.common.useraccount.entity;

/**
 * The kinds (oid) of the account records sent to the exception-collect endpoint, beside the login
 * records 5 and 6 that LoginManager sends.
 */
public class AccountSdkStatisticsKey {

    /** A login answer that carried no token or no user id (LoginHelper.reportTokenNull). */
    public static final int SET_TOKEN_NULL = 10;

    /** A failed check of the second-step login code (LoginSecondVerifyFragment, AccountReporter). */
    public static final int LOGIN_VERIFY_ERROR = 13;
}
