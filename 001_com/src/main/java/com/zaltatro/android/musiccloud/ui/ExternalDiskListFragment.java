/*
 * Shows one folder of a remote network disk as a list and lets the user open subfolders, play
 * audio entries, or pick entries to transfer into the cloud library. loadData posts to a
 * WorkHandler that either refreshes the token (case 3) or lists the folder (case 1), and the
 * result goes to UiHandler case 1, which sorts and classifies entries in bindListResult. Play taps
 * and uploads both turn entry ids into metadata through WorkHandler case 4, where arg1 picks
 * playSongs (0) or saveAndUpload (1). Uploads run through startUpload, a storage-permission
 * request, WorkHandler case 2, processFetchedFiles and startUploadFlow. The handlers share
 * currentPath, accessToken, selectMode, oneKeyMode, directDownload and a listing cursor kept in
 * CommonSettingPrefs.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.adapter.CloudMusicAdapter;
import com.zaltatro.android.musiccloud.bean.CloudAccountChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.android.musiccloud.bean.CloudSyncInfo;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.android.musiccloud.bean.SongPageBean;
import com.zaltatro.android.musiccloud.util.LocalMusicDeleter;
import com.zaltatro.android.musiccloud.api.CloudApi;
import com.zaltatro.android.musiccloud.api.CloudApiImpl;
import com.zaltatro.android.musiccloud.ui.dialog.UploadSelectDialog;
import com.zaltatro.android.musiccloud.ui.presenter.CloudCapacityHelper;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.localmusic.PermissionCallback;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.useraccount.utils.Subscriptions;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.fanxing.util2.ToastUtils;
import com.zaltatro.framework.database.musiccloud.MusicCloudFileDao;
import com.zaltatro.framework.database.musiccloud.NetDiskUserDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.BorderedCropTransformation;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the title bar's one-key view, the go button, the edit-finish
 * button, the account header and the select-all container, all dispatched by view id in onClick.
 */
public class ExternalDiskListFragment extends DelegateFragment implements View.OnClickListener {

    private View allSelectContainer;
    private CheckBox allSelectCheckBox;
    private KGCommonButton goToCloudButton;
    private View selectTotalLayout;
    private TextView selectTotalNum;
    private ListView listView;
    private View emptyView;
    private View tipsLayout;
    private TextView tipsText;
    private View loadingView;
    private View dataLoadingView;
    private View footerView;
    private View footerLayout;
    private TextView listSizeText;
    private CloudMusicAdapter adapter;

    private KGTransImageView editFinishButton;

    private View accountLayout;
    private KGCommonCircularImageView avatarView;
    private TextView diskNameText;
    private ImageView changeView;

    private RequestManager glideManager;
    private CloudApi cloudService;
    private WorkHandler workHandler;
    private UiHandler uiHandler;
    /**
     * Path of the folder being shown. It starts at the root "/", grows by one segment per folder
     * tap, shrinks in navigateUp and is reset to "/" when the account changes.
     */
    private String currentPath = "/";
    /**
     * Set on every pause and consumed on the next resume, so returning to this screen rebuilds the
     * list from the adapter's current items.
     */
    boolean resumeRefresh = false; //是否恢复刷新
    /**
     * While true, item taps toggle selection instead of opening or playing, and the bottom bar
     * with the go button is shown.
     */
    private boolean selectMode = false;//是否编辑模式

    /**
     * Read from preferences in loadData and replaced after a token refresh. It is appended to
     * every fetched title before playback or download.
     */
    private String accessToken;
    /**
     * Holds the folder path last saved in preferences, so fetchPageFiles can tell whether the
     * stored cursor belongs to the folder being scanned.
     */
    private String lastUserId = "";
    /**
     * Chosen by startUpload; true means transfer every eligible file in the folder, false means
     * transfer only the selected rows.
     */
    private boolean oneKeyMode = false;
    /**
     * Id of the tapped audio entry, later matched against each fetched item's getUpdateTime to
     * find the starting position in playSongs.
     */
    private long currentFileId;
    /**
     * Count of listing entries already scanned in the current folder; used as the start offset of
     * the next page request and passed on in one-key mode.
     */
    private long dataCursor = 0;
    /**
     * The one-key background fetch; cancelled before a new one starts and when the view is
     * destroyed.
     */
    private Subscription subscription;
    private UploadSelectDialog dialog;
    /**
     * Flag handed to DownloadManager.addDownload for each queued file; true on Wi-Fi or when the
     * user picks option 1 in the upload dialog.
     */
    private boolean directDownload = true;
    /**
     * Maps each queued file key to its metadata item; rebuilt on every saveAndUpload and handed to
     * ExternalDiskUploadFragment.
     */
    private Map<String, SongItem2> songMap = new HashMap<String, SongItem2>();
    /**
     * Set just before opening the account list so the next resume does not rebuild the list;
     * cleared on every resume.
     */
    private boolean skipRefresh = false;

    /**
     * Holder for one classification pass: the reordered entries plus four lists of positions into
     * that reordered list, each handed to the adapter under its own setter.
     */
    class ClassifiedItems {
        List<SongPageBean.SongEntry> allItems;
        List<Integer> cloudIndexes;
        List<Integer> localIndexes;
        List<Integer> unsupportedIndexes;
        List<Integer> oversizedIndexes;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration goes through EventBusKeys with this class name, while onDestroyView
        // unregisters directly from the default EventBus; onEventMainThread receives account
        // changes.
        EventBusKeys.register(getActivity().getClassLoader(), ExternalDiskListFragment.class.getName(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        return inflater.inflate(R.layout.music_baidu_disk_list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records a visit statistic each time the view is created.
        ItemTask task = new ItemTask(getContext(), EasyTraceEvent.EVENT_520273);
        BackgroundServiceUtil.trackTask(task);
        cloudService = new CloudApiImpl();
        glideManager = Glide.with(this);
        setupDelegates();
        initViews();
        createHandlers();
        // Must come after createHandlers, because loadData posts messages to both handlers.
        loadData();
    }

    private void setupDelegates() {
        enableTitleDelegate();
        initDelegates();
        // The folder name replaces this title when a subfolder opens, and navigateUp restores it
        // at the root.
        getTitleDelegate().setTitle("百度网盘转存");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setOneKeyListener(true, this);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                navigateUp();
            }
        });

        // The list delegate is enabled only for its wiring; item taps and long presses are handled
        // by the ListView listeners set in initViews.
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onPositionChanged(int pos) {

            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View parentView) {

            }

            @Override
            public void onItemClick(ListView list, View view, int position, long id) {

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
    }

