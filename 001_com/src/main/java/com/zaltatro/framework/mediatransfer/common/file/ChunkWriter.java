package com.zaltatro.framework.mediatransfer.common.file;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes a received file on its own thread, so that reading from the socket never waits for the disk. Chunks are
 * written in the order given; after finish() the writer drains its queue, closes the file and tells its listener.
 * The completion is kept: a caller that waits for the listener checks isComplete() first, under the lock that the
 * listener notifies, so that a wait starting after the completion returns at once.
 */
public class ChunkWriter implements Closeable {

    public interface CompleteListener {
        void onComplete();
    }

    private static final byte[] END = new byte[0];

    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
    private final OutputStream out;
    private volatile CompleteListener completeListener;
    private volatile IOException error;
    private volatile boolean complete;

    public ChunkWriter(File file) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(file));
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        }, "ChunkWriter");
        writer.start();
    }

    public void setCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    /** Queues a copy of length bytes of buffer from offset; fails once an earlier write has failed. */
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (error != null) {
            throw error;
        }
        if (length > 0) {
            byte[] chunk = new byte[length];
            System.arraycopy(buffer, offset, chunk, 0, length);
            queue.add(chunk);
        }
    }

    /** No more chunks follow: the writer finishes the file and then calls the listener. */
    public void finish() {
        queue.add(END);
    }

    /** Whether the file is finished and closed (the listener is called after this turns true). */
    public boolean isComplete() {
        return complete;
    }

    /** The error that kept the file from being written whole, or null; it is set before isComplete() turns true. */
    public IOException getError() {
        return error;
    }

    @Override
    public void close() {
        finish();
    }

    private void drain() {
        try {
            while (true) {
                byte[] chunk = queue.take();
                if (chunk == END) {
                    break;
                }
                if (error == null) {
                    try {
                        out.write(chunk);
                    } catch (IOException e) {
                        error = e;
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                if (error == null) {
                    error = e;
                }
            }
            complete = true;
            CompleteListener listener = completeListener;
            if (listener != null) {
                listener.onComplete();
            }
        }
    }
}
