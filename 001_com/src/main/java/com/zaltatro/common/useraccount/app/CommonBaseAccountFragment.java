/*
 * Base fragment for the account screens that passes toasts, progress dialogs, keyboard handling
 * and finishing on to its hosting CommonBaseAccountActivity. onAttach stores that activity and its
 * application context, and the other methods then delegate to it. The loading and progress-dialog
 * methods do nothing, or report false, while no activity is stored.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;


import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.useraccount.keyboard.KeyboardUtil;
import com.zaltatro.common.useraccount.utils.ImageCodeDialog;

public class CommonBaseAccountFragment extends RegBaseFragment {
    private static final String className = CommonBaseAccountFragment.class.getName();

    // 父activity
    protected CommonBaseAccountActivity accountActivity = null;

    // 应用级别的Context
    protected Context appContext = null;

    protected KeyboardUtil keyboardHelper;

    /** The image-code dialog this tab shows; the tab host closes it when the tab is left. */
    ImageCodeDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for any other host, and the exception thrown in its place names that
            // host in its message.
            accountActivity = (CommonBaseAccountActivity) activity;
            appContext = accountActivity.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be CommonBaseAccountActivity");
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Goes through BroadcastUtils.unregisterAll rather than the platform call, as the activity
        // does for its own receiver.
        BroadcastUtils.unregisterAll(receiver);
    }

    @Override
    protected void hideInput() {
        // Hides the system keyboard first, then puts away the custom keyboard if one was set,
        // giving the page its layout back and forgetting the field.
        accountActivity.hideSoftInput();
        if (keyboardHelper != null) {
            keyboardHelper.hideKeyboard();
            keyboardHelper.restoreLayout();
            keyboardHelper.clearState();
        }
    }

    @Override
    protected void showInput() {
        accountActivity.showSoftInput();
    }

    @Override
    public void showLongToast(String text) {
        accountActivity.showToastLong(text);
    }

    @Override
    public void showToast(int messageRes) {
        accountActivity.showToast(messageRes);
    }
    
    @Override
    public void showToast(CharSequence message) {
        accountActivity.showToast(message);
    }
    
    /**
     * 显示默认成功样式的toast
     */
	public void showDefaultToast(int messageRes) {
    	accountActivity.showDefaultCustomToast(messageRes);
	}
    
	public void showDefaultToast(String message) {
    	accountActivity.showDefaultCustomToast(message);
	}
    
	public void showLoading(int message) {
		if (accountActivity != null) {
			// The resource id is resolved through the activity before the dialog is shown.
			accountActivity.showProgressDialog(false, accountActivity.getString(message));// 显示没有百分比进度条的窗口
		}
	}

	public void showLoading(String message) {
		if (accountActivity != null) {
			accountActivity.showProgressDialog(false, message);
		}
	}

	public void dismissLoading() {
		if (accountActivity != null) {
			accountActivity.dismissProgressDialog();
		}
	}

    @Override
    public void showProgressDialog() {
        if (accountActivity != null) {
            accountActivity.showProgressDialog();
        }
    }

    @Override
    public void dismissProgressDialog2() {
    	// The base-class dismissal runs first, and then the activity's dialog is closed as well.
    	super.dismissProgressDialog2();
        if (accountActivity != null) {
            accountActivity.dismissProgressDialog();
        }
    }

    @Override
    public boolean isProgressShowing() {
        if (accountActivity != null) {
            return accountActivity.isProgressDialogShowing();
        }
        // Reports false when no activity is attached.
        return false;
    }

    @Override
    public void showCannotCancelProgressDialog() {
        if (accountActivity != null) {
            accountActivity.showCannotCacenlProgressDialog();
        }
    }

	@Override
	public void finish() {
		// runOnUiThread runs this at once when already on the UI thread and posts it otherwise, so
		// worker threads can call finish.
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CommonBaseAccountFragment.this.getActivity().finish();
			}
		});
	}
    
}
