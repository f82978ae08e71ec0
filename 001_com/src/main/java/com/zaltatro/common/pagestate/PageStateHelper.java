package com.zaltatro.common.pagestate;

import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

/**
 * Shows and hides a page's load-failure view as the page's state changes. Made by PageStateHelperBuilder.
 */
public class PageStateHelper {

    private KGLoadFailureCommonViewBase failureView;

    PageStateHelper(KGLoadFailureCommonViewBase failureView) {
        this.failureView = failureView;
    }

    public void showFailure() {
        if (failureView != null) {
            failureView.show();
        }
    }

    public void hideFailure() {
        if (failureView != null) {
            failureView.hide();
        }
    }

    /** The content is up, so the failure view goes and is done with. */
    public void showContent() {
        if (failureView != null) {
            failureView.hide();
            failureView.dismiss();
        }
    }

    /** Stops the failure view's monitor and lets go of it. */
    public void release() {
        if (failureView != null) {
            failureView.cancelMonitor();
            failureView = null;
        }
    }
}
