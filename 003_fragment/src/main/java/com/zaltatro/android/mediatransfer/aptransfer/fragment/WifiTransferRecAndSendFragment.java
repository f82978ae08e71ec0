/*
 * Screen for a face-to-face song transfer between two phones: the user picks local songs to send,
 * sees incoming and outgoing songs with progress in a history list, and can play transferred
 * songs. onCreate wires the shared transfer server, a background WorkHandler and a main-thread
 * UiHandler, then posts message 0 so the work thread loads and sorts the local music list.
 * Callbacks from the transfer server (state, progress, added lists, disconnect) update the shared
 * lists and counters and reach the views through runOnUiThread or UiHandler messages. The selected
 * positions and pending file ids are shared with the select-song adapter, and the playing flag
 * kept by the play-state receiver drives the history adapter's play and pause toggle.
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.SettingManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.module.deletate.TitleBarDelegate;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServerHolder;
import com.zaltatro.framework.mediatransfer.aptransfer.TransferService;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;
import com.zaltatro.framework.mediatransfer.skin.SkinBackgroundSetter;
import com.zaltatro.framework.service.util.FileManagerClient;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.modulemediatransfer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class WifiTransferRecAndSendFragment extends ModuleDelegateActivity implements TransferService.TransferListener,
		View.OnClickListener, AdapterView.OnItemClickListener, SkinBackgroundSetter.SkinChangeListener,
		SkinTabView.OnTabSelectedListener {

	private View connectHead;
	private View transferHead;
	private String transferType;
	private WifiTransferServer transferManager;
	private UiHandler uiHandler;
	private WorkHandler workHandler;
	private ListView songHistoryList;
	private ListView selectSongList;
	private SkinTabView tabView;
	private ArrayList<PcMusic> pcMusicList;
	private TransferHistoryAdapter historyAdapter;
	private SelectSongAdapter selectSongAdapter;
	private ArrayList<Integer> selectedPositions;
	private View selectSongHeader;
	private RelativeLayout selectSongLayout;
	private RelativeLayout songHistoryLayout;
	private HashSet<Long> pendingSongIds;
	private Button sendButton;
	private TextView selectSongCountText;
	private CheckBox checkSong;
	/**
	 * True until showTransferHead runs, and set true again by onTransferIdle; back handling asks
	 * for confirmation only while this is false and the peer is still connected.
	 */
	private boolean connecting = true;
	/**
	 * Keyed by the song's type field, so a repeated "sent" state for the same key is counted once
	 * in the sent total.
	 */
	private HashMap<Integer, PcMusic> sentMusics;
	private HashMap<Integer, PcMusic> receivedMusics;
	private TextView songHistoryEmptyText;
	/**
	 * Accumulates the id field of each newly counted sent or received song; the code treats id as
	 * a song's total byte count.
	 */
	private long totalTransferBytes;
	private boolean disconnected;
	private SongActionListener songActionListener;
	private boolean playing = false;// 表示之前是否是在播放中
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private boolean hasPlayed = false;// 表示是否播放过歌曲(正在播放或者停止不播)
	/**
	 * Holds the local songs sorted by display name once the work thread has loaded them, so its
	 * indices match the select adapter's rows and selectedPositions.
	 */
	private List<LocalMusic> localMusicList;
	/**
	 * File id passed in by the caller (-1 when absent); when set, that song is preselected and
	 * sent as soon as the local list is loaded.
	 */
	private long pendingSongFileId;
	private RelativeLayout headBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The wake lock is created here but held only between onResume and onPause, so acquire and
		// release stay paired.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_wifi_transfer_rec_and_send);
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

		enableTitleDelegate((TitleBarDelegate.OnMenuActionListener)null);
		initDelegates();
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setTitle("面对面传歌");
		getTitleDelegate().setSearchVisible(false);
		initTitleBarListener();
		
		// Uses the server kept by the holder, which outlives this screen; registering this class
		// as listener routes all transfer callbacks here.
		transferManager = WifiTransferServerHolder.getInstance().getServer();
		transferManager.setTransferListener(this);
		workHandler = new WorkHandler(getWorkLooper(), this);
		uiHandler = new UiHandler(this);
		selectedPositions = new ArrayList<Integer>();
		pcMusicList = new ArrayList<PcMusic>();
		pendingSongIds = new HashSet<Long>();
		sentMusics = new HashMap<Integer, PcMusic>();
		receivedMusics = new HashMap<Integer, PcMusic>();
		transferType = getIntent().getStringExtra("type");
		pendingSongFileId = getIntent().getLongExtra("songFileId", -1);

		// Heads must be found before fillTelephoneNames and showConnectHead use connectHead, and
		// the song action listener must exist before initViews hands it to the history adapter.
		initHeads();
		initSongActionListener();
		initViews();
		fillTelephoneNames();
		showConnectHead();
		showSelectSongList();
		// Message 0 is MSG_WORK_INIT_LOCAL_MUSIC, which loads and sorts local songs off the main
		// thread.
		workHandler.sendEmptyMessage(0);
		IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastUtils.registerLocal(playStateReceiver, iFilter);
        // Restores whichever tab the server last recorded, so recreating the screen keeps the
        // user's tab.
        onTabSelected(transferManager.getCurrentTab());
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}



	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}



	/**
	 * Builds the callbacks the history adapter uses for its row buttons; they drive the playback
	 * service and then redraw the history list.
	 */
	private void initSongActionListener() {
		songActionListener = new SongActionListener() {
			@Override
			public void onSongAdd(PcMusic pcMusic) {
				// The dialog is dismissed later by the MSG_UI_REFRESH_HISTORY message that the
				// resend path posts after it finishes.
				showProgressDialog();
				workHandler.obtainMessage(WorkHandler.MSG_WORK_SEND_SONG_AGAIN, pcMusic).sendToTarget();
			}

			@Override
			public void onSongPlayClick(PcMusic pcMusic, int position) {
				hasPlayed = true;
				// A tap on a different row stops current playback and starts the tapped song; a
				// tap on the playing row only toggles play and pause using the playing flag the
				// broadcast receiver keeps.
				if (historyAdapter.getPlayingPosition() != position) {
					FileManager.getInstance().stop();
					PlaybackServiceUtil.stop();
					historyAdapter.setPlayingPosition(-1);
					// The transferred song is matched to a local entry by its hash value; if no
					// local entry or file is found, nothing is played but the row is still marked
					// as playing.
					LocalMusic localMusicEntity = LocalMusicDao.findLocalMusic(pcMusicList.get(position).hashValue);
					if (localMusicEntity != null) {
						KGFile kgFile = FileManagerClient.getFileById(localMusicEntity.getFileId());
						if (kgFile != null) {
							kgFile.setSourcePath("/本地/单曲");
							KGFile[] kgFileArray = {kgFile};
							FeeCallback mec = null;
							try {
								mec = WifiTransferRecAndSendFragment.this.getMusicFeesDelegate();
								PlaybackServiceUtil.playAll(WifiTransferRecAndSendFragment.this, kgFileArray, 0, -1L, "手机传歌", mec);
							} catch (Exception e) {
								e.printStackTrace();
								historyAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
					historyAdapter.setPlayingPosition(position);
				} else {
					if (!playing) {
						PlaybackServiceUtil.play();
					} else {
						PlaybackServiceUtil.pause();
					}
				}

				historyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPauseClick() {
				hasPlayed = true;
				PlaybackServiceUtil.pause();
				historyAdapter.notifyDataSetChanged();
			}

			@Override
			public boolean isPlaying() {
				return playing;
			}

		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the server and restoring Wi-Fi run on a new thread so onDestroy does not wait
		// on them; Wi-Fi is restored only when the screen was opened with type "wifi".
		new Thread(new Runnable() {
			@Override
			public void run() {
				WifiTransferServerHolder.getInstance().release();
				if ("wifi".equals(transferType)) {
					WifiTransferServerHolder.getInstance().restoreWifi(true);
				}
			}
		}).start();
		BroadcastUtils.unregisterReceiver(playStateReceiver);;
	}

	private void initTitleBarListener() {
		getTitleDelegate().setBackListener(new TitleBarDelegate.OnBackClickListener() {
			public void onBackClick(View v) {
				// While a transfer session is active the user must confirm leaving; otherwise the
				// disconnect runs on a background thread and the screen closes at once.
				if (!disconnected && !connecting) {
					showExitDialog();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							transferManager.disconnect();
						}
					}).start();
					finish();
				}
			}
		});
	}

	/**
	 * Shows a confirm dialog; only the positive button disconnects (on a background thread) and
	 * finishes, the other buttons leave the screen open.
	 */
	private void showExitDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("确定离开？离开将终止传输歌曲。");
		dialog.setClickListener(new DialogClickListener() {
			
			@Override
			public void onPositiveClick() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						transferManager.disconnect();
					}
				}).start();
				finish();
			}
			
			@Override
			public void onOptionClick(DialogOption option) {}
			
			@Override
			public void onNegativeClick() {}
		});
		dialog.show();
	}

	private void fillTelephoneNames() {
		TextView myTelephoneName = (TextView) connectHead.findViewById(R.id.my_telephone_name);
		myTelephoneName.setText("我的手机");
		TextView otherTelephoneName = (TextView) connectHead.findViewById(R.id.other_telephone_name);
		// The peer's name comes from the transfer server's info string.
		otherTelephoneName.setText(transferManager.getInfo());
	}

	/**
	 * The select list gets a header row for select-all, so its item positions are shifted by the
	 * header count in onItemClick.
	 */
	private void initViews() {
		tabView = (SkinTabView) findViewById(R.id.eq_tab_indicator);

		ArrayList<Integer> tabTextItems = new ArrayList<Integer>();
		tabTextItems.add(R.string.kg_select_song_text);
		tabTextItems.add(R.string.kg_send_history_text);
		tabView.setTabArrays(tabTextItems);
		tabView.setOnTabSelectedListener(this);

		selectSongList = (ListView) findViewById(R.id.select_song_list);
		songHistoryList = (ListView) findViewById(R.id.song_history_list);
		selectSongLayout = (RelativeLayout) findViewById(R.id.select_song_layout);
		songHistoryLayout = (RelativeLayout) findViewById(R.id.song_history_layout);
		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(this);

		selectSongHeader = createSelectSongHeader();
		selectSongList.addHeaderView(selectSongHeader);
		historyAdapter = new TransferHistoryAdapter(this, songActionListener);
		selectSongAdapter = new SelectSongAdapter(this, selectedPositions, pendingSongIds);
		selectSongList.setAdapter(selectSongAdapter);
		songHistoryList.setAdapter(historyAdapter);
		selectSongList.setOnItemClickListener(this);
		songHistoryEmptyText = (TextView) findViewById(R.id.song_history_empty_text);

		headBackLayout = (RelativeLayout) findViewById(R.id.head_back_layout);
		// Send starts disabled until at least one song is selected.
		setSendEnabled(false);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Skin backgrounds are applied each time fragments resume, not only once in onCreate.
		applySkin();
	}

	private void initHeads() {
		connectHead = findViewById(R.id.transfering_connect_head);
		transferHead = findViewById(R.id.transfering_head);
	}

	private void showConnectHead() {
		connectHead.setVisibility(View.VISIBLE);
		transferHead.setVisibility(View.GONE);
		equalizeHeadWidths();
	}

	/**
	 * Measures both phone panels with UNSPECIFIED specs to get their natural widths and widens the
	 * narrower one; for example widths 120 and 90 set the right panel to 120, and equal widths
	 * change nothing.
	 */
	private void equalizeHeadWidths() {
		LinearLayout leftLayout = (LinearLayout) connectHead.findViewById(R.id.left_tele_layout);
		LinearLayout rightLayout = (LinearLayout) connectHead.findViewById(R.id.right_tele_layout);
		leftLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int leftWidth = leftLayout.getMeasuredWidth();
		rightLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rightWidth = rightLayout.getMeasuredWidth();
		if (leftWidth > rightWidth) {
			rightLayout.getLayoutParams().width = leftWidth;
		} else if (leftWidth < rightWidth) {
			leftLayout.getLayoutParams().width = rightWidth;
		}
	}

	/**
	 * Marks the session as active so back presses ask for confirmation, then shows the sent and
	 * received counts gathered so far.
	 */
	private void showTransferHead() {
		connecting = false;
		connectHead.setVisibility(View.GONE);
		transferHead.setVisibility(View.VISIBLE);
		TextView sendNumberText = (TextView) transferHead.findViewById(R.id.text_send_number);
		sendNumberText.setText("" + sentMusics.size());
		TextView receivedNumberText = (TextView) transferHead.findViewById(R.id.text_receive_number);
		receivedNumberText.setText("" + receivedMusics.size());
	}

	private void updateTransferCounts() {
		TextView sendNumberText = (TextView) transferHead.findViewById(R.id.text_send_number);
		sendNumberText.setText("" + sentMusics.size());
		TextView receivedNumberText = (TextView) transferHead.findViewById(R.id.text_receive_number);
		receivedNumberText.setText("" + receivedMusics.size());
	}

	/**
	 * Builds the select-all header; the checkbox is not clickable itself, so taps on the whole
	 * header row toggle it.
	 */
	private View createSelectSongHeader() {
		View view = LayoutInflater.from(this).inflate(R.layout.kg_select_song_header, null);
		selectSongCountText = (TextView) view.findViewById(R.id.select_song_number);
		selectSongCountText.setText("已选0首");
		checkSong = (CheckBox) view.findViewById(R.id.check_song);
		checkSong.setClickable(false);
		view.setOnClickListener(new View.OnClickListener() {
			public void onHeaderClick(View v) {
				boolean originChecked = checkSong.isChecked();
				checkSong.setChecked(!originChecked);
				boolean checked = checkSong.isChecked();
				// Select-all rebuilds the selection from scratch, adding every row except songs
				// whose file id is already pending transfer; unchecking leaves the selection
				// empty.
				selectedPositions.clear();
				if (checked) {
					checkSong.setChecked(true);
					for (int i = 0; i < selectSongAdapter.getCount(); i++) {
						if (!pendingSongIds.contains(localMusicList.get(i).getFileId())) {
							selectedPositions.add(i);
						}
					}
				}
				setSendEnabled(checked);
				setSelectedCount(selectedPositions.size());
				selectSongAdapter.notifyDataSetChanged();
			}

			@Override
			public void onClick(View v) {
				// Click reporting failures are swallowed so they never block the header's own
				// action.
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {
				}
				onHeaderClick(v);
			}

		});
		return view;
	}

	private void setSelectedCount(int count) {
		selectSongCountText.setText("已选" + count + "首");
	}

	public void onClickImplOnWifiTransferRecAndSendFragment(View v) {
		int id = v.getId();
		if (id == R.id.check_song) {
			onCheckSongClicked();
		} else if (id == R.id.send) {
			sendSelectedSongs();
		}
	}

	/**
	 * Sends the selected songs in list order, marks their file ids as pending so select-all skips
	 * them, switches to the history tab and resets the selection.
	 */
	private void sendSelectedSongs() {
		if (selectedPositions.size() > 0) {
			ArrayList<LocalMusic> pendingSongs = new ArrayList<LocalMusic>();
			// Sorting makes songs go out in the order they appear in the list rather than in tap
			// order.
			Collections.sort(selectedPositions);
			for (int i = 0; i < selectedPositions.size(); i++) {
				int index = selectedPositions.get(i);
				pendingSongs.add(localMusicList.get(index));
				pendingSongIds.add(localMusicList.get(index).getFileId());
			}
			// The server returns the entries it accepted; only those are appended to the history,
			// and a null or empty result leaves the history unchanged.
			ArrayList<PcMusic> kgFileList = transferManager.addFiles(toFileList(pendingSongs));
			if (kgFileList != null && kgFileList.size() > 0) {
				pcMusicList.addAll(kgFileList);
				refreshHistory();
			}
			showHistoryList();
			tabView.setCurrentItem(1);
			selectedPositions.clear();
			// Clearing the preset id stops the initial auto-send from being treated as pending
			// again.
			pendingSongFileId = -1;
			selectSongCountText.setText("已选0首");
			checkSong.setChecked(false);
			selectSongAdapter.notifyDataSetChanged();
		} else {
			showToast("请选择要传的歌曲");
		}
	}

	/**
	 * Converts local music entries to file objects in order; a null or empty input gives an empty
	 * list.
	 */
	private ArrayList<KGFile> toFileList(ArrayList<LocalMusic> extraMusics) {
		ArrayList<KGFile> files = new ArrayList<KGFile>();
		if (extraMusics != null && extraMusics.size() > 0) {
			for (LocalMusic mu : extraMusics) {
				files.add(mu.getKGFile());
			}
		}
		return files;
	}

	private void onCheckSongClicked() {
		if (checkSong.isChecked()) { }
	}

	@Override
	public void onClick(View v) {
		// Click reporting failures are swallowed so the click is always handled.
		try {
			DataCollector.getForeCollector().onClick(v);
		} catch (Throwable e) {
		}
		onClickImplOnWifiTransferRecAndSendFragment(v);
	}

    private void showSelectSongList() {
        // 0 is View.VISIBLE and 8 is View.GONE, so this shows only the select-song panel.
        this.selectSongLayout.setVisibility(0);
        this.songHistoryList.setVisibility(8);
        this.songHistoryLayout.setVisibility(8);
    }

    private void showHistoryList() {
        // Shows the history panel and refreshes whether its empty-state text is visible.
        this.selectSongLayout.setVisibility(8);
        this.songHistoryList.setVisibility(0);
        this.songHistoryLayout.setVisibility(0);
        updateEmptyText();
    }

	@Override
	public void onTabSelected(int position) {
		switch (position) {
		case 0:
			showSelectSongList();
			break;
		case 1:
			showHistoryList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		// Converts the list position to an index into the song data; with the one header row, list
		// position 1 becomes index 0.
		position = position - selectSongList.getHeaderViewsCount();
		// Tapping a row toggles it in or out of the selection; the cast to Integer makes remove
		// drop that value instead of the element at that index.
		if (!selectedPositions.contains(position)) {
			selectedPositions.add(position);
		} else {
			selectedPositions.remove((Integer) position);
		}
		setSelectedCount(selectedPositions.size());
		setSendEnabled(selectedPositions.size() > 0);
		selectSongAdapter.notifyDataSetChanged();
	}

	public void setSendEnabled(boolean enabled) {
		sendButton.setEnabled(enabled);
	}

	/**
	 * The empty-state text shows when the history adapter is null or has no rows.
	 */
	public void updateEmptyText() {
		if (historyAdapter != null && historyAdapter.getCount() > 0) {
			songHistoryEmptyText.setVisibility(View.GONE);
		} else {
			songHistoryEmptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies transfer events to the views on the main thread; it keeps only a weak reference to
	 * the screen and drops messages once the screen is gone or finishing.
	 */
	static class UiHandler extends Handler {

		private final WeakReference<WifiTransferRecAndSendFragment> fragmentRef;
		private static final int MSG_UI_CONNECT_SUCCESS = 0x001;
		private static final int MSG_UI_FINISH_ACTIVITY = 0x006;
		private static final int MSG_UI_CONNECT_ERROR = 0x002;
		private static final int MSG_UPDATE_TRANSER_COUNT = 0x007;
		/**
		 * MSG_UI_CONNECT_SUCCESS + 2, which is 3, is also handled below and switches to the
		 * transfer head.
		 */
		private static final int MSG_UI_REFRESH_HISTORY = 0x005;

		public UiHandler(WifiTransferRecAndSendFragment ac) {
			this.fragmentRef = new WeakReference<WifiTransferRecAndSendFragment>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			final WifiTransferRecAndSendFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case MSG_UI_CONNECT_SUCCESS:
				fragment.showConnectHead();
				break;

			case MSG_UI_FINISH_ACTIVITY:
				fragment.finish();
				break;

			case MSG_UI_CONNECT_ERROR:
				fragment.showToast("您已断开连接");
				fragment.finish();
				break;

			// Posted after a resend or a failed send; it redraws both lists so freed pending songs
			// become selectable again, and closes the progress dialog.
			case MSG_UI_REFRESH_HISTORY:
				fragment.historyAdapter.notifyDataSetChanged();
				fragment.selectSongAdapter.notifyDataSetChanged();
				fragment.dismissProgressDialog();
				break;

			case MSG_UPDATE_TRANSER_COUNT:
				fragment.updateTransferCounts();
				break;

			case MSG_UI_CONNECT_SUCCESS + 2:
				fragment.showTransferHead();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates one row's progress bar directly instead of redrawing the list; the item index is
	 * mapped to a child view, for example first visible 3 and index 5 give child 2. Rows off
	 * screen, or an index of -1, are skipped.
	 */
	private void setItemProgress(final int progress, final int itemIndex) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int firstPosition = songHistoryList.getFirstVisiblePosition();
				int lastPosition = songHistoryList.getLastVisiblePosition();
				if (itemIndex >= firstPosition && itemIndex <= lastPosition) {
					View convertView = songHistoryList.getChildAt(itemIndex - firstPosition);
					if (convertView.getTag() instanceof TransferHistoryAdapter.TransferHistoryViewHolder) {
						TransferHistoryAdapter.TransferHistoryViewHolder holder =
								(TransferHistoryAdapter.TransferHistoryViewHolder) convertView.getTag();
						holder.progressBar.setProgress(progress);
					}
				}
			}
		});
	}

	/**
	 * Hands the current history list to the adapter on the main thread, so it may be called from
	 * transfer callbacks.
	 */
	private void refreshHistory() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				historyAdapter.setData(pcMusicList);
				if (DebugLog.isDebug) {
					DebugLog.e("transfer", "mPcMusics: " + String.valueOf(pcMusicList) + " size: " + pcMusicList.size());
				}
				historyAdapter.notifyDataSetChanged();
			}
		});
	};


	@Override
	public void onMusicListAdded(ArrayList<PcMusic> fileList) {
		onFilesReceived(fileList);
	}

	/**
	 * Appends songs announced by the peer to the history and switches to the history tab; a null
	 * or empty list does nothing.
	 */
	private void onFilesReceived(final ArrayList<PcMusic> fileList) {
		if (DebugLog.isDebug) {
			DebugLog.e("transfer", "fileList: " + fileList + " size: " + (fileList == null ? 0 : fileList.size()));
		}
		if (fileList != null && fileList.size() > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pcMusicList.addAll(fileList);
					refreshHistory();
					showHistoryList();
					tabView.setCurrentItem(1);
				}
			});
		}
	}

	/**
	 * The status checks are independent, so each state is handled on its own and the history is
	 * refreshed after every call, whatever the status.
	 */
	@Override
	public void onStateChanged(final PcMusic pcMusic) {
		// 6: a song was sent
		if (pcMusic != null && pcMusic.status == 6
				&& !sentMusics.containsKey(pcMusic.type)) {
			sentMusics.put(pcMusic.type, pcMusic);
			totalTransferBytes += pcMusic.id;
			uiHandler.sendEmptyMessage(UiHandler.MSG_UPDATE_TRANSER_COUNT);
		}
		// 7: sending a song failed
		if (pcMusic != null && pcMusic.status == 7) {
			// A failed send frees its pending entry: any pending id equal to the song's timestamp
			// field is removed so the song can be chosen again.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Iterator<Long> it = pendingSongIds.iterator();
					while (it.hasNext()) {
						Long i = it.next();
						if (i.longValue() == pcMusic.timestamp) {
							it.remove();
						}
					}

                    uiHandler.obtainMessage(UiHandler.MSG_UI_REFRESH_HISTORY, pcMusic).sendToTarget();
				}

			});

		}
		// 1: a song was received
		if (pcMusic != null && pcMusic.status == 1
				&& !receivedMusics.containsKey(pcMusic.type)) {
			receivedMusics.put(pcMusic.type, pcMusic);
			totalTransferBytes += pcMusic.id;
			uiHandler.sendEmptyMessage(UiHandler.MSG_UPDATE_TRANSER_COUNT);
		}

		// 2: receiving a song started
		if (pcMusic != null && pcMusic.status == 2
				&& getAvailableBytes(StringUtils.getSaveDirectory(this)) < pcMusic.id) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.no_enough_space);
				}
			});
		}

		// Statuses 5 and 0 switch the header to the transfer view through message 3.
		if (pcMusic != null && (pcMusic.status == 5 || pcMusic.status == 0)) {
			uiHandler.sendEmptyMessage(UiHandler.MSG_UI_CONNECT_SUCCESS + 2);
		}
		refreshHistory();
	}

	/**
	 * Free space is block size times available blocks, for example 4096 times 1000 gives 4,096,000
	 * bytes; if StatFs fails it returns 0, so any song with a positive id then counts as too
	 * large.
	 */
	private long getAvailableBytes(String path) {
		long availableBytes = 0L;
		try {
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			availableBytes = blockSize * availableBlocks;
		} catch (Exception e) {
		}
		return availableBytes;
	}

	@Override
	public void onDisconnected() {
		// The flag is set before the UI message so back handling already skips the confirm dialog;
		// the UI side shows a toast and finishes.
		disconnected = true;
		uiHandler.sendEmptyMessage(UiHandler.MSG_UI_CONNECT_ERROR);
	}

	@Override
	public void onProgressChanged(final PcMusic pcMusic) {
		if (pcMusic != null) {
			updateMusicProgress(pcMusic);
		}
	}

	/**
	 * Progress is size divided by id as a percentage, for example size 2,500,000 and id 10,000,000
	 * give 25; songs with id 0 or less are skipped to avoid dividing by zero.
	 */
	private void updateMusicProgress(final PcMusic pcMusic) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// indexOf finds the song in the history list; its index is also its row position,
				// since the history list has no header.
				int itemIndex = pcMusicList.indexOf(pcMusic);
				if (pcMusic.id > 0) {
					int progress = (int) (((double) pcMusic.size / (double) pcMusic.id) * 100);
					setItemProgress(progress, itemIndex);
				}
			}
		});
	}

	@Override
	public void onTransferIdle() {
		connecting = true;
	};

	/**
	 * Runs blocking work on the work looper: loading local music, disconnecting, and resending a
	 * song; it keeps a weak reference and drops messages once the screen is finishing.
	 */
	class WorkHandler extends Handler {
		private final WeakReference<WifiTransferRecAndSendFragment> fragmentRef;
		private final static int MSG_WORK_EXIT_PC_REQUEST = 0x001;
		private final static int MSG_WORK_SEND_SONG_AGAIN = 0x002;
		private final static int MSG_WORK_INIT_LOCAL_MUSIC = 0x000;

		public WorkHandler(Looper looper, WifiTransferRecAndSendFragment ac) {
			super(looper);
			this.fragmentRef = new WeakReference<WifiTransferRecAndSendFragment>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			final WifiTransferRecAndSendFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case MSG_WORK_INIT_LOCAL_MUSIC: {
				// The loaded list is copied into an array and sorted by display name, then
				// replaced by that sorted array so indices match the adapter's data.
				fragment.localMusicList = LocalMusicDao.getAllLocalMusics();
				final LocalMusic[] musicArray = localMusicList.toArray(new LocalMusic[localMusicList.size()]);
				Arrays.sort(musicArray, new Comparator() {
		    		@Override
					public int compare(Object object1, Object object2) {
		    			LocalMusic mu1 = (LocalMusic) object1;
		    			LocalMusic mu2 = (LocalMusic) object2;
		    			String name1 = mu1.getKGFile().getDisplayName();
		    			String name2 = mu2.getKGFile().getDisplayName();
		    			// Songs with empty display names sort after named ones; for example "b",
		    			// "", "a" become "a", "b", "".
		    			if (TextUtils.isEmpty(name1)) {
		    				return TextUtils.isEmpty(name2) ? 0 : 1;
		    			}
		    			if (TextUtils.isEmpty(name2)) {
			    				return -1;
		    			}
		    			return name1.compareTo(name2);
					}

				});
				localMusicList = Arrays.asList(musicArray);
				// The loop runs from the end and clears before each match, so if several rows
				// share the preset file id, the one with the lowest index ends up selected.
				if (pendingSongFileId != -1) {
					for (int i = fragment.localMusicList.size() - 1; i >= 0; i--) {
						if (fragment.localMusicList.get(i).getFileId() == pendingSongFileId) {
							selectedPositions.clear();
							selectedPositions.add(i);
						}
					}
				}
	    		// The adapter is updated on the main thread, and the preset song, if any, is sent
	    		// right after the list is shown.
	    		fragment.runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				fragment.selectSongAdapter.setData(Arrays.asList(musicArray));
	    				selectSongList.setAdapter(selectSongAdapter);
	    				selectSongAdapter.notifyDataSetChanged();
	    				if (pendingSongFileId != -1) {
	    					setSelectedCount(selectedPositions.size());
	    					sendSelectedSongs();
	    				}
	    			}
	    		});
				break;
			}
			case MSG_WORK_EXIT_PC_REQUEST:
				fragment.transferManager.disconnect();
				fragment.uiHandler.sendEmptyMessage(UiHandler.MSG_UI_FINISH_ACTIVITY);
				break;

			case MSG_WORK_SEND_SONG_AGAIN: {
				final PcMusic pcMusic = (PcMusic) msg.obj;
				// The resend call runs on the work thread; the list and pending-id updates then
				// run on the main thread.
				fragment.transferManager.resend(pcMusic);
				fragment.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fragment.pcMusicList.remove(pcMusic);
						Iterator<Long> it = pendingSongIds.iterator();
						while (it.hasNext()) {
							Long i = it.next();
							// Pending ids equal to the song's timestamp field are freed unless the
							// song's status is 7, the failed state.
							if (i.longValue() == pcMusic.timestamp && pcMusic.status != 7) {
								it.remove();
							}
						}

						fragment.uiHandler.obtainMessage(UiHandler.MSG_UI_REFRESH_HISTORY, pcMusic).sendToTarget();
					}
				});
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Callbacks the history adapter calls from its rows; isPlaying lets rows draw a play or pause
	 * icon from the flag kept by playStateReceiver.
	 */
	public interface SongActionListener {
		public void onSongPlayClick(PcMusic song, int position);

		public void onSongAdd(PcMusic song);

		public void onPauseClick();

		public boolean isPlaying();
	}
	
	@Override
	public void onBackPressed() {
		// After a disconnect, or while no session is active, back goes through the work handler,
		// which disconnects and then finishes through the UI handler; an active session asks for
		// confirmation first.
		if (disconnected) {
			workHandler.sendEmptyMessage(WorkHandler.MSG_WORK_EXIT_PC_REQUEST);
			return;
		}

		if (!connecting) {
			showExitDialog();
			return;
		}
		workHandler.sendEmptyMessage(WorkHandler.MSG_WORK_EXIT_PC_REQUEST);
	}

	/**
	 * Tracks whether the playback service is playing, but only after a song was played from this
	 * screen, so earlier playback elsewhere does not mark history rows as playing.
	 */
	private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(DebugLog.isDebug){
				DebugLog.e("ROWAN", "action: " + action);
			}
			if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
				if (hasPlayed) {
					if(PlaybackServiceUtil.isPlaying() ){
						playing = true;
					} else {
						playing = false;
					}
					historyAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	private SkinBackgroundSetter skinBackgroundSetter = null; 
	/**
	 * Applies skin colors only when a skin is in use and skins are not disabled in settings; bar
	 * backgrounds become transparent and the two panels get skin backgrounds, delivered later
	 * through onBackgroundLoaded.
	 */
	private void applySkin() {
		if (SkinUtils.isSkinApplied()) {
			if (!SettingManager.getInstance().isSkinDisabled()) {
				skinBackgroundSetter = new SkinBackgroundSetter();
				findViewById(R.id.bottom_layout).setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.BACKGROUND));
				skinBackgroundSetter.loadBackground(true, R.id.bottom_layout, this);
				findViewById(R.id.common_title_bar).setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				findViewById(R.id.head_back_layout).setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				findViewById(R.id.nav_container).setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				findViewById(R.id.ll_transfer).setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.BACKGROUND));
				skinBackgroundSetter.loadBackground(false, R.id.ll_transfer, this);
			}
		}
	}



	@Override
	public void onBackgroundLoaded(final int viewId, final Drawable skin) {
		if (skin != null) {
			View view = findViewById(viewId);
			if (view != null) {
				view.setBackgroundDrawable(skin);
			}
		}
	}


}
