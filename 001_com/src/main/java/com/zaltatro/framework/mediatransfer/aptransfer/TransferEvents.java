package com.zaltatro.framework.mediatransfer.aptransfer;

import com.zaltatro.common.module.mediatransfer.entity.PcMusic;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;

/**
 * What the peer's requests tell the Wi-Fi transfer server; RequestDispatcher hands each request on here.
 */
public interface TransferEvents {

    void onHostInfoReceived(String destHost, int destPort, String info);

    void onSongListReceived(ArrayList<PcMusic> musics);

    void onTransferProgress(PcMusic music);

    void onSongStatusChanged(PcMusic music);

    void onReceiveKeepAlive();

    void onDisconnected();

    void onCancelReceive(int songId);

    void addReceiveChannel(int songId, SocketChannel socketChannel);

    void removeReceiveChannel(int songId);

    PcMusic findReceivedSong(int songId);
}
