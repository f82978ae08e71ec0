/*
 * Holds one value and calls every registered listener synchronously, in registration order, with
 * the old and new value on each change. setValue skips notification when the same reference is set
 * again, while forceSetValue always notifies.
 */
package com.zaltatro.hw.app.support.observable;

import java.util.ArrayList;
import java.util.List;

public class ObservableValue<T> {

    private final List<ChangeListener<T>> listeners = new ArrayList<>();

    private T value;

    public ObservableValue() {
    }

    public void addListener(ChangeListener<T> listener) {
        // Listeners already present, compared by equals, are ignored, so each one is notified
        // once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(ChangeListener<T> listener) {
        listeners.remove(listener);
    }

    public T getValue() {
        return this.value;
    }

    public void setValue(T value) {
        // Reference comparison: an equal but distinct object still counts as a change and notifies
        // listeners.
        if (this.value == value) {
            return;
        }
        T oldValue = this.value;
        this.value = value;
        notifyListeners(oldValue, value);
    }

    public void forceSetValue(T value) {
        T oldValue = this.value;
        this.value = value;
        notifyListeners(oldValue, value);
    }

    private void notifyListeners(T oldValue, T newValue) {
        for (ChangeListener<T> changeListener : listeners) {
            changeListener.onChanged(oldValue, newValue);
        }
    }
}
