/*
 * Shows the cloud upload queue as a list and lets the user start, pause, retry and delete uploads.
 * When the view is created, the fragment reads its arguments, binds views, sets up the adapter and
 * then loads the queue from MusicCloudManager on an IO thread. Results come back on the main
 * thread, where the list, the count and the header toggle are refreshed. Clicks on the header,
 * rows and delete buttons pass through storage-permission checks or confirmation dialogs before
 * calling MusicCloudUploadManager, and bus events trigger reloads or adapter refreshes. The
 * uploadFiles field holds the latest snapshot, and row positions taken from view tags index into
 * it.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.musiccloud.MusicCloudEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudRefreshEvent;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.ui.dialog.MusicCloudHintDialog;
import com.zaltatro.android.musiccloud.ui.presenter.CloudCapacityHelper;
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
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.util.FxToast;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Handles the header toggle, the clear button and row-level ids such as the delete button in
 * onClick. The row-level ids are not bound in bindViews; instead the adapter receives this
 * fragment when it is constructed. Whole-row taps arrive through onItemClick.
 */
public class MusicCloudUploadingFragment extends DelegateFragment implements View.OnClickListener, KGRecyclerView.OnItemClickListener {
    private View loadingBar;
    private View emptyLayout;
    private KGRecyclerView recyclerView;
    private View headLayout;
    private ImageView stateImage;
    private TextView stateText;
    private View stateView;
    private View clearView;
    private TextView countView;
    private MusicCloudUploadingAdapter adapter;
    /**
     * Replaced as a whole on each completed load and null until the first one finishes. The click
     * handlers index into it with the positions stored in view tags.
     */
    private volatile ArrayList<MusicCloudUploadFile> uploadFiles;
    private MessageDialog dialog;
    private Subscription subscription;
    /**
     * Hint text taken from the arguments; hintShown and partlyHintShown limit each hint to one
     * showing per fragment instance.
     */
    private String addToListHint;
    private boolean hintShown;
    private boolean hasFilterUploadMusic;
    private boolean partlyHintShown;

