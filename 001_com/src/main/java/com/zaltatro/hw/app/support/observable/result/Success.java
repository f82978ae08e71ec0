/*
 * Result that carries the value produced by a successful operation.
 */
package com.zaltatro.hw.app.support.observable.result;

public class Success<T> implements Result {
    private final T value;

    public Success(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
