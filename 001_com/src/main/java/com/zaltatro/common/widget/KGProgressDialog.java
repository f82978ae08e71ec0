/*
 * Progress dialog whose content is an inflated loading view. The view is built in the constructor
 * and attached in onCreate, and show starts its loading animation unless the owning Activity is
 * finishing. Loading text goes to the primary line and, unless it equals the default loading tip,
 * to the secondary line as well. A back press can also finish the owning Activity when a shared
 * flag says so, and that flag is cleared after each back press.
 */
package com.zaltatro.common.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.environment.UserVipHelper;

/**
 * 显示加载视图的进度对话框
 */
public class KGProgressDialog extends ProgressDialog {

	/**
	 * Kept so that show can check for a finishing Activity and so that text resources can be
	 * resolved.
	 */
	private Context context;
	View dialogView;
	private CommonLoadingView loadingView;

	private int traceCode = 211241755;

	private int dismissKeyCode = KeyEvent.KEYCODE_BACK;


	public void setDismissKeyCode(int dismissKeyCode) {
		this.dismissKeyCode = dismissKeyCode;
	}


	public KGProgressDialog(Context context) {
		super(context, ResourceIds.Style.KGProgressDialogTheme);
		initView(context);
	}

	public void initView(Context context) {
		this.context = context;
		// Inflated with no parent, so the root's XML layout params are not applied at this point.
		dialogView = LayoutInflater.from(context).inflate(ResourceIds.Layout2.hw_comm_progress_dialog,null);
		loadingView = (CommonLoadingView)dialogView.findViewById(ResourceIds.Id.loading_view);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the view inflated in the constructor, so loadingView refers to the view that is
		// actually shown.
		setContentView(dialogView);
	}



	public void setLoadingTextRes(int resId) {
		setLoadingText(context.getText(resId).toString());
	}

	public void setLoadingText(String c) {
		loadingView.setPrimaryText(c);
		// Example: passing the default tip string sets only the primary line, while any other text
		// sets both lines to the same string.
		if(!context.getString(ResourceIds.StringRes2.loading_tips_primary).equals(c))
			loadingView.setSecondaryText(c);
	}

	@Override
	public void show() {
		if(context != null && context instanceof Activity){
			Activity activity = (Activity)context;
			// No window is attached for an Activity that is going away, and loading is not started
			// either.
			if(activity.isFinishing()){
				return;
			}
		}

		super.show();
        // Loading starts only after super.show has run, so it never runs for a dialog that was not
        // shown.
        loadingView.getLoadingPresenter().startLoading();
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (context != null && context instanceof Activity) {
				if (UserVipHelper.isFinishActivityOnBack()) {
					((Activity) context).finish();
				}
			}
			// The flag is reset on every back press, so the Activity is finished at most on the
			// first back press after the flag was set.
			UserVipHelper.setFinishActivityOnBack(false);
		}

		// The key still goes through the default dialog handling after the check above.
		return super.onKeyDown(keyCode, event);
	}




	public void setTraceCode(int traceCode) {
		this.traceCode = traceCode;

		// 取调用者的调用栈
		StackTraceElement[] es = new Throwable().getStackTrace();
		StringBuilder builder = new StringBuilder();
		if (null != es && es.length > 8) {
			builder.append(es[4]);
			builder.append("\n");

			builder.append(es[5]);
			builder.append("\n");

			builder.append(es[6]);
			builder.append("\n");

			builder.append(es[7]);
			builder.append("\n");

			builder.append(es[8]);
			builder.append("\n");
		}
		builder.toString();
	}
}
