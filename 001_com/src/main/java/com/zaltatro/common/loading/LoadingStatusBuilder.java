package com.zaltatro.common.loading;

import android.view.View;

/** Builds a {@link LoadingStatusHelper} around a page's failure view. */
public class LoadingStatusBuilder {
    private View failureView;

    public static LoadingStatusBuilder create() {
        return new LoadingStatusBuilder();
    }

    public LoadingStatusBuilder setFailureView(View failureView) {
        this.failureView = failureView;
        return this;
    }

    public LoadingStatusHelper build() {
        return new LoadingStatusHelper(failureView);
    }
}
