package com.zaltatro.fm.setting;

/** The FM stream qualities the user can choose, as FmSettings stores them. */
public final class StreamQuality {

    public static final String LOW = "low";
    public static final String HIGH = "high";
    /** High quality on Wi-Fi, low otherwise. */
    public static final String AUTO = "auto";

    private StreamQuality() {
    }
}
