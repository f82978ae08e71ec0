package com.jcraft.jzlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Compresses and inflates whole byte arrays in the zlib format. Level -1 is the default level.
 * A stream that cannot be read fails with an IllegalArgumentException.
 */
public class DataZipUtil {

    public static byte[] zip(byte[] data, int level) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DeflaterOutputStream zos = new DeflaterOutputStream(out, new Deflater(level));
            zos.write(data, 0, data.length);
            zos.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] unZip(byte[] data) {
        try {
            InflaterInputStream zis = new InflaterInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = zis.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
            zis.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
