/*
 * Callbacks for a music recognition session: start, first slice sent, online recognition, volume
 * reports, and outcomes such as finish, cancel, stop, init, record, storage and network errors.
 */
package com.zaltatro.framework.musichunter;

public interface IMusicHunterEvent {
    void onCancel(String str, int i, boolean z);

    void onFinish(RecognizeResult recognizeResult, String str, int i, int i2);

    void onFirstSliceSend();

    void onInitFailure(int i);

    void onMusicHunterStart();

    void onNetError(RecognizeResult recognizeResult);

    void onNoStorage();

    void onRecognizeOnline();

    void onRecordError(int i);

    void onRecordVolumeSize(double d, boolean z);

    void onStop(int i);

    /**
     * Marked deprecated; onRecordVolumeSize also reports a volume value.
     */
    @Deprecated
    void onVolumeChanged(double d);
}
