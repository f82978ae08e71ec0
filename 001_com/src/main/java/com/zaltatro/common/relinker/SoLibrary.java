package com.zaltatro.common.relinker;

/**
 * Native libraries of the optional face-check (MegLive) module, each under the name that
 * System.loadLibrary takes (lib<name>.so on the device), as NativeLibName does for the app's own.
 */
public enum SoLibrary {
    LIB_BUCKET2_NEW("bucket2_new"),
    LIB_MEGVIIINNERUTILS_0_0_2("MegviiInnerUtils-0.0.2"),
    LIB_MEGACTIONFMPJNI("MegActionFmp-jni");

    private final String libName;

    SoLibrary(String libName) {
        this.libName = libName;
    }

    public String getLibName() {
        return libName;
    }
}
