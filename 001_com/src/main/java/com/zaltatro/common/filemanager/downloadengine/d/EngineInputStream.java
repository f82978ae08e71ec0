/*
 * Reads bytes from a stream handle served by an Engine. The read offset is tracked here and passed
 * to readStream on every call. close gives the handle back through releaseStream and zeroes it, so
 * later single-byte reads return -1 and array reads throw.
 */
package com.zaltatro.common.filemanager.downloadengine.d;

import com.zaltatro.common.filemanager.downloadengine.Engine;

import java.io.IOException;
import java.io.InputStream;

/**
 * Engine Input Stream
 *
 */
public class EngineInputStream extends InputStream {
	private long streamHandle;
	private long position;
	private Engine engine;

	public EngineInputStream(long handle, Engine engine) {
		streamHandle = handle;
		this.engine = engine;
	}

	@Override
	public int read() throws IOException {
		if (streamHandle == 0)
			return -1;

		byte[] buf = new byte[1];
		// readStream returns the count read: 1 gives the byte as 0 to 255, 0 means end, and any
		// other value throws.
		int len = engine.readStream(streamHandle, position, buf);
		if (len == 1) {
			position++;
			return buf[0] & 0xFF;
		} else if (len != 0)
			throw new IOException("stream closed or failed");

		// eof
		return -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (streamHandle == 0)
			throw new IOException("stream invalid or closed");
		if (buffer == null || buffer.length == 0)
			return 0;

		// Reads up to length bytes into a scratch array, then copies them to buffer at offset; a
		// count of zero is returned as -1.
		byte[] block = new byte[length];
		int len = engine.readStream(streamHandle, position, block);
		if (len < 0)
			throw new IOException("stream closed or failed");
		if (len > 0) {
			position += len;
			for (int i = 0; i < len; i++) {
				buffer[offset + i] = block[i];
			}
		} else {
			len = -1;
		}
		return len;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		if (byteCount <= 0)
			return 0;

		// Moves only the offset without asking the engine, so the full count is reported as
		// skipped.
		position += byteCount;
		return byteCount;
	}

	@Override
	public void close() {
		if (streamHandle != 0) {
			engine.releaseStream(streamHandle);
			streamHandle = 0;
		}
	}
}
