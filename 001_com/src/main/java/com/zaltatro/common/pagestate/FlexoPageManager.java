package com.zaltatro.common.pagestate;

import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

/**
 * Builds a PlaybackHelper, the page-state helper that shows and hides a page's load-failure view.
 */
public class FlexoPageManager {

    private KGLoadFailureCommonViewBase failureView;

    /** A new builder each call. */
    public static FlexoPageManager getInstance() {
        return new FlexoPageManager();
    }

    public FlexoPageManager bind(KGLoadFailureCommonViewBase failureView) {
        this.failureView = failureView;
        return this;
    }

    public PlaybackHelper build() {
        return new PlaybackHelper(failureView);
    }
}
