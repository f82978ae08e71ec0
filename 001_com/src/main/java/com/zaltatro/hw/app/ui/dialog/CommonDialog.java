/*
 * Builds a two-button dialog from a fixed layout. It hides the title bar, the cancel button or the
 * OK button when the matching string is null or empty, and always shows the close icon. titleText,
 * cancelButton, okButton and okListener come from ButtonDialog, and setButtonClickListener only
 * replaces okListener.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.viper.R;

/**
 * 显示一个常见的对话框。
 * 含有标题，内容文字，取消按钮，确定按钮。
 * 并且可以设置监听器。
 */
public class CommonDialog extends ButtonDialog {

	protected View titleBar = null;
	private TextView contentText;
	

	public CommonDialog(Context context, String title, String contentStr,
			String cancelButtonStr, String okButtonStr) {
		super(context);

		setContentView(R.layout.hw_common_dialog_layout);


		//设置标题
		titleBar = findViewById(R.id.common_dialog_title_bar);
		// TextUtils.isEmpty treats both null and an empty string as empty.
		if (TextUtils.isEmpty(title)) {
			titleBar.setVisibility(View.GONE);
		}else {
			titleBar.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}

		//设置内容文字
		contentText = (TextView) findViewById(R.id.common_dialog_content_text);
		contentText.setText(contentStr);
		
		//设置取消按钮
		if (TextUtils.isEmpty(cancelButtonStr)) {
			findViewById(R.id.common_dialog_button_divider_line).setVisibility(
					View.GONE);
			cancelButton.setVisibility(View.GONE);
		}else {
			findViewById(R.id.common_dialog_button_divider_line).setVisibility(
					View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(cancelButtonStr);
		}
		
		//设置确定按钮
		if (TextUtils.isEmpty(okButtonStr)) {
			findViewById(R.id.common_dialog_button_divider_line).setVisibility(
					View.GONE);
			okButton.setVisibility(View.GONE);
		}else {
			okButton.setVisibility(View.VISIBLE);
			okButton.setText(okButtonStr);
		}

		// Shown whatever labels were given.
		ImageView titleBarView = (ImageView) findViewById(R.id.common_dialog_title_close);
		titleBarView.setVisibility(View.VISIBLE);
	}

	public void setButtonClickListener(View.OnClickListener listener) {
		okListener = listener;
	}
}
