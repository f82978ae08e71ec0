/*
 * Lists the local music library so the user can pick songs and queue them for upload to the music
 * cloud. loadData checks the shared local library, then fetchMusic loads and deduplicates the
 * songs on an IO thread and sorts their row indexes into SelectionState lists: missing files,
 * encrypted extensions, unsupported formats, oversize files, and two lists from MusicCloudManager
 * checks. The main thread hands those lists to the adapter. Row taps and select-all change the
 * selection in the adapter, and updateSelectionUi then rebuilds the footer text, the select-all
 * checkbox and the upload button. The upload button leads through a Wi-Fi choice into uploadMusic,
 * which runs duplicate, capacity, login and young-mode checks before queueing the songs, opening
 * the uploading page and setting needClearData, so the selection is cleared and reloaded on the
 * next fragment pause.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.ui.dialog.UploadSelectDialog;
import com.zaltatro.android.musiccloud.ui.presenter.CloudCapacityHelper;
import com.zaltatro.android.musiccloud.upload.SongSelection;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicCloudManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.localmusic.PermissionCallback;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.android.scan.activity.ScanFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.LetterListView;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicCloudLocalUploadFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * Argument key read in initArguments. When it is true, the first applyData after creation
     * toggles select-all once and then clears autoSelectAll, so later reloads keep whatever the
     * user has picked.
     */
    public static String selectAllKey = "key_is_need_select_all";
    /**
     * Key under which onSaveInstanceState stores needClearData and onActivityCreated reads it
     * back, so a pending clear survives recreation of the fragment.
     */
    private static String clearDataKey = "key_is_need_clear_data";
    private WindowManager windowManager;
    /**
     * Points at this same fragment once onActivityCreated has run. The upload paths pass it to
     * showCapacityTip and checkNetworkAndLogin, and use it for the young-mode tip context.
     */
    private DelegateFragment fragment;
    private String headHintText;
    private View headHintLayout;
    private TextView headHintTextView;
    private View headHintDivider;
    private UploadSelectDialog cloudDialog;
    private ListView listView;
    private TextView subTitleView;
    private TextView selectAllText;
    private MusicCloudLocalAdapter adapter;
    private LetterListView letterListView;
    private View contentView;
    private View emptyView;
    private View loadingView;
    private View footerView;
    /**
     * Sort mode read from settings in initArguments. Values 1 and 3 turn on letter mode in
     * initLetterList, and 3 makes the scroll listener read singer pinyin instead of title pinyin.
     */
    private int sortType;
    private KGCommonButton goToCloudButton;
    private TextView selectedNumText;
    private SkinCustomCheckbox selectAllCheckbox;
    private View selectAllContainer;
    private boolean autoSelectAll;
    /**
     * True while overlayView is attached to the window manager. showOverlayText checks it so the
     * view is not added twice; hideOverlay and a failed showOverlay set it back to false.
     */
    private boolean overlayShown;
    private TextView overlayView;
    private OverlayHandler overlayHandler;
    private RequestManager loader;
    /**
     * Last non-empty deduplicated list that fetchMusic delivered. A refresh copies this list
     * instead of loading again, and the audio-change receiver reloads only while this field is
     * null or empty.
     */
    private List<LocalMusic> localMusicList;
    /**
     * Set just before songs are queued for upload. onFragmentPause consumes it once to clear the
     * selection and reload the list.
     */
    private boolean needClearData;
    /**
     * Maps a letter to its row index in the adapter. Unless the sort type is 1 or 3, it stays the
     * empty map created here, so sidebar letters cannot be selected and letter touches do not
     * scroll.
     */
    private HashMap<String, Integer> letterIndexMap = new HashMap();
    /**
     * Overwritten by setLetterMode during initLetterList. The scroll listener works out the
     * current letter only while this is true.
     */
    private boolean letterModeEnabled = true;
    /**
     * Letter the scroll listener last pushed to the sidebar. A computed letter is either "#" or a
     * single lowercase character, so it never matches this starting value, and the first computed
     * letter is always selected.
     */
    private String lastLetter = "";
    private final BroadcastReceiver localAudioChangeReceiver = new BroadcastReceiver() {
        // Reacts only to the local-audio-change action, and only when no songs are loaded yet. A
        // list the user is already selecting from is not rebuilt by this broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.zaltatro.viper.action.local_audio_change".equals(action) && (MusicCloudLocalUploadFragment.this.localMusicList == null || MusicCloudLocalUploadFragment.this.localMusicList.size() == 0)) {
                MusicCloudLocalUploadFragment.this.reloadData();
            }

        }
    };

    public MusicCloudLocalUploadFragment() {
    }

    /**
     * Inflates the page layout and swaps the content of the common title frame for the music-cloud
     * title layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.kg_music_cloud_local_upload_layout, container, false);
        FrameLayout titleFrame = (FrameLayout)contentView.findViewById(R.id.common_title_bar_text_frame);
        View titleContentView = inflater.inflate(R.layout.music_cloud_title, titleFrame, false);
        // Clears the frame first so that the inflated title is its only child.
        titleFrame.removeAllViews();
        titleFrame.addView(titleContentView);
        return contentView;
    }

    /**
     * Order matters. initListView creates the adapter and the head hint, which the later steps and
     * applyData use. initLetterList attaches its scroll listener to that list view. The select-all
     * and button views must exist before loadData can reach updateSelectionUi.
     */
    private void initViews() {
        this.initListView();
        this.initLetterList();
        this.initEmptyView();
        this.initContent();
        this.initLoadingView();
        this.initSelectAll();
        this.initGoButton();
        this.registerChangeReceiver();
        // Lets this fragment receive PageInfo2 events in onEventMainThread; onDestroyView
        // unregisters it from the default EventBus.
        EventBusKeys.register(this.getContext().getClassLoader(), MusicCloudLocalUploadFragment.class.getName(), this);
    }

    /**
     * Inflated without a parent because showOverlay adds it straight to the window manager. It
     * starts hidden (8 is View.GONE).
     */
    private void createOverlay() {
        this.overlayView = (TextView)LayoutInflater.from(this.getContext()).inflate(R.layout.overlay_view, (ViewGroup)null);
        this.overlayView.setVisibility(8);
    }

    /**
     * Attaches the letter overlay as a separate window, centred on screen.
     */
    private void showOverlay() {
        try {
            // By position, the arguments are width, height (-2 is wrap content for both), window
            // type, window flags and pixel format.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-2, -2, 2, 24, -3);
            lp.gravity = Gravity.CENTER;
            if(this.windowManager == null) {
                this.windowManager = (WindowManager)this.getContext().getSystemService("window");
            }

            this.windowManager.addView(this.overlayView, lp);
            this.overlayShown = true;
        } catch (Exception e) {
            DebugLog.logException(e);
            this.overlayView = null;
            this.overlayShown = false;
        }

    }

    /**
     * Hides the overlay and detaches it from the window. It is safe to call when nothing is
     * showing, as onPause and the overlay handler do.
     */
    private void hideOverlay() {
        if(this.windowManager == null) {
            this.windowManager = (WindowManager)this.getContext().getSystemService("window");
        }

        if(this.overlayView != null) {
            this.overlayView.setVisibility(8);
            // Removes the view only if it is attached; otherwise removeViewImmediate would be
            // given a view the window manager does not hold.
            if(this.overlayView.getParent() != null) {
                this.windowManager.removeViewImmediate(this.overlayView);
            }
        }

        this.overlayShown = false;
    }

    /**
     * Registers the audio-change receiver through the local broadcast helper; onDestroyView
     * unregisters it.
     */
    private void registerChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        BroadcastUtils.registerLocal(this.localAudioChangeReceiver, filter);
    }

    private List<LocalMusic> loadLocalMusic() {
        return LocalMusicUtils.getLocalMusicList();
    }

    /**
     * Restores the pending-clear flag from saved state and sets fragment to this fragment before
     * any upload can use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            this.needClearData = savedInstanceState.getBoolean(clearDataKey, false);
        }

        this.fragment = this;
    }

    /**
     * Sets up the title bar, the views and the first load in a fixed order: arguments, then
     * delegates, then title, then views, then data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initArguments();
        this.enableTitleDelegate();
        this.initDelegates();
        this.getTitleDelegate().setSearchVisible(false);
        this.getTitleDelegate().setTitle("选择歌曲上传");
        this.subTitleView = (TextView)this.findViewById(R.id.common_title_bar_text_sub);
        this.selectAllText = (TextView)this.findViewById(R.id.tv_select_all);
        // Tapping the title several times scrolls the list back to the first row.
        this.getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View hitTab) {
                if(MusicCloudLocalUploadFragment.this.listView != null) {
                    MusicCloudLocalUploadFragment.this.listView.setSelection(0);
                }

            }
        });
        // The views must exist before loadData, because loadData toggles the loading, empty and
        // content views right away.
        this.initViews();
        this.loadData(false);
    }

    /**
     * The hint starts hidden; applyData shows it when any song is missing or has an encrypted
     * extension.
     */
    private void initHeadHint() {
        this.headHintLayout = this.findViewById(R.id.music_cloud_local_upload_head_hint_layout);
        this.headHintLayout.setVisibility(8);
        this.headHintTextView = (TextView)this.headHintLayout.findViewById(R.id.list_head_tip_txt_view);
        this.headHintTextView.setText(this.headHintText);
        this.headHintDivider = this.headHintLayout.findViewById(R.id.list_head_tip_divider);
    }

    /**
     * Null check covers calls made before initHeadHint has run.
     */
    private void hideHeadHint() {
        if(this.headHintLayout != null) {
            headHintLayout.setVisibility(8);
        }
    }

    private void hideHeadHintLayout() {
        if(this.headHintLayout != null) {
            this.headHintLayout.setVisibility(8);
        }
    }

    /**
     * Requires that arguments were set on the fragment, since getArguments is read with no null
     * check.
     */
    private void initArguments() {
        this.sortType = SettingPreferences.getInstance().getLocalAudioSortType();
        Bundle arguments = this.getArguments();
        this.autoSelectAll = arguments.getBoolean(selectAllKey, false);
        // Created here, before the letter sidebar can be touched, because delayHideOverlay posts
        // to this handler.
        this.overlayHandler = new OverlayHandler(this);
        this.headHintText = "VIP歌曲和文件不存在的歌曲暂不支持上传云盘";
    }

    /**
     * isRefresh is false only for the first load from onViewCreated. Reloads from the receiver,
     * PageInfo2 events and clearSelectData pass true.
     */
    private void loadData(boolean isRefresh) {
        if (LocalMusicManager.localMusicList.getList() != null && !LocalMusicManager.localMusicList.getList().isEmpty()) {
            // A refresh keeps the current view on screen rather than flashing the loading view.
            if(!isRefresh) {
                this.showContentLoading(true);
            }

            this.fetchMusic(isRefresh);
        } else {
            // An empty shared library shows the empty view. Only the first load also asks for
            // storage permission, so refreshes never raise the permission prompt again.
            this.showEmptyView(true);
            if(!isRefresh) {
                LocalMusicUtils.requestStoragePermission(this.getActivity(), new PermissionCallback() {
                    @Override
                    public void onDenied() {
                        if(KGPermission.hasAlwaysDeniedPermission(MusicCloudLocalUploadFragment.this.getActivity(), CameraUtils.STORAGE_PERMISSIONS)) {
                            PermissionHandler.showCameraPermissionDialog(MusicCloudLocalUploadFragment.this.getActivity(), MusicCloudLocalUploadFragment.this.getActivity().getResources().getString(R.string.permission_storage_deny_for_disk_music));
                        } else {
                            ToastUtils.show(MusicCloudLocalUploadFragment.this.getActivity(), "无存储权限");
                        }

                    }

                    @Override
                    public void onCanceled() {
                        ToastUtils.show(MusicCloudLocalUploadFragment.this.getActivity(), "无存储权限");
                    }

                    // With permission granted, a scan is started unless one is already running, in
                    // which case only a toast is shown.
                    @Override
                    public void onGranted() {
                        if(ScanUtil.getInstance(MusicCloudLocalUploadFragment.this.getApplicationContext()).isScanActive()) {
                            MusicCloudLocalUploadFragment.this.showToast(MusicCloudLocalUploadFragment.this.getString(R.string.scaning_local_music_cancel_tips));
                        } else {
                            MusicCloudLocalUploadFragment.this.startScanActivity();
                        }

                    }
                }, true);
            }
        }
    }

    /**
     * Starts the scan screen with the filter setting from preferences and the current
     * elapsed-realtime clock as its start time.
     */
    private void startScanActivity() {
        long startTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(this.getContext(), ScanFragment.class);
        intent.putExtra("use_filter", SettingPreferences.getInstance().isFilterTime());
        intent.putExtra("key_scan_type", 0);
        intent.putExtra("from_type", 1);
        intent.putExtra("startTime", startTime);
        intent.putExtra("key_can_jump_local_page", false);
        this.startActivity(intent);
    }

    /**
     * Records the indexes of missing files and of files with an encrypted extension, and sets the
     * matching has* flags. Null entries are skipped.
     */
    private void classifyMusic(List<LocalMusic> sourceList, SelectionState state) {
        for(int index = 0; index < sourceList.size(); ++index) {
            LocalMusic localMusic = sourceList.get(index);
            if(localMusic != null) {
                // The else-if means a missing file is never also marked invalid, so the two lists
                // do not overlap.
                if(!localMusic.isFileExist()) {
                    state.hasMissing = true;
                    state.missingIndexes.add(Integer.valueOf(index));
                } else if(FileTypeUtils.hasEncryptedExtension(localMusic.getFilePath())) {
                    state.hasInvalid = true;
                    state.invalidIndexes.add(Integer.valueOf(index));
                }
            }
        }

    }

    /**
     * Marks songs whose extension MusicCloudManager does not support. Indexes already marked
     * invalid are left out, so a song is not counted under both labels.
     */
    private void markNotUploadable(List<LocalMusic> sourceList, SelectionState state) {
        for(int index = 0; index < sourceList.size(); ++index) {
            LocalMusic localMusic = sourceList.get(index);
            if(localMusic != null && !MusicCloudManager.isSupportedFormat(localMusic.getKgFile().getExtName()) && !state.invalidIndexes.contains(Integer.valueOf(index))) {
                state.notUploadableIndexes.add(Integer.valueOf(index));
            }
        }

    }

    /**
     * Records songs over the size limit, in oversizeIndexes. Songs already marked not uploadable
     * or invalid are skipped, and so are entries with no KG file.
     */
    private void markOversize(List<LocalMusic> sourceList, SelectionState state) {
        for(int index = 0; index < sourceList.size(); ++index) {
            LocalMusic localMusic = sourceList.get(index);
            if(localMusic != null && localMusic.getKgFile() != null && MusicCloudManager.isOverMaxFileSize(localMusic.getKgFile().getFileSize()) && !state.notUploadableIndexes.contains(Integer.valueOf(index)) && !state.invalidIndexes.contains(Integer.valueOf(index))) {
                state.oversizeIndexes.add(Integer.valueOf(index));
            }
        }

    }

    /**
     * Must run after disabledIndexes holds the collectSelectable result, because it excludes those
     * indexes as well as missing and invalid ones. Its list becomes cloudIndexes, which applyData
     * passes to setUploadedPositions.
     */
    private List<Integer> collectUploadable(List<LocalMusic> sourceList, SelectionState state) {
        ArrayList uploadable = new ArrayList();

        for(int index = 0; index < sourceList.size(); ++index) {
            LocalMusic localMusic = sourceList.get(index);
            if(MusicCloudManager.getInstance().isLocalMusicInCloud(localMusic) && !state.disabledIndexes.contains(Integer.valueOf(index)) && !state.invalidIndexes.contains(Integer.valueOf(index)) && !state.missingIndexes.contains(Integer.valueOf(index))) {
                uploadable.add(Integer.valueOf(index));
            }
        }

        return uploadable;
    }

    /**
     * Keeps indexes that are neither missing nor invalid and that MusicCloudManager reports as
     * uploaded locally. The result is stored in disabledIndexes and passed to the adapter as
     * uploading positions.
     */
    private List<Integer> collectSelectable(List<LocalMusic> sourceList, SelectionState state) {
        ArrayList selectable = new ArrayList();

        for(int index = 0; index < sourceList.size(); ++index) {
            LocalMusic localMusic = sourceList.get(index);
            // When a has* flag is false, its list is empty anyway, so the flag only skips a
            // pointless contains lookup.
            if((!state.hasMissing || !state.missingIndexes.contains(Integer.valueOf(index))) && (!state.hasInvalid || !state.invalidIndexes.contains(Integer.valueOf(index))) && MusicCloudManager.getInstance().isUploadedLocal(localMusic)) {
                selectable.add(Integer.valueOf(index));
            }
        }

        return selectable;
    }

    // Ids of songs already in the cloud whose local copy differs and needs a confirmation first
    private List<Long> collectIds(List<LocalMusic> sourceList) {
        ArrayList ids = new ArrayList();

        for(int index = 0; index < sourceList.size(); ++index) {
            LocalMusic localMusic = sourceList.get(index);
            if(MusicCloudManager.getInstance().isCloudMusicWithoutSync((KGMusic) localMusic) && !MusicCloudManager.getInstance().checkLocalMusicInCloud(localMusic, false)) {
                ids.add(Long.valueOf(localMusic.getAudioId()));
            }
        }

        return ids;
    }

    /**
     * Loads on Schedulers.io and delivers on the main thread. The subscription is added to the
     * shared RequestManager so that onDestroyView can cancel it.
     */
    private void fetchMusic(boolean isRefresh) {
        Subscription subscription = Observable.just(Boolean.valueOf(isRefresh)).map(new Func1() {
            @Override
            public Object call(Object input) {
                return loadMusic((Boolean) input);
            }

            public List<LocalMusic> loadMusic(Boolean isRefresh) {
                // A refresh works on a copy of the current list when one exists, so
                // removeDuplicates never changes the field that is on screen. With no current list
                // it loads from LocalMusicUtils.
                if (isRefresh) {
                    return MusicCloudLocalUploadFragment.this.localMusicList != null && !MusicCloudLocalUploadFragment.this.localMusicList.isEmpty()
                            ? new ArrayList<>(MusicCloudLocalUploadFragment.this.localMusicList) : MusicCloudLocalUploadFragment.this.loadLocalMusic();
                }
                return MusicCloudLocalUploadFragment.this.loadLocalMusic();
            }
        }).map(new Func1() {
            @Override
            public Object call(Object input) {
                return buildSelection((List<LocalMusic>) input);
            }

            // Every index list starts empty before the passes run, so the contains checks in later
            // passes never meet a null list.
            public SelectionState buildSelection(List<LocalMusic> sourceList) {
                // Duplicates are removed first, so that every index computed afterwards points
                // into the same list the adapter receives.
                MusicCloudLocalUploadFragment.this.removeDuplicates(sourceList);
                SelectionState state = new SelectionState();
                state.missingIndexes = new ArrayList<>();
                state.invalidIndexes = new ArrayList<>();
                state.disabledIndexes = new ArrayList<>();
                state.cloudIndexes = new ArrayList<>();
                state.notUploadableIndexes = new ArrayList<>();
                state.oversizeIndexes = new ArrayList<>();
                MusicCloudLocalUploadFragment.this.classifyMusic(sourceList, state);
                MusicCloudLocalUploadFragment.this.markNotUploadable(sourceList, state);
                // markOversize reads notUploadableIndexes and invalidIndexes, so it has to come
                // after classifyMusic and markNotUploadable.
                MusicCloudLocalUploadFragment.this.markOversize(sourceList, state);
                // This replaces the empty disabledIndexes list, and collectUploadable on the next
                // line depends on it already being filled.
                state.disabledIndexes = MusicCloudLocalUploadFragment.this.collectSelectable(sourceList, state);
                state.cloudIndexes = MusicCloudLocalUploadFragment.this.collectUploadable(sourceList, state);
                state.musicList = sourceList;
                return state;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object input) {
                apply((SelectionState) input);
            }

            // An empty or null result shows the empty view and keeps the previous localMusicList.
            public void apply(SelectionState state) {
                if (state.musicList != null && !state.musicList.isEmpty()) {
                    MusicCloudLocalUploadFragment.this.localMusicList = state.musicList;
                    MusicCloudLocalUploadFragment.this.applyData(state);
                    MusicCloudLocalUploadFragment.this.showContentView(true);
                } else {
                    MusicCloudLocalUploadFragment.this.showEmptyView(true);
                }
            }
        });
        this.getLoader().add(subscription);
    }

    /**
     * Keeps the first song for each id from LocalMusicUtils.getLocalMusicId and removes later ones
     * in place through the iterator. For example, ids 5, 7, 5 become 5, 7. Null entries are kept.
     */
    private void removeDuplicates(List<LocalMusic> sourceList) {
        if (sourceList == null || sourceList.isEmpty()) {
            return;
        }
        Map seenMap = new HashMap();
        ListIterator<LocalMusic> iterator = sourceList.listIterator();

        while(iterator.hasNext()) {
            LocalMusic localMusic = (LocalMusic)iterator.next();
            if(localMusic != null) {
                long musicId = LocalMusicUtils.getLocalMusicId(localMusic);
                if(seenMap.containsKey(Long.valueOf(musicId))) {
                    iterator.remove();
                } else {
                    seenMap.put(Long.valueOf(musicId), localMusic);
                }
            }
        }

    }

    /**
     * Pushes the song list and every position list to the adapter, and shows the song count in the
     * subtitle. It then refreshes the rows, the head hint and the selection footer.
     */
    private void applyData(SelectionState state) {
        this.adapter.setSongs(state.musicList);
        MusicCloudUtils.setSubtitleVisibility(this.getTitleDelegate().getTitleTextView(), this.subTitleView, 0);
        MusicCloudUtils.setTitleAndSubtitle(this.getTitleDelegate().getTitleTextView(), this.subTitleView, String.format(this.getString(R.string.kg_musiccloud_local_update_count), new Object[]{Integer.valueOf(state.musicList.size())}));
        this.adapter.setUploadedPositions(state.cloudIndexes);
        this.adapter.setUploadingPositions(state.disabledIndexes);
        this.adapter.setMissingPositions(state.missingIndexes);
        this.adapter.setUnsupportedPositions(state.notUploadableIndexes);
        this.adapter.setOversizePositions(state.oversizeIndexes);
        this.adapter.setVprPositions(state.invalidIndexes);
        // Select-all is applied once, after the position lists are set, so the adapter can tell
        // which rows are selectable.
        if(this.autoSelectAll) {
            this.autoSelectAll = false;
            this.adapter.toggleSelectAll();
        }

        this.adapter.notifyDataSetChanged();
        // The hint shows only when at least one song is missing or has an encrypted extension.
        if(!state.hasInvalid && !state.hasMissing) {
            this.hideHeadHintLayout();
        } else {
            this.headHintLayout.setVisibility(View.VISIBLE);
        }

        this.updateSelectionUi();
        // Called at the end of every data apply. It does nothing here, but subclasses can override
        // it.
        this.onLetterTouchEnd();
    }

    /**
     * Reloads without the loading view or a permission request, reusing the current list when
     * there is one.
     */
    private void reloadData() {
        this.loadData(true);
    }

    /**
     * The adapter decides which rows toggle; this method only redraws the list and the footer
     * afterwards.
     */
    private void toggleSelectAll() {
        this.adapter.toggleSelectAll();
        this.adapter.notifyDataSetChanged();
        this.updateSelectionUi();
    }

    /**
     * Returns true on any connection that is not Wi-Fi, mobile data included.
     */
    private boolean isNetworkUnavailable() {
        return !NetworkUtils.isWifi(this.getContext());
    }

    /**
     * Replaces any open choice dialog. The choice is saved to settings, and choice 1 is the only
     * value that uploads with allowCellular set to true.
     */
    private void showUploadDialog(final List<LocalMusic> upload, final int type) {
        if(this.cloudDialog != null) {
            this.cloudDialog.dismiss();
            this.cloudDialog = null;
        }

        this.cloudDialog = new UploadSelectDialog(this.getContext(), new UploadSelectDialog.OnUploadSelectListener() {
            @Override
            public void onSelect(int selected) {
                CommonSettingPrefs.getInstance().setMusicUploadDiskOption(selected);
                MusicCloudLocalUploadFragment.this.uploadMusic(upload, type, selected == 1);
                MusicCloudLocalUploadFragment.this.cloudDialog.dismiss();
            }
        });
        this.cloudDialog.show();
    }

    /**
     * Stops at once if checkNetworkAndLogin fails. Otherwise it picks an upload type from the
     * selection and then chooses a path by connection.
     */
    private void onGoToCloudClick() {
        if(!LocalMusicCloudManager.getInstance().checkNetworkAndLogin(this)) {
            return;
        }
        List<LocalMusic> upload = this.adapter.getSelectedSongs();
        final int type;
        // Type is 3 when every row is selected, 2 when more than one song is selected, and 1
        // otherwise. For example, 4 of 10 songs gives 2, and 1 of 1 gives 3.
        if(this.adapter.isAllSelected()) {
            type = 3;
        } else if(upload.size() > 1) {
            type = 2;
        } else {
            type = 1;
        }

        // Off Wi-Fi, users who have not limited uploads to Wi-Fi are asked first. Users who have
        // are shown a tip, and the upload goes ahead with allowCellular false.
        if(this.isNetworkUnavailable()) {
            if(!AudioSettingsPreferences.getInstance().isAutoUploadOnlyWifi()) {
                this.showUploadDialog(upload, type);
            } else{
                com.zaltatro.fanxing.util.FxToast.showToast(this.getContext(), this.getContext().getResources().getString(R.string.viper_auto_upload_only_wifi_tips));
                this.uploadMusic(upload, type, false);
            }
        } else {
            this.uploadMusic(upload, type, true);
        }

    }

    /**
     * Works on a copy of the selection. If any songs need a duplicate confirmation, the dialog
     * path runs and uploads whatever the user confirms; otherwise the direct checks run.
     */
    private void uploadMusic(final List<LocalMusic> localMusicList, final int type, boolean allowCellular) {
        // Built from the caller's list before any dialog, so the same selection object is passed
        // to upload on either path.
        final SongSelection uploadSelection = SongSelection.createMulti(2, 3, type, localMusicList, this.getSourcePath());
        final List<LocalMusic> mUploadSelect = new ArrayList<>(localMusicList);
        List<Long> checkMusicIds = this.collectIds(mUploadSelect);
        if(checkMusicIds != null && !checkMusicIds.isEmpty()) {
            LocalMusicCloudManager.getInstance().showDuplicateDialog(this.getContext(), mUploadSelect, checkMusicIds, new LocalMusicCloudManager.UploadConfirmListener() {
                @Override
                public void onConfirmed(List<LocalMusic> selectedSongs, int count) {
                    // The confirmed songs are checked for remaining storage first and then for
                    // network and login. A failed login check returns without uploading.
                    if(LocalMusicCloudManager.getInstance().checkOverRemainStorage(selectedSongs)) {
                        if(UserVipHelper.isVip6()) {
                            MusicCloudLocalUploadFragment.this.showToast("可用容量已满");
                        } else {
                            CloudCapacityHelper.getInstance().showCapacityTip(MusicCloudLocalUploadFragment.this.fragment, 2);
                        }

                    } else if(!LocalMusicCloudManager.getInstance().checkNetworkAndLogin(MusicCloudLocalUploadFragment.this)) {
                    } else {
                        MusicCloudLocalUploadFragment.this.needClearData = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("key_add_to_list_hint", "已添加到上传队列");
                        LocalMusicCloudManager.getInstance().upload(selectedSongs, uploadSelection, null);
                        MusicCloudLocalUploadFragment.this.replaceFragment(MusicCloudUploadingMainFragment.class, bundle);
                    }
                }
            });
        } else {
            // Too little remaining storage shows a toast for isVip6 users and a capacity tip for
            // everyone else, then stops.
            if(LocalMusicCloudManager.getInstance().checkOverRemainStorage(mUploadSelect)) {
                if(UserVipHelper.isVip6()) {
                    this.showToast("可用容量已满");
                } else {
                    CloudCapacityHelper.getInstance().showCapacityTip(this.fragment, 2);
                }
                return;
            }

            if(!LocalMusicCloudManager.getInstance().checkNetworkAndLogin(this.fragment)) {
                return;
            }

            // In young mode, any restricted song blocks the whole upload. The tip wording depends
            // on count: a single-song selection gets one message; with 3 songs, 3 restricted gives
            // the all-songs message and 1 restricted gives the partial one.
            if(YoungModeManager.isYoungModeActive()) {
                int restrictedCount = MusicCloudUtils.countValidTransParams(mUploadSelect, true);
                if (restrictedCount > 0) {
                    String hintText = mUploadSelect.size() > 1 ? (restrictedCount == mUploadSelect.size() ? "青少年模式下，这批内容无法上传至云盘" : "青少年模式下，部分内容无法上传至云盘") : "青少年模式下，该内容无法上传至云盘";
                    DisplayUtils.showTips(this.fragment.getContext(), hintText, null, true);
                    return;
                }
            }
            // Queues the upload and replaces this page with the uploading page. needClearData is
            // set so that this page clears its selection and reloads on its next fragment pause.
            this.needClearData = true;
            Bundle argument = new Bundle();
            argument.putString("key_add_to_list_hint", "已添加到上传队列");
            LocalMusicCloudManager.getInstance().upload(mUploadSelect, uploadSelection, null);
            this.replaceFragment(MusicCloudUploadingMainFragment.class, argument);
        }
    }

    /**
     * Zero disables the button; any other value enables it.
     */
    private void setGoButtonEnabled(int enabled) {
        if(enabled == 0) {
            this.goToCloudButton.setEnabled(false);
        } else {
            this.goToCloudButton.setEnabled(true);
        }

    }

    /**
     * Recomputes the footer from the adapter's position lists: selected count against total,
     * selected size against remaining cloud space, the select-all checkbox state, and the upload
     * button.
     */
    private void updateSelectionUi() {
        int totalCount = this.adapter.getCount();
        int selectedCount = this.adapter.getSelectedPositions().size();
        int oversizeCount = this.adapter.getOversizePositions().size();
        int uploadingCount = this.adapter.getUploadingPositions().size();
        int missingCount = this.adapter.getMissingPositions().size();
        int unsupportedCount = this.adapter.getUnsupportedPositions().size();
        int supportedCount = this.adapter.getUploadedPositions().size();
        int vprCount = this.adapter.getVprPositions().size();
        List<Integer> selectedPositions = this.adapter.getSelectedPositions();
        List<Integer> oversizePositions = this.adapter.getOversizePositions();
        List<Integer> uploadingPositions = this.adapter.getUploadingPositions();
        int i;
        if(!oversizePositions.isEmpty()) {
            for(i = 0; i < selectedPositions.size(); ++i) {
                if(oversizePositions.contains((selectedPositions).get(i))) {
                    --oversizeCount;
                }
            }
        }

        if(!uploadingPositions.isEmpty()) {
            for(i = 0; i < selectedPositions.size(); ++i) {
                if(uploadingPositions.contains((selectedPositions).get(i))) {
                    --uploadingCount;
                }
            }
        }

        // Adds up the file sizes of the selected rows; this total is compared with the remaining
        // space further down.
        long selectSize = 0L;
        Iterator<Integer> iterator = selectedPositions.iterator();
        while (iterator.hasNext()) {
            int index = iterator.next().intValue();
            LocalMusic localMusic = (LocalMusic)this.adapter.getItem(index);
            if(localMusic != null) {
                selectSize += localMusic.getKgFile().getFileSize();
            }
        }

        // When the number of distinct unavailable rows equals the number of rows, select-all is
        // made unclickable and unchecked.
        Set<Integer> unavailable = new HashSet<>();
        unavailable.addAll(oversizePositions);
        unavailable.addAll(uploadingPositions);
        // Oversize and uploading rows stop counting once selected, but missing, unsupported,
        // uploaded and invalid rows are added after this removal and always count. For example,
        // with 5 rows, oversize {1}, uploading {2}, selected {2} and missing {4}, the set is {1,
        // 4}, so its size of 2 is below 5 and select-all stays clickable.
        unavailable.removeAll(selectedPositions);
        unavailable.addAll(this.adapter.getMissingPositions());
        unavailable.addAll(this.adapter.getUnsupportedPositions());
        unavailable.addAll(this.adapter.getUploadedPositions());
        unavailable.addAll(this.adapter.getVprPositions());
        int unavailableCount = unavailable.size();
        String selectNum = selectedCount == 0 ? "已选" + selectedCount + "首" : "已选" + selectedCount + "首共";
        String selectText = MusicCloudUtils.formatSize(selectSize) + "/";
        // Reads as the selected size, a slash, then the remaining cloud space, after a
        // one-character prefix.
        String totalText = "共" + selectText + MusicCloudUtils.formatSize(MusicCloudManager.getInstance().getRemainingSpace());
        String allSelectNum = "全选 (" + selectedCount + "/" + this.adapter.getCount() + "首)";
        SpannableStringBuilder allSelectText = new SpannableStringBuilder();
        allSelectText.append(allSelectNum);
        // Colours the label from its third character to the end, so only the first two characters
        // keep the default colour.
        allSelectText.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)), 2, allSelectNum.length(), 34);
        this.selectAllText.setText(allSelectText);
        // When the selected size exceeds the remaining cloud space, the span is placed over the
        // selected-size text and its trailing slash and coloured red.
        if(selectSize <= MusicCloudManager.getInstance().getRemainingSpace()) {
            this.selectedNumText.setText(totalText);
        } else {
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(totalText);
            // Because totalText begins with one prefix character followed by selectText, the match
            // normally starts at offset 1.
            int offset = totalText.lastIndexOf(selectText);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#E9443E")), offset, selectText.length() + offset, 34);
            this.selectedNumText.setText(style);
        }

        if(unavailableCount == totalCount) {
            if(DebugLog.debugEnabled) {
                DebugLog.log("MusicCloudLocalUploadFragment", "mAllSelectBtnContainer.setEnabled(false)");
            }

            this.selectAllContainer.setClickable(false);
            this.selectAllCheckbox.setIsNotCheck(true);
            this.selectAllCheckbox.setChecked(false);
        } else {
            if(DebugLog.debugEnabled) {
                DebugLog.log("MusicCloudLocalUploadFragment", "mAllSelectBtnContainer.setEnabled(true)");
            }

            this.selectAllContainer.setClickable(true);
            this.selectAllCheckbox.setIsNotCheck(false);
            // The checkbox follows the adapter's all-selected state whenever select-all is
            // clickable.
            if(this.adapter.isAllSelected()) {
                this.selectAllCheckbox.setChecked(true);
            } else {
                this.selectAllCheckbox.setChecked(false);
            }
        }

        // The upload button is enabled only while at least one song is selected.
        if(selectedCount == 0) {
            this.setGoButtonEnabled(0);
        } else {
            this.setGoButtonEnabled(1);
        }

    }

    /**
     * Called with true, it shows only the loading view; false would flip all three views.
     */
    private void showContentLoading(boolean isRefresh) {
        this.loadingView.setVisibility(isRefresh?View.VISIBLE:View.GONE);
        this.contentView.setVisibility(isRefresh?View.GONE:View.VISIBLE);
        this.emptyView.setVisibility(isRefresh?View.GONE:View.VISIBLE);
    }

    /**
     * Called with true, it shows only the empty view and hides the subtitle; false flips each
     * view.
     */
    private void showEmptyView(boolean isRefresh) {
        this.emptyView.setVisibility(isRefresh?View.VISIBLE:View.GONE);
        this.contentView.setVisibility(isRefresh?View.GONE:View.VISIBLE);
        this.loadingView.setVisibility(isRefresh?View.GONE:View.VISIBLE);
        MusicCloudUtils.setSubtitleVisibility(this.getTitleDelegate().getTitleTextView(), this.subTitleView, isRefresh?View.GONE:View.VISIBLE);
    }

    /**
     * Called with true, it shows the content view and the subtitle and hides the other two views.
     */
    private void showContentView(boolean isRefresh) {
        this.emptyView.setVisibility(isRefresh?View.GONE:View.VISIBLE);
        this.contentView.setVisibility(isRefresh?View.VISIBLE:View.GONE);
        this.loadingView.setVisibility(isRefresh?View.GONE:View.VISIBLE);
        MusicCloudUtils.setSubtitleVisibility(this.getTitleDelegate().getTitleTextView(), this.subTitleView, isRefresh?View.VISIBLE:View.GONE);
    }

    /**
     * Hides the title tip view, adds the footer, creates the adapter and head hint, and routes row
     * taps to toggleItem.
     */
    private void initListView() {
        this.findViewById(R.id.music_cloud_title_tip_view).setVisibility(8);
        this.listView = (ListView)this.findViewById(R.id.music_cloud_local_list);
        this.footerView = this.getContext().getLayoutInflater().inflate(R.layout.musiccloud_local_list_foot, (ViewGroup)null);
        // The footer is added before setAdapter, which older ListView versions require.
        this.listView.addFooterView(this.footerView);
        this.adapter = new MusicCloudLocalAdapter(this.getContext());
        this.initHeadHint();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows. Subtracting the header count gives the
                // adapter index, and taps on headers, which come out negative, are ignored.
                int skipPosition = position - MusicCloudLocalUploadFragment.this.listView.getHeaderViewsCount();
                if(skipPosition >= 0) {
                    MusicCloudLocalUploadFragment.this.toggleItem(skipPosition);
                }

            }
        });
    }

    /**
     * Rows the adapter does not consider selectable are ignored, so the footer only changes when
     * the selection really changes.
     */
    private void toggleItem(int position) {
        if(!this.adapter.isSelectable(position)) {
            return;
        }

        this.adapter.toggleSelection(position);
        this.adapter.notifyDataSetChanged();
        this.updateSelectionUi();
    }

    /**
     * Must run after initListView, since it attaches a scroll listener to listView and
     * setLetterMode changes the adapter.
     */
    private void initLetterList() {
        this.letterListView = (LetterListView)this.findViewById(R.id.music_cloud_local_letter_list);
        this.letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
        this.letterListView.setOnLetterChangeListener(new LetterListView.OnLetterChangeListener() {
            @Override
            public boolean canSelectLetter(String letter) {
                return MusicCloudLocalUploadFragment.this.letterIndexMap.containsKey(letter);
            }
        });
        this.listView.setOnScrollListener(new ListScrollListener2());
        if(this.sortType == 3 || this.sortType == 1) {
            // In letter mode, the letter-to-row map comes from the shared local library.
            this.letterIndexMap = LocalMusicManager.localMusicList.getLetterPositions();
            this.setLetterMode(true);
        } else {
            this.setLetterMode(false);
        }

    }

    /**
     * Letter mode hides the list's own scroll bar in favour of the sidebar and switches the
     * adapter layout. Nothing changes if the sidebar view is missing.
     */
    protected void setLetterMode(boolean isLetter) {
        if(this.letterListView != null) {
            this.listView.setVerticalScrollBarEnabled(!isLetter);
            this.letterModeEnabled = isLetter;
            this.adapter.setAlternateLayout(isLetter);
        }

    }

    /**
     * Tapping the select-all container goes through onClick to toggleSelectAll.
     */
    private void initSelectAll() {
        this.selectAllCheckbox = (SkinCustomCheckbox)this.findViewById(R.id.music_cloud_local_select_total_all_select);
        this.selectAllContainer = this.findViewById(R.id.music_cloud_local_select_total_all_select_container);
        this.selectedNumText = (TextView)this.findViewById(R.id.music_cloud_local_select_total_num);
        this.selectAllContainer.setOnClickListener(this);
    }

    private void initGoButton() {
        this.goToCloudButton = (KGCommonButton)this.findViewById(R.id.music_cloud_go_to_cloud_btn);
        this.goToCloudButton.setOnClickListener(this);
    }

    private void initContent() {
        this.contentView = this.findViewById(R.id.music_cloud_local_upload_content);
        this.contentView.setVisibility(View.VISIBLE);
    }

    private void initEmptyView() {
        this.emptyView = this.findViewById(R.id.music_cloud_local_empty);
        this.emptyView.setVisibility(View.GONE);
    }

    private void initLoadingView() {
        this.loadingView = this.findViewById(R.id.music_cloud_local_loading);
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Creates and attaches the overlay when needed. If attaching fails, overlayView is left null
     * and the letter is not shown this time.
     */
    public void showOverlayText(String letter) {
        if(this.overlayView == null) {
            this.createOverlay();
        }

        if(!this.overlayShown) {
            this.showOverlay();
        }

        if(this.overlayView != null) {
            this.overlayView.setText(letter);
            this.overlayView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each touch removes the pending hide and posts a new one, so the overlay hides one second
     * after the last letter change.
     */
    public void delayHideOverlay() {
        this.overlayHandler.removeMessages(1);
        this.overlayHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    /**
     * The upload button logs a trace event before starting the upload flow; the select-all
     * container toggles select-all.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.music_cloud_go_to_cloud_btn) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getContext(), EasyTraceEvent.EVENT_20254).setSvar1("首页按钮"));
            this.onGoToCloudClick();
        } else if(id == R.id.music_cloud_local_select_total_all_select_container) {
            this.toggleSelectAll();
        }

    }

    /**
     * Undoes the receiver and EventBus registrations made in initViews, and cancels pending loads
     * if a loader was ever created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(this.localAudioChangeReceiver);
        EventBus.getDefault().unregister(this);
        if(this.loader != null) {
            this.loader.cancelAll();
        }

    }

    /**
     * Callers must check containsKey first, because a missing letter would unbox null. Header rows
     * are added back to get a ListView position.
     */
    private int getLetterPosition(String letter) {
        return this.letterIndexMap.get(letter).intValue() + this.listView.getHeaderViewsCount();
    }

    /**
     * Takes the RequestManager singleton the first time it is needed, so onDestroyView cancels
     * only when a load was started.
     */
    private RequestManager getLoader() {
        if(this.loader == null) {
            this.loader = RequestManager.getInstance();
        }

        return this.loader;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Detaches the overlay window so that it does not stay on screen once the page is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.hideOverlay();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Runs on the main thread for each PageInfo2 event. Events that arrive before the adapter
     * exists are ignored.
     */
    public void onEventMainThread(PageInfo2 pageInfo2) {
        if(this.adapter == null) {
            return;
        }
        this.reloadData();
    }

    /**
     * Consumes needClearData once: it clears the flag and then clears the selection and reloads.
     */
    @Override
    public void onFragmentPause() {
        if (this.needClearData) {
            if (DebugLog.debugEnabled) {
                DebugLog.log("MusicCloudLocalUploadFragment", "onFragmentRestart clearSelectData");
            }
            this.needClearData = false;
            this.clearSelectData();
        }
    }

    /**
     * Saves the pending-clear flag so that a recreated fragment still clears after an upload.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(clearDataKey, this.needClearData);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the selection before reloading, so the rebuilt list starts with nothing selected.
     */
    private void clearSelectData() {
        if(this.adapter != null) {
            this.adapter.clearSelection();
            this.reloadData();
        }

    }

    /**
     * Rebinds the rows so that they pick up the new skin colours.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Does nothing here; ListScrollListener2 forwards scroll-state changes to it.
     */
    private void onScrollStateHook(AbsListView view, int scrollState) {
    }
    private void onScrollHook(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void onScrollPositionHook(int scrollY) {
    }

    /**
     * Called at the end of applyData. Empty here; being protected, it can be overridden.
     */
    protected void onLetterTouchEnd() {
    }

    /**
     * Carries the loaded list and its index lists from the IO thread to the main thread. Every
     * index points into musicList after duplicates are removed. cloudIndexes and disabledIndexes
     * become the adapter's uploaded and uploading positions.
     */
    class SelectionState {
        List<LocalMusic> musicList;
        List<Integer> missingIndexes;
        List<Integer> invalidIndexes;
        List<Integer> cloudIndexes;
        List<Integer> disabledIndexes;
        List<Integer> notUploadableIndexes;
        List<Integer> oversizeIndexes;
        boolean hasInvalid;
        boolean hasMissing;
        SelectionState() {
        }
    }

    /**
     * Keeps only a weak reference, so a pending delayed hide does not keep a destroyed fragment in
     * memory.
     */
    static class OverlayHandler extends Handler {
        private final WeakReference<MusicCloudLocalUploadFragment> fragmentRef;

        public OverlayHandler(MusicCloudLocalUploadFragment target) {
            this.fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message is dropped once the fragment is gone or no longer alive.
            MusicCloudLocalUploadFragment target = this.fragmentRef.get();
            if(target != null && target.isAlive()) {
                if(msg.what == 1) {
                    if(DebugLog.debugEnabled) {
                        DebugLog.log("MusicCloudLocalUploadFragment", "MSG_UI_MSG_HIDE_OVERLAY");
                    }

                    if(target.overlayView != null) {
                        target.overlayView.setVisibility(8);
                        target.hideOverlay();
                    }
                }

            }
        }
    }

    /**
     * Jumps the list to the touched letter and flashes that letter in the overlay.
     */
    class LetterTouchListener implements OnTouchingLetterChangedListener {
        LetterTouchListener() {
        }

        @Override
        public void onTouchingLetterChanged(String data) {
            // Map keys are looked up in lowercase, while the overlay shows uppercase. A touch on
            // "B" looks up "b" and shows "B".
            String letter = data.toLowerCase();
            if(MusicCloudLocalUploadFragment.this.letterIndexMap.containsKey(letter)) {
                MusicCloudLocalUploadFragment.this.listView.setSelection(MusicCloudLocalUploadFragment.this.getLetterPosition(letter));
                MusicCloudLocalUploadFragment.this.letterListView.selectLetter(letter);
            }

            // The overlay shows even when the letter has no rows, although the list does not move
            // in that case.
            MusicCloudLocalUploadFragment.this.showOverlayText(letter.toUpperCase());

            MusicCloudLocalUploadFragment.this.delayHideOverlay();
        }

        @Override
        public void onTouchUp() {
        }
    }

    /**
     * Keeps the sidebar letter in step with the first visible row while letter mode is on, and
     * forwards scroll events to the hooks.
     */
    class ListScrollListener2 extends ScrollListenerAdapter {
        ListScrollListener2() {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            MusicCloudLocalUploadFragment.this.onScrollStateHook(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            MusicCloudLocalUploadFragment.this.onScrollHook(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if(MusicCloudLocalUploadFragment.this.adapter == null) {
                return;
            }

            if(MusicCloudLocalUploadFragment.this.letterModeEnabled && MusicCloudLocalUploadFragment.this.adapter.getCount() > 0) {
                String fullPyStr = null;
                // The first visible position minus the header count is clamped to 0, so header
                // rows map to the first song.
                int scrollPos = firstVisibleItem - MusicCloudLocalUploadFragment.this.listView.getHeaderViewsCount();
                scrollPos = scrollPos < 0?0:scrollPos;
                LocalMusic song = (LocalMusic)MusicCloudLocalUploadFragment.this.adapter.getItem(scrollPos);
                // This local value holds the song's pinyin type, not the fragment's sort type; a
                // letter other than "#" is used only when it is 3 or 1.
                int sortType = -1;
                if(song != null && song.getKgFile() != null) {
                    if(MusicCloudLocalUploadFragment.this.sortType == 3) {
                        fullPyStr = song.getKgFile().getSingerPinyin();
                    } else {
                        fullPyStr = song.getKgFile().getTitlePinyin();
                    }

                    sortType = song.getKgFile().getPinyinType();
                }

                // Only names whose pinyin starts with a-z get their own letter, everything else goes under "#"
                String letter = "#";
                if(!TextUtils.isEmpty(fullPyStr) && (sortType == 3 || sortType == 1)) {
                    char ch = fullPyStr.charAt(0);
                    if(ch >= 97 && ch <= 122) {
                        letter = ch + "";
                    }
                }

                // Songs with no KG file leave the local value at -1, so they neither change the
                // sidebar nor lastLetter. A letter is pushed only when it differs from the last
                // one.
                if(sortType != -1) {
                    if(!letter.equals(MusicCloudLocalUploadFragment.this.lastLetter)) {
                        MusicCloudLocalUploadFragment.this.letterListView.selectLetter(letter);
                    }

                    MusicCloudLocalUploadFragment.this.lastLetter = letter;
                }
            }

        }

        /**
         * Overload with only a scroll offset; it forwards the value to onScrollPositionHook.
         */
        @Override
        public void onScrollStateChanged(int scrollY) {
            MusicCloudLocalUploadFragment.this.onScrollPositionHook(scrollY);
        }
    }
}
