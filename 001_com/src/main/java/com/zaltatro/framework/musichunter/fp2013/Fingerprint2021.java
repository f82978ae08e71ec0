/*
 * Declares four native fingerprint entry points and loads the JNI library that must back them;
 * calling any native method before isLibraryLoaded returns true throws UnsatisfiedLinkError.
 */
package com.zaltatro.framework.musichunter.fp2013;

public class Fingerprint2021 {
    
    public native long fingerprintInit(int duration);
    public native void fingerprintFree(long instance);
    public native int[] fingerprintGet(long instance, byte[] samples, byte[] buffer);
    public native int[] fingerprintFlush(long instance, byte[] remained);
    
    /**
     * Load fingerprint library.
     * @return true, if fingerprint library is loaded successfully. This method
     * never cause program crash.
     */
    public static boolean loadCoverLibrary() {
        try {
            System.loadLibrary("kugouplayer_covercqt");
            return true;
        } catch (Exception | UnsatisfiedLinkError e) {
            return false;
        }
    }
    
    /**
     * Caches only success: a failed load leaves it false, so the next isLibraryLoaded call tries
     * loading again.
     */
    private static boolean libraryLoaded;
    
    public static boolean isLibraryLoaded() {
        if (!libraryLoaded) {
            libraryLoaded = loadCoverLibrary();
        }
        return libraryLoaded;
    }
    
}
