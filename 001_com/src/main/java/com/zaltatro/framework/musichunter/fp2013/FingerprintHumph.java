package com.zaltatro.framework.musichunter.fp2013;

public class FingerprintHumph {

    /**
     * The humming fingerprint calls of the native library, loaded by Fingerprint2013. Without the
     * library they throw UnsatisfiedLinkError.
     */
    public native long fingerprintInit();
    public native int[] fingerprintHumph(long instance, byte[] uuid, byte[] values, boolean overwrite);
    public native void fingerprintFree(long instance);

}
