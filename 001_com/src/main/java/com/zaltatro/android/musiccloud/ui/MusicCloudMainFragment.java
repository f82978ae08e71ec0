/*
 * Drives the music cloud main list, which shows local songs that can be backed up next to songs
 * already stored in the cloud, and handles uploading, deleting, searching and linking an external
 * disk account. Data comes from MusicCloudManager through buildCloudData into a LoadResult, which
 * is built on an Rx io or computation thread and applied to the adapter on the main thread by
 * applyData. Cloud rows are then sent to the work handler as message 13 to be filled with local
 * file details, and come back to the main handler as message 24 for a redraw that waits until
 * scrolling stops. Local broadcasts and EventBus events trigger reloads, and the work handler runs
 * the external disk token and account chain of messages 17, 18 and 19. Handlers, the receiver and
 * the guide subscription are released in onDestroyView.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.a.SimpleStatReport;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate2;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicCloudManager;
import com.zaltatro.android.mymusic.playlist.CloudEncryptUtils;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.musiccloud.UploadSelection;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudRefreshEvent;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.VersionSyncTask;
import com.zaltatro.android.musiccloud.adapter.MusicCloudMainAdapter;
import com.zaltatro.android.musiccloud.api.CloudApi;
import com.zaltatro.android.musiccloud.api.CloudApiImpl;
import com.zaltatro.android.musiccloud.bean.CloudChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.android.musiccloud.bean.CloudSyncInfo;
import com.zaltatro.android.musiccloud.bean.CountHolder;
import com.zaltatro.android.musiccloud.bean.EmptyBeanU;
import com.zaltatro.android.musiccloud.bean.EmptyBeanW;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.android.musiccloud.bean.StorageChangedEvent;
import com.zaltatro.android.musiccloud.bean.StringHolder;
import com.zaltatro.android.musiccloud.util.LocalMusicDeleter;
import com.zaltatro.android.musiccloud.procotol.DeleteFilesProtocol;
import com.zaltatro.android.musiccloud.ui.dialog.CloudBackupDialog;
import com.zaltatro.android.musiccloud.ui.dialog.MusicCloudGuideDialog;
import com.zaltatro.android.musiccloud.ui.dialog.SourceSelectDialog;
import com.zaltatro.android.musiccloud.ui.dialog.UploadSelectDialog;
import com.zaltatro.android.musiccloud.ui.presenter.CloudCapacityHelper;
import com.zaltatro.android.musiccloud.ui.presenter.GroupTabLinker;
import com.zaltatro.android.musiccloud.ui.presenter.MusicCloudPresenter;
import com.zaltatro.android.musiccloud.upload.SongSelection;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.loading.LoadRequest;
import com.zaltatro.common.loading.LoadRequestBuilder;
import com.zaltatro.common.interfaces.LoadFailureView;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.util2.ToastUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudFileDao;
import com.zaltatro.framework.database.musiccloud.NetDiskUserDao;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 音乐云盘主列表：展示本地可备份歌曲和已上传云盘歌曲，并提供上传、删除、搜索和百度网盘入口。
 */
public class MusicCloudMainFragment extends DelegateFragment implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost, MusicCloudManager.SyncCallback {

    private static String TAG = MusicCloudMainFragment.class.getName();

    /**
     * Holds only the guide-dialog check started in showLoadingDialogIfNeeded; onDestroyView
     * unsubscribes it so its main-thread callback is not delivered after the view is gone.
     */
    protected rx.Subscription subscription;
    /**
     * Subtitle of the title bar, filled with a zero-used placeholder by initEmptyView and with the
     * real used/remaining text by updateSizeText.
     */
    private TextView sizeText;
    private View enlargeEntry;
    private TextView enlargeEntryText;
    /**
     * 歌曲分组布局
     */
    private MusicCloudGroupLayout groupLayout;
    /**
     * 顶部悬浮分组布局
     */
    private MusicCloudGroupLayout floatTopLayout;
    /**
     * 底部悬浮分组布局
     */
    private MusicCloudGroupLayout floatBottomLayout;
    /**
     * 适配器
     */
    private MusicCloudMainAdapter adapter;
    /**
     * 编辑模式辅助类
     */
    private MusicCloudPresenter selectionHelper;
    /**
     * 悬浮分组辅助类
     */
    private GroupTabLinker floatHelper;
    /**
     * 页面暂停是否由播放页引起
     */
    private boolean pausedByPlayer;

    /**
     * Runs on the main looper and forwards to dispatchMessage (cases 3, 9, 16, 24, 29) only while
     * the fragment is alive.
     */
    private MainHandler mainHandler;
    /**
     * Runs on getWorkLooper(); it feeds dispatchWorkMessage and also runs the external disk chain
     * 17, 18, 19 itself, so blocking database and network calls stay off the main thread.
     */
    private WorkHandler workHandler;
    /**
     * 是否有歌曲正在上传
     */
    boolean uploadingFlag = false;
    /**
     * Written on the io thread inside refreshUploadingTop and read in that chain's main-thread
     * callback; it stays true only when no queued upload has an external disk id and
     * MusicCloudFileDao holds no rows, and only then is the upload cache directory cleared.
     */
    boolean allUploaded = true;
    /**
     * Becomes true one message-queue turn after the first applyData, through markListShown posting
     * to the RecyclerView.
     */
    boolean listShown = false;
    /**
     * True only while the page is resumed and the adapter has at least one local file;
     * updateFavState recomputes it.
     */
    boolean favLoaded = false;
    /**
     * 来源：0侧边栏，1本地音乐
     */
    private int fromType;
    /**
     * Label passed to logClick; it stays null when the fragment gets no arguments, because it is
     * only set inside the getArguments() check.
     */
    public String pageSource;
    private View uploadingTopView;
    private TextView uploadingQueueTip;
    private View uploadingDivider;
    private View baiduDiskTopView;
    private ImageView uploadAnimView;
    private TextView oneKeyText;
    /**
     * 页面是否恢复
     */
    private boolean resumed;
    private View emptyView;
    private KGLoadFailureCommonView1 refreshBar;
    private View loadingBar;
    private View contentView;
    private LoadRequest loadRequest;
    private KGCommonButton uploadLocalBtn;
    private KGCommonButton uploadBaiduDiskBtn;
    private View footLayout;
    private View footView;
    private TextView tipText;
    private View uploadFloatBtn;
    private View svipTipLayout;
    private View titleTipView;
    private View titleBar;
    private boolean dataLoaded = true;
    protected FavPlaylistLoader mymusicManager;
    private boolean scrollPending;
    private boolean scrollIdle = true;
    // 起始位置
    private int scrollFirst;
    // 总数目
    private int scrollCount;
    private int clickedPosition = -1;
    private int restoreFirst = -1;
    private int restoreOffset = -1;
    private SourceSelectDialog uploadModeDialog;
    private UploadSelectDialog uploadChoiceDialog;
    /**
     * Set after every song tap in recyclerListener and cleared when the metachanged broadcast
     * arrives.
     */
    private boolean pendingMetaChange = false;
    private long lastUpdateTime = -1L;
    private MessageDialog confirmDialog;
    private CloudBackupDialog ownerDialog;
    private MusicCloudGuideDialog loadingDialog;
    /**
     * Guards showAutoBackupToast so the toast appears once per UploadSelection event, which resets
     * it.
     */
    private boolean autoBackupToastShown;
    private MessageDialog emptyDialog;
    /**
     * Kept as a field so main message 29 can call onScrolled directly with zero deltas to
     * recompute the float group tabs without a real scroll.
     */
    private ScrollTracker scrollListener;
    /**
     * Used only from the WorkHandler cases 17, 18 and 19, each of which checks it for null before
     * calling.
     */
    private CloudApi cloudDataManager;
    /** 在异步回调中使用的页面引用 */
    private DelegateFragment selfFragment;

