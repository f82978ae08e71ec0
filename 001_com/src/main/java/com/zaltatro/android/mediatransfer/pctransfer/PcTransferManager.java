package com.zaltatro.android.mediatransfer.pctransfer;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mediatransfer.pctransfer.socket.PcTransferServer;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.mediatransfer.PcTransferController;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.module.ringtone.RingtoneItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mediatransfer.aptransfer.adapter.RequestDispatcher;
import com.zaltatro.framework.mediatransfer.common.listener.NetworkAddressUtil;
import com.zaltatro.framework.mediatransfer.protocol.TransferMessage;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * The PC transfer that the background service runs (PcTransferUtils creates it by name): a PcTransferServer that
 * listens for a PC on the local network, or introduces itself to the PC whose address it is given; it keeps the songs
 * the PC announced and sent, adds each received song to the local music, and tells the transfer screen through its
 * broadcasts. Connection states (getConnectionState): 0 none yet, 1 connected, 3 the PC went away.
 */
public class PcTransferManager implements PcTransferController {

    private static final String ACTION_INFO_UPDATE = "com.zaltatro.viper.mediatransfer.pc_info_update";
    private static final String ACTION_TRANSFER_SUCCESS = "com.zaltatro.viper.mediatransfer.transfer_success";
    private static final String ACTION_DISCONNECTED = "com.zaltatro.viper.action.disconnected";

    private final Context context;
    private final Server server = new Server();
    private final ArrayList<PcMusic> musics = new ArrayList<PcMusic>();
    private volatile int connectionState;
    private volatile int receivedCount;
    private volatile boolean receiving;
    private boolean listening;
    private int pcPort;

    public PcTransferManager(Context context) {
        this.context = context;
    }

    /** Listens for the PC, unless it listens already. */
    @Override
    public synchronized void start() {
        if (!listening) {
            listening = true;
            server.startListening();
        }
    }

    /** Introduces this phone to the PC at host:port, which then connects to the listening server. */
    @Override
    public void connectTo(String host, int port) {
        pcPort = port;
        server.connectToPc(host, port);
    }

    /** Introduces this phone again to the PC it last knew. */
    @Override
    public void refresh() {
        String ip = server.getPcIp();
        if (ip != null && ip.length() > 0 && pcPort > 0) {
            server.connectToPc(ip, pcPort);
        }
    }

    /** closing: the user or the app ends the transfer, so the PC is told and the connection dropped. */
    @Override
    public void setClosing(boolean closing) {
        if (closing) {
            server.disconnect();
        }
    }

    /** No option of the service changes this transfer. */
    @Override
    public void setMode(int mode, boolean enabled) {
    }

