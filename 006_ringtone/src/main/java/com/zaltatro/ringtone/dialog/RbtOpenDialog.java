/*
 * Two-button dialog whose OK and Cancel views both forward to the caller's listener, which must
 * tell them apart by view id; the OK text is replaced with the open label.
 */
package com.zaltatro.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.moduleringtone.R;

public class RbtOpenDialog extends Dialog {

	private View.OnClickListener clickListener;

	public RbtOpenDialog(Context context,View.OnClickListener clickListener) {
		super(context, R.style.dialogStyle);
		// Stored before setupViews, which attaches it to both buttons.
		this.clickListener=clickListener;
		setupViews();
	}

	void setupViews() {
		setContentView(R.layout.ring_open_rbtdiy_dialog_layout);
		
		TextView cancel = (TextView) findViewById(R.id.ringtone_common_dialog_btn_cancel);
		TextView Ok = (TextView) findViewById(R.id.ringtone_common_dialog_btn_ok);
		Ok.setText(R.string.diy_sub_dialog_btn_open_text);
		cancel.setOnClickListener(clickListener);
		Ok.setOnClickListener(clickListener);
	}
}
