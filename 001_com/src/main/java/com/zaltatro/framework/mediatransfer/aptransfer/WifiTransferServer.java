/*
 * Runs a song-transfer endpoint between this device and one peer over Wi-Fi. A non-blocking server
 * socket accepts connections and reads one length-prefixed message from each, then hands the body
 * to a thread pool with a RequestDispatcher. Outgoing messages and files each open a fresh
 * connection to the peer host and port. Songs to send are queued as tasks and posted one at a time
 * to a single handler thread, gated by the sending flag. The song lists and id sets feed
 * checkAllDone, a timer counts missed keep-alives, and a peer address must be set before any send
 * does anything.
 */
package com.zaltatro.framework.mediatransfer.aptransfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.player.decoder.CommandRunner;
import com.zaltatro.common.useraccount.utils.Base64Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.framework.mediatransfer.aptransfer.adapter.RequestDispatcher;
import com.zaltatro.framework.mediatransfer.common.WifiApManager;
import com.zaltatro.framework.mediatransfer.common.listener.NetworkAddressUtil;
import com.zaltatro.framework.mediatransfer.protocol.TransferMessage;
import com.zaltatro.framework.service.util.FileManagerClient;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiTransferServer implements TransferService, TransferEvents {
	/**
	 * Peer address used for every outgoing connection; sendMessage and sendFile do nothing while
	 * the host is empty or the port is not positive.
	 */
	private String destHost;// client host
	private int destPort;// client port
	/**
	 * Stays -1 until openServer runs; startApWithQr tests it so that a server is not opened twice.
	 */
	private int serverPort = -1;// server port
	private Selector selector = null;
	private ServerSocketChannel serverChannel = null;
	/**
	 * Set by stop and checked by acceptLoop only at the top of each pass.
	 */
	private boolean stopped = false;

	/**
	 * Zero-length array used only as a monitor around creating, scheduling and cancelling
	 * keepAliveTimer.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Incremented on each timer tick and reset by a received keep-alive, by file writes and by an
	 * open send channel; reaching exactly 4 reports a disconnect, which is about 12 s of silence
	 * at the 3000 ms interval.
	 */
	private AtomicInteger missedKeepAlive = new AtomicInteger(0);
	private Timer keepAliveTimer = new Timer();
	private long keepAliveInterval = 3000;

	/**
	 * Songs this side added for sending; findSentSong searches here.
	 */
	private ArrayList<PcMusic> allMusics = new ArrayList<PcMusic>();
	/**
	 * Songs announced by the peer; findReceivedSong searches here.
	 */
	private ArrayList<PcMusic> songList = new ArrayList<PcMusic>();
	/**
	 * Both sent and received songs, so its size is the total that checkAllDone waits for.
	 */
	private ArrayList<PcMusic> pendingMusics = new ArrayList<PcMusic>();

	/**
	 * Id sets counted by checkAllDone; being sets, marking the same id twice adds nothing.
	 */
	private HashSet<Integer> failedIds = new HashSet<Integer>();
	private HashSet<Integer> doneIds = new HashSet<Integer>();
	private HashSet<Integer> removedIds = new HashSet<Integer>();

	/**
	 * Tasks waiting to run; sendNextSong posts only the head, and only while sending is false.
	 */
	private ArrayList<SongSendTask> sendQueue = new ArrayList<WifiTransferServer.SongSendTask>();
	private int currentSongId = -1;
	/**
	 * Open outgoing file connection per song id, so that cancelSong can close it and the
	 * keep-alive task can treat an active transfer as proof of a live link.
	 */
	private HashMap<Integer, SocketChannel> sendChannels = new HashMap<Integer, SocketChannel>();
	private HashMap<Integer, SocketChannel> receiveChannels = new HashMap<Integer, SocketChannel>();
	private long lastSendTime;

	/**
	 * Ids cancelled before their file connection opened; sendFile checks this set before
	 * connecting.
	 */
	private HashSet<Integer> pendingCancel = new HashSet<Integer>();
	private boolean sending;

	/**
	 * Because the work queue is unbounded, requests beyond the 3 core threads wait in the queue
	 * rather than starting more threads.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
			new ThreadPoolExecutor.CallerRunsPolicy());
	private RequestDispatcher dispatcher = new RequestDispatcher();

	private TransferCallback callback;
	private TransferListener listener;

	private static final String EMPTY_STRING = "";
	/** The longest body that a request's header may announce: the body is its JSON message, kept in memory. */
	private static final int MAX_BODY_LENGTH = 8 * 1024 * 1024;

	/**
	 * Text received from the peer along with its address; getInfo turns null into an empty string.
	 */
	private String info;

	/**
	 * Records the peer address without starting the keep-alive timer, unlike onHostInfoReceived.
	 */
	public void setHostInfo(String destHost, int destPort, String info) {
		this.destHost = destHost;
		this.destPort = destPort;
		this.info = info;
	}

	/**
	 * Binds on all interfaces and registers for OP_ACCEPT only, so every key acceptLoop sees is an
	 * accept and may be cast to ServerSocketChannel; a port already in use throws IOException.
	 */
	public void openServer(int port) throws IOException {
		serverPort = port;
		serverChannel = ServerSocketChannel.open();
		serverChannel.socket().bind(new InetSocketAddress(port));
		serverChannel.configureBlocking(false);
		selector = Selector.open();
		serverChannel.register(selector, SelectionKey.OP_ACCEPT);
	}

	/**
	 * Tries ports 5000 to 5004 in turn; on the first bind that works it starts acceptLoop on a new
	 * thread and returns true. Example: 5000 fails and 5001 binds, so serverPort is 5001; if 5004
	 * also fails, port becomes 5005, 5005 - 5000 = 5, and it returns false.
	 */
	public boolean startServer() {
		int port = 5000;
		while (true) {
			try {
				openServer(port);
				new Thread(new Runnable() {
					@Override
					public void run() {
						acceptLoop();
					}
				}).start();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			port++;
			// give up after five ports
			if (port - 5000 >= 5) {
				return false;
			}
		}
	}

	/**
	 * Sets the flag, stops the keep-alive timer and closes the listener, then quits the worker
	 * looper, which drops song tasks still posted to it. Nulling workerHandler stops sendNextSong
	 * from posting more; finally the hotspot is turned off if it is on.
	 */
	public void stop() {
		stopped = true;
		cancelKeepAlive();

		if (serverChannel != null && serverChannel.isOpen()) {
			try {
				serverChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(workerHandler != null){
			workerHandler.getLooper().quit();
			workerHandler = null;
		}
		
		if (mApManager.isWifiApEnabled()) {
			mApManager.setWifiApState(false);
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so it is nulled; handshake and onHostInfoReceived
	 * create a new one when they find null.
	 */
	private void cancelKeepAlive() {
		synchronized (lock) {
			if (keepAliveTimer != null) {
				keepAliveTimer.cancel();
				keepAliveTimer.purge();
				keepAliveTimer = null;
			}
		}
	}

	private final WifiManager mWifiManager = (WifiManager) KGCommonApplication.getContext().getSystemService(Context.WIFI_SERVICE);
	private WifiApManager mApManager = new WifiApManager(KGCommonApplication.getContext());
	
	/**
	 * Reports idle when finished ids match the expected total. Example: 3 pending songs and 1
	 * removed id give 4, so idle fires once failed plus done ids reach 4.
	 */
	private synchronized void checkAllDone() {
		if (failedIds.size() + doneIds.size() == pendingMusics.size() + removedIds.size()) {
			if (listener != null) {
				listener.onTransferIdle();
			}
		}
	}

	private synchronized void markFailed(int id) {
		failedIds.add(id);
		checkAllDone();
	}

	private synchronized void markDone(int id) {
		doneIds.add(id);
		checkAllDone();
	}

	/**
	 * Runs on the worker handler thread; it sets sending before sendSong, so sendNextSong posts
	 * nothing more until the flag is cleared. A null file or music does nothing.
	 */
	public class SongSendTask implements Runnable {
		KGFile file;
		PcMusic music;

		public SongSendTask(KGFile file, PcMusic music) {
			this.file = file;
			this.music = music;
		}

		@Override
		public void run() {
			if (file != null && music != null) {
				setSending(true);
				currentSongId = music.type;
				sendSong(file, music);
			}
		}
	}

	public class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}
	}

	private WorkerHandler workerHandler;
	private HandlerThread handlerThread;
	private String ssid;

	/**
	 * The handler thread's single looper runs song sends one after another.
	 */
	public WifiTransferServer() {
		handlerThread = new HandlerThread("Song");
		handlerThread.start();
		workerHandler = new WorkerHandler(handlerThread.getLooper());
	}

	/**
	 * The accepted SocketChannel is in blocking mode, so each read below waits for data and this
	 * loop serves one request at a time. The first 4 bytes are a big-endian body length, then the
	 * body is read in chunks of up to 64 KiB. Any exception for one connection is caught in the
	 * inner catch, and the loop moves on to the next key.
	 */
	public void acceptLoop() {
		int readCount = 0;
		int dataLength = -1;
		int count = 0;
		ByteBuffer recvheader = null;
		while (!stopped) {
			try {
				if (selector.select() > 0) {
					Set<SelectionKey> readyKeys = selector.selectedKeys();
					Iterator<SelectionKey> it = readyKeys.iterator();
					while (it.hasNext()) {
						readCount = 0;
						dataLength = -1;
						count = 0;
						try {
							SelectionKey key = it.next();
							it.remove();
							ServerSocketChannel server = (ServerSocketChannel) key
									.channel();
							SocketChannel socketChannel = server.accept();
							recvheader = ByteBuffer.allocate(4);
							do {
								int n = socketChannel.read(recvheader);
								if (n != -1) {
									readCount += n;
								} else {
									break;
								}
							} while (readCount < 4);
							recvheader.flip();
							dataLength = recvheader.getInt();
							// Example: a header announcing 8388608 bytes (8 MiB) is accepted;
							// 8388609 or a negative length closes the connection without reading a
							// body.
							if (dataLength < 0 || dataLength > MAX_BODY_LENGTH) {
								socketChannel.close();
								continue;
							}
							ByteArrayOutputStream body = new ByteArrayOutputStream();
							// A small body gets a buffer of its own size; a zero length gives a
							// zero-capacity buffer, the read loop is skipped, and an empty body is
							// dispatched.
							ByteBuffer chunk = ByteBuffer.allocate(Math.min(dataLength, 64 * 1024));
							while (count < dataLength) {
								chunk.clear();
								// The limit keeps reads from taking bytes past this body. Example:
								// for 100000 bytes the first read may fill 65536 and the second is
								// capped at 34464.
								chunk.limit(Math.min(chunk.capacity(), dataLength - count));
								int n = socketChannel.read(chunk);
								// If the stream ends early, the shorter body is still dispatched.
								if (n == -1) {
									break;
								}
								body.write(chunk.array(), 0, n);
								count += n;
							}
							// The channel is not closed here; it goes to the runnable with the
							// body, the dispatcher and this server as the event target.
							executor.execute(new SongSendRunnable(body.toByteArray(),
									socketChannel, dispatcher, this));
						} catch (Exception e) {
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setTransferCallback(TransferCallback callback) {
		this.callback = callback;
	}

	public void setTransferListener(TransferListener listener) {
		this.listener = listener;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getInfo() {
		return info == null ? "" : info;
	}

	/**
	 * Returns null unless the network type is reported as Wi-Fi, or when building the bitmap runs
	 * out of memory; the QR content is the Base64 form of getWifiInfoJson.
	 */
	public Bitmap getWifiQrCode(int width, int height) {
		Bitmap bitmap = null;
		if (DisplayUtils.getNetworkType(KGCommonApplication.getContext()) == "wifi") {
			try {
				bitmap =  createQrCode(Base64Utils.encode(getWifiInfoJson()),
						width, height);
			}catch(OutOfMemoryError e) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * Makes one PcMusic per file and returns before any byte is sent. The song id (type) is the
	 * file id plus a random UUID hash, so sending the same file again gives a new id. Size starts
	 * at 0 and later holds bytes sent; the id field holds the file size and timestamp holds the
	 * file id, which resend uses. The lists are updated on the caller's thread, and the network
	 * work runs on a new thread.
	 */
	public ArrayList<PcMusic> addFiles(final ArrayList<KGFile> files) {
		final ArrayList<PcMusic> added = new ArrayList<PcMusic>();
		for (KGFile file : files) {
			PcMusic pcMusic = new PcMusic();
			int hashCode = UUID.randomUUID().hashCode();
			pcMusic.type = (int) (file.getFileId() + hashCode);
			pcMusic.status = 9;
			pcMusic.hashValue = FileUtils.getFileMd5(file.getFilePath());
			pcMusic.size = 0L;
			pcMusic.id = FileUtils.getFileSize(file.getFilePath());
			pcMusic.title = FileUtils.getFileName(file.getFilePath());
			String extname = FileUtils.getExtension(file.getFilePath());
			// Files with the special extension take their type name from the file entry instead of
			// the path.
			if(CommonConstants.SPECIAL_EXT_NAME.equalsIgnoreCase("." + extname)){
				DebugLog.log("传歌===extname:" + file.getExtName());
				pcMusic.artist = file.getExtName();
			} else {
				pcMusic.artist = extname;
			}
			pcMusic.timestamp = file.getFileId();
			added.add(pcMusic);
			// Clears any removed mark for this id, so checkAllDone does not count it twice.
			removedIds.remove(pcMusic.type);
		}
		allMusics.addAll(added);
		addPending(added);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendSongList(files, added);
			}
		}).start();
		return added;
	}

	private synchronized void addPending(ArrayList<PcMusic> added) {
		pendingMusics.addAll(added);
	}

	/**
	 * Tells the peer with command 17 and a one-id list. If the song's file connection is open,
	 * closing it makes sendFile's write fail; if not, the id goes to pendingCancel so sendFile
	 * stops before connecting. A song still waiting in sendQueue stays queued and is stopped by
	 * that same check.
	 */
	public void cancelSong(PcMusic pcMusic){
		if(pcMusic == null){
			return;
		}
		TransferMessage message = new TransferMessage();
		message.setCommandId(17);
		ArrayList<Integer> ids = new ArrayList<Integer>(1);
		ids.add(pcMusic.type);
		message.putParam("songids", ids);
		sendMessage(message.toJson());
		SocketChannel socketChannel = sendChannels.get(pcMusic.type);
		if (socketChannel != null) {
			try {
				socketChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sendChannels.remove(pcMusic.type);
			setSending(false);
			sendNextSong();
		} else {
			pendingCancel.add(pcMusic.type);
		}
		removedIds.add(pcMusic.type);
		// The stored instance from allMusics is used, so the object removed from the lists is the
		// one they hold.
		PcMusic temp = findSentSong(pcMusic.type);
		if(temp != null){
			pcMusic = temp;
		}
		if (pcMusic != null) {
			synchronized (this) {
				allMusics.remove(pcMusic);
				pendingMusics.remove(pcMusic);
			}
		}
	}
	
	public void disconnect() {
		sendDisconnect();
	}

	/** Sends a song again, as a new song, from the file whose id it keeps; the transfer screen lists it anew. */
	public void resend(PcMusic pcMusic) {
		// A null song or a file id no longer found does nothing; otherwise addFiles gives the song
		// a new id and the old entry stays as it is.
		KGFile file = pcMusic == null ? null : FileManagerClient.getFileById(pcMusic.timestamp);
		if (file != null) {
			ArrayList<KGFile> files = new ArrayList<KGFile>(1);
			files.add(file);
			ArrayList<PcMusic> added = addFiles(files);
			if (listener != null) {
				listener.onMusicListAdded(added);
			}
		}
	}

	/** The transfer screen's first tab: the history (1) once songs were sent or received, else the song list (0). */
	public synchronized int getCurrentTab() {
		return allMusics.isEmpty() && songList.isEmpty() ? 0 : 1;
	}

	public void removeSong(PcMusic pcMusic) {
		cancelSong(pcMusic);
	}

	public void startAp(int qrWidth, int qrHeight) {
		startApWithQr(qrWidth, qrHeight);
	}
	
	/**
	 * The SSID is the device model cut to 16 characters plus "..." when longer; for example, a
	 * 20-character model gives a 19-character SSID. The network has no key management (open). It
	 * also stores ssid, which getApInfoJson reads, so it must run first.
	 */
	private WifiConfiguration buildWifiConfig() {
		WifiConfiguration wc = new WifiConfiguration();
		String hostName = "";
		if(DeviceInfoMonitor.getModel().length() > 16) {
			hostName = DeviceInfoMonitor.getModel().substring(0, 16) + "...";
		} else {
			hostName = DeviceInfoMonitor.getModel();
		}
		wc.SSID = EMPTY_STRING + hostName;
		ssid = EMPTY_STRING + hostName;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return wc;
	}

	/**
	 * Enables the hotspot, then polls every 2 s up to 30 times (about 60 s). Once the hotspot is
	 * on and a callback is set, it makes sure the server runs, encodes the hotspot info as a QR
	 * code, trying once more if the first bitmap is null, and reports it once. Empty info reports
	 * null but keeps polling. After 30 polls it reports null.
	 */
	private void startApWithQr(final int width, final int height) {
		WifiConfiguration wc = buildWifiConfig();
		mApManager.setWifiApEnabled(wc, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				while(count < 30) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(mApManager.isWifiApEnabled()) {
						if(callback != null) {
							if(serverPort != -1 || startServer()) {
								String apInfo = getApInfoJson();
								if(!TextUtils.isEmpty(apInfo)) {
									Bitmap qrCode = createQrCode(Base64Utils.encode(apInfo), width, height);
									if(qrCode == null) {
										qrCode = createQrCode(Base64Utils.encode(apInfo), width, height);
									}
									callback.onApCreated(qrCode);
									return;
								} else {
									callback.onApCreated(null);
								}
							}
						}
					}
					count++;
				}
				if(callback != null) {
					callback.onApCreated(null);
				}
			}
		}).start();
	}

	public void connectToWifi(String password) {
		WifiConfiguration wc = WifiApManager.createWifiConfig(password);
		mApManager.connectWifi(wc);
	}

	public boolean connectToScanResult(String password, String ssid, ScanResult result) {
		WifiConfiguration wc = WifiApManager.createWifiConfigForScanResult(password, ssid, result);
		if (wc != null) {
			mApManager.connectWifi(wc);
			return true;
		}
		return false;
	}
	
	/**
	 * Quotes are stripped from the SSID. Encrypt is -1 when the current network is not among the
	 * configured ones, 0 when it has no key management and 1 otherwise. The result is null when
	 * the SSID is null, and an empty string when there is no connection info or the JSON fails.
	 */
	private String getWifiInfoJson() {
        WifiInfo wifiInfo = SecretAccess.getWifiConnectionInfo();
        if(wifiInfo != null) {
            String wifiName = NetworkMonitor.getSSID(wifiInfo);
            if (wifiName == null) {
                return null;
            }
            wifiName = wifiName.replaceAll("\"", EMPTY_STRING);
            int encrypted = -1;
            List<WifiConfiguration> wcs = NetworkMonitor.getConfigureNetworks(mWifiManager);
            if (wcs.size() > 0) {
                for (WifiConfiguration wc : wcs) {
                    if (wc.networkId == wifiInfo.getNetworkId()) {
                        encrypted = wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) ? 0 : 1;
                    }
                }
            }
            int port = getServerPort();
            String localIP = NetworkAddressUtil.getLocalIpAddress();
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("ssid", wifiName);
                jsonObj.put("encrypt", encrypted);
                jsonObj.put("", localIP);
                jsonObj.put("port", port);
                jsonObj.put("hostname", DeviceInfoMonitor.getModel());
                return jsonObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return EMPTY_STRING;
        }
        return EMPTY_STRING;
    }
	
	/**
	 * Same fields as getWifiInfoJson, but the SSID comes from buildWifiConfig, encrypt is 0
	 * because that hotspot is open, and the address comes from getLocalIp.
	 */
	private String getApInfoJson() {
		int port =  getServerPort();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ssid", ssid);
			jsonObj.put("encrypt", 0);
			jsonObj.put("", getLocalIp());
			jsonObj.put("port", port);
			jsonObj.put("hostname", DeviceInfoMonitor.getModel());
			return jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return EMPTY_STRING;
	}
	
	public String getLocalIp() {
		CommandRunner runner = new CommandRunner();
		String info;
		try {
			info = runner.runCommand(new String[] {EMPTY_STRING}, null);
			if(DebugLog.isDebug){
				DebugLog.debug("SIMON", info);
			}
			String[] splits = info.split("\n");
			if(splits != null && splits.length > 0){
				for(String split : splits){
					String[] temp = split.split(" ");
					if(temp != null && temp.length != 0){
						String interfacename = EMPTY_STRING;
						String ip = EMPTY_STRING;
						int i = 0;
						for(i = 0; i < temp.length; i++){
							if(!TextUtils.isEmpty(temp[i])){
								interfacename = temp[i];
								i++;
								break;
							}
						}
						// second token, or the interface name when there is none
						while(true){
							if(i >= temp.length){
								ip = interfacename;
								break;
							}
							if(!TextUtils.isEmpty(temp[i])){
								ip = temp[i];
								i++;
								break;
							}
							i++;
						}
						// a third token, if present, takes precedence
						for(; i < temp.length; i++){
							if(!TextUtils.isEmpty(temp[i])){
								ip = temp[i];
								break;
							}
						}
						if("wlan0".equals(interfacename)){
							if(!ip.contains("0.0.0.0")){
								temp = ip.split("/");
								if(temp != null && temp.length > 0){
									return temp[0];
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return EMPTY_STRING;
	}

	/**
	 * Each set module becomes an opaque black pixel and every other pixel opaque white, in
	 * row-major order; for example, with width 300, point (2,1) lands at index 302. A
	 * WriterException returns null.
	 */
	public static Bitmap createQrCode(String qrContent, int width, int height) {
		try {
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			BitMatrix matrix = new QRCodeWriter().encode(qrContent,
					BarcodeFormat.QR_CODE, width, height, hst);
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					}
					else{
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, width,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, width);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Announces the list to the peer with command 2 only when both lists are non-empty and the
	 * same size. It then queues one task per file, paired by index, and starts the queue.
	 */
	public void sendSongList(ArrayList<KGFile> files, ArrayList<PcMusic> pcMusics) {
		if (files != null && files.size() > 0 && pcMusics != null
				&& pcMusics.size() > 0 && files.size() == pcMusics.size()) {
			TransferMessage message = new TransferMessage();
			message.setCommandId(2);
			message.putParam("musics", files);
			message.putParam("songids", pcMusics);
			sendMessage(message.toJson());
		}
		for (int i = 0; i < files.size(); i++) {
			sendQueue.add(new SongSendTask(files.get(i), pcMusics.get(i)));
		}
		sendNextSong();
	}

	@Override
	public synchronized void sendNextSong() {
		if (!sending && sendQueue != null && sendQueue.size() > 0 && workerHandler != null) {
			workerHandler.post(sendQueue.get(0));
			sendQueue.remove(0);
		}
	}

	/**
	 * The header is command 3 with the file's metadata and song id; the FileHelper2 is passed on
	 * as the File to stream.
	 */
	public void sendSong(KGFile song, PcMusic info) {
		TransferMessage message = new TransferMessage();
		final FileHelper2 helper = new FileHelper2(song.getFilePath());
		message.setCommandId(3);
		message.putParam("music", song);
		message.putParam("songid", info.type);
		sendFile(message.toJson(), helper, info);
	}

	public void sendDisconnect() {
		TransferMessage message = new TransferMessage();
		message.setCommandId(18);
		sendMessage(message.toJson());
	}

	@Override
	public void resetKeepAliveCounter() {
		missedKeepAlive.set(0);
	}

	public boolean handshake() {
		String ip = NetworkAddressUtil.getLocalIpAddress();
		if (DebugLog.isDebug)
			DebugLog.error("TIMON", "" + ip);
		if (DebugLog.isDebug)
			DebugLog.error("TIMON", "DESTIP:" + destHost);
		if (ip != null && !"0.0.0.0".equals(ip)) {
			if (TextUtils.isEmpty(destHost)) {
				return false;
			}
			String[] tmp1 = destHost.split("\\.");
			String[] tmp2 = ip.split("\\.");
			if (tmp1 != null && tmp1.length == 4 && tmp2 != null
					&& tmp2.length == 4) {
				// 判断两个IP的前三个字段是否相等
				if (tmp1[0].equals(tmp2[0]) && tmp1[1].equals(tmp2[1])
						&& tmp1[2].equals(tmp2[2])) {
					TransferMessage message = new TransferMessage();
					message.setCommandId(1);
					message.putParam("ipAddr", ip);
					message.putParam("port", getServerPort());
					message.putParam("phoneid", DisplayUtils.getDeviceId(false));
					message.putParam("phonename", DeviceInfoMonitor.getModel());
					message.putParam("phonetype", 1);
					boolean result = sendMessage(message.toJson());
					if (result) {
						synchronized (lock) {
							if (keepAliveTimer == null) {
								keepAliveTimer = new Timer();
							}
							keepAliveTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									// Using == rather than >= means the listener is told once;
									// later ticks push the count past 4 until something resets it.
									if (missedKeepAlive.addAndGet(1) == 4) {
										if (listener != null) {
											listener.onDisconnected();
										}
									}
								}
							}, keepAliveInterval, keepAliveInterval);
						}
					}
					return result;
				}
			}
		}
		return false;
	}

	@Override
	public void onHostInfoReceived(String destHost, int destPort, String info) {
		this.destHost = destHost;
		this.destPort = destPort;
		this.info = info;
		if (callback != null) {
			callback.onInfoReceive(info);
		}
		// periodic keep-alive
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (keepAliveTimer == null) {
						keepAliveTimer = new Timer();
					}
					keepAliveTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TransferMessage message = new TransferMessage();
							message.setCommandId(19);
							sendMessage(message.toJson());
							if (missedKeepAlive.addAndGet(1) == 4) {
								synchronized (sendChannels) {
									if (sendChannels.size() > 0) {
										missedKeepAlive.set(0);
									} else {
										if (listener != null) {
											listener.onDisconnected();
										}
									}
								}
							} else {
								synchronized(sendChannels){
									if (sendChannels.size() > 0) {
										missedKeepAlive.set(0);
									}
								}
							}
						}
					}, keepAliveInterval, keepAliveInterval);
				}
			}
		}).start();
	}

	@Override
	public boolean sendMessage(String msg) {
		if (!TextUtils.isEmpty(destHost) && destPort > 0
				&& !TextUtils.isEmpty(msg)) {
			SocketChannel socketChannel = null;
			try {
				socketChannel = SocketChannel.open();
				socketChannel.connect(new InetSocketAddress(destHost, destPort));
				int length = msg.getBytes().length;
				ByteBuffer buffer = ByteBuffer
						.allocate(msg.getBytes().length + 4);
				buffer.putInt(length);
				buffer.put(msg.getBytes());
				buffer.flip();
				while (buffer.hasRemaining()) {
					socketChannel.write(buffer);
				}
				socketChannel.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Checks pendingCancel first: a cancelled song gets status 8, is marked failed, and the queue
	 * moves on without connecting. Otherwise it announces status 5, registers the connection in
	 * sendChannels and writes the header framed like sendMessage. The file follows in 512 KiB
	 * reads, with info.size updated after each. The normal path leaves sending set and does not
	 * call sendNextSong. The finally block always unregisters and closes the connection.
	 */
	public void sendFile(String head, File song, PcMusic info) {
		if (!TextUtils.isEmpty(destHost) && destPort > 0
				&& !TextUtils.isEmpty(head) && song != null) {
			if (info != null && pendingCancel.contains(info.type)) {
				info.status = 8;
				markFailed(info.type);
				if (listener != null) {
					listener.onStateChanged(info);
				}
				pendingCancel.remove(info.type);
				setSending(false);
				sendNextSong();
				return;
			}
			SocketChannel socketChannel = null;
			try {
				if (info != null) {
					info.status = 5;
					if (listener != null) {
						listener.onStateChanged(info);
					}
				}
				socketChannel = SocketChannel.open();
				socketChannel.connect(new InetSocketAddress(destHost, destPort));
				synchronized(sendChannels){
					sendChannels.put(info.type, socketChannel);
				}
				int length = head.getBytes().length;
				ByteBuffer buffer = ByteBuffer
						.allocate(head.getBytes().length + 4);
				buffer.putInt(length);
				buffer.put(head.getBytes());
				buffer.flip();
				while (buffer.hasRemaining()) {
					socketChannel.write(buffer);
				}
				buffer.clear();
				lastSendTime = System.currentTimeMillis();
				RandomAccessFile raf = new RandomAccessFile(song, "");
				FileChannel fileChannel = raf.getChannel();
				int size = 0;
				long fileSize = 0;
				ByteBuffer b = ByteBuffer.allocate(512 * 1024);
				// Example: a 1200000-byte file reports progress 524288, 1048576, then 1200000.
				while ((size = fileChannel.read(b)) != -1) {
					fileSize += size;
					b.flip();
					while (b.hasRemaining()) {
						resetKeepAliveCounter();
						socketChannel.write(b);
						lastSendTime = System.currentTimeMillis();
					}
					b.clear();
					resetKeepAliveCounter();
					if (info != null) {
						info.size = fileSize;
						if (listener != null) {
							listener.onProgressChanged(info);
						}
					}
				}
				raf.close();
			} catch (FileNotFoundException e) {
				if (info != null) {
					info.status = 7;
					info.flag = 2;
					if (listener != null) {
						listener.onStateChanged(info);
					}
					setSending(false);
				}
				sendNextSong();
			} catch (IOException e) {
				if (DebugLog.isDebug) {
					DebugLog.debug("SIMON", "check sending exception");
				}
				if (info != null) {
					info.status = 7;
					info.flag = 3;
					if (listener != null) {
						listener.onStateChanged(info);
					}
				}
				markFailed(info.type);
				e.printStackTrace();
				setSending(false);
				sendNextSong();
			} catch(Error e) {
				if (DebugLog.isDebug) {
					DebugLog.debug("SIMON", "check sending exception");
				}
				if (info != null) {
					info.status = 7;
					info.flag = 3;
					if (listener != null) {
						listener.onStateChanged(info);
					}
				}
				markFailed(info.type);
				e.printStackTrace();
				setSending(false);
				sendNextSong();
			} finally {
				synchronized(sendChannels){
					sendChannels.remove(info.type);
				}
				if(socketChannel != null){
					try {
						socketChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onSongListReceived(ArrayList<PcMusic> musics) {
		songList.addAll(musics);
		addPending(musics);
		if (DebugLog.isDebug) {
			DebugLog.error("transfer", "mEventListener: " + listener);
		}
		if (listener != null) {
			listener.onMusicListAdded(musics);
		}
	}

	@Override
	public void onTransferProgress(PcMusic music) {
		if (listener != null) {
			listener.onProgressChanged(music);
		}
	}

	@Override
	public void onSongStatusChanged(PcMusic music) {
		if (listener != null) {
			listener.onStateChanged(music);
		}
		if (music != null) {
			if (music.status == 6
					|| music.status == 7 || music.status == 8) {
				markFailed(music.type);
			} else if (music.status == 1
					|| music.status == 2 || music.status == 3) {
				markDone(music.type);
			}
		}
	}

	@Override
	public void onReceiveKeepAlive() {
		if (DebugLog.isDebug) {
			DebugLog.error("TIMON", "onReceiveKeepAlive--->");
		}
		missedKeepAlive.set(0);
	}

	@Override
	public void onDisconnected() {
		if (listener != null) {
			listener.onDisconnected();
		}
	}

	@Override
	public void onCancelReceive(int songId) {
		PcMusic music = findReceivedSong(songId);
		if (music != null) {
			SocketChannel socketChannel = receiveChannels.get(songId);
			if (socketChannel != null) {
				try {
					socketChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			music.status = 3;
			if (listener != null) {
				listener.onStateChanged(music);
			}
			synchronized (this) {
				songList.remove(music);
				pendingMusics.remove(music);
			}
		}
		removeReceiveChannel(songId);
	}

	@Override
	public void addReceiveChannel(int songId, SocketChannel socketChannel) {
		receiveChannels.put(songId, socketChannel);
	}

	@Override
	public void removeReceiveChannel(int songId) {
		receiveChannels.remove(songId);
	}

	@Override
	public synchronized void setSending(boolean sending) {
		if (sending) {
			lastSendTime = System.currentTimeMillis();
		}
		this.sending = sending;
	}

	@Override
	public PcMusic findReceivedSong(int songId) {
		PcMusic music = null;
		for (int i = 0; i < songList.size(); i++) {
			if (songList.get(i).type == songId) {
				music = songList.get(i);
				break;
			}
		}
		return music;
	}

	public ArrayList<PcMusic> getSongList() {
		// Shallow copy: callers may iterate while the list changes, but the PcMusic objects are
		// shared.
		return (ArrayList<PcMusic>) songList.clone();
	}

	@Override
	public PcMusic findSentSong(int songId) {
		PcMusic music = null;
		for (int i = 0; i < allMusics.size(); i++) {
			if (allMusics.get(i).type == songId) {
				music = allMusics.get(i);
				break;
			}
		}
		return music;
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	public WifiApManager getApManager() {
		return mApManager;
	}
	
}