    private void initViews() {
        accountLayout = findViewById(R.id.disk_account_layout);
        accountLayout.setOnClickListener(this);
        avatarView = (KGCommonCircularImageView) findViewById(R.id.disk_avatar);
        diskNameText = (TextView) findViewById(R.id.disk_name);
        changeView = (ImageView) findViewById(R.id.disk_change_view);
        updateAccountHeader();
        emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        tipsLayout = findViewById(R.id.tips_layout);
        tipsLayout.setVisibility(View.GONE);
        tipsText = (TextView) findViewById(R.id.tips_text);
        // Vip type 0 gets the tip about non-audio and unsupported formats; any other value gets
        // the tip about special formats and oversized files being filtered.
        if (CommonSettingPrefs.getInstance().getBaiduDiskVipType() == 0) {
            tipsText.setText("非音频文件和部分格式暂不支持转存至HiFi云盘");
        } else {
            tipsText.setText("格式特殊、文件过大的音源暂不支持转存，暂时已为您过滤");
        }
        footerView = getContext().getLayoutInflater().inflate(R.layout.musiccloud_list_foot, null);
        footerLayout = footerView.findViewById(R.id.common_list_foot_layout);
        listSizeText = (TextView) footerView.findViewById(R.id.list_size_text);
        footerLayout.setVisibility(View.VISIBLE);
        footerView.setMinimumHeight(0);
        // Kept hidden until bindListResult binds the first non-empty listing, so an empty footer
        // does not show during the first load.
        footerView.setVisibility(View.GONE);//防止第一次加载数据时就显示
        editFinishButton = (KGTransImageView) findViewById(R.id.disk_upload_edit_mode_finish);
        editFinishButton.setOnClickListener(this);

        selectTotalLayout = findViewById(R.id.disk_select_total_layout);
        selectTotalLayout.setVisibility(View.GONE);
        allSelectCheckBox = (CheckBox) findViewById(R.id.music_cloud_local_select_total_all_select);
        allSelectContainer = findViewById(R.id.music_cloud_local_select_total_all_select_container);
        allSelectContainer.setOnClickListener(this);
        selectTotalNum = (TextView) findViewById(R.id.disk_select_total_num);
        initGoButton();
        loadingView = findViewById(R.id.loading_view);
        dataLoadingView = findViewById(R.id.music_data_loading_view);
        listView = (ListView) findViewById(android.R.id.list);
        listView.addFooterView(footerView);
        adapter = new CloudMusicAdapter(
                getContext(),
                listView,
                new ArrayList<SongPageBean.SongEntry>(),
                getListDelegate(),
                QuickMenuHelper.createDownloadInfoMenu(getContext()),
                glideManager);
        listView.setAdapter(adapter);
        // In normal mode a tap on a folder (type 6) descends into it and a tap on an audio entry
        // (type 2) starts playback of the whole folder; in select mode a tap only toggles the row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter == null || adapter.getItem(i) == null) {
                    return;
                }
                if (selectMode) {
                    toggleItemSelected(i);
                } else {
                    SongPageBean.SongEntry entry = (SongPageBean.SongEntry) adapter.getItem(i);
                    // 类型 6 为文件夹，2 为音频文件
                    if (entry.getId() == 6) {
                        // Builds the child path without a doubled slash: at "/" tapping "Music"
                        // gives "/Music", and from there tapping "Live" gives "/Music/Live".
                        if ("/".equals(currentPath)) {
                            currentPath = currentPath + entry.getUrl();
                        } else {
                            currentPath = currentPath + "/" + entry.getUrl();
                        }
                        getTitleDelegate().setTitle(entry.getUrl());
                        loadData();
                    } else if (entry.getId() == 2) {
                        //文件过大拒绝播放
                        if (LocalMusicDeleter.exceedsCloudLimit(entry.getSize())) {
                            if (CommonSettingPrefs.getInstance().getBaiduDiskVipType() != 0) {
                                ToastUtils.showShort(getContext(), "超过1G文件暂不支持播放");
                            } else {
                                ToastUtils.showShort(getContext(), "超过100M文件暂不支持播放");
                            }
                            return;
                        }
                        loadingView.setVisibility(View.VISIBLE);
                        // The entry's getDuration value is what this code passes around as the
                        // file id, both for the metadata request and for the cloud lookups.
                        currentFileId = entry.getDuration();
                        List<Long> ids = new ArrayList<Long>();
                        // Ids of every row, including folders, are sent, so the play queue is
                        // built from the whole folder and playSongs then finds the tapped file
                        // inside it.
                        for (SongPageBean.SongEntry songEntry : adapter.getItems()) {
                            ids.add(songEntry.getDuration());
                        }
                        workHandler.removeMessages(4);
                        Message message = new Message();
                        message.what = 4;
                        message.obj = ids;
                        // arg1 0 tells WorkHandler case 4 to play the fetched items rather than
                        // upload them.
                        message.arg1 = 0;
                        workHandler.sendMessage(message);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions past the item list, such as the footer, and folder rows are consumed
                // without entering select mode.
                if (adapter == null || i >= adapter.getItems().size()) {
                    return true;
                }
                SongPageBean.SongEntry entry = adapter.getItems().get(i);
                if (entry == null || entry.getId() == 6) {
                    return true;
                }
                // Enters select mode with a fresh selection and a disabled go button, then selects
                // the pressed row so the press itself counts as the first pick.
                selectMode = true;
                setBottomBarVisible(true);
                updateGoButton(0);
                adapter.clearSelection();
                adapter.setSelectMode(selectMode);
                refreshSelectionUi();
                toggleItemSelected(i);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        setBottomBarVisible(false);
    }

    /**
     * Rows the adapter reports as not selectable are ignored, so transferred, uploading or
     * filtered rows stay unselected; the parameter is an adapter position.
     */
    private void toggleItemSelected(int getItemAdapter) {
        if (!adapter.isSelectable(getItemAdapter)) {
            return;
        }
        adapter.toggleSelection(getItemAdapter);
        adapter.notifyDataSetChanged();
        refreshSelectionUi();
    }

    /**
     * These four helpers post to the UI handler so they can be called from the work handler;
     * removing the pending message of the same code first leaves at most one queued.
     */
    private void showLoading() {
        uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessage(3);
    }

    private void hideLoading() {
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessage(2);
    }

    private void showDataLoading() {
        uiHandler.removeMessages(6);
        uiHandler.sendEmptyMessage(6);
    }

    private void hideDataLoading() {
        uiHandler.removeMessages(5);
        uiHandler.sendEmptyMessage(5);
    }

    /**
     * WorkHandler runs on the looper from getWorkLooper and carries the disk calls; UiHandler runs
     * on the main looper and only touches views.
     */
    private void createHandlers() {
        workHandler = new WorkHandler(this, getWorkLooper());
        uiHandler = new UiHandler(this, Looper.getMainLooper());
    }

    /**
     * Without a network it shows a toast and leaves the list unchanged. Otherwise it shows the
     * loading view, rereads the stored token and asks the work handler to list the folder,
     * refreshing the token first when LocalMusicDeleter.isCloudValid returns true.
     */
    private void loadData() {
        if (!DisplayUtils.isNetworkAvailable()) {
            showToast(R.string.retry_no_network);
            return;
        }
        showLoading();
        accessToken = CommonSettingPrefs.getInstance().getBaiduAccessToken();
        if (LocalMusicDeleter.isCloudValid()) {
            workHandler.removeMessages(3);
            workHandler.sendEmptyMessage(3);
        } else {
            workHandler.removeMessages(1);
            workHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The rebuild reuses the adapter's current items, so rows are reclassified against the
        // latest cloud and upload state without a new network call, and select mode is dropped.
        if (resumeRefresh && !skipRefresh) {
            resumeRefresh = false;
            // 刷新目录列表
            selectMode = false;
            SongPageBean bean = new SongPageBean();
            bean.setItems(adapter.getItems());
            uiHandler.removeMessages(1);
            Message message = new Message();
            message.what = 1;
            message.obj = bean;
            uiHandler.sendMessage(message);
        }
        // Cleared on every resume so only the one resume right after opening the account list is
        // skipped.
        skipRefresh = false;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Any pause, including opening the upload screens, schedules a reclassification for the
        // next resume.
        resumeRefresh = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending messages and the one-key fetch are dropped so no handler or subscriber updates
        // views after they are gone.
        EventBus.getDefault().unregister(this);
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        Subscriptions.unsubscribeAll(subscription);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.common_disk_one_key_view: {
                // The one-key view starts an upload of the whole folder and the go button an
                // upload of only the selected rows.
                startUpload(true);
            }
            break;
            case R.id.disk_music_go_to_cloud_btn: {
                startUpload(false);
            }
            break;
            case R.id.disk_upload_edit_mode_finish: {
                // Leaving select mode clears the selection and hides the bottom bar, which brings
                // back the account header.
                if (adapter != null) {
                    selectMode = false;
                    setBottomBarVisible(false);
                    adapter.clearSelection();
                    adapter.setSelectMode(selectMode);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            case R.id.disk_account_layout: {
                // Flagged first, so coming back from the account list does not trigger the resume
                // rebuild; an account change is instead delivered as CloudAccountChangedEvent.
                skipRefresh = true;
                startFragment(ExternalUserListFragment.class, null);
                break;
            }
            case R.id.music_cloud_local_select_total_all_select_container: {
                selectAll();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Records a statistic, then checks the connection. With a non-empty list it requests storage
     * permission, and on grant it posts the list to WorkHandler case 2; an empty list only shows a
     * toast.
     */
    private void startUpload(boolean isOneKeyMode) {
        oneKeyMode = isOneKeyMode;
        BackgroundServiceUtil.trackTask(
                new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_520274));
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            showToast("网络未连接");
            return;
        }
        if (adapter != null) {
            final List<SongPageBean.SongEntry> selected;
            // In one-key mode the adapter's items only have to be non-empty here;
            // processFetchedFiles fetches the candidate files again from the disk.
            if (isOneKeyMode) {
                selected = adapter.getItems();
            } else {
                selected = adapter.getSelectedItems();
            }
            if (selected != null && selected.size() > 0) {
                LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        workHandler.removeMessages(2);
                        Message message = new Message();
                        message.obj = selected;
                        message.what = 2;
                        workHandler.sendMessage(message);
                    }

                    @Override
                    public void onDenied() {
                        // A toast-free denial is silent unless the permission was denied
                        // permanently, in which case the settings dialog explains why storage is
                        // needed.
                        if (KGPermission.hasAlwaysDeniedPermission(getActivity(), CameraUtils.STORAGE_PERMISSIONS)) {
                            PermissionHandler.showCameraPermissionDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.permission_storage_deny_for_disk_music));
                        }
                    }

                    @Override
                    public void onCanceled() {
                    }
                }, true);
            } else {
                showToast("无可转存文件");
            }
        }
    }