    @Override
    protected void onFragmentInit() {
        // Enabled first, before any Rx chain or delegate is created later in the lifecycle.
        enableRxLifeDelegate();
        mymusicManager = FavPlaylistLoader.getInstance();
        // Both handlers exist from init, before onViewCreated registers the broadcast receiver
        // that posts to workHandler; initHandlers later creates them again on the same loopers.
        mainHandler = new MainHandler(this, Looper.getMainLooper());
        workHandler = new WorkHandler(this, getWorkLooper());
        cloudDataManager = new CloudApiImpl();
        selfFragment = this;
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Relies on baiduDiskTopView having been found by initUploadingView during onViewCreated;
        // it hides the banner once an external disk url is stored.
        updateBaiduDiskTop();
        resumed = true;
        // A resume that follows a pause caused by the player page skips the fav refresh; the flag
        // is cleared on every resume so only that one resume is skipped.
        if (!pausedByPlayer) {
            updateFavState(true);
        }
        pausedByPlayer = false;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        resumed = false;

        // Only the player page being shown at pause time marks the pause; the flag is reset on the
        // next resume.
        if (PlayerFragment.isPageShown) {
            pausedByPlayer = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the root element's layout attributes are not turned
        // into LayoutParams; the fragment host sizes the returned view.
        View view = inflater.inflate(R.layout.kg_music_cloud_main_framgnt, null);
        FrameLayout commonTitleGroup = (FrameLayout) view.findViewById(R.id.common_title_bar_text_frame);
        View titleSearchView = inflater.inflate(R.layout.music_cloud_title, commonTitleGroup, false);
        // Clears the default title text frame and puts the custom cloud title layout in its place,
        // so later lookups such as the subtitle view find the custom children.
        commonTitleGroup.removeAllViews();
        commonTitleGroup.addView(titleSearchView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fromType 1 picks the local music label; any other value, including the default 0 when
        // the key is absent, picks the side menu label.
        if (getArguments() != null) {
            fromType = getArguments().getInt("key_from", 0);
            pageSource = (fromType == 1 ? "本地音乐/音乐云盘" : "侧边栏/音乐云盘");
        }

        // Starts the background guide-dialog check first; the dialog itself can only appear later,
        // once the io result reaches the main thread.
        showLoadingDialogIfNeeded();
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_520268));

        // 我的收藏ID缓存
        MyFavUtils.getInstance().cacheFavIds();
        // The delegates must be enabled and initialised before any getTitleDelegate or
        // getRecyclerViewDelegate call below, which all assume they exist.
        enableTitleDelegate();
        enableRecyclerViewDelegate(recyclerListener);
        enableRecyclerEditModeDelegate(null);
        enableSongListDelegate();
        enableSongSourceDelegate();
        initDelegates();

        sizeText = (TextView) findViewById(R.id.common_title_bar_text_sub);
        enlargeEntry = findViewById(R.id.music_cloud_enlarge_entry);
        enlargeEntry.setOnClickListener(this);
        enlargeEntryText = (TextView) findViewById(R.id.music_cloud_enlarge_entry_tv);

        getTitleDelegate().setTitleRes(R.string.kg_listen_slide_menu_music_cloud_private_title);
        MusicCloudUtils.setSubtitleVisibility(getTitleDelegate().getTitleTextView(), sizeText, 0);
        titleTipView = findViewById(R.id.music_cloud_title_tip_view);
        titleTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyTip();
            }
        });
        getTitleDelegate().setSearchListener(new TitleBarDelegate.SearchListener() {
            @Override
            public void onSearchClick(View view) {
                logClick("顶栏", pageSource, "搜索");
                Bundle bundle = new Bundle();
                // Hands the adapter's current cloud file list to the search page through a static
                // setter before the search fragment starts, so the search page works on the list
                // present at tap time.
                MusicCloudSearchFragment.setCloudFiles(adapter.getCloudFiles());
                startFragment(MusicCloudSearchFragment.class, bundle);
            }
        });

        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                // A multi-tap on the title scrolls to the top, guarded because the delegate or its
                // RecyclerView may not be ready.
                if (getRecyclerViewDelegate() != null && getRecyclerViewDelegate().getRecyclerView() != null) {
                    getRecyclerViewDelegate().getRecyclerView().scrollToPosition(0);
                }
            }
        });
        getTitleDelegate().setAutoUploadVisible(true);
        getTitleDelegate().getAutoUploadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOwnerDialog();
            }
        });

        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View view) {
                // The title back arrow first leaves edit mode if it is active and then finishes
                // the page in either case, unlike the hardware back key, which onKeyDown consumes
                // when edit mode is left.
                handleBack();
                finish(true);
            }
        });

        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);

        // The upload cache file is removed each time the view is created; refreshUploadingTop
        // later clears the whole cache directory when allUploaded holds.
        FileUtils.deleteFile(CommonConstants.MUSIC_CLOUD_UPLOAD_CACHE);
        // initFootView must come before updateSizeText because its initEmptyView call writes a
        // zero-used subtitle that updateSizeText then replaces; it must also come before
        // initAdapter, which adds footView as the list footer.
        initFootView();
        updateSizeText();

        // Group and float layouts are looked up before initAdapter binds them to the adapter, and
        // the selection and float helpers are built after it because both take the adapter.
        initGroupLayout();
        initFloatGroups();
        initAdapter();
        initHandlers();
        // The receiver is registered after the handlers exist, since several of its branches post
        // to workHandler.
        registerReceiver();

        // ScrollTracker holds the fragment weakly and checks isAlive, so the listener does not
        // keep a dead fragment in memory.
        scrollListener = new ScrollTracker(this);
        getRecyclerViewDelegate().getRecyclerView().setOnScrollListener(scrollListener);
        initSelectionHelper();
        initFloatHelper();

        updateEnlargeEntry();

    }

    /**
     * 后台判断是否需要弹出云盘提示框，需要时在主线程弹出。
     */
    private void showLoadingDialogIfNeeded() {
        // shouldShowGuideDialog runs on an io thread; only the Boolean result crosses to the main
        // thread, where the dialog is created and shown.
        subscription = rx.Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return MusicCloudUtils.shouldShowGuideDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean showLoading) {
                        if (showLoading) {
                            // One dialog instance is reused across checks; the isShowing test
                            // prevents a second show call while it is already open.
                            if (loadingDialog == null) {
                                loadingDialog = new MusicCloudGuideDialog(MusicCloudMainFragment.this, getContext());
                            }
                            if (loadingDialog.isShowing()) {
                                return;
                            }
                            // Reached only when the check returned true and the dialog is not
                            // already visible.
                            loadingDialog.show();
                        }
                    }
                });
    }

    private void showEmptyTip() {
        // Built lazily on first use and then reused for both the title tip and the empty-page tip
        // taps.
        if (emptyDialog == null) {
            emptyDialog = new MessageDialog(getContext());
            emptyDialog.setCanceledOnTouchOutside(false);
            emptyDialog.setButtonMode(1);
            emptyDialog.setMessage(getResources().getString(R.string.kg_musiccloud_empty_tip));
            emptyDialog.setPositiveText("知道了");
        }
        emptyDialog.show();

    }

    private void showOwnerDialog() {
        // Any earlier backup dialog is dismissed and dropped, so each tap opens a fresh
        // CloudBackupDialog.
        if (ownerDialog != null) {
            ownerDialog.dismiss();
            ownerDialog = null;
        }
        ownerDialog = new CloudBackupDialog(this, getContext());
        ownerDialog.show();
    }

    private void initSelectionHelper() {
        selectionHelper = new MusicCloudPresenter(this, adapter);
        // Edit-mode delete collects the selected files and asks for confirmation; nothing happens
        // when collectSelected returns null or an empty list.
        selectionHelper.setDeleteListener(new EditModeDelegate2.OnDeleteListener() {
            @Override
            public void onDelete() {
                ArrayList<MusicCloudFile> selectedFiles = collectSelected();
                if (selectedFiles != null && selectedFiles.size() > 0) {
                    confirmDelete(selectedFiles);
                }
            }
        });
        // Presenter callbacks map straight onto turnToEditMode and exitEditMode, which update the
        // float button, float groups and upload header.
        selectionHelper.setCallback(new MusicCloudPresenter.Callback() {
            @Override
            public void onLoaded() {
                turnToEditMode();
            }

            @Override
            public void onReset() {
                exitEditMode();
            }
        });
        // The presenter gets the same footer and tip text that refreshEmptyViewDisplay manages
        // outside edit mode.
        selectionHelper.setEmptyViews(footView, tipText);
    }


    private void initFootView() {
        // Context menus are registered on the RecyclerView before the footer and adapter are
        // attached.
        registerForContextMenu(getRecyclerViewDelegate().getRecyclerView());

        footView = getContext().getLayoutInflater().inflate(
                R.layout.musiccloud_list_foot, null);
        footLayout = footView.findViewById(R.id.common_list_foot_layout);
        tipText = (TextView) footView.findViewById(R.id.list_size_text);
        // The footer stays hidden until refreshEmptyViewDisplay finds at least one cloud file.
        footView.setVisibility(View.GONE);
        footLayout.setVisibility(View.VISIBLE);
        footView.setMinimumHeight(0);

        emptyView = findViewById(R.id.empty_my_love);
        loadingBar = findViewById(R.id.loading_bar);
        refreshBar = (KGLoadFailureCommonView1) findViewById(R.id.refresh_bar);
        // The first load request is tied to the refresh bar; the retry click and
        // notifyFloatHelperRefresh2 rebind it later.
        bindLoadView(refreshBar);
        refreshBar.setOnClickListener(this);
        contentView = findViewById(R.id.content);
        titleBar = getView().findViewById(R.id.common_title_bar);

        svipTipLayout = findViewById(R.id.music_cloud_svip_not_effect_tip_layout);
        svipTipLayout.findViewById(R.id.pay_for_svip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        svipTipLayout.setVisibility(View.GONE);
        initEmptyView();

        uploadFloatBtn = findViewById(R.id.kg_musiccloud_main_uploading_float_btn);
        // The floating upload button is hidden in cloud mode 1; initEmptyView, exitEditMode and
        // updateFloatButton apply the same rule.
        uploadFloatBtn.setVisibility(MusicCloudManager.getCloudMode() != 1 ? View.VISIBLE : View.GONE);
        uploadFloatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier chooser is dismissed so only one source dialog is open.
                if (uploadModeDialog != null) {
                    uploadModeDialog.dismiss();
                }
                uploadModeDialog = new SourceSelectDialog(getContext());

                uploadModeDialog.setListener(new SourceSelectDialog.OnSourceSelectListener() {
                    @Override
                    public void onSelect(int type) {
                        Bundle bundle = new Bundle();
                        // Type 0 opens local upload with select-all. Type 1: without a stored url
                        // the consent dialog appears; with a url and isCloudValid, work message 19
                        // refreshes the token and then sends 18; with a url otherwise, message 18
                        // opens the disk list directly. Other types only close the dialog.
                        switch (type) {
                            case 0:
                                bundle.putBoolean(MusicCloudLocalUploadFragment.selectAllKey, true);
                                bundle.putBoolean("key_resume_page_identifier_append_title", true);
                                startFragment(MusicCloudLocalUploadFragment.class, bundle);
                                break;
                            case 1:
                                if (!LocalMusicDeleter.hasCloudUrl()) {
                                    showBaiduLoginDialog();
                                } else {

                                    if (LocalMusicDeleter.isCloudValid()) {
                                        sendBaiduTokenRefresh();
                                    } else {
                                        sendDiskListMessage();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // The dialog closes after every selection, including unknown types.
                        uploadModeDialog.dismiss();
                    }
                });
                uploadModeDialog.show();
            }
        });

        initUploadingView();

    }

    private void updateEnlargeEntry() {
        if (enlargeEntry != null) {
            // The enlarge entry is hidden for a valid VIP and shown otherwise; it is re-evaluated
            // on every state switch and on EmptyBeanU events.
            enlargeEntry.setVisibility(UserVipHelper.isVipValid() ? View.GONE : View.VISIBLE);
        }
    }

    private boolean handleBack() {
        // Returns true only when edit mode was active and has been reset; onKeyDown uses this
        // result to decide whether the back key is consumed.
        if (selectionHelper != null && selectionHelper.isLoaded()) {
            selectionHelper.reset();
            notifyFloatHelperRefresh();
            return true;
        }
        return false;
    }


    private void registerReceiver() {
        final IntentFilter iFilter = new IntentFilter();
        // The receiver handles only some of these actions; the rest reach it and fall through with
        // no effect.
        iFilter.addAction("com.zaltatro.android.music.listchanged");
        iFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        iFilter.addAction("com.zaltatro.android.music.playbackend");
        iFilter.addAction("com.zaltatro.viper.check_cloud_music_changed");
        iFilter.addAction("com.zaltatro.viper.action.download_list_refresh");
        iFilter.addAction("com.zaltatro.viper.update_audio_list");
        iFilter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        iFilter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        iFilter.addAction("com.zaltatro.viper.action.offline_list_refresh");
        iFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        iFilter.addAction(EditModeDelegate2.playlistActivities[3]);
        iFilter.addAction("com.zaltatro.viper.update_playlist");
        iFilter.addAction("com.zaltatro.viper.update_playlist_musics");
        iFilter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        iFilter.addAction("com.zaltatro.viper.mymusic.fav.cloudsycing");
        iFilter.addAction("android.intent.action.cloudmusic.success");
        iFilter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        iFilter.addAction("com.zaltatro.viper.action.myfav_fastcache_changed");
        iFilter.addAction("com.zaltatro.viper.action.download_complete");
        iFilter.addAction("com.zaltatro.viper.action.cache_complete");
        iFilter.addAction("com.zaltatro.viper.clear_song_cache");
        iFilter.addAction("com.zaltatro.android.music.metachanged");
        iFilter.addAction("com.zaltatro.viper.action.vip_state_change");

        iFilter.addAction("com.zaltatro.viper.cloud_playlist_updateed");
        iFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        iFilter.addAction("com.zaltatro.viper.user_logout");
        iFilter.addAction("com.zaltatro.viper.user_login_success");
        iFilter.addAction("com.zaltatro.android.update_MusicCloudMainFragment");
        iFilter.addAction("com.zaltatro.android.music.avatarchanged");
        iFilter.addAction("com.zaltatro.android.music.playstatechanged");
        // Registered with the local broadcast helper and removed in onDestroyView with the same
        // receiver instance.
        BroadcastUtils.registerLocal(broadcastReceiver, iFilter);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
            } else if ("com.zaltatro.viper.update_audio_list".equals(action)) {
                // Removing the pending message first collapses a burst of list updates into one
                // work message 9, which replays onListScrolled with the last stored scroll
                // position.
                workHandler.removeMessages(9);
                workHandler.sendEmptyMessage(9);
            } else if ("com.zaltatro.viper.check_cloud_music_changed".equals(action)) {
                // Only flag 1 triggers a refresh; the default -1 for a missing extra is ignored.
                if (intent.getIntExtra("flag", -1) == 1) {
                    workHandler.sendEmptyMessage(9);
                }
            } else if ("com.zaltatro.viper.action.download_list_refresh".equals(action)
                    || "com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                // These actions send message 9 without removing a pending one, so each broadcast
                // queues its own replay.
                workHandler.sendEmptyMessage(9);
            } else if ("com.zaltatro.viper.action.offline_list_refresh".equals(action)) {
                // 离线列表更新
                int type = intent.getIntExtra("type", 1);
                String hash = intent.getStringExtra("hashvalue");
                int state = intent.getIntExtra("state", -1);
                if (hash != null && workHandler != null) {
                    workHandler.removeMessages(5);
                    Message msg = new Message();
                    Bundle bd = new Bundle();
                    bd.putString("hash", hash);
                    bd.putInt("state", state);
                    msg.what = 5;
                    msg.setData(bd);
                    workHandler.sendMessage(msg);
                }
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                workHandler.sendEmptyMessage(10);
            } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
                // Work case 8 only checks that msg.obj is non-null before rebuilding from the
                // cache, so the displayed list acts as a non-empty marker and is not read.
                if (adapter != null) {
                    if (adapter.getDisplayMusics() != null) {
                        List<KGMusicForUI> tracks = adapter.getDisplayMusics();
                        workHandler.obtainMessage(8, tracks).sendToTarget();
                    }
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                // In edit mode the presenter refreshes so the current selection is kept; otherwise
                // the whole list reloads.
                if (adapter != null && selectionHelper != null) {
                    if (selectionHelper.isLoaded()) {
                        selectionHelper.refresh();
                    } else {
                        loadCloudData(false);
                    }
                }
            } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)) {
                // Every displayed track whose mix id equals the sid extra gets the MV hash and
                // time; a missing sid defaults to -1, and the list is redrawn only when it is
                // non-null.
                if (adapter != null) {
                    List<KGMusicForUI> list = adapter.getDisplayMusics();
                    long sid = intent.getLongExtra("sid", -1L);
                    String hash = intent.getStringExtra("hash");
                    long time = intent.getLongExtra("time", -1L);
                    if (list != null) {
                        for (KGMusicForUI track : list) {
                            if (track.getMixId() == sid) {
                                track.setMvHash(hash);
                                track.setMvTrackTime(time);
                            }
                        }
                        getRecyclerViewDelegate().refreshAdapter(adapter);
                    }
                }

            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (pendingMetaChange) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                pendingMetaChange = false;

            } else if ("com.zaltatro.viper.user_login_success".equals(action) || "com.zaltatro.viper.user_logout".equals(action)) {
                // Both login and logout re-check the empty state; logout also shows the loading
                // state and finishes the page, and in both cases edit mode is left.
                refreshEmptyState();
                if ("com.zaltatro.viper.user_logout".equals(action)) {
                    onUserLogout();
                }
                handleBack();
            } else if ("android.intent.action.cloudmusic.success".equals(action)
                    || "com.zaltatro.viper.cloud_music_delete_success".equals(action)
                    || "com.zaltatro.viper.action.myfav_fastcache_changed".equals(action)) {
                // Cloud save, delete and fav cache changes only need a redraw, not a reload.
                adapter.notifyDataSetChanged();
            } else if ("com.zaltatro.android.update_MusicCloudMainFragment".equals(action)) {
                // An explicit update broadcast reloads the data from the cache.
                loadCloudData(false);
            } else if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
                if (adapter != null) {
                    // Avatar changes are passed to the adapter only once it exists.
                    adapter.onAvatarChanged();
                }
            }
        }
    };


    private void initHandlers() {
        workHandler = new WorkHandler(this, getWorkLooper());
        mainHandler = new MainHandler(this, Looper.getMainLooper());
    }

    private void initUploadingView() {
        // The uploading header starts hidden; refreshUploadingTop at the end of this method shows
        // it when the queue is non-empty.
        uploadingTopView = findViewById(R.id.kg_musiccloud_main_uploading_top);
        uploadingTopView.setVisibility(View.GONE);
        baiduDiskTopView = findViewById(R.id.music_cloud_baidu_disk_top);
        uploadingQueueTip = (TextView) findViewById(R.id.uploading_queue_tip);


        baiduDiskTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_520271));
                showBaiduLoginDialog();
            }
        });
        // An exposure stat is reported only when no external disk url is stored, which is also
        // when the banner is visible.
        if (!LocalMusicDeleter.hasCloudUrl()) {
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_520270));
        }

        oneKeyText = (TextView) findViewById(R.id.disk_one_key_text);
        uploadAnimView = (ImageView) findViewById(R.id.iv_upload_anim);

        uploadingTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // canSwipe stays true only if every queued upload has an external disk id; an
                // empty queue gives true, and one file without an id gives false.
                boolean canSwipe = true;
                ArrayList<MusicCloudUploadFile> files = new ArrayList<>();
                // The manager's queue is copied into a local list before iterating.
                files.addAll(MusicCloudManager.getInstance().getUploadFiles());
                for (MusicCloudUploadFile file : files) {
                    if (StringUtils.isEmpty(file.getExternalDiskId())) {
                        canSwipe = false;
                        break;
                    }
                }
                bundle.putBoolean("canSwipeExternal", canSwipe);
                startFragment(MusicCloudUploadingMainFragment.class, bundle);
            }
        });
        uploadingDivider = findViewById(R.id.uploading_view_divider);
        uploadingDivider.setVisibility(View.GONE);

        refreshUploadingTop();
    }

    private void showBaiduLoginDialog() {
        // An earlier consent dialog is dismissed and replaced, so a repeated tap does not stack
        // dialogs.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        confirmDialog = new MessageDialog(getContext());
        confirmDialog.setButtonMode(2);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setPositiveText("继续");
        confirmDialog.setNegativeText("取消");
        confirmDialog.releaseBlur().setGravity(Gravity.CENTER);
        confirmDialog.getMessageView().setGravity(Gravity.CENTER);
        confirmDialog.setMessage("“VIPER HiFi” 想要使用\n“baidu.com” 登录\n\n" +
                "这将允许APP和网站共享您的信息。");
        confirmDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {

            }

            @Override
            public void onPositiveClick() {
                // Only the positive button opens the authorisation page; option and negative
                // clicks do nothing.
                openBaiduAuth();
            }

            @Override
            public void onNegativeClick() {

            }
        });

        confirmDialog.show();

    }

    private void openBaiduAuth() {
        // Starts an APM measurement under the same key that WorkHandler case 17 reports with
        // SimpleStatReport, so one measurement covers the span from opening the page to the token
        // exchange.
        ApmModel.create().begin("111205");
        // The OAuth state parameter carries the user id as a decimal string.
        String state = "" + UserVipHelper.getUserId();
        String url = "http://openapi.baidu.com/oauth/2.0/authorize?response_type=code&client_id=YOUR_BAIDU_CLIENT_ID&redirect_uri=" +
                "http://auth.example/baidu/oauth/login_success&state=" + state + "&scope=basic,netdisk&device_id=YOUR_BAIDU_APP_ID&display=mobile";
        KugouWebUtils.openWebFragment("添加云服务", url);
    }

    private void updateBaiduDiskTop() {
        // The banner is the inverse of the link state: visible when no external disk url is
        // stored.
        baiduDiskTopView.setVisibility(LocalMusicDeleter.hasCloudUrl() ? View.GONE : View.VISIBLE);
    }

    /**
     * 在标题副标题中显示云盘已用/可用空间
     */
    private void updateSizeText() {
        // Both sizes come from the manager's current values and are shown as used followed by
        // remaining in the subtitle format string.
        long avaliableSize = MusicCloudManager.getInstance().getRemainingSpace();
        long usedSize = MusicCloudManager.getInstance().getUsedSpace();
        MusicCloudUtils.setTitleAndSubtitle(getTitleDelegate().getTitleTextView(), sizeText,
                String.format(getResources().getString(R.string.kg_musiccloud_size), MusicCloudUtils.formatSize(usedSize) + "/" + MusicCloudUtils.formatSize(avaliableSize)));
    }

    private void initGroupLayout() {
        groupLayout = (MusicCloudGroupLayout) findViewById(R.id.kg_music_cloud_group_layout);
        // Group type 2 and automatic sub-background are set before the adapter binds to this
        // layout.
        groupLayout.setGroupType(2);
        groupLayout.setAutoSetSubBg(true);

    }

    /**
     * 初始化悬浮分组布局
     */
    private void initFloatGroups() {
        floatTopLayout = (MusicCloudGroupLayout) findViewById(R.id.kg_music_cloud_group_float_top_layout);
        floatBottomLayout = (MusicCloudGroupLayout) findViewById(R.id.kg_music_cloud_group_float_bottom_layout);
        floatBottomLayout.setAutoSetSubBg(true);
        floatTopLayout.setAutoSetSubBg(true);
    }

    private void initFloatHelper() {
        // The float helper pairs the adapter with the top and bottom sticky layouts;
        // onListScrolled and notifyFloatHelperRefresh drive it.
        floatHelper = new GroupTabLinker(this, adapter);
        floatHelper.setGroupLayouts(floatTopLayout, floatBottomLayout);
    }

    private void initAdapter() {

        // The adapter's per-row delete action goes through the same confirmation as edit-mode
        // delete, wrapped as a one-file list.
        adapter = new MusicCloudMainAdapter(this, new rx.functions.Action1<MusicCloudFile>() {
            @Override
            public void call(MusicCloudFile file) {
                deleteSingle(file);
            }
        });
        adapter.bindGroupLayout(groupLayout);
        adapter.setItemClickListener(new MusicCloudMainAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MusicCloudFile file, int type) {
                BackgroundServiceUtil.trackTask(
                        new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20254)
                                .setSvar1("本地可备份"));
                ArrayList<MusicCloudFile> tempFiles = new ArrayList<>();
                tempFiles.add(file);
                // A single-row upload uses type 1, while upload-all below uses type 3; the type is
                // passed on into the SongSelection.
                uploadFiles(tempFiles, 1);
            }
        });
        adapter.setBiSource(getSourcePath());
        adapter.setUploadAllListener(new MusicCloudMainAdapter.UploadAllListener() {
            @Override
            public void onUploadAll() {
                BackgroundServiceUtil.trackTask(
                        new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20254)
                                .setSvar1("全部上传"));
                // Upload-all sends every local file the adapter holds; uploadFilesWithMode reads
                // its first element, so this path needs at least one local file.
                ArrayList<MusicCloudFile> tempFiles = adapter.getLocalFiles();
                uploadFiles(tempFiles, 3);
            }
        });

        adapter.bindGroupLayouts(floatTopLayout, floatBottomLayout);
        adapter.setIconClickListener(itemClickListener);
        // The loading state is shown before the async load; loadInitialData switches to content,
        // loading or no-content when its result arrives.
        showLoading();
        loadInitialData();

        // The footer must be added before setAdapter and init so the delegate includes it in the
        // list.
        getRecyclerViewDelegate().addFooterView(footView);
        getRecyclerViewDelegate().setAdapter(adapter);
        getRecyclerViewDelegate().init();

        // Message 3 with true asks the main handler to scroll to the playing row once setup
        // finishes; any pending message 3 is removed first so only one scroll runs.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = true;
        mainHandler.removeMessages(3);
        mainHandler.sendMessage(msg);

    }

    private void refreshEmptyState() {
        // Content is shown only when a user is logged in and the cached cloud list is non-empty;
        // otherwise the empty page appears.
        if (UserVipHelper.hasLoginUser() && MusicCloudManager.getInstance().getCloudFileArrayList(true).size() > 0) {
            showContent();
        } else {
            showEmptyList();
        }
    }

    private void refreshAdapterOnUi() {
        // Posted to the UI thread so it can be called from any thread; the service flag is
        // refreshed before the redraw.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setCanUseNetService(IpCheckHelper.isIpForbidden());
                getRecyclerViewDelegate().refreshAdapter(adapter);
            }
        });
    }


    private void openLocalUpload() {
        // Edit mode is left before the local upload page opens, so the selection state is not
        // carried over.
        handleBack();
        Bundle bundle = new Bundle();
        bundle.putBoolean(MusicCloudLocalUploadFragment.selectAllKey, true);
        startFragment(MusicCloudLocalUploadFragment.class, bundle
                , true, true);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The retry bar checks network and service flag first; on success it rebinds the load view
        // and requests a refresh whose outcome arrives in onSyncFinished.
        if (id == R.id.refresh_bar) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.no_network);
                return;
            }
            if (!UserVipHelper.isServiceFlag()) {
                DisplayUtils.showOfflineDialog(getContext());
                return;
            }
            bindLoadView(refreshBar);
            MusicCloudManager.getInstance().addCallbackAndRefresh(this, 3);
        } else if (id == R.id.music_cloud_enlarge_entry) {
            logClick("顶栏", pageSource, "扩容");
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.no_network);
                return;
            }
            if (!UserVipHelper.isServiceFlag()) {
                DisplayUtils.showOfflineDialog(getContext());
                return;
            }
            // The capacity tip opens only after the same network and service-flag checks as the
            // retry bar.
            CloudCapacityHelper.getInstance().showCapacityTip(this, 1);
        } else if (id == R.id.upload_local_btn) {
            openLocalUpload();
        } else if (id == R.id.upload_baidu_disk_btn) {
            // Unlike the floating chooser, this button opens the disk list straight away when a
            // url exists, without a token refresh.
            if (!LocalMusicDeleter.hasCloudUrl()) {
                showBaiduLoginDialog();
            } else {
                startFragment(ExternalDiskListFragment.class, new Bundle());
            }
        }
    }


    private void deleteSingle(MusicCloudFile file) {
        ArrayList<MusicCloudFile> tempFiles = new ArrayList<>();
        tempFiles.add(file);
        confirmDelete(tempFiles);
    }

    private void refreshEmptyViewDisplay() {
        // The footer tip is visible only when the adapter holds cloud files; a null or empty list
        // hides it.
        List<MusicCloudFile> files = adapter.getCloudFiles();
        if (files == null || files.isEmpty()) {
            footView.setVisibility(View.GONE);
        } else {
            footView.setVisibility(View.VISIBLE);
            tipText.setText("云盘歌曲永不丢失，多终端随时听");
        }
    }


    private void deleteFiles(final ArrayList<MusicCloudFile> tempFileList) {
        // Rebinds loadRequest to the fragment itself before the delete starts.
        notifyFloatHelperRefresh2();
        rx.Observable.just((Object) tempFileList).subscribeOn(Schedulers.computation())
                .map(new rx.functions.Func1<Object, Integer>() {
                    @Override
                    public Integer call(Object o) {
                        int groupSize = 100;
                        // Worked example: 250 files give ceil(250 / 100.0) = 3 blocks of 100, 100
                        // and 50; 1 to 100 files give one block holding the whole list. Both
                        // callers pass at least one file.
                        int blocksCount = (int) Math.ceil(tempFileList.size() / (groupSize + 0.0));
                        boolean[] deleteResult = new boolean[blocksCount];
                        // 每 100 首一组分批删除
                        List blockList = new ArrayList<>();
                        if (blocksCount > 1) {
                            blockList = ListUtils.split(tempFileList, groupSize);
                        } else {
                            blockList.add(tempFileList);
                        }
                        for (int i = 0; i < blockList.size(); i++) {
                            // Each block is deleted on the server first; local database rows are
                            // removed only when that block returns status 1, so rows of a failed
                            // block remain.
                            DeleteFilesProtocol.DeleteFilesResult netResult = new DeleteFilesProtocol().deleteFiles((List) blockList.get(i));
                            if (netResult != null && netResult.status == 1) {
                                deleteResult[i] = true;
                                // 从本地数据库中删除云盘文件
                                MusicCloudDao.deleteByCloudFileIds(MusicCloudDao.joinCloudFileIds((List) blockList.get(i)));
                            } else {
                                deleteResult[i] = false;
                            }
                        }

                        // The per-block results are combined by resolveAllOrNone; the subscriber
                        // reads -1 as nothing deleted, 1 as all deleted and any other value as a
                        // partial delete.
                        return MusicCloudUtils.resolveAllOrNone(deleteResult);

                    }
                }).map(new rx.functions.Func1<Integer, LoadResult>() {
            @Override
            public LoadResult call(Integer status) {
                // The list is rebuilt from the cache on the same computation thread, and the
                // combined delete status rides along in the LoadResult.
                LoadResult loadResult = buildCloudData(true);
                loadResult.status = status;
                ArrayList<MusicCloudFile> cloudFiles = loadResult.cloudFiles;
                return loadResult;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<LoadResult>() {
                    @Override
                    public void call(LoadResult loadResult) {
                        // The progress dialog shown by confirmDelete is dismissed whatever the
                        // outcome.
                        dismissProgressDialog();
                        int status = loadResult.status;
                        // On full or partial success the list is refreshed, the cloud rows are
                        // queued for enrichment and edit mode is left; on total failure the list
                        // and edit mode stay as they were.
                        if (status != -1) {
                            applyLoadResultCloud(loadResult);
                            applyData(loadResult);
                            if (status == 1) {
                                showToast("删除成功");
                            } else {
                                showToast("部分歌曲删除失败");
                            }
                            handleBack();
                        } else {
                            showToast("删除失败");
                        }
                    }
                });
    }

    private void confirmDelete(final ArrayList<MusicCloudFile> tempFiles) {
        MessageDialog deleteDialog = new MessageDialog(getContext());
        deleteDialog.setButtonMode(2);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setPositiveText("删除");
        deleteDialog.setNegativeText("取消");
        // More than one file shows the count in the message; a single file uses the one-song
        // wording.
        if (tempFiles.size() > 1) {
            deleteDialog.setMessage("确定将" + tempFiles.size() + "首歌曲从云盘中删除？");
        } else {
            deleteDialog.setMessage("确定将该歌曲从云盘中删除？");
        }


        deleteDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {

            }

            @Override
            public void onPositiveClick() {
                // Network and online state are checked when the user confirms, not when the dialog
                // opens, so a connection lost in between is caught.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.kg_no_available_network);
                    return;
                }
                if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                // The progress dialog is shown before the async delete; the subscriber in
                // deleteFiles dismisses it.
                showProgressDialog();
                deleteFiles(tempFiles);
            }

            @Override
            public void onNegativeClick() {

            }
        });

        deleteDialog.show();

    }

    private void updateUploadingTop(ArrayList<MusicCloudUploadFile> files) {
        // A null list leaves the header exactly as it was.
        if (files == null) {
            return;
        }
        // 编辑模式，不显示正在上传头部
        if (adapter != null && adapter.isEditMode()) {
            uploadingTopView.setVisibility(View.GONE);
            return;
        }

        if (files.size() > 0) {
            uploadingTopView.setVisibility(View.VISIBLE);
            // uploadingFlag ends true if any file has status 0 or 1, otherwise false; for statuses
            // [2, 0] the first pass sets false, the second sets true and breaks.
            for (MusicCloudUploadFile file : files) {
                int state = file.getStatus();
                if (state == 0 || state == 1) {
                    uploadingFlag = true;
                    break;
                }
                uploadingFlag = false;
            }
            if (uploadingFlag) {
                uploadingQueueTip.setText(files.size() + "首歌正在上传");
                // An AnimationDrawable already in the view is started only if not running; any
                // other drawable, or none, is replaced by the upload animation and started.
                Drawable drawable = uploadAnimView.getDrawable();
                if (drawable != null) {
                    if (drawable instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    } else {
                        uploadAnimView.setImageDrawable(getResources().getDrawable(R.drawable.anim_musiccloud_upload));
                        ((AnimationDrawable) uploadAnimView.getDrawable()).start();
                    }
                } else {
                    uploadAnimView.setImageDrawable(getResources().getDrawable(R.drawable.anim_musiccloud_upload));
                    ((AnimationDrawable) uploadAnimView.getDrawable()).start();
                }
            } else {
                // With nothing in state 0 or 1 the queue counts as paused: the animation is
                // stopped and the static pause icon is set.
                uploadingQueueTip.setText(files.size() + "首歌已暂停上传");
                Drawable drawable = uploadAnimView.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                uploadAnimView.setImageDrawable(getResources().getDrawable(R.drawable.musiccloud_upload_pause));
            }
            // The icon is tinted with the current skin's widget colour after either drawable is
            // set.
            uploadAnimView.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            if (contentView != null) {
                if (contentView.getVisibility() == View.GONE) {
                    uploadingDivider.setVisibility(View.GONE);
                    return;
                }
                uploadingDivider.setVisibility(View.GONE);
            }
            return;
        }
        // An empty queue hides the header.
        uploadingTopView.setVisibility(View.GONE);
    }


    private void refreshUploadingTop() {
        // Edit mode hides the header and skips the background scan entirely.
        if (adapter != null && adapter.isEditMode()) {
            uploadingTopView.setVisibility(View.GONE);
            return;
        }

        rx.Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<Object, ArrayList<MusicCloudUploadFile>>() {
                    @Override
                    public ArrayList<MusicCloudUploadFile> call(Object o) {

                        // allUploaded is reset for each scan and turns false as soon as one queued
                        // upload has an external disk id.
                        allUploaded = true;
                        ArrayList<MusicCloudUploadFile> allFiles = new ArrayList<>();
                        allFiles.addAll(MusicCloudManager.getInstance().getUploadFiles());
                        for (MusicCloudUploadFile file : allFiles) {
                            if (!StringUtils.isEmpty(file.getExternalDiskId())) {
                                allUploaded = false;
                                break;
                            }
                        }

                        // Any row in MusicCloudFileDao marks the scan as not all uploaded. Rows
                        // with a download task keyed by their title become placeholder uploads
                        // with uploadId -100 and status 0, so the header counts them as uploading;
                        // rows without a task are deleted from the table.
                        ArrayList<SongItem2> playableSongs = MusicCloudFileDao.getAllFiles();
                        if (playableSongs != null && playableSongs.size() > 0) {
                            allUploaded = false;
                            for (SongItem2 track : playableSongs) {
                                if (DownloadTaskDao.queryTaskByKey(track.getTitle()) != null) {
                                    MusicCloudUploadFile mcFile = new MusicCloudUploadFile();
                                    mcFile.setDisplayName(track.getArtist());
                                    mcFile.setHashValue(track.getTitle());
                                    mcFile.setUploadId(-100L);
                                    mcFile.setStatus(0);
                                    mcFile.setFilePath(track.getTitle());
                                    allFiles.add(mcFile);
                                    continue;
                                }
                                MusicCloudFileDao.deleteByDlink(track.getTitle());
                            }
                        }
                        return allFiles;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ArrayList<MusicCloudUploadFile>>() {
                    @Override
                    public void call(ArrayList<MusicCloudUploadFile> files) {
                        updateUploadingTop(files);
                        notifyFloatHelperRefresh();
                        // The cache directory is cleared only after both checks in the scan left
                        // allUploaded true.
                        if (allUploaded) {
                            FileUtils.clearDir(CommonConstants.MUSIC_CLOUD_UPLOAD_CACHE);
                        }
                    }
                });
    }


    public void onEventMainThread(VipInfoUpdateEvent event) {
        // A matching update posts CloudChangedEvent and runs VersionSyncTask on the shared
        // TaskExecutor.
        if (event != null && event.message == VipInfoUpdateEvent.UPDATE_EVENT_NAME) {
            EventBus.getDefault().post(new CloudChangedEvent());
            TaskExecutor.getInstance().execute(new VersionSyncTask());
        }
    }

    public void onEventMainThread(PageInfo2 pageInfo) {
        // The upload header is refreshed on every page event; the list reloads only when
        // isRefreshState accepts the page info.
        refreshUploadingTop();

        // In edit mode the presenter refreshes so the selection is kept; otherwise the list
        // reloads from the cache.
        if (MusicCloudUploadManager.getInstance().isRefreshState(pageInfo)) {
            if (selectionHelper != null && selectionHelper.isLoaded()) {
                selectionHelper.refresh();
            } else {
                loadCloudData(false);
            }
        }
    }

    private void loadCloudData(final boolean b) {
        // buildCloudData runs on an io thread; on the main thread the cloud rows are queued for
        // enrichment, content is shown only when cloud files exist, and applyData runs in either
        // case.
        rx.Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<Object, LoadResult>() {
                    @Override
                    public LoadResult call(Object o) {
                        return buildCloudData(b);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<LoadResult>() {
                    @Override
                    public void call(LoadResult loadResult) {
                        applyLoadResultCloud(loadResult);
                        if (loadResult.cloudFiles != null && !loadResult.cloudFiles.isEmpty()) {
                            showContent();
                        }
                        applyData(loadResult);
                    }
                });
    }

    public void onEventMainThread(MusicCloudRefreshEvent event) {
        // Any refresh event reloads from the cache, the same as the explicit update broadcast.
        loadCloudData(false);
    }


    /**
     * Hides loading, empty and content but leaves the refresh bar untouched, unlike the other
     * three state switches.
     */
    private void showNoContent() {
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        updateFloatButton(false);
        hideUploadingDivider();
    }

    /**
     * The loading state also hides the search entry through updateFloatButton(false), as well as
     * the title tip.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        getTitleDelegate().setDoubtVisible(false);
        titleTipView.setVisibility(View.GONE);
        updateFloatButton(false);
        hideUploadingDivider();
    }

    /**
     * Content shows the title tip and the search entry; the float button appears unless edit mode
     * or cloud mode 1 hides it.
     */
    private void showContent() {
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        updateFloatButton(true);
        if (uploadingDivider != null) {
            uploadingDivider.setVisibility(View.GONE);
        }

        getTitleDelegate().setDoubtVisible(false);
        titleTipView.setVisibility(View.VISIBLE);

        updateEnlargeEntry();
    }

    /**
     * The empty page also leaves edit mode through handleBack, so a reload to empty cannot keep a
     * stale selection open.
     */
    private void showEmptyList() {
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);

        // 空页面不显示分割线
        if (uploadingTopView != null) {
            if (uploadingTopView.getVisibility() == View.VISIBLE) {
                uploadingDivider.setVisibility(View.GONE);
            } else {
                uploadingDivider.setVisibility(View.GONE);
            }
        }
        handleBack();
        updateFloatButton(false);

        getTitleDelegate().setDoubtVisible(false);
        titleTipView.setVisibility(View.GONE);

        updateEnlargeEntry();
    }


    @Override
    public void onSyncFinished(final boolean success) {
        rx.Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<Object, LoadResult>() {
                    @Override
                    public LoadResult call(Object o) {
                        // A successful sync reads the list with useCache false; a failed one falls
                        // back to the cache. waitForFragmentFirstStart is called on the io thread
                        // before the result goes to the main thread.
                        LoadResult loadResult = buildCloudData(!success);
                        waitForFragmentFirstStart();
                        return loadResult;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<LoadResult>() {
                    @Override
                    public void call(LoadResult loadResult) {
                        // Non-empty results show content; an empty result shows the empty page
                        // after a successful sync and the no-content state after a failed one.
                        if (loadResult.cloudFiles.size() > 0) {
                            applyLoadResultCloud(loadResult);
                            applyData(loadResult);
                            showContent();
                        } else {
                            if (success) {
                                showEmptyList();
                            } else {
                                showNoContent();
                            }
                        }
                        // The duplicate-removal toast appears once; the manager flag is cleared
                        // right after.
                        if (MusicCloudManager.getInstance().isDuplicateRemoved()) {
                            showToast("重复歌曲已去重");
                            MusicCloudManager.getInstance().setDuplicateRemoved(false);
                        }

                        // The maintenance notice is checked after every sync and appears only in
                        // cloud mode 3.
                        showMaintenanceNoticeIfNeeded();
                    }
                });

    }

    /**
     * Runs on the main looper through MainHandler, so each case may touch views directly.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Message 16 comes from work case 8 and carries a freshly built LoadResult.
            case 16:
                if (adapter != null) {
                    applyData((LoadResult) msg.obj);
                    adapter.setCanUseNetService(IpCheckHelper.isIpForbidden());
                }
                break;
            case 24:
                // arg1 1 comes from sendLoadMessage with a null obj and resets the restore
                // positions without replacing the list; work case 13 sends the enriched list with
                // arg1 0.
                if (msg.arg1 == 1) {
                    restoreFirst = -1;
                    restoreOffset = -1;
                }
                if (adapter != null) {
                    if (msg.obj != null) {
                        adapter.updateMusicList((ArrayList) msg.obj);
                    }
                    adapter.setCanUseNetService(IpCheckHelper.isIpForbidden());
                    // While the list is idle it redraws at once; otherwise scrollPending is set
                    // and onListScrollState redraws through refreshAdapterOnUi when scrolling
                    // stops, so the list is not redrawn mid-fling.
                    if (getRecyclerViewDelegate().getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        adapter.notifyDataSetChanged();
                    } else {
                        scrollPending = true;
                    }
                }

                break;
            case 3:
                // msg.obj must be a Boolean; the only sender, initAdapter, passes true.
                boolean playPageActive = ((Boolean) msg.obj).booleanValue();
                if (playPageActive) {
                    // 滚动到当前播放位置
                    int currentSongIndex = adapter.getPlayingPosition();
                    if (currentSongIndex == 0) {
                        currentSongIndex = 0;
                    }
                    // Only a playing index above 0 scrolls, since index 0 is already at the top.
                    if (currentSongIndex > 0) {
                        getRecyclerViewDelegate().scrollToPosition(currentSongIndex);
                    }
                }
                break;
            case 9:
                if (adapter != null) {
                    // Scrolls to two positions past the playing song's index in the displayed
                    // list; a negative index, meaning no match, does nothing.
                    int currentSongIndex = AudioPlaybackUtils.getCurrentSongIndex((List) adapter.getDisplayMusics());
                    if (currentSongIndex >= 0) {
                        getRecyclerViewDelegate().scrollToPosition(currentSongIndex + 2);
                    }

                }
                break;
            case 29:
                // Replays the scroll listener with zero deltas so the float groups match the
                // current first and last visible rows.
                if (scrollListener != null) {
                    scrollListener.onScrolled(getRecyclerViewDelegate().getRecyclerView(), 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the work looper, so database reads and list enrichment here stay off the main
     * thread; results go back through mainHandler or runOnUITread.
     */
    private void dispatchWorkMessage(Message msg) {
        switch (msg.what) {
            case 8:
                // A non-null obj triggers a restore reset on main, then a cache rebuild whose
                // result main case 16 applies.
                if (msg.obj != null) {
                    sendLoadMessage();
                    LoadResult loadResult = buildCloudData(true);
                    mainHandler.obtainMessage(16, loadResult).sendToTarget();
                }
                break;
            case 9:
                if (getRecyclerViewDelegate().getRecyclerView() != null) {
                    // Restore positions are reset here, and onListScrolled is replayed on the UI
                    // thread with the last stored first row and count.
                    restoreFirst = -1;
                    restoreOffset = -1;
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            onListScrolled(getRecyclerViewDelegate().getRecyclerView(), scrollFirst, scrollCount);
                        }
                    });
                }

                break;
            case 10:
                mainHandler.sendEmptyMessage(17);
                break;
            case 11:
                sendLoadMessage();
                break;
            case 13:
                // Scanner data is added to the rows first; each local-music row then takes
                // bitrate, extension, path and size from the LocalMusic entry whose local id and
                // file id both match and whose KGFile is non-null.
                if (msg.obj != null) {
                    ArrayList dbFiles = (ArrayList) msg.obj;
                    ScanUtil.addMusicsForUi(dbFiles, false);

                    for (KGMusicForUI track : (ArrayList<KGMusicForUI>) dbFiles) {
                        if (track.isLocalMusic()) {
                            for (LocalMusic localTrack : LocalMusicManager.localMusicList.getList()) {
                                if (localTrack.getKGFile() != null && localTrack.getLocalId() == track.getLocalMusicId()
                                        && localTrack.getKGFile().getFileId() == track.getFileId()) {
                                    track.setLocalBitrate(localTrack.getKGFile().getBitrate());
                                    track.setLocalExtName(localTrack.getKGFile().getExtName());
                                    track.setLocalFilePath(localTrack.getKGFile().getFilePath());
                                    track.setLocalFileSize(localTrack.getKGFile().getFileSize());
                                }
                            }
                        }
                    }

                    // The enriched list goes to main case 24 for display, and the search page gets
                    // a broadcast to refresh as well.
                    mainHandler.obtainMessage(24, dbFiles).sendToTarget();
                    BroadcastUtils.dispatch(new KGIntent("com.zaltatro.android.update_MusicCloudSearchFragment"), true);
                }
                break;
            case 15:
                // Only a non-zero cloud file count in the database continues to work message 6,
                // which asks the main handler to scroll to the playing song.
                if (MusicCloudDao.countMusicFiles() > 0) {
                    workHandler.obtainMessage(6, 0, 1).sendToTarget();
                }
                break;
            case 6:

                mainHandler.sendEmptyMessage(9);

                break;
            default:
                break;
        }
    }


    private void initEmptyView() {
        uploadLocalBtn = (KGCommonButton) emptyView.findViewById(R.id.upload_local_btn);
        uploadBaiduDiskBtn = (KGCommonButton) emptyView.findViewById(R.id.upload_baidu_disk_btn);
        // Cloud mode 1 hides both upload buttons on the empty page, matching the floating button
        // rule.
        if (MusicCloudManager.getCloudMode() == 1) {
            uploadLocalBtn.setVisibility(View.GONE);
            uploadBaiduDiskBtn.setVisibility(View.GONE);
        } else {
            uploadLocalBtn.setVisibility(View.VISIBLE);
            uploadBaiduDiskBtn.setVisibility(View.VISIBLE);
        }
        uploadLocalBtn.setOnClickListener(this);
        uploadBaiduDiskBtn.setOnClickListener(this);
        long avaliableSize = MusicCloudManager.getInstance().getRemainingSpace();
        // The subtitle gets a fixed zero-used placeholder with the real remaining space;
        // onViewCreated calls updateSizeText right after, which replaces it.
        MusicCloudUtils.setTitleAndSubtitle(getTitleDelegate().getTitleTextView(), sizeText,
                String.format(getResources().getString(R.string.kg_musiccloud_size), "0.0GB" + "/" + MusicCloudUtils.formatSize(avaliableSize)));

        emptyView.findViewById(R.id.music_cloud_empty_tip_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyTip();
            }
        });
    }


    @Override
    public void turnToEditMode() {
        uploadFloatBtn.setVisibility(View.GONE);
        floatTopLayout.setVisibility(View.GONE);
        floatBottomLayout.setVisibility(View.GONE);
        refreshUploadingTop();
        updateEnlargeEntry();
    }


    public void exitEditMode() {
        // Leaving edit mode re-runs the upload scan, the footer check and the float button rule,
        // which needs data and a cloud mode other than 1.
        refreshUploadingTop();
        refreshEmptyViewDisplay();
        uploadFloatBtn.setVisibility(adapter.getDataCount() > 0 && MusicCloudManager.getCloudMode() != 1 ? View.VISIBLE : View.GONE);
        updateFavState(false);
        updateEnlargeEntry();
    }


    public void onUserLogout() {
        // Logout shows the loading state and then closes the page.
        showLoading();
        finish(true);

    }

    public void onListScrollState(RecyclerView view, int state) {
        // Only the idle state matters: a redraw deferred by main case 24 runs now and the idle
        // flag is set.
        if (state == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
            if (scrollPending) {
                scrollPending = false;
                refreshAdapterOnUi();
            }
            scrollIdle = true;
        }
    }


    public void onListScrolled(KGRecyclerView view, int firstVisibleItem, int visibleItemCount) {
        // The values are kept so work message 9 can replay the same range later without a scroll
        // event.
        scrollFirst = firstVisibleItem;
        scrollCount = visibleItemCount;
        if (floatHelper != null) {
            floatHelper.updateGroupVisibility(view, firstVisibleItem, visibleItemCount);
        }
    }

    @Override
    public String getSourcePath() {
        return getString(R.string.music_cloud_music_source);
    }

    /**
     * Edit mode always hides the floating button; otherwise it follows show, except in cloud mode
     * 1. The search entry follows show regardless of edit mode.
     */
    private void updateFloatButton(boolean show) {
        EditModeDelegate2 recyclerEditModeDelegate = getRecyclerEditModeDelegate();
        if (recyclerEditModeDelegate != null && getRecyclerEditModeDelegate().isEditMode()) {
            uploadFloatBtn.setVisibility(View.GONE);
        } else {
            uploadFloatBtn.setVisibility(show && MusicCloudManager.getCloudMode() != 1 ? View.VISIBLE : View.GONE);
        }
        getTitleDelegate().setSearchVisible(show);
    }


    @Override
    public int getThisPage() {
        return 120;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        // The title bar colour is re-applied from the skin because it is not set by the
        // superclass.
        if (titleBar != null) {
            titleBar.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
        }
    }

    private void sendLoadMessage() {
        // Message 24 with arg1 1 and no obj resets restore positions and redraws the current list.
        mainHandler.obtainMessage(24, 1, 0).sendToTarget();
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        if (adapter != null) {
            // Network changes refresh the adapter's service flag and redraw the list.
            adapter.setCanUseNetService(IpCheckHelper.isIpForbidden());
            getRecyclerViewDelegate().refreshAdapter(adapter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when handleBack actually left edit mode; otherwise it
        // passes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        // The adapter is released and the guide subscription dropped before the upload caches are
        // saved for the logged-in user.
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }

        SubscriptionUtils.unsubscribe(subscription);

        // The three upload caches are saved per user id and only when a user is logged in.
        if (UserVipHelper.hasLoginUser()) {
            long userId = UserVipHelper.getUserId();
            MusicCloudManager.getInstance().saveCanUploadCache(userId);
            MusicCloudManager.getInstance().saveNoUpload(userId);
            MusicCloudManager.getInstance().saveLocalNoUploadCache(userId);
        }


        dismissProgressDialog();

        // Detaching the adapter and clearing both handler queues stop pending redraws and work
        // messages from touching the dead view.
        getRecyclerViewDelegate().getRecyclerView().setAdapter(null);
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        LoginManager.setCloudPageAlive(false);
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterReceiver(broadcastReceiver);
    }

    /**
     * 收集选中项
     *
     * @return 选中的云盘文件，无选中时为 null
     */
    private ArrayList<MusicCloudFile> collectSelected() {
        // Selected positions come from LoginManager; null is returned when the adapter is empty or
        // nothing is selected.
        final int[] ids = LoginManager.getSelectedPositions();
        if (adapter == null || adapter.getDataCount() <= 0) {
            return null;
        }
        if (ids != null && ids.length > 0) {
            ArrayList<MusicCloudFile> tempFiles = adapter.getFilesAt(ids);
            return tempFiles;
        }
        return null;

    }

    public void onEventMainThread(StorageChangedEvent event) {
        updateSizeText();
    }

    private void showMaintenanceNoticeIfNeeded() {
        // Cloud mode 3 shows a one-button maintenance notice; other modes show nothing.
        if (MusicCloudManager.getCloudMode() == 3) {
            MessageDialog noticeDialog = new MessageDialog(getContext());
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.setButtonMode(1);
            noticeDialog.setPositiveText("我知道了");
            noticeDialog.getMessageView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            noticeDialog.setMessage("为了提供更好的服务，音乐云盘即将关闭维护，请及时上传和下载云盘歌曲。\n感谢你的理解与支持！");
            noticeDialog.show();
        }
    }

    private void loadInitialData() {
        rx.Observable.just((Object) null)
                .map(new rx.functions.Func1<Object, LoadResult>() {
                    @Override
                    public LoadResult call(Object o) {
                        LoadResult loadResult;
                        // With a cached file count of 0 the result is null and nothing is built;
                        // otherwise the list is built from the cache and waitForFragmentFirstStart
                        // is called on the io thread.
                        if (MusicCloudManager.getInstance().getCloudFileCount() == 0) {
                            loadResult = null;
                        } else {
                            loadResult = buildCloudData(true);
                            waitForFragmentFirstStart();
                        }
                        return loadResult;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<LoadResult>() {
                    @Override
                    public void call(LoadResult loadResult) {
                        if (loadResult == null) {
                            // A null result shows loading when network and service flag allow a
                            // sync, and no content otherwise.
                            if (DisplayUtils.isNetworkAvailable(getContext()) && UserVipHelper.isServiceFlag()) {
                                showLoading();
                            } else {
                                showNoContent();
                            }
                        } else {
                            showContent();
                            applyData(loadResult);
                        }
                        // A refresh is requested in every case; its result arrives in
                        // onSyncFinished.
                        MusicCloudManager.getInstance().addCallbackAndRefresh(MusicCloudMainFragment.this, 3);
                    }
                });
    }

    private void applyData(LoadResult loadResult) {
        // Nothing is applied while the adapter is in edit mode; the result is dropped and not
        // queued.
        if (adapter != null && !adapter.isEditMode()) {
            adapter.setFiles(loadResult.localFiles, loadResult.cloudFiles);
            adapter.notifyDataSetChanged();
            notifyFloatHelperRefresh();
            refreshEmptyViewDisplay();
            markListShown();
            updateFavState(false);
        }
    }

    private void markListShown() {
        // The flag is set in a post to the RecyclerView, so it turns true only after the current
        // message-queue turn.
        if (!listShown) {
            getRecyclerViewDelegate().getRecyclerView().post(new Runnable() {
                @Override
                public void run() {
                    listShown = true;
                }
            });
        }
    }

    public void onEventMainThread(EmptyBeanW event) {
        loadInitialData();
    }

    private LoadResult buildCloudData(boolean useCache) {
        LoadResult loadResult = new LoadResult();
        // Cloud files come from the manager with the given cache flag; local backup candidates are
        // wrapped one by one below.
        loadResult.cloudFiles = MusicCloudManager.getInstance().getCloudFileArrayList(useCache);
        List localMusics = MusicCloudManager.getInstance().getLocalCloudMusics();
        ArrayList<MusicCloudFile> localFiles = new ArrayList<>();
        for (LocalMusic music : (List<LocalMusic>) localMusics) {
            // Each LocalMusic becomes a non-cloud MusicCloudFile carrying its local file id and
            // hash; getKGFile() must be non-null for every entry.
            MusicCloudFile file = new MusicCloudFile(music, false);
            file.setCloud(false);
            file.setLocalFileId(music.getKGFile().getFileId());
            file.setFileHash(music.getKGFile().getFileHash());
            file.setSourceName("音乐云盘");
            localFiles.add(file);
        }
        loadResult.localFiles = localFiles;
        return loadResult;
    }

    private void applyLoadResultCloud(LoadResult loadResult) {
        // A null result is ignored; otherwise the cloud rows are put into a new list so the work
        // thread fills a separate list object from the one the adapter holds.
        if (loadResult == null) {
            return;
        }
        List files = new ArrayList<>();
        if (loadResult.cloudFiles != null) {
            files.addAll(loadResult.cloudFiles);
        }
        // A pending message 13 is removed so only the latest list gets enriched.
        workHandler.removeMessages(13);
        workHandler.obtainMessage(13, files).sendToTarget();
    }

    private void notifyFloatHelperRefresh() {
        // Posted to the RecyclerView so the float groups are recomputed after the pending layout.
        getRecyclerViewDelegate().getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                if (floatHelper != null) {
                    floatHelper.refreshGroupVisibility();
                }
            }
        });
    }

    private void hideUploadingDivider() {
        if (uploadingTopView != null) {
            if (uploadingTopView.getVisibility() == View.VISIBLE) {
                uploadingDivider.setVisibility(View.GONE);
            } else {
                uploadingDivider.setVisibility(View.GONE);
            }
        }
    }

    private void updateFavState(boolean fromResume) {
        // Runs only while resumed and only once the adapter exists; an empty local list clears
        // favLoaded.
        if (adapter != null && resumed) {
            List<MusicCloudFile> files = adapter.getLocalFiles();
            if (files != null && !files.isEmpty()) {
                boolean wasLoaded = favLoaded;
                favLoaded = true;
            } else {
                favLoaded = false;
            }
        }
    }

    private void bindLoadView(LoadFailureView loadView) {
        // Replaces the current load request with one bound to the given failure view.
        loadRequest = LoadRequestBuilder.create().with(loadView).build();
    }

    private void notifyFloatHelperRefresh2() {
        loadRequest = LoadRequestBuilder.create().with(this).build();
    }

    private void shareSong(KGMusic music) {
        if (music != null) {
            // Sharing needs network and an online login; each failure shows its own message and
            // stops.
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
            if (!LoginManager.isOnline()) {
                DisplayUtils.showOfflineDialog(getContext());
                return;
            }
            ShareSong song = ShareSong.fromMusic(music);
            song.statTab = 25;
            song.statSource = "14";
            song.statExtra = "1";
        }
    }

    RecyclerViewDelegate.RecyclerViewCallback recyclerListener = new RecyclerViewDelegate.RecyclerViewCallback() {
        @Override
        public void onMenuItemClick(MenuItem item, int type, View anchorView) {
        }

        @Override
        public void onItemClick(final KGRecyclerView recyclerView, View view, int position, long id) {
            // A position equal to the data count is the footer row and is ignored.
            if (position == adapter.getDataCount()) {
                return;
            }

            // 编辑模式下单击事件处理
            if (selectionHelper != null && selectionHelper.isLoaded()) {
                // In edit mode a tap toggles selection instead of playing.
                selectionHelper.toggleItem(recyclerView, view, position, id);
                return;
            }
            // A null child item, or a child without a file, ends the tap quietly.
            MusicCloudMainAdapter.ChildItem childItem = adapter.getChildItemAt(position);
            if (childItem == null) {
                return;
            }
            MusicCloudFile item = childItem.file;
            int index = childItem.index;
            MusicCloudFile musicCloudFile = null;
            if (item != null) {
                musicCloudFile = (MusicCloudFile) item;
            } else {
                logDebug("favAudioListFragment onclick got null item");
            }
            if (musicCloudFile == null) {
                return;
            }

            logClick(1 == musicCloudFile.getSourceType() ? "本地可备份" : "已上传云盘", pageSource, "点击歌曲");

            clickedPosition = index;

            int what = musicCloudFile.getSourceType();
            // Tapping the song already current toggles play and pause instead of starting a new
            // queue.
            if (PlaybackServiceUtil.isCurrentSong(musicCloudFile)) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                // Only the tapped row's group becomes the play queue, started at the row's index
                // within that group; an empty or missing group ends the tap.
                final MusicCloudMainAdapter.GroupInfo groupInfo = childItem.getGroup();
                final KGMusicForUI[] tracks;
                if (groupInfo != null && groupInfo.files != null && !groupInfo.files.isEmpty()) {
                    tracks = new KGMusicForUI[groupInfo.files.size()];
                    groupInfo.files.toArray(tracks);
                } else {
                    tracks = null;
                }
                if (tracks == null) {
                    return;
                }
                // The queue is passed to CloudEncryptUtils.forceDownloadMusicArray before playAll.
                CloudEncryptUtils.forceDownloadMusicArray(tracks);

                // The row view is looked up with the header count added to the position; if it is
                // off screen the tapped view is used as the animation start.
                final View anchorView = recyclerView.getLinearLayoutManager().findViewByPosition(position + recyclerView.getHeaderViewCount());
                final View targetView = anchorView != null ? anchorView : view;

                PlaybackServiceUtil.playAll(getContext(), tracks, index, -8L,
                        getPagePath(), getContext().getMusicFeesDelegate());

                FlyAnimationUtil.flyFromLeftEdge(getContext(), targetView, new FlyAnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationFinished() {

                    }
                });
            }
            // Set after both the toggle and the new-queue paths, and cleared by the next
            // metachanged broadcast.
            pendingMetaChange = true;
        }

        @Override
        public boolean isLongClickEnabled(int position) {
            // Long press is off in edit mode, on the header row, for source type 1 rows and for
            // local music; other cloud rows allow it.
            if (selectionHelper != null && selectionHelper.isLoaded()) {
                return false;
            }
            if (position == adapter.getHeaderPosition()) {
                return false;
            }
            MusicCloudFile musicCloudFile = (MusicCloudFile) adapter.getFileAt(position);
            if (musicCloudFile != null) {
                if (musicCloudFile.getSourceType() == 1) {
                    return false;
                }
                return !musicCloudFile.isLocalMusic();
            }
            return false;
        }

        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }
    };


    public void onEventMainThread(StringHolder event) {
        // A non-empty value is stored as the auth path only while no external disk url is linked,
        // then work message 17 exchanges it for a token.
        if (event != null && !StringUtils.isEmpty(event.getValue())
                && !LocalMusicDeleter.hasCloudUrl()) {
            LocalMusicDeleter.setPath(event.getValue());
            refreshAvatarStateDelayed();
        }
    }

    private void refreshAvatarStateDelayed() {
        // Removing first means repeated events give one token exchange.
        workHandler.removeMessages(17);
        workHandler.sendEmptyMessage(17);
    }

    private void sendDiskListMessage() {
        // Message 18 fetches the disk account and then opens the disk list page; duplicates are
        // collapsed.
        workHandler.removeMessages(18);
        workHandler.sendEmptyMessage(18);
    }

    private void sendBaiduTokenRefresh() {
        // Message 19 refreshes the token and then sends 18; duplicates are collapsed.
        workHandler.removeMessages(19);
        workHandler.sendEmptyMessage(19);
    }

    private void saveCloudSyncInfo(CloudSyncInfo cloudSyncInfo) {
        if (cloudSyncInfo != null) {
            // Fields map as they stand: trackId is stored as the expiry, path as the access token
            // and name as the refresh token; a null info changes nothing.
            CommonSettingPrefs.getInstance().setBaiduAccessTokenExpires(cloudSyncInfo.getTrackId());
            CommonSettingPrefs.getInstance().setBaiduAccessToken(cloudSyncInfo.getPath());
            CommonSettingPrefs.getInstance().setBaiduRefreshAccessToken(cloudSyncInfo.getName());
        }
    }

    private void showAutoBackupToast() {
        // The toast shows once, until an UploadSelection event resets the flag.
        if (!autoBackupToastShown) {
            autoBackupToastShown = true;
            showToast("自动备份开始上传歌曲");
        }
    }

    public void onEventMainThread(CountHolder event) {
        // Only count 2 shows the auto-backup toast.
        if (event.count == 2) {
            showAutoBackupToast();
        }
    }

    public void onEventMainThread(UploadSelection event) {
        // The toast guard is reset for each selection, and a resync runs when forced or when
        // needsResync finds a difference.
        autoBackupToastShown = false;
        HashSet<Integer> ids = event.getIds();
        HashSet<String> names = event.getNames();
        if (event.isForceSync() || needsResync(ids, names)) {
            syncLocalSongs(names);
        }
    }

    private void syncLocalSongs(final HashSet<String> names) {
        // The resync runs on an io thread; errors go to an empty handler, so a failure leaves the
        // settings as they were.
        rx.Observable.just(names).subscribeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1<HashSet<String>>() {
                    @Override
                    public void call(HashSet<String> strings) {
                        if (strings != null && strings.size() > 0) {
                            for (String name : strings) {
                                // Each name not in the upload setting loses its no-upload mark.
                                if (!MusicCloudManager.getInstance().settingContains(name)) {
                                    MusicCloudManager.getInstance().removeNoUploadByPath(name);
                                }
                            }
                        }
                        // When the setting is disabled the local no-upload list is cleared and
                        // uploads are paused.
                        if (!MusicCloudManager.getInstance().isSettingEnabled()) {
                            MusicCloudManager.getInstance().clearLocalNoUpload();
                            MusicCloudUploadManager.getInstance().pauseUpload(true, true);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

    }


    private boolean needsResync(HashSet<Integer> ids, HashSet<String> names) {

        // A size mismatch forces a resync. Example: names {a, b}, setting count 2, setting enabled
        // and holding only a: sizes match, but b is missing, so true.
        if (names.size() != MusicCloudManager.getInstance().getSettingCount()) {
            return true;
        }
        if (MusicCloudManager.getInstance().isSettingEnabled()) {
            for (String name : names) {
                if (!MusicCloudManager.getInstance().settingContains(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void logClick(String part, String page, String block) {
    }

    @Override
    public void onSyncStart() {

    }

    @Override
    public void onLocationClick(View view) {
    }

    public void onFavClick(MusicCloudFile item, boolean fav, boolean playing) {
        if (item == null) {
            return;
        }
    }

    private void logDebug(String s) {
        // Logs only in debug builds.
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, s);
        }
    }

    public void onEventMainThread(EmptyBeanU event) {
        // VIP or size changes refresh the enlarge entry and the subtitle.
        updateEnlargeEntry();
        updateSizeText();
    }

    @Override
    public void onSyncCancel() {
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every icon view carries its MusicCloudFile as the tag; an untagged view is ignored.
            MusicCloudFile tag = (MusicCloudFile) view.getTag();
            if (tag == null) {
                return;
            }
            int id = view.getId();
            // Download clicks end here.
            if (id == R.id.btn_download) {
                return;
            }
            if (id == R.id.btn_fav) {
                // Only a ScaleAnimatorImageView with hasFav set takes the add-to-favourites path.
                boolean isScaleView = view instanceof ScaleAnimatorImageView;
                boolean isFav = isScaleView && ((ScaleAnimatorImageView) view).hasFav;
                if (isFav) {
                    Playlist playlist = MyFavUtils.getFavPlaylist();
                    ScaleAnimatorImageView favView = (ScaleAnimatorImageView) view;
                    List list = new ArrayList<>();
                    list.add(tag);
                    // If the cloud check returns null or adding fails, the fav state and the icon
                    // are reset to not-fav and onFavClick is skipped.
                    if (MusicCloudUtils.checkCloudMusic(tag) == null || !CloudFavoriteTool.getInstance()
                            .addToFavorite(KGCommonApplication.getContext(), playlist, list)) {
                        MyFavUtils.getInstance().setFavState(false, MyFavUtils.toFavKeys(list));
                        favView.setHasFav(false);
                        return;
                    }
                }
                onFavClick(tag, isFav, isScaleView);
            } else if (id == R.id.btn_share) {
                // The tag is cast to KGMusic for sharing.
                shareSong((KGMusic) tag);
            }
        }
    };

    class LoadResult {
        /**
         * status is set only by deleteFiles; other loads leave it at 0.
         */
        int status;
        ArrayList<MusicCloudFile> cloudFiles;
        ArrayList<MusicCloudFile> localFiles;
    }

    private static class ScrollTracker extends RecyclerView.OnScrollListener {
        private WeakReference<MusicCloudMainFragment> fragmentRef;

        public ScrollTracker(MusicCloudMainFragment fragment) {
            fragmentRef = new WeakReference<MusicCloudMainFragment>(fragment);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            // Calls reach the fragment only while it is still referenced and alive.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onListScrollState(recyclerView, scrollState);
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                LinearLayoutManager layoutManager = ((KGRecyclerView) recyclerView).getLinearLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // No visible row gives -1, which is clamped to 0; an empty list therefore reports
                // first 0 with count 1.
                if (firstVisibleItem < 0) {
                    firstVisibleItem = 0;
                }
                if (lastVisibleItem < 0) {
                    lastVisibleItem = 0;
                }
                // Example: first 3 and last 9 give a count of 9 - 3 + 1 = 7.
                int itemCount = lastVisibleItem - firstVisibleItem + 1;
                fragmentRef.get().onListScrolled((KGRecyclerView) recyclerView, firstVisibleItem, itemCount);
            }
        }
    }

    /**
     * 主线程消息处理
     */
    private static class MainHandler extends Handler {
        private WeakReference<MusicCloudMainFragment> fragmentRef;

        public MainHandler(MusicCloudMainFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<MusicCloudMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages for a collected or no-longer-alive fragment are dropped.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().dispatchMessage(msg);
            }

        }
    }

    /**
     * 子线程处理消息
     */
    private static class WorkHandler extends Handler {
        private WeakReference<MusicCloudMainFragment> fragmentRef;

        public WorkHandler(MusicCloudMainFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<MusicCloudMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // dispatchWorkMessage runs whenever the fragment is still referenced, even if not
            // alive; the 17, 18 and 19 chain below needs it alive as well.
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dispatchWorkMessage(msg);
            }

            final MusicCloudMainFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            // These cases make blocking network calls on the work looper; other what values return
            // after dispatchWorkMessage.
            switch (msg.what) {
                case 17:
                    if (fragment.cloudDataManager != null) {
                        // The auth path set from a StringHolder event is exchanged for token info;
                        // on success the tokens are saved and message 18 follows.
                        CloudSyncInfo cloudSyncInfo = fragment.cloudDataManager.getToken(LocalMusicDeleter.getPath());
                        boolean isSuccess = true;
                        String fsCode = "0";
                        // fsCode 1 marks a successful exchange and 0 a failed one, in both the
                        // stat report and the trace task.
                        if (cloudSyncInfo != null) {
                            fsCode = "1";
                            fragment.saveCloudSyncInfo(cloudSyncInfo);
                            fragment.sendDiskListMessage();
                        } else {
                            isSuccess = false;
                        }

                        // Ends the measurement started under the same key in openBaiduAuth.
                        SimpleStatReport report = new SimpleStatReport("111205");
                        report.setSuccess(isSuccess);
                        report.setFsCode(fsCode);
                        report.setInterfaceUrl("http://openapi.baidu.com/oauth/2.0/authorize");
                        report.report();

                        BackgroundServiceUtil.trackTask(new ItemTask(fragment.getContext(), EasyTraceEvent.EVENT_520272)
                                .setFs(fsCode));
                    }
                    break;
                case 18:
                    if (fragment.cloudDataManager != null) {
                        CloudFileInfo fileInfo = fragment.cloudDataManager.getUserInfo(CommonSettingPrefs.getInstance().getBaiduAccessToken());
                        // A trackNumber of 0 saves the account together with the stored tokens,
                        // expiry and auth path; any other result saves nothing.
                        if (fileInfo != null && fileInfo.getTrackNumber() == 0) {
                            CommonSettingPrefs.getInstance().setBaiduDiskVipType(fileInfo.getBitRate());
                            CommonSettingPrefs.getInstance().setBaiduDiskUk(fileInfo.getSampleRate());
                            fileInfo.setAlbum(CommonSettingPrefs.getInstance().getBaiduAccessToken());
                            fileInfo.setArtist(CommonSettingPrefs.getInstance().getBaiduRefreshAccessToken());
                            fileInfo.setFileSize(CommonSettingPrefs.getInstance().getBaiduAccessTokenExpires());
                            fileInfo.setFileHash(LocalMusicDeleter.getPath());

                            fileInfo.setChannels(1);
                            fileInfo.setSampleRate(fileInfo.getSampleRate());
                            fileInfo.setBitRate(fileInfo.getBitRate());
                            fileInfo.setLyricPath(fileInfo.getLyricPath());
                            fileInfo.setFilePath(fileInfo.getFilePath());
                            fileInfo.setCoverPath(fileInfo.getCoverPath());
                            NetDiskUserDao.saveUser(fileInfo);
                        }
                    }
                    // The disk list page opens on the UI thread whether or not the account fetch
                    // saved anything.
                    fragment.runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.startFragment(ExternalDiskListFragment.class, new Bundle());
                        }
                    });

                    break;
                case 19:
                    if (fragment.cloudDataManager != null) {
                        // Uses the stored refresh token; on success the new tokens are saved, the
                        // stored user row keyed by uk is updated and the list chain continues with
                        // 18.
                        CloudSyncInfo info = fragment.cloudDataManager.refreshToken(CommonSettingPrefs.getInstance().getBaiduRefreshAccessToken());
                        if (info != null) {
                            fragment.saveCloudSyncInfo(info);
                            NetDiskUserDao.updateToken(CommonSettingPrefs.getInstance().getBaiduDiskUk(), info);
                            fragment.sendDiskListMessage();
                        }
                    }
                    break;
                default:
                    return;
            }
        }
    }

    private boolean isWifiUnavailable() {
        // Any non-WiFi connection, or none at all, counts as unavailable.
        return !NetworkUtils.isWifi(getContext());
    }

    private void showUploadSelectDialog(final ArrayList<MusicCloudFile> files, final int type) {
        // An earlier choice dialog is dismissed so the listener below always refers to the current
        // one.
        if (uploadChoiceDialog != null) {
            uploadChoiceDialog.dismiss();
            uploadChoiceDialog = null;
        }
        uploadChoiceDialog = new UploadSelectDialog(getContext(), new UploadSelectDialog.OnUploadSelectListener() {
            @Override
            public void onSelect(int action) {
                // The choice is saved to settings; action 1 maps to true and any other action to
                // false for the upload mode.
                CommonSettingPrefs.getInstance().setMusicUploadDiskOption(action);
                boolean isForbidden = action == 1? true : false;
                uploadFilesWithMode(files, type, isForbidden);
                uploadChoiceDialog.dismiss();
            }
        });
        uploadChoiceDialog.show();

    }

    public void uploadFiles(final ArrayList<MusicCloudFile> files, int type) {

        logClick("本地可备份", pageSource, "单曲上传");

        // Network and login are checked first through the fragment reference; a failed check stops
        // the upload.
        if (!LocalMusicCloudManager.getInstance().checkNetworkAndLogin(selfFragment)) {
            return;
        }

        // Off WiFi, the choice dialog appears only while the Wi-Fi-only setting is off.
        // Otherwise a toast is shown and the upload goes ahead with false; on WiFi it goes ahead
        // with true.
        if (isWifiUnavailable()) {
            if (!AudioSettingsPreferences.getInstance().isAutoUploadOnlyWifi()) {
                showUploadSelectDialog(files, type);
            } else {
                ToastUtils.showShort(getContext(), getContext().getResources().getString(R.string.viper_auto_upload_only_wifi_tips));
                uploadFilesWithMode(files, type, false);
            }
        } else {
            uploadFilesWithMode(files, type, true);
        }
    }

    private void uploadFilesWithMode(final ArrayList<MusicCloudFile> files, int type, boolean isForbidden) {
        // The selection is built from the first file, so files must be non-empty; type and source
        // path are recorded with it.
        SongSelection selection = SongSelection.createSingle(2, 4, type, files.get(0), getSourcePath());
        // The chosen mode flag is stored on the selection before the upload starts.
        selection.showing = isForbidden;
        LocalMusicCloudManager.getInstance().uploadFiles(MusicCloudMainFragment.this, files, new MusicCloudUploadManager.UploadCallback() {
            @Override
            public void onProgress(long fileId) {

            }

            @Override
            public void onError(int errorCode) {

            }

            // When the manager finishes queueing, the uploading page opens with a queued hint;
            // progress and errors are not handled here.
            @Override
            public void onFinish() {
                Bundle bundle = new Bundle();
                bundle.putString("key_add_to_list_hint", "已添加到上传队列");
                startFragment(MusicCloudUploadingMainFragment.class, bundle);
            }
        }, selection);
    }
}
