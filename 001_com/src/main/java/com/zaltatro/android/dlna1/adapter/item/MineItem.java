package com.zaltatro.android.dlna1.adapter.item;

/**
 * Empty marker for the row that stands for this phone, matched by class alone.
 */
public class MineItem implements Item {
}
