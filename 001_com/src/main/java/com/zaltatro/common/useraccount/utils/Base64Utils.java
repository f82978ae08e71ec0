package com.zaltatro.common.useraccount.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 text (no line breaks) of bytes or of a string's UTF-8 bytes, and back.
 */
public class Base64Utils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String text) {
        return text == null ? null : encode(text.getBytes(UTF_8));
    }

    /** Null for null text; throws IllegalArgumentException for text that is not base64. */
    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }
}
