/*
 * Converts short, int and long values to big-endian byte arrays, most significant byte first, and
 * builds larger buffers by appending such values or raw bytes. Each append returns a new array
 * longer by one, two, four or eight bytes, or by the appended array's length, and leaves the input
 * array unchanged.
 */
package com.zaltatro.common.datacollect.helper;

import java.util.Arrays;

/**
 * byte[]类型转换，将基本类型转换成byte[]类型
 **/

public class ByteConverter {
    public static byte[] shortToBytes(short s) {
        byte[] shortBuf = new byte[2];
        for(int i = 0; i < 2; i++) {
            // The shift is 8 for the first byte and 0 for the second, so 0x1234 gives {0x12,
            // 0x34}. The mask keeps only the low eight bits, so a negative short such as -1 gives
            // {0xFF, 0xFF}.
            int offset = (shortBuf.length - 1 - i) * 8;
            shortBuf[i] = (byte)((s >>> offset) & 0xff);
        }
        return shortBuf;
    }
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value>>24) & 0xFF);
        src[1] = (byte) ((value>>16) & 0xFF);
        src[2] = (byte) ((value>>8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }
    public static byte[] longToBytes(long values) {
        byte[] buffer = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Shifting by (7 - i) << 3 moves from 56 at index 0 down to 0 at index 7, which puts
            // the highest byte first, the same order intToBytes uses.
            int offset = (7 - i) << 3;
            buffer[i] = (byte) ((values >> offset) & 0xff);
        }
        return buffer;
    }

    /**
     * 追加数据到byte[]的末尾,4个byte
     *
     * @return byte[]
     *
     */
    public static byte[] appendInt(byte[] bigBytes, int value) {
        byte[] smallBytes = intToBytes(value);
        // Arrays.copyOf copies the existing bytes into a longer zero-filled array, and arraycopy
        // then writes the new bytes over the zero tail. For example, {0x01} with value 2 becomes
        // {0x01, 0, 0, 0, 0x02}.
        byte[] allBytes = Arrays.copyOf(bigBytes,
                bigBytes.length + smallBytes.length);
        System.arraycopy(smallBytes, 0, allBytes, bigBytes.length,
                smallBytes.length);

        return allBytes;
    }
    public static byte[] appendLong(byte[] bigBytes, long value) {
        byte[] smallBytes = longToBytes(value);
        byte[] allBytes = Arrays.copyOf(bigBytes,
                bigBytes.length + smallBytes.length);
        System.arraycopy(smallBytes, 0, allBytes, bigBytes.length,
                smallBytes.length);

        return allBytes;
    }

    /**
     * 追加数据到byte[]的末尾，两个byte
     *
     * @return byte[]
     *
     */
    public static byte[] appendShort(byte[] bigBytes, short value) {
        byte[] smallBytes = shortToBytes(value);
        byte[] allBytes = Arrays.copyOf(bigBytes,
                bigBytes.length + smallBytes.length);
        System.arraycopy(smallBytes, 0, allBytes, bigBytes.length,
                smallBytes.length);

        return allBytes;
    }

    /**
     * 追加数据到byte[]的末尾。
     *
     * @return byte[]
     *
     */
    public static byte[] appendByte(byte[] bigBytes, byte value) {
        byte[] smallBytes = new byte[1];
        smallBytes[0] = value;
        byte[] allBytes = Arrays.copyOf(bigBytes,
                bigBytes.length + smallBytes.length);
        System.arraycopy(smallBytes, 0, allBytes, bigBytes.length,
                smallBytes.length);

        return allBytes;
    }

    /**
     * 追加数据到byte[]的末尾。
     *
     * @return byte[]
     *
     */
    public static byte[] appendBytes(byte[] bigBytes, byte[] smallBytes) {
        // An empty smallBytes gives a same-length copy of bigBytes.
        byte[] allBytes = Arrays.copyOf(bigBytes,
                bigBytes.length + smallBytes.length);
        System.arraycopy(smallBytes, 0, allBytes, bigBytes.length,
                smallBytes.length);
        return allBytes;
    }

}
