/*
 * Handler on the target's looper that unwraps WrappedMessage payloads before passing them on,
 * while plain messages go straight to the target's handleMessage.
 */
package com.zaltatro.common.asynchandler;

import android.os.Handler;
import android.os.Message;

public class DelegatingHandler extends Handler {
	
	private Handler target;

	public DelegatingHandler(Handler handler) {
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
			target.handleMessage(msg);
		} else {
			// The target sees the inner payload. The wrapper's shouldDispatch picks a direct call
			// or AsyncHandlers.deliver, and the wrapper is released only after that returns.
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

}
