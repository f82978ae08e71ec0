package com.zaltatro.android.share.countersign.event;

/**
 * The countersign share is done or given up: its screen closes.
 */
public class CounterSignCloseEvent {
}
