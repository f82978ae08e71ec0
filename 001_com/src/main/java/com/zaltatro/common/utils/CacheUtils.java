package com.zaltatro.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.fanxing.clipboard.ClipboardPermissionDialog;
import com.tencent.qmethod.pandoraex.monitor.ClipboardMonitor;

/**
 * The system clipboard: copying text to it, and reading its text as far as the user allows it.
 * A read asks with ClipboardPermissionDialog unless the user chose there to be asked no more
 * (clipboard state 4: always allowed, 2: always refused).
 */
public class CacheUtils {

    /** The user's answer in the clipboard permission dialog; an accept carries the clipboard text. */
    public interface Callback {
        void onAccept(String value);

        void onDeny();
    }

    /** The outcome of a clipboard read. */
    public interface ClipboardCallback {
        void onReadSuccess(String value);

        void onReadFailed();
    }

    public static void copyToClipboard(Context context, String text) {
        copyToClipboard(context, null, text);
    }

    /** Puts the text on the clipboard as plain text under the label (none when null). */
    public static void copyToClipboard(Context context, String label, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipboardMonitor.setPrimaryClip(clipboard, ClipData.newPlainText(label, text));
        }
    }

    /** The clipboard's text, or the default when it holds none. */
    public static String getValue(Context context, String defaultValue) {
        ClipboardManager clipboard = context == null ? null
                : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return defaultValue;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? defaultValue : text.toString();
    }

    /** Reads the clipboard's text if the user allows it, asking first unless told not to ask again. */
    public static void readClipboard(Context context, final ClipboardCallback callback) {
        int state = CommonSettingPrefs.getInstance().getCheckClipboardState();
        if (state == 4) {
            callback.onReadSuccess(getValue(context, ""));
            return;
        }
        if (state == 2) {
            callback.onReadFailed();
            return;
        }
        new ClipboardPermissionDialog(context, new Callback() {
            @Override
            public void onAccept(String value) {
                callback.onReadSuccess(value);
            }

            @Override
            public void onDeny() {
                callback.onReadFailed();
            }
        }).show();
    }
}
