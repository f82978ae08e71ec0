/*
 * Base for the message card holders. The constructor inflates the given layout, routes any tap on
 * the root view to onRootClick and then calls initViews, where subclasses look up their child
 * views. Because initViews runs inside this constructor, it runs before subclass constructors
 * assign their own fields.
 */
package com.zaltatro.android.msgcenter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class BaseMessageHolder {

    protected View rootView;
    protected DelegateFragment fragment;

    public BaseMessageHolder(DelegateFragment fragment, @LayoutRes int layoutId) {
        this.fragment = fragment;
        // Inflated with no parent, so callers attach getRootView to their own container.
        this.rootView = LayoutInflater.from(fragment.getContext()).inflate(layoutId, null, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRootClick(v);
            }
        });
        initViews();
    }

    protected Context getFragmentContext(){
        return fragment.getContext();
    }

    protected void initViews() {
    }

    public View getRootView() {
        return rootView;
    }

    protected <T extends View> T findView(@IdRes int resId) {
        return rootView.findViewById(resId);
    }

    protected void onRootClick(View view) {

    }

}
