/*
 * Abstract router the host gets from KtvTargetManager.getFragmentRouter. Pages are named by a
 * string tag, moves take the fragment they start from and return a boolean, and attach, stop and
 * release act on the router itself without a tag.
 */
package com.zaltatro.ktv.delegate;

import com.zaltatro.common.base.AbsFrameworkFragment;

public abstract class FragmentRouter {
    public abstract boolean openFragment(String tag, AbsFrameworkFragment currentFragment);
    public abstract boolean startFragment(String tag, AbsFrameworkFragment currentFragment);
    public abstract boolean closeFragment(String tag, AbsFrameworkFragment currentFragment);
    public abstract boolean showFragment(String tag, AbsFrameworkFragment currentFragment);
    public abstract boolean isFragmentOpened(String tag);
    public abstract boolean isFragmentVisible(String tag);

    public abstract void attach(AbsFrameworkFragment preFragment);
    public abstract void stop();
    public abstract void release();
}