    /**
     * Whether this selects or clears all is decided by the adapter's toggleSelectAll; the checkbox
     * state is then recomputed in refreshSelectionUi.
     */
    private void selectAll() {
        adapter.toggleSelectAll();
        adapter.notifyDataSetChanged();
        refreshSelectionUi();
    }

    /**
     * Recounts selection and blocked rows to update the summary text, the select-all checkbox and
     * the go button. A blocked row that is also selected is counted only once: with 10 rows, 3
     * transferred and 1 of them selected, transferred becomes 2.
     */
    private void refreshSelectionUi() {
        int all = adapter.getCount();
        int selCount = adapter.getSelectedPositions().size();
        int transferred = adapter.getTransferredPositions().size();
        int uploading = adapter.getUploadingPositions().size();
        int offLine = adapter.getMissingPositions().size();
        int unSupport = adapter.getUnsupportedPositions().size();
        int oversize = adapter.getOversizePositions().size();
        List<Integer> selectedList = adapter.getSelectedPositions();
        List<Integer> transferredList = adapter.getTransferredPositions();
        List<Integer> uploadingList = adapter.getUploadingPositions();
        // Selected rows are removed from the transferred and uploading counts so that
        // noSelectCount is not inflated by rows the user has already picked.
        if (!transferredList.isEmpty()) {
            for (Integer temp : selectedList) {
                if (transferredList.contains(temp)) {
                    transferred = transferred - 1;
                }
            }
        }
        if (!uploadingList.isEmpty()) {
            for (Integer temp : selectedList) {
                if (uploadingList.contains(temp)) {
                    uploading = uploading - 1;
                }
            }
        }
        // Sums the byte sizes of the selected rows for the summary, for example two rows of 4 MB
        // and 6 MB give 10 MB.
        long selectSize = 0;
        for (int i : selectedList) {
            SongPageBean.SongEntry fileInfo = (SongPageBean.SongEntry) adapter.getItem(i);
            if (null != fileInfo) {
                selectSize += fileInfo.getSize();
            }
        }
        int noSelectCount = transferred + uploading + offLine + unSupport + oversize;
        String selectedCount = selCount == 0 ? ("已选" + selCount + "首") : ("已选" + selCount + "首   共");
        String selectedSize = MusicCloudUtils.formatSize(selectSize);
        String allSizeStr = "/" + MusicCloudUtils.formatSize(MusicCloudManager.getInstance().getRemainingSpace());
        String ret = selectedCount + selectedSize + allSizeStr;
        String ret1 = "全选 (" + selCount + "/" + adapter.getCount() + "首)";
        selectTotalNum.setText(selectedCount + selectedSize);
        //判断是否全部都不可选
        if (noSelectCount == all) {
            if (DebugLog.enabled) {
                DebugLog.log("MusicCloudLocalUploadFragment", "mAllSelectBtnContainer.setEnabled(false)");
            }
            allSelectContainer.setClickable(false);
            allSelectCheckBox.setChecked(false);
        } else {
            if (DebugLog.enabled) {
                DebugLog.log("MusicCloudLocalUploadFragment", "mAllSelectBtnContainer.setEnabled(true)");
            }
            allSelectContainer.setClickable(true);
            if (adapter.isAllSelected()) {
                allSelectCheckBox.setChecked(true);
            } else {
                allSelectCheckBox.setChecked(false);
            }
        }
        // The go button is enabled only when at least one row is selected.
        if (selCount == 0) {
            updateGoButton(0);
        } else {
            updateGoButton(1);
        }
    }

