package com.zaltatro.android.app;

import android.view.KeyEvent;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;

/**
 * An activity that hosts the fragment framework: its ViewPagerFrameworkDelegate stacks the pages,
 * shows the player and opens and closes the menu. Keys go to the open menu, else the page on top,
 * first; back then closes the menu or that page, and on the main page leaves the task in the
 * background.
 */
public abstract class FrameworkActivity extends AbsBaseActivity implements CurrentFragmentProvider {

    protected ViewPagerFrameworkDelegate delegate;

    @Override
    public ViewPagerFrameworkDelegate getDelegate() {
        return delegate;
    }

    /**
     * The page on top, or null before the delegate is made.
     */
    @Override
    public AbsFrameworkFragment getCurrentFragment() {
        return delegate == null ? null : delegate.getCurrentFragment();
    }

    public boolean isMenuOpen() {
        return delegate != null && delegate.isMenuOpen();
    }

    public void hideMenu(boolean anim) {
        if (delegate != null) {
            delegate.hideMenu(anim);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AbsFrameworkFragment current = isMenuOpen() ? delegate.getCurrentMenuFragment() : getCurrentFragment();
        if (current != null && current.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && delegate != null) {
            if (delegate.isMenuOpen()) {
                delegate.hideMenu(true);
            } else if (current != null && current != delegate.getMainFragmentContainer()) {
                current.finish();
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AbsFrameworkFragment current = getCurrentFragment();
        if (current != null && current.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
