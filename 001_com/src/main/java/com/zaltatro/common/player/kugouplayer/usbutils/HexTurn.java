package com.zaltatro.common.player.kugouplayer.usbutils;

/**
 * Byte and number formatting for the USB descriptor dumps: two upper-case hex digits per byte,
 * unsigned byte values, and space-separated byte strings.
 */
public class HexTurn {

    /**
     * Two hex digits for one byte, high digit first. Two calls in a row, high byte first, print a
     * 16-bit field.
     */
    public static String Byte_TrunToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /**
     * The byte read as unsigned, 0 to 255.
     */
    public static int Byte_TrunToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Upper-case hex of a non-negative value, at least two digits.
     */
    public static String Int_TrunToHex(int value) {
        return String.format("%02X", value);
    }

    /**
     * Every byte as two hex digits followed by a space; null gives an empty string.
     */
    public static String printfBs(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            sb.append(Byte_TrunToHex(b)).append(' ');
        }
        return sb.toString();
    }
}
