/*
 * Abstract MultiItemTypeAdapter subtype that adds no members of its own.
 */
package com.zaltatro.ktv.android.common.adapter.recyclerview;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
}
