/*
 * Result that keeps the throwable that caused an operation to fail.
 */
package com.zaltatro.hw.app.support.observable.result;

public class Failure implements Result {
    private final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }
}
