/*
 * Shows the signed-in user's favourited MVs in a recycler view and keeps that list in step with an
 * MvPresenter. The fragment implements the presenter's callback interface, so load, sync, delete
 * and download-check results come back into methods such as onLocalMvsLoaded, onSyncResult and
 * onBatchDeleteResult. The shared mvList backs the adapter and is the list that gets sorted by
 * collect time, saved to the database and counted. Counts go out through notifyMvCount as a
 * FavTabEvent. Views are looked up once and held in viewCache, and four show*View methods choose
 * whether the loading, empty, retry or list layout is visible. A long press enters a multi-select
 * edit mode with a header bar and a footer window; pausing or hiding the page leaves it.
 */
package com.zaltatro.android.mymusic;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.android.app.login.LoginManager;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.dialog.DeleteCallback;
import com.zaltatro.android.app.fanxing.spv.report.SpvReporter;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.rx.SubscriptionHolder;
import com.zaltatro.android.common.utils.RecyclerViewScrollListener;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.download.DownloadManagerMainFragment;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.android.download.DownloadNotificationManager;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.download.record.DownloadRecordHelper;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mv.event.MvEvent;
import com.zaltatro.android.mv.care.ExpandAnimUtil;
import com.zaltatro.android.mv.fav.MvChangeEvent;
import com.zaltatro.android.mv.fav.MvListContract;
import com.zaltatro.android.mv.care.MVCareListResult;
import com.zaltatro.android.mv.fav.MvPresenter;
import com.zaltatro.android.mv.fav.MvUtils;
import com.zaltatro.android.mv.fav.PositiveClickListener;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.mv.quality.MvSelectHelper;
import com.zaltatro.android.mymusic.event.FavTabEvent;
import com.zaltatro.android.mymusic.widget.PaddedImageSpan;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingListEvent;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.mv.MvFileHolders;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.mymusic.cloudtool.sync.SyncCallback;
import com.zaltatro.framework.rx.ViewClickObservable;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FavMVlistFragment extends FavAudioSubFragmentBase implements MvListContract.Callback {

    /**
     * Created in onActivityCreated, after the listeners are bound. It stays null before that, so
     * refresh and loadData depend on that method having run first; sync checks for null itself.
     */
    private MvPresenter presenter;
    public KGRecyclerView recyclerView;
    /**
     * Wraps mvList itself rather than a copy, so code here changes mvList and then calls
     * notifyDataSetChanged. It is set to null in onDestroyView, which is why several handlers
     * check it first.
     */
    FavMVlistAdapter adapter;
    /**
     * Keyed by view resource id, except key 0, which holds the tip text view inside the empty
     * layout. The edit-mode header views are added later by setEditBarVisible the first time it
     * runs.
     */
    private SparseArray<View> viewCache = new SparseArray();
    /**
     * Zero means the edit header has not been measured yet; setEditBarVisible measures it once and
     * reuses the value for every later expand.
     */
    private int headerHeight;
    /**
     * Set by a long press and cleared on ACTION_UP or in exitEditMode. While it is true, the touch
     * listener consumes ACTION_MOVE events.
     */
    private boolean isLongPressing;
    /**
     * Kept newest first by sortMvs after each bulk load. MvChangeEvent additions are put at index
     * 0 to keep that order.
     */
    private ArrayList<MV> mvList = new ArrayList();
    /**
     * Only held between sync() and the next onSyncResult, which calls onSyncFinish once and then
     * drops it.
     */
    private SyncCallback syncCallback;
    /**
     * Created lazily by getSubscriptions and cleared in onDestroyView, so background work and
     * click streams stop with the view.
     */
    private SubscriptionHolder subscriptions;
    /**
     * Becomes true right after initViews. notifyMvCount checks it so that a zero count can only
     * switch to the empty layout once the views exist.
     */
    private boolean isViewReady = false;

    @Override
    public int getThisPage() {
        return 109;
    }

    /**
     * Guards the lazy creation in getSubscriptions.
     */
    private final Object lock = new Object();

    /**
     * Returns the same holder on every call. The second null check inside the lock stops two
     * threads that both saw null from each creating a holder.
     */
    public SubscriptionHolder getSubscriptions() {
        if (subscriptions == null) {
            synchronized (lock) {
                if (subscriptions == null) {
                    subscriptions = SubscriptionHolder.create();
                }
            }
        }
        return subscriptions;
    }

    @Override
    public void refresh() {// 刷新MV列表
        // Once loadData has run, the list is reloaded through the presenter. Before that, only the
        // tab count is refreshed, and it is 0 when logged out.
        if (initialized) {
            showLoadingView();
            presenter.loadMvList();
        } else {
            boolean isLogin = LoginManager.isLoggedIn();
            notifyMvCount(isLogin ? MvUtils.getFavMvCount(UserVipHelper.getUserId()) : 0);
        }

    }

    @Override
    public void clearData() {
        mvList.clear();
        adapter.notifyDataSetChanged();
        notifyMvCount(0);
        showEmptyView();

    }

    @Override
    protected void search(String keyword) {
        // Searches only inside the adapter's current list. Nothing happens once the adapter has
        // been dropped in onDestroyView.
        ArrayList<MV> selectedList = null;
        if (adapter != null) {
            selectedList = adapter.getMvList();
        }
        if (selectedList != null) {
            presenter.search(selectedList, keyword);
        }
    }

    @Override
    public boolean supportsSort() {
        return false;
    }

    @Override
    public void showSortDialog() {

    }

    @Override
    public int getTabType() {
        // Same tab type that notifyMvCount stamps on each FavTabEvent.
        return 4;
    }

    @Override
    public void loadData() {
        if (isAlive()) {
            // Loads only on the first call, and only while logged in. initialized becomes true
            // even when logged out, so later calls do nothing and refresh has to reload instead.
            if (!initialized && LoginManager.isLoggedIn()) {
                showLoadingView();
                presenter.loadMvList();
            }
            initialized = true;// 是否已初始化
        }

    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.jumpToPosition(0);
        }

    }

    @Override
    public void sync(SyncCallback syncCallback) {// 同步MV列表
        if (presenter != null) {
            super.showProgressDialog(true, "正在同步...");
            this.syncCallback = syncCallback;
            this.syncCallback.onSyncStart();
            presenter.sync(true);
        }
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Reads the count in the background so the tab shows a number before the list itself
        // loads.
        loadMvCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_fav_collect_mvlist_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: initViews fills viewCache and the recycler view that bindListeners
        // and the show*View calls read. The presenter must exist before loadData calls
        // presenter.loadMvList.
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
        isViewReady = true;
        bindListeners();
        showLoadingView();
        // The loading layout is shown first and replaced straight away by the empty layout when no
        // user is logged in.
        if (!LoginManager.isLoggedIn()) {
            showEmptyView();
        }
        this.presenter = new MvPresenter(this);
        // The MvChangeEvent and MvEvent handlers below rely on this registration. onDestroyView
        // unregisters from the default EventBus.
        EventBusKeys.register(getContext().getClassLoader(), getClass().getName(), this);
        // On a restored instance, onFragmentInit is called here so the tab count is loaded again.
        if (savedInstanceState != null) {
            onFragmentInit();
        }
        loadData();
    }

    public void initViews(View view) {
        viewCache.put(R.id.loading_view, view.findViewById(R.id.loading_view));
        View emptyView = view.findViewById(R.id.common_empty1);
        viewCache.put(R.id.common_empty1, emptyView);
        // Stored under key 0 rather than a resource id. showEmptyView and onSkinAllChanged read it
        // back from there.
        viewCache.put(0, emptyView.findViewById(R.id.show_tips));
        viewCache.put(R.id.refresh_view, view.findViewById(R.id.refresh_view));
        viewCache.put(R.id.loading_empty_refresh_common_view, view.findViewById(R.id.loading_empty_refresh_common_view));
        recyclerView = (KGRecyclerView) view.findViewById(R.id.fac_mvlist_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        viewCache.put(R.id.common_create_new,
                view.findViewById(R.id.common_create_new));
        // The create-new button is made visible for all states; showEmptyView sets its label.
        viewCache.get(R.id.common_create_new).setVisibility(View.VISIBLE);
        viewCache.put(R.id.btn_refresh, view.findViewById(R.id.btn_refresh));
        // Gives the adapter the live mvList, so every later mvList change plus a notify updates
        // the rows.
        adapter = new FavMVlistAdapter(this, mvList);
        recyclerView.setAdapter(adapter);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MvChangeEvent event) {
        if (!event.isAdd) {
            for (int index = 0; index < mvList.size(); index ++) {
                MV mv = mvList.get(index);
                if (event.mvId == mv.getMvId() || (!TextUtils.isEmpty(event.mvHash) && event.mvHash.equals(mv.getMvHash()))) {
                    adapter.removeItem(index);
                    notifyMvCount(adapter.getDataCount());
                    break;
                }
            }
        } else {
            MV mv = MvUtils.getFavMv(UserVipHelper.getUserId(), event.mvId);
            if (mv != null) {
                mvList.add(0, mv);
                adapter.notifyDataSetChanged();
                notifyMvCount(adapter.getDataCount());
            }
        }
    }

    private void loadMvCount() {
        // Computes the count on an io thread (0 when logged out) and posts it on the main thread.
        // The subscription is held so that onDestroyView can cancel it.
        Subscription subscription = Observable.just(null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Integer>() {
                    @Override
                    public Integer call(Object obj) {
                        return LoginManager.isLoggedIn()
                                ? MvUtils.getFavMvCount(UserVipHelper.getUserId())
                                : 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer count) {
                        notifyMvCount(count);
                    }
                });
        getSubscriptions().add(subscription);
    }

    public void onEvent(MvEvent event) {
        // Only events of type 2 cause the adapter's current list to be uploaded through the
        // presenter; other types are ignored.
        if (2 == event.type) {
            presenter.uploadMvList(adapter.getMvList());
        }
    }

    public void shareMv(int position) {
        // The share source fields are set only when the position resolves to an MV.
        MV mv = adapter.getMv(position);
        if (mv != null) {
            mv.shareSourceId = "22";
            mv.shareSourceType = "10";
        }
        ShareHelper.shareMv(this, mv);
    }

    public void playMvAt(int position) {
        // Does not start playback itself: the presenter checks the MV's download state and answers
        // in onDownloadStateChecked.
        presenter.checkDownload(adapter.getMv(position));
    }

    public void moveMvTo(int newPosition) {
        // Asks the presenter to delete the MV at this position; on success it calls onMvDeleted
        // with the same position.
        presenter.deleteMv(newPosition, adapter.getMv(newPosition));
    }

    /**
     * Always posts the count. It switches to the empty layout only for a zero count once the views
     * exist and loadData has run; before that, a zero count only updates the tab.
     */
    public void notifyMvCount(int count) {
        FavTabEvent event = new FavTabEvent();
        event.setCount(count);
        event.setTabType(4);
        EventBus.getDefault().post(event);
        if (count == 0 && isViewReady && initialized) {
            showEmptyView();
        }
    }

    @Override
    public void onCloudVersionLoaded(int mvCount) {
        // Passes true only when the version from the cloud differs from the list version saved in
        // preferences. For example, 7 against 6 gives sync(true), and 7 against 7 gives
        // sync(false).
        presenter.sync(mvCount != CommonSettingPrefs.getInstance().getFocusMvListVer());
    }

    @Override
    public void onLocalMvsLoaded(ArrayList<MV> movies) {
        if (movies != null && movies.size() > 0) {
            mvList.clear();
            mvList.addAll(movies);
            sortMvs(mvList);
            showListView();
            adapter.notifyDataSetChanged();
            notifyMvCount(mvList.size());
            saveMvList();
        } else if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.no_network);
            showRetryView();
        } else if (!LoginManager.isOnlineMode()) {
            showRetryView();
            DisplayUtils.showOfflineDialog(getContext());
        } else {// 未同步MV时进行同步
            presenter.sync(true);
        }

    }

    /**
     * Writes the current mvList to the database on a computation thread. Afterwards, on the main
     * thread, it refreshes the rows and, only when online with a network, asks the presenter to
     * check for updates. The adapter check skips this after the view is gone.
     */
    private void saveMvList() {
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        return MvDao.saveAll(mvList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            if (LoginManager.isOnlineMode() && DisplayUtils.isNetworkAvailable(FavMVlistFragment.this.getContext())) {
                                presenter.checkUpdate();
                            }
                        }
                    }
                });
        getSubscriptions().add(subscription);
    }

    @Override
    public void onMvsRefreshed(ArrayList<MV> moves) {
        if (moves != null && moves.size() > 0) {
            mvList.clear();
            mvList.addAll(moves);
            sortMvs(mvList);
            adapter.notifyDataSetChanged();
        }
    }

    private void sortMvs(ArrayList<MV> mvList) {
        // Newest collect time first. Long.signum turns the long difference into -1, 0 or 1 rather
        // than casting it to int: for times 100 and 200, compare(100-item, 200-item) gives
        // signum(100) = 1, so the older item sorts after.
        Collections.sort(mvList, new Comparator<MV>() {

            @Override
            public int compare(MV mv1, MV mv2) {
                return Long.signum(mv2.getCollectTime() - mv1.getCollectTime());
            }
        });
    }

    @Override
    public void onBatchDeleteResult(int mvCount) {
        super.dismissProgressDialog();
        if (mvCount > 0) {
            mvList.removeAll(adapter.getSelectedList());
            exitEditMode();
            notifyMvCount(adapter.getDataCount());
            showSuccessedToast("删除成功");
        } else {
            showFailToast("批量删除出错!");
        }
    }

    @Override
    public void onMvDeleted(int position) {
        // Called after the presenter has deleted the MV at this position; the row is removed and
        // the count re-posted.
        adapter.removeItem(position);
        notifyMvCount(adapter.getDataCount());
        showSuccessedToast("删除成功");
    }

    @Override
    public void onSyncResult(MVCareListResult result) {
        boolean success = false;
        if (result != null) {
            success = result.getStatus() == 1;
            if (success) {
                mvList.clear();
                if (result.getInfos() != null) {
                    mvList.addAll(result.getInfos());
                    sortMvs(mvList);
                }
                showListView();
                if (adapter.isSelectMode()) {
                    exitEditMode();
                } else {
                    adapter.setExpandedPosition(-1);
                    adapter.notifyDataSetChanged();
                }
                notifyMvCount(adapter.getDataCount());
            } else if (adapter.getDataCount() == 0) {
                showRetryView();
            }
        }
        if (syncCallback != null) {
            syncCallback.onSyncFinish(success);
            syncCallback = null;
        }

        if (isProgressDialogShowing()) {
            super.dismissProgressDialog();
        }
    }

    @Override
    public void onDownloadStateChecked(int state, MV mv, MvSelectDialog.MvSelectEntity select) {
        // -1, 0 and 1 each show a message and start nothing. Any other state opens the quality
        // picker so a download can start.
        switch (state) {
            case -1:
                showToast("MV资源失效");
                break;
            case 0:
                KGApplication.showMsg("MV已下载", R.drawable.common_toast_succeed);
                break;
            case 1:
                KGApplication.showMsg("MV已在下载列表", R.drawable.common_toast_succeed);
                break;
            default:
                showMvSelectDialog(mv, select);
                break;
        }
    }

    private void showMvSelectDialog(final MV mv, MvSelectDialog.MvSelectEntity select) {
        // The dialog's listener sends a chosen quality to downloadMv, whose return value is handed
        // back to the dialog. A login requirement opens the login page, and a VIP-only quality
        // opens showVipDialog.
        MvSelectDialog selectDialog = new MvSelectDialog(getContext(), select, false, false, null,
                null);
        selectDialog.setListener(new MvSelectDialog.DownloadListener2() {

            @Override
            public boolean onDownload(SoundQuality quality) {
                return downloadMv(mv, quality);
            }

            @Override
            public void onNeedLogin() {
                KGSystemUtil.startLoginFragment(getContext(), false, false);
            }

            @Override
            public void onVipRequired(SoundQuality quality) {
                showVipDialog(mv, quality);
            }
        });
        selectDialog.applySkin(SkinEngine.getInstance().getSwitchState(2));
        selectDialog.showDialog();
    }

    /**
     * Returns true only when DownloadFacade returned a job. A null MV or quality returns false and
     * has no side effects.
     */
    private boolean downloadMv(MV mv, SoundQuality quality) {
        boolean result = false;

        if (mv != null && quality != null) {
            final KGFile file = mv.toKGFile(quality, false);
            KGDownloadJob mvJob = DownloadFacade.startDownload(file, MvFileHolders.mvDownloadHolder(""), true);
            if (mvJob != null) {
                // Runs whenever a job was returned, on either branch below: the chosen quality is
                // saved as the preferred definition and duplicate downloads of this file are
                // removed.
                MvCacheUtils.saveDefinitionPreference(quality);
                MvCacheUtils.deleteDuplicateDownload(file);
            }
            // Job id 0 takes the path that shows the finished-download message, marks the task
            // finished and reports the download. Any other job is queued instead.
            if (mvJob != null && mvJob.getJobId() == 0L) {
                String info = KGApplication.getContext().getString(R.string.download_finish_info_mv,
                        StringUtils.getBaseName(file.getFilePath()));
                // A task record is inserted only if none exists for the file key. Only a new
                // record on the first MV download opens the download manager page through
                // showDownloadToast; otherwise a plain message is shown.
                DownloadTask task = DownloadTaskDao.queryTaskByKey(file.getFileKey());
                if (null == task) {// 添加到数据库
                    DownloadTaskDao.insertTask(DownloadManager.createDownloadTask(file, mv.getId(),
                            false));
                    if (CommonSettingPrefs.getInstance().isFirstDownloadMv()) {
                        showDownloadToast(info);
                    } else {
                        KGApplication.showMsg(info, R.drawable.common_toast_succeed);
                    }
                } else {
                    KGApplication.showMsg(info, R.drawable.common_toast_succeed);
                }
                // 更新下载列表
                DownloadTaskDao.markFinishedByFileId(file.getFileId(), 1);
                DownloadManagerProgressListener.deleteLocalSameMV(file);
                SpvReporter.reportDownload(mv, mv.getType() == 1 ? 2 : 1,
                        quality);
                DownloadRecordHelper.record(mv.getMvHash());
                result = true;

            } else if (mvJob != null) {
                // The queued path: the first MV download opens the download manager with no
                // message, and later ones show a start toast. A task record is added if missing,
                // and the notification is refreshed.
                if (CommonSettingPrefs.getInstance().isFirstDownloadMv()) {
                    showDownloadToast(null);
                } else {
                    KGApplication.showMsg(getContext().getString(R.string.download_start_mv_toast));
                }
                DownloadTask task = DownloadTaskDao.queryTaskByKey(file.getFileKey());
                if (null == task) {
                    // 添加到数据库
                    DownloadTaskDao.insertTask(DownloadManager.createDownloadTask(file, mv.getId(), false));
                }
                DownloadNotificationManager.getInstance().refresh();
                result = true;

            }

            // The broadcast goes out only when a job was started or finished above.
            if (result) {// 添加到下载队列
                BroadcastUtils.send(new Intent("com.zaltatro.viper.add_to_download_manager"));
            }
        }

        return result;
    }

    /**
     * Opens the download manager page with the MV-page flag and message; text is null on the
     * queued path. It then clears the first-download flag, so later downloads only show plain
     * messages.
     */
    private void showDownloadToast(String text) {
        Bundle b = new Bundle();
        b.putBoolean("from_mv_page", true);
        b.putString("from_mv_page_target_toast", text);
        FragmentLauncher.startFragment(DownloadManagerMainFragment.class, b);
        CommonSettingPrefs.getInstance().setFirstDownloadMv(false);
    }

    /**
     * Records a show event when the dialog opens, and a second event with isShow false when the
     * user takes the positive action and the VIP page is opened.
     */
    private void showVipDialog(final MV mv, final SoundQuality quality) {
        PopDialog vipDialog = new PopDialog(getContext());
        vipDialog.setTitleVisible(false);
        vipDialog.setMessage(R.string.mv_sq_vip_toast);
        vipDialog.setPositiveText("开通VIP");
        vipDialog.setClickListener(new PositiveClickListener() {

            @Override
            public void onPositiveClick() {
                VipInfoLauncher.startVipInfoForMusic(getActivity(), 1,
                        2, mv.getQualityHash(quality),
                        2017);
                reportMvStat(mv, false, quality);
            }
        });
        vipDialog.show();
        reportMvStat(mv, true, quality);
    }

    private void reportMvStat(MV mv, boolean isShow, SoundQuality quality) {
        // Builds one funnel stat. Only non-show events carry the extra result code, so shows and
        // clicks stay apart in the same stat type.
        KpiEntity entity = new KpiEntity();
        entity.setTypeId(2017);
        entity.setSourceId(3012);
        entity.setShow(isShow);
        entity.setHash(mv.getQualityHash(quality));
        if (!isShow) {
            entity.setResultCode(4001);
        }
        FunnelStatTask stat = new FunnelStatTask(entity);
        CsccStatisticsSender.sendOrderStat(stat);
    }


    @Override
    protected void onSkinAllChanged() {
        // Rebinds every row and recolours the empty-layout tip text under key 0 to the new primary
        // text colour.
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (viewCache.get(0) != null) {
            ((TextView) viewCache.get(0)).setTextColor(
                    SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        }
    }

    /**
     * Needs the views from initViews. The refresh handler reads presenter only when clicked, so
     * binding before the presenter is created in onActivityCreated is fine.
     */
    private void bindListeners() {
        // throttleFirst lets through only the first click in each 500 ms window. Clicks at 0, 200
        // and 600 ms trigger the action twice, at 0 and 600.
        Subscription createClickSubscription = ViewClickObservable.clicks(viewCache.get(R.id.common_create_new))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Closes this page first, then posts the event that leads to the MV list
                        // elsewhere.
                        finish(true);
                        EventBus.getDefault().post(new RankingListEvent(2, "kugoumv"));
                    }
                });
        Subscription refreshClickSubscription = ViewClickObservable.clicks(viewCache.get(R.id.btn_refresh))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        presenter.loadMvList();
                    }
                });
        getSubscriptions().add(createClickSubscription);
        getSubscriptions().add(refreshClickSubscription);

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            // In select mode a tap toggles that row's selection. Otherwise, if a row is expanded,
            // it is collapsed first and playback starts 100 ms later on the main thread. With no
            // expanded row, playback starts at once.
            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                final MV mv = adapter.getMv(position);
                if (adapter.isSelectMode()) {
                    if (adapter.getSelectedList().contains(mv)) {
                        adapter.deselectItem(position);
                    } else {
                        adapter.selectItem(position);

                    }
                } else {
                    if (adapter.getExpandedPosition() > -1) {
                        int oldPosition = adapter.getExpandedPosition();
                        adapter.setExpandedPosition(-1);
                        adapter.refreshItem(oldPosition, false);
                        Subscription subscription = Observable.timer(100, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long delay) {
                                        playMv(mv);
                                    }
                                });
                        getSubscriptions().add(subscription);
                    } else {
                        playMv(mv);
                    }
                }
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // 统计点击动作
                try {
                    DataCollector.getForeCollector().onClick(view);
                } catch (Throwable ignored) {
                }
                handleItemClick(parent, view, position, id);
            }
        });
        recyclerView.setOnItemLongClickListener(new KGRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(KGRecyclerView parent, View view, int position, long id) {
                // Always returns true so the long press is consumed. It only enters edit mode when
                // not already selecting, marking the long press so that the following drag is
                // swallowed.
                if (!adapter.isSelectMode()) {
                    isLongPressing = true;
                    enterEditMode(position);

                }
                return true;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 统计touch动作
                try {
                    DataCollector.getForeCollector().onTouch(v, event);
                } catch (Throwable ignored) {
                }
                return handleTouch(v, event);
            }

            // Returns true only for ACTION_MOVE while a long press is active, which keeps the list
            // from scrolling during that gesture. ACTION_UP ends it, and every other event is
            // passed on with false.
            public boolean handleTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        isLongPressing = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isLongPressing) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Gives the scroll listener this fragment's Glide request manager for image loading during
        // scrolling.
        RecyclerViewScrollListener glideScrollListener = new RecyclerViewScrollListener();
        glideScrollListener.setRequestManager(Glide.with(this));
        recyclerView.addOnScrollListener(glideScrollListener);
    }

    private void playMv(MV mv) {
        // Plays from the MV's source path, as a one-item queue starting at index 0. The last
        // argument is 11 for MVs of type 1 and 10 otherwise.
        mv.setPlayPath(mv.getSourcePath());
        ArrayList<MV> playlist = new ArrayList(0);
        playlist.add(mv);
        new MvPlaybackHelper(this).playMvListWithQueue(playlist, "/收藏/视频", 0, "",
                mv.getType() == 1 ? 11 : 10);
    }

    private void enterEditMode(int position) {
        // Shows the header bar, starts selection with the pressed row, then attaches and shows the
        // footer window.
        setEditBarVisible(true);
        adapter.startSelection(position);
        setupEditBar();
    }

    private void setupEditBar() {
        // Assumes the host is a MediaActivity. Only the remove button with at least one selected
        // MV leads to the delete confirmation; otherwise a toast asks the user to choose videos.
        MediaActivity activity = (MediaActivity) getActivity();
        activity.getEditModeWindow().setListener(new EditModeFooter.Listener() {
            @Override
            public void onButtonClick(View v) {
                int selectCount = adapter.getSelectedList().size();
                if (v.getId() == R.id.btn_remove && selectCount > 0) {
                    confirmDeleteMvs(adapter.getSelectedList());
                } else {
                    showToast("请选择您要移除的视频");
                }

            }

            @Override
            public void onHidden() {

            }
        });
        activity.showEditModeWindow(18);
    }

    private void confirmDeleteMvs(final ArrayList<MV> mvs) {
        // On an io thread, collects ids of downloaded files linked to the selected MVs. These are
        // finished download tasks (fileId above 0, state 3) found by the MV's file hashes, plus
        // cached MV files with a positive fileId whose local quality matches the select entity.
        // The ids then go, on the main thread, to the delete dialog; confirming calls
        // presenter.deleteMvs, which answers in onBatchDeleteResult.
        showProgressDialog();
        Subscription subscription = Observable.just(mvs)
                .observeOn(Schedulers.io())
                .map(new Func1<ArrayList<MV>, long[]>() {
                    @Override
                    public long[] call(ArrayList<MV> mvs) {
                        // An empty selection yields an empty id array, so the dialog still opens
                        // with nothing local to delete.
                        long[] fileIds = new long[0];
                        if (mvs != null && !mvs.isEmpty()) {
                            ArrayList<Long> ids = new ArrayList<>();
                            for (MV mv : mvs) {
                                String[] publicIDs = mv.getFileHashes();
                                if (publicIDs != null && publicIDs.length > 0) {// 不为空
                                    List<DownloadTask> downloads = DownloadTaskDao
                                            .queryTasksByKeys(new ArrayList<String>(Arrays.asList(
                                                    publicIDs)));
                                    if (downloads != null && !downloads.isEmpty()) {
                                        for (DownloadTask task : downloads) {
                                            if (task.getFileId() > 0 && task.getState() == 3) {
                                                ids.add(task.getFileId());
                                            }
                                        }
                                    }
                                }
                                MvSelectDialog.MvSelectEntity entity = MvSelectHelper.createEntity(mv);
                                if (entity != null && entity.hasDownloaded()) {
                                    List<KGFile> files = MvCacheUtils.getMvFiles(mv);
                                    if (files != null && !files.isEmpty()) {
                                        KGFile file = null;
                                        for (int i = 0; i < files.size(); i++) {
                                            file = files.get(i);
                                            if (file.getFileId() > 0) {
                                                // The same entity is reused for each cached file, so
                                                // each iteration overwrites its local file before
                                                // matches is checked.
                                                entity.setLocalFile(FileUtils.toLocalPath(file.getFilePath()),
                                                        SoundQuality.fromValue(file.getQualityType()));
                                                if (MvSelectHelper.matches(entity)) {
                                                    ids.add(file.getFileId());
                                                }
                                            }
                                        }
                                    }

                                }
                            }

                            // Removes repeated ids while keeping first-seen order. For example,
                            // [4,7,4] becomes [4,7], so a file found both as a task and as a
                            // cached file is listed once.
                            final ArrayList<Long> deleteFileIds = new ArrayList<Long>();
                            for (Long id : ids) {
                                if (!deleteFileIds.contains(id)) {
                                    deleteFileIds.add(id);
                                }
                            }
                            fileIds = new long[deleteFileIds.size()];
                            for (int k = 0; k < deleteFileIds.size(); k++) {
                                fileIds[k] = deleteFileIds.get(k);
                            }
                        }
                        return fileIds;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<long[]>() {
                    @Override
                    public void call(long[] ids) {
                        dismissProgressDialog();
                        int mvNumber = mvs.size();
                        Intent extra = new Intent();
                        extra.putParcelableArrayListExtra("mvs", mvs);
                        String title = "删除视频";
                        // Singular wording for one MV; otherwise the count is written into the
                        // message.
                        String message = (mvNumber == 1)
                                ? "确定将该视频从收藏中删除？"
                                : "确定将" + mvNumber + "个视频从收藏中移除？";
                        KGSystemUtil.deleteLocalAudioByFileId(getActivity(), ids,
                                13, title, message,
                                "同时删除已下载的本地文件", extra, new DeleteCallback() {

                                    @Override
                                    public void onConfirm(Intent extra) {
                                        // The MV list is read back from the Intent extra that was
                                        // handed to the dialog, not from the outer variable.
                                        ArrayList<MV> mvs = extra
                                                .getParcelableArrayListExtra("mvs");
                                        FavMVlistFragment.super.showProgressDialog(true,
                                                "正在操作中，请稍后...");
                                        presenter.deleteMvs(mvs);
                                    }

                                    @Override
                                    public void onCancel(Intent extra) {
                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // On failure only the progress dialog is closed; no delete dialog
                                // is shown and the selection stays.
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        });
        subscriptions.add(subscription);
    }

    public void exitEditMode() {
        // Reverses enterEditMode: collapses the header, ends adapter selection, resets the
        // long-press flag and hides the footer window. Assumes a MediaActivity host.
        setEditBarVisible(false);
        adapter.exitSelection();
        isLongPressing = false;
        MediaActivity activity = (MediaActivity) getActivity();
        activity.hideEditModeWindow(hasPlayingBar());
    }

    private void setEditBarVisible(boolean isVisible) {
        // The first call looks up the header views and wires one listener to the select-all area
        // and the cancel button. The select-all area clears the selection when the box is already
        // checked and selects all rows otherwise.
        if (viewCache.get(R.id.common_bar_edit_mode_header_bg) == null) {
            viewCache.put(R.id.common_bar_edit_mode_header_bg,
                    findViewById(R.id.common_bar_edit_mode_header_bg));
            viewCache.put(R.id.common_title_count_text,
                    findViewById(R.id.common_title_count_text));
            viewCache.put(R.id.bar_checkbox, findViewById(R.id.bar_checkbox));
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 统计点击动作
                    try {
                        DataCollector.getForeCollector().onClick(v);
                    } catch (Throwable ignored) {
                    }
                    handleClick(v);
                }

                public void handleClick(View v) {
                    if (v.getId() == R.id.common_editmode_bar_checkbox_layout) {
                        if (((SkinCustomCheckbox) viewCache
                                .get(R.id.bar_checkbox)).isChecked()) {
                            adapter.clearSelection();
                        } else {
                            adapter.selectAll();
                        }
                    } else if (v.getId() == R.id.tv_list_common_bar_header_cancel) {
                        exitEditMode();
                    }

                }

            };
            findViewById(R.id.common_editmode_bar_checkbox_layout)
                    .setOnClickListener(listener);
            findViewById(R.id.tv_list_common_bar_header_cancel)
                    .setOnClickListener(listener);
        }
        if (isVisible) {
            // The header is measured unconstrained only once; later expands reuse the stored
            // height.
            if (headerHeight == 0) {
                viewCache.get(R.id.common_bar_edit_mode_header_bg).measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED);
                headerHeight = viewCache.get(R.id.common_bar_edit_mode_header_bg).getMeasuredHeight();
            }
            ExpandAnimUtil.expand(viewCache.get(R.id.common_bar_edit_mode_header_bg), headerHeight);
        } else {
            ExpandAnimUtil.collapse(viewCache.get(R.id.common_bar_edit_mode_header_bg));
        }
    }

    public void updateSelectedCount(int count) {
        // Checks the box only when every row is selected and at least one exists: 3 of 3 checks
        // it, while 2 of 3 and 0 of 0 clear it. Relies on setEditBarVisible having cached
        // bar_checkbox.
        if (count == mvList.size() && count > 0) {
            ((SkinCustomCheckbox) viewCache.get(R.id.bar_checkbox)).setChecked(true);
        } else if (((SkinCustomCheckbox) viewCache.get(R.id.bar_checkbox)).isChecked()) {
            ((SkinCustomCheckbox) viewCache.get(R.id.bar_checkbox)).setChecked(false);
        }
        ((TextView) viewCache.get(R.id.common_title_count_text)).setText(
                "已选" + count + "个");
    }

    /**
     * 显示空布局
     */
    private void showEmptyView() {
        // Hides the loading, retry and list views and shows the empty layout with its tip text.
        viewCache.get(R.id.loading_empty_refresh_common_view).setVisibility(View.GONE);
        viewCache.get(R.id.common_empty1).setVisibility(View.VISIBLE);
        viewCache.get(R.id.loading_view).setVisibility(View.GONE);
        viewCache.get(R.id.refresh_view).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        TextView emptyView = (TextView) viewCache.get(0);
        emptyView.setVisibility(View.VISIBLE);
        SpannableString spannableString = new SpannableString("点击 添加喜欢的视频到这里");
        spannableString.setSpan(new PaddedImageSpan(getContext(), R.drawable.kg_fav_play_list_empty_like,
                        DisplayUtils.dipToPx(getContext(), 3f)),
                2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        emptyView.setText(spannableString);

        ((SkinInverseBtn) viewCache.get(R.id.common_create_new))
                .setText(R.string.kg_my_fav_focus_moremvlist_empty);
    }

    /**
     * 显示点击刷新布局
     */
    private void showRetryView() {
        // 重试view显示,其它隐藏
        viewCache.get(R.id.loading_empty_refresh_common_view).setVisibility(View.VISIBLE);
        // Shows the shared container with its refresh view and hides the loading view, the empty
        // layout and the list.
        viewCache.get(R.id.common_empty1).setVisibility(View.GONE);
        viewCache.get(R.id.loading_view).setVisibility(View.GONE);
        viewCache.get(R.id.refresh_view).setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 显示加载中布局
     */
    private void showLoadingView() {
        // 加载view显示,其它隐藏
        viewCache.get(R.id.loading_empty_refresh_common_view).setVisibility(View.VISIBLE);
        // Same container as the retry layout, but with the loading view shown and the refresh view
        // hidden.
        viewCache.get(R.id.common_empty1).setVisibility(View.GONE);
        viewCache.get(R.id.loading_view).setVisibility(View.VISIBLE);
        viewCache.get(R.id.refresh_view).setVisibility(View.GONE);

        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 显示Mv列表
     */
    private void showListView() {
        // Returns early when the list is already visible. Otherwise it hides the shared container
        // and the empty layout before showing the list.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            return;
        }

        viewCache.get(R.id.loading_empty_refresh_common_view).setVisibility(View.GONE);
        viewCache.get(R.id.common_empty1).setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible records a tab-show trace. Becoming hidden leaves edit mode so the
        // footer window is not left open for another tab.
        if (isVisibleToUser) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceKeys.FAV_MV_TAB_SHOW).setSource("/收藏"));
        } else {
            if (adapter != null && adapter.isSelectMode()) {
                exitEditMode();
            }
        }
    }

    @Override
    public void onFragmentPause() {
        // Edit mode is left before the base pause runs, so the header and footer window are not
        // left open.
        if (adapter != null && adapter.isSelectMode()) {//当前处于编辑状态
            exitEditMode();
        }
        super.onFragmentPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptions != null) {
            subscriptions.clear();
        }
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter = null;
        }
        presenter.release();
        syncCallback = null;
    }
}
