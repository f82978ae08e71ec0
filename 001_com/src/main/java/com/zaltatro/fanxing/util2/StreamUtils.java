/*
 * Closes streams while ignoring failures, and reads a whole InputStream into a String.
 */
package com.zaltatro.fanxing.util2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class StreamUtils {
    /**
     * Catches Throwable, so even runtime errors from close are hidden.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable e) {
            //noop
        }
    }

    /**
     * Decodes with the platform default charset in 1024-char chunks and returns null on
     * IOException; closing the reader in finally also closes the caller's stream.
     */
    public static String readToString(InputStream in) {
        InputStreamReader reader = null;
        try {
            final int cap = 1024;
            final StringWriter w = new StringWriter();
            final char[] buffer = new char[cap];
            reader = new InputStreamReader(in);
            int n = 0;
            while ((n = reader.read(buffer)) != -1) {
                w.write(buffer, 0, n);
            }
            final String result = w.toString();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }
    }
}
