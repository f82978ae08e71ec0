package com.zaltatro.common.useraccount.app;

/**
 * Posted on EventBus after a successful login with the page the login was opened from
 * (the fromPageKey argument of the login screen); defaultSource when it was opened from the
 * first-login page without one.
 */
public class PageSource {

    /** The argument and extra under which the login screen gets the page it was opened from. */
    public static final String fromPageKey = "from_page";

    public static final int defaultSource = 0;

    public final int source;

    public PageSource() {
        this(defaultSource);
    }

    public PageSource(int source) {
        this.source = source;
    }
}
