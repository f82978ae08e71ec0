/*
 * Runnable that builds a StopProtocol from the hunter's context, unique ID and record type, then
 * sends its shutdown request.
 */
package com.zaltatro.framework.musichunter;

class ShutdownTask implements Runnable {
    final MusicHunter musicHunter;

    ShutdownTask(MusicHunter musicHunter) {
        this.musicHunter = musicHunter;
    }

    @Override
    public void run() {
        StopProtocol shutdown = new StopProtocol(musicHunter.mContext, musicHunter.mUniqueID,
                musicHunter.mRecordType);
        shutdown.sendShutdown();
    }
}
