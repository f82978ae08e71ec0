package com.zaltatro.fanxing.constants;

/**
 * Event ids of the live list's statistics, named as StatisticsKeys names its ids ("fx_" and the
 * event's name).
 */
public interface FanxingEventIds {
    /** A category of the live list was chosen. */
    String EVENT_CATEGORY_SELECTED = "fx_category_selected";
}
