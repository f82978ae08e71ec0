package com.zaltatro.common.utils;

/** The names of the process-wide flags kept in {@link GlobalFlags}. */
public final class GlobalFlagKeys {

    /** An update dialog is on screen, so no second one is opened. */
    public static final String UPDATE_DIALOG_SHOWN = "update_dialog_shown";

    private GlobalFlagKeys() {
    }
}
