package com.zaltatro.android.app.file.entity;

/**
 * The file store's answer to a finished upload: data names the stored file (its
 * "x-bss-filename"); without data, error_code tells why the upload failed.
 */
public class CompleteResult {

    public Data data;
    public int error_code;

    public static class Data {
        public String xbssfilename;
    }
}
