/*
 * Sends recognition requests for one unique ID through three protocol clients, each created on
 * first use and then reused. requestFingerprint and requestFingerprintQC send in-memory data and
 * add to requestTimes. requestFingerprintFc reads a file, transforms it through a
 * FingerprintSession and sends it with a derived index. It returns RecognizeResult.FAKE_INSTANCE
 * when the file is absent or the index pair is rejected. markStart resets the counter and the
 * start time that getUseTime measures from.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;

public class RequestModel {

    /**
     * Fixed at construction, passed to LiveFingerPrintProtocol and used in every index check.
     */
    private final int fcIndex;

    /**
     * 快速匹配
     */
    private TrackIdLevel2Protocol quickRecognizer;

    /**
     * indexed
     */
    private LiveFingerPrintProtocol indexedRecognizer;

    private TrackIdSecondProtocol fingerprintRecognizer;

    public long mUniqueID;

    public Context mContext;

    private long startTime;
    private int requestTimes;

    public RequestModel(Context context, long uniqueID0, int fcIndex) {
        mUniqueID = uniqueID0;
        mContext = context;
        this.fcIndex = fcIndex;
    }

    /**
     * Both conditions must hold: Global.enableFc is on and LiveFingerPrintProtocol accepts this index pair.
     */
    public static boolean isMatchFcIndex(int fcIndex, int reportIndex) {
        return Global.enableFc && LiveFingerPrintProtocol.isTypeSupported(fcIndex, reportIndex);
    }

    public void close() {

    }

    public int getRequestTimes() {
        return requestTimes;
    }

    public int getUseTime() {
        // Before markStart, startTime is 0, so this is the current epoch time truncated to int.
        return (int) (System.currentTimeMillis() - startTime);
    }

    public void markStart() {
        requestTimes = 0;
        startTime = System.currentTimeMillis();
    }

    public RecognizeResult requestFingerprint(byte[] data, boolean isFinal) {
        // Only this method and requestFingerprintQC increment the counter; the Fc path does not.
        ++requestTimes;
        if (fingerprintRecognizer == null) {
            fingerprintRecognizer = new TrackIdSecondProtocol(mContext, mUniqueID);
        }
        RequestData req = RequestData.ofDataLast(data, isFinal);
        return fingerprintRecognizer.recognize(req);
    }

    public RecognizeResult requestFingerprintFc(String bytes, FingerprintSession kGIDMaker, int reportIndex) {
        // The string is treated as a file path.
        if (!FileUtils.isFile(bytes)) {
            return RecognizeResult.FAKE_INSTANCE;
        } else if (!isMatchFcIndex(fcIndex, reportIndex)) {
            return RecognizeResult.FAKE_INSTANCE;
        }

        byte[] content = FileUtils.readBytes(bytes);
        content = kGIDMaker.computeFingerprint(content);

        // Checked again after the read and transform, so a change to Global.enableFc during that
        // work still yields FAKE_INSTANCE.
        if (!isMatchFcIndex(fcIndex, reportIndex)) {
            return RecognizeResult.FAKE_INSTANCE;
        }

        if (indexedRecognizer == null) {
            indexedRecognizer = new LiveFingerPrintProtocol(mContext, mUniqueID, fcIndex);
        }

        // Maps the report index to the protocol's type index, which is then sent plus one, so type
        // index 0 is sent as 1.
        reportIndex = LiveFingerPrintProtocol.findTypeIndex(fcIndex, reportIndex);

        RequestData req = RequestData.ofDataIndex(content, reportIndex + 1);
        return indexedRecognizer.recognize(req);
    }

    public RecognizeResult requestFingerprintQC(byte[] data, boolean isFinal, int sliceIndex) {
        ++requestTimes;
        if (quickRecognizer == null) {
            quickRecognizer = new TrackIdLevel2Protocol(mContext, mUniqueID);
        }

        RequestData req = RequestData.ofDataLastIndex(data, isFinal, sliceIndex);
        RecognizeResult result = quickRecognizer.recognize(req);
        // Only a non-null, valid result is marked quick-recognized; a null result is returned
        // unchanged.
        if (result != null && result.isValid()) {
            result.setQuickRecognized(true);
        }

        return result;
    }

    public void setFinalTime(int sliceIndex) {
    }

}
