/*
 * Generic base that holds one value given at construction and exposes it.
 */
package com.zaltatro.android.common.widget.songItem;

public abstract class ValueHolder<T> {
	protected T value;
	public ValueHolder(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
