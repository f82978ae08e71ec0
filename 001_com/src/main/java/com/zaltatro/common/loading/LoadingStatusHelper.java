package com.zaltatro.common.loading;

import android.view.View;

/**
 * The singer page's load outcome on its failure (retry) view: showFailure shows it, reset and
 * showSuccess hide it. Built with {@link LoadingStatusBuilder}.
 */
public class LoadingStatusHelper {
    private final View failureView;

    LoadingStatusHelper(View failureView) {
        this.failureView = failureView;
    }

    /** Back to no outcome: the failure view is hidden. */
    public void reset() {
        setFailureShown(false);
    }

    public void showSuccess() {
        setFailureShown(false);
    }

    public void showFailure() {
        setFailureShown(true);
    }

    private void setFailureShown(boolean shown) {
        if (failureView != null) {
            failureView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
