/*
 * Base for sub-pages under the record tab. The page type is fixed at construction from
 * getPriority. Navigation requests go through the parent fragment when it implements
 * FragmentLauncher, and otherwise through the delegate's own startFragment. Data loading is
 * started from onFragmentFirstStart through the abstract loadData.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * 录制 tab 下二级页面子fragment基类
 */
public abstract class RecordSubFragmentBase extends DelegateFragment {

    protected int pageType;
    /**
     * Set in onViewCreated only when the parent fragment implements FragmentLauncher; it stays
     * null before the view exists or under any other parent.
     */
    protected FragmentLauncher parentCallback;

    public interface FragmentLauncher {
        void launch(Class<? extends Fragment> fragment, Bundle args);
    }

    public RecordSubFragmentBase() {
        // getPriority is called here before any subclass field initializer has run, so
        // implementations must return a constant rather than read instance state.
        this.pageType = getPriority();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FragmentLauncher) {
            parentCallback = (FragmentLauncher) parentFragment;
        }
    }

    /**
     * Hands navigation to the parent launcher when one was found, so the parent decides how the
     * target fragment is shown; without one the default DelegateFragment behaviour is used.
     */
    @Override
    public void startFragment(Class<? extends Fragment> clz, Bundle data) {
        if (parentCallback != null) {
            parentCallback.launch(clz, data);
        } else {
            super.startFragment(clz, data);
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        loadData();
    }

    public abstract void loadData();

    public abstract int getPriority();

}