    /**
     * Reorders the listing so audio entries (type 2) come before all other entries, then records
     * for each audio row which blocked group it falls into. All position lists refer to the
     * reordered list, which must therefore be set on the adapter together with them.
     */
    private void bindListResult(SongPageBean bean) {
        ClassifiedItems items = new ClassifiedItems();
        items.allItems = new ArrayList<SongPageBean.SongEntry>();
        items.cloudIndexes = new ArrayList<Integer>();
        items.localIndexes = new ArrayList<Integer>();
        items.unsupportedIndexes = new ArrayList<Integer>();
        items.oversizedIndexes = new ArrayList<Integer>();
        List<SongPageBean.SongEntry> musicItems = new ArrayList<SongPageBean.SongEntry>();
        List<SongPageBean.SongEntry> otherItems = new ArrayList<SongPageBean.SongEntry>();
        for (SongPageBean.SongEntry entry : bean.getItems()) {
            if (entry == null) {
                // A null entry ends the scan, so entries after it are left out of the list.
                break;
            }
            if (entry.getId() == 2) {
                musicItems.add(entry);
            } else {
                otherItems.add(entry);
            }
        }
        items.allItems.addAll(musicItems);
        items.allItems.addAll(otherItems);
        for (int i = 0; i < items.allItems.size(); i++) {
            SongPageBean.SongEntry songEntry = items.allItems.get(i);
            if (songEntry == null) {
                break;
            }
            if (songEntry.getId() == 2) {
                String[] strings = StringUtils.split(songEntry.getUrl());
                // A file name that splits into fewer than two parts is checked as mp3.
                String suffix = "mp3";
                if (strings != null && strings.length >= 2) {
                    suffix = strings[strings.length - 1];
                }
                // The checks run in order and each row lands in at most one group: transferred
                // first, then uploading (known to MusicCloudFileDao or the upload set), then
                // oversized, then unsupported format.
                if (MusicCloudManager.getInstance().containsCloudFileId(songEntry.getDuration())) {//已转存
                    items.cloudIndexes.add(i);
                } else if (MusicCloudFileDao.getFilesByFsId(songEntry.getDuration()).size() > 0 ||
                        MusicCloudManager.getInstance().containsUploadFileId(songEntry.getDuration())) {
                    items.localIndexes.add(i);
                } else if (LocalMusicDeleter.exceedsCloudLimit(songEntry.getSize())) {
                    items.oversizedIndexes.add(i);
                } else if (!MusicCloudManager.isSupportedFormat(suffix)) {
                    items.unsupportedIndexes.add(i);
                }
            }
        }
        adapter.setItems(items.allItems);
        adapter.setTransferredPositions(items.cloudIndexes);
        adapter.setUploadingPositions(items.localIndexes);
        adapter.setUnsupportedPositions(items.unsupportedIndexes);
        adapter.setOversizePositions(items.oversizedIndexes);
        adapter.setSelectMode(selectMode);
        adapter.notifyDataSetChanged();
        // The footer is shown only after a non-empty listing has been bound, since this method is
        // reached only from that case.
        footerView.setVisibility(View.VISIBLE);
        refreshSelectionUi();
    }

    private void initGoButton() {
        goToCloudButton = (KGCommonButton) findViewById(R.id.disk_music_go_to_cloud_btn);
        goToCloudButton.setOnClickListener(this);
    }

    /**
     * The bottom bar and the account header swap places: visible shows the go button, the
     * selection summary and the tips, and hides the account header.
     */
    private void setBottomBarVisible(boolean visble) {
        goToCloudButton.setVisibility(visble ? View.VISIBLE : View.GONE);
        accountLayout.setVisibility(visble ? View.GONE : View.VISIBLE);
        selectTotalLayout.setVisibility(visble ? View.VISIBLE : View.GONE);
        tipsLayout.setVisibility(visble ? View.VISIBLE : View.GONE);
    }

    /**
     * Any value other than 0 enables the button.
     */
    private void updateGoButton(int isEnabled) {
        if (isEnabled == 0) {
            goToCloudButton.setEnabled(false);
        } else {
            goToCloudButton.setEnabled(true);
        }
    }

    /**
     * The refresh response is stored field by field: getTrackId as the token expiry, getPath as
     * the access token and getName as the refresh token; a null response changes nothing.
     */
    private void saveDiskInfo(CloudSyncInfo info) {
        if (info != null) {
            CommonSettingPrefs.getInstance().setBaiduAccessTokenExpires(info.getTrackId());
            CommonSettingPrefs.getInstance().setBaiduAccessToken(info.getPath());
            CommonSettingPrefs.getInstance().setBaiduRefreshAccessToken(info.getName());
        }
    }

    /**
     * Returns the last part of StringUtils.split on the name, or an empty string when the name is
     * empty or yields fewer than two parts.
     */
    private String getFileExtension(String fileName) {
        if (TextUtil.isEmpty(fileName)) {
            return "";
        }
        String[] strings = StringUtils.split(fileName);
        if (strings == null || strings.length < 2) {
            return "";
        }
        return strings[strings.length - 1];
    }

