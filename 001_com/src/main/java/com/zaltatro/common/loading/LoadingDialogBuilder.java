package com.zaltatro.common.loading;

import com.zaltatro.common.base.AbsFrameworkFragment;

/** Builds a {@link LoadingDialog} over the page it is made with. */
public class LoadingDialogBuilder {
    private AbsFrameworkFragment page;

    public static LoadingDialogBuilder newBuilder() {
        return new LoadingDialogBuilder();
    }

    public LoadingDialogBuilder with(AbsFrameworkFragment page) {
        this.page = page;
        return this;
    }

    /** The page must be attached: the dialog shows over its activity. */
    public LoadingDialog build() {
        return new LoadingDialog(page.getActivity());
    }
}
