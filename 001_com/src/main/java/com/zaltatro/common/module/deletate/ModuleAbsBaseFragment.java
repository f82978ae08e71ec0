package com.zaltatro.common.module.deletate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;

/**
 * The page base of the module parts (account, FM, ...): AbsBaseFragment's views, toasts, soft
 * input and progress dialog, with the host and its contexts under the names the module pages use.
 */
public class ModuleAbsBaseFragment extends AbsBaseFragment {

	public <T extends View> T findView(int id) {
		return findViewById(id);
	}

	public Context getAppContext() {
		return getApplicationContext();
	}

	/** The host activity as a context, for dialogs and resources; null while detached. */
	public Context getHostContext() {
		return getActivity();
	}

	public AbsFrameworkActivity getHostActivity() {
		Activity activity = getActivity();
		return activity instanceof AbsFrameworkActivity ? (AbsFrameworkActivity) activity : null;
	}

	public void showLongToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	/** A progress dialog that back and outside touches don't close. */
	public void showCannotCancelProgressDialog() {
		AbsFrameworkActivity activity = getHostActivity();
		if (activity != null) {
			activity.showCannotCacenlProgressDialog();
		}
	}

	/** Closes the progress dialog; account pages also close their host's own. */
	public void dismissProgressDialog2() {
		dismissProgressDialog();
	}

	public boolean isProgressShowing() {
		return isProgressDialogShowing();
	}

	protected void hideInput() {
		hideSoftInput();
	}

	protected void showInput() {
		showSoftInput();
	}
}
