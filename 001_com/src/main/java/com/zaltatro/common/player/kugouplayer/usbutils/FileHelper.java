package com.zaltatro.common.player.kugouplayer.usbutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends text to one log file for the USB audio dumps; the folders are made on the first write.
 * Write failures are dropped, as a lost log line must not stop the USB work.
 */
public class FileHelper {

    private final File file;

    public FileHelper(String path) {
        this.file = new File(path);
    }

    public boolean deleteFile() {
        return file.delete();
    }

    public void write_buf(String text) {
        append(text);
    }

    public void write_line(String line) {
        append(line + "\n");
    }

    private void append(String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(text == null ? "null" : text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
