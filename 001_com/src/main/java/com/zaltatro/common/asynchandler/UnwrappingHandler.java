/*
 * Handler on the target's looper that passes plain messages to AsyncHandlers.deliver, and unwraps
 * WrappedMessage payloads, sending them directly or via deliver as shouldDispatch says.
 */
package com.zaltatro.common.asynchandler;

import android.os.Handler;
import android.os.Message;

public class UnwrappingHandler extends Handler {
	
	private Handler target;

	public UnwrappingHandler(Handler handler) {
		super(handler.getLooper());
		target = handler;
	}

	@Override
	public void handleMessage(Message msg) {
		Object obj;
		if (msg.obj == null) {
			obj = null;
		} else {
			if (msg.obj instanceof WrappedMessage) {
				obj = msg.obj;
			} else {
				obj = null;
			}
		}
		if (obj == null) {
			AsyncHandlers.deliver(msg, target);
		} else {
			WrappedMessage wrappedMsg = (WrappedMessage) msg.obj;
			msg.obj = wrappedMsg.unwrap();
			if (wrappedMsg.shouldDispatch()) {
				target.handleMessage(msg);
			} else {
				AsyncHandlers.deliver(msg, target);
			}
			WrappedMessage.release(wrappedMsg);
		}
	}
	
	public void sendDelayed(int what, long delayed) {
		Message msg = obtainMessage(what);
		sendMessageDelayed(msg, delayed);
	}
	
	/**
	 * removeMessages clears only messages queued through this handler, and then the same what and
	 * the target are passed to AsyncHandlers.cancel with false.
	 */
	public void cancel(int what) {
		removeMessages(what);
		AsyncHandlers.cancel(what, target, false);
	}

}
