package com.zaltatro.android.dlna1.adapter.item;

/**
 * Empty marker for the trailing spinner row, recognized only by its class.
 */
public class LoadingItem implements Item {
}
