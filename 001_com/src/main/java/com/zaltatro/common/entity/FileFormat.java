package com.zaltatro.common.entity;

import android.text.TextUtils;

/**
 * The container format of a video file, read from its extension. MV downloads are saved as mp4
 * (FileDownloadJob.resolveExtension for file types 8 and 10); 3gp is the other video format the
 * app opens. Anything else is UNKNOWN.
 */
public enum FileFormat {
    UNKNOWN(""),
    MP4("mp4"),
    THREE_GP("3gp");

    private final String extension;

    FileFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    /** The format of an extension given with or without its dot, in any case. */
    public static FileFormat fromExtension(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return UNKNOWN;
        }
        String value = ext.startsWith(".") ? ext.substring(1) : ext;
        for (FileFormat format : values()) {
            if (format != UNKNOWN && format.extension.equalsIgnoreCase(value)) {
                return format;
            }
        }
        return UNKNOWN;
    }
}
