package com.zaltatro.framework.mediatransfer.aptransfer.adapter;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.mediatransfer.common.file.ChunkWriter;
import com.zaltatro.framework.mediatransfer.protocol.TransferMessage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts on the requests a Wi-Fi transfer peer sends: its introduction, its song list, a song's bytes, a song's
 * outcome, cancels, keep-alives and the goodbye. Song states: a received song is 0 while it arrives, 1 once saved,
 * 2 when saving failed and 3 when cancelled; a sent song is 6 once the peer saved it and 7 when it could not.
 */
public class RequestDispatcher {

    private static final int CMD_HANDSHAKE = 1;
    private static final int CMD_SONG_LIST = 2;
    private static final int CMD_SONG = 3;
    private static final int CMD_SONG_RESULT = 10;
    private static final int CMD_CANCEL = 17;
    private static final int CMD_DISCONNECT = 18;
    private static final int CMD_KEEP_ALIVE = 19;
    private static final int CMD_KEEP_ALIVE_ACK = 20;

    public void dispatch(TransferMessage message, SocketChannel channel, WifiTransferServer server) {
        switch (message.getCommandId()) {
            case CMD_HANDSHAKE:
                server.onHostInfoReceived((String) message.getParam("ipAddr"),
                        (Integer) message.getParam("port"), (String) message.getParam("phonename"));
                break;
            case CMD_SONG_LIST:
                server.onSongListReceived((ArrayList<PcMusic>) message.getParam("musics"));
                break;
            case CMD_SONG:
                receiveSong((TransferMessage.MusicInfo2) message.getParam("music"), channel, server);
                break;
            case CMD_SONG_RESULT: {
                PcMusic music = server.findSentSong((Integer) message.getParam("songid"));
                if (music != null) {
                    music.status = ((Integer) message.getParam("status")) == 1 ? 6 : 7;
                    server.onSongStatusChanged(music);
                }
                server.setSending(false);
                server.sendNextSong();
                break;
            }
            case CMD_CANCEL: {
                List<Integer> songIds = (List<Integer>) message.getParam("songids");
                if (songIds != null) {
                    for (Integer songId : songIds) {
                        server.onCancelReceive(songId);
                    }
                }
                break;
            }
            case CMD_DISCONNECT:
                server.onDisconnected();
                break;
            case CMD_KEEP_ALIVE: {
                server.onReceiveKeepAlive();
                TransferMessage ack = new TransferMessage();
                ack.setCommandId(CMD_KEEP_ALIVE_ACK);
                server.sendMessage(ack.toJson());
                break;
            }
            case CMD_KEEP_ALIVE_ACK:
                server.onReceiveKeepAlive();
                break;
            default:
                break;
        }
    }

    /** Saves the song's bytes that follow the request, then tells the peer whether it was saved. */
    private void receiveSong(TransferMessage.MusicInfo2 info, SocketChannel channel, WifiTransferServer server) {
        if (info == null) {
            return;
        }
        PcMusic music = server.findReceivedSong(info.songId);
        File file = uniqueFile(StringUtils.getSaveDirectory(KGCommonApplication.getContext()), new File(String.valueOf(info.name)).getName());
        boolean saved = false;
        server.addReceiveChannel(info.songId, channel);
        if (music != null) {
            music.status = 0;
            music.size = 0;
            server.onSongStatusChanged(music);
        }
        ChunkWriter writer = null;
        final Object waiter = new Object();
        try {
            file.getParentFile().mkdirs();
            writer = new ChunkWriter(file);
            writer.setCompleteListener(new ChunkWriter.CompleteListener() {
                @Override
                public void onComplete() {
                    synchronized (waiter) {
                        waiter.notifyAll();
                    }
                }
            });
            ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
            long remaining = info.size;
            while (remaining > 0) {
                buffer.clear();
                buffer.limit((int) Math.min(buffer.capacity(), remaining));
                int read = channel.read(buffer);
                if (read == -1) {
                    break;
                }
                writer.write(buffer.array(), 0, read);
                remaining -= read;
                server.resetKeepAliveCounter();
                if (music != null) {
                    music.size += read;
                    server.onTransferProgress(music);
                }
            }
            saved = remaining == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.finish();
                synchronized (waiter) {
                    try {
                        while (!writer.isComplete()) {
                            waiter.wait(); // the song is added with its file's full length once the writer closed it
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // a write or the close that failed on the writer's thread leaves the file short
                saved = saved && writer.getError() == null;
            }
            server.removeReceiveChannel(info.songId);
        }
        long sid = -1;
        if (!saved) {
            file.delete();
        } else {
            sid = addReceivedSong(file, info.hash);
            if (music != null) {
                music.hashValue = info.hash;
            }
        }
        if (music != null && music.status != 3) {
            music.status = saved ? 1 : 2;
            server.onSongStatusChanged(music);
        }
        TransferMessage result = new TransferMessage();
        result.setCommandId(CMD_SONG_RESULT);
        result.putParam("name", info.name);
        result.putParam("songid", info.songId);
        result.putParam("status", saved ? 1 : 0);
        result.putParam("sid", sid);
        server.sendMessage(result.toJson());
    }

    /**
     * Adds a received song to the local music as a finished download is added (a song row with its hash, a file row,
     * then the service's addMusicFile), so that it lists with the local songs and plays by its hash; returns the local
     * music's id, or 0 or less when it was not added.
     */
    public static long addReceivedSong(File file, String hash) {
        String name = StringUtils.removeExtension(file.getName());
        KGMusic music = new KGMusic();
        music.setDisplayName(name);
        music.setAlbumId(0);
        music.setHashValue(hash);
        music.setSize(file.length());
        music.setFilePath(file.getPath());
        music.setSongId(SongDao.insertMusic(music));
        KGFile kgFile = new KGFile();
        kgFile.setPath(file.getPath());
        kgFile.setFilePath(file.getPath());
        kgFile.setMusicName(name);
        kgFile.setMusicHash(hash);
        kgFile.setFileSize(file.length());
        kgFile.setExtension(StringUtils.getFileExtension(file.getName()));
        kgFile.setFileId(KGFileDao.insertFile(kgFile));
        long id = CommonServiceUtil2.addMusicFile(music, kgFile);
        if (id > 0) {
            BackgroundServiceUtil.addTrackId(id);
        }
        return id;
    }

    /** name in dir, or name with " (n)" before its extension when that file exists already. */
    private static File uniqueFile(String dir, String name) {
        File file = new FileHelper2(dir + File.separator + name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; file.exists(); n++) {
            file = new FileHelper2(dir + File.separator + base + " (" + n + ")" + ext);
        }
        return file;
    }
}
