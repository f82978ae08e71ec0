package com.zaltatro.common.state;

import com.zaltatro.common.interfaces.LoadFailureView;

/**
 * Switches a page between its content and its failure view.
 */
public class StateManager {
    private final LoadFailureView failureView;

    StateManager(LoadFailureView failureView) {
        this.failureView = failureView;
    }

    /** Leaves no state view showing. */
    public void reset() {
        if (failureView != null) {
            failureView.hide();
        }
    }

    public void showContent() {
        reset();
    }

    public void showFailure() {
        if (failureView != null) {
            failureView.show();
        }
    }
}
