/*
 * Collects raw audio at two bytes per sample into frames of frameMillis length. write splits
 * incoming bytes into chunks that fit the free space of a staging buffer, and appendChunk moves
 * the buffer into the frames list whenever it fills, or when a null write flushes a partial
 * buffer. Frames captured at a rate other than AudioConfig.sampleRate are resampled through the
 * native Fingerprint2013 library before being stored. readFrames copies stored frames out by
 * index, and reset sets the capture rate, resizes the staging buffer and drops everything held.
 */
package com.zaltatro.framework.musichunter;

import android.util.Log;

import com.zaltatro.framework.musichunter.fp2013.Fingerprint2013;

import java.util.ArrayList;

class FingerprintAudioBuffer {
    private byte[] buffer;
    private int bufferLength;
    private Fingerprint2013 fingerprint;
    private int frameMillis;
    private ArrayList<byte[]> frames;
    private int sampleRate;

    public FingerprintAudioBuffer() {
        this.fingerprint = new Fingerprint2013();
        this.frames = new ArrayList<>();
        this.frameMillis = 1000;
        this.sampleRate = 44100;
        // At 44100 Hz and 1000 ms this is 44100 * 1000 * 2 / 1000 = 88200 bytes, one frame at two
        // bytes per sample.
        this.buffer = new byte[((this.sampleRate * this.frameMillis) * 2) / 1000];
        this.bufferLength = 0;
    }

    private static byte[] copyOfRange(byte[] original, int start, int end) {
        byte[] result = new byte[(end - start)];
        System.arraycopy(original, start, result, 0, result.length);
        return result;
    }

    /**
     * Returns true only when a frame was stored. A null chunk flushes whatever is buffered as a
     * shorter final frame; otherwise size must not exceed the buffer's free space, because the
     * copy here does not check it.
     */
    private boolean appendChunk(byte[] chunk, int offset, int size) {
        byte[] frame;
        boolean frameAvailable;
        if (chunk == null) {
            if (this.bufferLength <= 0) {
                frameAvailable = false;
                frame = null;
            } else {
                frame = copyOfRange(this.buffer, 0, this.bufferLength);
                frameAvailable = true;
            }
        } else {
            System.arraycopy(chunk, offset, this.buffer, this.bufferLength, size);
            this.bufferLength += size;
            if (this.bufferLength < this.buffer.length) {
                frameAvailable = false;
                frame = null;
            } else {
                frame = copyOfRange(this.buffer, 0, this.bufferLength);
                frameAvailable = true;
            }
        }
        if (!frameAvailable) {
            return false;
        }
        // The staging buffer is emptied before any resampling, so a frame dropped because the
        // library is not loaded or resampling fails is lost, not retried.
        this.bufferLength = 0;
        if (this.sampleRate == AudioConfig.sampleRate) {
            this.frames.add(frame);
            return true;
        } else if (!Fingerprint2013.isLibraryLoaded()) {
            return false;
        } else {
            // Resample the frame to the target rate before storing it
            byte[] resampled = new byte[(AudioConfig.sampleRate * 2)];
            // The output array holds one second at the target rate. The native call returns the
            // number of bytes it produced, and zero or less is treated as failure.
            int resampledSize = this.fingerprint.resample(this.sampleRate, 1, frame, AudioConfig.sampleRate, resampled);
            if (resampledSize <= 0) {
                return false;
            }
            // A size other than exactly one frame at the target rate is only logged; the frame is
            // stored with whatever length came back.
            if (resampledSize != ((AudioConfig.sampleRate * this.frameMillis) * 2) / 1000) {
                Log.e("fp2103", "buffer resample wrong: input " + frame.length + " bytes to output " + resampledSize + "bytes");
            }
            this.frames.add(copyOfRange(resampled, 0, resampledSize));
            return true;
        }
    }

    /**
     * Copies up to frameCount frames from startIndex back to back into dest starting at
     * destOffset. It stops at the end of the list or when dest is full, so the last frame may be
     * cut short, and it returns the number of bytes written.
     */
    public int readFrames(int startIndex, int frameCount, byte[] dest, int destOffset) {
        int written = 0;
        int remaining = dest.length - destOffset;
        if (remaining <= 0) {
            return 0;
        }
        for (int n = 0; n < frameCount; n++) {
            int index = startIndex + n;
            if (index >= this.frames.size()) {
                return written;
            }
            byte[] frame = this.frames.get(index);
            int min = Math.min(remaining, frame.length);
            System.arraycopy(frame, 0, dest, destOffset + written, min);
            written += min;
            remaining -= min;
        }
        return written;
    }

    public boolean write(byte[] data, int length) {
        if (data == null) {
            appendChunk(null, 0, 0);
            return true;
        }
        int offset = 0;
        boolean frameAdded = false;
        int remaining = length;
        // Example: with an 88200-byte buffer already holding 80000 bytes and length 10000, the
        // first chunk is 8200 bytes and completes a frame, and the remaining 1800 bytes start the
        // next one.
        while (remaining > 0) {
            int chunkSize = this.buffer.length - this.bufferLength;
            if (chunkSize > remaining) {
                chunkSize = remaining;
            }
            frameAdded |= appendChunk(data, offset, chunkSize);
            offset += chunkSize;
            remaining -= chunkSize;
        }
        return frameAdded;
    }

    /**
     * With frameMillis at 1000 this gives 16000 bytes for hunter record types and 32000 for all
     * others.
     */
    public int calcBufferSize(int recordType) {
        if (RecordType.isHunterType(recordType)) {
            return (this.frameMillis * 8) * 2;
        }
        return (this.frameMillis * 16) * 2;
    }

    public void clear() {
        this.frames.clear();
        this.bufferLength = 0;
    }

    public int frameCount() {
        return this.frames.size();
    }

    /**
     * Allocating a new staging buffer and clearing the frames discards pending audio, so frames
     * captured at different rates are never mixed.
     */
    public void reset(int sampleRate) {
        this.sampleRate = sampleRate;
        this.buffer = new byte[((sampleRate * this.frameMillis) * 2) / 1000];
        clear();
    }
}
