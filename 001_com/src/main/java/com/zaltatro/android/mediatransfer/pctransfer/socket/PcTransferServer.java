/*
 * Runs the phone side of a PC-to-phone music transfer. It accepts socket connections, or dials out
 * to a PC to announce itself, then reads one length-prefixed JSON TransferMessage per connection
 * and acts on its command id: saving a streamed song or lyric file, deleting songs or answering
 * queries. Each accepted socket is served on its own ClientHandler thread through handleSocket and
 * dispatchRequest, and is kept in clientSockets under socketLock so disconnect paths can close it
 * from another thread. Replies go back on the same socket in USB mode, or over a fresh socket to
 * the stored PC address and port otherwise, so connectionType, pcIp and pcPort are shared state
 * read by every handler. Progress, database lookups and message building are left to the abstract
 * callbacks.
 */
package com.zaltatro.android.mediatransfer.pctransfer.socket;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.module.ringtone.RingtoneItem;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mediatransfer.common.file.ChunkWriter;
import com.zaltatro.framework.mediatransfer.protocol.TransferMessage;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply the callbacks declared at the end; they are called from the accept, handler
 * and connect threads, so several can run at the same time.
 */
public abstract class PcTransferServer {

    /**
     * Bound by createServerSocket to the first free port from 2626 up; ConnectRunnable creates it
     * only when null, while AcceptRunnable always makes a new one and replaces it.
     */
    protected ServerSocket listenSocket;
    protected Thread acceptThread;
    protected Thread connectThread;
    /**
     * Port of listenSocket once bound, -1 before that.
     */
    protected int localPort = -1;
    protected int lastPort = -1;
    private String pcName;
    private String pcIp;
    private String cacheRoot;
    private String tempDir;
    private String connectionType;
    private boolean active = false;
    /**
     * Closed and set to null by closeReceiveSockets, which the USB disconnect and reset paths
     * call.
     */
    protected ServerSocket receiveSocket;
    /**
     * Four slots, the same count as DEFAULT_PORTS; closeReceiveSockets closes each open entry and
     * nulls it.
     */
    protected ServerSocket[] receiveSockets;//文件接收
    protected Thread[] receiveThreads;
    /**
     * Sockets being served by ClientHandler threads; every access holds socketLock because
     * handlers add and remove entries while closeAllClientSockets walks the list from other
     * threads.
     */
    private ArrayList<Socket> clientSockets = null;
    private Object lock = new Object();
    private Object socketLock = new Object();
    private String targetHost;
    private int pcPort;
    private CommonUtils utility;
    /**
     * Per-thread channel from receiveAndRenameMusic to the save-song branch of dispatchRequest: it
     * holds the numbered path a received song was renamed to, and the caller reads and removes it
     * right after the call on the same handler thread.
     */
    private final ThreadLocal<String> renamedSavePath = new ThreadLocal<String>();
    public static final int[] DEFAULT_PORTS = {2609, 2610, 2611, 2612};
    /** The longest message that a request's header may announce: its JSON, kept in memory. */
    private static final int MAX_MESSAGE_LENGTH = 8 * 1024 * 1024;

    public PcTransferServer() {
        clientSockets = new ArrayList<Socket>();
        utility = CommonUtils.getInstance();
        receiveSockets = new ServerSocket[4];
        receiveThreads = new Thread[4];
        cacheRoot = StringUtils.getSaveDirectory(KGCommonApplication.getContext());
        // tempDir ends with File.separator because getCurrentFilePath, getUniqueSavePath and
        // createTempPath append names to the directory string with no separator of their own.
        tempDir = cacheRoot + "vpr" + File.separator;
    }

    /**
     * 主动连接pc端
     */
    public void connectToPc(String pcIP, int port) {
        // The session is marked wireless first, so resetConnection, disconnect and the reply path
        // in dispatchRequest treat it that way.
        this.setConnectionType("无线");
        if (DebugLog.isDebug) {
            DebugLog.log("janedoe", "4无线");
        }
        pcName = "";
        // prepareConnect runs before active is set and before the connect thread starts; pcName is
        // cleared so the name only comes back with command 29 or 11.
        prepareConnect();
        active = true;
        this.pcIp = pcIP;
        this.targetHost = pcIP;
        this.pcPort = port;
        // targetHost keeps the dialled address even after command 29 overwrites pcIp;
        // sendDisconnectNotice uses targetHost. This method returns at once, and the outcome is
        // reported through onConnected or onConnectFailed from the connect thread.
        connectThread = new Thread(new ConnectRunnable(pcIP, port));
        connectThread.start();
    }

