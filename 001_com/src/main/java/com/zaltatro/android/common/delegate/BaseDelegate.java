package com.zaltatro.android.common.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * A part of a page's logic that works on the page's views: a delegate of a DelegateFragment, of a
 * DelegateActivity or of a plain activity. Views are looked up in the fragment's view, else in the
 * activity's window.
 */
public class BaseDelegate {

    /** Set when the delegate belongs to a fragment page. */
    protected DelegateFragment fragment;
    /** Set when the delegate belongs to a DelegateActivity. */
    protected DelegateActivity activity;
    private Activity hostActivity;

    public BaseDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public BaseDelegate(DelegateActivity activity) {
        this.activity = activity;
        this.hostActivity = activity;
    }

    public BaseDelegate(Activity activity) {
        this.hostActivity = activity;
    }

    public Activity getActivity() {
        return fragment != null ? fragment.getActivity() : hostActivity;
    }

    public Context getContext() {
        return fragment != null ? fragment.getContext() : hostActivity;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        if (fragment != null) {
            return fragment.findViewById(id);
        }
        return hostActivity == null ? null : (T) hostActivity.findViewById(id);
    }

    /** The page's source path, which playback and statistics take as the module name. */
    public String getSourcePath() {
        return fragment != null ? fragment.getSourcePath() : "";
    }

    /**
     * Lets go of what the delegate holds (listeners, registrations, views) when its page is
     * destroyed. Nothing by default; delegates that hold something override it.
     */
    public void release() {
    }

    /**
     * The page is about to start the activity of this intent (the list edit mode's hook). Nothing
     * by default.
     */
    public void onActivityIntent(Intent intent) {
    }

    /** The same for the recycler edit mode, under its own name. Nothing by default. */
    public void checkDialogIntent(Intent intent) {
    }

    public void showToast(int resId) {
        if (fragment != null) {
            fragment.showToast(resId);
        } else if (hostActivity != null) {
            Toast.makeText(hostActivity, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
