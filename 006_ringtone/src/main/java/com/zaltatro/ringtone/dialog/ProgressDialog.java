/*
 * Non-cancellable progress dialog showing a bar, a percent label and a value-over-max label;
 * neither back nor an outside touch closes it, so callers must dismiss it.
 */
package com.zaltatro.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.moduleringtone.R;

/**
 * 进度条
 */
public class ProgressDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView progressText;
	private TextView secondaryText;
	
	public ProgressDialog(Context context) {
		super(context, R.style.dialogStyle);
		initViews();
	}
	
	private void initViews() {
		setContentView(R.layout.ring_readfile);
		progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		progressText = (TextView) findViewById(R.id.Progress);
		secondaryText = (TextView) findViewById(R.id.SecondaryProgress);
		
		setCanceledOnTouchOutside(false);
		setProgress(0);
		
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming every back key event keeps the dialog open.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * 设置进度
	 */
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		// The percent label shows the raw value, so it matches the bar only when max is 100; with
		// max 200, setProgress(50) shows 50% and 50/200.
		progressText.setText(progress + "%");
		secondaryText.setText(progress + "/" + progressBar.getMax());
	}
	
	public long getMaxProgress() {
		return progressBar.getMax();
	}
}
