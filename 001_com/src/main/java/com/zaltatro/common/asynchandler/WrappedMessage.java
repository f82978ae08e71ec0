package com.zaltatro.common.asynchandler;

/**
 * A message payload that tells the wrapping handler whether to run it at once on the target
 * (shouldDispatch) or to queue it on the target. The handler releases it once the target has the
 * content.
 */
public class WrappedMessage {

	private Object obj;
	private boolean dispatch;

	public WrappedMessage(Object obj, boolean dispatch) {
		this.obj = obj;
		this.dispatch = dispatch;
	}

	public Object unwrap() {
		return obj;
	}

	public boolean shouldDispatch() {
		return dispatch;
	}

	/** Drops the content, so a released wrapper no longer holds it. */
	public static void release(WrappedMessage wrapped) {
		wrapped.obj = null;
		wrapped.dispatch = false;
	}
}
