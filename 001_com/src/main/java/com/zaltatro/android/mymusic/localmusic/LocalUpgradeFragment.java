/*
 * Shows the local songs that can be re-downloaded at a higher audio quality, lets the user pick
 * them, and starts the upgrade download after the privilege, login, confirmation and storage
 * permission steps. The song list comes from a static cache, from a scan on an io thread in
 * loadSongs, or from an UploadRequest event. It is drawn by initContentView once both the root
 * view and songs exist. UpgradeAdapter keeps running byte totals and counts for the checked rows,
 * and refreshSelectionState copies them into the two upgrade buttons, the selected-count text and
 * the select-all checkbox. Local broadcast receivers track download progress, login success and
 * VIP or music-package changes until onDestroy unregisters them.
 */
package com.zaltatro.android.mymusic.localmusic;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.upload.UploadRequest;
import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicEntry;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCommonTransButton;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.rx.ViewClickObservable;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.musicfees.ui.HiFiPromptDialog;
import com.zaltatro.framework.musicfees.ui.OnPayRequestListener;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocalUpgradeFragment extends DelegateFragment {

	private SkinCommonTransButton sqButton, hqButton;
    private SkinCustomCheckbox selectAllCheckbox;
    private TextView selectedCountText;
    private View sqFlag, hqFlag;
    private View noItemView;
    private ViewGroup rootView;
    private ViewGroup contentRoot;
    /**
     * Does the scanning and the re-reading of the upgrade list after songs are added to the
     * download manager; it is created once in the constructor.
     */
    private final LocalMusicEntry localMusicEntry;
    private BroadcastReceiver downloadReceiver;
    private Subscription loadSubscription;
    private Subscription downloadSubscription;
	/**
	 * Created in the constructor so it exists before any view; initContentView hands it the song
	 * list and attaches it to the list delegate.
	 */
	final UpgradeAdapter adapter;
    /**
     * Set first thing in onDestroy and checked inside the io-thread and main-thread steps of both
     * Rx chains, so late results are dropped instead of touching a destroyed fragment.
     */
    boolean destroyed = false;
    /**
     * Static and shared by all instances: loadSongs uses it in place of a scan when it is
     * non-null, and onDestroy sets it back to null.
     */
    public static List<LocalMusicEntry.LocalMusicItem> cachedList;
    private FragmentReceiver receiver;

    /**
     * Stays null until a scan, the cache or an UploadRequest supplies songs; initContentView does
     * nothing while it is null.
     */
    private List<LocalMusicEntry.LocalMusicItem> songs;
    private BroadcastReceiver loginReceiver;

	/**
	 * Quality whose privilege prompt is open; onStateChanged runs handleUpgrade again with it when
	 * the VIP or music-package state changes.
	 */
	private AudioQuality pendingRequestQuality;

   private HiFiPromptDialog hiFiDialog;
   private MessageDialog messageDialog;
	/**
	 * Quality to resume after login; unregisterLoginReceiver clears it, so a login broadcast that
	 * arrives without it does nothing.
	 */
	private AudioQuality pendingQuality;
	/**
	 * Negative when loading failed, which makes initContentView show the refresh bar instead of
	 * the list; set by the scan, or to -1 when no network is available, or taken from an
	 * UploadRequest.
	 */
	private int version;

	public LocalUpgradeFragment() {
		adapter = new UpgradeAdapter();
		localMusicEntry = new LocalMusicEntry();
		songs = null;
	}

	@Override
	protected void onFragmentInit () {
        loadSongs();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		return inflater.inflate(R.layout.kg_local_upgrade_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		// Set before anything else so in-flight Rx steps that check it stop right away.
		destroyed = true;
		super.onDestroy();
        // Clears the static cache, so the next fragment instance scans again.
        cachedList = null;
		unregisterDownloadReceiver();
        unregisterLoginReceiver();
        unregisterStateReceiver();
        EventBus.getDefault().unregister(this);

        if (downloadSubscription != null) {
            if (!downloadSubscription.isUnsubscribed())
                downloadSubscription.unsubscribe();
            downloadSubscription = null;
        }

        if (loadSubscription != null) {
            if (!loadSubscription.isUnsubscribed())
                loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        if (hiFiDialog != null && hiFiDialog.isShowing()) {
			hiFiDialog.dismiss();
        }
	}

	@Override
	public void onViewCreated(View root, Bundle b) {
		super.onViewCreated(root, b);
        // Delegates are set up before anything else in this method because initContentView, which
        // may run just below, uses getListDelegate.
        setupDelegates();
		rootView = (ViewGroup) root;
		// Registration is undone in onDestroy through the default EventBus; onEventMainThread
		// follows the greenrobot naming for delivery on the main thread.
		EventBusKeys.register(getActivity().getClassLoader(), getClass().getName(), this);
		// Songs can already be present from the cache or a fast scan that finished while there was
		// no view, so the content is drawn here in that case.
		if (songs != null) {
            if (DebugLog.enabled) DebugLog.debug("vz-LocalUpgradeFragment", "onViewCreated-initContentView");
            initContentView();
        }
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered once: the null check in registerStateReceiver stops a second registration if
        // the activity is created again.
        registerStateReceiver();
    }

    /**
     * Safe to call repeatedly; initContentView calls it before each new registration so receivers
     * do not pile up.
     */
    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            BroadcastUtils.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    private void unregisterLoginReceiver() {
		// Clearing the pending quality here means any path that drops the login receiver also
		// drops the upgrade waiting on it.
		pendingQuality = null;
        if (loginReceiver != null) {
            BroadcastUtils.unregisterAll(loginReceiver);
            loginReceiver = null;
        }
    }

    private void registerStateReceiver() {
        // FragmentReceiver holds only a weak reference, so the registered receiver does not keep
        // the fragment alive.
        if (receiver == null) {
            receiver = new FragmentReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.viper.action.music_package_state_change");
            intentFilter.addAction("com.zaltatro.viper.action.vip_state_change");
            BroadcastUtils.registerLocal(receiver, intentFilter);
        }
    }

    private void unregisterStateReceiver() {
        if (receiver != null) {
            BroadcastUtils.unregisterAll(receiver);
            receiver = null;
        }
    }

    /**
     * Remembers the quality before handling it, so that if handleUpgrade sends the user to log in,
     * the login receiver can resume the same upgrade.
     */
    public void requestUpgrade(AudioQuality quality) {
    	pendingQuality = quality;
        handleUpgrade(quality);
    }

    private void startLogin() {
        // Only one login receiver is registered, however many times the login screen is opened.
        if (loginReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.viper.user_login_success");
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DebugLog.enabled)  DebugLog.info("vz-LocalUpgradeFragment", "action " + action);
                    if ("com.zaltatro.viper.user_login_success".equals(action) && pendingQuality != null) {
                        // The quality is copied to a local first because unregisterLoginReceiver
                        // sets pendingQuality to null.
                        AudioQuality quality = pendingQuality;
                        unregisterLoginReceiver();
                        handleUpgrade(quality);
                    }
                }
            };
            BroadcastUtils.registerLocal(loginReceiver, intentFilter);
        }

        Intent intent = new Intent(getContext(), KgUserLoginAndRegActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_return", true);
        intent.putExtra("activity_index_key", 0x12);
        intent.putExtra("title_key", getString(R.string.user_login));
        intent.putExtra("go_to_cloud_key", false);
        intent.putExtra("from_net_list", true);
        startActivity(intent);
    }

    private void showPromptDialog(AudioQuality quality, int privilegeType) {
        // When the prompt is already open, usually because a state change called handleUpgrade
        // again, the open dialog is reused and only told to act if a user is logged in.
        if (hiFiDialog != null && hiFiDialog.isShowing()) {
            if (UserVipHelper.hasLoginUser()) {
                hiFiDialog.onPromptAction(hiFiDialog.shown);
            }
        } else {
			LocalMusic[] localMusics = adapter.getSelectedMusics();
			// The prompt gets the hash of the first selected song, or null when nothing is
			// selected.
			String hash = (localMusics != null && localMusics.length > 0) ? localMusics[0].getHash() : null;
			hiFiDialog = new HiFiPromptDialog(getContext(), privilegeType, quality.getCode(), 2, null, -1, hash);
			hiFiDialog.setDialogType(quality.equals(AudioQuality.QUALITY_HIGHEST) ? 3 : 4);
			hiFiDialog.setActionListener(new OnPayRequestListener() {
				@Override
				public void onPayRequested() {
					// A pay request from the prompt goes through login first; the login receiver
					// then calls handleUpgrade again with the pending quality.
					startLogin();
				}
			});

			hiFiDialog.show();
        }
    }

    /**
     * Chooses between the privilege prompt, login and the confirm dialog. With privilegeType 0 the
     * prompt shows unless isVipLevelLow is true; with 2 it shows unless isHalfFeeUser is true; any
     * other value skips the prompt. Example: config 1 with no logged-in user dismisses any open
     * prompt and opens login.
     */
    private void handleUpgrade(AudioQuality quality) {
        if (quality == null) {
            return;
        }

		if (quality.equals(AudioQuality.QUALITY_SUPER)) {
			ListenDownloadApm.beginFeeDialog();
			ListenDownloadApm.reportMType(UserVipHelper.getVipLevelRaw());
			ListenDownloadApm.setParamValue(2);
			ListenDownloadApm.reportFlag(true);
			ListenDownloadApm.endFeeDialog();
		}

        // The high-quality button reads the HQ download pay config, and the lossless button reads
        // the lossless one.
        final int privilegeType
                = quality.equals(AudioQuality.QUALITY_HIGHEST) ? QualityPrivilege.getDownloadHqPayConfig() : QualityPrivilege.getDownloadLosslessPayConfig();
        if ((0 == privilegeType && !UserVipHelper.isVipLevelLow()) || (2 == privilegeType && !QualityPrivilege.isHalfFeeUser())) {
        	// Kept only while the prompt is the outcome, so onStateChanged can re-check after the
        	// user pays or the VIP state changes.
        	pendingRequestQuality = quality;
            showPromptDialog(quality, privilegeType);
        } else {
        	// Cleared so later state broadcasts no longer trigger this upgrade.
        	pendingRequestQuality = null;
            if (hiFiDialog != null && hiFiDialog.isShowing()) {
                hiFiDialog.dismiss();
            }
            if (!UserVipHelper.hasLoginUser()) {
                startLogin();
            } else {
                showConfirmDialog(quality);
            }
        }

}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (DebugLog.enabled) DebugLog.debug(LocalUpgradeFragment.class.getSimpleName(), "isVisibleToUser = " + isVisibleToUser);
        // Both dialogs are dismissed when the page stops being visible, so neither stays open over
        // another page.
        if (!isVisibleToUser) {
            if (hiFiDialog != null && hiFiDialog.isShowing()) {
                hiFiDialog.dismiss();
            }
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (selectedCountText != null) {
            // The count text was taken out of the skin engine in initContentView, so its colour
            // has to be set again by hand when the skin changes.
            selectedCountText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        }
    }

    /**
     * Replaces the song list and version with those from the event and redraws, whatever loadSongs
     * produced before.
     */
    public void onEventMainThread(UploadRequest request) {
		this.songs = request.songs;
		this.version = request.version;
		initContentView();
	}

	private void initContentView() {
		if (rootView == null || songs == null) {
			if (DebugLog.enabled) DebugLog.warn("vz-LocalUpgradeFragment", "error initContentView failed!");
			return;
		}

		// Kept in a final local after it is removed from the root so the refresh button can put it
		// back.
		final View loadingBar = rootView.findViewById(R.id.loading_bar);
		if(noItemView == null){
			// The empty view is inflated from its ViewStub only once, and the same view is reused
			// when initContentView runs again.
			noItemView = ((ViewStub) findViewById(R.id.upgrade_no_item_vs)).inflate();
		}

		rootView.removeView(loadingBar);

        // The refresh button hides the bar, shows the loading bar again and reloads; loadSongs
        // then calls initContentView once the new list arrives.
        final View refreshBar = findViewById(R.id.refresh_bar);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBar.setVisibility(View.GONE);
                
                if (loadingBar != null)
                    rootView.addView(loadingBar);
                loadSongs();            	
            }
        });

        if (DebugLog.enabled) DebugLog.verbose("vz-LocalUpgradeFragment", "initContentView begin");

        contentRoot = (ViewGroup) findViewById(R.id.rlyout_local_upgrade_content_root);

        // loading failed: offer a retry
        if (version < 0) {
            noItemView.setVisibility(View.GONE);
            contentRoot.setVisibility(View.GONE);
            refreshBar.setVisibility(View.VISIBLE);
            return;
        }

		if (songs.size() == 0) {
			noItemView.setVisibility(View.VISIBLE);
			contentRoot.setVisibility(View.GONE);
            refreshBar.setVisibility(View.GONE);
            TextView emptyText = (TextView) noItemView.findViewById(R.id.singer_no_item_txt);
            emptyText.setText("暂无歌曲可升级音质");
			return;
		}

		noItemView.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
		contentRoot.setVisibility(View.VISIBLE);
		// setItems checks every selectable song, so the screen opens with everything selected and
		// the totals already filled in.
		adapter.setItems(songs);

		getListDelegate().setAdapter(adapter);


		sqButton = (SkinCommonTransButton) rootView.findViewById(R.id.upgrade_sq);
		hqButton = (SkinCommonTransButton) rootView.findViewById(R.id.upgrade_hq);
		sqFlag = rootView.findViewById(R.id.upgrade_sq_flag);
		hqFlag = rootView.findViewById(R.id.upgrade_hq_flag);

		// throttleFirst drops further taps within one second of the first, so a quick double tap
		// starts only one upgrade request.
		ViewClickObservable.clicks(hqButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				requestUpgrade(AudioQuality.QUALITY_HIGHEST);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_UPGRADE_HQ_CLICK));
			}
		});

		ViewClickObservable.clicks(sqButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				requestUpgrade(AudioQuality.QUALITY_SUPER);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_UPGRADE_SQ_CLICK));
			}
		});


		selectAllCheckbox = (SkinCustomCheckbox) rootView.findViewById(R.id.bar_checkbox);
		LinearLayout checkBoxLayout = (LinearLayout) rootView.findViewById(R.id.common_editmode_bar_checkbox_layout);
		checkBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the opposite of the checkbox's current state, and
				// refreshSelectionState then sets the box again from the adapter counts.
				adapter.selectAll(!selectAllCheckbox.isChecked());
				refreshSelectionState();
			}
		});

		TextView titleText = (TextView) rootView.findViewById(R.id.common_title_count_text);
		titleText.setText("共" + adapter.getCount() + "首歌曲可升级音质");

		selectedCountText = (TextView) rootView.findViewById(R.id.tv_list_common_bar_header_cancel);
		// Taken out of the skin engine so the colour set below and in onSkinAllChanged stays in
		// control of this text.
		removeViewFromSkinEngine(selectedCountText);
		selectedCountText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));

        // Sets the button labels, the count text and the select-all box from the totals that
        // setItems just computed.
        refreshSelectionState();

		// initContentView can run more than once (refresh, UploadRequest), so the old receiver is
		// dropped before a new one is registered.
		unregisterDownloadReceiver();
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				//歌曲下载完成
				if( "com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)){
					if(DebugLog.enabled) DebugLog.debug("vz-LocalUpgradeFragment", "ACTION_DOWNLOAD_SONG_FINISH");
					String songHash = intent.getStringExtra("download_finish_music_hash");
					// A missing quality extra reads as -1, which updateDownloadedState ignores.
					int quality = intent.getIntExtra("download_finish_quelity_type", -1);
					adapter.updateDownloadedState(songHash, quality);
				} else if ("com.zaltatro.viper.add_to_download_manager".equals(action)) {
					// After songs are queued for download, the upgrade list is loaded again on an
					// io thread, and recalculate marks the items it reports as downloaded on the
					// main thread and rebuilds the totals.
					downloadSubscription = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, Object>() {
						@Override
						public Object call(Object o) {
							if (!destroyed) {
								return localMusicEntry.loadUpgradeList();
							} else {
								return null;
							}

						}
					}).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Object>() {
						@Override
						public Object call(Object o) {
							if (!destroyed && o != null) {
								List<KGMusic> list = (List<KGMusic>) o;
								adapter.recalculate(list);
								refreshSelectionState();
								adapter.notifyDataSetChanged();
							}
							return null;
						}
					}).subscribe();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.viper.add_to_download_manager");
		filter.addAction("com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH");
		BroadcastUtils.registerLocal(downloadReceiver, filter);
	}

    private void loadSongs() {
        // There are three cases: with loading disabled, songs becomes null and nothing is drawn; a
        // cached list is used as is, and onViewCreated draws it; otherwise a background scan runs.
        if (localMusicEntry.loadDisabled ) {
			songs = null;
		} else if (cachedList != null) {
			songs = cachedList;
		} else {
			// The names are used as they stand: -1 here means the network check passed and a scan
			// will run, and 0 means it failed.
			final int networkUsage = NetworkUtils.ensureNetworkAvailable(getDelegate().getHost()) ? -1 : 0;

            loadSubscription = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1() {
                @Override
                public Object call(Object o) {
					if (destroyed) {
						if (DebugLog.enabled) DebugLog.warn("vz123", "onFragmentInit error " );
						return null;
					}
					final List<LocalMusicEntry.LocalMusicItem> list = new ArrayList<>();
                    if (networkUsage == -1) {
                        version = LocalMusicEntry.scanInto(list, false);
                    } else {
                        // With no network there is no scan, and the -1 version makes
                        // initContentView show the refresh bar.
                        version = -1;
                    }
                    waitForFragmentFirstStart();
					return list;
                }
            }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<LocalMusicEntry.LocalMusicItem>, Object>() {
                @Override
                public Object call(List<LocalMusicEntry.LocalMusicItem> localMusics) {
					// Results that arrive after destruction are dropped; if the view does not
					// exist yet, songs is stored and onViewCreated draws it later.
					if(!destroyed) {
						songs = localMusics;
						if (rootView != null) {
							if (DebugLog.enabled)
								DebugLog.verbose("vz-LocalUpgradeFragment", "onFragmentInit-initContentView");
							initContentView();
						}
						if (DebugLog.isDebugEnabled())
							DebugLog.warn("vz-LocalUpgradeFragment", "获取本地音乐数据完成 " + songs.size());
					}
					return null;
                }
            }).subscribe();
        }
    }

    private void setupDelegates() {
        enableTitleDelegate();
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemClick(ListView listView, View view, int position, long id) {
                adapter.onItemClick(listView, view, position, id);
                refreshSelectionState();
            }

            @Override
            public void onSelectionChanged(int i) {

            }

            @Override
            public boolean onItemLongClick(int i) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem menuItem, int i, View view) {

            }
        });

        // The title delegate is set up only after initDelegates has run for the delegates enabled
        // above.
        initDelegates();

        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setTitle("升级音质");
    }

	/**
	 * Reads the adapter's running totals. The select-all box is checked when every selectable song
	 * is selected; for example, 3 selected of 5 rows with 2 skipped gives 3 == 5 - 2, so it is
	 * checked.
	 */
	private void refreshSelectionState() {
        updatePriceButtons(adapter.getHqTotalSize(), adapter.getSqTotalSize());
        updateSelectedCount(adapter.getSelectedCount());
        if (adapter.getSelectedCount() == adapter.getSelectableCount()) {
            selectAllCheckbox.setChecked(true);
        } else {
            selectAllCheckbox.setChecked(false);
        }
    }

    private void updateSelectedCount(int count) {
        selectedCountText.setText("已选" + count + "首");
    }

    private void updatePriceButtons(long hqSize, long sqSize) {
        // A zero total means no checked song offers that quality, so the button is dimmed to 0.3
        // alpha and made unclickable along with its badge.
        if (hqSize > 0) {
            hqButton.setText("升为高品(" + formatSize(hqSize) + ")");
            hqButton.setEnabledAlpha(true, 1.0f);
            hqButton.setClickable(true);
            hqFlag.setAlpha(1);
        } else {
            hqButton.setText("升为高品");
            hqButton.setEnabledAlpha(false, 0.3f);
            hqButton.setClickable(false);
            hqFlag.setAlpha(0.3f);
        }

        if (sqSize > 0) {
            sqButton.setText("升为无损(" + formatSize(sqSize) + ")");
            sqButton.setEnabledAlpha(true, 1.0f);
            sqButton.setClickable(true);
            sqFlag.setAlpha(1);
        } else {
            sqButton.setText("升为无损");
            sqButton.setEnabledAlpha(false, 0.3f);
            sqButton.setClickable(false);
            sqFlag.setAlpha(0.3f);
        }

        int downloadSuperConfig = QualityPrivilege.getDownloadLosslessPayConfig();
        int downloadHighestConfig = QualityPrivilege.getDownloadHqPayConfig();
        // Pay config 1 hides the badge, 2 shows one badge drawable, and any other value shows the
        // other one; the lossless badge below follows the same rule.
        if (downloadHighestConfig == 1) {
            hqFlag.setVisibility(View.GONE);
        } else if(downloadHighestConfig == 2) {
            hqFlag.setVisibility(View.VISIBLE);
            hqFlag.setBackgroundResource(R.drawable.kg_local_update_vip);
        } else {
			hqFlag.setVisibility(View.VISIBLE);
			hqFlag.setBackgroundResource(R.drawable.kg_local_update_music_pkg);
		}

		if (downloadSuperConfig == 1) {
			sqFlag.setVisibility(View.GONE);
		} else if (downloadSuperConfig == 2) {
			sqFlag.setVisibility(View.VISIBLE);
			sqFlag.setBackgroundResource(R.drawable.kg_local_update_vip);
		} else {
			sqFlag.setVisibility(View.VISIBLE);
			sqFlag.setBackgroundResource(R.drawable.kg_local_update_music_pkg);
		}
    }

    /**
     * Sizes are in bytes. Anything below 100 KB but above zero shows as "0.1M". Example: 5,242,880
     * becomes "5.0M", while 2,147,483,648 is 2048 MB, which is over 1000, so it becomes "2.0G".
     * Exactly 1000 MB stays "1000.0M".
     */
    private String formatSize(long size) {
		if (size <= 0) {
			return "0.0M";
		} else if (size > 0 && size < 100 * 1024) {
			return "0.1M";
		}
        float fsize = size / 1024f / 1024f;
        String suffix = "M";
        if (fsize > 1000) {
            fsize = fsize / 1024f;
            suffix = "G";
        }
        return String.format("%.1f", fsize) + suffix;
    }

    private void showConfirmDialog(final AudioQuality quality) {
		messageDialog = new MessageDialog(getContext());
		messageDialog.setTitleVisible(false);
		messageDialog.setMessage("即将开始下载，确定升级为" + ((quality.equals(AudioQuality.QUALITY_HIGHEST)) ? "高品" : "无损") + "音质吗？");
		messageDialog.setButtonMode(2);
		messageDialog.setClickListener(new DialogClickListener() {
			@Override
			public void onPositiveClick() {
				checkStoragePermission(new Runnable() {
					@Override
					public void run() {
						// The selected songs are read when the user confirms, not when the dialog
						// was built, so changes made while it was open count.
						downloadMusics(adapter.getSelectedMusics(), false, false, quality.getCode());
					}
				});
			}

			@Override
			public void onNegativeClick() {

			}

			@Override
			public void onOptionClick(DialogOption dialogOption) {

			}
		});
		messageDialog.show();
    }

	private void checkStoragePermission(final Runnable action) {
		LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
			@Override
			public void onGranted() {
				action.run();
			}

			@Override
			public void onDenied() {
				// If storage permission was denied for good, an explanation dialog is shown;
				// otherwise the user only sees a toast, and no download starts in either case.
				if(KGPermission.hasAlwaysDeniedPermission(getActivity(), CameraUtils.STORAGE_PERMISSIONS)) {
					PermissionHandler.showCameraPermissionDialog(getActivity(), getActivity().getResources().getString(R.string.permission_storage_deny_description_download));
				} else {
					ToastUtils.show(getContext(), "无存储权限");
				}
			}

			@Override
			public void onCanceled() {
					ToastUtils.show(getContext(), "无存储权限");
			}
		}, true);
	}

    /**
     * Reached through FragmentReceiver, and acts only while the privilege prompt is showing and a
     * quality is pending, so the prompt can react to the new entitlement.
     */
    public void onStateChanged(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zaltatro.viper.action.music_package_state_change".equals(action)
                || "com.zaltatro.viper.action.vip_state_change".equals(action)) {
            if (hiFiDialog != null && hiFiDialog.isShowing()) {
            	if (pendingRequestQuality != null)
                   handleUpgrade(pendingRequestQuality);
            }
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
	public boolean hasMenu() {
		return false;
	}

	/**
	 * Holds the rows and the running totals for the checked rows: HQ bytes, SQ bytes, the selected
	 * count, and skippedCount (rows that cannot be selected). Each method that changes selection
	 * keeps these in step with the items.
	 */
	static class UpgradeAdapter extends BaseAdapter {
		private List<LocalMusicEntry.LocalMusicItem> items;
		private long hqTotalSize;
		private long sqTotalSize;
		private int selectedCount = 0, skippedCount = 0;

		public void setItems(List<LocalMusicEntry.LocalMusicItem> list) {
            this.items = list;
            // Selecting all items resets and rebuilds every total, so a new list never keeps
            // counts from the previous one.
            selectAll(true);
        }

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's item; getView reads the item from
			// items directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = createItemView(parent);
			}
			// The holder is attached as the view's tag in the ViewHolder2 constructor, so recycled
			// views keep theirs.
			ViewHolder2 viewHolder = (ViewHolder2) view.getTag();
			viewHolder.bind(items.get(position));
			return view;
		}

		private View createItemView(ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder2 viewHolder = new ViewHolder2(inflater.inflate(R.layout.kg_local_upgrade_list_item,
					parent, false));
			return viewHolder.rootView;
		}

		public void onItemClick(ListView listView, View view, int position, long id) {
			ViewHolder2 viewHolder2 = (ViewHolder2) view.getTag();
			// Rows that cannot be selected, because they are downloading or already upgraded,
			// ignore taps.
			if (viewHolder2.getLocalItem().isSelectable()) {
				boolean isChanged = viewHolder2.toggleCheck();
				toggleItem(isChanged, position);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.LOCAL_UPGRADE_ITEM_CLICK));
			}
		}

        public LocalMusic[] getSelectedMusics() {
        	// The array is sized from selectedCount and filled with checked items in list order;
        	// when there are no items or no selection, it comes back empty.
        	LocalMusic[] localMusics = new LocalMusic[selectedCount];
            if (items == null || selectedCount <= 0) {
                return localMusics;
            }
            int position = 0;
            for(LocalMusicEntry.LocalMusicItem item: items) {
            	if (item.isChecked()) {
                    localMusics[position] = item.music;
                    position++;
            	}
            }
            return localMusics;
        }

		private void updateDownloadedState(String songHash, int quality) {
			// Only the first downloading item whose hash matches is updated, and it returns after
			// one match; an empty hash or a negative quality is ignored.
			if (items != null && !TextUtils.isEmpty(songHash) && quality >= 0) {
                for (LocalMusicEntry.LocalMusicItem item: items) {
                	if (item.isDownloading() && songHash.equals(item.music.getKGMusic().getHash())) {
						item.setQuality(AudioQuality.fromCode(quality));
						item.refresh();
						notifyDataSetChanged();
						if(DebugLog.enabled) DebugLog.info("vz-LocalUpgradeFragment", "updateUpgradeListDownloadedState");
						return;
                	}
                }
			}
		}

		/**
		 * Runs after a re-read of downloads. All totals start again from zero, and items found in
		 * downloadedList are marked downloaded and counted as skipped, so getSelectableCount
		 * shrinks.
		 */
		private void recalculate(List<KGMusic> downloadedList) {
			if (items == null || downloadedList == null) {
				return;
			}
			hqTotalSize = 0;
			sqTotalSize = 0;
			selectedCount = 0;
			skippedCount = 0;

			for (LocalMusicEntry.LocalMusicItem item : items) {
				boolean skip = true;
				if (item.isSelectable()) {
					skip = false;
					if (LocalMusicEntry.isAlreadyDownloaded(downloadedList, item.music)) {
						skip = true;
						item.markDownloaded();
					} else if (item.isChecked()) {
						if (item.hasHq()) {
							hqTotalSize += item.music.getSize320();
						}
						if (item.hasSq()) {
							sqTotalSize += item.music.getSqSize();
						}
						selectedCount++;
					}
				}
				if (skip) {
					skippedCount++;
				}
			}
		}

		public long getHqTotalSize() {
			return hqTotalSize;
		}

		public long getSqTotalSize() {
			return sqTotalSize;
		}

		public int getSelectedCount() {
			return selectedCount;
		}

		public int getSelectableCount() {
			return getCount() - skippedCount;
		}

		/**
		 * The totals change only when setChecked reports a change, so a repeated toggle does not
		 * count twice. Example: checking a song with a 10 MB HQ and 30 MB SQ file adds 10 MB and
		 * 30 MB and one to the count; unchecking takes them away again.
		 */
		void toggleItem(boolean checked, Integer position) {
			LocalMusicEntry.LocalMusicItem item = items.get(position);
			if (item.setChecked(checked)) {
				int flag = checked ? 1 : -1;
				if (item.hasHq()) {
					hqTotalSize += flag * item.music.getSize320();
				}
				if (item.hasSq()) {
					sqTotalSize += flag * item.music.getSqSize();
				}
				selectedCount += flag;
				if (DebugLog.isDebugEnabled()) {
					// In debug builds, reports whether the running count is still non-negative.
					ErrorReporter.logFlag(selectedCount >= 0);
				}
			}
			notifyDataSetChanged();
			if (DebugLog.enabled) DebugLog.debug("vz-LocalUpgradeFragment", "select " + hqTotalSize + ", " + sqTotalSize);
		}

		/**
		 * Non-selectable items keep their state and count as skipped; unchecking all leaves the
		 * totals at zero.
		 */
		public void selectAll(boolean checked) {
			hqTotalSize = 0;
			sqTotalSize = 0;
			selectedCount = 0;
			skippedCount = 0;
			if (items == null) {
				return;
			}
			for (LocalMusicEntry.LocalMusicItem item: items) {
				if (item.isSelectable()) {
					item.setChecked(checked);
					if (checked) {
						if (item.hasHq()) {
							hqTotalSize += item.music.getSize320();
						}
						if (item.hasSq()) {
							sqTotalSize += item.music.getSqSize();
						}
						selectedCount++;
					}
				} else {
					skippedCount++;
				}
			}
			notifyDataSetChanged();
			if (DebugLog.enabled) DebugLog.debug("vz-LocalUpgradeFragment", "selectAll " + hqTotalSize + ", " + sqTotalSize);
		}

		/**
		 * Holds a list row's views and the item last bound to it; the constructor sets itself as
		 * the row view's tag.
		 */
		protected static class ViewHolder2 {
			View rootView;

			TextView fileSize, hqFileSize, sqFileSize;
			TextView downloadingText, songName;
			TextView fakeQualityText;
			View leftLayout;

			SkinCustomCheckbox checkBox;

			LocalMusicEntry.LocalMusicItem item;

			ViewHolder2(View view) {
				rootView = view;
				checkBox = (SkinCustomCheckbox) rootView.findViewById(R.id.checkBox);
				songName = (TextView) rootView.findViewById(R.id.song_name);
				fileSize = (TextView) rootView.findViewById(R.id.file_size);
				hqFileSize = (TextView) rootView.findViewById(R.id.hq_file_size);
				sqFileSize = (TextView) rootView.findViewById(R.id.sq_file_size);
				downloadingText = (TextView) rootView.findViewById(R.id.tv_downloading);
				fakeQualityText = (TextView) rootView.findViewById(R.id.local_upgrade_fake_quelity_tv);
				leftLayout = rootView.findViewById(R.id.local_upgrade_item_left_llyout);
				rootView.setTag(this);
			}

			void bind(LocalMusicEntry.LocalMusicItem item) {
				this.item = item;
				songName.setText(item.music.getName());

				int iconId;
				// Only the HQ and SQ cases set a size, and it is used for the "upgrade complete"
				// text; for other qualities that text would format -1.
				long size = -1;
				switch (item.getQuality()) {
					case QUALITY_LOW:
						iconId = R.drawable.kg_ic_audio_item_low_mark;
						break;
					case QUALITY_HIGH:
						iconId = R.drawable.kg_ic_audio_item_normal_mark;
						break;
					case QUALITY_HIGHEST:
						iconId = R.drawable.kg_ic_audio_item_hq_mark;
						size = item.music.getSize320();
						break;
					case QUALITY_SUPER:
						iconId = R.drawable.kg_ic_audio_item_sq_mark;
						size = item.music.getSqSize();
						break;
					default:
						iconId = 0;
						break;
				}

				Drawable drawable = fileSize.getResources().getDrawable(iconId);
			    // A fake-quality item has its mark drawn at 76 of 255 alpha and shows the
			    // fake-quality label.
			    if (item.isFakeQuality()) {
			    	drawable.setAlpha(76);
			    	fakeQualityText.setVisibility(View.VISIBLE);
			    } else {
				    drawable.setAlpha(255);
			    	fakeQualityText.setVisibility(View.INVISIBLE);
			    }
				fileSize.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

				String downloadingTextStr = null;
				// Non-selectable rows show a status text ("downloading" or "upgrade complete")
				// with the size columns hidden; selectable rows show the checkbox and the HQ/SQ
				// sizes that exist.
				if (!item.isSelectable()) {
					if (item.isDownloading()) {
						downloadingTextStr = "正在下载";
                        if (item.music.getKGMusic() != null)
                            fileSize.setText(item.music.getKGMusic().getSongName());
                    } else if (item.isUpgraded()) {
						downloadingTextStr = "升级完成";
						fileSize.setText(DisplayUtils.formatSize(size));
					}

					if (downloadingTextStr != null) {
						checkBox.setIsNotCheck(true);
						hqFileSize.setVisibility(View.INVISIBLE);
						sqFileSize.setVisibility(View.INVISIBLE);
						downloadingText.setVisibility(View.VISIBLE);
						downloadingText.setText(downloadingTextStr);
					} else {
						ErrorReporter.logValue(downloadingTextStr);
					}
				} else {
                    if (item.music.getKGMusic() != null)
                        fileSize.setText(item.music.getKGMusic().getSongName());
					checkBox.setChecked(item.isChecked());
					checkBox.setIsNotCheck(false);
					downloadingText.setVisibility(View.GONE);
					if (item.hasHq()) {
						hqFileSize.setVisibility(View.VISIBLE);
						hqFileSize.setText(DisplayUtils.formatSize(item.music.getSize320()));
					} else {
						hqFileSize.setVisibility(View.GONE);
					}
					if (item.hasSq()) {
						sqFileSize.setVisibility(View.VISIBLE);
						sqFileSize.setText(DisplayUtils.formatSize(item.music.getSqSize()));
					} else {
						sqFileSize.setVisibility(View.GONE);
					}
				}
			}

			/**
			 * Flips only the checkbox view; the caller passes the result to toggleItem so that the
			 * item and the totals follow it.
			 */
			public boolean toggleCheck() {
				boolean isChecked = !checkBox.isChecked();
				checkBox.setChecked(isChecked);
				return isChecked;
			}

			public LocalMusicEntry.LocalMusicItem getLocalItem() {
				return item;
			}
		}
	}

	/**
	 * Receives VIP and music-package state broadcasts for the fragment; it passes them on only
	 * while the fragment is still referenced and isAlive returns true.
	 */
	private static class FragmentReceiver extends BroadcastReceiver {
        private WeakReference<LocalUpgradeFragment> fragmentRef;

        public FragmentReceiver(LocalUpgradeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LocalUpgradeFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.onStateChanged(context, intent);
            }
        }
    }
}
