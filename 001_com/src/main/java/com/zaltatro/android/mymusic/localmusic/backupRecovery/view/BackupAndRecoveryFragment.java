/*
 * Shows the songs backed up for one of the user's devices, lets the user switch devices, and lets
 * them download, add to a playlist or remove selected songs. getPresenter creates a
 * BackupRecoveryPresenter on first use. That presenter calls back through the view methods here,
 * which switch between four panes: loading, empty, refresh and content. Setup runs in order:
 * onFragmentInit loads user and device state, onViewCreated builds the views, and
 * onActivityCreated picks the title and first pane and registers a local broadcast receiver.
 * Static fields on BackupPresenter (interrupted, checkFinished, localSongMap) are shared state,
 * reset in initData and onDestroyView.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.BackupRecoveryContract;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupPresenter;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.event.ListRefreshEvent;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupRecoveryPresenter;
import com.zaltatro.android.recentweek.util.BroadcastReceiverUtils;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view and as a BackupRecoveryItem, and listens for taps on the title
 * bar's back button and title.
 */
public class BackupAndRecoveryFragment extends DelegateFragment implements TitleBarDelegate.BackListener, TitleBarDelegate.TitleTapListener, BackupRecoveryContract.BackupView, BackupRecoveryItem {

    /**
     * Set lazily by getPresenter. initData calls getPresenter first, so reloadList and the title
     * listener can read this field directly afterwards.
     */
    private BackupRecoveryContract.BackupCallback presenter;
    private View loadingView;
    private View refreshView;
    private View emptyView;
    private View contentView;
    private KGRecyclerView recyclerView;
    private Button refreshButton;
    private BackupAndRecoveryListAdapter listAdapter;
    /**
     * 是否全选
     */
    private boolean allSelected = false;


    /**
     * The logged-in user's id, read once in initData. The first-entry flag and the saved device
     * values are all read and written per user with this id.
     */
    private long userId;
    private View editModeHeader;
    //全选布局
    private LinearLayout editCheckboxLayout;
    private TextView selectedCountText;
    private SkinCustomCheckbox selectAllCheckbox;
    private TextView totalCountText;
    /**
     * The song total last passed to setProgress. updateSelectedCount compares the selected count
     * against it to decide the select-all state.
     */
    private long totalCount;

    private String entranceSource;

    private String titleName;

    private View footerView;



