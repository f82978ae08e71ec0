package com.zaltatro.android.msgcenter;

/**
 * The message centre's user-grade part. UpgradeEvent is posted on EventBus when the user taps a
 * grade-upgrade notice ("uupgrade") in the system messages.
 */
public class MessageUserGradeFragment {

    public static class UpgradeEvent {
    }
}