    public void startListening() {
        // Accepts in the background until accept throws; each connection then gets its own
        // ClientHandler thread.
        acceptThread = new Thread(new AcceptRunnable());
        acceptThread.start();
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public boolean isActive() {
        return active;
    }

    public String getPcName() {
        return pcName;
    }

    public String getPcIp() {
        return pcIp;
    }

    protected void setActive(boolean active) {
        this.active = active;
    }


    /**
     * 接收文件。
     */
    private boolean receiveFile(DataInputStream is, String savePath, int fileSize)
            throws IOException, InterruptedException {
        // Copies fileSize bytes from the request stream into savePath, or fewer if the stream ends
        // first. The bytes go through chunkWriter, the method blocks until the writer reports
        // completion, and it then returns true whatever the writer's outcome.
        FileHelper2 tmpFile = new FileHelper2(savePath);
        final Object waiter = new Object();
        DataOutputStream fos = null;
        ChunkWriter chunkWriter = null;

        try {
            chunkWriter = new ChunkWriter(tmpFile);
            chunkWriter.setCompleteListener(new ChunkWriter.CompleteListener() {
                @Override
                public void onComplete() {
                    synchronized (waiter) {
                        waiter.notifyAll();
                    }
                }
            });
            fos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            // The first buffer size is what the stream already has buffered, capped at fileSize,
            // with 8192 used when nothing is available. Example: 3000 available and fileSize
            // 100000 give a 3000-byte buffer for the whole file.
            int bufferSize = is.available();
            if (bufferSize > fileSize)
                bufferSize = fileSize;
            int n = fileSize;
            // Looks like some clients doesn't send all the bytes, so check
            // for EOF as well.

            byte[] buffer = new byte[bufferSize == 0 ? 8192 : bufferSize];
            int length = buffer.length;
            // length never exceeds the bytes still owed, so the loop cannot consume data past the
            // file. Example: fileSize 10000 with an 8192 buffer reads up to 8192 bytes, then
            // length drops to 1808. A fileSize of 0 skips the loop entirely.
            while (n != 0) {
                int read = is.read(buffer, 0, length);
                if (read == -1)
                    break;

                chunkWriter.write(buffer, 0, read);

                n -= read;
                if (length > n)
                    length = n;
            }

        } finally {

            // finish runs before close on every path, including when a read or write throws.
            if (chunkWriter != null) {
                chunkWriter.finish();
            }
            CursorUtils.close(fos);
            CursorUtils.close(chunkWriter);
        }
        // Reached only when no exception escaped the try. The wait is skipped if isComplete
        // already reports true; otherwise the listener's notifyAll ends it. An interrupt ends the
        // wait early and is only logged.
        synchronized (waiter) {
            try {
                if (!chunkWriter.isComplete()) {
                    waiter.wait(); // wait until the writer reports completion
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.log("SocketServer", "hash: " + savePath);
        }
        return true;
    }

    /**
     * 接收文件。
     */
    private boolean receiveMusicFile(DataInputStream is, String savePath, TransferMessage.MusicInfo2 music,
                                     PcMusic pcmusic)
            throws IOException, InterruptedException {
        // Same copy loop as receiveFile, sized by music.size, with two differences:
        // onReceiveProgress is called after every chunk, and the result is false when the
        // ChunkWriter recorded an error.
        FileHelper2 tmpFile = new FileHelper2(savePath);

        final Object waiter = new Object();
        DataOutputStream fos = null;
        ChunkWriter chunkWriter = null;
        try {
            chunkWriter = new ChunkWriter(tmpFile);
            chunkWriter.setCompleteListener(new ChunkWriter.CompleteListener() {
                @Override
                public void onComplete() {
                    synchronized (waiter) {
                        waiter.notifyAll();
                    }
                }
            });
            fos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            int bufferSize = is.available();
            if (bufferSize > music.size)
                bufferSize = music.size;

            byte[] buffer = new byte[bufferSize == 0 ? 8192 : bufferSize];
            int n = music.size;
            int length = buffer.length;
            while (n != 0) {
                int read = is.read(buffer, 0, length);
                if (read == -1)
                    break;

                chunkWriter.write(buffer, 0, read);

                n -= read;
                if (length > n)
                    length = n;
                // The third argument is this chunk's byte count, not a running total, so an
                // implementation that shows progress must add the chunks up itself. Example: a
                // 20000-byte song read as 8192, 8192 and 3616 bytes yields three calls, each with
                // 20000 as size.
                onReceiveProgress(music.size, read, music, pcmusic);
            }

        } finally {

            if (chunkWriter != null) {
                chunkWriter.finish();
            }
            CursorUtils.close(chunkWriter);
            CursorUtils.close(fos);
        }
        synchronized (waiter) {
            try {
                if (!chunkWriter.isComplete()) {
                    waiter.wait(); // wait until the writer reports completion
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.log("SocketServer", "hash: " + savePath);
        }
        return chunkWriter.getError() == null;
    }

    /**
     * 接收Music文件，并处理重命名逻辑
     */
    private boolean receiveAndRenameMusic(DataInputStream is, String tmpPath, String savePath,
                                          TransferMessage.MusicInfo2 music, PcMusic pcmusic)
            throws IOException, InterruptedException {
        // Its only caller uses it when savePath already exists. The song is first received into
        // tmpPath, so the existing file stays intact during the transfer, and the new file is
        // moved into place only after a successful receive.
        boolean flag = false;
        if (receiveMusicFile(is, tmpPath, music, pcmusic)) {
            File tmpFile = new FileHelper2(tmpPath);
            // When the old song's library records are removed, the new file takes the old path by
            // rename. renameTo reports failure by returning false, and that becomes the result.
            if (removeLocalMusic(savePath)) {
                flag = tmpFile.renameTo(new FileHelper2(savePath));
            } else {
                // When nothing was removed, the file is kept beside the existing one under a
                // numbered name in a directory chosen by the same rule as the caller: tempDir for
                // encrypted-audio names, cacheRoot otherwise.
                String dir = cacheRoot;
                if (FileTypeUtils.hasEncryptedAudioExtension(music.name)) {
                    dir = tempDir;
                }
                String uniquePath = getUniqueSavePath(music.name, dir);
                flag = tmpFile.renameTo(new FileHelper2(uniquePath));
                if (flag) {
                    // Recorded only on success, so the caller reports and looks up the path the
                    // song really has.
                    renamedSavePath.set(uniquePath);
                }
            }
        }
        return flag;
    }

    /**
     * 检查本地有没有同名的歌曲，有则删除。
     *
     * @param savePath 要保存的歌曲的路径
     * @return 歌曲被删除后则返回true，否则返回false。
     */
    private boolean removeLocalMusic(String savePath) {
        // Resolves the path to a file record, then to a sorted local music entry by file id. If
        // either step finds nothing, nothing is touched and false is returned, which sends the
        // caller down the numbered-name branch.
        KGFile kGFile = KGFileDao.findByPath(savePath);
        LocalMusic reserveMusic = null;
        LocalMusic sortedPlaylistMusic = null;
        if (kGFile != null) {
            sortedPlaylistMusic = LocalMusicDao.getSortedLocalMusicByFileId(kGFile.getFileId());
        }
        if (sortedPlaylistMusic != null) {
            List<LocalMusic> deleteMusics = new ArrayList<LocalMusic>();
            LocalMusic localMusic = LocalMusicDao.getLocalMusicById(sortedPlaylistMusic.getId());
            // A sorted entry whose id no longer resolves to a local music row also returns false
            // before any deletion.
            if (localMusic == null) {
                return false;
            } else {
                // The currently playing song goes to reserveMusic instead of deleteMusics. Both
                // still end up in PlaybackServiceUtil.removeSongs, the reserved one in a separate
                // call after the others.
                if (PlaybackServiceUtil.isCurrentFile(localMusic.getFileId())) {
                    reserveMusic = localMusic;
                } else {
                    deleteMusics.add(localMusic);
                }
            }
            // 如果已存在这首歌曲下载中的记录，就删除它。
            DownloadFacade.isTaskReady(localMusic.getFileId(), 0);
            DownloadTaskDao.deleteByIdentity(localMusic.getSongId(), localMusic.getFileId(), 0);
            BackgroundServiceUtil.removeTrackId(localMusic.getId());
            // The old path comes from the sorted entry, not from localMusic; an empty path skips
            // the search for other records at that path.
            String oldFilepath = sortedPlaylistMusic.getFilePath();
            if (!TextUtils.isEmpty(oldFilepath)) {
                // Each file record found at the old path is passed to DownloadFacade.isTaskStarted
                // with 7 and true; a null list skips the loop.
                List<KGFile> fileList = KGFileDao.queryByPath(oldFilepath);
                if (fileList != null) {
                    for (KGFile file : fileList) {
                        DebugLog.info("BLUE",
                                "while deleting local music with file delete: foud other file records with same path, we will also delte it  "
                                        + file.getFileId() + ", " + file.getFilePath());
                        DownloadFacade.isTaskStarted(file.getFileId(), 7, true);
                    }
                }

            }
            // ids has one slot per entry; a null entry leaves its slot at 0.
            if (deleteMusics.size() > 0) {
                long[] ids = new long[deleteMusics.size()];
                for (int i = 0; i < deleteMusics.size(); i++) {
                    if (deleteMusics.get(i) != null) {
                        ids[i] = deleteMusics.get(i).getFileId();
                    }
                }
                PlaybackServiceUtil.removeSongs(ids);
            }

            if (reserveMusic != null) {
                long[] id = new long[1];
                id[0] = reserveMusic.getFileId();
                PlaybackServiceUtil.removeSongs(id);
            }

            // Returns true once the old file id's task is removed from the local holder, letting
            // the caller rename the new file over the old path.
            DownloadFacade.removeTask(sortedPlaylistMusic.getFileId(), FileHolders.localHolder);

            return true;
        }
        return false;
    }

    private void handleSocket(Socket socket) throws IOException {
        // Only USB connections get a 30-second read timeout. A stalled read then throws
        // SocketTimeoutException, an IOException that ClientHandler turns into onConnectError. No
        // timeout is set here for other connections.
        if ("USB".equals(connectionType)) {
            socket.setSoTimeout(30 * 1000);//半分钟
        }
        // If the streams cannot be obtained they stay null, and dispatchRequest returns without
        // reading or replying.
        DataInputStream is = null;
        DataOutputStream os = null;
        try {
            is = new DataInputStream(socket.getInputStream());
            os = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e1) {
            // if can't get the streams, no way we can continue
            e1.printStackTrace();
        }
        try {
            dispatchRequest(is, os, socket);
        } finally {
            CursorUtils.close(is);
            CursorUtils.close(os);
        }
    }

    private void dispatchRequest(DataInputStream is, DataOutputStream os, Socket socket) throws IOException {
        // Wire format in both directions: a 4-byte big-endian length, then that many bytes of
        // UTF-8 JSON. One request is handled per connection, and the socket is closed afterwards.
        byte[] b = new byte[4];
        if (is != null && os != null) {
            // A stream that ends before four header bytes gets a "connection close unexpect" error
            // reply before everything is closed.
            if (readHeader(is, b) == -1) {
                TransferMessage errorresult = TransferMessage
                        .createError("connection close unexpect");
                String message = errorresult.toJson();
                byte[] result = message.getBytes("UTF-8");
                os.writeInt(result.length);
                os.write(result);
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (socket != null) {
                    socket.close();
                }
                return;
            }
            int size = bytesToInt(b);
            // Negative lengths and lengths over MAX_MESSAGE_LENGTH are dropped with no reply,
            // before any buffer is allocated. bytesToInt yields a signed int, so a header whose
            // first byte has its top bit set comes out negative.
            if (size < 0 || size > MAX_MESSAGE_LENGTH) {
                is.close();
                os.close();
                if (socket != null) {
                    socket.close();
                }
                return;
            }
            // The body buffer starts at no more than 8192 bytes and grows only as data arrives.
            // Each growth adds min(remaining, current size), so the final array is exactly the
            // announced length. Example: 20000 bytes start at 8192, grow to 16384 once 8192 have
            // arrived, then to 20000.
            byte[] bytes = new byte[Math.min(size, 8192)];
            int offset = 0;
            while (size > 0) {
                if (offset == bytes.length) {
                    bytes = Arrays.copyOf(bytes, offset + Math.min(size, offset));
                }
                int readcount = is.read(bytes, offset, Math.min(size, bytes.length - offset));
                // If the stream ends mid-body, the streams are closed and nothing is parsed or
                // answered.
                if (readcount == -1) {
                    is.close();
                    os.close();
                    return;
                }
                size -= readcount;
                offset += readcount;
            }
            TransferMessage childmessage = null;
            try {
                // A body that fails to parse gets a "json decode wrong" error reply; a parse that
                // returns null is closed with no reply.
                childmessage = TransferMessage.parse(bytes);
            } catch (IOException e) {
                // 协议格式有问题。
                TransferMessage errorresult = TransferMessage.createError("json decode wrong");
                String message = errorresult.toJson();
                byte[] result = message.getBytes("UTF-8");
                os.writeInt(result.length);
                os.write(result);
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (socket != null) {
                    socket.close();
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("SocketServer", e.getMessage());
                }
                e.printStackTrace();
                return;
            }
            // 无法解析时直接返回，不处理
            if (childmessage == null) {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (socket != null) {
                    socket.close();
                }
                return;
            }

            // msg stays null for commands that get no reply: 6, 7, 18 and any id not listed below.
            String msg = null;
            int command = childmessage.getCommandId();
            switch (command) {
                // Connection request from the PC. It stores the PC's address, port and name, sends
                // an acceptance (command 32 with pcID and this phone's id) to that address on a
                // new connection, and answers this request with the handshake message. The port
                // parameter must be an Integer for the cast.
                case 29:// 建立连接
                    String pcAddr = (String) childmessage.getParam("ipAddr");
                    int pcPortTmp = (Integer) childmessage.getParam("port");
                    String pcID = (String) childmessage.getParam("pcID");
                    this.pcIp = pcAddr;
                    this.pcPort = pcPortTmp;
                    this.pcName = (String) childmessage.getParam("pcName");
                    //确认后，发送一条连接成功的消息
                    TransferMessage transferMessageTmp = new TransferMessage();
                    transferMessageTmp.setCommandId(32);
                    transferMessageTmp.putParam("pcID", pcID);
                    transferMessageTmp.putParam("phoneID", getPhoneId());
                    transferMessageTmp.putParam("accept", 1);
                    TransferMessage handshakeMessage = buildHandshakeMessage();
                    msg = handshakeMessage.toJson();
                    // sendMessage can hold this handler for up to 3.5 seconds while connecting and
                    // swallows any failure, so onConnected runs even if the acceptance was not
                    // delivered.
                    sendMessage(transferMessageTmp.toJson(), pcAddr, pcPortTmp);
                    onConnected();

                    break;
                case 11://设置 PC 信息
                    // The PC name is replaced, and listeners notified, only when a hostname is
                    // present; the device info reply is sent either way.
                    if (childmessage.getParam("hostname") != null) {
                        this.pcName = (String) childmessage.getParam("hostname");
                        notifyConnectChanged();
                    }
                    TransferMessage deviceInfoMessage = buildDeviceInfoMessage();
                    msg = deviceInfoMessage.toJson();
                    break;
                case 2: {
                    // The reply's status is true whatever handleMessage did, as long as it
                    // returns.
                    handleMessage(childmessage);
                    TransferMessage handledMessage = new TransferMessage();
                    handledMessage.setCommandId(14);
                    handledMessage.putParam("status", true);
                    msg = handledMessage.toJson();
                    break;
                }
                // Cancel commands only call onCancelled; nothing is sent back.
                case 6:
                case 7:// 取消传送歌曲
                    onCancelled();
                    break;
                case 3: {
                    // 保存歌曲
                    TransferMessage.MusicInfo2 music = (TransferMessage.MusicInfo2) childmessage.getParam("music");
                    String cacheRoot = this.cacheRoot;

                    // Names with an encrypted-audio extension are stored under tempDir, others
                    // under cacheRoot; this local variable shadows the field for the rest of the
                    // case.
                    if (FileTypeUtils.hasEncryptedAudioExtension(music.name)) {
                        cacheRoot = tempDir;
                    }
                    // The target path uses only the file-name part of music.name. If that file
                    // exists, the body goes to a timestamped .tmp file and is renamed afterwards;
                    // otherwise it is written straight to the target.
                    String currentFilePath = getCurrentFilePath(music.name, cacheRoot);
                    PcMusic pcMusic = createPcMusic(currentFilePath, music);
                    boolean result = false;
                    String tmpPath = null;
                    try {
                        if (fileExists(currentFilePath)) {
                            tmpPath = createTempPath(cacheRoot);
                            result = receiveAndRenameMusic(is, tmpPath, currentFilePath, music, pcMusic);
                            // The thread-local is read and cleared right after the call, so the
                            // reply and onFileReceived use the numbered path when the song was
                            // saved under a new name.
                            String renamedPath = renamedSavePath.get();
                            renamedSavePath.remove();
                            if (renamedPath != null) {
                                currentFilePath = renamedPath;
                            }
                        } else {
                            result = receiveMusicFile(is, currentFilePath, music, pcMusic);
                        }
                    } catch (IOException e) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("SocketServer", "savefile:" + e.getMessage());
                        }
                        e.printStackTrace();
                        // On an I/O failure the PcMusic, if one was created, gets status 2 and the
                        // partial file is deleted: the .tmp when one was used, so an existing song
                        // at the target survives. The exception is rethrown, so no reply is sent
                        // and ClientHandler calls onConnectError.
                        if (pcMusic != null) {
                            pcMusic.status = 2;
                        }
                        File file = new FileHelper2(tmpPath != null ? tmpPath : currentFilePath);
                        if (file.exists()) {
                            FileUtils.deleteFile(file);
                        }
                        throw e;
                    } catch (InterruptedException e) {
                        // An InterruptedException from the receive is only logged; result stays
                        // false and a failure reply is still sent.
                        if (DebugLog.isDebug) {
                            DebugLog.log("SocketServer", "savefile:" + (e.getMessage() == null ? "" : e.getMessage()));
                        }
                        e.printStackTrace();
                    }
                    // onFileReceived runs before the reply is built, with the final path and the
                    // receive result.
                    onFileReceived(currentFilePath, result, music);
                    TransferMessage transferMessage = new TransferMessage();
                    transferMessage.setCommandId(10);
                    transferMessage.putParam("name", music.name);
                    transferMessage.putParam("songid", music.songId);
                    // The command 10 reply carries status 1 and the library id only when the file
                    // was received and findLocalMusic finds it; otherwise status 0 and sid -1. A
                    // received file that the database does not yet know is therefore reported with
                    // status 0.
                    if (result) {
                        //检查数据库是否能查询到
                        RingtoneItem localMusic = findLocalMusic(currentFilePath);
                        if (localMusic != null) {
                            transferMessage.putParam("status", 1);
                            transferMessage.putParam("sid", localMusic.getId());
                            if (DebugLog.isDebug) {
                                DebugLog.log("LYRIC_TRANSFER", "respond sid:" + localMusic.getId());
                            }
                        } else {
                            transferMessage.putParam("status", 0);
                            transferMessage.putParam("sid", -1);
                        }
                    } else {
                        transferMessage.putParam("status", 0);
                        transferMessage.putParam("sid", -1);
                    }
                    msg = transferMessage.toJson();
                    if (DebugLog.isDebug) {
                        DebugLog.log("LYRIC_TRANSFER", "respond:" + msg);
                    }
                    break;
                }
                case 22: {
                    long songid = (Long) childmessage.getParam("songid");
                    String name = (String) childmessage.getParam("name");
                    // Lyric upload: the path comes from the subclass and the body length from the
                    // size parameter, which must be an Integer for the cast.
                    String lyricPath = buildSongPath(songid, name);
                    try {
                        int lyricSize = (Integer) childmessage.getParam("size");
                        // receiveFile returns true whenever it returns, so only an IOException or
                        // InterruptedException leads to a status 0 reply; a command 23 reply is
                        // sent either way.
                        receiveFile(is, lyricPath, lyricSize);
                    } catch (InterruptedException e) {
                        TransferMessage transferMessage3 = new TransferMessage();
                        transferMessage3.setCommandId(23);
                        transferMessage3.putParam("status", 0);
                        if (DebugLog.isDebug) {
                            DebugLog.log("LYRIC_TRANSFER", "lyricPath:" + lyricPath);
                        }
                        msg = transferMessage3.toJson();
                        e.printStackTrace();
                        break;
                    } catch (IOException e) {
                        TransferMessage transferMessage3 = new TransferMessage();
                        transferMessage3.setCommandId(23);
                        transferMessage3.putParam("status", 0);
                        if (DebugLog.isDebug) {
                            DebugLog.log("LYRIC_TRANSFER", "lyricPath:" + lyricPath);
                        }
                        msg = transferMessage3.toJson();
                        e.printStackTrace();
                        break;
                    }
                    TransferMessage deviceInfoMessage3 = new TransferMessage();
                    deviceInfoMessage3.setCommandId(23);
                    deviceInfoMessage3.putParam("status", 1);
                    if (DebugLog.isDebug) {
                        DebugLog.log("LYRIC_TRANSFER", "lyricPath:" + lyricPath);
                    }
                    msg = deviceInfoMessage3.toJson();
                    break;
                }
                case 19:
                    // Stop request: onStopTransfer runs, then an empty command 20 acknowledgement
                    // is returned.
                    onStopTransfer();
                    TransferMessage transferMessage2 = new TransferMessage();
                    transferMessage2.setCommandId(20);
                    msg = transferMessage2.toJson();
                    break;
                case 15:
                    // Single delete: the command 16 reply echoes the sid as received and carries
                    // status 1 or 0 from removeSongById. sid must arrive as a Long for the cast.
                    long sid = (Long) childmessage.getParam("sid");
                    boolean remove = removeSongById(sid);
                    TransferMessage deleteSongMessage = new TransferMessage();
                    deleteSongMessage.setCommandId(16);
                    deleteSongMessage.putParam("sid", childmessage.getParam("sid"));
                    if (remove) {
                        deleteSongMessage.putParam("status", 1);
                    } else {
                        deleteSongMessage.putParam("status", 0);
                    }
                    msg = deleteSongMessage.toJson();
                    break;
                case 17: {
                    // Batch delete: the list is passed on as received, and the command 21 reply
                    // carries a boolean status rather than the 1/0 of command 16.
                    List<Integer> songids = (List<Integer>) childmessage.getParam("songids");
                    TransferMessage deleteSongsMessage = new TransferMessage();
                    deleteSongsMessage.setCommandId(21);
                    if (removeSongs(songids)) {
                        deleteSongsMessage.putParam("status", true);
                    } else {
                        deleteSongsMessage.putParam("status", false);
                    }
                    msg = deleteSongsMessage.toJson();
                    break;
                }
                case 8: {
                    // Query: the reply body is whatever the subclass builds.
                    TransferMessage queryMessage = buildQueryMessage();
                    msg = queryMessage.toJson();
                    break;
                }
            }
            if (msg != null) {
                // connectionType must be non-null here; AcceptRunnable sets it to wireless before
                // starting each handler. USB replies go back on the request socket. Any other
                // value, wireless included, opens a new connection to pcIp:pcPort, which command
                // 29 may have just updated.
                if (connectionType.equalsIgnoreCase("USB")) {
                    byte[] result = msg.getBytes("UTF-8");
                    os.writeInt(result.length);
                    os.write(result);
                    os.flush();
                } else {
                    Socket sendSocket = null;
                    DataOutputStream sendOs = null;
                    try {
                        // No connect timeout is set here, unlike sendMessage, and any failure is
                        // swallowed, so the PC simply gets no reply.
                        sendSocket = new Socket(pcIp, pcPort);
                        sendOs = new DataOutputStream(sendSocket.getOutputStream());
                        byte[] result = msg.getBytes("UTF-8");
                        sendOs.writeInt(result.length);
                        sendOs.write(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (sendOs != null) {
                            try {
                                sendOs.close();
                            } catch (Exception e) {
                            }
                        }
                        if (sendSocket != null) {
                            try {
                                sendSocket.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // All three are closed after the reply on every command that reaches this point.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (socket != null) {
                socket.close();
            }
            // Command 18 has no case above and gets no reply; its only effect is onTransferEnd,
            // called after the connection is closed.
            if (childmessage.getCommandId() == 18) {
                onTransferEnd();
            }
        } else {
            return;
        }
    }

    private ServerSocket createServerSocket() {
        ServerSocket serverSocket;
        // Scans upward from 2626 and takes the first port that binds; any IOException, such as the
        // port being in use, moves on to the next one.
        int port = 2625 + 1;
        while (true) {
            try {
                serverSocket = new ServerSocket(port);
                break;
            } catch (IOException e) {
                port++;
            }
        }
        return serverSocket;
    }

    public void resetConnection() {
        // A wireless reset drops the client sockets and forgets the PC address. A USB reset closes
        // the receive sockets, which clears connectionType, so it is set back to USB afterwards
        // and the mode survives the reset.
        if ("无线".equals(connectionType)) {
            closeAllClientSockets();
            pcIp = "";
            connectionType = "";
        } else if ("USB".equals(connectionType)) {
            closeReceiveSockets();
            connectionType = "USB";
        }
    }

    public void closeReceiveSockets() {
        // Only open sockets are closed and set to null, and close errors are ignored.
        // connectionType is cleared at the end whatever the mode was.
        if (receiveSocket != null && !receiveSocket.isClosed()) {
            try {
                receiveSocket.close();
                if (DebugLog.isDebug) {
                    DebugLog.log("pcsongtransfer", "mReceiveSocket4 close");
                }
            } catch (IOException e) {
            }
            receiveSocket = null;

        }
        for (int i = 0; i < receiveSockets.length; i++) {
            if (receiveSockets[i] != null && !receiveSockets[i].isClosed()) {
                try {
                    receiveSockets[i].close();
                    if (DebugLog.isDebug) {
                        DebugLog.log("pcsongtransfer", "mReceiveSocket1 close");
                    }
                } catch (IOException e) {
                }
                receiveSockets[i] = null;
            }
        }

        connectionType = "";
    }

    public void sendDisconnectNotice() {
        // The disconnect command (7) is sent on a background thread to targetHost and pcPort as
        // they are when that thread runs; the local cleanup below does not wait for it.
        if ("无线".equals(connectionType)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Socket sendSocket = null;
                    DataOutputStream sendOs = null;
                    try {
                        sendSocket = new Socket(targetHost, pcPort);
                        TransferMessage message = new TransferMessage();
                        message.setCommandId(7);
                        byte[] result = message.toJson().getBytes("UTF-8");
                        sendOs = new DataOutputStream(sendSocket.getOutputStream());
                        sendOs.writeInt(result.length);
                        sendOs.write(result);
                        sendOs.flush();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (sendOs != null) {
                            try {
                                sendOs.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (sendSocket != null) {
                            try {
                                sendSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
        // Runs in every mode, not just wireless. Open client sockets are closed, so reads blocked
        // in their handler threads fail, and pcIp and connectionType are cleared.
        closeAllClientSockets();
        pcIp = "";
        connectionType = "";
    }

    public void disconnect() {
        // Both branches leave connectionType cleared, so a second call only fires
        // notifyConnectChanged. Listeners are notified in every case, including when no mode was
        // set.
        if ("无线".equals(connectionType)) {
            sendDisconnectNotice();
            if (DebugLog.isDebug) {
                DebugLog.log("janedoe", "disConnectWifi");
            }
        } else if ("USB".equals(connectionType)) {
            closeReceiveSockets();
            if (DebugLog.isDebug) {
                DebugLog.log("janedoe", "disConnectUsb");
            }
        }

        notifyConnectChanged();
    }

    public static int bytesToInt(byte[] src) {
        int value;
        value = 0;
        // Big-endian decode of the first four bytes, matching the DataOutputStream.writeInt used
        // for replies. Example: {0x00, 0x00, 0x01, 0x02} gives 258; a first byte of 0x80 or more
        // gives a negative value.
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (src[i] & 0x000000FF) << shift;// 往高位游
        }
        return value;
    }

    private static int readHeader(DataInputStream is, byte[] b) throws IOException {
        int offset = 0;
        // Loops because one read may return fewer bytes than asked. Returns -1 if the stream ends
        // before b is full, otherwise b.length.
        while (offset < b.length) {
            int n = is.read(b, offset, b.length - offset);
            if (n == -1) {
                return -1;
            }
            offset += n;
        }
        return offset;
    }

    private void closeAllClientSockets() {
        // Holding socketLock keeps handlers from adding or removing entries while the list is
        // walked and cleared.
        synchronized (socketLock) {
            if (DebugLog.isDebug) {
                DebugLog.log("SocketServer", "closeAllSocket:" + clientSockets.size());
            }
            for (Socket s : clientSockets) {
                if (s != null && !s.isClosed()) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            clientSockets.clear();
        }

    }

    private String getUniqueSavePath(String name, String cacheRoot) {
        // Only the last path component of name is used. With the base B and extension E that
        // StringUtils returns, it tries B+E, then B(1)+E, B(2)+E and so on until no file exists.
        // Example: if B+E and B(1)+E both exist, the result is cacheRoot + B(2) + E.
        name = fileNameOf(name);
        String base = StringUtils.getBaseName(name);
        String ext = StringUtils.getExtension(name);
        String filename = cacheRoot + base + ext;
        int i = 1;
        while (new FileHelper2(filename).exists()) {
            filename = cacheRoot + base + "(" + i + ")" + ext;
            i++;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("jdoe传歌路径getUniqueSavepath： " + filename);
        }
        return filename;
    }

    /**
     * 构建歌曲当前要保存的路径
     *
     * @param name     歌曲名
     * @param cacheDir 歌曲保存的根目录
     */
    private String getCurrentFilePath(String name, String cacheDir) {
        // Unlike getUniqueSavePath, this does not check for an existing file; the caller decides
        // what to do when one is there.
        name = fileNameOf(name);
        String filePath = cacheDir + StringUtils.getBaseName(name) + StringUtils.getExtension(name);
        if (DebugLog.isDebug) {
            DebugLog.debug("jdoe传歌路径getCurrentFilePath： " + filePath);
        }
        return filePath;
    }

    /**
     * 取名称中的文件名部分，去掉其中的目录
     */
    private static String fileNameOf(String name) {
        // Null passes through. File.getName keeps only the text after the last separator, so a
        // name such as "music/../a.mp3" becomes "a.mp3" and the file lands directly in the chosen
        // directory.
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * 创建临时文件路径
     */
    private String createTempPath(String cacheRoot) {

        // The name is the current time in milliseconds plus .tmp, placed in the target's directory
        // so the later rename stays within one directory.
        String tmpName = System.currentTimeMillis() + "";
        String tmpPath = cacheRoot + tmpName + ".tmp";

        return tmpPath;
    }

    private boolean fileExists(String filePath) {
        File file = new FileHelper2(filePath);
        return file.exists();
    }

    /**
     * Sends one length-prefixed message on a new connection, waiting at most 3500 ms to connect.
     * Every exception during connect or write is swallowed, so callers cannot tell whether it
     * arrived.
     */
    public static void sendMessage(String msg, String remoteIP, int remotePort) {
        Socket sendSocket = null;
        DataOutputStream sendOs = null;
        try {
            sendSocket = new Socket();
            sendSocket.connect(new InetSocketAddress(remoteIP, remotePort), 3500);
            sendOs = new DataOutputStream(sendSocket.getOutputStream());
            byte[] result = msg.getBytes("UTF-8");
            sendOs.writeInt(result.length);
            sendOs.write(result);
            sendOs.flush();
        } catch (Exception e) {
        } finally {
            if (sendOs != null) {
                try {
                    sendOs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (sendSocket != null) {
                try {
                    sendSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called for command 2 before its acknowledgement is built.
     */
    public abstract void handleMessage(TransferMessage transferMessage);

    /**
     * Called for each song upload that does not fail with an IOException, with the final path (the
     * numbered one after a rename) and whether the receive succeeded.
     */
    public abstract void onFileReceived(String currentFilePath, boolean result, TransferMessage.MusicInfo2 music);

    /**
     * The save-song branch checks the result for null before marking a failure on it.
     */
    public abstract PcMusic createPcMusic(String savePath, TransferMessage.MusicInfo2 music);

    /**
     * Called once per chunk with the song's total size and the byte count of that chunk.
     */
    public abstract void onReceiveProgress(int size, int length, TransferMessage.MusicInfo2 music, PcMusic pcMusic);

    public abstract boolean removeSongById(long sid);

    public abstract boolean removeSongs(List<Integer> songids);

    /**
     * A non-null result supplies the sid reported to the PC for a saved song.
     */
    public abstract RingtoneItem findLocalMusic(String currentFilePath);

    /**
     * Used as the reply to command 29 and as the first message ConnectRunnable sends to the PC.
     */
    public abstract TransferMessage buildHandshakeMessage();

    public abstract void onCancelled();

    /**
     * Called when the accept loop fails with an IOException or a handler's request ends in one.
     */
    public abstract void onConnectError();

    public abstract void prepareConnect();

    /**
     * Gives the destination path for a lyric upload (command 22).
     */
    public abstract String buildSongPath(long songid, String name);

    public abstract TransferMessage buildQueryMessage();

    public abstract TransferMessage buildDeviceInfoMessage();

    public abstract void onConnected();

    /**
     * Called from the handshake thread when the handshake cannot be sent.
     */
    public abstract void onConnectFailed();

    public abstract void notifyConnectChanged();

    /**
     * Called after a command 18 connection is closed.
     */
    public abstract void onTransferEnd();

    public abstract void onStopTransfer();

    public abstract String getPhoneId();

    /**
     * Dials the PC. It makes sure a local server socket exists, then sends the handshake from a
     * further thread, so this thread marks the session wireless and notifies listeners at once,
     * before the handshake outcome is known.
     */
    public class ConnectRunnable implements Runnable {
        private String host;
        private int port;

        public ConnectRunnable(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            try {
                // listenSocket and localPort are set only if no earlier call did so; this thread
                // does not accept on the socket.
                if (listenSocket == null) {
                    listenSocket = createServerSocket();
                    localPort = listenSocket.getLocalPort();
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Socket sendSocket = null;
                        DataOutputStream sendOs = null;
                        try {
                            String handshake = buildHandshakeMessage().toJson();
                            sendSocket = new Socket();
                            sendSocket.connect(new InetSocketAddress(host, port), 3500);
                            sendOs = new DataOutputStream(sendSocket.getOutputStream());
                            byte[] result = handshake.getBytes("UTF-8");
                            sendOs.writeInt(result.length);
                            sendOs.write(result);
                            sendOs.flush();
                            // onConnected fires only after the handshake is written and flushed; a
                            // failed connect within 3500 ms or a write error leads to
                            // onConnectFailed instead.
                            onConnected();
                        } catch (UnknownHostException e) {
                            onConnectFailed();
                            e.printStackTrace();
                        } catch (IOException e) {
                            onConnectFailed();
                            e.printStackTrace();
                        } finally {
                            if (sendOs != null) {
                                try {
                                    sendOs.close();
                                } catch (IOException e) {
                                }
                            }
                            if (sendSocket != null) {
                                try {
                                    sendSocket.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }).start();
                setConnectionType("无线");
                notifyConnectChanged();
            } catch (Exception e) {

            } finally {
                // This runs right after the handshake thread is started, so any sockets still
                // being served are closed at that point.
                closeAllClientSockets();
            }
        }
    }

    /**
     * Binds a fresh server socket, replacing listenSocket, and accepts connections until accept
     * throws.
     */
    public class AcceptRunnable implements Runnable {
        @Override
        public void run() {
            try {
                listenSocket = createServerSocket();
                localPort = listenSocket.getLocalPort();

                while (true) {
                    Socket socket = listenSocket.accept();
                    // Each accepted connection switches the mode to wireless and notifies
                    // listeners before its handler starts, so the handler's reply path sees a
                    // non-null connectionType.
                    setConnectionType("无线");
                    notifyConnectChanged();
                    new Thread(new ClientHandler(socket)).start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException, including the one accept throws once listenSocket is closed,
                // ends the loop and reports onConnectError; other exceptions end it silently.
                // Either way the client sockets are closed.
                onConnectError();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeAllClientSockets();
            }
        }
    }

    /**
     * Serves one accepted socket on its own thread.
     */
    public class ClientHandler implements Runnable {
        Socket socket;

        public ClientHandler(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                // The socket is registered before any reading, so a disconnect on another thread
                // can close it mid-transfer, and it is removed in finally whatever the outcome.
                synchronized (socketLock) {
                    clientSockets.add(socket);
                }
                handleSocket(socket);
            } catch (IOException e) {
                // Any IOException from the request is reported through onConnectError, including a
                // rethrown song-save failure or a USB read timeout.
                onConnectError();
                e.printStackTrace();
            } finally {
                synchronized (socketLock) {
                    clientSockets.remove(socket);
                }
            }
        }
    }
}
