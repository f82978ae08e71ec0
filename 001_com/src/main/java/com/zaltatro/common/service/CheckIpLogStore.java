/*
 * Stores a single flag byte in the app-private file CheckIPLog and reads it back. writeFlag
 * replaces the file's contents on each call, and readFlag reports 1 until a flag has been written.
 */
package com.zaltatro.common.service;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CheckIpLogStore {
    private Context context;

    public CheckIpLogStore(final Context context) {
        this.context = context;
    }

    /**
     * Writes one byte, 1 for true and 0 for false. MODE_PRIVATE truncates the file, so only the
     * latest call's byte remains. Errors are printed and dropped.
     */
    public void writeFlag(final boolean alreadyExecute) {
        FileOutputStream out = null;
        try {
            try {
                out = this.context.openFileOutput("CheckIPLog", Context.MODE_PRIVATE);
                if (alreadyExecute) {
                    out.write(1);
                } else {
                    out.write(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public int readFlag() {
        FileInputStream in = null;
        // This default is returned when the file is missing or opening fails. After
        // writeFlag(false) the result is 0, and an empty file gives -1 from read().
        int flag = 1;
        try {
            try {
                if (this.context.getFileStreamPath("CheckIPLog").exists()) {
                    in = this.context.openFileInput("CheckIPLog");
                    flag = in.read();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return flag;
    }
}
