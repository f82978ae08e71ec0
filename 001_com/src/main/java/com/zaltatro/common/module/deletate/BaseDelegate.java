package com.zaltatro.common.module.deletate;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A part of a module page's logic that works on its views: a delegate of a ModuleDelegateActivity
 * or of a ModuleDelegateFragment. Views are looked up in the fragment's view, else in the
 * activity's window.
 */
public abstract class BaseDelegate {

	/** Set when the delegate belongs to an activity. */
	protected ModuleDelegateActivity activity;
	/** Set when the delegate belongs to a fragment page. */
	protected ModuleDelegateFragment fragment;

	public BaseDelegate(ModuleDelegateActivity activity) {
		this.activity = activity;
	}

	public BaseDelegate(ModuleDelegateFragment fragment) {
		this.fragment = fragment;
	}

	/** Binds the delegate's views; the host calls it once its views exist. */
	public abstract void initViews();

	public abstract void clearState();

	public abstract void setEnabledState(boolean isEnable);

	public Activity getActivity() {
		return fragment != null ? fragment.getActivity() : activity;
	}

	public Context getContext() {
		return getActivity();
	}

	public View findViewById(int id) {
		if (fragment != null) {
			return fragment.findViewById(id);
		}
		return activity == null ? null : activity.findViewById(id);
	}
}
