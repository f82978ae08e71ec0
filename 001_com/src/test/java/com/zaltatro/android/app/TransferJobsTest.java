package com.zaltatro.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mediatransfer.aptransfer.fragment.TransferHistoryAdapter;
import com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferRecAndSendFragment;
import com.zaltatro.android.mediatransfer.pctransfer.activity.TransferSongActivity;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServerHolder;
import com.zaltatro.framework.mediatransfer.aptransfer.TransferService;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;
import com.zaltatro.framework.mediatransfer.protocol.TransferMessage;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.modulemediatransfer.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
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
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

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
        server.setSending(true); // another song is on its way, so this one waits its turn
        PcMusic sent = server.addFiles(new ArrayList<>(Collections.singletonList(file))).get(0);
        TransferMessage list = receive(peer);
        assertEquals(2, list.getCommandId());
        assertEquals(Collections.singletonList(new PcMusic(1000, "Song", "mp3", sent.type)), list.getParam("musics"));
        server.cancelSong(sent);
        TransferMessage cancel = receive(peer);
        assertEquals(17, cancel.getCommandId());
        assertEquals(Collections.singletonList(sent.type), cancel.getParam("songids"));
        heard.clear();
        server.setSending(false);
        long end = System.currentTimeMillis() + 10000;
        while (heard.size() < 2 && System.currentTimeMillis() < end) {
            server.sendNextSong();
            Thread.sleep(50);
        }
        server.stop();
        peer.close();
        assertEquals(Arrays.asList("idle", sent.type + ":8"), heard);
    }

    /**
     * Wi-Fi transfer, each end on the loopback (the phone's Wi-Fi address): a peer introduces itself (1), lists two songs
     * (2) and sends them (3); each arrives whole, its row on the transfer screen is received (1) and keeps its hash, by
     * which it is found in the local music with its full size, the answer (10) carries its local id, and a play button plays it. Sent back, the song's list and header reach the peer, and then the hidden file mode stops its
     * body: the connection closes after the header.
     */
    @Test
    public void wifiSongJoinsLocalMusicAndSendStopsAtFileBody() throws Exception {
        boot();
        // the app bound the service that adds to the local music before the test host registered it: bound again
        CommonServiceUtil2.bindToService(app);
        ShadowLooper.idleMainLooper();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(loopback);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        WifiTransferServer server = WifiTransferServerHolder.getInstance().getServer();
        Activity screen = Robolectric.buildActivity(WifiTransferRecAndSendFragment.class,
                new Intent(app, WifiTransferRecAndSendFragment.class).putExtra("type", "wifi")).setup().get();
        assertTrue(server.startServer());
        ServerSocket peer = new ServerSocket(0, 50, loopback);
        peer.setSoTimeout(10000);
        TransferMessage hello = new TransferMessage();
        hello.setCommandId(1);
        hello.putParam("ipAddr", loopback.getHostAddress());
        hello.putParam("port", peer.getLocalPort());
        hello.putParam("phoneid", "peer");
        hello.putParam("phonename", "Peer");
        hello.putParam("phonetype", 1);
        send(server.getServerPort(), hello.toJson(), null);
        String[] names = {"Harbor Lights.mp3", "Copper Moon.flac"};
        int[] sizes = {873219, 1654321};
        File dir = Files.createTempDirectory("peer").toFile();
        ArrayList<KGFile> files = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Files.write(new File(dir, names[i]).toPath(), song(sizes[i]));
            files.add(new KGFile());
            files.get(i).setFilePath(new File(dir, names[i]).getPath());
        }
        TransferMessage list = new TransferMessage();
        list.setCommandId(2);
        list.putParam("musics", files);
        list.putParam("songids", new ArrayList<>(Arrays.asList(new PcMusic(0, "Harbor Lights", "mp3", 41),
                new PcMusic(0, "Copper Moon", "flac", 42))));
        send(server.getServerPort(), list.toJson(), null);
        LocalMusic local = null;
        for (int i = 0; i < 2; i++) {
            TransferMessage head = new TransferMessage();
            head.setCommandId(3);
            head.putParam("music", files.get(i));
            head.putParam("songid", 41 + i);
            send(server.getServerPort(), head.toJson(), song(sizes[i]));
            TransferMessage result = receive(peer, 10);
            assertEquals(1, result.getParam("status"));
            PcMusic row = server.findReceivedSong(41 + i);
            assertEquals(1, row.status);
            // the local music row records the song's full size, and the answer carries its local id
            local = LocalMusicDao.findLocalMusic(row.hashValue);
            assertEquals(sizes[i], local.getSize());
            assertEquals(sizes[i], local.getKGFile().getFileSize());
            assertEquals(local.getId(), ((Integer) result.getParam("sid")).intValue());
            assertArrayEquals(song(sizes[i]), Files.readAllBytes(new File(local.getKGFile().getFilePath()).toPath()));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowLooper.idleMainLooper();
        ListView history = screen.findViewById(R.id.song_history_list);
        PcMusic tapped = (PcMusic) history.getAdapter().getItem(0);
        history.getAdapter().getView(0, null, history).findViewById(R.id.operator_play_layout).performClick();
        for (int i = 0; i < 20 && !PlaybackServiceUtil.isPlaying(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(PlaybackServiceUtil.isPlaying());
        assertEquals(LocalMusicDao.findLocalMusic(tapped.hashValue).getKGFile().getFilePath(),
                PlaybackServiceUtil.getCurrentKGFile().getFilePath());

        List<String> heard = listen(server);
        assertTrue(server.handshake());
        assertEquals(loopback.getHostAddress(), receive(peer, 1).getParam("ipAddr"));
        PcMusic sent = server.addFiles(new ArrayList<>(Collections.singletonList(local.getKGFile()))).get(0);
        assertEquals(2, receive(peer, 2).getCommandId());
        try (Socket socket = accept(peer, 3)) {
            assertEquals(-1, socket.getInputStream().read());
        }
        server.stop();
        peer.close();
        assertTrue(heard.contains(sent.type + ":5"));
    }

    /**
     * PC transfer, each end on the loopback: the service's transfer listens (as on Wi-Fi) and introduces the phone to
     * the PC (30); the PC connects (29) and the phone accepts (32, 30); an uploaded song (2, then 3 with its bytes) is
     * saved whole, joins the local music, and the PC gets its result with the local id; the transfer screen shows the
     * connection.
     */
    @Test
    public void pcUploadJoinsLocalMusicAndScreenShowsConnected() throws Exception {
        boot();
        // the app bound the service that adds to the local music before the test host registered it: bound again
        CommonServiceUtil2.bindToService(app);
        ShadowLooper.idleMainLooper();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket pc = new ServerSocket(0, 50, loopback);
        pc.setSoTimeout(10000);
        BackgroundServiceUtil.startSyncTask();
        Thread.sleep(500);
        BackgroundServiceUtil.connectPcTransferTo(loopback.getHostAddress(), pc.getLocalPort());
        int phonePort;
        try (Socket socket = pc.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            JSONObject hello = new JSONObject(new String(body, "UTF-8"));
            assertEquals(30, hello.getInt("commandID"));
            phonePort = hello.getInt("port");
        }
        send(phonePort, new JSONObject().put("protocolVersion", 2).put("commandID", 29).put("userID", 0)
                .put("ipAddr", loopback.getHostAddress()).put("port", pc.getLocalPort()).put("pcID", "pc-7Q2")
                .put("pcName", "Studio Tower").toString(), null);
        assertEquals(32, receive(pc, 32).getCommandId());
        assertEquals("pc-7Q2", new JSONObject(receivedJson).getString("pcID"));
        assertEquals(30, receive(pc, 30).getCommandId());
        assertDropped(phonePort);
        byte[] bytes = song(400000);
        File song = new File(Files.createTempDirectory("pc").toFile(), "Desk Song " + System.nanoTime() + ".mp3");
        Files.write(song.toPath(), bytes);
        KGFile file = new KGFile();
        file.setFilePath(song.getPath());
        TransferMessage list = new TransferMessage();
        list.setCommandId(2);
        list.putParam("musics", new ArrayList<>(Collections.singletonList(file)));
        send(phonePort, list.toJson(), null);
        receive(pc, 14);
        TransferMessage head = new TransferMessage();
        head.setCommandId(3);
        head.putParam("music", file);
        send(phonePort, head.toJson(), bytes);
        TransferMessage result = receive(pc, 10);
        assertEquals(1, result.getParam("status"));
        LocalMusic local = LocalMusicDao.findLocalMusic(Md5Helper.md5(song));
        assertEquals(local.getId(), ((Integer) result.getParam("sid")).intValue());
        assertArrayEquals(bytes, Files.readAllBytes(new File(local.getKGFile().getFilePath()).toPath()));
        TransferSongActivity screen = Robolectric.buildActivity(TransferSongActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("无线连接成功", ((TextView) screen.findViewById(
                com.zaltatro.android.R.id.transfer_song_connect_type_text)).getText().toString());
        // a song whose name an unrecorded file in the save folder holds: that file stays, the song is saved beside it
        File saved = new File(local.getKGFile().getFilePath());
        byte[] other = song(300000);
        File second = new File(song.getParentFile(), "Desk Tune " + System.nanoTime() + ".mp3");
        Files.write(second.toPath(), other);
        File clash = new File(saved.getParentFile(), second.getName());
        Files.write(clash.toPath(), new byte[] {1, 2, 3});
        KGFile secondFile = new KGFile();
        secondFile.setFilePath(second.getPath());
        head.putParam("music", secondFile);
        send(phonePort, head.toJson(), other);
        result = receive(pc, 10);
        LocalMusic secondLocal = LocalMusicDao.findLocalMusic(Md5Helper.md5(second));
        assertEquals(secondLocal.getId(), ((Integer) result.getParam("sid")).intValue());
        assertArrayEquals(other, Files.readAllBytes(new File(secondLocal.getKGFile().getFilePath()).toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(clash.toPath()));
        // the first song sent again, and the connection reset mid-song: the local song of that name is kept
        head.putParam("music", file);
        File[] partial = null;
        try (Socket socket = new Socket(loopback, phonePort)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] json = head.toJson().getBytes("UTF-8");
            out.writeInt(json.length);
            out.write(json);
            out.write(bytes, 0, 100000);
            out.flush();
            for (int i = 0; i < 200 && (partial == null || partial.length == 0); i++) {
                Thread.sleep(50);
                partial = saved.getParentFile().listFiles((dir, name) -> name.endsWith(".tmp"));
            }
            socket.setSoLinger(true, 0);
        }
        for (int i = 0; i < 200 && saved.exists() && partial[0].exists(); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        BackgroundServiceUtil.stopSyncTask();
        pc.close();
    }

    /** A request whose header announces more than a message's length is dropped at once, not read into memory. */
    @Test
    public void oversizedRequestIsDropped() throws Exception {
        boot();
        WifiTransferServer server = new WifiTransferServer();
        assertTrue(server.startServer());
        assertDropped(server.getServerPort());
        server.stop();
    }

    private static void assertDropped(int port) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(Integer.MAX_VALUE);
            out.flush();
            assertEquals(-1, socket.getInputStream().read());
        }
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

    /** One framed request to the app's server on the loopback: its length, its JSON, then the song's bytes if any. */
    private static void send(int port, String json, byte[] body) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] head = json.getBytes("UTF-8");
            out.writeInt(head.length);
            out.write(head);
            if (body != null) {
                out.write(body);
            }
            out.flush();
        }
    }

    private static byte[] song(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static TransferMessage received;
    private static String receivedJson;

    /** The next request of the given command; keep-alives and others before it are passed over. */
    private static TransferMessage receive(ServerSocket peer, int command) throws IOException {
        accept(peer, command).close();
        return received;
    }

    /** Accepts requests until one of the given command (kept in received); returns its connection, read past it. */
    private static Socket accept(ServerSocket peer, int command) throws IOException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Socket socket = peer.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            received = TransferMessage.parse(body);
            receivedJson = new String(body, "UTF-8");
            if (received.getCommandId() == command) {
                return socket;
            }
            socket.close();
        }
        throw new IOException("no request " + command);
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
