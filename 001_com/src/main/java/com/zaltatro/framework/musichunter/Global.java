package com.zaltatro.framework.musichunter;

import android.content.Context;

/**
 * The recogniser's process-wide state: the switches that SwitchConfigTask fetches, the area code
 * that AreaCodeTask fetches and the requests send, and the app context once the hunter holds one.
 */
class Global {

    /** Null until the hunter is set up; MusicHunterUtils then falls back to its own ids. */
    static volatile Context mc;

    /** The area code, as the server last answered it; sent with each stop request. */
    static volatile String areaCode;

    /** Whether the server supports the cover (fc) recognition. */
    static volatile boolean enableFc;

    /** Whether the server supports the second-level library. */
    static volatile boolean enableSecondLevel;
}
