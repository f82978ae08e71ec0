/*
 * Shows the ringtone_open_color_success layout in dialogStyle; its openColorConfirm text is the
 * one wired control and closes the dialog after the click is reported.
 */
package com.zaltatro.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.moduleringtone.R;

public class ColorSuccessDialog extends Dialog {
	public ColorSuccessDialog(Context context) {
		super(context, R.style.dialogStyle);
		setContentView(R.layout.ringtone_open_color_success);
		bindViews();
	}

	public void bindViews() {
		TextView text =  (TextView) findViewById(R.id.openColorConfirm);
		text.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
				dismiss();
			}

			@Override
			public void onClick(View v) {
				// Reporting is wrapped so that any Throwable from the collector cannot stop the
				// dialog from closing.
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {}
				handleClick(v);
			}
		});
	}
}
