package com.zaltatro.common.base;

/**
 * A page inside a tab container that its container tells whether it is the one showing.
 */
public interface FragmentVisibility {
    void setFragmentVisible(boolean visible);
}
