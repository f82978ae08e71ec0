package com.zaltatro.android.app.fanxing.spv.cache;

/**
 * The cached video lists changed: their adapters redraw.
 */
public class AdapterRefreshEvent {
}
