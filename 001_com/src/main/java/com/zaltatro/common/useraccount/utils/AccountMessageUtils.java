package com.zaltatro.common.useraccount.utils;

/**
 * The texts of the bind-mobile screen's failures, from the account error table (AccountErrorHelper).
 */
public class AccountMessageUtils {

    /** The text for a failed bind's code, or null; the user name is the bound account's. */
    public static String resolveErrorMessage(String code, String username) {
        return AccountErrorHelper.getErrorMessage(code, username);
    }

    /**
     * The text for a failed mobile update's code, or null. The redirect address the service sent
     * with it carries no text of its own.
     */
    public static String resolveCodeMessage(String code, String redirectUrl) {
        return AccountErrorHelper.getErrorMessage(code, null);
    }
}
