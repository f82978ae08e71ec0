/*
 * Base for record tag sub-fragments. It caches the subclass's page type at construction and, once
 * the view exists, adopts a parent fragment implementing ParentLauncher. Fragment launches go
 * through that parent when it is present, and loadPage runs on the fragment's first start.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;

public abstract class RecordTagDetailSubFragmentBase extends DelegateFragment {
    protected int pageType;
    protected ParentLauncher parentLauncher;

    public RecordTagDetailSubFragmentBase() {
        // getPageType runs inside the superclass constructor, before subclass field initializers,
        // so an override should not depend on instance fields.
        this.pageType = this.getPageType();
    }

    public abstract void loadPage();

    public abstract int getPageType();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment parent = this.getParentFragment();
        if (parent instanceof ParentLauncher) {
            this.parentLauncher = (ParentLauncher) parent;
        }

    }

    @Override
    public void startFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        if (this.parentLauncher != null) {
            this.parentLauncher.launchFragment(fragmentClass, bundle);
        } else {
            super.startFragment(fragmentClass, bundle);
        }

    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        this.loadPage();
    }

    public interface ParentLauncher {
        void launchFragment(Class<? extends Fragment> fragmentClass, Bundle bundle);
    }
}