    /**
     * Id of the device the user picked last, read from preferences and passed to the presenter in
     * initData.
     */
    private String deviceId;
    /**
     * Holds isFirstEnterFragment for this user. While true, the title is the generic one,
     * isCancelled returns true, and picking a device shows the loading pane instead of a waiting
     * dialog. It is cleared when a device is chosen.
     */
    private boolean hasBackupDevice;
    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        initData();
    }

    /**
     * Lazily builds the presenter with this fragment as its view and reuses that one instance for
     * the fragment's lifetime.
     */
    private BackupRecoveryContract.BackupCallback getPresenter() {
        if (presenter == null) {
            presenter = new BackupRecoveryPresenter(this);
        }
        return presenter;
    }

    /**
     * Clears the shared interrupted flag so a new load is not stopped by a flag left over from a
     * destroyed instance. entranceSource is set to "" when there are arguments but no
     * entrance_source key, and stays null when there are no arguments; reportEntrance treats both
     * as empty.
     */
    private void initData() {
        BackupPresenter.interrupted = false;
        userId = UserVipHelper.getLoginUserId();
        getPresenter().onSizeUpdate(userId);
        // updateDevices writes false back for this user, so later entries read false.
        hasBackupDevice = AudioSettingsPreferences.getInstance().isFirstEnterFragment(userId);
        deviceId = AudioSettingsPreferences.getInstance().getLastSelectDeviceMid(userId);
        getPresenter().onError(deviceId);
        getPresenter().setLoading(hasBackupDevice);
        if (getArguments() != null) {
            entranceSource = getArguments().getString("entrance_source", "");
        }
    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_and_recovery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title delegate must be enabled and the delegates set up before any getTitleDelegate
        // call below.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setBackListener(this);
        getTitleDelegate().setTitleTapListener(this);
        initViews();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers for ListRefreshEvent delivery. onDetach unregisters this fragment from the
        // default EventBus.
        EventBusKeys.register(getClass().getClassLoader(), "BackupAndRecoveryFragment", this);
    }

    /**
     * Redraws every row from the adapter's current data. The data itself is not reloaded.
     */
    public void onEventMainThread(ListRefreshEvent event) {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showResult(boolean hasBack, String deviceName) {
        titleName = deviceName;
        showMessage(titleName);
        setEnabled(hasBack);
        getPresenter().onMessage(titleName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Chooses the title first, then the pane. For example, when this is not a first entry and
        // the saved name is "Phone A", the title reads "Phone A" with a drop-down. On a first
        // entry or with an empty saved name, the generic title is shown without one.
        super.onActivityCreated(savedInstanceState);
        if(hasBackupDevice){
            showResult(false, getResources().getString(R.string.backup_and_recovery_title));
        }else{
            titleName = AudioSettingsPreferences.getInstance().getLastSelectDeviceName(userId);
            if(!TextUtils.isEmpty(titleName)){
                showResult(true, titleName);
            }else{
                showResult(false, getResources().getString(R.string.backup_and_recovery_title));
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("BackupAndRecoveryFragment", "titleName: " + titleName);
        }
        // No network shows the refresh pane. Not logged in shows the login dialog and also the
        // refresh pane. Otherwise the loading pane opens without leaving edit mode, because
        // showLoading is passed false.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            hideContent();
        } else if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            hideContent();
        } else {
            showLoading(false);
        }
        // The receiver registered here is unregistered in onDestroyView.
        registerReceiver();
        reportEntrance();
    }

    /**
     * Sends an entry trace only when the fragment was opened with a non-empty entrance_source. The
     * source is attached to the trace task.
     */
    private void reportEntrance() {
        if (!TextUtils.isEmpty(entranceSource)) {
            EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceIds.PK, "进入本地音乐恢复助手页面");
            task.setSource(entranceSource);
            BackgroundServiceUtil.trackTask(task);
        }
    }

    private BackupReceiver receiver;

    /**
     * Listens for five local broadcast actions: three that change local songs, one that reads a
     * song to add, and one that reports a cloud result. BackupReceiver.handleReceive dispatches
     * each one.
     */
    private void registerReceiver() {
        receiver = new BackupReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.viper.netsong_read_to_add");
        filter.addAction("android.intent.action.cloudmusic.success");
        BroadcastUtils.registerLocal(receiver, filter);
    }

    //重新载入列表
    private void reloadList() {
        // Passes the adapter's current items back to the presenter together with the index of the
        // last item. An empty list gives an index of -1.
        List songList = listAdapter.getBackupItems();
        presenter.onSongsLoaded(songList, songList.size() - 1);
    }

    /**
     * The empty pane gets a "no songs" tip plus a description line, added in code, saying that the
     * local music of all devices is backed up and can be restored here. The cast requires
     * empty_view to be a LinearLayout. The description has 30dp side padding and 10dp top padding.
     */
    private void initEmptyView() {
        tipsView = (TextView) emptyView.findViewById(R.id.show_tips);
        tipsView.setText("暂无歌曲");
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        descriptionView = new TextView(getContext());
        descriptionView.setText("我们会自动备份你所有设备的本地音乐，可随时在此恢复。");
        descriptionView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setGravity(Gravity.LEFT);
        descriptionView.setTextSize(12.0f);
        descriptionView.setPadding(DisplayUtils.dp2px(getContext(), 30), DisplayUtils.dp2px(getContext(), 10), DisplayUtils.dp2px(getContext(), 30), 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        descriptionView.setLayoutParams(layoutParams);
        ((LinearLayout) emptyView).addView(descriptionView);
    }

    /**
     * setEnabled(true) attaches this listener to the title and setEnabled(false) removes it, so
     * the title is tappable only while a device name is shown.
     */
    private View.OnClickListener titleDropDownListener;

    /**
     * Finds the four panes and the edit-mode header. The header counters start as "0 selected" and
     * "0 total" until the first updateSelectedCount and updateTotalCount calls.
     */
    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        refreshView = findViewById(R.id.refresh_view);
        emptyView = findViewById(R.id.empty_view);
        initEmptyView();
        contentView = findViewById(R.id.content_view);
        refreshButton = (Button) refreshView.findViewById(R.id.btn_refresh);
        editModeHeader = findViewById(R.id.common_bar_edit_mode_header_bg);
        editCheckboxLayout = (LinearLayout) editModeHeader.findViewById(R.id.common_editmode_bar_checkbox_layout);
        selectedCountText = (TextView) editModeHeader.findViewById(R.id.common_title_selected_count_text);
        selectedCountText.setText("已选0首");
        totalCountText = (TextView) editModeHeader.findViewById(R.id.common_title_count_text);
        totalCountText.setVisibility(View.VISIBLE);
        totalCountText.setText("共0首");
        selectAllCheckbox = (SkinCustomCheckbox) editModeHeader.findViewById(R.id.bar_checkbox);
        selectAllCheckbox.setChecked(false);
        // Checks network and login again before reloading. showLoading(true) also leaves edit mode
        // and clears the selection before the presenter starts loading.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToastById(getContext(), R.string.no_network);
                    return;
                }
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getContext());
                    return;
                }
                showLoading(true);
                getPresenter().setLoading(hasBackupDevice);
            }
        });

        // Toggles select-all. With 12 rows, switching on shows "12 selected" and switching off
        // shows "0 selected". The adapter's selection listener may then update the count again.
        editCheckboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allSelected = !allSelected;
                listAdapter.setAllSelected(allSelected);
                selectAllCheckbox.setChecked(allSelected);
                selectedCountText.setText("已选" + (allSelected ? listAdapter.getItemCount() : 0) + "首");
            }
        });
        titleDropDownListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFinish();
            }
        };
        initRecyclerView();
    }

    /**
     * Select-all is ticked only when every song is selected and there is at least one. For
     * example, 5 of 5 gives true, while 0 of 0 gives false, so an empty list never shows a ticked
     * box. The resulting state is pushed back to the adapter.
     */
    private void updateSelectedCount(int selectedCount) {
        selectedCountText.setText("已选" + selectedCount + "首");
        allSelected = selectedCount == totalCount && totalCount > 0;
        selectAllCheckbox.setChecked(allSelected);
        listAdapter.setSelectAll(allSelected);
    }

    /**
     * Keeps the total for updateSelectedCount and shows it as "N total".
     */
    private void updateTotalCount(long totalCount) {
        this.totalCount = totalCount;
        totalCountText.setText("共" + totalCount + "首");
    }

    /**
     * Inflated with a null parent because the recycler view attaches it as a footer. It shows the
     * prohibited-tips string under the list.
     */
    private void initFooter() {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_footer_count_text, null);
        TextView countView = (TextView) footerView.findViewById(R.id.count_view);
        countView.setText(getResources().getString(R.string.backup_and_recovery_prohibited_tips));
    }

    /**
     * initFooter must run before addFooter, because addFooter needs footerView to exist. Row taps
     * toggle that row's selection, and the adapter reports each new selected count to
     * updateSelectedCount.
     */
    private void initRecyclerView() {
        initFooter();
        recyclerView = (KGRecyclerView) findViewById(R.id.backup_recovery_recyclerview);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addFooter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new BackupAndRecoveryListAdapter(getContext());
        listAdapter.setSelectionListener(new BackupAndRecoveryListAdapter.SelectionListener() {
            @Override
            public void onCountChanged(int deletedCount) {
                updateSelectedCount(deletedCount);
            }
        });
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView viewGroup, View view, int position, long id) {
                listAdapter.toggleItem(position);
            }
        });
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onBackClick(View v) {
        if (editMode) {
            exitEditMode(true);
        }
        finish();
    }

    @Override
    public void onTitleMultiTap(View v) {
        if (listAdapter != null && listAdapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public Context getContext2() {
        return getContext();
    }

    @Override
    public void setBusy(boolean busy) {
        dismissProgressDialog();
        if (busy) {
            listAdapter.clearSelection();
            clearSelection();
            ToastUtils.showToast(getContext(), "删除歌曲成功");
        } else {
            ToastUtils.showToast(getContext(), "删除歌曲失败");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            getTitleDelegate().setTitleClickListener(titleDropDownListener);
            getTitleDelegate().setTitleDrawable(getResources().getDrawable(R.drawable.kg_common_title_drop_down_icon), 10);
        } else {
            getTitleDelegate().setTitleClickListener(null);
            getTitleDelegate().setTitleDrawable(null, 0);
        }
    }

    /**
     * The listeners are kept in fields while their dialogs are open.
     */
    private SingerSelectDialog.OnItemSelectedListener deviceDialogListener;
    private RecoveryTipDialog.DismissListener backupDialogListener;

    @Override
    public void showDevices(int index, ArrayList<DeviceInforsResult.DeviceSubEntity> devices) {
        if (devices != null && devices.size() > 0) {
            SingerSelectDialog singerSelectDialog = new SingerSelectDialog(getContext(), new MultiDeviceListAdapter(devices, getContext()));
            singerSelectDialog.setTitleText("设备选择");
            singerSelectDialog.setSelection(index);
            deviceDialogListener = new SingerSelectDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex) {
                    if (DebugLog.enabled) {
                        DebugLog.log("BackupAndRecoveryFragment", "开始选择设备");
                    }
                    // When this is not a first entry, picking the device that is already loaded
                    // (the presenter's status index) does nothing.
                    if (!hasBackupDevice && selectedIndex == getPresenter().getStatus()) {
                        return;
                    }
                    if (devices != null && (selectedIndex >= 0 && selectedIndex <= devices.size())) {
                        if (!DisplayUtils.isNetworkAvailable(getContext())) {
                            ToastUtils.showToastById(getContext(), R.string.no_network);
                            return;
                        }
                        if (!LoginManager.isLoggedIn()) {
                            DisplayUtils.showLoginDialog(getContext());
                            return;
                        }
                        DeviceInforsResult.DeviceSubEntity currentEntity = devices.get(selectedIndex);
                        if (currentEntity != null) {
                            if (DebugLog.enabled) {
                                DebugLog.log("BackupAndRecoveryFragment", "选择设备是: " + currentEntity.name);
                            }
                            // On a first entry, the flag is cleared and the loading pane is shown.
                            // Otherwise, a waiting dialog is shown, and the shared interrupted
                            // flag is raised if BackupPresenter.checkFinished is still false.
                            if (hasBackupDevice) {
                                hasBackupDevice = false;
                                showLoading(true);
                            } else {
                                showProgressDialog(false, getResources().getString(R.string.waiting));
                                if (!BackupPresenter.checkFinished) {
                                    BackupPresenter.interrupted = true;
                                }
                            }
                            if (DebugLog.enabled) {
                                DebugLog.log("BackupAndRecoveryFragment", "开始手动获取对应设备号的歌曲列表");
                            }
                            // Both presenter calls receive the same device, but with the id and
                            // name in opposite argument order.
                            getPresenter().onResult(currentEntity.deviceId, currentEntity.name);
                            getPresenter().onFileResult(currentEntity.name, currentEntity.deviceId);
                        }
                    }
                }
            };
            singerSelectDialog.setOnItemSelectedListener(deviceDialogListener);
            singerSelectDialog.show();
        }
    }

    @Override
    public boolean isCancelled() {
        return hasBackupDevice;
    }


    @Override
    public void updateDevices(int index, ArrayList<DeviceInforsResult.DeviceSubEntity> devices) {
        RecoveryTipDialog singerSelectDialog = new RecoveryTipDialog(getContext());
        backupDialogListener = new RecoveryTipDialog.DismissListener() {
            @Override
            public void onDismiss() {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToastById(getContext(), R.string.no_network);
                    hideContent();
                    return;
                }
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getContext());
                    hideContent();
                    return;
                }
                //结果为空，显示空页面
                //结果不为空，设备有多台，进入设备选择
                //结果不为空，设备只有一台，直接进入该设备
                if (devices != null && devices.size() > 0) {
                    if (devices.size() <= 1) {//只有一台设备，直接显示
                        hasBackupDevice = false;
                        showLoading(true);
                        getPresenter().onStart();
                    }else{//显示设备列表
                        showDevices(index, devices);
                    }
                } else {
                    showEmpty();
                }
            }
        };
        singerSelectDialog.setOnDismissListener(backupDialogListener);
        singerSelectDialog.show();
        loadingView.setVisibility(View.GONE);
        AudioSettingsPreferences.getInstance().setFirstEnterFragment(userId, false);
    }

    /**
     * Shows only the loading pane. isCancel decides whether edit mode is left with the selection
     * cleared; false keeps the footer state as it is.
     */
    public void showLoading(boolean isCancel) {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        if (isCancel) {
            exitEditMode(false);
        }
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        exitEditMode(false);
    }

    @Override
    public void setProgress(long totalCount, boolean resetAdapter) {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        if (resetAdapter && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        enterEditMode();
        updateTotalCount(totalCount);
    }

    @Override
    public void hideContent() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        exitEditMode(false);
    }

    @Override
    public void showMessage(String message) {
        titleName = message;
        getTitleDelegate().setTitle(titleName);
    }

    /**
     * Requires the host activity to be a MediaActivity. The footer's button clicks arrive through
     * EditModeCallback.
     */
    public void enterEditMode() {
        editMode = true;
        MediaActivity activity = (MediaActivity) getActivity();
        activity.getEditModeWindow().setListener(new EditModeCallback(this));
        activity.showEditModeWindow(16);
    }

    /**
     * Holds the fragment through a weak reference so the activity's footer does not keep it alive.
     * Clicks are ignored once the fragment is collected or no longer alive.
     */
    static class EditModeCallback implements EditModeFooter.Listener {
        private WeakReference<BackupAndRecoveryFragment> fragmentRef;

        public EditModeCallback(BackupAndRecoveryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onHidden() {

        }

        @Override
        public void onButtonClick(View v) {
            BackupAndRecoveryFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            fragment.onEditMenuClick(v.getId());
        }
    }

    /**
     * Maps the footer's button ids to the three actions. Any other id is ignored.
     */
    private void onEditMenuClick(int buttonId) {
        switch (buttonId) {
            case R.id.btn_download:
                downloadSelected();
                break;
            case R.id.btn_add_to:
                addSelectedToPlaylist();
                break;
            case R.id.btn_remove:
                removeSelected();
                break;
            default:
                break;
        }
    }

    private void removeSelected() {

        // The checks run in order. A second tap within 1.5 s returns without a toast, then an empty
        // selection, no network or no service flag each stop with their own message.
        if (FeeChecker.isFastDoubleClick()) {
            return;
        }
        if (listAdapter.isNoneSelected()) {
            showToast(R.string.select_audio_to_remove);
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showLoginDialog(getActivity());
            return;
        }

        showRemoveDialog();
    }

    /**
     * The checked songs are captured when the dialog opens, so the count in the message matches
     * the list sent on confirm. Confirming shows a waiting dialog, which setBusy closes later,
     * asks the presenter to remove those songs, and sends a trace.
     */
    private void showRemoveDialog() {
        final ArrayList removeSongs = listAdapter.getCheckedSongs();
        final int size = removeSongs.size();
        MessageDialog mDialog = new MessageDialog(getContext());
        mDialog.setButtonMode(2);
        mDialog.setPositiveText("确定");
        mDialog.setNegativeText("取消");
        mDialog.setMessage("确定将" + size + "首歌曲从列表移除?");
        mDialog.setTitle("删除歌曲");
        mDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                showProgressDialog(false, getResources().getString(R.string.waiting));
                getPresenter().onItemsLoaded(removeSongs);
                EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceIds.PN, "恢复助手-删除");
                task.setSource("本地音乐/恢复助手");
                BackgroundServiceUtil.trackTask(task);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        mDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            exitEditMode(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignores fast repeat taps and shows a toast when nothing is selected. Otherwise it opens the
     * download selector with the checked songs and the default download folder resolved on the SD
     * card.
     */
    private void downloadSelected() {
        if (FeeChecker.isFastDoubleClick()) {
            return;
        }
        if (listAdapter.isNoneSelected()) {
            showToast(R.string.select_audio_to_down);
            return;
        }
        KGSong[] array = listAdapter.getCheckedSongsArray();
        if (array != null && array.length > 0) {
            if (DebugLog.enabled) {
                DebugLog.log("BackupAndRecoveryFragment", "开始弹窗选择下载");
            }
            downloadMusicWithSelector(array, SDcardManager.resolvePath("/viper/down_c/default/"));
        }
    }

    /**
     * Resets only the header's select-all state. The callers clear the adapter's selection
     * separately.
     */
    private void clearSelection() {
        allSelected = false;
        selectAllCheckbox.setChecked(allSelected); //全选按钮
    }

    /**
     * The selection mode is All when the adapter is in select-all, Single for one song and Mutil
     * otherwise. For example, 3 of 10 checked gives Mutil. The model's source tag matches what
     * BackupReceiver checks before showing a cloud tip.
     */
    private void addSelectedToPlaylist() {
        if (FeeChecker.isFastDoubleClick()) {
            return;
        }
        if (listAdapter.isNoneSelected()) {
            showToast(R.string.select_audio_first);
            return;
        }
        final ArrayList<KGSong> checkedList = listAdapter.getCheckedSongs();
        if (checkedList != null && checkedList.size() >= 0) {
            final MusicActionTask.SelectionMode mode;
            if (listAdapter.isSelectAll()) {
                mode = MusicActionTask.SelectionMode.ALl;
            } else {
                mode = checkedList.size() == 1 ? MusicActionTask.SelectionMode.Single : MusicActionTask.SelectionMode.Mutil;
            }
            CloudMusicModel model = new CloudMusicModel(true, true, null, "BackupAndRecoveryFragment", false);
            model.setSelectionMode(mode);
            CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), KGMusic.fromSongList(checkedList), -1L, new CloudDialogCallback() {
                @Override
                public void onComplete() {
                }
            }, model);
        }
    }

    /**
     * Hides the activity's edit footer. clearSelection decides whether the selection is dropped
     * with it.
     */
    public void exitEditMode(boolean clearSelection) {
        editMode = false;
        ((MediaActivity) getActivity()).hideEditModeWindow(clearSelection);
    }

    @Override
    public void hideDialog() {
        waitForFragmentFirstStart();
    }


    @Override
    public void showSongs(List<KGSong> list, int startIndex, boolean reset, boolean changed) {
        if (reset) {
            listAdapter.clearData();
        }
        if (changed) {
            clearSelection();
            listAdapter.clearSelection();
        }
        listAdapter.setSongs(list, changed);
        if (startIndex == 0) {
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyItemRangeChanged(startIndex, list.size());
        }

        if (listAdapter.getItemCount() <= 0) {
            showEmpty();
        }
    }

    /**
     * Removing the footer before adding it keeps a repeated call from adding it twice.
     */
    public void addFooter() {
        recyclerView.removeFooterView(footerView);
        recyclerView.addFooterView(footerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onCancel();
        }
        if (editMode) {
            exitEditMode(true);
        }
        BroadcastUtils.unregisterReceiver(receiver);
        BackupPresenter.localSongMap.clear();
        BackupPresenter.interrupted = true;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set by enterEditMode and cleared by exitEditMode. Back handling and onDestroyView read it to
     * decide whether the footer must be closed.
     */
    private boolean editMode = false;
    private TextView descriptionView;
    private TextView tipsView;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Used by BackupReceiver to show a text toast through the fragment's context.
     */
    private void showToast2(final String text) {
        ToastUtils.showToast(getContext(), text);
    }

    /**
     * handleReceive is called with the fragment that was passed to the constructor.
     */
    static class BackupReceiver extends BroadcastReceiverUtils<BackupAndRecoveryFragment> {
        public BackupReceiver(BackupAndRecoveryFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleReceive(Context context, Intent intent, BackupAndRecoveryFragment fragment) {
            String action = intent.getAction();
            // The three local-song change actions reload the list, and the download action only
            // sends a trace. A cloud result toasts its tip text only when the success flag is
            // true, the source tag matches, the result extra equals 1 and the tip is not hidden. A
            // missing result extra defaults to 0, so no toast is shown.
            if ("com.zaltatro.viper.action.local_audio_change".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                fragment.reloadList();
            } else if ("com.zaltatro.viper.netsong_read_to_add".equals(action)) {
                EasyTraceTask task = new EasyTraceTask(fragment.getContext(), EasyTraceIds.PL, "恢复助手-下载");
                task.setSource("本地音乐/恢复助手");
                BackgroundServiceUtil.trackTask(task);
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                CloudMusicModel model = (CloudMusicModel) intent.getParcelableExtra("android.intent.action.cloudmusic.success.model");
                boolean isResultSuccess = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false);//云操作结果，成功or失败
                if (model != null) {
                    String tag = model.getSource();//获取model中的tag
                    int result = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
                    if (isResultSuccess && "BackupAndRecoveryFragment".equals(tag) && 1 == result && !model.isHideTip()) {
                        String failMsg = model.getTipText();
                        if (!TextUtils.isEmpty(failMsg)) {
                            fragment.showToast2(failMsg);
                        }
                    }
                }
            }
        }
    }

}
