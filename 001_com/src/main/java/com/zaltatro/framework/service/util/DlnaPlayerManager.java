/*
 * Connects the music player to DLNA renderers on the local network. An HTTP file server exposes
 * local files by id, and SSDP/UPnP discovery keeps a shared renderer list guarded by
 * deviceListLock. A background HandlerThread drops renderers whose cache lifetime has run out. The
 * class also implements DLNAPlayer by forwarding every playback call to currentPlayer. The
 * expected order is startComponent first, then searchRenderer or findAndSwitchToDlna, then
 * buildDlnaPlayer followed by switchToDlnaPlayer. Renderer events come back through playerListener
 * to KGPlayerManager, and list changes are announced to the UI as broadcast intents.
 */
package com.zaltatro.framework.service.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.android.dlna.i.SsdpDevice;
import com.zaltatro.common.module.dlna.DLNAHttpRequest;
import com.zaltatro.common.module.dlna.DLNAHttpResponse;
import com.zaltatro.common.module.dlna.DLNAPlayer;
import com.zaltatro.common.module.dlna.DLNAServlet;
import com.zaltatro.common.module.dlna.IDLNADevice;
import com.zaltatro.common.module.dlna.IDLNAHttpServer;
import com.zaltatro.common.module.dlna.IDLNAMediaRenderer;
import com.zaltatro.common.module.dlna.IDeviceSearcher;
import com.zaltatro.common.module.dlna.IUPnPDeviceManager;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.KGPlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DlnaPlayerManager implements DLNAPlayer{
	private final String logTag = "KGDlnaPlayerManager";
	//播放器
	private KGPlayerManager playerManager;
	/**
	 * Created lazily by getDeviceList and read or changed under deviceListLock by discovery
	 * callbacks, searches, removal and the expiry check.
	 */
	public List<IDLNADevice> deviceList;
	/**
	 * Renderer built for the chosen device; getPlayerUuid, getPlayerName and getUsingDevice report
	 * it only while dlnaPlaying is true.
	 */
	public IDLNAMediaRenderer mMediaRenderer;
	public IDLNAHttpServer fileServer;
	public boolean dataSourceLoaded = false;
	public IUPnPDeviceManager upnpManager;
	/**
	 * Target of every forwarded DLNAPlayer call; null means playback is local.
	 */
	public DLNAPlayer currentPlayer;
	private final boolean serverEnabled;
	/**
	 * The handler thread's looper runs DlnaHandler, so device-expiry checks never run on the
	 * caller's thread.
	 */
	public DlnaPlayerManager(KGPlayerManager player){
		context = KGCommonApplication.getContext();
		serverEnabled = false;
		handlerThread = new HandlerThread("KGDlnaPlayerManager");
		handlerThread.start();
		handler = new DlnaHandler(handlerThread.getLooper());
		playerManager = player;
	}
	public static volatile DlnaPlayerManager instance;

	/**
	 * Double-checked locking on the volatile instance; the player argument matters only on the
	 * first call, and later calls return the existing instance unchanged.
	 */
	public static DlnaPlayerManager getInstance(KGPlayerManager player) {
		if (instance == null) {
			synchronized (DlnaPlayerManager.class) {
				if (instance == null) {
					instance = new DlnaPlayerManager(player);
				}
			}
		}
		return instance;
	}	
	/**
	 * Mounted at "/file" on the HTTP server; each request names a file through its sid parameter,
	 * which resolveRequestPath maps to a local path.
	 */
	private DLNAServlet fileServlet = new DLNAServlet() {

		// Answers HEAD with headers for the resolved path; an IOException is only printed, not
		// rethrown.
		@Override
		protected void doHead(DLNAHttpRequest request, final DLNAHttpResponse response) {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "fileServlet->doHead");
			}

			final String path = resolveRequestPath(request);

			try {
				response.sendHead(path);
				if (DebugLog.DEBUG) {
					DebugLog.d(logTag, "fileServlet->doHead filePath = " + path);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Streams the file when the sid resolves to a path, otherwise replies with a plain-text
		// 404.
		@Override
		protected void doGet(DLNAHttpRequest request, DLNAHttpResponse response) throws IOException {
			final String path = resolveRequestPath(request);
			final boolean fileFound = !TextUtils.isEmpty(path);
			if (fileFound) {
				response.sendFile(path);
			} else {
				response.setContentType("text/plain; charset=UTF-8");
				response.sendError(404, "The Requested page does not exist");
			}
		}

		// The sid must carry an extension: "12345.mp3" splits into name "12345" and its extension,
		// and 12345 is looked up through DownloadFacade. A sid without a dot becomes "",
		// Long.valueOf then throws, hashval stays -1 and the result is null.
		public String resolveRequestPath(DLNAHttpRequest request) {

			if (request == null) {
				return null;
			}

			String sid = request.getParameter("sid");
			String sidext = null;

			if (sid != null && sid.contains(".")) {
				sidext = StringUtils.getExtension(sid);
				sid = StringUtils.getNameWithoutExtension(sid);

			} else {
				sid = null;
			}

			if (sid == null) {
				sid = "";
			}

			// Checked before the numeric parse, so any sid whose extension equals ".m3u" gets the
			// shared playlist file whatever its name part.
			if (".m3u".equals(sidext == null ? "" : sidext)) {
				return CommonConstants.PLAYLIST_DIR + "/list.m3u";
			}

			long hashval = -1;

			try {
				hashval = Long.valueOf(sid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// -1 doubles as the parse-failure marker, so a sid whose name is literally "-1" also
			// resolves to null.
			if (hashval == -1) {
				return null;
			}


			KGFile file = DownloadFacade.getFileById(hashval);
			// A record with an empty path counts as not found, which makes doGet answer 404.
			if (file != null && !TextUtils.isEmpty(file.getFilePath())) {
				return file.getFilePath();
			}
			return null;
		}

	};
	
	/**
	 * Shuts down the server, the player and discovery but leaves the fields set; startComponent
	 * replaces fileServer and upnpManager on a later start.
	 */
	public void release(){
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "releaseDLNAComponent");
		}
		if (fileServer != null) {
			fileServer.stop();
		}
		if (currentPlayer != null) {
			currentPlayer.destroy();
		}
		if (upnpManager != null) {
			upnpManager.stop();
		}
	}
	
	/**
	 * Returns true at once; the server and discovery start on a TaskExecutor thread, so fileServer
	 * and upnpManager may still be null right after this call.
	 */
	public boolean startComponent() {
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "startDLNAComponent");
		}
		// 初始化HTTP SERVER
		TaskExecutor.getInstance().execute(new Runnable() {
			public void run() {
				// 初始化HTTP SERVER
				boolean hasStartServer = false;
				// Incremented before first use, so ports 8602 to 8607 are tried: after 8607 fails,
				// 8607 - 8601 = 6 > 5 ends the loop. A null server from the factory also ends it.
				int port = 8601;
				while (true) {
					port++;
					fileServer = IDLNATools.sGetHttpServer(port);
					if (fileServer == null) {
						break;
					}
					// The servlet is registered before start so the first request already finds
					// "/file".
					fileServer.addServlet("/file", fileServlet);
					DebugLog.d(logTag,
							"startDLNAComponent: mDLNAFileServer.toString() = "
									+ fileServer.toString() + ", mDLNAFileServer.getPort() = "
									+ fileServer.getPort());
					hasStartServer = startHttpServer(fileServer);
					// give up after a few ports above 8601
					if(hasStartServer || port - 8601 > 5){
						break;
					}
				}
				// A null fileServer makes getFileServerUrl return "".
				if (!hasStartServer) {
					fileServer = null;
				}
				// 初始化UPNPDEVICE		
				upnpManager = IDLNATools.sGetUPnPDeviceManager();
				if (upnpManager == null) {
					return;
				}
				upnpManager.start();
				// Only packets whose NT mentions IDLNAMediaRenderer are handled. ssdp:alive adds a
				// device or refreshes it, and ssdp:byebye removes it.
				upnpManager.setPacketListener(new IDeviceSearcher.SearchListener() {
					@Override
					public boolean onDeviceFound(SsdpDevice packet) {
						if (!packet.getNT().contains("IDLNAMediaRenderer")) {
							return false;
						}
						List<IDLNADevice> devicelist = getDeviceList();
						if (DebugLog.DEBUG) {
							DebugLog.d(logTag,
									"startDLNAComponent: devicelist.size() = "
											+ devicelist.size());
						}

						if ("ssdp:alive".equalsIgnoreCase(packet.getNTS())) {
							String uuid = packet.getUSN();
							IDLNADevice mDevice = null;
							boolean exists = false;
							// The existence check runs under the lock, but linking the device over
							// the network runs outside it. The second locked block checks again
							// because another packet for the same USN may have added the device in
							// between.
							synchronized (deviceListLock) {
								IDLNADevice existsDevice = findDevice(uuid);
								exists = existsDevice != null;
							}
							if (!exists) {
								mDevice = IDLNATools.sLinkDLNADevice(packet
										.getLocation());
								if (mDevice != null) {
									mDevice.updateFromHeaders(
											packet.getCacheControl());
								}
							}
							// 以下部分是对device list做操作
							synchronized (deviceListLock) {
								IDLNADevice existsDevice = findDevice(uuid);
								if (existsDevice == null) {
									if (mDevice != null) {
										// Only the first renderer added to an empty list sends
										// DLNA_SHOW=true; this path uses context.sendBroadcast,
										// while others go through BroadcastUtils.
										if (devicelist.isEmpty()) {
											Intent intent = new Intent(
													"com.zaltatro.viper.dlna_devicestate_change");
											intent.putExtra("DLNA_SHOW", true);
											context.sendBroadcast(intent);
											deviceFound = true;
											if (DebugLog.DEBUG) {
												DebugLog.d(
														logTag,
														"startDLNAComponent: devicelist.isEmpty(), sendBroadcast(KGIntent.ACTION_DLNA_DEVICESTATE_CHANGE)");
											}
										}
										devicelist.add(mDevice);
										if (DebugLog.DEBUG) {
											DebugLog.d(
													logTag,
													"startDLNAComponent: mDevice.getFriendlyName() = "
															+ mDevice.getFriendlyName()
															+ ", sendDLNADeviceFoundBroadcast");
										}
										sendDeviceFoundBroadcast(mDevice);
									}
								} else {
									// A repeated alive packet refreshes the device's cache
									// headers, which the expiry check later reads.
									existsDevice.updateFromHeaders(packet.getCacheControl());
								}
							}

							// 更新device list 定时任务
							if (!handlerScheduled) {
								handlerScheduled = true;
								handler.sendEmptyMessageDelayed(
										MSG_CHECK_DEVICE_ALIVE, 1000);
							}
						} else if ("ssdp:byebye".equalsIgnoreCase(packet
								.getNTS())) {
							String uuid = packet.getUSN();
							onDeviceByeBye(uuid);
						}
						return false;
					}
				});
			}
		});
		return true;
	}
	/**
	 * Any exception from start is swallowed and reported as false, which makes the port loop try
	 * the next port.
	 */
	private boolean startHttpServer(IDLNAHttpServer dlnaFileServer){
		if (DebugLog.DEBUG) {
	       DebugLog.d(logTag, "startHttpServer");
	      }
	     if (dlnaFileServer == null) {
	      return false;
	     }
	     try {
	      dlnaFileServer.start();
	      return true;
	     } catch (Exception e) {

	     }
	      return false;
	    }
	/**
	 * Callers hold deviceListLock. Matching uses contains so a full SSDP USN such as
	 * "uuid:X::urn:..." matches a device whose UDN is "uuid:X"; uuid must not be null.
	 */
	private IDLNADevice findDevice(
			String uuid) {
		if (deviceList == null || deviceList.size() == 0) {
			return null;
		}
		for (IDLNADevice device : deviceList) {
			if (uuid.contains(device.getUdn())) {
				return device;
			}
		}
		return null;
	}
	/**
	 * One search runs at a time. Ids come from searchSequence (1, 2, 3, ...), and activeSearchId 0
	 * means no search is running. A second caller with clearList true polls every 100 ms until the
	 * running search ends and then returns without searching; with clearList false it returns at
	 * once.
	 */
	public void searchRenderer(boolean clearList) {
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "begin searchRenderer");
		}

		final List<IDLNADevice> devices = getDeviceList();
		long searchId = 0;
		synchronized (deviceListLock) {
			if (activeSearchId != 0) {
				// another searchRenderer is in process
				if (DebugLog.DEBUG) {
					DebugLog.d(logTag, "meet other searchRenderer");
				}
				searchId = activeSearchId; // wait
			} else {
				activeSearchId = searchSequence++;
				// Clearing keeps only the renderer now playing, matched by its UDN against
				// getPlayerUuid. That uuid is "" when nothing plays, so then every device is
				// dropped, each with a removal broadcast.
				if (clearList) {
					IDLNADevice player = null;
					String uuid = getPlayerUuid();
					for (IDLNADevice device : devices) {
						if (device.getUdn().equals(uuid)) {
							player = device;
						} else {
							Intent s = new Intent(
									"com.zaltatro.viper.dlna_device_remove");
							s.putExtra("DLNA_REMOVE", device.getUdn());
							sendBroadcast2(s);
						}
					}
					devices.clear();
					if (player != null) {
						devices.add(player);
					}
				}
			}
		}

		if (searchId != 0) {
			while (clearList) {
				boolean searchFinished = false;
				synchronized (deviceListLock) {
					if (activeSearchId != searchId) {
						searchFinished = true;
					}
				}
				if (searchFinished) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "stop duplicate searchRenderer");
			}
			return;
		}

		// The finally block resets activeSearchId even on early return or exception, so waiting
		// callers wake up.
		try {
			if (upnpManager == null) {
				if (DebugLog.DEBUG) {
					DebugLog.i(logTag, "mUPnPDeviceManager is null");
				}
				return;
			}
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "search begin");
			}
			upnpManager.search(new IUPnPDeviceManager.DeviceListener() {

				// Devices already in the list by UDN are ignored; a new one is added under the
				// lock, and its broadcasts are sent after the lock is released.
				@Override
				public boolean onDeviceFound(IDLNADevice device) {
					boolean empty = false;
					synchronized (deviceListLock) {

						IDLNADevice existsDevice = findDevice(device.getUdn());
						if (existsDevice != null) {
							return false;
						}

						empty = devices.isEmpty();
						devices.add(device);

						if (DebugLog.DEBUG) {
							DebugLog.d(logTag, "search: " + device.getUdn() + ", "
									+ device.getFriendlyName());
						}
						if (DebugLog.DEBUG) {
							DebugLog.d(logTag, "DLNADeviceList.size: "
									+ devices.size());
						}
					}

					sendDeviceFoundBroadcast(device);

					// empty was captured before the add, so DLNA_SHOW=true goes out only when this
					// device made the list non-empty.
					if (empty) {
						Intent intent = new Intent(
								"com.zaltatro.viper.dlna_devicestate_change");
						intent.putExtra("DLNA_SHOW", true);
						sendBroadcast2(intent);
						deviceFound = true;
					}

					return false;
				}
			}, true);

			if (!handlerScheduled) {
				handlerScheduled = true;
				handler.sendEmptyMessageDelayed(MSG_CHECK_DEVICE_ALIVE, 1000);
			}
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "exit searchRenderer");
			}
		} finally {
			synchronized (deviceListLock) {
				activeSearchId = 0;
			}
		}
	}
	/**
	 * Routes intents through BroadcastUtils rather than the context.
	 */
	private void sendBroadcast2(Intent intent) {
		BroadcastUtils.send(intent);
	}
	/**
	 * Packs the device's name, UDN, location and model into an SSDPSearchInfo under the
	 * "ssdp_device_info" extra.
	 */
	public void sendDeviceFoundBroadcast(IDLNADevice device) {
		Intent s = new Intent("com.zaltatro.android.dlnadevicefound");
		Bundle data = new Bundle();
		data.putParcelable("ssdp_device_info", new SSDPSearchInfo(device.getFriendlyName(),
				device.getUdn(), device.getLocation(), device.getModelName()));
		s.putExtras(data);
		BroadcastUtils.send(s);
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "sendDLNADeviceFoundBroadcast: "
					+ "sendBroadcast(KGIntent.ACTION_DLNA_DEVICE_FOUND)");
		}
	}
	/**
	 * Runs a typed SSDP search only to decide whether to show the DLNA icon: it sets deviceFound
	 * and sends DLNA_SHOW=true for the first answer but adds nothing to the device list. The
	 * search call is made while deviceListLock is held.
	 */
	public void searchRendererForIcon() {

		synchronized (deviceListLock) {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "searchRendererForIcon");
			}
			if (upnpManager == null) {
				return;
			}

			IDeviceSearcher deviceDiscovery = upnpManager
					.getSearcher();
			String type = "urn:schemas-upnp-org:device:IDLNAMediaRenderer:1";
			deviceDiscovery.search(type, new IDeviceSearcher.SearchListener() {

				@Override
				public boolean onDeviceFound(SsdpDevice packet) {

					if (DebugLog.DEBUG) {
						DebugLog.d(logTag,
								"searchRendererForIcon: packet.getUSN() = "
										+ packet.getUSN());
					}
					if (DebugLog.DEBUG) {
						DebugLog.d(
								logTag,
								"searchRendererForIcon: packet.getCacheControl() = "
										+ packet.getCacheControl());
					}

					if (deviceFound == false) {
						deviceFound = true;
						Intent intent = new Intent(
								"com.zaltatro.viper.dlna_devicestate_change");
						intent.putExtra("DLNA_SHOW", true);
						sendBroadcast2(intent);
						deviceFound = true;
						if (DebugLog.DEBUG) {
							DebugLog.d(
									logTag,
									"searchRendererForIcon: sendBroadcast(KGIntent.ACTION_DLNA_DEVICESTATE_CHANGE)");
						}
					}

					return true;
				}
			}, false, 5000);
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "searchRendererForIcon: end icon search");
			}
		}
	}
	/**
	 * Source of search ids; it starts at 1 so that 0 in activeSearchId can mean idle.
	 */
	private long searchSequence = 1;
	private volatile long activeSearchId = 0;
	private HandlerThread handlerThread;
	private Handler handler;
	private static final int MSG_CHECK_DEVICE_ALIVE = 11;
	/**
	 * True while an MSG_CHECK_DEVICE_ALIVE message is pending.
	 */
	public volatile boolean handlerScheduled = false;
	private Context context;
	/**
	 * Set once any renderer is seen and cleared by clearSearchInfo; isDeviceFound reports it.
	 */
	public volatile boolean deviceFound = false;

	/**
	 * Installed on currentPlayer by switchToDlnaPlayer; it relays renderer events to
	 * KGPlayerManager.
	 */
	private PlayStateListener playerListener = new EmptyPlayerCallback() {

		@Override
		public void onError(int what, int extra) throws RemoteException {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "onError: what = " + what + ", extra = "
						+ extra);
			}
			super.onError(what, extra);
			// 1001: the DLNA device was lost
			if(what == 1001){
				// The lost renderer is dropped from the list by its uuid before the error reaches
				// the player manager.
				if ((currentPlayer != null) && (currentPlayer.getMediaRenderer() != null)) {
					String mrUuid = currentPlayer.getMediaRenderer().getUuid();
					if (DebugLog.DEBUG) {
						DebugLog.d(logTag, "onError: by DLNA device lost, remove "
								+ mrUuid);
					}
					removeDevice(mrUuid);
				}
			}
			playerManager.onPlayError(what, extra);
		}

		@Override
		public void onPrepared() throws RemoteException {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "onPrepared");
			}
			super.onPrepared();
			playerManager.onPrepared();
		}

		@Override
		public void onSeek(int ms) throws RemoteException {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "onSeekComplete");
			}
			super.onSeek(ms);
			playerManager.onPlaySeekComplete();
		}

		// Unlike the other callbacks, this one does not call super before notifying the player
		// manager.
		@Override
		public void onCompletion() throws RemoteException {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "onCompletion");
			}
			playerManager.onPlayCompletion();
		}

	};
	/**
	 * Empties the list under the lock, broadcasts the clear, then sends DLNA_SHOW=false so the UI
	 * hides the DLNA entry.
	 */
	public void clearSearchInfo() {
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "clearSearchInfo");
		}

		synchronized (deviceListLock) {
			deviceFound = false;
			getDeviceList().clear();
			sendBroadcast2(new Intent("com.zaltatro.viper.dlna_clear_device"));
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag,
						"clearSearchInfo: sendBroadcast(KGIntent.ACTION_DLNA_CLEAR_DEVICEE)");
			}
		}

		Intent intent = new Intent("com.zaltatro.viper.dlna_devicestate_change");
		intent.putExtra("DLNA_SHOW", false);
		sendBroadcast2(intent);
		deviceFound = false;
		if (DebugLog.DEBUG) {
			DebugLog.d(
					logTag,
					"clearSearchInfo: sendBroadcast(KGIntent.ACTION_DLNA_DEVICESTATE_CHANGE), KGIntent.KEY_DLNASHOW = false");
		}
	}
	/**
	 * Accepts either a bare UDN or a longer USN containing it. The removal broadcast carries the
	 * uuid as passed, and the loop breaks right after remove because continuing a for-each over a
	 * changed list would throw ConcurrentModificationException.
	 */
	public void removeDevice(String uuid){
		if (TextUtils.isEmpty(uuid)) {
			return;
		}
		synchronized (deviceListLock) {

			List<IDLNADevice> devices = getDeviceList();
			if ((devices == null) || (devices.isEmpty())) {
				return;
			}

			for (IDLNADevice device : devices) {
				if (uuid.contains(device.getUdn())
						|| (uuid.equals(device.getUdn()))) {
					Intent intent = new Intent(
							"com.zaltatro.viper.dlna_device_remove");
					intent.putExtra("DLNA_REMOVE", uuid);
					sendBroadcast2(intent);
					devices.remove(device);
					break;
				}
			}

			if (devices.isEmpty()) {
			}
		}
	}
	private void onDeviceByeBye(String uuid) {
		handleDeviceRemoval(uuid, "ByeBye");
	}

	private void onDeviceOverdue(String uuid) {
		handleDeviceRemoval(uuid, "Overdue");
	}

	/**
	 * Shared by bye-bye and expiry. If the removed device is the one now playing, playback falls
	 * back to the local player and a silent message tells the user the device was lost.
	 */
	private void handleDeviceRemoval(String uuid, String reason) {
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "DLNA device " + reason + ", remove " + uuid);
		}
		removeDevice(uuid);
		if (isDlnaPlaying()) {
			IDLNADevice usingDevice = currentPlayer.getMediaRenderer().getDevice();
			if (!uuid.contains(usingDevice.getUdn())) {
				return;
			}
			if (DebugLog.DEBUG)
				DebugLog.d(logTag, "PlaybackServiceUtil.switchToLocalPlayer");
			PlaybackServiceUtil.switchToLocalPlayer();
			KGPlayerManager.getInstance().showSilentMessage(context.getString(R.string.info_play_dlan_device_lost));
		}
	}
	/**
	 * Destroys any previous player, then looks up the device by exact UDN. It does not set
	 * dlnaPlaying; switchToDlnaPlayer does that once a player exists.
	 */
	public boolean buildDlnaPlayer(String uuid){
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "buildDLNAPlayer");
		}
		if (currentPlayer != null) {
			currentPlayer.destroy();
			currentPlayer = null;
			dlnaPlaying = false;
		}
		IDLNADevice device = null;
		List<IDLNADevice> devicelist = getDeviceList();
		// getDeviceList never returns null, so in practice this branch handles an empty uuid,
		// broadcasting a removal for it.
		if (devicelist == null || TextUtils.isEmpty(uuid)) {
			Intent s = new Intent("com.zaltatro.viper.dlna_device_remove");
			s.putExtra("DLNA_REMOVE", uuid);
			sendBroadcast2(s);
			return false;
		}
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "buildDLNAPlayer: mDLNADeviceList size() = "
					+ devicelist.size());
		}

		synchronized (deviceListLock) {
			for (IDLNADevice candidate : devicelist) {
				if (uuid.equals(candidate.getUdn())) {
					device = candidate;
					break;
				}
			}
		}

		if (device == null) {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "buildDLNAPlayer: device = null");
			}
			return false;
		}
		// If no renderer can be built, the device is dropped and announced as removed, and a
		// background searchRenderer(false) looks for renderers again.
		mMediaRenderer = IDLNATools.sBuildMediaRenderer(device);
		if (mMediaRenderer == null) {
			synchronized (deviceListLock) {
				devicelist.remove(device);
				if (devicelist.isEmpty()) {

				}
			}

			Intent s = new Intent("com.zaltatro.viper.dlna_device_remove");
			s.putExtra("DLNA_REMOVE", uuid);
			sendBroadcast2(s);

			TaskExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					searchRenderer(false);
				}

			});

			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "buildDLNAPlayer: build fail:");
			}
			return false;
		}
		// True only when a player could be created for the renderer.
		currentPlayer = IDLNATools.sNewDLNAPlayer(mMediaRenderer, context);
		
		return currentPlayer != null;
	}
	public boolean isDeviceFound(){
		return deviceFound;
	}
	public boolean dlnaPlaying = false;
	/**
	 * Initialises currentPlayer with media type 1 and sets play mode 1 on the player manager. When
	 * b is true and the playlist is non-empty, the current track is replayed on a background
	 * thread so the renderer starts it. Returns whether a DLNA player exists.
	 */
	public boolean switchToDlnaPlayer(boolean b){
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "switchToDLNAPlayer");
		}
		if (currentPlayer != null) {
			currentPlayer.init(context, 1);
			dlnaPlaying = true;
			playerManager.setPlayMode(1);
			List<KGMusicWrapper> musicWrapperList = playerManager
					.getPlaylist();
			currentPlayer.setPlayStateListener(playerListener);
			if (b && (musicWrapperList != null)
					&& (musicWrapperList.size() > 0)) {
				TaskExecutor.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						playerManager.playWrapper(playerManager.getCurrentWrapper(), true);
						playerManager.showMessage("com.zaltatro.android.music.playstatechanged");
					}
				});
			}
		}
		dlnaPlaying = (currentPlayer != null);
		return currentPlayer == null ? false : true;
	}
	/**
	 * An empty array used only as the monitor for the device list.
	 */
	public byte[] deviceListLock = new byte[0];
	private class DlnaHandler extends Handler {

		public DlnaHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_CHECK_DEVICE_ALIVE: {
				// Drops any duplicate pending checks so only the rescheduled one stays.
				removeMessages(MSG_CHECK_DEVICE_ALIVE);
				handlerScheduled = false;
				ArrayList<String> overdueList = new ArrayList<String>();
				// Tracks the smallest positive time-to-live among live devices. For example, TTLs
				// of 1800 and 120 give 120, plus 2 makes the next check run in 122 seconds.
				int expire = 0;
				synchronized (deviceListLock) {
					for (IDLNADevice device : getDeviceList()) {
						if (device instanceof IDLNADevice) {
							IDLNADevice upnpDevice = (IDLNADevice) device;
							if (!upnpDevice.isExpired()) {
								int e = upnpDevice.getTimeToLive();
								if (e > 0
										&& (expire == 0 || e < expire)) {
									expire = e; 
								}
							} else {
								overdueList.add(device.getUdn());
							}
						}
					}
				}
				// Expired devices are collected first and removed after the lock is released,
				// since removal changes the list and may switch the player.
				for (String uuid : overdueList) {
					onDeviceOverdue(uuid);
				}
				// With no positive TTL nothing is rescheduled; the next alive packet or search
				// schedules a new check.
				if (expire != 0) {
					expire += 2; 
					if (DebugLog.DEBUG) {
						DebugLog.d(logTag, "check dlna alive in " + expire
								+ " seconds");
					}
					sendEmptyMessageDelayed(MSG_CHECK_DEVICE_ALIVE,
							expire * 1000);
				}
				break;
			}
			}
		}
	}
	public String getFileServerUrl(){
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "getFileServerUrl");
		}
		if (fileServer == null) {
			return "";
		}
		int port = fileServer.getPort();

		String ipAddress = IDLNATools.sGetLocalIpAddress();
		String reqUrl = "http://" + ipAddress + ":" + port + "/file";
		return reqUrl;
	}
	public boolean isDlnaPlaying(){
		return dlnaPlaying;
	}
	/**
	 * "" when not playing, which searchRenderer relies on to keep no device when clearing.
	 */
	public String getPlayerUuid(){
		if (dlnaPlaying && mMediaRenderer != null) {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag,
						"getDLNAPlayerUUid: mMediaRenderer.getUUid() = "
								+ mMediaRenderer.getUuid());
			}
			return mMediaRenderer.getUuid();
		}
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag,
					"getDLNAPlayerUUid: mMediaRenderer.getUUid() = "
							+ null);
		}
		return "";
	}
	public String getPlayerName(){
		if (dlnaPlaying && mMediaRenderer != null) {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag,
						"getDLNAPlayerName: mMediaRenderer.getFriendlyName() = "
								+ mMediaRenderer.getFriendlyName());
			}
			return mMediaRenderer.getFriendlyName();
		}
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag,
					"getDLNAPlayerName: mMediaRenderer.getFriendlyName() = "
							+ null);
		}
		return "";
	}
	/**
	 * Null unless a renderer is in use.
	 */
	public SSDPSearchInfo getUsingDevice(){
		if(DebugLog.DEBUG){
			DebugLog.d(logTag, "getUsingDevice");
		}
		if(dlnaPlaying && (mMediaRenderer != null)){
			return new SSDPSearchInfo(mMediaRenderer.getDevice().getFriendlyName(),
					mMediaRenderer.getDevice().getUdn(), mMediaRenderer.getDevice().getLocation(),
					mMediaRenderer.getDevice().getModelName());
		}
		return null;
	}
	/**
	 * Runs up to four discovery rounds and stops after the first round in which the listener
	 * matched the UDN and built a renderer. On success it creates a player and switches to it with
	 * playback of the current track.
	 */
	public boolean findAndSwitchToDlna(final String uuid){
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "findAndswitchToDLNA: uuid = " + uuid);
		}
		boolean isFound = false;
		if (TextUtils.isEmpty(uuid)) {
			return false;
		}
		if (currentPlayer != null) {
			currentPlayer.destroy();
			currentPlayer = null;
			dlnaPlaying = false;
		}
		mMediaRenderer = null;
		for (int i = 0; i < 4; i++) {
			if (mMediaRenderer != null) {
				break;
			}
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "findAndswitchToDLNA: 第" + i + "次搜索");
			}				
			upnpManager.search(new IUPnPDeviceManager.DeviceListener() {
				@Override
				public boolean onDeviceFound(IDLNADevice device) {
					// Returning true on a match ends the search; mMediaRenderer may still be null
					// if building failed, in which case the next round tries again.
					if (uuid.equals(device.getUdn())) {
						if (DebugLog.DEBUG) {
							DebugLog.d(logTag,
									"findAndswitchToDLNA: uuid.equals(device.getuDN())");
						}

						if (currentPlayer != null) {
							currentPlayer.destroy();
						}
						mMediaRenderer = IDLNATools
								.sBuildMediaRenderer(device);
						if (mMediaRenderer == null) {
							if (DebugLog.DEBUG) {
								DebugLog.i(logTag,
										"findAndswitchToDLNA: mMediaRenderer = "
												+ null);
							}
						}
						if (DebugLog.DEBUG) {
							DebugLog.i(logTag,
									"findAndswitchToDLNA: ready to exit search");
						}
						
						return true;
					}
					return false;
				}

			}, true);
            
		}
		if (mMediaRenderer == null) {
			if (DebugLog.DEBUG) {
				DebugLog.i(logTag, "findAndswitchToDLNA: mMediaRenderer = "
						+ null);
			}
			return false;
		} else {
			if (DebugLog.DEBUG) {
				DebugLog.i(logTag,
						"findAndswitchToDLNA: mMediaRenderer not null");
			}
			currentPlayer = IDLNATools.sNewDLNAPlayer(mMediaRenderer,
					context);

			isFound = currentPlayer != null;
			if (!isFound) {
			} else {
				switchToDlnaPlayer(true);
			}
		}

		return isFound;
	}
	/**
	 * Follows the DLNA setting. When it is off, the server and discovery are stopped and nulled,
	 * and active DLNA playback moves to the local player with a play-state broadcast. When it is
	 * on, startComponent runs.
	 */
	public void onDlnaFunctionChanged() {
		if (DebugLog.DEBUG) {
			DebugLog.i(logTag, "doWhenDLNAFunctionChanged");
		}

		if (!AudioSettingsPreferences.getInstance().isDlnaFunctionNew()) {
			if (fileServer != null) {
				fileServer.stop();
				fileServer = null;
			}
			if (upnpManager != null) {
				upnpManager.stop();
				upnpManager = null;
			}
			if (dlnaPlaying) {
				switchToLocalPlayer();
				sendBroadcast2(new Intent("com.zaltatro.android.music.playstatechanged"));						
			}
		} else {
			startComponent();
		}
	}
	/**
	 * Synchronised on this, not on deviceListLock, so it guards only the lazy creation.
	 */
	private synchronized List<IDLNADevice> getDeviceList() {

		if (deviceList == null) {
			deviceList = new ArrayList<IDLNADevice>();
		}
		return deviceList;
	}
	/**
	 * Always succeeds; the player is destroyed and the manager is marked local.
	 */
	public boolean switchToLocalPlayer(){
		if(DebugLog.DEBUG){
			DebugLog.d(logTag,"switchToLocalPlayer");
		}
		if (currentPlayer != null) {
			currentPlayer.destroy();
		}
		currentPlayer = null;
		dlnaPlaying = false;
		return true;		
	}
	@Override
	public void setVolumeBalance(int persent) {
		if (DebugLog.DEBUG) {
			DebugLog.i(logTag, "setVolumeBalance: persent = " + persent);
		}
		if (currentPlayer != null) {
			currentPlayer.setVolumeBalance(persent);
		}
	}
	@Override
	public void setDLNAVolume(int volumeIntent){
		if (DebugLog.DEBUG) {
			DebugLog.i(logTag, "setDLNAVolume: volumeIntent = " + volumeIntent);
		}
		if (currentPlayer != null) {
			currentPlayer.setDLNAVolume(volumeIntent);
		}
	}
	@Override
	public int updateProgress() {
		if (currentPlayer != null) {
			return currentPlayer.updateProgress();
		}
		return 0;
	}
	/**
	 * Left empty because switchToDlnaPlayer initialises currentPlayer itself.
	 */
	@Override
	public void init(Context context, int mediaType) {

	}
	@Override
	public boolean loadDataSource(String path, boolean autoPlay, long seekPos) {
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "loadDataSource: source = " + path
					+ ", autoStart = " + autoPlay + ", startTime = " + seekPos);
		}
		
		if (currentPlayer != null) {
			// Remembers whether the renderer accepted the source; without a player the method
			// returns false and leaves the flag unchanged.
			dataSourceLoaded = currentPlayer.loadDataSource(path, autoPlay, seekPos);
			return dataSourceLoaded;
		}
		return false;
	}
	@Override
	public boolean isPlaying() {
		if (hasPlayer()) {
			return currentPlayer.isPlaying();
		}
		return false;
	}
	@Override
	public int getCurrentPosition() {
		if (hasPlayer()) {
			return currentPlayer.getCurrentPosition();
		}
		return 0;
	}
	@Override
	public int getDuration() {
		if (hasPlayer()) {
			return currentPlayer.getDuration();
		}
		return 0;
	}
	/**
	 * Every forwarding method checks this, so calls without a DLNA player return 0, false or
	 * nothing.
	 */
	private boolean hasPlayer() {
		return currentPlayer != null;
	}
	@Override
	public int getBufferedPercent() {
		if (hasPlayer()) {
			return currentPlayer.getBufferedPercent();
		}
		return 0;
	}
	@Override
	public void setPlayStateListener(PlayStateListener playerCallback) {
		if (hasPlayer()) {
			currentPlayer.setPlayStateListener(playerCallback);
		}
	}
	@Override
	public void start() {
		if (hasPlayer()) {
			currentPlayer.start();
		}
	}
	@Override
	public void pause() {
		if (hasPlayer()) {
			currentPlayer.pause();
		}
	}
	@Override
	public void stop() {
		if (hasPlayer()) {
			currentPlayer.stop();
		}
	}
	@Override
	public void seekTo(int ms) {
		if (hasPlayer()) {
			currentPlayer.seekTo(ms);
		}
	}
	/**
	 * -1 without a player, as when the renderer does not answer.
	 */
	@Override
	public int getVolume() {
		return hasPlayer() ? currentPlayer.getVolume() : -1;
	}
	@Override
	public void destroy() {
		if (hasPlayer()) {
			currentPlayer.destroy();
		}
	}
	@Override
	public void setPlayMode(int mode) {
		if (hasPlayer()) {
			currentPlayer.setPlayMode(mode);
		}
	}
	/**
	 * The play-control hooks do nothing for DLNA playback.
	 */
	@Override
	public void setPlayControl(PlayControl list) {
	}
	@Override
	public void addPlayControl(PlayControl list) {
	}
	@Override
	public void removePlayControl(PlayControl list) {
	}
	/**
	 * Returns null here; the active renderer is held in mMediaRenderer.
	 */
	@Override
	public IDLNAMediaRenderer getMediaRenderer() {
		return null;
	}
	public boolean isEnabled(){
		return true;
	}
}
