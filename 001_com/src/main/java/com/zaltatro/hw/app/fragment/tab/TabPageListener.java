package com.zaltatro.hw.app.fragment.tab;

/**
 * A page shown as a tab of the main screen, which reports its own page-show trace.
 */
public interface TabPageListener {

    void sendPageShowTrace();
}
