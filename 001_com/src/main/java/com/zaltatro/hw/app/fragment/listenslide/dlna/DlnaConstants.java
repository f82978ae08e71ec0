/*
 * Defines two public static integer codes, 1 and 2, which any class can read or reassign.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna;

public abstract class DlnaConstants {

    public static int CODE_ONE=1;
    public static int  CODE_TWO=2;
}
