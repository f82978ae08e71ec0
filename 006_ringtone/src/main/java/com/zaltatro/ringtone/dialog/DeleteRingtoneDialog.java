/*
 * Confirmation dialog for deleting a ringtone. The constructor stores the item, its list position
 * and an in-use flag, then builds the views; OK passes position and ringtone to DeleteListener and
 * closes, and Cancel only closes.
 */
package com.zaltatro.ringtone.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.widget.CommonDialog;

public class DeleteRingtoneDialog extends CommonDialog {
	/**
	 * Must be a Ringtone, since setupViews casts it; when inUse is false it must also be non-null
	 * because its name is shown.
	 */
	private Object target;
	private int position;
	private boolean inUse;
	
	private TextView messageView;
	private TextView titleView;
	private Ringtone ringtone;
	
	private DeleteListener listener;
	
	public void setListener(DeleteListener listener) {
		this.listener = listener;
	}
	
	public DeleteRingtoneDialog(Context context, Object object, int position, boolean inUse) {
		super(context, R.style.dialogStyle);
		target = object;
		this.position = position;
		this.inUse = inUse;
		
		setupViews();
	}
	
	public void setupViews() {
		setContentView(R.layout.ring_upgrade_dialog);
		// Both buttons share clickListener, which is already assigned here because field
		// initializers run before the constructor body.
		setOkClickListener(clickListener);
		setCancelClickListener(clickListener);
		setOkText("确定");
		setCancelText(getContext().getString(R.string.later));
		setCanceledOnTouchOutside(false);
		
		messageView = (TextView) findViewById(R.id.mess);
		titleView = (TextView) findViewById(R.id.title_tx);
		
		ringtone = (Ringtone) target;
		String text = "";
		// An in-use ringtone gets a fixed warning instead of its name.
		if(inUse) {
			text = "删除当前正在使用的铃声，会导致系统铃音无效";
		} else {
			text = "删除彩铃：" + ringtone.getName();
		}
		titleView.setText("删除");
		messageView.setText(""+text);
	}
	
	public interface DeleteListener {
		public void onConfirm(int position, Ringtone ringtone);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void handleClick(View v) {
			int id = v.getId();
			if (id == R.id.ringtone_common_dialog_btn_ok) {
				// The listener is optional; without one OK just closes the dialog.
				if (listener != null) {
					listener.onConfirm(position, ringtone);
				}
				dismiss();
			} else if (id == R.id.ringtone_common_dialog_btn_cancel) {
				dismiss();
			}
		}

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getForeCollector().onClick(v);
			} catch (Throwable e) {}
			handleClick(v);
		}
	};

}
