package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.mediatransfer.aptransfer.fragment.TransferHistoryAdapter;
import com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferRecAndSendFragment;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.framework.mediatransfer.aptransfer.TransferService;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;
import com.zaltatro.framework.mediatransfer.protocol.TransferMessage;
import com.zaltatro.modulemediatransfer.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The transfer region's jobs open from the running app; the Wi-Fi transfer protocol and song states keep their rules. */
public class TransferJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment",
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferHelpFragment",
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferMainFragment1",
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferSelectFragment",
                "com.zaltatro.android.mediatransfer.pctransfer.activity.TransferSongActivity",
                "com.zaltatro.android.mediatransfer.pctransfer.activity.WirelessHelpActivity",
                "com.zaltatro.android.mediatransfer.pctransfer.receiver.UsbConnectReceiver",
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferRecAndSendFragment");
    }

    /** The peer's requests (TransferMessage.parse): a song list, a song's header, cancels, malformed ones. */
    @Test
    public void peerRequestsParse() throws Exception {
        TransferMessage list = TransferMessage.parse(("{\"protocolVersion\":2,\"commandID\":2,\"userID\":0,\"musics\":["
                + "{\"name\":\"One.mp3\",\"fileSize\":300,\"songid\":11},"
                + "{\"name\":\"Two.flac\",\"fileSize\":200,\"songid\":12,\"filetype\":\"ape\"}]}\n").getBytes("UTF-8"));
        assertEquals(2, list.getCommandId());
        assertEquals(500L, list.getParam("totalsize"));
        assertEquals(Arrays.asList(new PcMusic(300, "One", "mp3", 11), new PcMusic(200, "Two", "ape", 12)),
                list.getParam("musics"));
        TransferMessage song = TransferMessage.parse(("{\"protocolVersion\":2,\"commandID\":3,\"userID\":0,"
                + "\"name\":\"My%20Song(2).mp3\",\"hash\":\"ab\",\"size\":9,\"songid\":11}").getBytes("UTF-8"));
        TransferMessage.MusicInfo2 info = (TransferMessage.MusicInfo2) song.getParam("music");
        assertEquals("My Song.mp3", info.name);
        assertEquals(9, info.size);
        assertEquals(11, info.songId);
        TransferMessage cancel = new TransferMessage();
        cancel.setCommandId(17);
        cancel.putParam("songids", new ArrayList<>(Arrays.asList(11, 12)));
        assertEquals(Arrays.asList(11, 12), TransferMessage.parse(cancel.toJson().getBytes("UTF-8")).getParam("songids"));
        for (String bad : new String[] {"{\"protocolVersion\":2,\"userID\":0}", "not json"}) {
            try {
                TransferMessage.parse(bad.getBytes("UTF-8"));
                fail(bad);
            } catch (IOException expected) {
            }
        }
    }

    /**
     * WifiTransferServer's song states: a peer's cancel drops its song; idle once every song left ended (received 1,
     * failed 2). Sent files go as a song list (command 2); one cancelled before its turn tells the peer (17), is never
     * sent, and ends cancelled (8), idle again.
     */
    @Test
    public void songStates() throws Exception {
        boot();
        WifiTransferServer server = new WifiTransferServer();
        List<String> heard = listen(server);
        PcMusic a = new PcMusic(100, "A", "mp3", 1);
        PcMusic b = new PcMusic(100, "B", "mp3", 2);
        server.onSongListReceived(new ArrayList<>(Arrays.asList(a, b, new PcMusic(100, "C", "mp3", 3))));
        assertSame(b, server.findReceivedSong(2));
        server.onCancelReceive(3);
        assertNull(server.findReceivedSong(3));
        for (int[] change : new int[][] {{0, 0}, {0, 1}, {1, 2}}) {
            PcMusic music = change[0] == 0 ? a : b;
            music.status = change[1];
            server.onSongStatusChanged(music);
        }
        assertEquals(Arrays.asList("added 3", "3:3", "1:0", "1:1", "2:2", "idle"), heard);
        ServerSocket peer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        peer.setSoTimeout(10000);
        server.setHostInfo("127.0.0.1", peer.getLocalPort(), "peer");
        File song = new File(Files.createTempDirectory("send").toFile(), "Song.mp3");
        Files.write(song.toPath(), new byte[1000]);
        KGFile file = new KGFile();
        file.setFilePath(song.getPath());
        file.setFileId(7);
        PcMusic sent = server.addFiles(new ArrayList<>(Collections.singletonList(file))).get(0);
        TransferMessage list = receive(peer);
        assertEquals(2, list.getCommandId());
        assertEquals(Collections.singletonList(new PcMusic(1000, "Song", "mp3", sent.type)), list.getParam("musics"));
        server.cancelSong(sent);
        TransferMessage cancel = receive(peer);
        assertEquals(17, cancel.getCommandId());
        assertEquals(Collections.singletonList(sent.type), cancel.getParam("songids"));
        heard.clear();
        long end = System.currentTimeMillis() + 10000;
        while (heard.size() < 2 && System.currentTimeMillis() < end) {
            server.sendNextSong();
            Thread.sleep(50);
        }
        server.stop();
        peer.close();
        assertEquals(Arrays.asList("idle", sent.type + ":8"), heard);
    }

    /** A history row (TransferHistoryAdapter) shows its state's label, the percent sent, and the size in M or KB. */
    @Test
    public void historyRows() throws Exception {
        boot();
        TransferHistoryAdapter adapter = new TransferHistoryAdapter(app, new WifiTransferRecAndSendFragment.SongActionListener() {
            public void onSongPlayClick(PcMusic song, int position) {
            }

            public void onSongAdd(PcMusic song) {
            }

            public void onPauseClick() {
            }

            public boolean isPlaying() {
                return false;
            }
        });
        long[] sizes = {4194304, 52428, 102400, 3145728};
        int[] states = {5, 6, 2, 1};
        List<PcMusic> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            rows.add(new PcMusic(sizes[i], "S" + i, "mp3", i));
            rows.get(i).status = states[i];
        }
        rows.get(0).size = 3145728;
        adapter.setData(rows);
        String[] labels = {"正在发送", "已发送", "接收失败", "已接收"};
        String[] sizeTexts = {"4M", "51.2KB", "0.1M", "3M"};
        for (int i = 0; i < 4; i++) {
            View row = adapter.getView(i, null, new FrameLayout(app));
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.state)).getText().toString());
            assertEquals(sizeTexts[i], ((TextView) row.findViewById(R.id.file_size)).getText().toString());
            assertEquals(i == 0 ? 75 : 0, ((ProgressBar) row.findViewById(R.id.file_progress)).getProgress());
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.operator_play_layout).getVisibility());
        }
    }

    private static List<String> listen(WifiTransferServer server) {
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        server.setTransferListener(new TransferService.TransferListener() {
            public void onMusicListAdded(ArrayList<PcMusic> musics) {
                heard.add("added " + musics.size());
            }

            public void onStateChanged(PcMusic music) {
                heard.add(music.type + ":" + music.status);
            }

            public void onDisconnected() {
                heard.add("gone");
            }

            public void onProgressChanged(PcMusic music) {
                heard.add("progress");
            }

            public void onTransferIdle() {
                heard.add("idle");
            }
        });
        return heard;
    }

    /** One framed request: its length (4 bytes), then its JSON. */
    private static TransferMessage receive(ServerSocket peer) throws IOException {
        try (Socket socket = peer.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            return TransferMessage.parse(body);
        }
    }
}
