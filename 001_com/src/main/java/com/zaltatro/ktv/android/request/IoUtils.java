/*
 * Stream helpers for this package: one closes a resource and prints, rather than throws, any close
 * failure; the other reads a whole stream into a String.
 */
package com.zaltatro.ktv.android.request;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class IoUtils {
    /** Closes 'closeable', printing any exception thrown. Does nothing
     * if 'closeable' is null. */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
            	closeable.close();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    static String readStreamToString(InputStream is) {
        InputStreamReader reader = null;
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            // No charset is passed, so bytes are decoded with the platform default charset.
            reader = new InputStreamReader(is);
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } catch (IOException e) {
        	e.printStackTrace();
            // A read failure returns null rather than a partial string; the finally block still
            // closes the reader and the stream it wraps.
            return null;
        } finally {
            closeQuietly(reader);
        }
    }
}
