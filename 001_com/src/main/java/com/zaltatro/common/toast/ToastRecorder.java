/*
 * Keeps a static queue of toast records and formats them for diagnostics. dumpRecords always
 * reports the current time and the queue size. It lists the records matching a toast id only when
 * the id is non-zero and the call is on the main thread.
 */
package com.zaltatro.common.toast;

import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public class ToastRecorder {

	private static class ToastRecord {
		private int toastId;
		private long timestamp;
		private String texts;
		private String detail;
		
		@Override
		public String toString() {
			return getClass().getName() + "{" + Integer.toHexString(toastId) + "}" + " timestamp:" + timestamp + " texts:" + texts + "\n" + detail;
		}
	}
	
	private static Queue<ToastRecord> records = new LinkedList<ToastRecord>();
	
	public static String dumpRecords(int toastId) {
		StringBuilder builder = new StringBuilder();
		builder.append("\ntimestamp:" + System.currentTimeMillis() + " record size:" + records.size());
		if (toastId != 0 && Looper.myLooper() == Looper.getMainLooper()) {
			for (ToastRecord record : records) {
				if (record.toastId == toastId) {
					builder.append("\n" + record);
				}
			}
		}
		return builder.toString();
	}
}
