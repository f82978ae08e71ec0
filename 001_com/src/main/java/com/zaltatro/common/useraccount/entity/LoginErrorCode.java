package com.zaltatro.common.useraccount.entity;

/**
 * The kind of a failed login that LoginManager's statistics record tells of
 * (StatisticsEvent.setErrorType).
 */
public class LoginErrorCode {

    /** The login request got no answer (network or transport failure). */
    public static final int NETWORK_ERROR = 1;

    /** The service answered with a failed login. */
    public static final int LOGIN_FAILED = 2;
}
