package com.zaltatro.android.app.flexowebview.request;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart request body that tells its listener how many bytes have been written so far, so
 * that an upload can show its progress.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    /** Told the count of bytes written after each write. */
    public interface ProgressListener {
        void onProgress(double transferred);
    }

    private final ProgressListener listener;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            notifyProgress();
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            notifyProgress();
        }

        private void notifyProgress() {
            if (listener != null) {
                listener.onProgress(transferred);
            }
        }
    }
}
