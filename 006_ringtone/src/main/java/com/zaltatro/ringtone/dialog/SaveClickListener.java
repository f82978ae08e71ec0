/*
 * Handles the save dialog's buttons. OK with a non-empty name sends message 1 carrying the name to
 * the dialog's handler, queues a stats task chosen by isRingtone and dismisses; Cancel only
 * dismisses.
 */
package com.zaltatro.ringtone.dialog;

import com.zaltatro.common.utils.TaskExecutor;
import android.os.Message;
import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.util.ToastUtils;

class SaveClickListener implements View.OnClickListener {
	final SaveRingtoneDialog dialog;

	SaveClickListener(SaveRingtoneDialog dia) {
		dialog = dia;
	}

	public void handleClick(View v) {
		// Obtained for every click but sent only on a valid OK.
		Message msg = dialog.handler.obtainMessage();
		int id = v.getId();
		if (id == R.id.ringtone_common_dialog_btn_ok) {
			CharSequence fileName = dialog.nameEdit.getEditableText().toString();
			// An empty name shows a toast and returns early, keeping the dialog open and skipping
			// the final keyboard hide.
			if (fileName.length() <= 0) {
				ToastUtils.show(dialog.getContext(),
								dialog.getContext().getString(R.string.set_music_filename),
								0);
				return;
			} else {
			    msg.what = 1;
			    msg.obj = fileName;
			    dialog.handler.sendMessage(msg);
			    dialog.inputMethodManager.hideSoftInputFromWindow(dialog.nameEdit.getWindowToken(), 0);
			    if(dialog.isRingtone){
			    	TaskExecutor.getInstance().execute(new LocalRingtoneTask(this));
			    }else{
			    	TaskExecutor.getInstance().execute(new ModuleRingtoneTask(this));	
			    }
			    dialog.dismiss();
			}
		} else if (id == R.id.ringtone_common_dialog_btn_cancel) {
		    dialog.dismiss();
		}
		// Runs after Cancel and any other id; on a valid OK the keyboard is hidden a second time.
		dialog.inputMethodManager.hideSoftInputFromWindow(dialog.nameEdit.getWindowToken(), 0);
	}

	@Override
	public void onClick(View view) {
		try {
			DataCollector.getForeCollector().onClick(view);
		} catch (Throwable e) {}
		this.handleClick(view);
	}
}
