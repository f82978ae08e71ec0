/*
 * An Android Handler that holds its MessageListener only through a weak reference, so queued or
 * delayed messages do not keep the listener reachable. Once the listener has been collected, each
 * message is dropped and only a debug log is written.
 */
package com.zaltatro.framework.weakref;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;

public class StaticHandler extends Handler {

	public interface MessageListener{
		public void onMessage(Message msg);
	}

	private WeakReference<MessageListener> listener;

	/**
	 * The caller has to keep a strong reference to the listener elsewhere, or it can be collected
	 * and messages will stop being delivered.
	 */
	public StaticHandler(Looper looper, MessageListener staticOnClickListener) {
		super(looper);
		this.listener = new WeakReference<MessageListener>(staticOnClickListener);
	}

	@Override
	public void handleMessage(Message msg) {
		MessageListener messageListener = listener.get();
		if (messageListener != null) {
			messageListener.onMessage(msg);
		} else {
			if (DebugLog.isDebug) {
				DebugLog.e("StaticOnClickListener", "staticOnClickListener is null");
			}
		}

	}

}
