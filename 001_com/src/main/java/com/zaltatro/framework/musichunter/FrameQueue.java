/*
 * Wraps a bounded blocking queue of AudioChunk items. Producers block when it is full, and
 * consumers block until an item arrives. A null payload is queued as a chunk with null data and
 * format 0.
 */
package com.zaltatro.framework.musichunter;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 队列数据管理。
 */
class FrameQueue {

    /**
     * Read only by the constructor, so changing it later does not resize the queue.
     */
    public int capacity = 500;
    public LinkedBlockingQueue<AudioChunk> queue;

    public FrameQueue() {
        createQueue(capacity);
    }

    public void enqueue(byte[] data, int audioFMT) {
        try {
            if (data != null) {
                queue.put(new AudioChunk(data, audioFMT));
            } else {
                queue.put(new AudioChunk(null, 0));
            }

        } catch (InterruptedException e) {
            // When interrupted while waiting for space, the chunk is not queued.
            e.printStackTrace();
        }
    }

    public void createQueue(int val) {
        this.queue = new LinkedBlockingQueue<AudioChunk>(val);
    }

    public int queueSize() {
        return queue.size();
    }

    public void clearCache() {
        queue.clear();
    }

    public AudioChunk pop() {
        try {
            return queue.take();
        } catch (InterruptedException e1) {
            // Interruption yields null, so callers must handle a null chunk.
            return null;
        }
    }

}
