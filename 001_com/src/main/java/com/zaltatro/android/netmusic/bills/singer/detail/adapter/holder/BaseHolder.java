/*
 * Base for the singer detail row holders. The constructor inflates the given layout with the
 * fragment's context and then calls onInitView, where subclasses look up their child views.
 * findViewInLayout searches only within that inflated root.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class BaseHolder {
    protected DelegateFragment fragment;
    protected View rootView;

    public BaseHolder(DelegateFragment fragment, @LayoutRes int resId) {
        this.fragment = fragment;
        // Inflated with no parent, so the root's layout params are not resolved against a parent
        // here.
        this.rootView = LayoutInflater.from(fragment.getContext()).inflate(resId, null, false);
        // Consumes clicks on the root view without doing anything
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs before subclass field initializers, so an initializer on a subclass field would
        // overwrite any value onInitView assigned to that field.
        onInitView();
    }

    protected Context getContext() {
        return this.fragment.getContext();
    }

    public View getRootView() {
        return this.rootView;
    }

    protected <T extends View> T findViewInLayout(@IdRes int id) {
        return this.rootView.findViewById(id);
    }

    protected void onInitView() {
    }
}
