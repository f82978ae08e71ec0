/*
 * Shows a selectable list of songs handed in through the static setSongs call, lets the user pick
 * which to transfer, then fetches their metadata and queues each one as a download. refreshList
 * sorts entries into transferred, uploading, oversize and unsupported groups that the adapter uses
 * to mark rows, and updateSelectionState recomputes the totals, the select-all box and the button
 * after every change. Pressing the button checks Wi-Fi, may ask through a dialog, requests storage
 * permission, then posts the selected ids to a work-looper handler. fetchSongs loads metadata on
 * an Rx io thread, and processSongs turns each item into a KGFile, starts its download, saves the
 * rows and replaces this fragment with ExternalDiskUploadFragment. setSongs must be called before
 * the view is created, because view setup reads sItems.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.adapter.CloudMusicAdapter;
import com.zaltatro.android.musiccloud.api.CloudApi;
import com.zaltatro.android.musiccloud.api.CloudApiImpl;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.android.musiccloud.bean.SongPageBean;
import com.zaltatro.android.musiccloud.util.LocalMusicDeleter;
import com.zaltatro.android.musiccloud.ui.dialog.UploadSelectDialog;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.localmusic.PermissionCallback;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.Subscriptions;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.database.musiccloud.MusicCloudFileDao;
import com.zaltatro.framework.events.EventBusKeys;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExternalDiskUploadSelectFragment extends DelegateFragment implements View.OnClickListener {

    /**
     * Argument key; when its value is true, refreshList calls toggleSelectAll once, so the list
     * opens with everything selectable already selected.
     */
    public static String selectAllKey = "key_is_need_select_all";
    private CloudMusicAdapter adapter;
    private UploadSelectDialog wifiTipsDialog;
    /**
     * Handler bound to the main looper; it holds the fragment only weakly so a queued message
     * cannot keep a destroyed fragment alive, and it checks isAlive before touching it.
     */
    private static class UiHandler extends Handler {

        private WeakReference<ExternalDiskUploadSelectFragment> mFragmentWeakReference;

        public UiHandler(ExternalDiskUploadSelectFragment fragment, Looper looper) {
            super(looper);
            mFragmentWeakReference = new WeakReference<ExternalDiskUploadSelectFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ExternalDiskUploadSelectFragment fragment = mFragmentWeakReference.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {

            }
        }
    }

    /**
     * Runs on the looper returned by getWorkLooper and carries the fetch request built in
     * startUpload.
     */
    private LoadHandler loadHandler;
    private UiHandler mainHandler;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers with EventBusKeys using the activity's class loader and this class's name.
        EventBusKeys.register(getActivity().getClassLoader(), ExternalDiskUploadSelectFragment.class.getName(), this);
    }

    /**
     * Message what == 1 carries the List<Long> of selected ids and starts fetchSongs; the network
     * call itself is moved again to an Rx io thread inside fetchSongs.
     */
    private static class LoadHandler extends Handler {

        private WeakReference<ExternalDiskUploadSelectFragment> mFragmentWeakReference;

        public LoadHandler(ExternalDiskUploadSelectFragment fragment, Looper looper) {
            super(looper);
            mFragmentWeakReference = new WeakReference<ExternalDiskUploadSelectFragment>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ExternalDiskUploadSelectFragment fragment = mFragmentWeakReference.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    List<Long> ids = (List<Long>) msg.obj;
                    // dataSource is assigned in onViewCreated; a message that arrives before that
                    // is dropped.
                    if (fragment.dataSource != null) {
                        fragment.fetchSongs(ids);
                    }
                    break;
            }
        }
    }

    private CloudApi dataSource;
    /**
     * Passed to DownloadManager.addDownload for every file; startUpload sets it before the
     * permission request, and startDownload reads it later.
     */
    private boolean autoDownload = true;
    private View totalLayout;
    private TextView selectedCountText;
    private CheckBox allSelectCheckBox;

    private TextView tipsText;

    private KGCommonButton goToCloudButton;
    private ListView listView;
    private View loadingView;
    private View musicDataLoadingView;
    private View tipsLayout;
    private View allSelectContainer;
    /**
     * One-shot flag read from the arguments and cleared by refreshList after its first use.
     */
    private boolean selectAllRequested;
    private RequestManager glideManager;
    /**
     * Comes from the arguments; a nonzero value shows the tips bar, and the same value is written
     * to the settings after a transfer finishes.
     */
    private long dataCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.external_disk_upload_select_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dataSource = new CloudApiImpl();
        // getArguments() is dereferenced directly, so creating this fragment without an arguments
        // Bundle throws a NullPointerException here.
        selectAllRequested = getArguments().getBoolean(selectAllKey, false);
        isOneKey = getArguments().getBoolean("isOneKey");
        dataCursor = getArguments().getLong("dataCursor");
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_520273).setFo(isOneKey ? "" : ""));
        // Order matters: delegates come first because initViews passes getListDelegate() to the
        // adapter, and refreshList needs the adapter and views that initViews creates.
        setupDelegates();
        initViews();
        initHandlers();
        refreshList();

    }

    private void setupDelegates() {
        enableTitleDelegate();
        // 初始化所有delegate
        initDelegates();
        // 设置标题
        getTitleDelegate().setTitle("");
        getTitleDelegate().setMenuVisible(false);
        // All list delegate callbacks are no-ops; row taps are handled by the OnItemClickListener
        // set in initViews instead.
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
            @Override
            public void onItemClick(ListView listView, View view, int position, long id) {
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View anchorView) {
            }

            @Override
            public void onItemSelected(int position) {

            }

        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Dropping queued messages keeps a pending fetch from starting after the view is gone, and
        // unsubscribing cancels a fetch that is already running.
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        Subscriptions.unsubscribeAll(subscription);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    private void initHandlers() {
        // Loads go to the work looper so permission callbacks and clicks return quickly; UI work
        // stays on the main looper.
        loadHandler = new LoadHandler(this, getWorkLooper());
        mainHandler = new UiHandler(this, Looper.getMainLooper());
    }

    private void initViews() {
        tipsLayout = findViewById(R.id.tips_layout);
        // The tips bar appears only when a nonzero cursor was passed, so it shows just for batches
        // that are part of a longer sequence.
        if(dataCursor != 0) {
            tipsLayout.setVisibility(View.VISIBLE);
        }else {
            tipsLayout.setVisibility(View.GONE);
        }
        tipsText = (TextView) findViewById(R.id.tips_text);
        // The count in the tip is sItems.size() at the moment the view is built, so setSongs must
        // have run by then.
        tipsText.setText("歌曲数量过多，本次可转存" + sItems.size()+"首歌曲，剩余歌曲请稍后进行转存");
        loadingView = findViewById(R.id.loading_view);
        musicDataLoadingView = findViewById(R.id.music_data_loading_view);
        listView = (ListView) findViewById(android.R.id.list);
        goToCloudButton = (KGCommonButton) findViewById(R.id.music_cloud_go_to_cloud_btn);
        goToCloudButton.setOnClickListener(this);
        totalLayout = findViewById(R.id.disk_select_total_layout);
        allSelectCheckBox = (CheckBox) findViewById(R.id.music_cloud_local_select_total_all_select);
        allSelectContainer = findViewById(R.id.music_cloud_local_select_total_all_select_container);
        allSelectContainer.setOnClickListener(this);
        selectedCountText = (TextView) findViewById(R.id.disk_select_total_num);
        // 列表
        adapter = new CloudMusicAdapter(getContext(), listView, new ArrayList<>(), getListDelegate(), QuickMenuHelper.createDownloadInfoMenu(getContext()), glideManager);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guarded so a tap on a position with no item does nothing.
                if (adapter != null && adapter.getItem(position) != null) {
                    selectItem(position);
                }
            }
        });
    }

    /**
     * Only entries whose getId() equals 2 are classified, and each goes into at most one group in
     * this order: already in cloud, then uploading or locally recorded, then over the size limit,
     * then unsupported format. For example, an entry that is both oversize and already in the
     * cloud is marked transferred only. Entries that match none stay selectable.
     */
    private void refreshList() {
        // 多选模式处理
        SelectionGroups groups = new SelectionGroups();
        groups.items = new ArrayList<SongPageBean.SongEntry>();
        groups.localIndexes = new ArrayList<Integer>();
        groups.downloadedIndexes = new ArrayList<Integer>();
        groups.otherIndexes = new ArrayList<Integer>();
        groups.blockedIndexes = new ArrayList<Integer>();

        for (int i = 0; i < sItems.size(); i++) {
            SongPageBean.SongEntry item = sItems.get(i);
            if (item == null) {
                // A null entry ends classification, so entries after it are still shown
                // (groups.items becomes sItems) but get no group marking.
                break;
            }
            if (item.getId() == 2) {
                // The extension is the last piece from splitFileName when it returns at least two
                // pieces; otherwise it stays empty and is still passed to isSupportedFormat.
                String[] splitUrl = StringUtils.splitFileName(item.getUrl());
                String extension = "";
                if (splitUrl != null && splitUrl.length >= 2) {
                    extension = splitUrl[splitUrl.length - 1];
                }
                if (MusicCloudManager.getInstance().containsCloudFileId(item.getDuration())) {
                    groups.downloadedIndexes.add(i);
                } else if (MusicCloudFileDao.getFilesByFsId(item.getDuration()).size() > 0 || MusicCloudManager.getInstance().containsUploadFileId(item.getDuration())) {
                    groups.localIndexes.add(i);
                } else if (LocalMusicDeleter.exceedsCloudLimit(item.getSize())) {
                    groups.blockedIndexes.add(i);
                } else  if(!MusicCloudManager.isSupportedFormat(extension)){
                    groups.otherIndexes.add(i);
                }
            }
        }
        groups.items = sItems;


        // The group lists hold indexes into sItems, which stay valid because the very same list is
        // handed to the adapter.
        adapter.setItems(groups.items);
        adapter.setTransferredPositions(groups.downloadedIndexes);
        adapter.setUploadingPositions(groups.localIndexes);
        adapter.setUnsupportedPositions(groups.otherIndexes);
        adapter.setOversizePositions(groups.blockedIndexes);
        adapter.setSelectMode(true);
        if (selectAllRequested) {
            selectAllRequested = false;
            // Runs before notifyDataSetChanged, so the first drawn frame already shows the
            // selection.
            adapter.toggleSelectAll();
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    /**
     * The adapter decides selectability, so rows in any of the blocked groups ignore taps.
     */
    private void selectItem(int position) {
        if (!adapter.isSelectable(position)) {
            return;
        }
        adapter.toggleSelection(position);
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    private void selectAll() {
        adapter.toggleSelectAll();
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }


    /**
     * Works out how many rows can never be selected (unselectCount) to decide whether select-all
     * makes sense, and sums the sizes of the selected rows. Transferred and uploading counts drop
     * by one for each of their rows that is selected. Example: 10 rows, 3 transferred of which 1
     * is selected, 2 unsupported gives 2 + 0 + 0 + 2 + 0 = 4, not 10, so select-all stays
     * clickable; if all 10 rows were blocked and none selected, unselectCount equals count and
     * select-all is disabled and unchecked.
     */
    private void updateSelectionState() {
        int count = adapter.getCount();
        int selectedCount = adapter.getSelectedPositions().size();
        int tansferCount = adapter.getTransferredPositions().size();
        int uploadingCount = adapter.getUploadingPositions().size();
        int missingCount = adapter.getMissingPositions().size();
        int unsupportCount = adapter.getUnsupportedPositions().size();
        int oversizeCount = adapter.getOversizePositions().size();

        List<Integer> selectedPositions = adapter.getSelectedPositions();
        List<Integer> transferredPositions = adapter.getTransferredPositions();
        List<Integer> uploadingPositions = adapter.getUploadingPositions();
        if (!transferredPositions.isEmpty()) {
            for (int j = 0; j < selectedPositions.size(); j++) {
                if (transferredPositions.contains(selectedPositions.get(j))) {
                    tansferCount--;
                }
            }
        }

        if (!uploadingPositions.isEmpty()) {
            for (int j = 0; j < selectedPositions.size(); j++) {
                if (uploadingPositions.contains(selectedPositions.get(j))) {
                    uploadingCount--;
                }
            }
        }

        long selectedSize = 0l;
        // Adds getSize() of every selected item; positions with no item are skipped.
        for (int i = 0; i < selectedPositions.size(); i++) {
            SongPageBean.SongEntry file = (SongPageBean.SongEntry) adapter.getItem(selectedPositions.get(i));
            if (file != null) {
                selectedSize += file.getSize();
            }

        }
        int unselectCount = tansferCount + uploadingCount + missingCount + unsupportCount + oversizeCount;

        String countText = selectedCount == 0 ? "" + selectedCount + "" : "" + selectedCount + "";
        String sizeText = countText + MusicCloudUtils.formatSize(selectedSize)
                + "/" + MusicCloudUtils.formatSize(MusicCloudManager.getInstance().getCurrentCapacity());

        String selectText = "" + selectedCount + "/" + adapter.getCount() + "";
        // The label shows the count text followed by the formatted total size of the selection.
        selectedCountText.setText(countText + MusicCloudUtils.formatSize(selectedSize));
        if (unselectCount == count) {
            if (DebugLog.isDebug) {
                DebugLog.log("MusicCloudLocalUploadFragment", "mAllSelectBtnContainer.setEnabled(false)");
            }
            allSelectContainer.setClickable(false);
            allSelectCheckBox.setChecked(false);
        } else {
            if (DebugLog.isDebug) {
                DebugLog.log("MusicCloudLocalUploadFragment", "mAllSelectBtnContainer.setEnabled(true)");
            }
            allSelectContainer.setClickable(true);
            if (adapter.isAllSelected()) {
                allSelectCheckBox.setChecked(true);
            } else {
                allSelectCheckBox.setChecked(false);
            }
        }
        // The transfer button works only while at least one row is selected.
        goToCloudButton.setEnabled(!(selectedCount == 0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Not on Wi-Fi with the Wi-Fi-only setting off opens the choice dialog; not on Wi-Fi with
        // that setting on shows a toast and transfers with autoDownload false; on Wi-Fi transfers
        // with autoDownload true.
        if (id == R.id.music_cloud_go_to_cloud_btn) {
            if (isNetworkUnavailable()) {
                if (!AudioSettingsPreferences.getInstance().isAutoUploadOnlyWifi()) {
                    showWifiDialog();
                } else {
                    showToast(getContext().getResources().getString(R.string.viper_auto_upload_only_wifi_tips));
                    startUpload(false);
                }
            } else {
                startUpload(true);
            }
        } else if (id == R.id.music_cloud_local_select_total_all_select_container) {
            selectAll();
        }
    }

    /**
     * Returns true whenever the device is not on Wi-Fi, including when mobile data is connected.
     */
    private boolean isNetworkUnavailable() {
        return !NetworkUtils.isWifi(getContext());
    }

    private void showWifiDialog() {
        // Dismisses any earlier dialog first, so at most one is on screen.
        if (wifiTipsDialog != null) {
            wifiTipsDialog.dismiss();
            wifiTipsDialog = null;
        }
        wifiTipsDialog = new UploadSelectDialog(getContext(), new UploadSelectDialog.OnUploadSelectListener() {
            @Override
            public void onSelect(int selectType) {
                // The chosen option is stored; type 1 transfers with autoDownload true and any
                // other type with false.
                CommonSettingPrefs.getInstance().setMusicUploadDiskOption(selectType);
                if (selectType == 1) {
                    startUpload(true);
                } else {
                    startUpload(false);
                }
                wifiTipsDialog.dismiss();
            }
        });
        wifiTipsDialog.show();
    }

    private void startUpload(boolean autoDownload) {
        this.autoDownload = autoDownload;
        LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {

            @Override
            public void onGranted() {
                //校验歌曲数量
                if(adapter.getSelectedItems().size() > 1000) {
                    musicDataLoadingView.setVisibility(View.VISIBLE);
                }else {
                    loadingView.setVisibility(View.VISIBLE);
                }
                List<Long> ids = new ArrayList<Long>();
                for (SongPageBean.SongEntry pageBean : adapter.getSelectedItems()) {
                    // The value of getDuration() is what the entries carry as their file id, and
                    // it is what getFileMetas receives.
                    ids.add(pageBean.getDuration());
                }
                // Removing pending what == 1 messages means repeated taps before the work thread
                // runs leave only the latest id list queued.
                loadHandler.removeMessages(1);
                Message message = new Message();
                message.what = 1;
                message.obj = ids;
                loadHandler.sendMessage(message);
            }

            @Override
            public void onDenied() {
                // The explanation dialog appears only when storage permission was denied
                // permanently; an ordinary denial does nothing.
                if (KGPermission.hasAlwaysDeniedPermission(getActivity(), CameraUtils.STORAGE_PERMISSIONS)) {
                    PermissionHandler.showCameraPermissionDialog(getActivity(), getActivity().getResources().getString(R.string
                            .permission_storage_deny_for_disk_music));
                }
            }

            @Override
            public void onCanceled() {

            }
        },true);
    }

    /**
     * Scratch holder for refreshList; the index lists refer to positions in items.
     */
    class SelectionGroups {
        List<SongPageBean.SongEntry> items;
        List<Integer> downloadedIndexes;
        List<Integer> localIndexes;
        List<Integer> otherIndexes;
        List<Integer> blockedIndexes;
    }

    /**
     * Static and shared by every instance; setSongs stores the given list itself, and refreshList
     * hands that same list to the adapter.
     */
    private static List<SongPageBean.SongEntry> sItems = new ArrayList<>();
    public static void setSongs(List<SongPageBean.SongEntry> items) {
        sItems = items;
    }

    private boolean isOneKey = false;
    /**
     * Maps each file key to its metadata item; rebuilt on every processSongs call and passed to
     * ExternalDiskUploadFragment.
     */
    private Map<String, SongItem2> songsByKey = new HashMap<String, SongItem2>();

    /**
     * Builds a download entry from an item whose getArtist() holds the file name and whose
     * getTitle() holds the location. Returns null when the name is empty or splitFileName yields
     * fewer than two pieces. If splitFileName gives ["A - B", "mp3"], the display name is "A - B",
     * the music name "B" and the singer "A"; without " - " the whole name becomes the music name.
     */
    private KGFile toKGFile(SongItem2 item) {
        KGFile kgFile = new KGFile();
        String artist = item.getArtist();
        if (TextUtil.isEmpty((CharSequence) artist)) {
            return null;
        }
        String[] splitName = StringUtils.splitFileName(artist);
        if (null != splitName && splitName.length >= 2) {
            String fileName = splitName[0];
            String fileExt = splitName[1];
            if (!TextUtil.isEmpty((CharSequence) fileName) && artist.contains(" - ")) {
                kgFile.setDisplayName(fileName);
                kgFile.setMusicName(fileName.split(" - ")[1]);
                kgFile.setSingerName(fileName.split(" - ")[0]);
            } else {
                kgFile.setDisplayName(extractArtist("") + " - " + fileName);
                kgFile.setMusicName(fileName);
            }
            kgFile.setExtName(fileExt);

            // The same title string, already extended by processSongs, serves as source url, file
            // path and file url.
            String dir = item.getTitle();
            kgFile.setAddTime(item.getAddTime());

            kgFile.setSourceUrl(dir);
            kgFile.setFilePath(dir);
            kgFile.setFileUrl(dir);

            kgFile.setCloudFile(true);
            kgFile.setSourceType(23);
            kgFile.setEncrypted(false);
            return kgFile;
        }
        return null;
    }


    /**
     * Returns the trimmed text before the first " - ", or the whole name when the separator is
     * missing or at index 0. Example: "Adele - Hello" gives "Adele", while " - Hello" is returned
     * unchanged because its index is 0.
     */
    private static String extractArtist(String name) {
        String artist;
        if (TextUtil.isEmpty((CharSequence) name) || "".equals(name) || "Unknown".equals(name)) {
            artist = "";
        } else {
            int cutIndex = name.indexOf(" - ");
            if (cutIndex > 0) {
                artist = name.substring(0, cutIndex).trim();
            } else {
                artist = name;
            }
        }
        return artist;
    }


    /**
     * A null file is ignored; a job with a positive id triggers the add-to-download broadcast, and
     * any other result only asks the download list to refresh.
     */
    public void startDownload(KGFile file) {
        if (file != null) {
            KGDownloadJob job = DownloadManager.getInstance().addDownload(file, autoDownload);
            if (job != null && job.getJobId() > 0) {
                sendBroadcast(new Intent("com.zaltatro.viper.add_to_download_manager"));
            } else {
                sendBroadcast(new Intent("com.zaltatro.viper.action.download_list_refresh"));
            }
        }
    }

    /**
     * Called from the Rx subscriber, which is observed on the main thread. For each item it
     * appends the access token to the title, converts it, skips items that fail conversion,
     * records it in songsByKey, removes an old copy in the download directory and starts the
     * download. After the loop it saves the rows, then hands over to the upload screen.
     */
    private void processSongs(final List<SongItem2> songs2) {
        songsByKey.clear();
        for (SongItem2 item : songs2) {
            // The title is changed in place, so the saved rows and songsByKey also see the
            // extended value.
            item.setTitle(item.getTitle() + "&access_token=" + CommonSettingPrefs.getInstance().getBaiduAccessToken());

            KGFile file = toKGFile(item);
            if (file == null) {
                continue;
            }
            songsByKey.put(file.getFileKey(), item);
            String filePath = CommonConstants.DOWNLOAD_DIR + item.getArtist();
            File target = new File(filePath);
            // A file is deleted only when its canonical path lies inside the download directory,
            // so a name containing ".." cannot reach files outside it.
            if (isInsideDir(CommonConstants.DOWNLOAD_DIR, target) && FileUtils.isFileExist(filePath)) {
                FileUtils.deleteFile(target);
            }

            startDownload(file);
        }
        // 插入数据库
        MusicCloudFileDao.insertFiles(songs2);
        // 确认转存完成并打开云盘
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                // Posting PageInfo2 on the default bus signals that the transfer batch is done
                // before the screen is replaced.
                EventBus.getDefault().post(new PageInfo2());
                loadingView.setVisibility(View.GONE);
                musicDataLoadingView.setVisibility(View.GONE);
                // The map is handed over statically before replaceFragment, so the next fragment
                // can read it during its own setup.
                ExternalDiskUploadFragment.setUploadMusicMap(songsByKey);
                //存储下一页的页码
                CommonSettingPrefs.getInstance().setBaiduDataCursor(dataCursor);
                replaceFragment(ExternalDiskUploadFragment.class, new Bundle());
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check. Adding a trailing
     * separator stops "/data/dl" from matching "/data/dl2/x". An IOException gives false, so no
     * file is deleted.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Holds the current fetch so a new one, or onDestroyView, can cancel it.
     */
    private rx.Subscription subscription;
    /**
     * Cancels any previous fetch, calls getFileMetas with the stored token on an io thread, and
     * handles the result on the main thread. A null or empty result and an error both hide the
     * loading views and show a toast; a non-empty result goes to processSongs.
     */
    private void fetchSongs(final List<Long> ids) {
        final long startTime = System.currentTimeMillis();
        Subscriptions.unsubscribeAll(subscription);
        subscription = rx.Observable.just(CommonSettingPrefs.getInstance().getBaiduAccessToken())
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<String, List<SongItem2>>() {
                    @Override
                    public List<SongItem2> call(String at) {
                        return dataSource.getFileMetas(CommonSettingPrefs.getInstance().getBaiduAccessToken(), ids);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<SongItem2>>() {

                    @Override
                    public void call(final List<SongItem2> songs) {
                        if (songs != null && songs.size() > 0) {
                            // 处理元数据并下载
                            processSongs(songs);
                            // Logs the milliseconds from the start of the fetch to the end of
                            // processSongs, downloads queued included.
                            DebugLog.log("cost times=" + (System.currentTimeMillis() - startTime));
                        } else {
                            runOnUITread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    musicDataLoadingView.setVisibility(View.GONE);
                                    showToast("");
                                }
                            });
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        runOnUITread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                musicDataLoadingView.setVisibility(View.GONE);
                                showToast("");
                            }
                        });
                    }
                });
    }
}
