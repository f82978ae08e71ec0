package com.zaltatro.android.dlna1.adapter.item;

/**
 * Marker type for every entry the device adapter can show.
 */
public interface Item {
}
