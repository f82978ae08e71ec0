package com.zaltatro.framework.mediatransfer.aptransfer;

import android.graphics.Bitmap;

import com.zaltatro.common.module.mediatransfer.entity.PcMusic;

import java.util.ArrayList;

/**
 * The sending side of Wi-Fi song transfer, and the callbacks its screens get.
 */
public interface TransferService {

    /** What the set-up screens hear while a transfer is being set up. */
    interface TransferCallback {
        /** The hotspot is up; qrCode holds its details, or is null when it could not be made. */
        void onApCreated(Bitmap qrCode);

        /** The peer introduced itself; info is its name. */
        void onInfoReceive(String info);
    }

    /** What the transfer screen hears about the songs. */
    interface TransferListener {
        void onMusicListAdded(ArrayList<PcMusic> musics);

        void onStateChanged(PcMusic music);

        void onDisconnected();

        void onProgressChanged(PcMusic music);

        /** Every song sent or received has finished, one way or another. */
        void onTransferIdle();
    }

    boolean sendMessage(String msg);

    void sendNextSong();

    void setSending(boolean sending);

    void resetKeepAliveCounter();

    PcMusic findSentSong(int songId);
}
