package com.zaltatro.common.module.deletate;

/**
 * Work that a title bar runs alongside its page when the follow button has no follow listener:
 * the bar starts it on a follow tap (logged in) or when the page starts, resumes it with the
 * page, hands it the page's state changes and destroys it with the page.
 */
public interface DeleteDelegate {

    void start();

    void resume();

    /** status is the page's own state code, passed through unchanged. */
    void onStateChanged(int status);

    void destroy();
}
