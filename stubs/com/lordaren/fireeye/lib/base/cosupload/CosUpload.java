// Stand-in for the fire-eye library's object-storage upload: the storage service can't be had, so no file is sent.
package com.lordaren.fireeye.lib.base.cosupload;

import java.io.File;

public final class CosUpload {
    private CosUpload() {
    }

    /** Answers at once that the file was not uploaded. */
    public static void upload(File file, BizDomain bizDomain, String reportUuid, UploadListener listener) {
        if (listener != null) {
            listener.onResponse(new UploadResponse(false, "no object storage: " + bizDomain + " " + file.getName()));
        }
    }

    public interface UploadListener {
        void onResponse(UploadResponse response);
    }

    public static final class UploadResponse {
        private final boolean success;
        private final String message;

        public UploadResponse(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public String toString() {
            return "UploadResponse{success=" + success + ", message=" + message + "}";
        }
    }
}
