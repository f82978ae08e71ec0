/*
 * Result with no content, shared through the single EMPTY instance.
 */
package com.zaltatro.hw.app.support.observable.result;

public class Empty implements Result {
    public final static Result EMPTY = new Empty();
    private Empty() {
    }
}
