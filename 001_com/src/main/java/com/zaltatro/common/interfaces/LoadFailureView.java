package com.zaltatro.common.interfaces;

/**
 * A view that tells the user a load failed: shown on failure, hidden otherwise, and dismissed for
 * good once its page no longer needs it.
 */
public interface LoadFailureView {
    void show();

    void hide();

    void dismiss();
}
