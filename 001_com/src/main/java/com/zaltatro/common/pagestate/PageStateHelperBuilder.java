package com.zaltatro.common.pagestate;

import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

/**
 * Builds a PageStateHelper, the page-state helper that shows and hides a page's load-failure view.
 */
public class PageStateHelperBuilder {

    private KGLoadFailureCommonViewBase failureView;

    /** A new builder each call. */
    public static PageStateHelperBuilder getInstance() {
        return new PageStateHelperBuilder();
    }

    public PageStateHelperBuilder bind(KGLoadFailureCommonViewBase failureView) {
        this.failureView = failureView;
        return this;
    }

    public PageStateHelper build() {
        return new PageStateHelper(failureView);
    }
}