    private View oneKeyStartLayout;
    private TextView oneKeyStartButton;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment through EventBusKeys, keyed by this class name and the
        // activity's class loader, so the onEventMainThread handlers below receive events.
        // onDestroyView unregisters it from the default EventBus.
        EventBusKeys.register(getActivity().getClassLoader(), MusicCloudUploadingFragment.class.getName(),this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_music_cloud_uploading_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced here and further down without a null check, so the
        // fragment must be created with a Bundle.
        addToListHint = getArguments().getString("key_add_to_list_hint");
        hasFilterUploadMusic = getArguments().getBoolean("key_has_filter_upload_music");
        // The title delegate has to be enabled and initDelegates called before getTitleDelegate()
        // is used on the following lines.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View titleView) {
                if (recyclerView != null) recyclerView.scrollToPosition(0);
            }
        });
        // Views are bound before initAdapter and showLoading because both of them use recyclerView
        // and the layout fields.
        bindViews(view);
        initAdapter();
        showLoading();
        // With needTips false, an empty result leaves the loading view on screen instead of
        // switching to the empty layout.
        loadFiles(false);

        // One-shot messages from the caller; each is shown only when it is non-empty.
        String showToast = getArguments().getString("key_show_toast");
        String showDialog = getArguments().getString("key_show_dialog");
        if (!TextUtils.isEmpty(showToast)) {
            showToast(showToast);
        }
        if (!TextUtils.isEmpty(showDialog)) {
            MusicCloudHintDialog musicCloudHintDialog = new MusicCloudHintDialog(getContext(), showDialog);
            musicCloudHintDialog.show();
        }

    }

    /**
     * Any running load is unsubscribed first, so an older, slower query cannot overwrite a newer
     * result. needTips decides two things: the negated value is passed to getUploadFilesSync, and
     * it controls whether an empty result shows the empty layout. Errors are only printed, and the
     * screen keeps whatever it showed before.
     */
    private void loadFiles(final boolean needTips) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = rx.Observable.just("")
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return queryUploadFiles(o);
                    }

                    public ArrayList<MusicCloudUploadFile> queryUploadFiles(Object o) {
                        // Runs on Schedulers.io(). The first load (needTips false) passes true,
                        // and event-triggered reloads pass false.
                        ArrayList<MusicCloudUploadFile> uploadFiles = MusicCloudManager.getInstance().getUploadFilesSync(!needTips);
                        // Entries are removed through the iterator so the list can be changed
                        // during the walk. For example, block counts [1, 3, 2] become [1, 2].
                        Iterator<MusicCloudUploadFile> iterator = uploadFiles.listIterator();
                        while (iterator.hasNext()) {
                            MusicCloudUploadFile file = iterator.next();
                            if (file.getBlockCount() == 3) {
                                iterator.remove();
                            }
                        }
                        return uploadFiles;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onFilesLoaded((ArrayList<MusicCloudUploadFile>) o);
                    }

                    // Runs on the main thread because of observeOn. For a non-empty result, the
                    // adapter gets the same list object as the field, and then the count, the
                    // header state and the two one-time hints are updated.
                    public void onFilesLoaded(ArrayList<MusicCloudUploadFile> files) {
                        uploadFiles = files;
                        if (uploadFiles == null || uploadFiles.isEmpty()) {
                            if (needTips) {
                                showEmpty();
                            }
                        } else {
                            showList();
                            adapter.setUploadFiles(uploadFiles);
                            adapter.notifyDataSetChanged();
                            updateCount();
                            updateAllState();
                            showAddToListHint();
                            showPartlyHint();
                        }
                    }

                }, new Action1() {

                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    public void onLoadError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Shows the queue size as text, or 0 while no list has been loaded.
     */
    private void updateCount() {
        countView.setText("" + (uploadFiles == null ? 0 : uploadFiles.size()) + "");
    }

    /**
     * Picks the header look from the queue. If every file has block count 2 or 4, state 0
     * (STATE_ALL_START) is set; otherwise state 1 (STATE_ALL_PAUSE) is set. For example, [2, 4]
     * gives STATE_ALL_START and [2, 1] gives STATE_ALL_PAUSE. The loop runs over a clone of the
     * field. It needs a non-null uploadFiles, which holds because it is only called after a
     * non-empty load.
     */
    private void updateAllState() {
        ArrayList<MusicCloudUploadFile> copy = (ArrayList<MusicCloudUploadFile>) uploadFiles.clone();
        boolean allPause = true;
        for (MusicCloudUploadFile file : copy) {
            if (file.getBlockCount() != 2 && file.getBlockCount() != 4) {
                allPause = false;
                break;
            }
        }
        if (allPause) {
            setUploadState(0);
        } else {
            setUploadState(1);
        }
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);
    }

    private void showList() {
        loadingBar.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        headLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Besides showing the empty layout, this turns the uploading-tips preference off and hides the
     * one-key-start bar. Because bindViews reads that preference, the bar also stays hidden the
     * next time the screen is built.
     */
    private void showEmpty() {
        loadingBar.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);

        SettingPreferences.getInstance().setMusiccloudUploadingTips(false);
        oneKeyStartLayout.setVisibility(View.GONE);
    }

    /**
     * The adapter receives this fragment at construction. onAttachedToRecyclerView is called
     * directly, before setAdapter.
     */
    private void initAdapter() {
        adapter = new MusicCloudUploadingAdapter(this, getContext());
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(this);
    }

    private void bindViews(View view) {
        loadingBar = findView(view, R.id.loading_bar);
        emptyLayout = findView(view, R.id.kg_musiccloud_uploading_empty_layout);
        recyclerView = (KGRecyclerView) findView(view, R.id.kg_musiccloud_uploading_recycle_view);
        headLayout = findView(view, R.id.music_cloud_uploading_head_layout);
        stateImage = (ImageView) findView(view, R.id.music_cloud_uploading_state_img);
        stateText = (TextView) findView(view, R.id.music_cloud_uploading_state_text);
        stateView = findView(view, R.id.music_cloud_uploading_state_view);
        stateView.setOnClickListener(this);
        clearView = findView(view, R.id.kg_music_cloud_uploading_clear_view);
        countView = (TextView) findView(view, R.id.kg_music_cloud_uploading_count_view);
        clearView.setOnClickListener(this);


        // The one-key-start bar follows the stored uploading-tips preference. Its button starts
        // every upload and hides the bar for this view only; it does not change the preference.
        oneKeyStartLayout = view.findViewById(R.id.kg_upload_onekey_start_layout);
        oneKeyStartLayout.setVisibility(SettingPreferences.getInstance().isMusiccloudUploadingTips() ? View.VISIBLE : View.GONE);
        oneKeyStartButton = (TextView) view.findViewById(R.id.kg_button_one_key_start);
        oneKeyStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAllUpload();
                oneKeyStartLayout.setVisibility(View.GONE);
            }
        });

        emptyLayout.findViewById(R.id.jump_to_cloud_list_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private View findView(View view, int resId) {
        return view.findViewById(resId);
    }

    /**
     * Header toggle states. In STATE_ALL_START the all-start text and icon are shown, and a tap
     * asks for storage permission and then starts all uploads. In STATE_ALL_PAUSE the all-pause
     * look is shown, and a tap pauses everything.
     */
    private static final int STATE_ALL_START = 0;
    private static final int STATE_ALL_PAUSE = 1;
    private int state = STATE_ALL_START;

    /**
     * Stores the state and updates the header text and icon. Any value other than the two
     * constants hides the toggle instead.
     */
    private void setUploadState(int state) {
        this.state = state;
        switch (this.state) {
            case STATE_ALL_START:
                stateText.setText(getResources().getString(R.string.kg_musiccloud_uploading_all_start));
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.kg_musiccloud_upload_all_start));
                break;
            case STATE_ALL_PAUSE:
                stateText.setText(getResources().getString(R.string.kg_musiccloud_uploading_all_pause));
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.kg_musiccloud_upload_all_pause));
                break;
            default:
                stateView.setVisibility(View.GONE);
                break;
        }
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
    public void onClick(View view) {
        switch (view.getId()) {
            // Clearing the whole queue always goes through a confirmation dialog first.
            case R.id.kg_music_cloud_uploading_clear_view: {
                showConfirmDialog(TYPE_DELETE_ALL, null);
            }
            break;
            // These views carry their row position in the tag. The range check drops stale
            // positions; for example, tag 5 is ignored when the list has 5 items.
            case R.id.kg_musiccloud_uploading_state:
            case R.id.kg_musiccloud_uploading_item: {
                int position = (int) view.getTag();
                if (position < uploadFiles.size() && position > -1) {
                    operateItem(position);
                }
                break;
            }
            case R.id.music_cloud_uploading_state_view: {
                // Pausing needs no permission: all uploads are paused and the header flips to
                // STATE_ALL_START, so the next tap starts them again. Starting asks for storage
                // permission first, and startAllUpload then makes its own network and service
                // checks.
                if (state == STATE_ALL_PAUSE) {
                    MusicCloudUploadManager.getInstance().pauseUpload(true, true);
                    setUploadState(STATE_ALL_START);
                } else {

                    LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            startAllUpload();
                        }

                        @Override
                        public void onDenied() {
                            // If storage permission has been denied permanently, a dialog explains
                            // how to grant it; otherwise only a toast is shown.
                            if (KGPermission.hasAlwaysDeniedPermission(getContext(), CameraUtils.STORAGE_PERMISSIONS)) {
                                PermissionHandler.showCameraPermissionDialog(getContext(), getContext().getResources().getString(R.string.permission_storage_deny_for_disk_music));
                            } else {
                                FxToast.showToast(getContext(), "");
                            }
                        }

                        @Override
                        public void onCanceled() {

                        }
                    }, true);
                }
            }
            break;
            // The delete button asks for confirmation before removing the single file at the
            // tagged position.
            case R.id.kg_musiccloud_uploading_delete: {
                int position = (int) view.getTag();
                if (position < uploadFiles.size() && position > -1) {
                    showConfirmDialog(TYPE_DELETE_ONE, uploadFiles.get(position));
                }
            }
            break;
        }
    }

    /**
     * Cancels any load still in flight so its main-thread callback cannot touch the destroyed
     * views, then stops receiving events.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebinds every row so the rows pick up the new skin.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When total is 2 and index is -3, a logged-in user without a valid VIP has all uploads paused
     * and sees the capacity tip. Every PageInfo2 event then reloads with needTips true, so an
     * empty queue now shows the empty layout.
     */
    public void onEventMainThread(PageInfo2 pageInfo) {
        if (pageInfo.total == 2 && pageInfo.index == -3) {
            if (UserVipHelper.hasLoginUser() && !UserVipHelper.isVipValid()) {
                MusicCloudUploadManager.getInstance().pauseUpload(true, true);
                CloudCapacityHelper.getInstance().showCapacityTip(this, 2);
            }
        }
        loadFiles(true);
    }

    /**
     * Redraws rows from the adapter's current data without querying again.
     */
    public void onEventMainThread(MusicCloudRefreshEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-reads the uploading-tips preference to show or hide the one-key-start bar.
     */
    public void onEventMainThread(MusicCloudEvent event) {
        oneKeyStartLayout.setVisibility(SettingPreferences.getInstance().isMusiccloudUploadingTips() ? View.VISIBLE : View.GONE);
    }

    /**
     * Dialog types for showConfirmDialog. TYPE_DELETE_ONE_ERROR is reached through
     * showDeleteDialog from operateItem.
     */
    private static final int TYPE_DELETE_ALL = 1;
    private static final int TYPE_DELETE_ONE = 2;
    private static final int TYPE_DELETE_ONE_ERROR = 3;

    /**
     * One MessageDialog is created lazily and reused. An open one is dismissed before its text and
     * listener are replaced. For TYPE_DELETE_ALL, the message asks the user to confirm clearing
     * every song from the upload queue. For the error type, it says VIP songs and songs whose file
     * no longer exists cannot be uploaded, and asks whether to delete. The positive button calls
     * onLogout on the upload manager for TYPE_DELETE_ALL and deleteUploadFile(file) for either
     * single-file type; the negative button does nothing.
     */
    private void showConfirmDialog(final int type, final MusicCloudUploadFile file) {
        if (dialog == null) {
            dialog = new MessageDialog(getContext());
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        String contents = "";
        String ok = "";

        if (type == TYPE_DELETE_ALL) {
            contents = "确定清空上传队列中所有的歌曲？";
            ok = "";
        } else if (type == TYPE_DELETE_ONE) {
            contents = "";
            ok = "";
        } else {
            contents = "VIP歌曲和文件不存在的歌曲暂不支持上传云盘。是否删除？";
            ok = "";
        }

        dialog.releaseBlur().setGravity(Gravity.CENTER);
        dialog.releaseBlur().setHorizontalGravity(Gravity.CENTER);
        dialog.setTitleVisible(false);
        dialog.setMessage(contents);
        dialog.setNegativeText("");
        dialog.setPositiveText(ok);
        dialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                if (type == TYPE_DELETE_ALL) {
                    MusicCloudUploadManager.getInstance().onLogout();
                } else {
                    MusicCloudUploadManager.getInstance().deleteUploadFile(file);
                }
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    /**
     * Asks for storage permission and, if granted, calls operateItem, which asks for the
     * permission again before acting. The position is not range-checked here; operateItem's
     * granted branch rejects positions past the end of the list.
     */
    @Override
    public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {

        LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
            @Override
            public void onGranted() {
                operateItem(position);
            }

            @Override
            public void onDenied() {
                if (KGPermission.hasAlwaysDeniedPermission(getContext(), CameraUtils.STORAGE_PERMISSIONS)) {
                    PermissionHandler.showCameraPermissionDialog(getContext(), getContext().getResources().getString(R.string.permission_storage_deny_description_download));
                } else {
                    FxToast.showToast(getContext(), "");
                }
            }

            @Override
            public void onCanceled() {

            }
        }, true);

    }

    /**
     * Acts on one queued file once storage permission is granted. With block count 2 or 4, the
     * file is re-queued through uploadFile(file, true). The exception is block count 2 with an
     * uploaded-blocks value of -9 or -5, which the inline comment marks as not allowed to upload;
     * that case opens the delete confirmation instead. Any other block count goes to
     * uploadSingleFile(file, true, true). For example, count 2 with uploaded -5 opens the dialog,
     * count 4 calls uploadFile, and count 1 calls uploadSingleFile.
     */
    private void operateItem(int position) {
        LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
            @Override
            public void onGranted() {
                // The list may have been replaced while the permission request was pending, so the
                // index is checked again against the current size.
                if (position > uploadFiles.size() - 1) return;

                MusicCloudUploadFile file = uploadFiles.get(position);
                int blockCount = file.getBlockCount();
                if (blockCount == 2 || blockCount == 4) {
                    boolean restart = true;
                    if (blockCount == 2) {
                        int blockUpload = file.getUploadedBlocks();
                        if (blockUpload == -9 || blockUpload == -5) {//禁止上传
                            restart = false;
                            showDeleteDialog(file);
                        }
                    }

                    if (restart) {
                        MusicCloudUploadManager.getInstance().uploadFile(file, true);
                    }
                } else {
                    MusicCloudUploadManager.getInstance().uploadSingleFile(file, true, true);
                }
            }

            @Override
            public void onDenied() {
                if (KGPermission.hasAlwaysDeniedPermission(getContext(), CameraUtils.STORAGE_PERMISSIONS)) {
                    PermissionHandler.showCameraPermissionDialog(getContext(), getContext().getResources().getString(R.string.permission_storage_deny_description_download));
                } else {
                    FxToast.showToast(getContext(), "");
                }
            }

            @Override
            public void onCanceled() {

            }
        }, true);

    }

    private void showDeleteDialog(MusicCloudUploadFile file) {
        showConfirmDialog(TYPE_DELETE_ONE_ERROR, file);
    }

    /**
     * Shows the add-to-list hint as a toast once, and only when text was supplied. When
     * hasFilterUploadMusic is set, the hint is marked shown but not displayed, and showPartlyHint
     * shows its dialog instead.
     */
    private void showAddToListHint() {
        if (!TextUtils.isEmpty(addToListHint) && !hintShown) {
            hintShown = true;
            if (!hasFilterUploadMusic) {
                showToast(addToListHint);
            }
        }
    }

    /**
     * Shows the partly-cannot-upload dialog once, and only when the caller reported that some
     * music was filtered out.
     */
    private void showPartlyHint() {
        if (!partlyHintShown && hasFilterUploadMusic) {
            partlyHintShown = true;

            LocalMusicCloudManager.getInstance().showMessageDialog(
                    getContext(),
                    getContext().getString(R.string.kg_music_cloud_partly_can_not_upload_hint));
        }
    }

    /**
     * Needs both a network connection and the service flag; if either is missing, a message is
     * shown and the header state is left unchanged. Otherwise the whole queue restarts and the
     * header flips to STATE_ALL_PAUSE, so the next tap pauses.
     */
    private void startAllUpload() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(getContext());
            return;
        }
        MusicCloudUploadManager.getInstance().restartUpload();
        setUploadState(STATE_ALL_PAUSE);

    }
}
