package com.zaltatro.common.loading;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.interfaces.LoadFailureView;

/** Builds a {@link LoadRequest} for a failure view or a page. */
public class LoadRequestBuilder {
    private LoadFailureView failureView;
    private AbsFrameworkFragment page;

    public static LoadRequestBuilder create() {
        return new LoadRequestBuilder();
    }

    public LoadRequestBuilder with(LoadFailureView failureView) {
        this.failureView = failureView;
        return this;
    }

    public LoadRequestBuilder with(AbsFrameworkFragment page) {
        this.page = page;
        return this;
    }

    public LoadRequest build() {
        return new LoadRequest(failureView, page);
    }
}
