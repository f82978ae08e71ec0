package com.zaltatro.common.utils;

import java.util.zip.CRC32;

/**
 * Frames the body of the binary user/download protocols: a 10-byte head (body length as 4 bytes,
 * CRC32 of the body as 4 bytes, 2 version bytes) before the body, big-endian as ByteUtil writes.
 */
public class PacketCodec {

    public static final int HEAD_LENGTH = 10;
    private static final short VERSION = 1;

    public static byte[] encode(byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(body, 0, body.length);
        byte[] packet = new byte[HEAD_LENGTH + body.length];
        System.arraycopy(ByteUtil.toBytes(body.length), 0, packet, 0, 4);
        System.arraycopy(ByteUtil.toBytes((int) crc.getValue()), 0, packet, 4, 4);
        System.arraycopy(ByteUtil.toBytes(VERSION), 0, packet, 8, 2);
        System.arraycopy(body, 0, packet, HEAD_LENGTH, body.length);
        return packet;
    }

    /** Copies the body of packet into body, which the caller sizes HEAD_LENGTH bytes shorter. */
    public static void decode(byte[] packet, byte[] body) {
        System.arraycopy(packet, HEAD_LENGTH, body, 0, body.length);
    }
}
