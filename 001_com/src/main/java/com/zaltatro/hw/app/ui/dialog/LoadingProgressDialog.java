/*
 * Progress dialog that shows a CommonLoadingView layout in place of the stock progress content.
 * The layout is inflated once in the constructor and installed on each show.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.viper.R;

/**
 * Loading进度条
 */
public class LoadingProgressDialog extends ProgressDialog {
	private CommonLoadingView loadingView;
	View contentView;
	private Context context;

	public LoadingProgressDialog(Context context) {
		super(context, R.style.HWProgressDialogTheme);
		initView(context);
	}

	public void initView(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.hw_progress_dialog_layout, null);

		loadingView = (CommonLoadingView) contentView.findViewById(R.id.loading_view);
	}

	public void setLoadingText(String text) {
		loadingView.setPrimaryText(text);
		// The secondary line is set only when the text differs from the default primary loading
		// tip, so the default tip is not shown twice.
		if(!context.getString(R.string.loading_tips_primary).equals(text)) {
			loadingView.setSecondaryText(text);
		}
	}

	@Override
	public void show() {
		// Showing is skipped while the hosting activity is finishing.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return;
			}
		}
		super.show();
		// Set after super.show, so the custom layout replaces the content ProgressDialog installs
		// when it is created during show; the loading animation then starts.
		setContentView(contentView);
		loadingView.getLoadingPresenter().startLoading();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}


}
