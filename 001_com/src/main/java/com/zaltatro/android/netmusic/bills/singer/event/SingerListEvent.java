package com.zaltatro.android.netmusic.bills.singer.event;

/** Event of the singer list page. */
public class SingerListEvent {
}
