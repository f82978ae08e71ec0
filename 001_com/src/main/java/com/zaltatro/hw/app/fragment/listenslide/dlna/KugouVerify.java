/*
 * Loads a native library when the class initialises and declares one native method that maps four
 * byte arrays to a byte array.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna;

public class KugouVerify {
    static {
        System.loadLibrary("KugouDlnaVerify");
    }
    public static native byte[] androiddec(byte[] input, byte[] key, byte[] iv, byte[] extra);
}
