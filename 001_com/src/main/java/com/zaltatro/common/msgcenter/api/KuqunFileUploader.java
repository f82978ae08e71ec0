/*
 * Uploader for one feature's files: it reads its URL from a fixed config key, sends no type
 * parameter, and rewrites a "jpeg" extension in any letter case to "jpg", so "JPEG" becomes "jpg"
 * and "Png" stays "Png".
 */
package com.zaltatro.common.msgcenter.api;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

import java.io.File;

public class KuqunFileUploader extends BaseFileUploader {

    public KuqunFileUploader(int connectTimeout, int readTimeout) {
        super(connectTimeout, readTimeout);
    }

    @Override
    public ConfigKey getUrlConfigKey() {
        return ListenConfigKeys.commonImstoreUrlStreamUpload;
    }

    @Override
    public String getUrlConfigName() {
        return "kuqun_upload_file_url";
    }

    @Override
    public String getFileType() {
        // An empty type makes the base class omit the type parameter.
        return "";
    }

    @Override
    protected String getFileExtension(File file) {
        return normalizeExtension(super.getFileExtension(file));
    }

    private static String normalizeExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return extension;
        }

        if (extension.toLowerCase().equals("jpeg")) {
            return "jpg";
        }

        return extension;
    }

}
