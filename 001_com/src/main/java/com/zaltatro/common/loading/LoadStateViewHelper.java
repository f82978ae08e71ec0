package com.zaltatro.common.loading;

import android.view.View;

/**
 * Shows and hides a page's failure (retry) view, and its loading view when one is bound. Built
 * with {@link #builder()}; the failure view is bound with bind or setView. Unbound views are
 * skipped, and after release every call does nothing.
 */
public class LoadStateViewHelper implements PageLoader, LoadHelper {
    private View failView;
    private View loadingView;

    private LoadStateViewHelper(View failView, View loadingView) {
        this.failView = failView;
        this.loadingView = loadingView;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private View failView;
        private View loadingView;

        /** The failure (retry) view. */
        public Builder bind(View failView) {
            this.failView = failView;
            return this;
        }

        /** Same as {@link #bind(View)}. */
        public Builder setView(View failView) {
            return bind(failView);
        }

        public LoadStateViewHelper build() {
            return new LoadStateViewHelper(failView, loadingView);
        }
    }

    private static void setShown(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showLoadingView() {
        setShown(failView, false);
        setShown(loadingView, true);
    }

    @Override
    public void hideLoadingView() {
        setShown(loadingView, false);
    }

    @Override
    public void showFailView() {
        setShown(loadingView, false);
        setShown(failView, true);
    }

    @Override
    public void hideFailView() {
        setShown(failView, false);
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }

    @Override
    public void hideLoading() {
        hideLoadingView();
    }

    @Override
    public void showFailure() {
        showFailView();
    }

    @Override
    public void hideFailure() {
        hideFailView();
    }

    @Override
    public void release() {
        failView = null;
        loadingView = null;
    }
}
