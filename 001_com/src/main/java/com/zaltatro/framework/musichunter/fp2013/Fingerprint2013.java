package com.zaltatro.framework.musichunter.fp2013;

public class Fingerprint2013 {

    /**
     * The song-recognition (xiaokong) fingerprint calls and the resampler of the native library.
     * They need the library loaded first; without it they throw UnsatisfiedLinkError.
     */
    public native long queryFingerprintXiaokongInitIntime();
    public native void queryFingerprintSetVersion(long instance, int version);
    public native int[] queryFingerprintXiaokong(long instance, byte[] uuid, byte[] values, boolean overwrite);
    public native void queryFingerprintXiaokongFree(long instance);
    public native int resample(int inRate, int channels, byte[] in, int outRate, byte[] out);

    /**
     * Load fingerprint library.
     * @return true, if fingerprint library is loaded successfully. This method
     * never cause program crash.
     */
    public static boolean loadLibrary() {
        try {
            System.loadLibrary("fingerprint2013");
            return true;
        } catch (Exception | UnsatisfiedLinkError e) {
            return false;
        }
    }

    private static boolean libraryLoaded;

    /**
     * Only success is cached: after a failed load, every call tries loading again until one
     * succeeds.
     */
    public static boolean isLibraryLoaded() {
        if (!libraryLoaded) {
            libraryLoaded = loadLibrary();
        }
        return libraryLoaded;
    }

}
