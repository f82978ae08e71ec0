package com.zaltatro.common.relinker;

/**
 * The app's native libraries, each under the name that System.loadLibrary takes (lib<name>.so
 * on the device); reports name each library and its version by that name.
 */
public enum NativeLibName {
    LIB_ENCRYPT2("encrypt2"),
    LIB_FDK_AAC("fdk-aac"),
    LIB_FFMPEG("ffmpeg"),
    LIB_KGUO("kguo"),
    LIB_KUGOUPLAYER("kugouplayer"),
    LIB_LENCRYPTION("lencryption"),
    LIB_OPENCORE_AMRNB("opencore-amrnb"),
    LIB_OPENCORE_AMRWB("opencore-amrwb"),
    LIB_RTMP("rtmp"),
    LIB_USB_HW_LIB("usbhwlib"),
    LIB_VIPER4ANDROID("viper4android"),
    LIB_ZBAR("zbar");

    private final String libName;

    NativeLibName(String libName) {
        this.libName = libName;
    }

    public String getLibName() {
        return libName;
    }
}
