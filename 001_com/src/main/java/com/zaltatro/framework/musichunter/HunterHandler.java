/*
 * Dispatches messages posted for a MusicHunter on the handler's looper. Each what code becomes
 * listener callbacks, statistics reports and updates of shared MusicHunter fields such as
 * mResultCount, mHasValidResult and the uploading flag. Without an explicit looper it binds to the
 * looper of the constructing thread. Listener calls are skipped when mListener is null, but
 * statistics are still reported.
 */
package com.zaltatro.framework.musichunter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class HunterHandler extends Handler {
    final MusicHunter musicHunter;

    HunterHandler(MusicHunter musicHunter) {
        this.musicHunter = musicHunter;
    }

    HunterHandler(MusicHunter musicHunter, Looper looper) {
        super(looper);
        this.musicHunter = musicHunter;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 6:
                // init failure; listener is stopped afterwards
                int errorCode = 3;
                // A missing or non-Integer obj keeps the default error code 3.
                if (msg.obj != null && msg.obj instanceof Integer) {
                    errorCode = (Integer) msg.obj;
                }
                MusicHunterStatistics.reportError(musicHunter.mRecordType, musicHunter.getElapsedTime(), musicHunter.mUniqueID);
                if (musicHunter.mListener != null) {
                    musicHunter.mListener.onInitFailure(errorCode);
                    musicHunter.mListener.onStop(musicHunter.mStopReason);
                }
                break;
            case 1:
                if (musicHunter.mListener != null) {
                    musicHunter.mListener.onStop(musicHunter.mStopReason);
                }
                break;
            case 2:
                // obj must be a non-null Boolean, since it is unboxed directly.
                boolean isManualCancel = (Boolean) msg.obj;
                if (musicHunter.mListener != null) {
                    musicHunter.mListener.onCancel(musicHunter.mRecordDuration, musicHunter.mRecordType, isManualCancel);
                }

                // Only manual cancels are reported to statistics.
                if (isManualCancel) {
                    MusicHunterStatistics.reportCancel(musicHunter.mRecordType, musicHunter.getElapsedTime(),
                            musicHunter.mUniqueID);
                }
                break;
            case 3:
                // The finish is reported to statistics before the listener sees the result.
                MusicHunterStatistics.reportFinish(musicHunter.mRecordType, musicHunter.getElapsedTime(),
                        (RecognizeResult) msg.obj, musicHunter.mUniqueID);
                if (musicHunter.mListener != null) {
                    musicHunter.mListener.onFinish((RecognizeResult) msg.obj,
                            musicHunter.mRecordDuration, musicHunter.mResultCount, musicHunter.mRecordType);
                    // The result count is reset only when a listener received the result.
                    musicHunter.mResultCount = 0;
                }
                break;
            case 11:
                MusicHunterStatistics.reportError(musicHunter.mRecordType, musicHunter.getElapsedTime(),
                        musicHunter.mUniqueID);
                if (musicHunter.mListener != null) {
                    RecognizeResult result = (RecognizeResult) msg.obj;
                    musicHunter.mListener.onNetError(result);
                }
                break;
            case 14:
                RecognizeResult result = ((RecognizeResult) msg.obj);
                // Results that arrive after the second upload was cancelled, or after a hot song
                // was marked invalid, are dropped.
                if (musicHunter.mSecondUploadCancelled || musicHunter.mInvalidHotSong) {
                    break;
                }
                // A valid result ends uploading and is shown. An invalid one is reported as a
                // network error only if it was also not a success, so a successful but invalid
                // result produces no callback.
                if (result.isValid()) {
                    musicHunter.mHasValidResult = true;
                    musicHunter.setUploading(false);
                    musicHunter.showResultAndContinue(result);
                } else if (!result.isSuccess() && musicHunter.mListener != null) {
                    musicHunter.mListener.onNetError(result);
                }
                break;
            case 12:
                musicHunter.handleRecordComplete();
                break;
            case 4:
                // obj must be a Double, which the cast unboxes.
                double volume = (double) msg.obj;
                if (musicHunter.mListener != null)
                    musicHunter.mListener.onVolumeChanged(volume);
                break;
            case 10:
                MusicHunterStatistics.reportError(musicHunter.mRecordType, musicHunter.getElapsedTime(),
                        musicHunter.mUniqueID);
                if (musicHunter.mListener != null) {
                    // Record errors from this message always report code 3 to the listener.
                    musicHunter.mListener.onRecordError(3);
                }
            default:
                break;
        }
    }
}
