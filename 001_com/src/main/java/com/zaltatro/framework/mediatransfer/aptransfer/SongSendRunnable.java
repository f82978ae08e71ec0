package com.zaltatro.framework.mediatransfer.aptransfer;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mediatransfer.aptransfer.adapter.RequestDispatcher;
import com.zaltatro.framework.mediatransfer.protocol.TransferMessage;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Handles one request that the peer sent to the Wi-Fi transfer server: parses its body and hands it to the
 * dispatcher, which may go on reading a song's bytes from the same connection. The connection is closed after.
 */
public class SongSendRunnable implements Runnable {

    private final byte[] body;
    private final SocketChannel channel;
    private final RequestDispatcher dispatcher;
    private final WifiTransferServer server;

    public SongSendRunnable(byte[] body, SocketChannel channel, RequestDispatcher dispatcher, WifiTransferServer server) {
        this.body = body;
        this.channel = channel;
        this.dispatcher = dispatcher;
        this.server = server;
    }

    @Override
    public void run() {
        try {
            TransferMessage message = TransferMessage.parse(body);
            if (message != null) {
                dispatcher.dispatch(message, channel, server);
            }
        } catch (IOException e) {
            if (DebugLog.isDebug) {
                DebugLog.debug("SongSendRunnable", "bad request: " + e.getMessage());
            }
        } finally {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
