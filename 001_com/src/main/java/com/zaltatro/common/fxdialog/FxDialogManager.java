package com.zaltatro.common.fxdialog;

import com.zaltatro.common.utils.DebugLog;

/**
 * Keeps the one live follow dialog that is up: showing another hides the one before it, and
 * dismiss hides whichever is up.
 */
public class FxDialogManager {
    private static final String TAG = "FxDialogManager";
    private static final FxDialogManager INSTANCE = new FxDialogManager();

    private BaseFollowDialog current;

    private FxDialogManager() {
    }

    public static FxDialogManager getInstance() {
        return INSTANCE;
    }

    void onShown(BaseFollowDialog dialog) {
        BaseFollowDialog previous = current;
        current = dialog;
        if (previous != null && previous != dialog) {
            previous.onHide();
        }
    }

    void onHidden(BaseFollowDialog dialog) {
        if (current == dialog) {
            current = null;
        }
    }

    public boolean isShowing() {
        return current != null;
    }

    public void dismiss() {
        if (current != null) {
            if (DebugLog.isEnabled()) DebugLog.error(TAG, "dismiss " + current.getTag());
            current.onHide();
        }
    }
}
