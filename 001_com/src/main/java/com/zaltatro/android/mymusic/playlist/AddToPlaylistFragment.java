/*
 * Lets the user pick local songs and add them to one playlist, whose id and name come from the
 * fragment arguments. A background task loads songs in the saved sort order and collapses runs of
 * same-named songs into one entry. The handler then shows them as a checklist, with a letter bar
 * for sort types 1 and 3. Ticked positions live in LoginManager's shared selection, which the row
 * clicks, the select-all control, the finish button and the result callback all read or clear.
 * Finishing passes the songs to CloudFavoriteTool with TAG and leaves the screen; the outcome
 * comes back as a local broadcast.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.LetterListView;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AddToPlaylistFragment extends DelegateFragment implements
		LetterListView.OnLetterChangeListener {
	public static final String TAG;
	private int playlistId;
	private String playlistName;
	private boolean fromFavFragment = false;
	private Bundle fragmentArguments;
	private View contentView;
	private View loadingView;
	private View emptyView;
	private Button finishButton;
	private TextView titleCountText;
	private LocalMusicEditAdapter musicAdapter;
	private List<LocalMusic> musicList;
	private LetterListView letterListView;
	protected HashMap<String, Integer> letterIndexMap = new HashMap();
	private String currentLetter = "";
	private WindowManager windowManager;
	protected TextView overlayView;
	private boolean overlayAdded = false;
	protected boolean letterBarEnabled = true;
	private TextView selectAllLabel;
	private View selectAllLayout;
	private CheckBox selectAllCheckBox;
	/**
	 * All UI work that starts on other threads or after a delay comes through here. 1 is add
	 * success with a result code, 2 and 4 are failures, 3 shows the loaded list, 5 leaves for the
	 * list screen, and 6 hides the letter overlay.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message paramMessage) {

			switch (paramMessage.what) {
				case 2: {
					showToast(R.string.cloud_add_songs_fail);
					finish();
					break;
				}
				case 1: {
					BroadcastUtils.send(new Intent(
							"com.zaltatro.viper.update_playlist"));
					BroadcastUtils.send(new Intent(
							"com.zaltatro.viper.update_playlist_audio").putExtra(
							"playlist_id", playlistId).putExtra("playlist_name",
							playlistName));
					dismissProgressDialog();
					// The code is the Integer that onCloudAddResult packs into the message: 0 is
					// full success, 1 is success where some songs need buying, and 2 is failure
					// because purchase is needed.
					int i = ((Integer) paramMessage.obj).intValue();
					if (i == 0) {
						Toast.makeText(getContext(),
								R.string.local_add_songs_suc, Toast.LENGTH_SHORT).show();
					} else if (i == 2) {
						Toast.makeText(getContext(),
								R.string.fees_cloud_fail_need_buy, Toast.LENGTH_SHORT).show();
					} else if (i == 1) {
						Toast.makeText(getContext(),
								R.string.fees_cloud_success_some_need_buy, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
				case 3: {
					showMusicList();
					break;
				}
				case 4: {
					dismissProgressDialog();
					showToast(R.string.cloud_add_songs_fail);
					finishButton.setClickable(true);
					break;
				}
				case 5: {
					if (fragmentArguments != null)
						fragmentArguments.putBoolean("fromImport", true);
					// Goes back to whichever screen opened this one, with "fromImport" set on the
					// same arguments bundle.
					if (fromFavFragment)
						startFragmentFromRecent(FavMainFragment.class,
								fragmentArguments);
					else
						startFragmentFromRecent(MyCloudMusicListFragment.class,
								fragmentArguments);
					break;
				}
				case 6: {
					if (overlayView != null) {
						overlayView.setVisibility(View.GONE);
						removeOverlayFromWindow();
					}
					break;
				}
			}
		}
	};
	/**
	 * Reacts only to results whose tag equals TAG, which is the tag the finish button passes to
	 * addToPlaylist, so results sent for other screens are ignored.
	 */
	private final BroadcastReceiver cloudSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.cloudmusic.success".equals(intent
					.getAction())) {
				String str = intent
						.getStringExtra("android.intent.action.cloudmusic.success.tag");
				if (str.equals(AddToPlaylistFragment.TAG)) {
					boolean flag = intent.getBooleanExtra(
							"android.intent.action.cloudmusic.success.flag",
							true);
					boolean flag1 = intent.getBooleanExtra(
							"android.intent.action.cloudmusic.success.isshowdialog",
							true);
					int i = intent.getIntExtra(
							"android.intent.action.cloudmusic.fail.result", 0);
					onCloudAddResult(flag, flag1, i);
				}
			}
		}
	};

	/**
	 * Shared by the checkbox and its surrounding layout. A tap on the layout flips the checkbox by
	 * hand, while a tap on the checkbox itself has already been toggled by the widget.
	 */
	private View.OnClickListener selectAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int i;
			if (musicAdapter == null) {
				return;
			}
			if (view == selectAllLayout) {
				selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
			}
			// The selection is rebuilt from scratch, so unchecking select-all leaves nothing
			// picked.
			LoginManager.clearSelection();
			if (selectAllCheckBox.isChecked()) {
				// Rows whose flag is true are skipped; they are counted through the adapter's
				// checked count instead. With 5 songs and flags [true,false,false,true,false],
				// positions 1, 2 and 4 get selected, and the total is 3 plus the adapter's count.
				boolean aflag[] = musicAdapter.getCheckedFlags();
				if (LoginManager.getSelectedCount() == 0) {
					i = 0;
					do {
						if (i >= musicList.size()) {
							break;
						}
						// The length check stops an index past the end of the flags array from
						// being read. Such indexes are never selected.
						if (aflag.length > i && !aflag[i]) {
							LoginManager.select(Integer.valueOf(i), Long
									.valueOf(musicList.get(i).getSongId()));
							if (DebugLog.DEBUG) {
								DebugLog.e("eaway", musicList.get(i).getDisplayName());
							}
						} else if (aflag.length < i) {
							if (DebugLog.DEBUG) {
								DebugLog.e(
										"eaway",
										(new StringBuilder())
												.append("grayMusics.length < i")
												.append(aflag.length)
												.append("    ").append(i)
												.toString());
							}
						} else if (aflag[i]) {
							if (DebugLog.DEBUG) {
								DebugLog.e(
										"eaway",
										(new StringBuilder())
												.append("grayMusics[i]")
												.append(i).toString());
							}
						}
						i += 1;
					} while (true);
				}
			}
			if (titleCountText != null) {
				TextView textview = titleCountText;
				String s = getString(
						R.string.edit_mode_title_count,
						new Object[] { Integer.valueOf(musicList.size()),
								Integer.valueOf(getSelectedCount()) });
				textview.setText(s);
			}
			// Redraws the rows so each checkbox matches the rebuilt selection.
			getListDelegate().refreshAdapter(musicAdapter);
			return;
		}
	};

	static {
		TAG = "com.zaltatro.android.mymusic.playlist.AddToPlaylistFragment";
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle) {
		return layoutinflater.inflate(R.layout.add_to_playlist_activity, viewgroup, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		emptyView = findViewById(R.id.empty);
		loadingView = findViewById(R.id.loading_layout);
		contentView = findViewById(R.id.content_layout);
		letterListView = ((LetterListView) findViewById(R.id.letter_view));
		initOverlayView();
		selectAllLabel = (TextView) findViewById(R.id.tx_bar_checkbox);
		enableListDelegate(new ListDelegate.ListDelegateCallback() {

			@Override
			public void onItemClick(ListView listView, View view, int position,
					long id) {
				// Flagged rows ignore taps and never enter the selection.
				if (musicAdapter.getCheckedFlags()[position]) {
					return;
				}
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkBox);
				// The selection store is updated from the checkbox state before it is toggled, so
				// both flip together.
				if (checkBox.isChecked()) {
					LoginManager.unselect(Integer.valueOf(position),
							Long.valueOf(id));
				} else {
					LoginManager.select(Integer.valueOf(position),
							Long.valueOf(id));
				}
				checkBox.toggle();
				if (titleCountText != null) {
					TextView textView = titleCountText;
					String s = getString(R.string.edit_mode_title_count,
							new Object[] {
									Integer.valueOf(musicAdapter.getCount()),
									Integer.valueOf(getSelectedCount()) });
					textView.setText(s);
				}
				// Keeps select-all in step with the rows: it is ticked only when the selected
				// total equals the number of rows.
				if (musicAdapter.getCount() == getSelectedCount()) {
					selectAllCheckBox.setChecked(true);
				} else {
					selectAllCheckBox.setChecked(false);
				}
				
			}

			@Override
			public boolean isItemEnabled(int position) {
				return false;
			}

			@Override
			public void onMenuItemClick(MenuItem menuitem, int position,
					View itemView) {

			}

			@Override
			public void onSelectedCountChanged(int selectItemCount) {
			}
		});

		enableTitleDelegate(null);
		initDelegates();
		initButtons();
		getTitleDelegate().setTitle(getContext().getString(R.string.add_audio));
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setBackVisibility(android.view.View.GONE);
		getTitleDelegate().setListIconVisible(false);
		// Only the playlist id is required; without "from_fav_fragment" the screen returns to the
		// cloud list.
		fragmentArguments = getArguments();
		playlistId = getArguments().getInt("playlist_id", 0);
		playlistName = getArguments().getString("playlist_name");
		if (getArguments().containsKey("from_fav_fragment"))
			fromFavFragment = getArguments().getBoolean("from_fav_fragment");
		// 2 is ListView.CHOICE_MODE_MULTIPLE.
		getListDelegate().getListView().setChoiceMode(2);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.cloudmusic.success");
		// Registered before any add can start and unregistered in onDestroyView.
		BroadcastUtils.registerLocal(cloudSuccessReceiver, intentfilter);
		loadingView.setVisibility(View.VISIBLE);
		// Loading runs off the main thread and only hands over to the UI through message 3. If the
		// sort type has no query, no message is sent and the loading view stays up.
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				musicList = loadLocalMusic();
				if (musicList != null) {
					musicList = filterDuplicateMusic(musicList);
					waitForFragmentFirstStart();
					handler.sendEmptyMessage(3);
				}
			}
		});
	}

	/**
	 * Maps the saved sort type to a DAO query. Type 7 is type 0 reversed, and any unlisted type
	 * gives null.
	 */
	private List<LocalMusic> loadLocalMusic() {
		switch (SettingPreferences.getInstance().getLocalAudioSortType()) {
		case 1:
			return LocalMusicDao.getUserAddedMusics(1);
		case 0:
			return LocalMusicDao.getUserAddedNotDeleted();
		case 6:
			return LocalMusicDao.getUserAddedByWeight();
		case 2:
			return LocalMusicDao.getMostPlayedNotDeleted();
		case 7:
			List<LocalMusic> list = LocalMusicDao.getUserAddedNotDeleted();
			Collections.reverse(list);
			return list;
		case 3:
			return LocalMusicDao.getUserAddedMusics(3);
		default:
			return null;
		}

	}

	private void initOverlayView() {
		overlayView = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.overlay_view, null);
		overlayView.setVisibility(View.GONE);
	}

	private void addOverlayToWindow() {
		try {
			// WRAP_CONTENT size, TYPE_APPLICATION, flags not-focusable plus not-touchable (8+16),
			// and a translucent pixel format, so the letter floats above the list without taking
			// touches.
			android.view.WindowManager.LayoutParams layoutparams = new android.view.WindowManager.LayoutParams(
					-2, -2, 2, 24, -3);
			layoutparams.gravity = Gravity.CENTER;
			if (windowManager == null)
				windowManager = (WindowManager) getContext().getSystemService(
						"window");
			windowManager.addView(overlayView, layoutparams);
			overlayAdded = true;
		} catch (Exception e) {
			e.printStackTrace();
			overlayView = null;
			overlayAdded = false;
		}
	}

	private void removeOverlayFromWindow() {
		if (windowManager == null)
			windowManager = (WindowManager) getContext().getSystemService(
					"window");
		// Removes the overlay only while it is attached, so calling this repeatedly (pause, then
		// the delayed hide) does no harm.
		if (overlayView != null && overlayView.getParent() != null)
			windowManager.removeViewImmediate(overlayView);
		overlayAdded = false;
	}

	protected void setupLetterBar() {
		if (3 == SettingPreferences.getInstance().getLocalAudioSortType()
				|| 1 == SettingPreferences.getInstance()
						.getLocalAudioSortType()) {
			letterListView.setVisibility(View.VISIBLE);
			// The positions come from LocalMusicManager's list rather than from musicList.
			letterIndexMap = LocalMusicManager.localMusicList.getLetterPositions();
			letterListView.setOnLetterChangeListener(this);
			letterListView
					.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

						@Override
						public void onTouchingLetterChanged(String s) {
							String s1 = s.toLowerCase();
							if (letterIndexMap.containsKey(s1)) {
								// ListView positions count header views, so the header count is
								// added to the song index.
								getListDelegate()
										.getListView()
										.setSelection(
												((Integer) letterIndexMap
														.get(s1)).intValue()
														+ getListDelegate()
																.getListView()
																.getHeaderViewsCount());
								letterListView.selectLetter(s1);
							}
							// The overlay shows the touched letter even when no song starts with
							// it, and each touch restarts the 1000 ms hide timer.
							showOverlayLetter(s1.toUpperCase());
							delayHideOverlay(1000);
						}

						@Override
						public void onTouchUp() {
						}
					});
			getListDelegate().getListView().setOnScrollListener(
					new ScrollListenerAdapter() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							super.onScrollStateChanged(view, scrollState);
						}

						@Override
						public void onScrollStateChanged(int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							super.onScroll(view, firstVisibleItem,
									visibleItemCount, totalItemCount);
							// Works out the index letter of the first visible song. With one
							// header and firstVisibleItem 5, the adapter item is 4. If its pinyin
							// is "zhou" with char type 1 or 3, the letter is "z". A non-letter
							// start or another char type gives "#".
							int i = 0;
							if (musicAdapter.getCount() > 0) {
								int j = -1;
								String s = null;
								i = firstVisibleItem
										- getListDelegate().getListView()
												.getHeaderViewsCount();
								if (i < 0)
									i = 0;
								LocalMusic localmusic = (LocalMusic) musicAdapter
										.getItem(i);
								if (localmusic != null
										&& localmusic.getSortInfo() != null) {
									if (SettingPreferences.getInstance()
											.getLocalAudioSortType() == 3)
										s = localmusic.getSortInfo().getSingerPinyin();
									else
										s = localmusic.getSortInfo().getSongPinyinName();
									j = localmusic.getSortInfo().getNameCharType();
								}
								i = 0;
								String s1 = "#";
								if (!TextUtils.isEmpty(s)) {
									if (j == 3 || j == 1)
										i = s.charAt(0);
								}
								if (i >= 97 && i <= 122) {
									s1 = (new StringBuilder()).append(
											(char) i).toString();
								}
								// A j of -1 means the song had no sort info, so the bar is left as
								// it is. Otherwise selectLetter is called only when the letter
								// changes.
								if (j != -1) {
									if (!s1.equals(currentLetter))
										letterListView.selectLetter(s1);
									currentLetter = s1;
								}
							}
						}
					});
		} else {
			letterListView.setVisibility(View.GONE);
		}
	}

	public void showOverlayLetter(String s) {
		if (overlayView == null)
			initOverlayView();
		if (!overlayAdded)
			addOverlayToWindow();
		if (overlayView != null) {
			overlayView.setText(s);
			overlayView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dropping any pending hide first means only the latest touch's timer takes effect.
	 */
	public void delayHideOverlay(int i) {
		handler.removeMessages(6);
		handler.sendEmptyMessageDelayed(6, i);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The overlay is attached to the window rather than to the fragment's views, so it has to
		// be taken down explicitly.
		removeOverlayFromWindow();
	}

	/**
	 * Positions the user selected plus songs the adapter already counts as checked.
	 */
	private int getSelectedCount() {
		return LoginManager.getSelectedCount() + musicAdapter.getCheckedCount();
	}

	private void showMusicList() {
		if (musicList == null || musicList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			// The count starts at zero because the selection is empty when the list first appears.
			titleCountText = (TextView) findViewById(R.id.common_title_count_text);
			titleCountText.setText(getString(R.string.edit_mode_title_count,
					new Object[] { Integer.valueOf(musicList.size()),
							Integer.valueOf(0) }));
			musicAdapter = new LocalMusicEditAdapter(getContext(), musicList,
					new LocalMusicEditAdapter.SelectionListener() {

						@Override
						public void onAllChecked() {
							// Once the adapter reports every song checked, select-all is greyed
							// out and made unclickable.
							selectAllCheckBox
									.setBackgroundResource(R.drawable.kg_translate_can_not_checked);
							selectAllCheckBox.setClickable(false);
							selectAllLabel.setTextColor(getResources()
									.getColor(R.color.gray));
						}

						@Override
						public void onCountChanged(int i, int j) {
							titleCountText
									.setText(getString(
											R.string.edit_mode_title_count,
											new Object[] {
													Integer.valueOf(i),
													Integer.valueOf(j) }));
						}
					});
			// Tells the adapter which playlist songs are being added to.
			musicAdapter.setFilterMode(playlistId);
			getListDelegate().setAdapter(musicAdapter);
			// Must come after the adapter is set, because the scroll listener reads musicAdapter.
			setupLetterBar();
		}
	}

	private void initButtons() {
		finishButton = (Button) findViewById(R.id.add_finish);
		selectAllCheckBox = (CheckBox) findViewById(R.id.bar_checkbox);
		selectAllLayout = findViewById(R.id.common_editmode_bar_checkbox_layout);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (musicAdapter == null) {
					return;
				}
				// The button is disabled while the add runs and is re-enabled only on failure
				// (message 4) or when every pick is unsupported.
				if (!LoginManager.isSelectionEmpty()) {
					finishButton.setClickable(false);
					int i;
					int j = 0;
					int ai[] = LoginManager.getSelectedPositions();
					ArrayList arraylist = new ArrayList();
					// CUE/ISO songs are counted and left out of the request. With 3 picks of which
					// 1 is CUE, 2 songs are sent.
					for (i = 0; i < ai.length; i++) {
						LocalMusic localmusic = (LocalMusic) musicAdapter
								.getItem(ai[i]);
						if (SpecialSongHelper.isCueOrIsoMusic(localmusic))
							j++;
						else
							arraylist.add(localmusic);
					}

					// If every pick is CUE/ISO, nothing is sent; the user gets a toast and can
					// pick again.
					if (ai != null && j == ai.length && ai.length > 0) {
						CustomToast
								.showIconToastById(
										KGCommonApplication.getContext(),
										-1,
										R.string.viper_special_format_operation_not_support,
										0).show();
						finishButton.setClickable(true);
						return;
					}
					Playlist playlist = KGPlayListDao
							.getPlaylistById((long) playlistId);
					CloudFavoriteTool
							.getInstance()
							.addToPlaylist(true, arraylist, playlist, false, true, null,
									TAG, false, getContext().getMusicFeesDelegate());
					if (playlist != null) {
						// Reports the number of picked positions, including any CUE/ISO songs that
						// were left out.
						String s = String.valueOf(ai.length);
						PlaylistTraceReporter.getInstance().reportPlaylistTraceWithIvar(playlist.getMediaType(),
								playlist.getName(), 25, s);
					}
					// Navigation happens right away; the add result arrives later through
					// cloudSuccessReceiver.
					handler.sendEmptyMessage(5);
				} else {
					ToastUtils.show(getContext(), "请选择要添加的歌曲");
				}
			}
		});
		selectAllCheckBox.setOnClickListener(selectAllClickListener);
		selectAllLayout.setOnClickListener(selectAllClickListener);
	}

	/**
	 * Clears the shared selection whatever the outcome. On success any queued result message is
	 * replaced, so only the latest code is shown.
	 */
	public void onCloudAddResult(boolean flag, boolean flag1, int i) {
		LoginManager.clearSelection();
		if (flag) {
			handler.removeMessages(1);
			handler.obtainMessage(1, Integer.valueOf(i)).sendToTarget();
		} else {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending messages such as a delayed overlay hide or a list display, so none of them
		// touch views after the view is gone.
		handler.removeCallbacksAndMessages(null);
		LoginManager.clearSelection();
		BroadcastUtils.unregisterReceiver(cloudSuccessReceiver);
	}

	/**
	 * Merges only consecutive runs: a song joins the current run if its name matches any song
	 * already in the run. The list A, A', B, A becomes best(A, A'), B, A, because the last A is
	 * not next to the first two.
	 */
	private List<LocalMusic> filterDuplicateMusic(List<LocalMusic> indexList) {
		if (indexList == null) {
			return null;
		}
		List<LocalMusic> filterList = new ArrayList<LocalMusic>();
		List<LocalMusic> duplList = new ArrayList<LocalMusic>();

		for (int i = 0; i < indexList.size(); i++) {
			LocalMusic m1 = indexList.get(i);
			if (duplList.size() == 0) {
				duplList.add(m1);
				continue;
			}

			boolean hasSameKey = false;
			for (LocalMusic ml : duplList) {
				String key1 = m1.getDisplayName();
				if (LocalMusic.isSameName(ml.getDisplayName(), key1)) {
					hasSameKey = true;
					break;
				}
			}
			if (hasSameKey) {
				duplList.add(m1);
			} else {
				if (DebugLog.isStrictDebug() && duplList.size() == 0) {
					throw new IllegalStateException(
							"selectMusicToShow in AddToPalyListFragment, wrong implementation");
				}
				LocalMusic bestMusic = pickBestMusic(duplList);
				if (DebugLog.isStrictDebug() && bestMusic == null) {
					throw new IllegalStateException(
							"null best music, wrong implementation, in AddToPlaylistFragment");
				}
				filterList.add(bestMusic);
				duplList.clear();
				duplList.add(m1);
			}
		}
		// The last run has no following song to close it, so it is flushed here.
		if (duplList.size() != 0) {
			filterList.add(pickBestMusic(duplList));
		}
		return filterList;
	}

	/**
	 * Scores each song by how many of album, cover, lyric path and singer are non-empty (0 to 4).
	 * A strict greater-than means ties keep the earliest song, and an empty list gives null.
	 */
	private LocalMusic pickBestMusic(List<LocalMusic> duplList) {
		int score, maxScore = -1;
		LocalMusic bestMusic = null;
		for (LocalMusic m : duplList) {
			score = 0;
			if (!TextUtils.isEmpty(m.getAlbumName())) {
				score++;
			}
			if (!TextUtils.isEmpty(m.getCoverUrl())) {
				score++;
			}
			if (!TextUtils.isEmpty(m.getLyricPath())) {
				score++;
			}
			if (!TextUtils.isEmpty(m.getSingerName())) {
				score++;
			}
			if (score > maxScore) {
				bestMusic = m;
				maxScore = score;
			}
		}
		return bestMusic;
	}

	@Override
	public boolean canSelectLetter(String s) {
		// Letters missing from the index map cannot be picked on the bar.
		return letterIndexMap.containsKey(s);
	}
}
