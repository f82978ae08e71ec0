package com.zaltatro.common.useraccount.app;

/**
 * Getting an account back by a code sent to its mobile number. The account page's "appeal" entry
 * opens ACCOUNT_APPEAL_URL in a web page.
 */
public class RetrieveByMobileVerdifyActivity {

    /** The account appeal page. */
    public static final String ACCOUNT_APPEAL_URL = "https://activity.example/account/appeal/index.html";
}