    /** Ends the connection and stops listening. */
    @Override
    public synchronized void disconnect() {
        server.disconnect();
        if (server.listenSocket() != null) {
            try {
                server.listenSocket().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        listening = false;
    }

    @Override
    public boolean isConnected() {
        return connectionState == 1;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    /** 1 while a song is being received, else 0. */
    @Override
    public int getState() {
        return receiving ? 1 : 0;
    }

    @Override
    public String getDeviceName() {
        return server.getPcName();
    }

    /** The PC's address. */
    @Override
    public String getDeviceIp() {
        return server.getPcIp();
    }

    /** Songs received and saved. */
    @Override
    public int getCount() {
        return receivedCount;
    }

    /** Songs the PC announced. */
    @Override
    public synchronized int getMaxCount() {
        return musics.size();
    }

    @Override
    public synchronized PcMusic[] getMusicList() {
        return musics.toArray(new PcMusic[musics.size()]);
    }

    private synchronized PcMusic findMusic(int songId) {
        for (PcMusic music : musics) {
            if (music.type == songId) {
                return music;
            }
        }
        return null;
    }

    private void setConnectionState(int state, String action) {
        connectionState = state;
        BroadcastUtils.send(new Intent(action));
    }

    /** A local song as the PC lists it: its local music id, name and file. */
    private static RingtoneItem toItem(final LocalMusic music) {
        return new RingtoneItem() {
            public KGFile getKGFile() {
                return music.getKGFile();
            }

            public long getId() {
                return music.getId();
            }

            public String getName() {
                return music.getDisplayName();
            }

            public String getPath() {
                return music.getKGFile() == null ? null : music.getKGFile().getFilePath();
            }

            public long getSize() {
                return music.getKGFile() == null ? music.getSize() : music.getKGFile().getFileSize();
            }

            public String getTitle() {
                return music.getDisplayName();
            }
        };
    }

    /** The server the manager runs: it hands the PC's requests to the manager's song list and the local music. */
    private class Server extends PcTransferServer {

        ServerSocket listenSocket() {
            return listenSocket;
        }

        @Override
        public void handleMessage(TransferMessage transferMessage) {
            List<PcMusic> list = (List<PcMusic>) transferMessage.getParam("musics");
            if (list != null) {
                synchronized (PcTransferManager.this) {
                    musics.addAll(list);
                }
            }
            BroadcastUtils.send(new Intent(ACTION_INFO_UPDATE));
        }

        @Override
        public PcMusic createPcMusic(String savePath, TransferMessage.MusicInfo2 music) {
            PcMusic pcMusic = findMusic(music.songId);
            if (pcMusic == null) {
                pcMusic = new PcMusic(music.size, StringUtils.removeExtension(music.name),
                        StringUtils.getFileExtension(music.name), music.songId);
                synchronized (PcTransferManager.this) {
                    musics.add(pcMusic);
                }
            }
            pcMusic.status = 0;
            pcMusic.size = 0;
            receiving = true;
            return pcMusic;
        }

        @Override
        public void onReceiveProgress(int size, int length, TransferMessage.MusicInfo2 music, PcMusic pcMusic) {
            pcMusic.size += length;
        }

        @Override
        public void onFileReceived(String currentFilePath, boolean result, TransferMessage.MusicInfo2 music) {
            receiving = false;
            PcMusic pcMusic = findMusic(music.songId);
            File file = new File(currentFilePath);
            if (result && file.exists()) {
                RequestDispatcher.addReceivedSong(file, music.hash);
                receivedCount++;
                if (pcMusic != null) {
                    pcMusic.status = 1;
                    pcMusic.hashValue = music.hash;
                }
                BroadcastUtils.send(new Intent(ACTION_TRANSFER_SUCCESS));
            } else if (pcMusic != null) {
                pcMusic.status = 2;
            }
        }

        @Override
        public RingtoneItem findLocalMusic(String currentFilePath) {
            KGFile file = KGFileDao.findByPath(currentFilePath);
            LocalMusic music = file == null ? null : LocalMusicDao.getLocalMusicByFileId(file.getFileId());
            return music == null ? null : toItem(music);
        }

        /** The PC deletes a local song by its local music id. */
        @Override
        public boolean removeSongById(long sid) {
            LocalMusic music = LocalMusicDao.getLocalMusicById(sid);
            return music != null && LocalMusicDao.deleteLocalMusics(new LocalMusic[] {music}) > 0;
        }

        /** The PC cancels songs it announced. */
        @Override
        public boolean removeSongs(List<Integer> songids) {
            if (songids != null) {
                for (Integer songId : songids) {
                    PcMusic music = findMusic(songId);
                    synchronized (PcTransferManager.this) {
                        musics.remove(music);
                    }
                }
            }
            return true;
        }

        @Override
        public TransferMessage buildHandshakeMessage() {
            TransferMessage message = new TransferMessage();
            message.setCommandId(30);
            message.putParam("ipAddr", NetworkAddressUtil.getLocalIpAddress());
            message.putParam("port", localPort);
            message.putParam("phonename", DeviceInfoMonitor.getModel());
            message.putParam("phonetype", 1);
            message.putParam("phoneid", getPhoneId());
            return message;
        }

        /** The PC ended the connection (commands 6 and 7). */
        @Override
        public void onCancelled() {
            setConnectionState(3, ACTION_DISCONNECTED);
        }

        /** The accept thread died: the manager no longer listens, so that start() listens again. */
        @Override
        public void onConnectError() {
            synchronized (PcTransferManager.this) {
                listening = false;
            }
        }

        @Override
        public void prepareConnect() {
            connectionState = 0;
        }

        @Override
        public String buildSongPath(long songid, String name) {
            new File(CommonConstants.LYRIC_DIR).mkdirs();
            return CommonConstants.LYRIC_DIR + new File(name).getName();
        }

        /** The local songs (command 9). */
        @Override
        public TransferMessage buildQueryMessage() {
            ArrayList<RingtoneItem> items = new ArrayList<RingtoneItem>();
            for (LocalMusic music : LocalMusicDao.getAllLocalMusics()) {
                items.add(toItem(music));
            }
            TransferMessage message = new TransferMessage();
            message.setCommandId(9);
            message.putParam("musics", items);
            return message;
        }

        /** This phone's name and its storage (command 12). */
        @Override
        public TransferMessage buildDeviceInfoMessage() {
            File dir = new File(StringUtils.getSaveDirectory(context));
            TransferMessage message = new TransferMessage();
            message.setCommandId(12);
            message.putParam("phonename", DeviceInfoMonitor.getModel());
            message.putParam("totalsize", dir.getTotalSpace());
            message.putParam("restsize", dir.getUsableSpace());
            return message;
        }

        @Override
        public void onConnected() {
            setConnectionState(1, ACTION_INFO_UPDATE);
        }

        @Override
        public void onConnectFailed() {
            setConnectionState(0, ACTION_INFO_UPDATE);
        }

        @Override
        public void notifyConnectChanged() {
            BroadcastUtils.send(new Intent(ACTION_INFO_UPDATE));
        }

        /** The PC said goodbye (command 18). */
        @Override
        public void onTransferEnd() {
            setConnectionState(3, ACTION_DISCONNECTED);
        }

        /** The PC's keep-alive (command 19), which the server answers. */
        @Override
        public void onStopTransfer() {
        }

        @Override
        public String getPhoneId() {
            return DisplayUtils.getDeviceId(false);
        }
    }
}
