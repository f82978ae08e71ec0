/*
 * Captures 16-bit PCM from the microphone on a background thread and hands each filled buffer to
 * native code through writeBufferCallBack. The constructor sizes and creates the AudioRecord and
 * starts the reader thread at once; the thread reads only while mStartFlag is set and the recorder
 * reports it is recording. A shared lock makes each read and the release in stop exclusive, so the
 * recorder is not released in the middle of a read.
 */
package com.zaltatro.common.player.kugouplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.tencent.qmethod.pandoraex.monitor.AudioMonitor;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NativeAudioRecord {
	long mNativeContext;
	// Record
	AudioRecord mAudioRecord = null;
	Lock mLock = null;

	int mMinBufferSize = 0;
	boolean mThreadFlag = false;
	boolean mStartFlag = false;
	Thread mThread = null;

	byte[] mAudioBuffer = null;

	int mBuffersizeInByte;
	/*
	 * channel = 1 or 2
	 */
	public NativeAudioRecord(int samplerate, int channel, int buffersizeInByte) {
		Log.d("NativeAudioRecord", String.format(
				"samplerate [%d], channels [%d], buffersizeInByte [%d]",
				samplerate, channel, buffersizeInByte));
		mBuffersizeInByte = buffersizeInByte;
		int channelConfig = (channel > 1) ? AudioFormat.CHANNEL_IN_STEREO
				: AudioFormat.CHANNEL_IN_MONO;
		mMinBufferSize = AudioRecord.getMinBufferSize(samplerate,
				channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		Log.d("NativeAudioRecord",
				"AudioRecord.getMinBufferSize" + mMinBufferSize);
		// Rounds the requested size up to a whole multiple of the platform minimum; for example,
		// minimum 3840 and request 8192 give (8192+3839)/3840 = 3, so 11520 bytes. A request at or
		// below the minimum keeps the minimum, so the read size never exceeds the buffer allocated
		// in prepare.
		if (buffersizeInByte > mMinBufferSize) {
			mMinBufferSize = ((buffersizeInByte + mMinBufferSize - 1) / mMinBufferSize)
					* mMinBufferSize;
		}

		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				samplerate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
				mMinBufferSize);

		mLock = new ReentrantLock();
		prepare();
	}

	private void prepare() {
		mThreadFlag = true;
		mAudioBuffer = new byte[mMinBufferSize];
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (mThreadFlag) {

					mLock.lock();
					if (mStartFlag == true && mAudioRecord != null
							&& mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						int readed = mAudioRecord.read(mAudioBuffer, 0,
								mBuffersizeInByte);
						if (readed > 0) {
							writeBufferCallBack(mAudioBuffer, readed);
						}
						mLock.unlock();
					} else {
						mLock.unlock();
					}
				}
			}
		});
		mThread.start();
	}

	private void start() {
		mStartFlag = true;
		if (mAudioRecord != null) {
			AudioMonitor.startRecording(mAudioRecord);
		}
	}

	/**
	 * Stops the recorder without clearing mStartFlag; the reader thread then idles because the
	 * recording-state check fails, until resume starts recording again.
	 */
	private void pause() {
		if (mAudioRecord != null) {
			mAudioRecord.stop();
		}
	}

	private void resume() {
		if (mAudioRecord != null) {
			AudioMonitor.startRecording(mAudioRecord);
		}
	}

	/**
	 * Clears both flags, waits at most 200 ms for the reader to exit, then stops the recorder and
	 * releases it under the lock so a read still in progress finishes first.
	 */
	private void stop() {
		Log.d("NativeAudioRecord", "call stop");
		mStartFlag = false;
		mThreadFlag = false;
		if (mThread != null) {
			try {
				mThread.join(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (mAudioRecord != null) {
			mAudioRecord.stop();
			mLock.lock();
			mAudioRecord.release();
			mAudioRecord = null;
			mLock.unlock();
		}

	}

	private native int writeBufferCallBack(byte[] buffer, int length);
}
