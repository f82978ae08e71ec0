/*
 * Reads a recorded audio file, cuts it into fixed-size slices and sends them in order through
 * MusicHunter.sendSlice. The final slice is flagged as last, and each slice's volume is reported
 * to the listener.
 */
package com.zaltatro.framework.musichunter;

import java.util.Arrays;

class SliceSendTask implements Runnable {
    final MusicHunter musicHunter;
    final String filePath;
    final int recordType;

    SliceSendTask(MusicHunter musicHunter, String filePath, int recordType) {
        this.musicHunter = musicHunter;
        this.filePath = filePath;
        this.recordType = recordType;
    }

    @Override
    public void run() {
        // Nothing is read or sent while the hunter has no mSliceTask.
        if (musicHunter.mSliceTask == null)
            return;
        byte[] data = FileUtils.readBytes(filePath);
        // bytes per slice; humming uses larger slices
        int sliceSize = 16000;
        if (recordType == RecordType.TYPE_HUMMING) {
            sliceSize = 32000;
        }
        // Ceiling division: 40000 bytes at 16000 per slice gives 2 full slices plus one of 8000,
        // so 3. An empty file gives 0 and sends nothing.
        int sliceCount = data.length / sliceSize + (data.length % sliceSize > 0 ? 1 : 0);
        musicHunter.mSliceCount = sliceCount;
        for (int i = 0; i < sliceCount; i++) {
            int start = i * sliceSize;
            byte[] sliceData = Arrays.copyOfRange(data,
                    start, Math.min(sliceSize * (i + 1), data.length));
            if (sliceData != null && sliceData.length > 0) {
                musicHunter.mListener.onRecordVolumeSize(musicHunter.getVolumeSize(sliceData), true);
            }

            SecLibBuffer secLibBuffer = musicHunter.mSecLibBuffer.get();
            musicHunter.sendSlice(secLibBuffer, sliceData, i == sliceCount - 1, sliceData.length);

            // The first-slice callback fires only after slice 0 has been sent.
            if (i == 0) {
                musicHunter.mListener.onFirstSliceSend();
            }
        }
    }
}
