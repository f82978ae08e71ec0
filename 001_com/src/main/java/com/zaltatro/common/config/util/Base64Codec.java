/*
 * Decodes standard Base64 text into bytes. decode reads four characters per step, packs their
 * 6-bit values from decodeChar into 24 bits, and writes up to three bytes.
 */
package com.zaltatro.common.config.util;

import sdkinit.SdkInitializer2;

import sdk.SdkMark;

@SdkMark(code = 618)
public class Base64Codec {

    static {
        SdkInitializer2.init();
    }

    public static byte[] decode(String s) {
        // The input must be non-empty and a multiple of four characters long, because each step
        // reads four characters.
        int padding = 0;
        int i = s.length() - 1;
        while (s.charAt(i) == '=') {
            padding++;
            i--;
        }
        // Size example: eight characters ending in '==' give 8*6/8-2 = 4 bytes. The second group
        // then writes only index 3 before the bounds check stops it.
        byte[] buf = new byte[(((s.length() * 6) / 8) - padding)];
        int j = 0;
        int i2 = 0;
        while (i2 < s.length()) {
            int ch0 = decodeChar(s.charAt(i2));
            int i3 = i2 + 1;
            int ch1 = decodeChar(s.charAt(i3));
            int i4 = i3 + 1;
            int ch2 = decodeChar(s.charAt(i4));
            int i5 = i4 + 1;
            int ch3 = decodeChar(s.charAt(i5));
            int bits = (ch0 << 18) + (ch1 << 12) + (ch2 << 6) + ch3;
            for (int j2 = 0; j2 < 3; j2++) {
                if (j + j2 >= buf.length) {
                    break;
                }
                buf[j + j2] = (byte) ((bits >> ((2 - j2) * 8)) & 255);
            }
            j += 3;
            i2 = i5 + 1;
        }
        return buf;
    }

    /**
     * Maps the alphabet to 0-63. '=' becomes 0 so padding adds no bits, and any other character
     * gives -1.
     */
    protected static int decodeChar(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A';
        }
        if (ch >= 'a' && ch <= 'z') {
            return ((ch - 'a') + 26) - 0;
        }
        if (ch >= '0' && ch <= '9') {
            return ((ch - '0') + 52) - 0;
        }
        if (ch == '+') {
            return 62;
        }
        if (ch == '/') {
            return 63;
        }
        if (ch == '=') {
            return 0;
        }
        return -1;
    }
}
