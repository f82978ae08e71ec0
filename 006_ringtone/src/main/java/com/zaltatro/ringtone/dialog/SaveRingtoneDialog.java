/*
 * Name-entry dialog for saving a ringtone: it prefills and focuses the name field and raises the
 * keyboard after a delay. Button handling lives in SaveClickListener, which reads the
 * package-private activity, handler, nameEdit, inputMethodManager and isRingtone fields directly.
 */
package com.zaltatro.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zaltatro.moduleringtone.R;

public class SaveRingtoneDialog extends Dialog {
	Activity activity;
	Handler handler;
	private String defaultName;
	EditText nameEdit;
	private Button saveButton;
	private Button cancelButton;
	InputMethodManager inputMethodManager;
	boolean isRingtone=false;

	/**
	 * Initialized before the constructor body, so it exists when initViews attaches it to both
	 * buttons.
	 */
	private View.OnClickListener clickListener = new SaveClickListener(this);

	public SaveRingtoneDialog(Activity activity, Handler handler, String defaultName, boolean isRingtone) {
	    super(activity, R.style.dialogStyle);
		this.handler = handler;
		this.defaultName = defaultName;
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
		this.activity = activity;
		this.isRingtone = isRingtone;
		initViews();
	}

    private void initViews() {
		setContentView(R.layout.ring_savedialog);
		saveButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_ok);
		cancelButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_cancel);
		saveButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		nameEdit = (EditText) findViewById(R.id.search_view_mEditText);
		nameEdit.setText(defaultName);
		nameEdit.requestFocus();
		// 软键盘显示
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(nameEdit, 0);
			}
		}, 500);
		// Back or an outside touch closes the dialog without sending any message to the handler.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialoginterface) {
			};
		});

	}

}
