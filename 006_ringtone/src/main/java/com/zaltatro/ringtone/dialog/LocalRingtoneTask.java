/*
 * Reports a finished local ringtone creation through ClickStats with the save dialog's activity,
 * and logs it when debug logging is on.
 */
package com.zaltatro.ringtone.dialog;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ringtone.protocol.ClickStats;

class LocalRingtoneTask implements Runnable {
	final SaveClickListener listener;
	LocalRingtoneTask(SaveClickListener save) {
		listener = save;
	}
	@Override
	public void run() {
		new ClickStats().report(listener.dialog.activity, 5, 2, 4, 0);
		if (DebugLog.isDebug)
			DebugLog.log("ringstat_ring", "本地-完成制作铃声");
	}
}
