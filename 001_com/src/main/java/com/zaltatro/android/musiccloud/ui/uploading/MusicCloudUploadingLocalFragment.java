/*
 * Shows the local music cloud upload queue. Pending upload records load on an I/O thread, records
 * with a cloud file id or a block count of 3 are dropped, and the screen moves from loading to
 * either an empty state or a list state. Delete, item and item-state clicks find their file
 * through the integer view tag and the shared uploadFiles list, then go through a confirmation
 * dialog or a storage-permission request to the upload manager. The header state view switches
 * between start-all and pause-all, tracked in state. Other code can reload, refresh or update the
 * banner through the base-class hooks.
 */
package com.zaltatro.android.musiccloud.ui.uploading;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.ui.MusicCloudUploadingAdapter;
import com.zaltatro.android.musiccloud.ui.dialog.MusicCloudHintDialog;
import com.zaltatro.android.mymusic.localmusic.LocalMusicCloudManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.localmusic.PermissionCallback;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicCloudUploadingLocalFragment extends MusicCloudUploadingBaseFragment implements View.OnClickListener, KGRecyclerView.OnItemClickListener {
    private View loadingView;
    private View emptyLayout;
    private KGRecyclerView recyclerView;
    private View headLayout;
    private ImageView stateImage;
    private TextView stateText;
    private View stateView;
    private View clearView;
    private TextView countText;

    private MusicCloudUploadingAdapter adapter;

    /**
     * Replaced as a whole by each finished load on the main thread, and null until the first load
     * delivers. Click handlers and dialogs index into whichever list is current.
     */
    private volatile ArrayList<MusicCloudUploadFile> uploadFiles;

    private MessageDialog confirmDialog;//确认对话框

    /**
     * The dialog type decides both the message shown and what a positive click does: CLEAR removes
     * the whole current list, and the other types delete the single file passed in.
     */
    public static final int DIALOG_FROM_TYPE_CLEAR = 1;//清空
    public static final int DIALOG_FROM_TYPE_SINGLE = 2;//单个删除
    public static final int DIALOG_FROM_TYPE_VERIFY = 3;//不支持上传 是否删除

    /**
     * Argument keys read in onViewCreated; the filter flag also decides which of the two
     * first-load hints appears.
     */
    public static final String KEY_HAS_FILTER_UPLOAD_MUSIC = "key_has_filter_upload_music";
    public static final String KEY_ADD_TO_LIST_HINT = "key_add_to_list_hint";

    private String addToListHint;

    /**
     * One-shot flags so the hints show at most once per fragment instance, even though reloadFiles
     * runs the load again.
     */
    private boolean addToListHintShown;
    private boolean hasFilterUpload;
    private boolean partlyHintShown;

    /**
     * 0 while the start-all label shows, 1 while pause-all shows. Only updateStateView writes it,
     * and a state-view click reads it to choose pause or start.
     */
    private int state = 0;

    private View oneKeyStartLayout;
    private TextView oneKeyStartButton;

    /**
     * Kept so that a newer load or onDestroyView can cancel a pending one, which stops a stale
     * result from overwriting a newer list or touching views after destruction.
     */
    private Subscription loadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_cloud_uploading_local_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with an arguments bundle, since getArguments() is
        // dereferenced here without a check.
        addToListHint = getArguments().getString(KEY_ADD_TO_LIST_HINT);
        hasFilterUpload = getArguments().getBoolean(KEY_HAS_FILTER_UPLOAD_MUSIC);//是否有VIP 或 不存在的歌 不支持上传的
        initViews(view);
        initRecyclerView();
        // The loading view stays up until the first load delivers a list; a failed load leaves it
        // showing.
        showLoadingState();

        // The first load passes false, so getUploadFilesSync receives true, because the flag is
        // inverted. reloadFiles passes true, which gives false.
        loadUploadFiles(false);

        // Optional one-time messages from the caller; each is shown only when it is non-empty.
        String message = getArguments().getString("key_show_toast");
        String message2 = getArguments().getString("key_show_dialog");
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
        if (!TextUtils.isEmpty(message2)) {
            new MusicCloudHintDialog(getContext(), message2).show();
        }
    }

    private void loadUploadFiles(final boolean filterUploadFinish) {
        // Cancels any unfinished earlier load so that only the newest result is delivered.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // just("") only starts the chain; because of subscribeOn, the map step and its synchronous
        // fetch run on the I/O scheduler.
        loadSubscription = Observable.just("").map(new Func1<String, ArrayList<MusicCloudUploadFile>>() {
            @Override
            public ArrayList<MusicCloudUploadFile> call(String s) {
                ArrayList<MusicCloudUploadFile> files = MusicCloudManager.getInstance().getUploadFilesSync(!filterUploadFinish);
                Iterator<MusicCloudUploadFile> it = files.listIterator();
                while (it.hasNext()) {
                    MusicCloudUploadFile uploadFile = it.next();
                    // continue is needed after remove, because a second it.remove() on the same
                    // element would throw IllegalStateException.
                    if (uploadFile.getCloudFileId() > 0L) {
                        it.remove();
                        continue;
                    }
                    if (uploadFile.getBlockCount() == 3) {
                        it.remove();
                    }
                }
                return files;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MusicCloudUploadFile>>() {
                    @Override
                    public void call(ArrayList<MusicCloudUploadFile> musicCloudUploadFiles) {
                        uploadFiles = musicCloudUploadFiles;
                        // An empty or null result shows the empty state; otherwise the list state
                        // is shown before the adapter and header are filled in.
                        if (!(uploadFiles != null && !uploadFiles.isEmpty())) {
                            showEmptyState();
                        } else {
                            showListState();
                            adapter.setUploadFiles(uploadFiles);
                            adapter.notifyDataSetChanged();
                            updateCountText();
                            // Safe to call only here, because updateAllState clones uploadFiles
                            // and needs it non-null.
                            updateAllState();
                            showAddToListHint();
                            showPartlyCannotUploadHint();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed, so the screen keeps its previous state: the
                        // loading view on the first load, the old list on a reload.
                        throwable.printStackTrace();
                    }
                });
    }

    private void updateCountText() {
        // A null list shows 0.
        countText.setText("" + (uploadFiles == null ? 0 : uploadFiles.size()) + "");
    }

    private void updateAllState() {
        // Iterates a shallow copy so that structural changes to the list during the loop cannot
        // raise ConcurrentModificationException.
        ArrayList<MusicCloudUploadFile> copy = (ArrayList<MusicCloudUploadFile>) uploadFiles.clone();
        boolean hasNoUpload = true;
        for (MusicCloudUploadFile file : copy) {
            int blockCount = file.getBlockCount();
            // The start-all label (0) is chosen only when every file has block count 2 or 4; any
            // other count selects pause-all (1). For example, counts [2, 4] give 0 and [2, 1] give
            // 1.
            if (!(blockCount == 2 || blockCount == 4)) {
                hasNoUpload = false;
                break;
            }
        }
        if (hasNoUpload) {
            updateStateView(0);
        } else {
            updateStateView(1);
        }
    }

    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);
    }

    private void showListState() {
        loadingView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        headLayout.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        loadingView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);
        // An empty queue also clears the uploading-tips preference, so the one-key-start banner
        // stays hidden, including after later updateOneKeyStart calls.
        SettingPreferences.getInstance().setMusiccloudUploadingTips(false);
        oneKeyStartLayout.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        adapter = new MusicCloudUploadingAdapter(this, getContext());
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager ll = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(ll);
        recyclerView.setOnItemClickListener(this);
    }

    private View findView(View root, int id) {
        return root.findViewById(id);
    }

    private void initViews(View root) {
        loadingView = findView(root, R.id.loading_bar);
        emptyLayout = findView(root, R.id.kg_musiccloud_uploading_empty_layout);
        recyclerView = (KGRecyclerView) findView(root, R.id.kg_musiccloud_uploading_recycle_view);
        headLayout = findView(root, R.id.music_cloud_uploading_head_layout);
        stateImage = (ImageView) findView(root, R.id.music_cloud_uploading_state_img);
        stateText = (TextView) findView(root, R.id.music_cloud_uploading_state_text);
        stateView = findView(root, R.id.music_cloud_uploading_state_view);
        stateView.setOnClickListener(this);

        clearView = findView(root, R.id.kg_music_cloud_uploading_clear_view);
        countText = (TextView) findView(root, R.id.kg_music_cloud_uploading_count_view);
        clearView.setOnClickListener(this);

        oneKeyStartLayout = root.findViewById(R.id.kg_upload_onekey_start_layout);
        // The banner's initial visibility follows the same preference that updateOneKeyStart
        // reads.
        oneKeyStartLayout.setVisibility(SettingPreferences.getInstance().isMusiccloudUploadingTips() ? View.VISIBLE : View.GONE);
        oneKeyStartButton = ((TextView) root.findViewById(R.id.kg_button_one_key_start));
        oneKeyStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner hides after the tap even when tryStartAllUpload returns early for no
                // network or no login.
                tryStartAllUpload();
                oneKeyStartLayout.setVisibility(View.GONE);
            }
        });
        findView(emptyLayout, R.id.jump_to_cloud_list_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    //0 显示全部开始 1 显示全部暂停 其他隐藏
    private void updateStateView(int state) {
        this.state = state;
        switch (this.state) {
            case 1:
                stateText.setText(getResources().getString(R.string.kg_musiccloud_uploading_all_pause));
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.kg_musiccloud_upload_all_start));
                break;
            case 0:
                stateText.setText(getResources().getString(R.string.kg_musiccloud_uploading_all_start));
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.kg_musiccloud_upload_all_pause));
                break;
            default:
                stateView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        PermissionCallback permissionCallback;
        // The delete, item and item-state views are read through an int cast of their tag, so they
        // must carry an Integer tag holding a position in uploadFiles.
        switch (v.getId()) {
            case R.id.kg_music_cloud_uploading_clear_view:
                //清空
                showConfirmDialog(DIALOG_FROM_TYPE_CLEAR, null);
                break;
            case R.id.kg_musiccloud_uploading_delete:
                //删除
                int position4 = (int) v.getTag();
                // Positions outside the current list are ignored, because the list may have shrunk
                // since the tag was set.
                if (position4 < uploadFiles.size() && position4 > -1) {
                    MusicCloudUploadFile file = uploadFiles.get(position4);
                    showConfirmDialog(DIALOG_FROM_TYPE_SINGLE, file);
                }
                break;
            case R.id.kg_musiccloud_uploading_state:
            case R.id.kg_musiccloud_uploading_item:
                int position2 = (int) v.getTag();
                if (position2 >= uploadFiles.size() || position2 <= -1) {
                    return;
                }
                // Uploading needs storage permission, and even when it is granted nothing starts
                // while a local-music scan is active.
                permissionCallback = new PermissionCallback() {
                    public void onGranted() {
                        //是否在扫描
                        if (ScanUtil.getInstance(getApplicationContext()).isScanActive()) {
                            showToast(getString(R.string.scaning_local_music_cancel_tips));
                            return;
                        }
                        uploadItemAt(position2);
                    }

                    public void onDenied() {
                        // A permanently denied permission leads to the settings-style permission
                        // dialog; any other denial only shows a toast.
                        if (KGPermission.hasAlwaysDeniedPermission(getActivity(), CameraUtils.STORAGE_PERMISSIONS)) {

                            PermissionHandler.showCameraPermissionDialog(getActivity(), getActivity().getResources().getString(R.string.permission_storage_deny_for_disk_music));
                        } else {
                            ToastUtils.show(getActivity(), "");
                        }
                    }

                    public void onCanceled() {
                        ToastUtils.show(getActivity(), "");
                    }
                };
                LocalMusicUtils.requestStoragePermission(getActivity(), permissionCallback, true);
                break;
            case R.id.music_cloud_uploading_state_view:
                // Pausing everything needs no permission and flips the label straight back to
                // start-all; starting goes through the permission request first.
                if (state == 1) {
                    //全部暂停
                    MusicCloudUploadManager.getInstance().pauseUpload(true, true);
                    updateStateView(0);
                    return;
                }
                permissionCallback = new PermissionCallback() {
                    public void onGranted() {
                        tryStartAllUpload();
                    }

                    public void onDenied() {
                        if (KGPermission.hasAlwaysDeniedPermission(getContext(), CameraUtils.STORAGE_PERMISSIONS)) {

                            PermissionHandler.showCameraPermissionDialog(getContext(), getContext().getResources().getString(R.string.permission_storage_deny_for_disk_music));
                        } else {
                            com.zaltatro.fanxing.util.FxToast.showToast(getContext(), "");
                        }
                    }

                    public void onCanceled() {
                    }
                };
                LocalMusicUtils.requestStoragePermission(getActivity(), permissionCallback, true);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending load so its main-thread callback cannot reach views that are gone.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(MusicCloudUploadingLocalFragment.this);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // The skin change may arrive before initRecyclerView has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One MessageDialog is reused. A dialog that is already showing is dismissed before it is
     * reconfigured, and the click listener is replaced on every call so it captures the current
     * from and file.
     */
    private void showConfirmDialog(final int from, final MusicCloudUploadFile file) {
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(getContext());
        }
        if (confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        String title = "";
        String message = "";
        // CLEAR and SINGLE match their constants; VERIFY and any other value fall to the last
        // branch.
        if (from == DIALOG_FROM_TYPE_CLEAR) {
            title = "";
            message = "确定清空上传队列中所有的歌曲？";
        } else if (from == DIALOG_FROM_TYPE_SINGLE) {
            title = "";
            message = "";
        } else {
            title = "";
            message = "VIP歌曲和文件不存在的歌曲暂不支持上传云盘。是否删除？";
        }
        confirmDialog.releaseBlur().setGravity(Gravity.CENTER);
        confirmDialog.releaseBlur().setHorizontalGravity(Gravity.CENTER);
        confirmDialog.setTitleVisible(false);
        confirmDialog.setMessage(message);
        confirmDialog.setNegativeText("");
        confirmDialog.setPositiveText(title);
        confirmDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // CLEAR passes the current uploadFiles, with file null and unused; every other
                // type, VERIFY included, deletes only the captured file.
                if (from == DIALOG_FROM_TYPE_CLEAR) {
                    MusicCloudUploadManager.getInstance().removeUploadFiles(uploadFiles, false);
                } else {
                    MusicCloudUploadManager.getInstance().deleteUploadFile(file);
                }
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        confirmDialog.show();
    }

    private void uploadItemAt(int position) {
        // A reload can replace the list while the permission request is pending, so the upper
        // bound is checked again; the lower bound was already checked in onClick.
        if (position > uploadFiles.size() - 1) {
            return;
        }
        MusicCloudUploadFile file = uploadFiles.get(position);
        int blockCount = file.getBlockCount();
        // Block counts 2 and 4 go to uploadFile and every other count goes to uploadSingleFile.
        // For count 2, an uploaded-blocks value of -9 or -5 opens the delete dialog instead: count
        // 2 with -5 asks to delete, while count 4 uploads whatever that value is.
        if ((blockCount == 2 || blockCount == 4)) {
            boolean needUpload = true;
            if (blockCount == 2) {
                int uploadError = file.getUploadedBlocks();
                if (uploadError == -9 || uploadError == -5) {
                    needUpload = false;
                    showDeleteInvalidDialog(file);
                }
            }
            if (needUpload) {
                MusicCloudUploadManager.getInstance().uploadFile(file, true);
            }
        } else {
            MusicCloudUploadManager.getInstance().uploadSingleFile(file, true, true);
        }
    }


    // 不支持上传的歌曲 是否删除
    private void showDeleteInvalidDialog(final MusicCloudUploadFile file) {
        showConfirmDialog(MusicCloudUploadingLocalFragment.DIALOG_FROM_TYPE_VERIFY, file);
    }

    private void showAddToListHint() {
        // The flag is set even when hasFilterUpload suppresses the toast. With filtered files
        // present, the add-to-list hint never appears, and showPartlyCannotUploadHint shows its
        // dialog in its place.
        if (!(TextUtils.isEmpty(addToListHint) || addToListHintShown)) {
            addToListHintShown = true;
            if (!hasFilterUpload) {
                showToast(addToListHint);
            }
        }
    }

    private void showPartlyCannotUploadHint() {
        // Runs after every non-empty load, but the flag limits the dialog to the first load that
        // has filtered files.
        if (!partlyHintShown && hasFilterUpload) {
            partlyHintShown = true;
            LocalMusicCloudManager.getInstance().showMessageDialog(
                    getContext(),
                    getContext().getString(R.string.kg_music_cloud_partly_can_not_upload_hint));
        }
    }

    private void tryStartAllUpload() {
        // The network check comes first, then login; only when both pass does the restart run and
        // the label switch to pause-all.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        if (!UserVipHelper.hasLoginUser()) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }
        //全部开始
        MusicCloudUploadManager.getInstance().restartUpload();
        updateStateView(1);
    }

    @Override
    public void reloadFiles(boolean updateUI) {
        // updateUI is not read; every reload inverts true to false before the fetch and refreshes
        // the UI when the result arrives.
        loadUploadFiles(true);
    }

    @Override
    public void refreshAdapter() {
        // Assumes onViewCreated has already created the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateOneKeyStart() {
        oneKeyStartLayout.setVisibility(SettingPreferences.getInstance().isMusiccloudUploadingTips() ? View.VISIBLE : View.GONE);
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
    public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {

    }
}
