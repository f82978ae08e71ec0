package com.zaltatro.common.userinfo;

/**
 * The host of the bind-phone web page: it notes when the page was opened in this run.
 */
class BindPhonePageRecord {

    /** When the bind-phone page was last opened (System.currentTimeMillis), 0 before. */
    private static volatile long lastOpenedAt;

    static void onBindPageOpened() {
        lastOpenedAt = System.currentTimeMillis();
    }
}
