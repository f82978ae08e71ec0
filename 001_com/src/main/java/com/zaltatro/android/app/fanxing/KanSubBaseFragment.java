package com.zaltatro.android.app.fanxing;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.FragmentVisibility;

/**
 * Stays visible until the parent calls setFragmentVisible, which passes the new state on to
 * onVisibilityChanged.
 */
public abstract class KanSubBaseFragment extends DelegateFragment implements FragmentVisibility {
    private boolean visibleFlag = true;

    @Override
    public void setFragmentVisible(boolean visible) {
        visibleFlag = visible;
        onVisibilityChanged(visible);
    }

    /** The page was shown (true) or hidden (false) by its container; for pages of this package. */
    void onVisibilityChanged(boolean visible) {
    }

    public boolean isFragmentVisible() {
        return visibleFlag;
    }
}
