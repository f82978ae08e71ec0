package com.zaltatro.framework.musichunter;

/**
 * One recorded frame as FrameQueue holds it: the bytes and their audio format. A chunk with null
 * data and format 0 marks the end of the recording.
 */
class AudioChunk {

    final byte[] data;
    final int audioFMT;

    AudioChunk(byte[] data, int audioFMT) {
        this.data = data;
        this.audioFMT = audioFMT;
    }
}