    /**
     * Returns true only for a non-empty extension that MusicCloudManager accepts.
     */
    private boolean isSpecialFormat(String extension) {
        if (TextUtil.isEmpty(extension)) {
            return false;
        }
        if (MusicCloudManager.isSupportedFormat(extension)) {
            return true;
        }
        return false;
    }

    /**
     * Scans the folder page by page from the stored cursor and collects up to the one-key limit of
     * audio files that are not transferred, not uploading, not oversized and of a supported
     * format. Every scanned entry advances the cursor, so a later call can continue after the last
     * entry looked at.
     */
    private List<SongPageBean.SongEntry> fetchPageFiles(boolean oneKeyMode, String currentPath) {
        lastUserId = CommonSettingPrefs.getInstance().getBaiduDataPath();
        // A different folder invalidates the stored cursor, so it is reset to 0 and the new path
        // is saved before the cursor is read back.
        if (!lastUserId.equals(currentPath)) {
            CommonSettingPrefs.getInstance().setBaiduDataCursor(0L);
            CommonSettingPrefs.getInstance().setBaiduDataPath(currentPath);
        }
        dataCursor = CommonSettingPrefs.getInstance().getBaiduDataCursor();
        int oneKeyLimit = UserVipHelper.getOneKeyTransferLimit();
        List<SongPageBean.SongEntry> songs = new ArrayList<SongPageBean.SongEntry>();
        // Pages hold up to 1000 entries and start at the cursor.
        SongPageBean bean = cloudService.getCategoryList(oneKeyMode, accessToken, currentPath, true, dataCursor, 1000);
        if (bean != null) {
            List<SongPageBean.SongEntry> items = bean.getItems();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    // The cursor counts every entry examined, eligible or not. With a limit of 3
                    // and eligible entries at offsets 0, 2 and 5, the scan stops after offset 5
                    // and dataCursor ends at 6.
                    dataCursor++;
                    SongPageBean.SongEntry songEntry = items.get(i);
                    String extension = getFileExtension(songEntry.getUrl());
                    // Any entry with a supported extension is treated as audio, whatever type the
                    // server gave it.
                    if (isSpecialFormat(extension)) {
                        songEntry.setId(2);
                    }
                    if (songEntry.getId() == 2 &&
                            !MusicCloudManager.getInstance().containsCloudFileId(songEntry.getDuration()) &&
                            MusicCloudFileDao.getFilesByFsId(songEntry.getDuration()).size() <= 0 &&
                            !MusicCloudManager.getInstance().containsUploadFileId(songEntry.getDuration()) &&
                            !LocalMusicDeleter.exceedsCloudLimit(songEntry.getSize()) &&
                            MusicCloudManager.isSupportedFormat(extension)) {
                        songs.add(songEntry);
                    }
                    // Stops the moment the limit is reached, so the cursor points just past the
                    // last collected file.
                    if (songs.size() == oneKeyLimit) {
                        break;
                    }
                }
                //判断是否已达到上限
                if (songs.size() == oneKeyLimit) {
                    return songs;
                }
                int remainder = oneKeyLimit - songs.size();
                //未达上限时继续分页读取，直到没有更多数据
                while (bean != null && bean.getPage() == 1 && bean.getItems() != null && remainder > 0) {
                    bean = cloudService.getCategoryList(oneKeyMode, accessToken, currentPath, true, dataCursor, 1000);
                    if (bean != null) {
                        List<SongPageBean.SongEntry> subItems = bean.getItems();
                        if (subItems != null && subItems.size() > 0) {
                            for (int i = 0; i < subItems.size(); i++) {
                                dataCursor++;
                                SongPageBean.SongEntry songEntry = subItems.get(i);
                                String extension = getFileExtension(songEntry.getUrl());
                                if (isSpecialFormat(extension)) {
                                    songEntry.setId(2);
                                }
                                if (songEntry.getId() == 2 &&
                                        !MusicCloudManager.getInstance().containsCloudFileId(songEntry.getDuration()) &&
                                        MusicCloudFileDao.getFilesByFsId(songEntry.getDuration()).size() <= 0 &&
                                        !MusicCloudManager.getInstance().containsUploadFileId(songEntry.getDuration()) &&
                                        !LocalMusicDeleter.exceedsCloudLimit(songEntry.getSize()) &&
                                        MusicCloudManager.isSupportedFormat(extension)) {
                                    songs.add(songEntry);
                                }
                                if (songs.size() == oneKeyLimit) {
                                    break;
                                }
                            }
                        }
                        // Recomputed only for a non-null response, while a null one ends the loop
                        // through the loop condition.
                        remainder = oneKeyLimit - songs.size();
                    }
                }
                //未取满或已无更多数据时，游标归零，下次从头开始读取
                if (bean == null || !(bean.getPage() == 1 && songs.size() == oneKeyLimit)) {
                    dataCursor = 0;
                    CommonSettingPrefs.getInstance().setBaiduDataCursor(dataCursor);
                }
            }
        }
        return songs;
    }

    /**
     * Entered from WorkHandler case 2. In one-key mode it ignores the passed rows and refetches
     * from the disk in the background; otherwise it filters the passed rows with the same rules as
     * bindListResult. An empty or null input only hides the data loading view.
     */
    private void processFetchedFiles(List<SongPageBean.SongEntry> items) {
        if (items != null && items.size() > 0){
            List<SongPageBean.SongEntry> unSupportIndexAll = new ArrayList<SongPageBean.SongEntry>();
            List<SongPageBean.SongEntry> songs = new ArrayList<SongPageBean.SongEntry>();
            if (oneKeyMode) {
                long start = System.currentTimeMillis();
                // Cancels a one-key fetch that is still running so two results never reach
                // startUploadFlow.
                Subscriptions.unsubscribeAll(subscription);
                subscription = Observable.just(currentPath).subscribeOn(Schedulers.io())
                        .map(new Func1() {
                            @Override
                            public Object call(Object object) {
                                return fetchPageFiles(oneKeyMode, currentPath);
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                                    @Override
                                    public void call(Object object) {
                                        List<SongPageBean.SongEntry> songs = (List<SongPageBean.SongEntry>) object;
                                        if (songs != null && songs.size() > 0) {
                                            unSupportIndexAll.addAll(songs);
                                            startUploadFlow(unSupportIndexAll);
                                        } else {
                                            hideDataLoading();
                                            // Finding nothing resets the stored cursor so the next
                                            // one-key run scans from the start of the folder.
                                            CommonSettingPrefs.getInstance().setBaiduDataCursor(0L);
                                            showToast("无可转存文件");
                                        }
                                        long end = System.currentTimeMillis();
                                        DebugLog.log("cost times=" + (end - start));
                                    }
                                }, new Action1() {
                                    // Any error in the background fetch hides the data loading
                                    // view and shows a retry toast.
                                    @Override
                                    public void call(Object object) {
                                        hideDataLoading();
                                        showToast("查询信息失败，可重试!");
                                    }
                                }
                        );
            } else {
                // Only audio rows are kept, and a row is skipped if it is transferred, uploading,
                // over the size limit or of an unsupported format, so picking blocked rows
                // transfers nothing extra.
                for (SongPageBean.SongEntry entry : items) {
                    if (entry.getId() == 2) {
                        String[] strings = StringUtils.split(entry.getUrl());
                        String suffix = "mp3";
                        if (strings != null && strings.length >= 2) {
                            suffix = strings[strings.length - 1];
                        }
                        if (MusicCloudManager.getInstance().containsCloudFileId(entry.getDuration()) ||
                                MusicCloudFileDao.getFilesByFsId(entry.getDuration()).size() > 0 ||
                                MusicCloudManager.getInstance().containsUploadFileId(entry.getDuration()) ||
                                LocalMusicDeleter.exceedsCloudLimit(entry.getSize()) ||
                                !MusicCloudManager.isSupportedFormat(suffix)) {
                            continue;
                        }
                        songs.add(entry);
                    }
                }
                startUploadFlow(songs);
            }
        } else {
            hideDataLoading();
        }
    }

    /**
     * The total size is compared against the remaining cloud space; reaching it exactly also
     * stops the upload. Logged-in users without a valid VIP get the capacity tip; everyone else
     * gets a toast.
     */
    private void startUploadFlow(final List<SongPageBean.SongEntry> songs) {
        hideDataLoading();
        if (songs.size() > 0) {
            // The body posts to the UI thread because in the manual path this method runs on the
            // work handler's looper.
            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    long size = 0;
                    // Example: songs of 30 MB and 50 MB need 80 MB, so with 80 MB or less
                    // remaining the upload stops at the capacity check.
                    for (SongPageBean.SongEntry entry : songs) {
                        size += entry.getSize();
                    }
                    if (size >= MusicCloudManager.getInstance().getRemainingSpace()) {
                        if (UserVipHelper.hasLoginUser() && !UserVipHelper.isVipValid()) {
                            CloudCapacityHelper.getInstance().showCapacityTip(ExternalDiskListFragment.this, 2);
                        } else {
                            ExternalDiskListFragment.this.showToast("可用容量已满");
                        }
                        return;
                    }
                    if (oneKeyMode) {
                        // The song list is handed over through a static setter before the fragment
                        // starts, and selectAllKey makes that screen start with every song chosen.
                        ExternalDiskUploadSelectFragment.setSongs(songs);
                        Bundle args = new Bundle();
                        args.putBoolean(ExternalDiskUploadSelectFragment.selectAllKey, true);
                        args.putBoolean("isOneKey", oneKeyMode);
                        args.putLong("dataCursor", dataCursor);
                        startFragment(ExternalDiskUploadSelectFragment.class, args);
                    } else {
                        // Off Wi-Fi, the user is asked how to transfer unless uploads are limited
                        // to Wi-Fi, in which case a tip is shown and the task starts with direct
                        // download off.
                        if (isOnMobileNetwork()) {
                            if (!AudioSettingsPreferences.getInstance().isAutoUploadOnlyWifi()){
                                showUploadDialog(songs);
                            } else {
                                showToast(getContext().getResources().getString(R.string.viper_auto_upload_only_wifi_tips));
                                startUploadTask(false, songs);
                            }
                        } else {
                            startUploadTask(true, songs);
                        }
                    }
                }
            });
        } else {
            // An empty result resets the stored cursor so a later one-key run starts from the
            // beginning.
            CommonSettingPrefs.getInstance().setBaiduDataCursor(0L);
            showToast("无可转存文件");
        }
    }

    private boolean isOnMobileNetwork() {
        return !NetworkUtils.isWifi(getContext());
    }

    /**
     * Any open dialog is dismissed first so only one is ever showing.
     */
    private void showUploadDialog(final List<SongPageBean.SongEntry> songs) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new UploadSelectDialog(getContext(), new UploadSelectDialog.OnUploadSelectListener() {
            @Override
            public void onSelect(int which) {
                // The chosen option is saved, and option 1 maps to direct download being on.
                CommonSettingPrefs.getInstance().setMusicUploadDiskOption(which);
                ExternalDiskListFragment.this.startUploadTask(which == 1, songs);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Saves the download mode for addToDownloadQueue, shows the loading view and asks WorkHandler
     * case 4 for metadata of the given songs, with arg1 1 selecting saveAndUpload.
     */
    private void startUploadTask(boolean isDownLoad, List songs) {
        this.directDownload = isDownLoad;
        loadingView.setVisibility(View.VISIBLE);
        List<Long> ids = new ArrayList<Long>();
        for (SongPageBean.SongEntry songEntry : (List<SongPageBean.SongEntry>) songs) {
            ids.add(songEntry.getDuration());
        }
        workHandler.removeMessages(4);
        Message message = new Message();
        message.what = 4;
        message.obj = ids;
        message.arg1 = 1;
        workHandler.sendMessage(message);
    }

    /**
     * Builds a KGFile from a metadata item, returning null when the artist field is empty or
     * StringUtils.split yields fewer than two parts. The first part becomes the display name and
     * the second the extension; the title, which already carries the token, serves as key, path
     * and URL.
     */
    private KGFile toKGFile(SongItem2 item) {
        KGFile kgFile = new KGFile();
        String artisName = item.getArtist();
        if (TextUtil.isEmpty(artisName)) {
            return null;
        }
        String[] strings = StringUtils.split(artisName);
        if (strings != null && strings.length >= 2) {
            String name = strings[0];
            String size = strings[1];
            // The " - " test is made on the whole artist field. When it passes, the text before "
            // - " becomes the singer and the text after it the music name; otherwise the display
            // name is the unknown-singer placeholder, " - " and the name.
            if (!TextUtil.isEmpty(name) && artisName.contains(" - ")) {
                kgFile.setDisplayName(name);
                String[] nameStrings = name.split(" - ");
                int length = nameStrings.length;
                if (length > 0) {
                    kgFile.setSingerName(nameStrings[0]);
                }
                if (length > 1) {
                    kgFile.setMusicName(nameStrings[1]);
                }
            } else {
                kgFile.setDisplayName(getSingerName("") + " - " + name);
                kgFile.setMusicName(name);
            }
            kgFile.setExtName(size);
            String fileName = item.getTitle();
            // getAddTime supplies the file size here, matching the size check in playSongs.
            kgFile.setFileSize(item.getAddTime());
            kgFile.setFileKey(fileName);
            kgFile.setFilePath(fileName);
            kgFile.setFileUrl(fileName);
            kgFile.setNetworkFile(true);
            //文件标识
            kgFile.setSourceType(23);
            kgFile.setCached(false);
            return kgFile;
        }
        return null;
    }

    /**
     * Maps empty or already-unknown values to the unknown-singer text; otherwise keeps the part
     * before the first " - ", so "Artist - Song" gives "Artist". A string starting with " - " is
     * left as it is because the index must be above 0.
     */
    private static String getSingerName(String str) {
        if (TextUtil.isEmpty(str) || "未知歌手".equals(str) || "Unknown".equals(str)) {
            str = "未知歌手";
        } else {
            int index = str.indexOf(" - ");
            if (index > 0) {
                str = str.substring(0, index).trim();
            }
        }
        return str;
    }

    /**
     * Hides the loading view, converts the fetched items into a play queue and starts it at the
     * tapped file, or at 0 when that file was skipped or not found.
     */
    private void playSongs(List<SongItem2> items) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
        ArrayList<KGFile> arraySongList = new ArrayList<KGFile>();
        String playTitle = "";
        for (SongItem2 entry : items) {
            // Oversized items are left out of the queue, judged by getAddTime.
            if (LocalMusicDeleter.exceedsCloudLimit(entry.getAddTime())) {
                continue;
            }
            // The token is appended before conversion, so playTitle and each KGFile's URL hold the
            // same string and the position search can match them.
            entry.setTitle(entry.getTitle() + "&access_token=" + accessToken);
            KGFile kgFile = toKGFile(entry);
            if (kgFile != null) {
                kgFile.setSourceType(24);
                arraySongList.add(kgFile);
                // The tapped id was taken from the row's getDuration and is compared here with the
                // item's getUpdateTime.
                if (currentFileId == entry.getUpdateTime()) {
                    playTitle = entry.getTitle();
                }
            }
        }
        int position = 0;
        for (int i = 0; i < arraySongList.size(); i++) {
            KGFile kgFile = arraySongList.get(i);
            if (kgFile.getFileUrl().equals(playTitle)) {
                position = i;
                break;
            }
        }
        // Nothing is played when every item was skipped or failed conversion.
        if (arraySongList.size() > 0) {
            KGFile[] kgFiles = new KGFile[arraySongList.size()];
            Log.d("ADDTOPLAY", "play list size ----->>>>>> : " + arraySongList.size());
            arraySongList.toArray(kgFiles);
            PlaybackServiceUtil.playAll(getActivity(), kgFiles, position, -3L, "baiduDisk", null);
        }
    }

    /**
     * Runs on the work handler's looper: it queues a download for every convertible item, records
     * the items in MusicCloudFileDao, and then on the UI thread posts a refresh event and opens
     * the upload progress screen.
     */
    private void saveAndUpload(List<SongItem2> items) {
        songMap.clear();
        KGFile kgFile;
        for (SongItem2 entry : items) {
            entry.setTitle(entry.getTitle() + "&access_token=" + accessToken);
            kgFile = toKGFile(entry);
            if (kgFile == null) {
                continue;
            }
            // Keys match KGFile.getFileKey, which is the title with the token appended.
            songMap.put(kgFile.getFileKey(), entry);
            // A file of the same name is deleted before queueing, and only when its canonical path
            // lies inside the download directory, so a name containing ".." cannot point the
            // delete elsewhere.
            File existingFile = new File(CommonConstants.DOWNLOAD_DIR + entry.getArtist());
            if (isInsideDownloadDir(existingFile)
                    && FileUtils.exists(CommonConstants.DOWNLOAD_DIR + entry.getArtist())) {
                FileUtils.delete(existingFile);
            }
            addToDownloadQueue(kgFile);
        }
        MusicCloudFileDao.insertFiles(items);
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                // 通知刷新一下云同步列表
                EventBus.getDefault().post(new PageInfo2());
                loadingView.setVisibility(View.GONE);
                // The map goes to the upload screen through a static setter that must run before
                // startFragment.
                ExternalDiskUploadFragment.setUploadMusicMap(songMap);
                ItemTask task = new ItemTask(getContext(), EasyTraceEvent.EVENT_520275).setFo("百度云盘转存/文件夹");
                BackgroundServiceUtil.trackTask(task);
                startFragment(ExternalDiskUploadFragment.class, new Bundle());
            }
        });
    }

    /**
     * Compares canonical paths against the download directory with a trailing separator, so a
     * sibling such as "/dl2/x" is not taken as inside "/dl". Any IOException while resolving paths
     * counts as outside.
     */
    private static boolean isInsideDownloadDir(File file) {
        try {
            String base = new File(CommonConstants.DOWNLOAD_DIR).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null file is ignored. A positive job id means the file was newly added and sends the add
     * broadcast; any other id sends a list refresh broadcast instead.
     */
    public void addToDownloadQueue(KGFile kgFile) {
        if (kgFile == null) {
            return;
        }
        long downloadRet = DownloadManager.getInstance().addDownload(kgFile, directDownload).getJobId();
        if (downloadRet > 0) {
            Intent intent = new Intent("com.zaltatro.viper.add_to_download_manager");
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.zaltatro.viper.action.download_list_refresh");
            sendBroadcast(intent);
        }
    }

    /**
     * At the root, or with an empty path, it closes the fragment; otherwise it drops the last
     * segment and reloads. "/Music/Live" becomes "/Music" titled "Music", and "/Music" becomes ""
     * then "/", whose split is empty, so the default title is used.
     */
    private void navigateUp() {
        selectMode = false;
        if (TextUtil.isEmpty(currentPath) || "/".equals(currentPath)) {
            finish();
            return;
        }
        int index = currentPath.lastIndexOf("/");
        currentPath = currentPath.substring(0, index);
        if (TextUtil.isEmpty(currentPath)) {
            currentPath = "/";
        }
        String[] pathStrings = currentPath.split("/");
        String title = "百度网盘转存";
        if (pathStrings != null && pathStrings.length > 0) {
            title = pathStrings[pathStrings.length - 1];
        }
        getTitleDelegate().setTitle(title);
        loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up one folder instead of leaving at once, and the menu key is consumed with no
        // action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateUp();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread after the account changes; it hides the list, returns to the
     * root and reloads with the new account's header and token.
     */
    public void onEventMainThread(CloudAccountChangedEvent event) {
        if (event != null) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            currentPath = "/";
            updateAccountHeader();
            loadData();
        }
    }

    /**
     * Shows the first stored disk user, using getFilePath as the account name and getLyricPath as
     * the avatar URL; without an avatar, or when loading fails, the default icon is shown. With no
     * stored user the header is left as it is.
     */
    private void updateAccountHeader() {
        CloudFileInfo info = NetDiskUserDao.getFirstUser();
        if (info != null) {
            diskNameText.setText(info.getFilePath());
            if (!TextUtil.isEmpty(info.getLyricPath())) {
                Glide.with(getContext()).load(info.getLyricPath())
                        .transform(new BitmapTransformation[]{new BorderedCropTransformation(getContext())})
                        .error(R.drawable.viper_special_user_default_icon)
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.viper_special_user_default_icon);
            }
        }
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive; every
     * case does its disk call here and hands view updates to UiHandler or runOnUITread.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<ExternalDiskListFragment> fragmentRef;

        public WorkHandler(ExternalDiskListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<ExternalDiskListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ExternalDiskListFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is gone or no longer alive are dropped.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    if (fragment.cloudService != null) {
                        // Lists the current folder from offset 0. A response with getTotal() of 0
                        // is treated as success; any other total or a null response hides the
                        // loading view and shows a retry toast.
                        SongPageBean bean = fragment.cloudService.getCategoryList(false, fragment.accessToken, fragment.currentPath, false, 0, 1000);
                        if (bean != null && bean.getTotal() == 0) {
                            if (bean.getItems() != null) {
                                for (SongPageBean.SongEntry songEntry : bean.getItems()) {
                                    if (songEntry.getId() == 2) {
                                        // Audio entries already in the cloud are marked selected
                                        // and all other audio entries unmarked; folders are left
                                        // as they are.
                                        if (MusicCloudManager.getInstance().containsCloudFileId(songEntry.getDuration())) {
                                            //转存成功显示
                                            songEntry.setSelected(true);
                                        } else {
                                            songEntry.setSelected(false);
                                        }
                                    }
                                }
                            }
                            fragment.hideLoading();
                            fragment.uiHandler.removeMessages(1);
                            Message msgUi = new Message();
                            msgUi.what = 1;
                            msgUi.obj = bean;
                            fragment.uiHandler.sendMessage(msgUi);
                        } else {
                            fragment.hideLoading();
                            fragment.showToast("查询信息失败，可重试!");
                        }
                    }
                }
                break;
                case 2: {
                    // Shows the data loading view, then hands the rows to processFetchedFiles,
                    // which hides it again on every path.
                    fragment.showDataLoading();
                    List<SongPageBean.SongEntry> items = (List<SongPageBean.SongEntry>) msg.obj;
                    fragment.processFetchedFiles(items);
                }
                break;
                case 3: { //刷新token
                    if (fragment.cloudService != null) {
                        // With a null result the listing does not run; the loading view is
                        // hidden and a failure is shown.
                        CloudSyncInfo info = fragment.cloudService.refreshToken(CommonSettingPrefs.getInstance().getBaiduRefreshAccessToken());
                        if (info == null) {
                            fragment.hideLoading();
                            fragment.showToast("查询信息失败，可重试!");
                        }
                        if (info != null) {
                            fragment.saveDiskInfo(info);
                            fragment.accessToken = info.getPath();
                            //刷新表中token
                            NetDiskUserDao.updateToken(CommonSettingPrefs.getInstance().getBaiduDiskUk(), info);
                            fragment.workHandler.removeMessages(1);
                            fragment.workHandler.sendEmptyMessage(1);
                        }
                    }
                }
                break;
                case 4: { // 获取下载链接
                    if (fragment.cloudService != null) {
                        // The ids come from each row's getDuration; an empty or null answer hides
                        // the loading view and shows a failure toast on the UI thread.
                        List<SongItem2> items = fragment.cloudService.getFileMetas(fragment.accessToken, (List<Long>) msg.obj);
                        if (items != null && items.size() > 0) {
                            // arg1 1 comes from startUploadTask and any other value from a play
                            // tap.
                            if (msg.arg1 == 1) {
                                fragment.saveAndUpload(items);
                            } else {
                                fragment.playSongs(items);
                            }
                        } else {
                            fragment.runOnUITread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.loadingView.setVisibility(View.GONE);
                                    fragment.showToast("获取网盘歌曲下载链接失败");
                                }
                            });
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs on the main looper and only changes views, again holding the fragment weakly and
     * skipping messages once it is no longer alive.
     */
    private static class UiHandler extends Handler {
        private WeakReference<ExternalDiskListFragment> fragmentRef;

        public UiHandler(ExternalDiskListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<ExternalDiskListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ExternalDiskListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    SongPageBean bean = (SongPageBean) msg.obj;
                    if (bean != null) {
                        // A null or empty item list clears the adapter and shows the empty view; a
                        // null bean shows the empty view without touching the adapter.
                        if (bean.getItems() == null || bean.getItems().size() == 0) {
                            bean.setItems(new ArrayList<SongPageBean.SongEntry>());
                            fragment.adapter.setItems(bean.getItems());
                            fragment.emptyView.setVisibility(View.VISIBLE);
                            fragment.listView.setVisibility(View.GONE);
                        } else {
                            fragment.listView.setVisibility(View.VISIBLE);
                            fragment.emptyView.setVisibility(View.GONE);
                            DebugLog.log("UI_UPDATE_LIST===" + bean.getItems().size());
                            fragment.bindListResult(bean);
                            // The footer count is the size of the received listing, folders
                            // included, and the bottom bar follows the current select mode.
                            fragment.listSizeText.setText("共" + bean.getItems().size() + "项");
                            fragment.setBottomBarVisible(fragment.selectMode);
                        }
                    } else {
                        fragment.emptyView.setVisibility(View.VISIBLE);
                        fragment.listView.setVisibility(View.GONE);
                    }
                }
                break;
                case 2: {
                    // Codes 2 and 3 hide and show the listing spinner, and 5 and 6 do the same for
                    // the transfer data spinner; both show codes also hide the empty view.
                    fragment.loadingView.setVisibility(View.GONE);
                }
                break;
                case 3: {
                    fragment.emptyView.setVisibility(View.GONE);
                    fragment.loadingView.setVisibility(View.VISIBLE);
                }
                break;
                case 5: {
                    fragment.dataLoadingView.setVisibility(View.GONE);
                }
                break;
                case 6: {
                    fragment.emptyView.setVisibility(View.GONE);
                    fragment.dataLoadingView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

}
