package com.zaltatro.fanxing.constants;

/**
 * Event ids of the live pages' statistics that more than one page sends.
 */
public interface StatisticsKeys {
    /** The login screen was opened from a live page. */
    String loginEntrance = "fx_login_entrance";
}
