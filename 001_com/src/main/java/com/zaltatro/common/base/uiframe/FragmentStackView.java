package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Holds the frames of the open fragments, one above the other: only the last child is the one the
 * user sees. While it is on screen, UiFrameManager reports the frame mode active.
 */
public class FragmentStackView extends FrameLayout {

    public FragmentStackView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UiFrameManager.getInstance().setStackView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        UiFrameManager.getInstance().setStackView(null);
        super.onDetachedFromWindow();
    }
}
