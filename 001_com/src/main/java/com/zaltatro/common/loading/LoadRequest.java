package com.zaltatro.common.loading;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.interfaces.LoadFailureView;

/**
 * One load of a page bound to where its outcome shows: a failure (retry) view, or the page itself.
 * Built with {@link LoadRequestBuilder}.
 */
public class LoadRequest {
    private final LoadFailureView failureView;
    private final AbsFrameworkFragment page;

    LoadRequest(LoadFailureView failureView, AbsFrameworkFragment page) {
        this.failureView = failureView;
        this.page = page;
    }
}
