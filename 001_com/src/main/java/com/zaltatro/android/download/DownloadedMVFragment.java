/*
 * Shows the MV download manager page: a group of unfinished tasks (kept in downloadedTasks) above
 * a list of finished ones (kept in downloadingTasks). It merges both with live state from
 * DownloadFacade. onActivityCreated runs initFragment to build the views, delegates and local
 * broadcast receiver, then posts MSG_LOOP_LOAD_TASKS to FragmentHandler on the work looper. That
 * load posts SHOW_LIST to mainHandler, which binds the adapter. Later refreshes go through
 * scheduleRefresh to loadDownloadState on the work looper, which posts LOAD_MV_TASKS back to
 * redraw. The task lists, the engine info list and fileMap are shared across threads under the
 * adapter's monitor, or under lock while no adapter exists.
 */
package com.zaltatro.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.EditModeDelegate2;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.common.widget.KGSpanTextView;
import com.zaltatro.android.common.widget.SkinDownLinearLayout;
import com.zaltatro.android.common.widget.SkinMainLinearLayout;
import com.zaltatro.android.download.controller.ControllerImpl;
import com.zaltatro.android.download.controller.PageEvents;
import com.zaltatro.android.download.tracker.DownloadStateTracker;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.mv.MvFileHolders;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadedMVFragment extends DownloadManagerBaseFragment
        implements View.OnClickListener, TitleBarDelegate.TitleTapListener, PageEvents.PageListener,
        KGRecyclerView.OnItemClickListener {

    /**
     * One shared holder passed to every holder-taking DownloadFacade call in this class:
     * getDownloadingInfos, startDownload, pauseTask, resumeTask and releaseHolder all receive this
     * same instance.
     */
    public static final FileHolder emptyHolder = MvFileHolders.mvDownloadHolder("");

    // work handler messages
    private static final int MSG_LOOP_ALL_DOWANLOAD = 1;
    /**
     * The message codes only need to be distinct within FragmentHandler's switch; each one maps to
     * a single work-looper method.
     */
    private static final int MSG_LOOP_STOPALL_DOWANLOAD = 2;
    private static final int MSG_LOOP_CLEAR_ALL_TASKS = 3;
    private static final int MSG_LOOP_LOAD_TASKS = 4;
    private static final int MSG_LOOP_GETDOWNLOAD_INFO = 6;

    // main handler messages
    private static final int LOAD_MV_TASKS = 1;
    /**
     * SHOW_LIST and FRAGMENT_RESUME re-post themselves every second until initialized is true, so
     * they are safe to send before initFragment has run.
     */
    private static final int SHOW_LIST = 3;
    private static final int FRAGMENT_RESUME = 4;

    /**
     * These ids serve both as Menu item ids in onMenuPrepared and as the switch cases in
     * onMenuItemSelected, so the values must stay distinct and in step between the two places.
     */
    private static final int MENU_DOWNLOAD_ALL_START = 0;

    private static final int MENU_DOWNLOAD_ALL_STOP = 1;

    private static final int MENU_DOWNLOAD_TASK_CLEAROF_ALL_TASK = 2;

    private static final int MENU_DELETE_DOWNLOADSTAST = 3;

    private KGRecyclerView recyclerView;
    private View contentView;
    private View loadingBar;

    private View topEditBar;
    private SkinDownLinearLayout bottomEditBar;

    private SkinMainLinearLayout editLayout;
    private SkinDownLinearLayout downloadingHead;

    private LinearLayout downloadingHeadContainer;
    private ImageView groupArrow;

    private KGSpanTextView downloadingStateText;
    private KGSpanTextView topStateText;
    private KGSpanTextView bottomStateText;

    /**
     * Set once by initFragment; it keeps a second call from rebuilding views and receivers, and
     * mainHandler uses it to choose between handling, retrying or dropping a message.
     */
    private boolean initialized = false;
    /**
     * Guards removeAllTasks against a second clear starting while one is still running on the work
     * looper.
     */
    private boolean clearing;
    /**
     * Cached right margin for the count text in edit mode; 0 means not yet computed, so
     * computeHeaderOffset measures again.
     */
    private int headerOffset = 0;

    private PageEvents.Controller downloadController;

    /**
     * 0 while the unfinished-task group is expanded, 1 once the header toggle has collapsed it;
     * queryDownloadedTasks, loadDownloadState, startAllDownloads and isListEmpty all branch on it.
     */
    private int collapsed = 0;

    private final int initialMode = 1;

    private final int defaultMode = 0;

    private View editModeBar;
    private TitleQuickActionWindow actionWindow;
    private Menu bottomMenu;
    /**
     * Opens the popup for the floating bars: it clears bottomMenu, lets
     * menuCallback.onMenuPrepared refill it (only the delete item goes into bottomMenu), copies
     * each item into actionWindow and anchors the window at the tapped view. Nothing is shown when
     * the menu ends up empty.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (menuCallback != null) {
                menuCallback.onMenuOpen(v);
            }
            if (bottomMenu != null) {
                bottomMenu.clear();
                if (menuCallback != null) {
                    menuCallback.onMenuPrepared(bottomMenu);
                }
                if (bottomMenu.size() > 0) {
                    int size = bottomMenu.size();

                    actionWindow.clearActionItems();
                    for (int i = 0; i < size; i++) {
                        ActionItem item = new ActionItem(bottomMenu.getItem(i));
                        actionWindow.addActionItem(item);
                    }
                    actionWindow.showAt(v);
                }
            }
        }
    };
    private Menu topMenu;
    private ImageView menuButton;

    /**
     * Listener for the edit-mode footer in MediaActivity's window; turnToEditMode installs it.
     * Every path ends by running cancelClickListener, so the page leaves edit mode after any
     * footer action.
     */
    private EditModeFooter.Listener editModeCallback = new EditModeFooter.Listener() {

        @Override
        public void onHidden() {
            cancelClickListener.onClick(null);
        }

        @Override
        public void onButtonClick(View v) {
            if (v.getId() == R.id.btn_remove) {
                if (LoginManager.isSelectionEmpty()) {
                    showToast(R.string.select_mv_to_remove);
                    return;
                }
                long[] taskIds = LoginManager.getSelectedIds();
                // Selected ids come from LoginManager and are mapped back to rows with
                // adapter.findTaskById; an id the adapter cannot resolve leaves a null slot that
                // is handed on to deleteTasks as is.
                DownloadTask[] tasks = new DownloadTask[taskIds.length];
                for (int i = 0; i < taskIds.length; ++i) {
                    tasks[i] = adapter.findTaskById(taskIds[i]);
                }
                deleteTasks(tasks);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.DOWNLOAD_MV_EDIT_DELETE));
            }

            cancelClickListener.onClick(null);
        }
    };

    /**
     * Rows returned by queryActiveTasksByType(1), or a single placeholder row with MV id -1 when
     * there are none; the toggle clears it while the group is collapsed.
     */
    private List<DownloadTask> downloadedTasks;
    /**
     * Rows from loadPendingTasks: finished tasks plus one trailing placeholder row, which is why
     * counts derived from it subtract one.
     */
    private List<DownloadTask> downloadingTasks;
    /**
     * Engine job infos for the shared holder; loadDownloadState replaces the list and
     * onDownloadingInfo appends to it or updates entries in place.
     */
    private List<KGDownloadingInfo> downloadingInfos;

    /**
     * File id to KGFile map, rebuilt from the file ids of both task lists; the delete dialog and
     * playMv read it.
     */
    private Map<Long, KGFile> fileMap;
    private DownloadMVListAdapter adapter;
    private FragmentHandler workHandler;
    private MessageDialog clearDialog;

    /**
     * The size check requires more than the trailing placeholder, so edit mode opens only when at
     * least one finished task exists; for example, two finished tasks give a size of 3.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (downloadingTasks != null && downloadingTasks.size() > 1) {
                turnToEditMode();
                enterEditLayout();
            }
        }
    };

    /**
     * Also invoked with a null view from the footer callbacks, so it must not touch v; it ends the
     * delegate's edit mode first and then restores both bars.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getRecyclerEditModeDelegate() != null) {
                getRecyclerEditModeDelegate().exitEditMode();
            }
            exitEditLayout();
        }
    };

    private View.OnClickListener selectAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getRecyclerEditModeDelegate() != null) {
                getRecyclerEditModeDelegate().toggleSelectAll();
            }
        }
    };

    /**
     * Maps each local broadcast to a refresh strength: scheduleRefresh(true, false) forces a
     * reload, (false, false) is throttled to one per second, (true, true) forces a reload with the
     * reset flag, and notifyDataChanged only redraws the current data. Registered actions that no
     * branch matches are ignored.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.action.download_list_refresh".equals(action)
                    || "com.zaltatro.viper.delete_audio_over".equals(action)
                    || "com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)
                    || "com.zaltatro.viper.action.download_mv_complete".equals(action)) {
                scheduleRefresh(true, false);
            } else if ("com.zaltatro.android.music.listchanged".equals(action)
                    || "com.zaltatro.android.music.playbackend".equals(action)) {
                getRecyclerViewDelegate().notifyDataChanged(adapter);
            } else if ("com.zaltatro.viper.action.all_download_stop".equals(action)) {
                // The stop-all request is delayed by one second on the work looper and takes the
                // same monitor as notifyAdapterChanged.
                synchronized (lock) {
                    refreshPending = false;
                    workHandler.sendEmptyMessageDelayed(MSG_LOOP_STOPALL_DOWANLOAD, 1000L);
                }
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                getRecyclerViewDelegate().notifyDataChanged(adapter);
            } else if ("com.zaltatro.viper.add_mv_to_download_manager".equals(action)) {
                scheduleRefresh(false, false);
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                scheduleRefresh(true, true);
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(action)) {
                scheduleRefresh(true, true);
            } else if ("com.zaltatro.viper.user_logout".equals(action)
                    || "com.zaltatro.viper.action.music_package_state_change".equals(action)) {
                scheduleRefresh(true, false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here; view lookups wait for initViews, which runs once the
        // activity exists.
        View parent = inflater.inflate(R.layout.kg_download_manager_list_main, container, false);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // initFragment must run before the work handler starts loading, because SHOW_LIST and
        // loadDownloadState rely on the views and delegates it creates. scheduleRefresh does
        // nothing until workHandler is assigned, so broadcasts received in between are dropped.
        initFragment();
        workHandler = new FragmentHandler(getWorkLooper(), this);
        // Removing before sending keeps at most one pending load on the work looper.
        workHandler.removeMessages(MSG_LOOP_LOAD_TASKS);
        workHandler.sendEmptyMessage(MSG_LOOP_LOAD_TASKS);
    }


    private void initFragment() {
        if (initialized) return;
        initialized = true;

        // Delegates come first because initViews takes the recycler view from the recycler
        // delegate.
        enableDelegates();


        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        getTitleDelegate().setTitle(R.string.kg_title_download_media);
        getTitleDelegate().setMenuVisible(false);


        initViews();


        IntentFilter locatlFilter = new IntentFilter();

        locatlFilter.addAction("com.zaltatro.android.music.listchanged");
        locatlFilter.addAction("com.zaltatro.android.music.playbackend");
        locatlFilter.addAction("com.zaltatro.viper.scan_over");
        locatlFilter.addAction("com.zaltatro.android.remove_audio");
        locatlFilter.addAction("com.zaltatro.viper.action.download_list_refresh");
        locatlFilter.addAction("com.zaltatro.viper.song.change.name.success");
        locatlFilter.addAction("com.zaltatro.viper.delete_audio_over");
        locatlFilter.addAction("com.zaltatro.viper.action.all_download_stop");
        locatlFilter.addAction("com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH");
        locatlFilter.addAction("com.zaltatro.viper.add_mv_to_download_manager");
        locatlFilter.addAction("com.zaltatro.viper.action.download_mv_complete");
        locatlFilter.addAction("com.zaltatro.viper.user_login_success");
        locatlFilter.addAction("com.zaltatro.viper.user_logout");
        locatlFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        locatlFilter.addAction("com.zaltatro.viper.action.music_package_state_change");
        locatlFilter.addAction("android.intent.action.cloudmusic.success");

        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        BroadcastUtils.registerLocal(refreshReceiver, locatlFilter);

        showLoading();

        // The proxy sync is posted to the work looper instead of running inline during setup.
        UnicomProxyHelper.runOnLooper(getWorkLooper(), new Runnable() {
            @Override
            public void run() {
                UnicomProxyHelper.syncUnicomProxy();
            }
        });

        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View whichView) {
                if (getRecyclerViewDelegate() != null) {
                    getRecyclerViewDelegate().smoothScrollToTop();
                }

            }
        });

        // The controller receives this fragment; its download and start-all actions come back
        // through the PageEvents overrides below.
        downloadController = new ControllerImpl(this);
    }

    /**
     * Runs on the main thread after the work looper has filled both task lists. It binds or
     * refreshes the adapter, reveals the header, swaps the loading bar for content and forces a
     * refresh with the reset flag to pull live engine state.
     */
    private void showList() {

        bindAdapter();
        downloadingHeadContainer.setVisibility(View.VISIBLE);
        notifyAdapterChanged();
        hideLoading();
        scheduleRefresh(true, true);
    }

    /**
     * Edit mode needs at least one adapter row. LoginManager's editing flag set here is cleared
     * again by onExit, onPause and onDestroyView.
     */
    @Override
    public void turnToEditMode() {
        if (adapter != null && adapter.getDataCount() > 0) {
            getRecyclerEditModeDelegate().setListType(20);
            getRecyclerEditModeDelegate().setSourceName(getSourcePath());
            getRecyclerEditModeDelegate().enterEditMode(adapter, getRecyclerViewDelegate().getRecyclerView());
            ((MediaActivity) getActivity()).getEditModeWindow().setListener(editModeCallback);
            LoginManager.setEditing(true);
            enterEditLayout();
        } else {
            showToast(R.string.to_editmode_song_is_empty);
        }

    }

    /**
     * The offset is half the gap between the dimen width and the measured label width, computed
     * lazily once layout has measured it. For example, a 120 px dimen and an 80 px label give 20.
     * A result of 0 is not cached, so it is recomputed on the next call.
     */
    private int computeHeaderOffset() {
        if (headerOffset == 0) {

            View h = bottomEditBar.findViewById(R.id.ic_list_common_bar_header_editmode_header_view);
            int w = h.getMeasuredWidth();
            headerOffset = (getResources().getDimensionPixelOffset(R.dimen.lsit_common_bar_right_btn_width) - w) / 2;
        }
        return headerOffset;
    }

    private void bindEditBars() {
        // Both floating bars start with their edit label acting as the edit trigger;
        // enterEditLayout and exitEditLayout swap this listener back and forth.
        editModeBar = findViewById(R.id.common_list_editmode_bar_header_view);

        topEditBar.findViewById(R.id.list_common_bar_header_editmode_header_view)
                .setOnClickListener(editClickListener);
        bottomEditBar.findViewById(R.id.list_common_bar_header_editmode_header_view)
                .setOnClickListener(editClickListener);
        downloadingHead = (SkinDownLinearLayout) topEditBar.findViewById(R.id.downloading_head_layout);
        editLayout = (SkinMainLinearLayout) topEditBar.findViewById(R.id.kg_download_edit_layout);
    }

    /**
     * Raises the content's bottom margin to make room for the edit bar, rewires both bar labels to
     * cancel and changes their text, then moves the count text by computeHeaderOffset. Because of
     * the last step, the adapter must already exist.
     */
    private void enterEditLayout() {
        if (editModeBar != null) {
            editModeBar.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.v8_play_later_height);


        topEditBar.findViewById(R.id.list_common_bar_header_editmode_header_view)
                .setOnClickListener(cancelClickListener);
        bottomEditBar.findViewById(R.id.list_common_bar_header_editmode_header_view)
                .setOnClickListener(cancelClickListener);

        ((TextView) topEditBar.findViewById(R.id.ic_list_common_bar_header_editmode_header_view))
                .setText(R.string.commond_cancle);
        ((TextView) bottomEditBar.findViewById(R.id.ic_list_common_bar_header_editmode_header_view))
                .setText(R.string.commond_cancle);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topEditBar
                .findViewById(R.id.common_title_count_text).getLayoutParams();

        lp.rightMargin = computeHeaderOffset();

        adapter.setTitleCountMargin(computeHeaderOffset());
    }

    /**
     * Reverses enterEditLayout, resetting the bottom margin to the bottom bar height and pointing
     * both labels back at editClickListener.
     */
    private void exitEditLayout() {
        if (editModeBar != null) {
            editModeBar.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.bottomMargin = (int) DisplayUtils.getBottomBarHeight();
        topEditBar.findViewById(R.id.list_common_bar_header_editmode_header_view)
                .setOnClickListener(editClickListener);
        bottomEditBar.findViewById(R.id.list_common_bar_header_editmode_header_view)
                .setOnClickListener(editClickListener);

        ((TextView) topEditBar.findViewById(R.id.ic_list_common_bar_header_editmode_header_view))
                .setText(R.string.list_common_bar_header_editmode);
        ((TextView) bottomEditBar.findViewById(R.id.ic_list_common_bar_header_editmode_header_view))
                .setText(R.string.list_common_bar_header_editmode);
    }


    /**
     * Given to the recycler delegate; item clicks are forwarded to onItemClick, and every position
     * reports as checkable in edit mode.
     */
    public RecyclerViewDelegate.RecyclerViewCallback recyclerListener = new RecyclerViewDelegate.RecyclerViewCallback() {

        @Override
        public void onItemClick(KGRecyclerView rv, View childView, int position, long id) {
            DownloadedMVFragment.this.onItemClick(rv, childView, position, id);
        }

        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public boolean isItemCheckable(int position) {

            return true;
        }

        @Override
        public void onMenuItemClick(MenuItem menuItem, int position, View itemView) {

        }
    };


    private void enableDelegates() {
        enableTitleDelegate();
        enableRecyclerViewDelegate(recyclerListener);
        // Each edit-mode callback forwards to the adapter only once it exists, since the delegate
        // can be active before showList binds it.
        enableRecyclerEditModeDelegate(new EditModeDelegate2.EditModeCallback() {

            @Override
            public void onTitleChanged(String title) {
                if (adapter != null)
                    adapter.onTitleChanged(title);
            }

            @Override
            public void onToggle() {
                if (adapter != null)
                    adapter.onCheckToggled();
            }

            @Override
            public void onSelectAllChanged(boolean selectAll) {
                if (adapter != null)
                    adapter.onAllCheckedChanged(selectAll);
            }

            @Override
            public void onDownload(KGSong[] songInfo, String folderPath) {
                if (adapter != null) {
                    adapter.downloadMusicWithSelector(
                            songInfo, folderPath);
                }
            }

            @Override
            public void onExit() {
                // On exit the bars are restored and LoginManager's editing flag is cleared,
                // undoing what turnToEditMode set.
                if (adapter != null)
                    adapter.onEditModeExit();
                exitEditLayout();

                LoginManager.setEditing(false);
            }
        });
        enableSongSourceDelegate();

        // initDelegates runs after all the delegates above have been enabled.
        initDelegates();
    }

    /**
     * Handles item clicks from both popups: actionWindow routes every selected item here, and
     * onMenuPrepared decides which ids each menu holds.
     */
    public TitleBarDelegate.MenuListener menuCallback = new TitleBarDelegate.MenuListener() {

        @Override
        public void onMenuItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case MENU_DOWNLOAD_ALL_START:
                    // Start-all checks network, online mode and the IP helper in turn. On a mobile
                    // network it shows a warning whose continue button repeats the IP check before
                    // calling startAll; otherwise it falls into the stop case below.
                    if (!DisplayUtils.isNetworkAvailable(getContext().getApplicationContext())) {
                        showToast(R.string.kg_no_available_network);
                        return;
                    }
                    if (!LoginManager.isOnlineMode()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }

                    if (!IpCheckHelper.isIpForbidden()) {
                        IpCheckHelper.showForbiddenTip(1008);
                        return;
                    }

                    if (DisplayUtils.isMobileNetwork(getActivity())) {
                        DisplayUtils.showMobileWarning(getActivity(),
                                "继续下载", 1, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (!IpCheckHelper.isIpForbidden()) {
                                            IpCheckHelper.showForbiddenTip(1008);
                                            return;
                                        }
                                        showProgressDialog();
                                        downloadController.startAll();
                                    }
                                });
                        return;
                    }
                    // falls through to the shared check below
                case MENU_DOWNLOAD_ALL_STOP:
                    if (!IpCheckHelper.isIpForbidden()) {
                        IpCheckHelper.showForbiddenTip(1008);
                        return;
                    }
                    // Because start falls through, the item id is checked again here: start goes
                    // straight to the controller, while stop only posts to the work looper when
                    // the list holds real rows.
                    if (item.getItemId() == MENU_DOWNLOAD_ALL_START) {
                        showProgressDialog();
                        downloadController.startAll();
                    } else if (!isListEmpty()) {
                        showProgressDialog();
                        workHandler.sendEmptyMessage(MSG_LOOP_STOPALL_DOWANLOAD);
                    }
                    break;
                case MENU_DOWNLOAD_TASK_CLEAROF_ALL_TASK:
                    showClearAllDialog();
                    break;
                case MENU_DELETE_DOWNLOADSTAST:
                    deleteSelectedTasks();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onMenuPrepared(Menu menu) {
            // bottomMenu gets only the delete item; any other menu, in practice topMenu, gets the
            // start, stop and clear-all items.
            if (menu == bottomMenu) {
                menu.add(Menu.NONE, MENU_DELETE_DOWNLOADSTAST, Menu.NONE,
                        R.string.kg_download_manager_clear_all_downloaded);
            } else {
                menu.add(Menu.NONE, MENU_DOWNLOAD_ALL_START, Menu.NONE, R.string.kg_download_all_start);
                menu.add(Menu.NONE, MENU_DOWNLOAD_ALL_STOP, Menu.NONE, R.string.kg_download_all_stop);
                menu.add(Menu.NONE, MENU_DOWNLOAD_TASK_CLEAROF_ALL_TASK, Menu.NONE,
                        R.string.kg_download_manager_clear_all_downloading);
            }
        }

        @Override
        public void onMenuOpen(View whichView) {
        }
    };

    private void initViews() {
        // The divider is shown in both toggle states.
        View divider = findViewById(R.id.list_view_download_driver);
        divider.setVisibility(View.VISIBLE);
        recyclerView = getRecyclerViewDelegate().getRecyclerView();

        topEditBar = findViewById(R.id.top_float_edit_bar);
        bottomEditBar = (SkinDownLinearLayout) findViewById(R.id.bottom_float_edit_bar);
        topStateText = (KGSpanTextView) topEditBar.findViewById(R.id.download_state);
        bottomStateText = (KGSpanTextView) bottomEditBar.findViewById(R.id.download_state);

        bindEditBars();

        downloadingHeadContainer = (LinearLayout) findViewById(R.id.kg_downloading_head_layout);
        downloadingStateText = (KGSpanTextView) downloadingHeadContainer.findViewById(R.id.download_state);

        // Both menus are created empty here and refilled on every open, so the items always
        // reflect the current onMenuPrepared logic.
        bottomMenu = DisplayUtils.createMenu(getContext());

        topMenu = DisplayUtils.createMenu(getContext());
        // A single popup serves both menus; any chosen item goes through menuCallback and then the
        // window closes.
        actionWindow = new TitleQuickActionWindow(getContext(), new TitleQuickActionWindow.TitleMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item) {
                if (menuCallback != null) {
                    menuCallback.onMenuItemSelected(item);
                }
                actionWindow.dismiss();
            }
        });

        // The header's menu button does for topMenu what menuClickListener does for bottomMenu.
        menuButton = (ImageView) downloadingHeadContainer.findViewById(R.id.download_manager_btn_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuCallback != null) {
                    menuCallback.onMenuOpen(v);
                }
                if (topMenu != null) {
                    topMenu.clear();
                    if (menuCallback != null) {
                        menuCallback.onMenuPrepared(topMenu);
                    }
                    if (topMenu.size() > 0) {
                        int size = topMenu.size();
                        actionWindow.clearActionItems();
                        for (int i = 0; i < size; i++) {
                            ActionItem item = new ActionItem(topMenu.getItem(i));
                            actionWindow.addActionItem(item);
                        }
                        actionWindow.showAt(v);
                    }
                }
            }
        });

        groupArrow = (ImageView) findViewById(R.id.group_arrow);
        groupArrow.setImageResource(R.drawable.kg_dm_group_arrow_down);
        loadingBar = findViewById(R.id.loading_bar);
        contentView = findViewById(R.id.content);
        // The header stays hidden until showList has bound data.
        downloadingHeadContainer.setVisibility(View.GONE);

        // toggles between the downloading group and the finished list
        View.OnClickListener toggle = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expanding reloads the unfinished tasks with loadTasksWithState on this thread,
                // hands them to the adapter, scrolls to the top and requests a throttled refresh.
                // Collapsing empties that list under the adapter's monitor, the same monitor
                // loadDownloadState takes, and switches the adapter to its history view.
                collapsed = (collapsed == 0 ? 1 : 0);
                if (collapsed == 0) {
                    divider.setVisibility(View.VISIBLE);
                    downloadedTasks = loadTasksWithState();
                    adapter.setDownloadingTasks(downloadedTasks);
                    groupArrow.setImageResource(R.drawable.kg_dm_group_arrow_down);
                    getRecyclerViewDelegate().getRecyclerView().smoothScrollToPosition(0);
                    scheduleRefresh(false, false);
                } else {
                    divider.setVisibility(View.VISIBLE);
                    if (downloadedTasks != null) {
                        synchronized (adapter) {
                            downloadedTasks.clear();
                        }
                    }
                    adapter.switchToHistory();
                    groupArrow.setImageResource(R.drawable.kg_dm_group_arrow_up);
                }
            }
        };
        // The header container, the bottom floating bar and the top bar's head layout all toggle
        // the group; both floating bars' menu buttons open bottomMenu.
        downloadingHeadContainer.setOnClickListener(toggle);
        bottomEditBar.setOnClickListener(toggle);
        topEditBar.findViewById(R.id.downloading_head_layout).setOnClickListener(toggle);
        topEditBar.findViewById(R.id.download_manager_btn_menu).setOnClickListener(menuClickListener);
        bottomEditBar.findViewById(R.id.download_manager_btn_menu).setOnClickListener(menuClickListener);

        // The shared title bar is hidden; this page uses its own header views instead.
        findViewById(R.id.common_title_bar).setVisibility(View.GONE);
    }

    private void bindAdapter() {

        // Both lists must be non-null here, because addAll on a null list throws; the load path
        // fills both before posting SHOW_LIST.
        List<DownloadTask> copyAll = new ArrayList<DownloadTask>();
        copyAll.addAll(downloadedTasks);
        copyAll.addAll(downloadingTasks);

        fileMap = DownloadFacade.getFilesByIds(toTaskIds(copyAll));

        // The first call builds the adapter together with a 30 dp header spacer, sticky bars and
        // scroll and item listeners; later calls only push new data into the existing adapter.
        if (adapter == null) {

            adapter = new DownloadMVListAdapter(this, downloadedTasks,
                    downloadingTasks, fileMap, menuClickListener, this);
            adapter.setEditModeListeners(editClickListener, cancelClickListener,
                    selectAllListener);

            View headerPaddingView = new View(getContext());
            headerPaddingView.setMinimumHeight(DisplayUtils.dip2px(getContext(), 30.0F));
            getRecyclerViewDelegate().getRecyclerView().addHeaderView(headerPaddingView);

            getRecyclerViewDelegate().setAdapter(adapter);
            getRecyclerViewDelegate().init();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomEditBar.getLayoutParams();
            // Pins the bottom floating bar to the parent's bottom edge before the adapter takes
            // over the sticky bars.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            adapter.setStickyViews(topEditBar, bottomEditBar);
            recyclerView.setOnScrollListener(
                    adapter.getScrollListener());
            recyclerView.setOnItemClickListener(this);
        } else {
            adapter.refreshData(downloadedTasks, downloadingTasks, fileMap);
        }
    }

    /**
     * Loading and content visibility are always switched as a pair.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page must not keep the global editing flag set.
        LoginManager.setEditing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the setup in initFragment and FRAGMENT_RESUME: the receiver, popup, editing flag
        // and engine listener registration are all undone here.
        BroadcastUtils.unregisterReceiver(refreshReceiver);
        if (actionWindow != null && actionWindow.isShowing()) {
            actionWindow.dismiss();
        }
        LoginManager.setEditing(false);

        DownloadFacade.unregisterTaskListener();
        if (adapter != null) {
            adapter.releaseLayouts();
        }
        bottomEditBar.release();
        downloadingHead.release();
        editLayout.release();
        // Pending SHOW_LIST and FRAGMENT_RESUME retries are dropped so they cannot rebind or
        // re-register after teardown.
        mainHandler.removeMessages(SHOW_LIST);
        mainHandler.removeMessages(FRAGMENT_RESUME);
        if (downloadController != null) {
            downloadController.release();
        }

    }

    /**
     * While expanded, this returns the DAO rows, or a single placeholder with MV id -1 when there
     * are none, so the adapter always has a row for the group. While collapsed, it returns an
     * empty list.
     */
    private List<DownloadTask> queryDownloadedTasks() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        if (collapsed == 0) {
            tasks = DownloadTaskDao.queryActiveTasksByType(1);
            if (tasks != null && tasks.size() > 0) {
                return tasks;
            } else {
                // placeholder row for an empty list
                List<DownloadTask> tmp = new ArrayList<DownloadTask>();
                DownloadTask virtualTask = new DownloadTask();
                virtualTask.setMvId(-1L);
                tmp.add(virtualTask);
                return tmp;
            }

        }
        return tasks;
    }

    /**
     * Reconciles the unfinished tasks with the engine. A task in state 3 whose engine info for its
     * key has status 1 is marked finished in the DAO and dropped. Others take state 6 or 2 from a
     * waiting or downloading engine entry with the same file id, otherwise 5. An empty result gets
     * the placeholder row.
     */
    private List<DownloadTask> loadTasksWithState() {
        List<DownloadTask> tasks = DownloadTaskDao.queryActiveTasksByType(1);

        List<KGDownloadingInfo> downloadInfos = DownloadFacade.getDownloadingInfos(emptyHolder);
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);

            KGFileDownloadInfo downloadInfo = DownloadFacade.getDownloadInfo(task.getKey());
            if (downloadInfo != null
                    && downloadInfo.getStatus() == 1
                    && task.getState() == 3) {
                DownloadTaskDao.markFinished(task.getSongId(), task.getQuality(), task.getFileType());
                tasks.remove(i);
                // After a removal the next element shifts down into index i, so i is stepped back;
                // for example, removing index 2 lets the loop check the former index 3 at 2.
                i--;
            } else {
                if (downloadInfos != null) {
                    boolean found = false;
                    for (KGDownloadingInfo info : downloadInfos) {
                        if (info.getFileId() == task.getFileId()) {
                            switch (info.getState()) {
                                case FILE_DOWNLOAD_STATE_WAITING:
                                    task.setState(6);
                                    found = true;
                                    break;
                                case FILE_DOWNLOAD_STATE_DOWNLOADING:
                                    task.setState(2);
                                    found = true;
                                    break;
                                default:
                                    break;
                            }
                            // Sizes are copied from any info with a matching file id, even one in
                            // another state, but only waiting and downloading set found.
                            task.setTotalSize(info.getTotalSize());
                            task.setDownloadedSize(info.getDownloadedSize());
                        }
                    }
                    if (!found) {
                        task.setState(5);
                    }
                } else {
                    task.setState(5);
                }
            }
        }
        if (tasks != null && tasks.size() == 0) {
            DownloadTask virtualTask = new DownloadTask();
            virtualTask.setMvId(-1L);
            tasks.add(virtualTask);
        }
        return tasks;
    }

    /**
     * Finished tasks plus a trailing placeholder with MV id -1 and an empty file name; the
     * minus-one counts in LOAD_MV_TASKS and the size check in editClickListener depend on that
     * extra row. A null DAO result is returned as null without a placeholder.
     */
    private List<DownloadTask> loadPendingTasks() {
        List<DownloadTask> tasks = DownloadTaskDao.queryFinishedTasksWithDetails(1);
        if (tasks != null) {
            DownloadTask virtualTask = new DownloadTask();
            virtualTask.setMvId(-1L);
            virtualTask.setFileName("");
            tasks.add(virtualTask);
        }
        return tasks;
    }

    @Override
    public void onClick(View v) {
        // Only the row delete button, carrying its DownloadTask tag under R.id.download_delete, is
        // handled here.
        Object obj = v.getTag(R.id.download_delete);
        if (v.getId() == R.id.download_delete_layout && obj != null
                && obj instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) obj;
            // A task in state 3 goes straight to deleteAudio. Any other task needs a file with a
            // path in fileMap and a confirmation dialog before it is removed.
            if (task.getState() == 3) {
                Intent intent = new Intent();
                if (task != null) {
                    KGSystemUtil.deleteAudio(getContext(), task, 11, intent);
                }
            } else {

                KGFile file = fileMap.get(task.getFileId());
                if (file == null || TextUtils.isEmpty(file.getFilePath())) {
                    return;
                }

                MessageDialog dialog = new MessageDialog(getContext());
                dialog.setButtonMode(2);

                dialog.setPositiveTextRes(R.string.kg_song_comment_detele);
                dialog.setTitleVisible(false);
                dialog.setClickListener(new DialogClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // The state is read again at confirm time, so the trace id reflects the
                        // task as it is when the dialog is accepted.
                        if (task.getState() == 3) {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.DOWNLOAD_MV_DELETE_DOWNLOADED));
                        } else {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.DOWNLOAD_MV_DELETE_DOWNLOADING));
                        }
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Locking on the task serializes this delete with the pause and
                                // resume work that onPauseClick and downloadItem run on the same
                                // executor.
                                synchronized (task) {
                                    long t = System.currentTimeMillis();
                                    DownloadTaskDao.deleteByKey(task.getKey());
                                    scheduleRefresh(true, false);
                                    long t1 = System.currentTimeMillis();
                                    DebugLog.debug("DownloadManagerFragment", "delete db time :" + (t1 - t));
                                    // Engine cleanup uses the cached infos; if refresh has not
                                    // loaded them yet, only the DB row is removed.
                                    KGDownloadingInfo downloadingInfo = findDownloadingInfo(task.getFileId());
                                    if (downloadingInfo != null) {
                                        DownloadFacade.isExistingFile(downloadingInfo.getKey());
                                        DownloadStateTracker.remove(downloadingInfo.getHash());
                                    }
                                    DebugLog.debug("DownloadManagerFragment", "delete fm time :" + (System.currentTimeMillis() - t1));
                                    // The removal broadcast and notification refresh are sent on
                                    // the UI thread after the DB work.
                                    runOnUITread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BroadcastUtils.send(new Intent("com.zaltatro.viper.remove_from_download_manager"));
                                            DownloadNotificationManager.getInstance().refresh();
                                        }
                                    });


                                    long t2 = System.currentTimeMillis();
                                    if (DebugLog.isDebug) {
                                        DebugLog.debug("DownloadManagerFragment", "delete time :" + (t2 - t));
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onOptionClick(DialogOption option) {
                    }

                });

                dialog.setMessage(String.format(getString(R.string.kg_dm_mv_dialog_content_delete_format), MvCacheUtils.getMvTitle(file)));
                dialog.show();

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs in debug builds; the result itself is not used.
        if (DebugLog.isDebug) {
            DebugLog.error("ALEX", "登陆返回--->");
        }

    }

    public void deleteSelectedTasks() {
        if (adapter == null)
            return;
        // Deletes whatever the adapter reports as selected; a missing adapter means nothing to
        // delete.
        DownloadTask[] selectedTasks = adapter.getSelectedTasks();

        deleteTasks(selectedTasks);
    }

    public void deleteTasks(DownloadTask[] tasks) {
        // The call goes ahead for more than one task, or for exactly one non-null task whose MV id
        // is not -1. A lone placeholder, an empty array or null does nothing; for example,
        // [placeholder] is skipped, while [a, placeholder] passes on length alone.
        if (tasks != null && tasks.length > 1
                || (tasks != null && tasks.length == 1 && tasks[0] != null && tasks[0].getMvId() != -1L)) {
            Intent intent = new Intent();
            intent.putExtra("mTitle",
                    getString(R.string.kg_title_download_media));
            intent.putExtra("playlist", 0L);
            intent.putExtra("isedit", true);
            KGSystemUtil.deleteAudio(getContext(), tasks, 11, intent);
            getRecyclerViewDelegate().notifyDataChanged(adapter);
        }

    }

    /**
     * Runs on the work looper via MSG_LOOP_ALL_DOWANLOAD. It checks network, SD card and free
     * space first. While expanded it uses the in-memory rows, otherwise it reads the DAO. Each
     * task with no engine info starts a new job that is recorded through onDownloadingInfo; a task
     * with an info calls getAllFilesByKey on that info's key. Every task, the placeholder
     * included, ends in state 6.
     */
    private void startAllDownloads() {

        if (!DisplayUtils.isNetworkAvailable(getContext())) {

            showToast(R.string.kg_no_available_network);
            return;
        }

        if (!DisplayUtils.hasSDCard()) {
            showToast(R.string.kg_no_sdcard);
            return;
        }

        if (DisplayUtils.isStorageFull()) {
            showToast(R.string.kg_no_enough_space);
            EasyTraceTask.traceNoEnoughSpace();
            return;
        }

        List<DownloadTask> tasks;
        if (downloadedTasks != null && collapsed == 0) {
            tasks = downloadedTasks;
        } else {
            tasks = DownloadTaskDao.queryActiveTasksByType(1);
        }

        List<KGDownloadingInfo> infos;
        if (downloadingInfos != null) {
            infos = downloadingInfos;
        } else {
            infos = DownloadFacade.getDownloadingInfos(emptyHolder);
        }

        // The task loop locks on the adapter, so nothing is started before showList has bound it.
        if (adapter == null) {
            return;
        }
        synchronized (adapter) {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(i);
                KGDownloadingInfo info = null;
                if (infos != null) {
                    for (int j = 0; j < infos.size(); j++) {
                        KGDownloadingInfo tmp = infos.get(j);
                        // The inner loop has no break, so the last info matching the file id is
                        // used.
                        if (tmp.getFileId() == task.getFileId()) {
                            info = tmp;
                        }
                    }
                }
                if (info == null) {
                    onDownloadingInfo(startDownloadById(task.getFileId()));
                } else {
                    DownloadFacade.getAllFilesByKey(info.getKey());

                }
                task.setState(6);
            }
        }
        // Closes the progress dialog that the start menu opened, then refreshes the notification
        // and forces a list reload.
        dismissProgressDialog();
        DownloadNotificationManager.getInstance().refresh();
        scheduleRefresh(true, false);
    }

    /**
     * A linear search of the cached infos that returns the first match by file id, or null when
     * infos are not loaded yet or nothing matches.
     */
    private KGDownloadingInfo findDownloadingInfo(long fileId) {
        List<KGDownloadingInfo> infos = downloadingInfos;
        if (infos == null) {
            return null;
        }
        for (KGDownloadingInfo info : infos) {

            if (info.getFileId() == fileId) {
                return info;
            }
        }
        return null;
    }

    private void clearDownloading() {
        // Runs on the work looper for MSG_LOOP_STOPALL_DOWANLOAD: it releases the shared holder,
        // then forces a reload and refreshes the notification.
        DownloadFacade.releaseHolder(emptyHolder);
        scheduleRefresh(true, false);
        DownloadNotificationManager.getInstance().refresh();
    }

    // refreshes are throttled to one per second unless forced
    private void scheduleRefresh(boolean immediate, boolean isResetLoad) {
        // Removing before sending keeps at most one pending reload. For example, with no flag set,
        // a call 400 ms after the last send is dropped and one 1200 ms after is sent. Either flag
        // bypasses the window. Nothing happens before workHandler exists.
        long now = System.currentTimeMillis();
        if (workHandler != null
                && (now - lastRefreshTime > 1000L || immediate || isResetLoad)) {
            Message message = workHandler.obtainMessage(
                    MSG_LOOP_GETDOWNLOAD_INFO, Boolean.valueOf(isResetLoad));
            workHandler.removeMessages(MSG_LOOP_GETDOWNLOAD_INFO);
            workHandler.sendMessage(message);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; every UI update from the work looper comes through here.
     */
    private final Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A work-looper reply that lands after onDestroyView finds no page to draw on; before
            // initFragment the retries below still wait.
            if (initialized && !isAlive()) {
                return;
            }
            switch (msg.what) {
                case LOAD_MV_TASKS:
                    dismissProgressDialog();
                    if (adapter != null) {
                        adapter.refreshData(downloadedTasks, downloadingTasks, fileMap);
                    }
                    // The group header shows downloadingCount computed by loadDownloadState. The
                    // finished count subtracts the trailing placeholder; for example, four
                    // finished tasks give a list of size 5 and show 4. downloadingTasks must be
                    // non-null by now.
                    downloadingStateText.setFormattedText(
                            getResources().getString(
                                    R.string.kg_downloading_song_format),
                            String.valueOf(downloadingCount));
                    topStateText.setFormattedText(
                            getResources().getString(
                                    R.string.kg_downloaded_song_format),
                            String.valueOf(downloadingTasks.size() - 1));
                    bottomStateText
                            .setFormattedText(getResources()
                                            .getString(
                                                    R.string.kg_downloaded_song_format),
                                    String.valueOf(downloadingTasks.size() - 1));
                    getRecyclerViewDelegate().notifyDataChanged(adapter);
                    break;
                case SHOW_LIST:
                    // wait until the views have been initialised
                    if (initialized)
                        showList();
                    else {
                        removeMessages(SHOW_LIST);
                        sendEmptyMessageDelayed(SHOW_LIST, 1000L);
                    }
                    break;
                case FRAGMENT_RESUME:
                    if (initialized) {
                        // Each resume registers a new listener that holds the fragment only
                        // weakly; onDestroyView unregisters it.
                        DownloadFacade
                                .registerTaskListener(new FragmentDownloadListener(DownloadedMVFragment.this));
                        scheduleRefresh(true, false);
                    } else {
                        removeMessages(FRAGMENT_RESUME);
                        sendEmptyMessageDelayed(FRAGMENT_RESUME, 1000L);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Codes for progressHandler. msgLoad opens the progress dialog, msgList and msgDismiss close
     * it, and msgShow does nothing.
     */
    private final int msgLoad = 1;

    private final int msgList = 3;

    private final int msgShow = 5;
    private final int msgDismiss = 6;
    /**
     * Lets work-looper code such as removeAllTasks show the progress dialog through this handler's
     * looper.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoad:
                    showProgressDialog();
                    break;
                case msgList:
                    dismissProgressDialog();
                    break;
                case msgShow:
                    break;
                case msgDismiss:
                    dismissProgressDialog();
                    // arg1 selects the result. With 0, obj must be a LocalMusic and is downloaded
                    // to the resolved default folder; 1 and 2 only show a toast.
                    if (msg.arg1 == 0) {
                        String filePath = SDcardManager.resolvePath("/viper/down_c/default/");
                        LocalMusic song = (LocalMusic) msg.obj;
                        downloadMusicWithSelector(song, filePath);
                    } else if (msg.arg1 == 1) {
                        showToast("第三方歌源，无法下载");
                    } else if (msg.arg1 == 2) {
                        showToast("似乎没有网络可用");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private final int optionZero = 0;
    private final int optionOne = 1;
    private final int optionTwo = 2;
    private final int optionThree = 3;
    private final int optionFive = 5;

    /**
     * Collects each task's file id in list order; for example, tasks with file ids 7 and 9 give
     * [7, 9]. A null or empty list gives null rather than an empty array.
     */
    private long[] toTaskIds(List<DownloadTask> tasks) {

        if (tasks == null || tasks.size() <= 0)
            return null;
        long[] ids = new long[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            ids[i] = task.getFileId();
        }
        return ids;
    }

    /**
     * Runs on the work looper for MSG_LOOP_CLEAR_ALL_TASKS. It takes the adapter's play list,
     * shows the progress dialog when there are more than five rows, releases the holder, deletes
     * the DB rows by file id, broadcasts the removal and forces a reload. For example, six rows
     * show the dialog and five do not.
     */
    private void removeAllTasks() {
        if (adapter == null) {
            return;
        }
        if (!clearing) {
            refreshPending = true;
            clearing = true;

            DownloadTask[] ids = adapter.getDownloadTasksForPlay();
            int len = ids == null ? 0 : ids.length;
            if (ids != null && len > 0) {
                if (len > 5) {
                    progressHandler.sendEmptyMessage(msgLoad);
                }
                long[] fileIds = new long[len];
                for (int i = 0; i < len; i++) {
                    fileIds[i] = ids[i].getFileId();
                }
                DownloadFacade.releaseHolder(emptyHolder);
                DownloadTaskDao.deleteByFileIds(fileIds);

                Intent intent = new Intent(
                        "com.zaltatro.viper.remove_from_download_manager");
                BroadcastUtils.send(intent);
                scheduleRefresh(true, false);
            }
            clearing = false;
        }
    }

    /**
     * Counts as empty when there are no rows or only the placeholder with MV id -1. While
     * collapsed it checks the DAO instead of memory.
     */
    private boolean isListEmpty() {
        List<DownloadTask> tasks;
        if (downloadedTasks != null && collapsed == 0) {
            tasks = downloadedTasks;
        } else {
            tasks = DownloadTaskDao.queryActiveTasksByType(1);
        }
        if (tasks == null || tasks.size() == 0) {
            return true;
        }
        if (tasks.size() == 1 && tasks.get(0).getMvId() == -1L) {
            return true;
        }
        return false;
    }

    /**
     * The dialog is built once and reused. Confirming posts the clear to the work looper, so the
     * DB deletes stay off this thread.
     */
    private void showClearAllDialog() {

        if (isListEmpty())
            return;
        if (clearDialog == null) {
            clearDialog = new MessageDialog(getContext());
            clearDialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    workHandler.sendEmptyMessage(MSG_LOOP_CLEAR_ALL_TASKS);
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            });

            clearDialog.setTitle(R.string.kg_download_tips_title);
            clearDialog.setMessage(getString(R.string.kg_download_manager_clear_all_downloadtast));
        }
        clearDialog.show();
    }

    /**
     * Uses lock rather than the adapter; once an adapter exists, blocks synchronized on the
     * adapter do not exclude this one.
     */
    private void notifyAdapterChanged() {
        synchronized (lock) {
            getRecyclerViewDelegate().notifyDataChanged(adapter);
        }
    }

    /**
     * The monitor that adapter-guarded blocks fall back to while no adapter exists; the receiver
     * and notifyAdapterChanged always use it.
     */
    private final Object lock = new Object();

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Swiping between pages leaves edit mode so the selection does not carry over.
        if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
            getRecyclerEditModeDelegate().exitEditMode();
        }
    }

    @Override
    public void onTabSelected(int index) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void refreshContent() {
        // Only one resume is kept pending; FRAGMENT_RESUME waits for initialized before
        // registering.
        mainHandler.removeMessages(FRAGMENT_RESUME);
        mainHandler.sendEmptyMessage(FRAGMENT_RESUME);
    }

    /**
     * Runs on the work looper and skips until the adapter exists. Under the adapter's monitor it
     * fetches engine infos, reloads the finished list, reloads the unfinished rows while expanded
     * and rebuilds fileMap from both. It then resets every unfinished row to download state 5 and
     * re-marks those with a waiting or downloading info. LOAD_MV_TASKS then redraws on the main
     * looper.
     */
    private void loadDownloadState(Message msg) {
        if (adapter == null) {
            return;
        }
        long s = System.currentTimeMillis();
        synchronized (adapter) {
            downloadingInfos = DownloadFacade.getDownloadingInfos(emptyHolder);

            if (DebugLog.isDebug) {
                DebugLog.info("ROBIN",
                        "MSG_LOOP_GETDOWNLOAD_INFO " + (downloadingInfos == null ? "null" : "" + downloadingInfos.size()));
            }

            downloadingTasks = loadPendingTasks();

            List<DownloadTask> clone = new ArrayList<DownloadTask>();

            if (collapsed == 0) {
                downloadedTasks = queryDownloadedTasks();
                clone.addAll(downloadedTasks);
                // The placeholder is not counted: [placeholder] gives 1 - 1 = 0, while two real
                // rows give 2 - 0 = 2.
                downloadingCount = downloadedTasks.size()
                        - (downloadedTasks.size() == 1
                        && downloadedTasks.get(0).getMvId() == -1L ? downloadedTasks.size()
                        : 0);
            } else {
                // While collapsed, clone is still empty, so saved is 0 and the count is just the
                // number of DAO rows.
                int saved = clone.size();
                clone.addAll(DownloadTaskDao.queryActiveTasksByType(1));
                downloadingCount = clone.size() - saved;
            }
            clone.addAll(downloadingTasks);
            fileMap = DownloadFacade.getFilesByIds(toTaskIds(clone));
            if (downloadingInfos == null || downloadingInfos.size() == 0) {
                // With no engine infos, every row simply falls back to download state 5.
                pendingBytes = 0L;

                Iterator<DownloadTask> iter = downloadedTasks.iterator();
                while (iter.hasNext()) {
                    DownloadTask task = iter.next();
                    task.setDownloadState(5);
                }
            } else {
                pendingBytes = 0L;

                Iterator<DownloadTask> iter = downloadedTasks.iterator();
                while (iter.hasNext()) {
                    DownloadTask task = iter.next();
                    task.setDownloadState(5);
                }

                for (KGDownloadingInfo info : downloadingInfos) {

                    // Only infos in the downloading state add their speed to pendingBytes.
                    if ((info.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
                            || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING)
                            && info.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                        pendingBytes += info.getSpeed();
                    }
                    DownloadTask task = null;
                    for (int j = 0; j < downloadedTasks.size(); j++) {
                        DownloadTask tmp = downloadedTasks.get(j);
                        if (tmp.getFileId() == info.getFileId()) {
                            task = tmp;
                            break;
                        }
                    }

                    // Only waiting and downloading infos copy sizes, speed and state onto their
                    // row; waiting maps to 6 and downloading to 2.
                    if (task != null && (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
                            || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING)) {
                        task.setTotalSize(info.getTotalSize());
                        task.setSpeed(info.getSpeed());
                        task.setDownloadedSize(info.getDownloadedSize());
                        task.setDownloadState(info.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING ? 6 : 2);
                    }
                }
            }
        }
        long e = System.currentTimeMillis();
        if (DebugLog.isDebug) {
            DebugLog.debug("DownloadManagerFragment", "load dbtime :" + (e - s));
        }

        mainHandler.sendEmptyMessage(LOAD_MV_TASKS);
    }

    private boolean refreshPending = true;

    /**
     * Written by loadDownloadState on the work looper and read by LOAD_MV_TASKS on the main
     * looper.
     */
    private int downloadingCount = 0;


    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    private long pendingBytes = 0L;
    /**
     * Starts at construction time, so a non-forced refresh within a second of creation is dropped.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    /**
     * Engine callback registered on each FRAGMENT_RESUME. It holds the fragment through a
     * WeakReference so the registration does not keep the page alive. Start events go to
     * onDownloadingInfo; progress events go to updateTaskState with the int argument used as the
     * stored download state.
     */
    public static class FragmentDownloadListener extends
            SubDownloadListener.Stub {

        private WeakReference<DownloadedMVFragment> mRef;

        public FragmentDownloadListener(DownloadedMVFragment mFragment) {
            mRef = new WeakReference<DownloadedMVFragment>(mFragment);
        }

        @Override
        public void onSubDownloadStart(long requestId, KGDownloadingInfo arg1)
                throws RemoteException {
            WeakReference<DownloadedMVFragment> ref = mRef;
            if (ref != null) {
                DownloadedMVFragment mFragment = ref.get();
                if (mFragment != null) {
                    mFragment.onDownloadingInfo(arg1);
                }
            }

        }

        @Override
        public void onSubDownloadProgress(long arg0, KGDownloadingInfo arg1,
                                          int arg2) throws RemoteException {
            WeakReference<DownloadedMVFragment> ref = mRef;
            if (ref != null) {
                DownloadedMVFragment mFragment = ref.get();
                if (mFragment != null) {
                    mFragment.updateTaskState(arg1, arg2);
                }
            }
        }

    }

    /**
     * Runs on the work looper and holds the fragment weakly; messages are dropped once the
     * fragment is gone or not alive. The initial load fills both lists and calls
     * waitForFragmentFirstStart before posting SHOW_LIST.
     */
    static class FragmentHandler extends Handler {

        private WeakReference<DownloadedMVFragment> fragmentRef;

        FragmentHandler(Looper looper, DownloadedMVFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<DownloadedMVFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadedMVFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case MSG_LOOP_LOAD_TASKS: {
                    fragment.downloadedTasks = fragment.loadTasksWithState();
                    fragment.downloadingTasks = fragment.loadPendingTasks();
                    fragment.waitForFragmentFirstStart();
                    fragment.mainHandler.removeMessages(SHOW_LIST);
                    fragment.mainHandler.sendEmptyMessage(SHOW_LIST);
                    break;
                }

                case MSG_LOOP_GETDOWNLOAD_INFO: {
                    fragment.loadDownloadState(msg);
                    break;
                }
                case MSG_LOOP_CLEAR_ALL_TASKS:
                    fragment.removeAllTasks();
                    break;
                case MSG_LOOP_STOPALL_DOWANLOAD:
                    fragment.clearDownloading();
                    break;
                case MSG_LOOP_ALL_DOWANLOAD:
                    fragment.startAllDownloads();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Any non-zero screen state closes the title menu.
        if (screenState != 0 && getTitleDelegate() != null) {
            getTitleDelegate().dismissMenu();
        }
    }

    /**
     * Finds the unfinished row with the info's file id under the adapter's monitor; with no match
     * it returns without a refresh. Waiting sets 6, downloading 2, stop and failure 5, success 3.
     * Every state except downloading also writes the callback's int through updateDownloadState.
     */
    private void updateTaskState(KGDownloadingInfo info, int downloadState) {

        DownloadTask task = null;
        synchronized (adapter != null ? adapter : lock) {
            Iterator<DownloadTask> iter = downloadedTasks.iterator();
            while (iter.hasNext()) {
                DownloadTask tmp = iter.next();
                if (tmp.getFileId() == info.getFileId()) {
                    task = tmp;
                    break;
                }
            }
        }
        if (task == null) {
            return;
        }
        switch (info.getState()) {
            case FILE_DOWNLOAD_STATE_WAITING:
                task.setState(6);
                DownloadTaskDao.updateDownloadState(info, task.getSongId(), task.getQuality(), task.getFileType(), downloadState);
                break;
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                if (task != null) {
                    task.setState(2);
                }
                break;
            case FILE_DOWNLOAD_STATE_STOP:
                task.setState(5);
                DownloadTaskDao.updateDownloadState(info, task.getSongId(), task.getQuality(), task.getFileType(), downloadState);
                break;
            case FILE_DOWNLOAD_STATE_SUCCEEDED:
                task.setState(3);
                DownloadTaskDao.updateDownloadState(info, task.getSongId(), task.getQuality(), task.getFileType(), downloadState);
                break;
            case FILE_DOWNLOAD_STATE_FAILED:
                task.setState(5);
                DownloadTaskDao.updateDownloadState(info, task.getSongId(), task.getQuality(), task.getFileType(), downloadState);
                break;
            default:
                break;
        }

        scheduleRefresh(true, false);
    }

    /**
     * Starts the download of the task's file under this page's MV download holder and returns the
     * engine's info for the new job (null for an unknown file or a job that was not created).
     */
    private static KGDownloadingInfo startDownloadById(long fileId) {
        KGFile file = KGFileDao.findById(fileId);
        if (file == null) {
            return null;
        }
        // Used by startAllDownloads for tasks without engine info; onDownloadingInfo ignores the
        // null this returns on failure.
        KGDownloadJob job = DownloadFacade.startDownload(file, emptyHolder, true);
        return job != null ? DownloadFacade.getDownloadingInfo(job.getJobId()) : null;
    }

    /**
     * Folds an engine info into the cached list. An info already known by file id has its
     * downloaded size, status, speed and error code updated in place. A new info is appended only
     * for the MV file types, and others are just logged. Each non-null call ends in a throttled
     * refresh.
     */
    private void onDownloadingInfo(KGDownloadingInfo info) {

        if (info == null) {
            return;
        }
        KGDownloadingInfo oldInfo = findDownloadingInfo(info.getFileId());

        if (oldInfo == null) {
            KGFile file = KGFileDao.findById(info.getFileId());
            // only MV files (types 8 and 10) are tracked here
            if (file != null
                    && (file.getFileType() == 8 || file
                    .getFileType() == 10)) {
                if (DebugLog.isDebug)
                    DebugLog.info("ROBIN", "MV "
                            + info.getFileName()
                            + " downloading progress is "
                            + info.getDownloadedSize()
                            + "/" + info.getTotalSize());
                // The list is created on first use, so a start event that arrives before the first
                // loadDownloadState is not lost.
                synchronized (adapter != null ? adapter : lock) {
                    List<KGDownloadingInfo> infos = downloadingInfos;
                    if (infos != null) {
                        infos.add(info);
                    } else {
                        downloadingInfos = new ArrayList<KGDownloadingInfo>();
                        downloadingInfos.add(info);
                    }
                }
            } else {
                if (DebugLog.isDebug)
                    DebugLog.info("ROBIN", "Music "
                            + info.getFileName()
                            + " downloading progress is "
                            + info.getDownloadedSize()
                            + "/" + info.getTotalSize());
            }
        } else {
            oldInfo.setDownloadedSize(info.getDownloadedSize());
            oldInfo.setStatus(info.getStatus());
            oldInfo.setSpeed(info.getSpeed());
            oldInfo.setErrorCode(info.getErrorCode());
        }

        scheduleRefresh(false, false);
    }

    @Override
    public int getThisPage() {
        return 13;
    }

    @Override
    public void onItemClick(KGRecyclerView rv, View adapterView, int position, long id) {
        // transformCode 0 routes the row to the controller's download after the network and online
        // checks; any other code plays the MV.
        if (adapter.transformCode(position) == 0) {
            if (canDownload()) {
                downloadController.download(adapterView, position);
            }
        } else {
            playMv(adapterView, position);
        }

    }

    /**
     * Shows the matching prompt and returns false when there is no network or the app is not in
     * online mode.
     */
    private boolean canDownload() {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return false;
        }
        if (!LoginManager.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return false;
        }
        return true;
    }

    @Override
    public void onStartAllDownloads() {
        // The actual start runs on the work looper in startAllDownloads.
        workHandler.sendEmptyMessage(MSG_LOOP_ALL_DOWANLOAD);
    }

    @Override
    public boolean onPauseClick(View adapterview, final int position) {
        // The return value reflects only the engine's answer; the state change and refresh happen
        // later on the executor.
        if (LoginManager.isRestricted()) {
            return false;
        }
        Object obj = adapter.getTask(position);
        if (obj != null && obj instanceof DownloadTask) {
            final DownloadTask task = (DownloadTask) obj;
            // The MV id -1 row is skipped. True is returned only when the engine accepted the
            // pause call.
            if (task != null && task.getMvId() != -1L
                    && DownloadFacade.pauseTask(task.getFileId(), emptyHolder)) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (task) {
                            {
                                // Finds the last cached info for the file, calls getDownloadInfo
                                // on its key, then sets the row to 5 and forces a reload.
                                KGDownloadingInfo info = null;
                                if (downloadingInfos != null) {
                                    Iterator<KGDownloadingInfo> iter = downloadingInfos
                                            .iterator();
                                    while (iter.hasNext()) {
                                        KGDownloadingInfo i = iter.next();
                                        if (i != null && i.getFileId() == task.getFileId()) {
                                            info = i;
                                        }
                                    }
                                }
                                if (info != null) {
                                    DownloadFacade.getDownloadInfo(info.getKey());
                                }
                                task.setState(5);
                                scheduleRefresh(true, false);
                            }
                        }
                    }
                });
                return true;
            }
            return false;
        }
        return false;

    }

    @Override
    public void onDownloadClick(View view, int position) {

        // Row download taps go through downloadItem, which picks pause, resume or a new download.
        downloadItem(view, position);
    }

    @Override
    public void onDismissProgress() {
        dismissProgressDialog();
    }

    private void playMv(View view, int position) {
        Object obj = adapter.getTask(position);
        if (obj == null || !(obj instanceof DownloadTask)) {
            return;
        }
        final DownloadTask task = (DownloadTask) obj;
        // Rows without a file id are ignored, and nothing plays until fileMap holds at least one
        // entry.
        if (task.getFileId() == -1L) {
            return;
        }

        if (EmptyUtils.isNotEmpty(fileMap)) {
            MvPlaybackHelper helper = new MvPlaybackHelper(this);
            MV mv = null;
            KGFile file = KGFileDao.findById(task.getFileId());
            // A positive MV id loads the stored MV. Otherwise an MV is built from the file's hash,
            // the base name of its path and its singer. With neither, nothing plays.
            if (task.getMvId() > 0L) {
                mv = MvDao.queryById(task.getMvId());
            } else if (file != null) {
                mv = new MV("");
                mv.setHash(file.getHash());
                mv.setName(StringUtils.getBaseName(file.getFilePath()));
                mv.setSinger(file.getSinger());
            }
            if (mv != null) {
                // The source path is this page's source path with an "MV" segment appended. The
                // cover comes from the file when it has one, otherwise it is built from the MV
                // hash.
                mv.setSourcePath(MediaPathConstants.newPathBuilder().addSegment(getSourcePath()).addSegment("MV").toString());
                if (file != null && !TextUtils.isEmpty(file.getCoverUrl())) {
                    mv.setCoverUrl(file.getCoverUrl());
                } else {
                    mv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mv.getHash()));
                }

                helper.playMv(mv, -1);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.DOWNLOAD_MV_PLAY));
            }

        }

    }

    private void downloadItem(View view, int position) {
        Object obj = adapter.getTask(position);
        if (obj == null || !(obj instanceof DownloadTask)) {
            return;
        }

        final DownloadTask task = (DownloadTask) obj;
        // Placeholder rows are ignored; all engine work runs on the executor under the task's
        // monitor.
        if (task != null && task.getMvId() != -1L) {

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (task) {
                        // Pause is tried first and resume second. A running task pauses and ends
                        // in state 5; a stopped task resumes and ends in 6; a task with no job
                        // fails both and goes through the online, network and mobile checks before
                        // a new download starts.
                        boolean paused = DownloadFacade.pauseTask(task.getFileId(), emptyHolder);
                        if (!paused
                                && !DownloadFacade.resumeTask(task.getFileId(), emptyHolder)) {
                            if (!LoginManager.isOnlineMode()) {
                                runOnUITread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DisplayUtils.showOfflineDialog(getContext());
                                    }
                                });
                                return;
                            }
                            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {

                                runOnUITread(new Runnable() {

                                    @Override
                                    public void run() {
                                        BroadcastUtils.send(new Intent("com.zaltatro.viper.no_network_toast.action"));
                                    }
                                });
                                return;
                            }

                            // On a mobile network the download only starts from the warning's
                            // continue button, which looks the file up again at that point.
                            if (DisplayUtils.isMobileNetwork(getActivity())) {
                                runOnUITread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DisplayUtils.showMobileWarning(getActivity(),
                                                "继续下载", 1, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        KGFile file = KGFileDao.findById(task.getFileId());
                                                        downloadMv(file);
                                                    }
                                                });
                                    }
                                });
                                return;
                            }

                            KGFile file = KGFileDao.findById(task.getFileId());
                            downloadMv(file);
                        } else {
                            KGDownloadingInfo info = null;
                            if (downloadingInfos != null) {
                                Iterator<KGDownloadingInfo> iter = downloadingInfos
                                        .iterator();
                                while (iter.hasNext()) {
                                    KGDownloadingInfo i = iter.next();
                                    if (i != null && i.getFileId() == task.getFileId()) {
                                        info = i;
                                    }
                                }
                            }
                            if (info != null) {
                                DownloadFacade.getDownloadInfo(info.getKey());
                            }
                            task.setState(paused ? 5 : 6);
                        }
                        // The early returns above skip this reload, so the offline and no-network
                        // paths leave the row as it was.
                        scheduleRefresh(true, false);
                    }
                }
            });
        }
    }

    /**
     * A job id of 0 is treated as an already complete file: the duplicate local MV is removed, the
     * DAO marks the file finished, a success toast appears and the completion broadcast makes the
     * receiver force a reload. Any other job reports progress through the registered listener.
     */
    private void downloadMv(KGFile file) {
        if (file != null) {
            KGDownloadJob job = DownloadFacade.startDownload(file, emptyHolder,
                    true);
            if (job != null && job.getJobId() == 0L) {
                DownloadManagerProgressListener.deleteLocalSameMV(file);

                DownloadTaskDao.markFinishedByFileId(file.getFileId(), 1);

                KGApplication
                        .showMsg(
                                KGCommonApplication
                                        .getContext()
                                        .getString(
                                                R.string.download_finish_info_mv,
                                                StringUtils.getBaseName(file.getFilePath())),
                                R.drawable.common_toast_succeed);
                Intent intent = new Intent(
                        "com.zaltatro.viper.action.download_mv_complete");
                intent.putExtra("key", file.getKey());
                BroadcastUtils.send(intent);
            }
        }
    }

    @Override
    public void onTitleMultiTap(View whichView) {
        // initFragment gives the title bar delegate its own anonymous listener that
        // smooth-scrolls; this override jumps to the top without animation.
        if (recyclerView != null) {
            getRecyclerViewDelegate().scrollToPosition(0);
        }
    }
}
