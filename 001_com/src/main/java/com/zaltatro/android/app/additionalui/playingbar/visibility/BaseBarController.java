/*
 * Keeps the bar's visibility state and forwards both visibility inputs to a BarVisibilityNotifier
 * built on the same view. setParentVisible goes through applyVisible, which drops repeats before
 * onVisibleChanged runs; setRequestedVisible is final and always reaches onRequestedVisible.
 * Subclasses override setParentVisible to move the view, and the CallSuper marks require them to
 * call super.
 */
package com.zaltatro.android.app.additionalui.playingbar.visibility;

import android.view.View;

import androidx.annotation.CallSuper;

import com.zaltatro.android.app.additionalui.playingbar.tracking.BarVisibilityNotifier;
import com.zaltatro.common.base.TouchableRelativeLayout;

public abstract class BaseBarController implements BarVisibilityListener {
    protected boolean barVisible = false;
    protected View barView;
    protected TouchableRelativeLayout touchableLayout;
    private BarVisibilityNotifier visibilityNotifier;

    public BaseBarController(View barView, TouchableRelativeLayout layout) {
        this.barView = barView;
        this.touchableLayout = layout;
        this.visibilityNotifier = new BarVisibilityNotifier(this.barView);
    }

    @CallSuper
    @Override
    public void setParentVisible(boolean visible) {
        applyVisible(visible);
    }

    @CallSuper
    @Override
    public final void setRequestedVisible(boolean visible) {
        onRequestedVisible(visible);
    }

    private void applyVisible(boolean visible) {
        if (barVisible != visible) {
            barVisible = visible;
            onVisibleChanged(visible);
        }
    }

    @CallSuper
    protected void onRequestedVisible(boolean visible) {
        visibilityNotifier.setParentVisible(visible);
    }

    @CallSuper
    protected void onVisibleChanged(boolean visible) {
        // The notifier combines its two flags with AND, so feeding this value into its requested
        // flag and the requested value into its parent flag still gives the same combined
        // visibility.
        visibilityNotifier.setRequestedVisible(visible);
    }
}
