/*
 * Rx error action. call casts its argument to Throwable and, while logErrors is true (the
 * default), calls StorageUtils.showLoadDexError.
 */
package com.zaltatro.ktv.delegate;

import com.zaltatro.common.diagnostic.StorageUtils;

import rx.functions.Action1;

public class ErrorReporter implements Action1 {
	private boolean logErrors = true;

	@Override
	public void call(Object throwable) {
		handleError((Throwable) throwable);
	}

	public ErrorReporter() {

	}

	public ErrorReporter(boolean logErrors) {
		this.logErrors = logErrors;
	}

	public void handleError(final Throwable throwable) {
		if (logErrors) {
			StorageUtils.showLoadDexError();
		}
	}

}
