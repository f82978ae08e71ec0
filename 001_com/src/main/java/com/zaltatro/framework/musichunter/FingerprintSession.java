/*
 * Wraps one native fingerprint handle, chosen by record type. Hunter types use Fingerprint2013
 * with its version set to 1, and other types use FingerprintHumph. A reference count starting at
 * one guards the handle: open adds a user unless the count has reached zero, and the close that
 * brings it to zero frees the handle. match forwards to whichever library created the handle,
 * while computeFingerprint creates and frees its own Fingerprint2021 handle on every call.
 */
package com.zaltatro.framework.musichunter;

import com.zaltatro.framework.musichunter.fp2013.Fingerprint2013;
import com.zaltatro.framework.musichunter.fp2013.Fingerprint2021;
import com.zaltatro.framework.musichunter.fp2013.FingerprintHumph;

import java.util.concurrent.atomic.AtomicInteger;

class FingerprintSession {
    private Fingerprint2013 fingerprint2013;
    private FingerprintHumph humphLib;
    private long handler;
    private AtomicInteger count;
    private int recordType;

    private int sampleRate = 8000;

    public FingerprintSession(Fingerprint2013 fingerprint2013, FingerprintHumph humphLib, int iRecordType) {
        this.fingerprint2013 = fingerprint2013;
        this.humphLib = humphLib;
        this.recordType = iRecordType;
        if (RecordType.isHunterType(this.recordType)) {
            this.handler = this.fingerprint2013.queryFingerprintXiaokongInitIntime();
            this.fingerprint2013.queryFingerprintSetVersion(this.handler, 1);
        } else {
            this.handler = this.humphLib.fingerprintInit();
        }
        this.count = new AtomicInteger(1);
    }

    /**
     * Returns null once the handle is zero, as after the last close.
     */
    public int[] match(byte[] uuid, byte[] values, boolean overwrite) {
        if (this.handler == 0) {
            return null;
        }
        if (RecordType.isHunterType(this.recordType)) {
            return this.fingerprint2013.queryFingerprintXiaokong(this.handler, uuid, values, overwrite);
        }
        return this.humphLib.fingerprintHumph(this.handler, uuid, values, overwrite);
    }

    public void close() {
        if (this.handler == 0) {
            return;
        }
        // Only the call that drops the count to zero frees the native handle. Setting it to zero
        // afterwards makes later match and close calls return early.
        if (this.count.decrementAndGet() == 0) {
            if (RecordType.isHunterType(this.recordType)) {
                this.fingerprint2013.queryFingerprintXiaokongFree(this.handler);
            } else {
                this.humphLib.fingerprintFree(this.handler);
            }
            this.handler = 0;
        }
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Returns null when the Fingerprint2021 library is not loaded. Both output buffers are sized
     * to the input length, and element 1 of each returned int array is taken as its byte count.
     * The result is the bytes from fingerprintGet followed by those from fingerprintFlush.
     */
    public byte[] computeFingerprint(byte[] origin) {
        if (!Fingerprint2021.isLibraryLoaded()) {
            return null;
        }

        Fingerprint2021 fingerprintUtils = new Fingerprint2021();
        long handler = fingerprintUtils.fingerprintInit(this.sampleRate);
        byte[] result1 = new byte[origin.length];
        int[] data1 = fingerprintUtils.fingerprintGet(handler, origin, result1);
        byte[] result2 = new byte[origin.length];
        int[] data2 = fingerprintUtils.fingerprintFlush(handler, result2);

        byte[] result;
        result = new byte[data1[1]+data2[1]];
        System.arraycopy(result1, 0, result, 0, data1[1]);
        System.arraycopy(result2, 0, result, data1[1], data2[1]);

        fingerprintUtils.fingerprintFree(handler);
        return result;
    }

    /**
     * The compare-and-set loop keeps a racing open from reviving a session whose count already
     * reached zero. In that case it returns false, and the caller must not use the session.
     */
    public boolean open() {
        int oldValue;
        do {
            oldValue = this.count.get();
            if (oldValue == 0) {
                return false;
            }
        } while (!this.count.compareAndSet(oldValue, oldValue + 1));
        return true;
    }
}
