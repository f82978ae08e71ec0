/*
 * Callbacks for recorder events: volume changes, completion sizes, errors, init failures, the
 * audio sample rate and raw buffers.
 */
package com.zaltatro.framework.musichunter;

interface RecordListener {

	void onVolumeChanged(double volumeSize);
	
	void onRecordComplete(int recordLen, int byteSize, int bufferSize);
	
	void onRecordError(String msg);
	
	void onRecordInitFailure(int errorCode, int recordCheckResult);
	
	void onAudioInit(int sampleRateInHz);

    void onAudioBuffer(byte[] buffer, int size);
}
