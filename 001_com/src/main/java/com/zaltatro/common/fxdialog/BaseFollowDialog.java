package com.zaltatro.common.fxdialog;

import de.greenrobot.event.EventBus;

/**
 * A live follow dialog. Its content is prepared on the first show; while it is up it receives
 * the follow events on the EventBus and is the one that FxDialogManager hides.
 */
public abstract class BaseFollowDialog {
    private boolean prepared;

    /** Called by the page that shows the dialog, before its popup is put up. */
    public void onShow() {
        if (!prepared) {
            prepared = true;
            prepareContent();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FxDialogManager.getInstance().onShown(this);
    }

    /** Sizes and parts that need the page's context; runs once. */
    protected void prepareContent() {
    }

    public void onHide() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        FxDialogManager.getInstance().onHidden(this);
    }

    protected abstract String getTag();
}
