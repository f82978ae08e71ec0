package com.zaltatro.common.state;

import com.zaltatro.common.interfaces.LoadFailureView;

/**
 * Builds a StateManager for the state views a page has.
 */
public class StateManagerBuilder {
    private LoadFailureView failureView;

    public static StateManagerBuilder builder() {
        return new StateManagerBuilder();
    }

    public StateManagerBuilder setFailureView(LoadFailureView failureView) {
        this.failureView = failureView;
        return this;
    }

    public StateManager build() {
        return new StateManager(failureView);
    }
}
