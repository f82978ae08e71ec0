/*
 * Loads the zbar native library through NativeLibLoader and exposes a native decode over raw image
 * bytes. Success is cached in a static flag, so later calls return at once. A failed load leaves
 * the flag false and is retried on the next call. decode needs a successful load first.
 */
package com.zbar.lib;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.relinker.NativeLibLoader;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.utils.DebugLog;

public class ZbarManager {
    private static boolean loaded;

    public static boolean tryLoadLibrary() {
        if (loaded) {
            return loaded;
        }
        if (!loaded) {
            try {
                NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_ZBAR);
                loaded = true;
                if (DebugLog.enabled) {
                    DebugLog.log("tester_zbar", "loadSuccess");
                }
            } catch (UnsatisfiedLinkError e) {
                loaded = false;
                if (DebugLog.enabled) {
                    DebugLog.log("tester_zbar", "UnsatisfiedLinkError");
                }
            } catch (Exception e) {
                loaded = false;
                if (DebugLog.enabled) {
                    DebugLog.log("tester_zbar", "Exception");
                }
            }
        }
        return loaded;
    }

    public native String decode(byte[] data, int width, int height, boolean crop, int cropX, int cropY, int cropWidth, int cropHeight);
}
