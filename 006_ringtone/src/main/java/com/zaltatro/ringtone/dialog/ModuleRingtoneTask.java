/*
 * Reports a finished ringtone-module creation through ClickStats with the save dialog's activity;
 * it differs from LocalRingtoneTask only in passing 8 instead of 4.
 */
package com.zaltatro.ringtone.dialog;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ringtone.protocol.ClickStats;

class ModuleRingtoneTask implements Runnable {
	final SaveClickListener listener;
	ModuleRingtoneTask(SaveClickListener save) {
		listener = save;
	}
	@Override
	public void run() {
		new ClickStats().report(listener.dialog.activity, 5, 2, 8, 0);
		if (DebugLog.isDebug)
			DebugLog.log("ringstat_ring", "铃声模块-完成制作铃声");
	}
}
