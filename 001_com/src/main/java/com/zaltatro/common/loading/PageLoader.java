package com.zaltatro.common.loading;

/** A page's loading and failure (retry) states, as the album detail views drive them. */
public interface PageLoader {
    void showLoadingView();

    void hideLoadingView();

    void showFailView();

    void hideFailView();

    /** Lets go of the bound views. */
    void release();
}
