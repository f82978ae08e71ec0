package com.zaltatro.common.loading;

/** A page's loading and failure (retry) states, as the playlist detail views drive them. */
public interface LoadHelper {
    void showLoading();

    void hideLoading();

    void showFailure();

    void hideFailure();

    /** Lets go of the bound views. */
    void release();
}
