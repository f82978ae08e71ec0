package com.zaltatro.android.app.fanxing;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.FragmentVisibility;

/**
 * Stays visible until the parent calls setFragmentVisible.
 */
public abstract class KanSubBaseFragment extends DelegateFragment implements FragmentVisibility {
    private boolean visibleFlag = true;

    @Override
    public void setFragmentVisible(boolean visible) {
        visibleFlag = visible;
    }

    public boolean isFragmentVisible() {
        return visibleFlag;
    }
}
