/*
 * Callback that receives the previous and the new value after a change.
 */
package com.zaltatro.hw.app.support.observable;

public interface ChangeListener<T> {
    void onChanged(T oldValue, T newValue);
}
