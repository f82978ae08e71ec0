package com.zaltatro.common.base.uiframe;

import android.view.View;

/**
 * The state of the fragment frame mode: active while a FragmentStackView is attached to a window,
 * hidden while that view is not shown.
 */
public class UiFrameManager {

    private static final UiFrameManager INSTANCE = new UiFrameManager();

    private volatile FragmentStackView stackView;

    public static UiFrameManager getInstance() {
        return INSTANCE;
    }

    void setStackView(FragmentStackView view) {
        stackView = view;
    }

    public boolean isActive() {
        return stackView != null;
    }

    public boolean isHidden() {
        FragmentStackView view = stackView;
        return view == null || view.getVisibility() != View.VISIBLE;
    }
}
