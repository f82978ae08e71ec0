package com.zaltatro.hw.app.ui.view;

/**
 * Callbacks for when a view becomes shown or hidden.
 */
public interface ViewStateListener {
    public void onShown();

    public void onHidden();
}
