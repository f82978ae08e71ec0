// Stand-in for Walle's channel reader (com.meituan.android.walle:library), which no registry here serves: only what
// this app calls. It reads the channel values that Walle's packaging step writes into the APK's signing block.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {

    /** The id of the signing-block pair that holds the channel values as a JSON object. */
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        String channel = get(context, CHANNEL_KEY);
        return channel == null ? defaultChannel : channel;
    }

    /** The value under key in the APK's channel block; null when the APK has no such block or key. */
    public static String get(Context context, String key) {
        JSONObject values = readValues(context.getApplicationInfo().sourceDir);
        return values == null || !values.has(key) ? null : values.optString(key);
    }

    private static JSONObject readValues(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            // End of central directory record: its last 22 bytes when the archive has no comment.
            long length = apk.length();
            if (length < 22) {
                return null;
            }
            ByteBuffer eocd = read(apk, length - 22, 22);
            if (eocd.getInt(0) != 0x06054b50) {
                return null;
            }
            long centralDirOffset = eocd.getInt(16) & 0xffffffffL;
            // The signing block ends right before the central directory with its size and magic.
            ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
            String magic = new String(footer.array(), 8, 16, StandardCharsets.US_ASCII);
            if (!"APK Sig Block 42".equals(magic)) {
                return null;
            }
            // The size counts all but its own leading copy; the id-value pairs follow that copy.
            long blockSize = footer.getLong(0);
            ByteBuffer pairs = read(apk, centralDirOffset - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                int id = pairs.getInt();
                int valueLength = (int) (pairLength - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8));
                }
                pairs.position(pairs.position() + valueLength);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws java.io.IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
