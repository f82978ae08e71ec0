package com.zaltatro.android.app.fanxing;

/**
 * Asks the live main page to show the tab with this tag ("live", "kugoumv", "SHORT_VIDEO",
 * "PROGRAM", ...); source tells where the request came from (e.g. a bubble click).
 */
public class ProgramEvent {
    public final String tag;
    public final String source;

    public ProgramEvent(String tag) {
        this(tag, null);
    }

    public ProgramEvent(String tag, String source) {
        this.tag = tag;
        this.source = source;
    }
}
