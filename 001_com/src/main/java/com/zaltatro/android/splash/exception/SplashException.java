package com.zaltatro.android.splash.exception;

/**
 * A checked exception that carries only a message. A cause can still be attached later with
 * initCause.
 */
public class SplashException extends Exception {
	/**
	 * Constructs a new splash exception with the specified detail message. The
	 * cause is not initialized, and may subsequently be initialized by a call
	 * to {@link #initCause}.
	 * 
	 * @param message
	 *            the detail message. The detail message is saved for later
	 *            retrieval by the {@link #getMessage()} method.
	 */
	public SplashException(String message) {
		super(message);
	}
}
