package com.tencent.qmethod.pandoraex.monitor;

import android.content.ClipData;
import android.content.ClipboardManager;

/**
 * Clipboard writes go through here so that they pass one place; each hands on to the Android
 * call it names.
 */
public class ClipboardMonitor {

    @SuppressWarnings("deprecation")
    public static void setText(ClipboardManager clipboard, CharSequence text) {
        clipboard.setText(text);
    }

    public static void setPrimaryClip(ClipboardManager clipboard, ClipData clip) {
        clipboard.setPrimaryClip(clip);
    }
}
