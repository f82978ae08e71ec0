/*
 * Shows one category and sort of viper items as a paged pull-to-refresh list, and downloads and
 * applies the files behind each row. Loading goes through two handlers. loadData posts a request
 * to WorkHandler on the work looper, which fetches a page or falls back to the on-disk cache and
 * saves first pages. It then hands a ResultMessage to UiHandler, which merges the items into
 * itemList and advances page. Downloads go through the event bus: a row click posts a
 * ViperDownloadEvent, and onEventMainThread starts the files, tracks the single row in
 * downloadPosition and applies the item once its files complete. The refreshing and navigating
 * flags keep overlapping loads and intro openings from running twice.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.comment.event.CommentItem;
import com.zaltatro.android.app.eq.download.AttachmentSource;
import com.zaltatro.android.app.eq.download.ViperFileDownloader;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.entity.ViperListResponse;
import com.zaltatro.android.app.eq.event.CommunityDownloadEvent;
import com.zaltatro.android.app.eq.event.ViperCountEvent;
import com.zaltatro.android.app.eq.event.ViperDownloadEvent;
import com.zaltatro.android.app.eq.event.ViperEqStatusEvent;
import com.zaltatro.android.app.eq.event.ViperRecentEvent;
import com.zaltatro.android.app.eq.net.ViperItemFetcher;
import com.zaltatro.android.app.eq.widget.ViperDownloadButton;
import com.zaltatro.android.app.eq.widget.ViperListAdapter;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.StatisticsTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ViperListFragment extends DelegateFragment implements View.OnClickListener, ViperFileDownloader.DownloadErrorListener {
    /**
     * Cache file paths chosen by loadCache and saveCache. A cache type of 3 selects the hot file
     * and 4 the new file. Any other type selects the singer file, but only when category is 1, and
     * otherwise no cache at all.
     */
    private static final String cacheNewFile = CommonConstants.CACHE_DIR + ".cache_new";
    private static final String cacheHotFile = CommonConstants.CACHE_DIR + ".cache_hot";
    private static final String cacheSingerFile = CommonConstants.CACHE_DIR + ".cache_singer";
    /**
     * Read from the arguments in onCreate. Category 1 adds a header row and records choices in
     * SingerEffectStore; category 0 selects sort array {2, 3} and publishes the total count.
     */
    private int category;
    /**
     * Adapter position of the one row whose files are being downloaded, or -1 when none; set by a
     * state 0 event and cleared when its last file completes.
     */
    private int downloadPosition = -1;
    /**
     * Files (0 to 2) still expected for the downloading row; only decremented for items whose file
     * type is TYPE_BOTH.
     */
    private int pendingDownloadCount;
    private ListView innerListView;
    /**
     * Set by loadData when a request is dispatched and cleared by UiHandler when the result
     * arrives; while true, scroll and pull triggers do not start another load.
     */
    private boolean refreshing;
    /**
     * Number of invalid items dropped so far, added back in getItemCount so the loaded count can
     * be compared with the server total.
     */
    private int removedCount;
    /**
     * Replaced by newInstance before onCreate builds the downloader with it, and set to null in
     * releasePresenter.
     */
    private AttachmentSource cacheManager = new AttachmentSource();
    private ViperFileDownloader downloadPresenter;
    private View emptyView;
    private ViperListAdapter adapter;
    private boolean activityCreated;
    private WorkHandler workHandler;
    private boolean userVisible;
    private MessageDialog noticeDialog;
    /**
     * Cleared by tryLoadFirstPage so the automatic first load happens once per instance.
     */
    private boolean firstLoad = true;
    /**
     * Every page received so far, in display order; the adapter is given this same list by
     * setData.
     */
    private List<ViperItem> itemList = new ArrayList<>();
    private int sort;
    private int pageSize;
    private int totalCount;
    private View loadingView;
    private View refreshView;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The singer list has a header row in front of the items
            if (ViperListFragment.this.category == 1) {
                position--;
            }
            // A row click opens the intro page with show type 0.
            ViperListFragment.this.openIntro(position, (ViperItem) ViperListFragment.this.adapter.getItem(position), 0);
        }
    };
    /**
     * Next page to request, starting at 1; UiHandler advances it only when a result carries items.
     * A request for page 1 also gets its items saved to the cache.
     */
    private int page = 1;
    private PullToRefreshListView listView = null;
    /**
     * First visible row from the previous scroll callback, used to react only to downward
     * scrolling.
     */
    private int lastFirstVisible;
    private ViperListAdapter.DownloadClickListener downloadClickListener = new ViperListAdapter.DownloadClickListener() {
        @Override
        public void onClick(View view) {
            // The view tag holds the adapter position of the row the button belongs to.
            ViperItem viperItem = (ViperItem) ViperListFragment.this.adapter.getItem(((Integer) view.getTag()).intValue());
            if (!viperItem.isDownloadable()) {
                ViperListFragment.this.showToast(ViperListFragment.this.getString(R.string.download_bg_error));
            } else if (viperItem != null) {
                // State 2 shows the VIP notice and state 1 does nothing. Any other state falls
                // through to the button state below.
                int viperItemState = EQFunctionUtil.getViperItemState(viperItem, ViperListFragment.this.getContext());
                if (viperItemState == 2 || viperItemState == 1) {
                    if (viperItemState != 2) {
                        return;
                    }
                    ViperListFragment.this.showDownloadNotice();
                } else if (viperItem.getState() == ViperDownloadButton.ButtonState.DOWNLOAD) {
                    if (!LoginManager.isOnline()) {
                        DisplayUtils.showOfflineDialog(ViperListFragment.this.getActivity());
                    } else {
                        // Carries download state 0 with the row position. onEventMainThread picks
                        // it up and starts the files only when category and sort match.
                        ViperDownloadEvent viperDownloadEvent = new ViperDownloadEvent(ViperListFragment.this.category, ((Integer) view.getTag()).intValue(), 0, ViperListFragment.this.sort);
                        EventBus.getDefault().post(viperDownloadEvent);
                    }
                } else if (viperItem.getState() == ViperDownloadButton.ButtonState.USE) {
                    ViperListFragment.this.playItem(((Integer) view.getTag()).intValue(), viperItem);
                } else if (ViperListFragment.this.category == 1 && viperItem.getState() == ViperDownloadButton.ButtonState.USING) {
                    SingerEffectStore.getInstance().removeEffect(viperItem.getSingerId());
                    EventBus.getDefault().post(new ViperEqStatusEvent(ViperListFragment.this.category, 3, viperItem.getViperPath(), viperItem.getVpfPath(), viperItem.getSingerId(), viperItem.getSingerName()));
                }
            }
        }
    };
    /**
     * Opens the intro page for the tagged row with show type 1, so the intro page can tell this
     * entry from a plain row click.
     */
    private ViperListAdapter.CommentClickListener useClickListener = new ViperListAdapter.CommentClickListener() {
        @Override
        public void onClick(View view) {
            int position = ((Integer) view.getTag()).intValue();
            ViperListFragment.this.openIntro(position, (ViperItem) ViperListFragment.this.adapter.getItem(position), 1);
        }
    };
    /**
     * Listener for the VIP notice; only the positive button acts, opening the VIP info page.
     */
    private DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onNegativeClick() {
        }

        @Override
        public void onPositiveClick() {
            ActivityNavigator.openVipInfo(ViperListFragment.this.getActivity());
        }

        @Override
        public void onOptionClick(DialogOption dialogOption) {
        }
    };
    /**
     * Receives results and row refreshes on the thread that ran onCreate; created in initHandlers.
     */
    private UiHandler uiHandler;
    /**
     * Set by openIntro and cleared by UiHandler message 4 about 300 ms later, so a quick double
     * tap opens one intro page.
     */
    private boolean navigating;

    /**
     * The three ints travel in the arguments bundle. The AttachmentSource is only set on this
     * instance, so a fragment recreated from its arguments keeps the one from the field
     * initializer.
     */
    public static ViperListFragment newInstance(int category, int sort, int pageSize, AttachmentSource attachmentSource) {
        ViperListFragment viperListFragment = new ViperListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putInt("sort", sort);
        bundle.putInt("pagesize", pageSize);
        viperListFragment.setArguments(bundle);
        viperListFragment.setCacheManager(attachmentSource);
        return viperListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // Order matters: the arguments must be read before anything uses category or sort, and
        // cacheManager must already be set when the downloader is built from it.
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        this.category = arguments.getInt("category");
        this.sort = arguments.getInt("sort");
        this.pageSize = arguments.getInt("pagesize");
        registerBus();
        this.downloadPresenter = new ViperFileDownloader(this.cacheManager);
        this.downloadPresenter.addListener(this);
        initHandlers();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // One of the three conditions tryLoadFirstPage waits for before the first load.
        this.activityCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.kg_viper_singer_recommend_list, viewGroup, false);
        // Inflated without a parent and used as the list's empty view. Its loading and refresh
        // children are switched by showLoadingIfEmpty, showEmptyIfEmpty and hideLoadingViews.
        this.emptyView = layoutInflater.inflate(R.layout.viper_list_empty_layout, (ViewGroup) null);
        this.loadingView = this.emptyView.findViewById(R.id.loading_view);
        this.refreshView = this.emptyView.findViewById(R.id.refresh_view);
        this.listView = (PullToRefreshListView) inflate.findViewById(R.id.listview);
        // Only pulling up from the end is enabled, and it loads the next page.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.listView.setEmptyView(this.emptyView);
        this.listView.setLoadingDrawable(null);
        this.innerListView = (ListView) this.listView.getRefreshableView();
        // The header is added before setAdapter below, the order ListView has required for header
        // views on older platform versions.
        addHeader(layoutInflater);
        ((TextView) this.refreshView.findViewById(R.id.refresh_bar_text)).setTextColor(-1);
        this.adapter = new ViperListAdapter(this, this.cacheManager, this.category);
        this.innerListView.setOnItemClickListener(this.itemClickListener);
        this.adapter.setDownloadListener(this.downloadClickListener);
        this.adapter.setCommentListener(this.useClickListener);
        this.innerListView.setAdapter(this.adapter);
        this.refreshView.findViewById(R.id.btn_refresh).setOnClickListener(this);
        // Both directions load the next page, but a pull while a load is running does nothing
        // here.
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (!ViperListFragment.this.refreshing) {
                    ViperListFragment.this.loadData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (!ViperListFragment.this.refreshing) {
                    ViperListFragment.this.loadData();
                }
            }
        });
        this.listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Lets the list update its footer when the last row comes into view.
                ViperListFragment.this.listView.refreshFooter();
            }
        });
        this.innerListView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                // Load the next page when scrolling down close to the end of the list
                if (firstVisibleItem > ViperListFragment.this.lastFirstVisible) {
                    // Despite its name, this holds header plus footer rows. Example:
                    // totalItemCount 22 with 2 extra rows gives a threshold of 22 - 2 - 2 = 18, so
                    // rows 10 to 18 visible (10 + 9 = 19) trigger a load.
                    int headerViewsCount = ViperListFragment.this.innerListView.getHeaderViewsCount() + ViperListFragment.this.innerListView.getFooterViewsCount();
                    // When extra rows equal totalItemCount there are no items yet, so this path
                    // does not load; the first load comes from tryLoadFirstPage instead.
                    if (ViperListFragment.this.workHandler != null && headerViewsCount != totalItemCount && visibleItemCount + firstVisibleItem > (totalItemCount - headerViewsCount) - 2 && !ViperListFragment.this.refreshing) {
                        ViperListFragment.this.loadData();
                    }
                }
                ViperListFragment.this.lastFirstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(int state) {
            }
        });
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the visibility hint on resume, so a page that was already visible before the
        // activity was created still gets its first load.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hint that arrives before onActivityCreated only records visibility; tryLoadFirstPage
        // then returns, and the load waits for onResume.
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            this.userVisible = true;
            tryLoadFirstPage();
            return;
        }
        this.userVisible = false;
    }

    private void setCacheManager(AttachmentSource attachmentSource) {
        this.cacheManager = attachmentSource;
    }

    private void addHeader(LayoutInflater layoutInflater) {
        if (this.category == 1) {
            View inflate = layoutInflater.inflate(R.layout.kg_viper_eq_singer_list_header, (ViewGroup) null, false);
            // Width -1 is MATCH_PARENT; the height is 45 dp converted to pixels.
            inflate.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtils.dip2px(KGCommonApplication.getContext(), 45.0f)));
            // Added as non-selectable, so the header takes no row clicks, but it still shifts
            // adapter positions by one.
            this.innerListView.addHeaderView(inflate, null, false);
        }
    }

    private void registerBus() {
        EventBusKeys.register(getActivity().getClassLoader(), ViperListFragment.class.getName(), this);
    }

    private void unregisterBus() {
        // Called from onDestroy before the handlers are released, so no further events reach them.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events for other categories are ignored. State -1 only refreshes rows, 0 starts the
     * downloads for a row of the same sort, 1 handles a finished file and 2 handles an error.
     */
    public void onEventMainThread(ViperDownloadEvent viperDownloadEvent) {
        if (viperDownloadEvent.getCategory() != this.category) {
            return;
        }
        int downloadState = viperDownloadEvent.getDownloadState();
        if (downloadState != -1) {
            boolean shouldUse = true;
            if (downloadState != 0) {
                if (downloadState == 2) {
                    if (viperDownloadEvent.getSort() == this.sort) {
                        String errorStr = viperDownloadEvent.getErrorStr();
                        // Removing any pending toast first means several errors within 300 ms show
                        // only the last message.
                        this.uiHandler.removeMessages(3);
                        UiHandler uiHandler = this.uiHandler;
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(3, errorStr), 300L);
                    }
                    // Removing and re-sending message 2 collapses a burst of events into one
                    // notifyDataSetChanged.
                    this.uiHandler.removeMessages(2);
                    this.uiHandler.sendEmptyMessage(2);
                } else if (downloadState == 1) {
                    // Only one download position is tracked at a time. A completion with no
                    // recorded position is ignored, and the completion that finishes the item
                    // clears the slot.
                    if (this.downloadPosition < 0) {
                        return;
                    }
                    // The completion is matched against the row recorded when the download
                    // started, not against the event's own position.
                    ViperItem viperItem = (ViperItem) this.adapter.getItem(this.downloadPosition);
                    if (viperItem != null) {
                        int fileType = viperItem.getFileType();
                        // A completed key belongs to the row if it equals any primary or backup
                        // URL allowed by the row's file type.
                        boolean bothMatched = fileType == ViperItem.TYPE_BOTH && (viperDownloadEvent.getDownloadKey().equals(viperItem.getViperUrl()) || viperDownloadEvent.getDownloadKey().equals(viperItem.getViperBackupUrl()) || viperDownloadEvent.getDownloadKey().equals(viperItem.getVpfUrl()) || viperDownloadEvent.getDownloadKey().equals(viperItem.getVpfBackupUrl()));
                        boolean viperMatched = fileType == ViperItem.TYPE_VIPER && (viperDownloadEvent.getDownloadKey().equals(viperItem.getViperUrl()) || viperDownloadEvent.getDownloadKey().equals(viperItem.getViperBackupUrl()));
                        boolean vpfMatched = fileType == ViperItem.TYPE_VPF && (viperDownloadEvent.getDownloadKey().equals(viperItem.getVpfUrl()) || viperDownloadEvent.getDownloadKey().equals(viperItem.getVpfBackupUrl()));
                        // The decrement runs only for a matching TYPE_BOTH item. Example: with two
                        // files, pendingDownloadCount goes 2 to 1 on the first completion, so
                        // nothing is applied yet, and 1 to 0 on the second, so the item is
                        // applied.
                        boolean otherFilePending = bothMatched && --this.pendingDownloadCount > 0;
                        if (!otherFilePending && (bothMatched || viperMatched || vpfMatched)) {
                            int position = this.downloadPosition;
                            this.downloadPosition = -1;
                            BackgroundServiceUtil.trackTask(new StatisticsTask(getActivity(), EasyTraceIds.VIPER_DOWNLOAD, viperItem.getName() + "下载", String.valueOf(viperItem.getId()), this.category == 1 ? "1" : ""));
                            int viperItemState = EQFunctionUtil.getViperItemState(viperItem, getContext());
                            // The item is applied only when its state is 0 or 3; state 2 shows the
                            // VIP notice instead.
                            if (viperItemState != 0 && viperItemState != 3) {
                                shouldUse = false;
                            }
                            if (viperItemState == 2) {
                                showDownloadNotice();
                            }
                            if (shouldUse) {
                                playItem(position, viperItem);
                            }
                        }
                        this.uiHandler.removeMessages(2);
                        this.uiHandler.sendEmptyMessage(2);
                    }
                }
            } else if (viperDownloadEvent.getSort() == this.sort) {
                // Only the list whose sort matches starts the download, so sibling lists of the
                // same category do not download the same files twice.
                this.downloadPosition = viperDownloadEvent.getPosition();
                ViperItem clickedItem = (ViperItem) this.adapter.getItem(this.downloadPosition);
                // One for each file kind that has a primary or backup URL. Example: viper URL set
                // and vpf URLs empty gives 1.
                this.pendingDownloadCount = ((!TextUtils.isEmpty(clickedItem.getViperUrl()) || !TextUtils.isEmpty(clickedItem.getViperBackupUrl())) ? 1 : 0) + ((!TextUtils.isEmpty(clickedItem.getVpfUrl()) || !TextUtils.isEmpty(clickedItem.getVpfBackupUrl())) ? 1 : 0);
                if (!TextUtils.isEmpty(clickedItem.getViperUrl()) || !TextUtils.isEmpty(clickedItem.getViperBackupUrl())) {
                    this.downloadPresenter.download(clickedItem.getViperUrl(), clickedItem.getViperBackupUrl(), clickedItem.getViperPath(), true);
                }
                // With no vpf URL the handler stops after the viper download, or starts nothing if
                // neither kind has a URL.
                if (TextUtils.isEmpty(clickedItem.getVpfUrl()) && TextUtils.isEmpty(clickedItem.getVpfBackupUrl())) {
                    return;
                }
                this.downloadPresenter.download(clickedItem.getVpfUrl(), clickedItem.getVpfBackupUrl(), clickedItem.getVpfPath(), true);
            }
        } else {
            this.uiHandler.removeMessages(2);
            this.uiHandler.sendEmptyMessage(2);
        }
    }

    private void tryLoadFirstPage() {
        // All three conditions must hold: the activity is created, the page is visible, and this
        // is the first load.
        if (!this.activityCreated || !this.userVisible || !this.firstLoad) {
            return;
        }
        this.firstLoad = false;
        PullToRefreshListView pullToRefreshListView = this.listView;
        if (pullToRefreshListView != null) {
            // Resets the mode in case the list was disabled earlier, since loadData does nothing
            // while it is disabled.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        loadData();
    }

    private void loadData() {
        // The mode is DISABLED once every item is loaded or the empty state is shown; only the
        // refresh button turns it back on.
        if (this.listView.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }
        if (this.refreshing) {
            // A second trigger during a load only ends the pull indicator.
            this.listView.onRefreshComplete();
            return;
        }
        this.refreshing = true;
        boolean offlineMode = !BackgroundServiceUtil.isOnlineMode();
        boolean noNetwork = !DisplayUtils.isNetworkAvailable(KGApplication.getContext());
        if (offlineMode || noNetwork) {
            // Fall back to the cached list
            Message.obtain(this.workHandler, 2, new WorkHandler.RequestParams(this.sort, getPage(), getPageSize(), getSortArray(), offlineMode ? 2 : 1, this.itemList.size() <= 0)).sendToTarget();
            return;
        }
        showLoadingIfEmpty();
        // Page 1 requests are marked as first pages, so a failed first fetch can still fall back
        // to the cache.
        WorkHandler.RequestParams requestParams = new WorkHandler.RequestParams(this.sort, this.page, this.pageSize, getSortArray(), this.page == 1);
        Message.obtain(this.workHandler, 1, requestParams).sendToTarget();
    }

    public boolean isNavigating() {
        return this.navigating;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    private void playItem(int position, ViperItem viperItem) {
        int fileType = viperItem.getFileType();
        // Items with no file type are not applied and post no events.
        if (fileType == ViperItem.TYPE_NONE) {
            return;
        }
        // The singer list records the choice, with its row position, in SingerEffectStore. The
        // other lists write it to the audio preferences and post a recent-use event.
        if (this.category == 1) {
            SingerEffectStore.getInstance().addEffect(new SingerEffectStore.SingerEffect(viperItem.getId(), viperItem.getSingerId(), viperItem.getSingerName(), viperItem.getName(), viperItem.getVipType() == 1, viperItem.getViperPath(), viperItem.getVpfPath(), position));
        } else {
            String viperPath = viperItem.getViperPath();
            String vpfPath = viperItem.getVpfPath();
            boolean hasVpf = true;
            // Example: a TYPE_VIPER item with vip type 1 stores its viper path in both the plain
            // and the VIP viper settings and empty vpf paths. With any other vip type, the VIP
            // settings get empty strings.
            boolean hasViper = fileType == ViperItem.TYPE_BOTH || fileType == ViperItem.TYPE_VIPER;
            if (fileType != ViperItem.TYPE_BOTH && fileType != ViperItem.TYPE_VPF) {
                hasVpf = false;
            }
            AudioSettingsPreferences.getInstance().setEqCustomViperName(viperItem.getName());
            AudioSettingsPreferences.getInstance().setEqCustomViperPath(hasViper ? viperPath : "");
            AudioSettingsPreferences audioSettingsPreferences = AudioSettingsPreferences.getInstance();
            if (viperItem.getVipType() != 1 || !hasViper) {
                viperPath = "";
            }
            audioSettingsPreferences.setEqCustomVipViperPath(viperPath);
            AudioSettingsPreferences.getInstance().setEqCustomViperVpfPath(hasVpf ? vpfPath : "");
            AudioSettingsPreferences vpfPreferences = AudioSettingsPreferences.getInstance();
            if (viperItem.getVipType() != 1 || !hasVpf) {
                vpfPath = "";
            }
            vpfPreferences.setEqCustomVipViperVpfPath(vpfPath);
            EventBus.getDefault().post(new ViperRecentEvent(2, viperItem));
        }
        // Posted for both branches with status 1, and it is caught again by this fragment's own
        // handler to refresh the rows.
        EventBus.getDefault().post(new ViperEqStatusEvent(this.category, 1, viperItem.getViperPath(), viperItem.getVpfPath(), viperItem.getSingerId(), viperItem.getSingerName()));
        BackgroundServiceUtil.trackTask(new StatisticsTask(getActivity(), EasyTraceIds.VIPER_USE, viperItem.getName() + "使用", String.valueOf(viperItem.getId()), this.category == 1 ? "1" : ""));
    }

    public void onEventMainThread(ViperEqStatusEvent viperEqStatusEvent) {
        if (viperEqStatusEvent.getCategory() == this.category) {
            this.uiHandler.removeMessages(2);
            this.uiHandler.sendEmptyMessage(2);
        }
    }

    public void onEvent(CommunityDownloadEvent communityDownloadEvent) {
        // onEvent runs on the posting thread, so the row refresh is sent through uiHandler to run
        // on its looper. Only state 5 triggers it.
        if (communityDownloadEvent.getState() == 5) {
            this.uiHandler.removeMessages(2);
            this.uiHandler.sendEmptyMessage(2);
        }
    }

    public void onEventMainThread(CommentItem commentItem) {
        String viperId = commentItem.getChildrenId();
        long commentCount = commentItem.getCommentCount();
        for (ViperItem viperItem : this.itemList) {
            // The child id is parsed as an int, so a non-numeric id throws NumberFormatException.
            // Only the first matching item is updated.
            if (viperItem.getId() == Integer.valueOf(viperId).intValue()) {
                viperItem.setCommentCount(commentCount);
                this.adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void openIntro(int position, ViperItem viperItem, int showType) {
        // A second call while the intro page is opening is dropped.
        if (isNavigating()) {
            return;
        }
        setNavigating(true);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_viper_info", viperItem);
        bundle.putInt("key_viper_category", this.category);
        bundle.putInt("key_viper_sort", this.sort);
        bundle.putInt("key_viper_position", position);
        bundle.putInt("key_viper_show_type", showType);
        startFragment(ViperEqIntroFragment.class, bundle);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.VIPER_ITEM_CLICK));
        // Clears navigating after 300 ms through message 4.
        this.uiHandler.sendEmptyMessageDelayed(4, 300L);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_refresh) {
            // Turns pulling back on, after showEmptyIfEmpty disabled it, before retrying.
            this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            loadData();
        }
    }

    private void initHandlers() {
        // Only builds missing handlers, so repeated calls keep the existing queues.
        if (this.workHandler == null) {
            this.workHandler = new WorkHandler(getWorkLooper(), this);
        }
        if (this.uiHandler == null) {
            this.uiHandler = new UiHandler(this);
        }
    }

    private void releaseHandlers() {
        WorkHandler workHandler = this.workHandler;
        if (workHandler != null) {
            // Drops queued work before quitting the work handler's looper.
            workHandler.removeCallbacksAndMessages(null);
            if (this.workHandler.getLooper() != null) {
                // Quitting the looper ends any further WorkHandler processing for this fragment.
                this.workHandler.getLooper().quit();
            }
        }
        UiHandler uiHandler = this.uiHandler;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Order: stop event delivery, clear both handler queues, then cancel downloads and detach
        // from the downloader.
        unregisterBus();
        releaseHandlers();
        releasePresenter();
        super.onDestroy();
    }

    private void releasePresenter() {
        ViperFileDownloader viperFileDownloader = this.downloadPresenter;
        if (viperFileDownloader != null) {
            // Cancels running downloads and then stops listening, so no late callbacks repost
            // events.
            viperFileDownloader.cancelAll();
            this.downloadPresenter.removeListener(this);
            this.cacheManager = null;
            this.downloadPresenter = null;
        }
    }

    private void showLoadingIfEmpty() {
        // Only shown when nothing is listed yet; later pages load without covering the list.
        if (this.itemList.size() == 0) {
            this.loadingView.setVisibility(0);
            this.refreshView.setVisibility(8);
        }
    }

    private void showEmptyIfEmpty() {
        if (this.itemList.size() == 0) {
            this.refreshView.setVisibility(0);
            this.loadingView.setVisibility(8);
            // Disabling the list also blocks loadData until the refresh button re-enables it.
            this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void hideLoadingViews() {
        this.refreshView.setVisibility(8);
        this.loadingView.setVisibility(8);
        // Ends the pull indicator whatever the outcome of the load.
        this.listView.onRefreshComplete();
    }

    public int getCategory() {
        return this.category;
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getItemCount() {
        // Example: server total 30, all 30 received, 2 invalid dropped gives 28 + 2 = 30, so
        // paging stops even though only 28 rows show.
        return this.itemList.size() + this.removedCount;
    }

    public int[] getSortArray() {
        // Category 0 requests sorts {2, 3}, category 1 requests {1}, and any other category passes
        // null.
        int category = this.category;
        if (category == 0) {
            return new int[]{2, 3};
        }
        if (category == 1) {
            return new int[]{1};
        }
        return null;
    }

    private void setData(List<ViperItem> list) {
        // New items are merged first, then the whole list is filtered, and the adapter gets the
        // same list reference.
        mergeData(list);
        removeInvalidItems();
        this.adapter.setItems(this.itemList);
        this.adapter.notifyDataSetChanged();
    }

    private void removeInvalidItems() {
        // Scans the full itemList each time; items dropped here are counted in removedCount.
        int size = this.itemList.size();
        List<ViperItem> list = this.itemList;
        if (list != null && size != 0) {
            Iterator<ViperItem> it = list.iterator();
            while (it.hasNext()) {
                if (!it.next().isValid()) {
                    it.remove();
                    this.removedCount++;
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.log("ViperListFragment", "checkValid data=" + size + ", result=" + this.itemList.size());
            }
        }
    }

    private List<ViperItem> loadCache(int cacheType) {
        // The cache type passed in is the list's sort, so lists of different categories with sort
        // 3 or 4 share one file.
        String path;
        if (cacheType == 3) {
            path = cacheHotFile;
        } else {
            path = cacheType == 4 ? cacheNewFile : this.category == 1 ? cacheSingerFile : null;
        }
        // Without a path, for example sort 5 in category 0, there is no cache and null is
        // returned.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            String content = FileUtils.readFileText(path);
            if (!TextUtils.isEmpty(content)) {
                JSONArray jSONArray = new JSONArray(content);
                int length = jSONArray.length();
                if (length == 0) {
                    return null;
                }
                List<ViperItem> arrayList = new ArrayList<>();
                // Entries that ViperItem.fromJson returns null for are skipped, so the result can
                // be shorter than the array.
                for (int index = 0; index < length; index++) {
                    ViperItem viperItem = ViperItem.fromJson(jSONArray.getJSONObject(index));
                    if (viperItem != null) {
                        arrayList.add(viperItem);
                    }
                }
                return arrayList;
            }
            // Null is returned for an empty file, an empty array, or an encoding or JSON error,
            // and the caller treats all of these as no cache.
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveCache(List<ViperItem> list, int cacheType) {
        // Uses the same path choice as loadCache, so a saved first page is what a later fallback
        // reads.
        String path;
        if (cacheType == 3) {
            path = cacheHotFile;
        } else {
            path = cacheType == 4 ? cacheNewFile : this.category == 1 ? cacheSingerFile : null;
        }
        if (!TextUtils.isEmpty(path)) {
            JSONArray jSONArray = new JSONArray();
            for (ViperItem viperItem : list) {
                jSONArray.put(viperItem.toJson());
            }
            // Overwrites the file with the latest first page as a JSON array.
            FileUtils.writeText(path, jSONArray.toString());
        }
    }

    private List<ViperItem> mergeData(List<ViperItem> list) {
        long userId = UserVipHelper.getUserId();
        // Without a logged-in user, items are appended in server order.
        if (userId > 0) {
            // Items of the current user go to the top of the list
            List<ViperItem> ownItems = new ArrayList<>();
            List<ViperItem> otherItems = new ArrayList<>();
            for (ViperItem viperItem : list) {
                if (String.valueOf(userId).equals(viperItem.getAuthorId())) {
                    ownItems.add(viperItem);
                } else {
                    otherItems.add(viperItem);
                }
            }
            if (ownItems.size() > 0) {
                // Own items are inserted at the top of the whole list, above earlier pages too.
                // Example: list [X], user 42, page [A by 42, B by 7] gives [A, X, B].
                this.itemList.addAll(0, ownItems);
            }
            if (otherItems.size() > 0) {
                this.itemList.addAll(otherItems);
            }
        } else {
            this.itemList.addAll(list);
        }
        return this.itemList;
    }

    @Override
    public void onProgress(String key, int progress) {
        // The downloader's callbacks are turned into bus events carrying this list's category and
        // sort, so onEventMainThread handles them like click-started events.
        EventBus.getDefault().post(new ViperDownloadEvent(key, -1, progress, this.category, this.sort));
    }

    @Override
    public void onComplete(String key) {
        // A completion without a key is dropped, since it could not be matched to a row.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        EventBus.getDefault().post(new ViperDownloadEvent(key, 1, this.category, this.sort));
    }

    @Override
    public void onErrorDetailed(String key, int errorCode) {
        String string;
        // Error code 1 maps to the no-network message, 2 to the not-enough-space message, and any
        // other code to the generic download error.
        if (errorCode == 1) {
            string = getString(R.string.no_network);
        } else if (errorCode == 2) {
            string = getString(R.string.no_enough_space);
        } else {
            string = getString(R.string.download_bg_error);
        }
        EventBus.getDefault().post(new ViperDownloadEvent(key, 2, string, this.category, this.sort));
    }

    private void showDownloadNotice() {
        // Built once on first use and reused for later notices.
        if (this.noticeDialog == null) {
            this.noticeDialog = EQFunctionUtil.buildVipDialog(getContext(), this.dialogListener);
        }
        this.noticeDialog.show();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    public void requestPage(int page) {
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that called onCreate. The weak reference keeps queued messages from holding the fragment.
     */
    private static class UiHandler extends Handler {
        private WeakReference<ViperListFragment> fragmentRef = null;

        public UiHandler(ViperListFragment viperListFragment) {
            this.fragmentRef = new WeakReference<>(viperListFragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ViperListFragment viperListFragment = this.fragmentRef.get();
            if (viperListFragment == null) {
                return;
            }
            // Message 1 applies a load result, 2 refreshes rows, 3 shows a toast and 4 clears
            // navigating.
            switch (message.what) {
                case 1:
                    // A result always ends the loading views and clears refreshing first, whatever
                    // branch follows.
                    ResultMessage resultMessage = (ResultMessage) message.obj;
                    viperListFragment.hideLoadingViews();
                    viperListFragment.setRefreshing(false);
                    // The server returned a page: advance the page, store the total and merge the
                    // items.
                    if (resultMessage.totalCount > 0 && resultMessage.items != null && resultMessage.items.size() > 0) {
                        if (viperListFragment.getCategory() == 0) {
                            AudioSettingsPreferences.getInstance().setViperMoreCount(resultMessage.totalCount);
                        }
                        viperListFragment.setPage(viperListFragment.getPage() + 1);
                        viperListFragment.setTotalCount(resultMessage.totalCount);
                        viperListFragment.setData(resultMessage.items);
                        int itemCount = viperListFragment.getItemCount();
                        int total = resultMessage.totalCount;
                        // Example: total 40 and 40 items counted stops further pulls; 20 of 40
                        // keeps them.
                        if (itemCount > 0 && total > 0 && itemCount >= total) {
                            viperListFragment.listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    } else if (resultMessage.totalCount > 0 && (resultMessage.items == null || resultMessage.items.size() <= 0)) {
                        if (viperListFragment.getCategory() == 0) {
                            AudioSettingsPreferences.getInstance().setViperMoreCount(resultMessage.totalCount);
                        }
                        viperListFragment.showToast("获取列表失败");
                        viperListFragment.setTotalCount(resultMessage.totalCount);
                    } else if (resultMessage.totalCount == 0 && resultMessage.items != null && resultMessage.items.size() > 0) {
                        viperListFragment.setPage(viperListFragment.getPage() + 1);
                        viperListFragment.setData(resultMessage.items);
                        if (resultMessage.errorType == 0) {
                            viperListFragment.showToast("获取列表失败");
                        } else if (resultMessage.errorType == 1) {
                            viperListFragment.showToast(viperListFragment.getString(R.string.no_network));
                        } else if (resultMessage.errorType == 2) {
                            DisplayUtils.showOfflineDialog(viperListFragment.getActivity());
                        }
                    } else if (resultMessage.totalCount == -1 && (resultMessage.items == null || resultMessage.items.size() <= 0)) {
                        if (resultMessage.errorType == 0) {
                            viperListFragment.showToast("获取列表失败");
                        } else if (resultMessage.errorType == 1) {
                            viperListFragment.showToast(viperListFragment.getString(R.string.no_network));
                        } else if (resultMessage.errorType == 2) {
                            DisplayUtils.showOfflineDialog(viperListFragment.getActivity());
                        }
                        viperListFragment.showEmptyIfEmpty();
                    }
                    // Only category 0 publishes the count, and only after a result with a positive
                    // total.
                    if (viperListFragment.getCategory() == 0 && resultMessage.totalCount > 0) {
                        EventBus.getDefault().post(new ViperCountEvent(viperListFragment.getTotalCount()));
                        return;
                    }
                    return;
                case 2:
                    viperListFragment.adapter.notifyDataSetChanged();
                    return;
                case 3:
                    viperListFragment.showToast((String) message.obj);
                    return;
                case 4:
                    viperListFragment.setNavigating(false);
                    return;
                default:
                    return;
            }
        }

        /**
         * totalCount is positive for server data, 0 for cached items and -1 when nothing was
         * found. errorType is the request's network mode: 0 after a failed fetch, 1 for no
         * network, 2 for offline mode.
         */
        public static class ResultMessage {
            public int errorType;
            public List<ViperItem> items;
            public int totalCount;

            public ResultMessage(int totalCount, List<ViperItem> list) {
                this.totalCount = totalCount;
                this.items = list;
            }

            public ResultMessage(int totalCount, List<ViperItem> list, int errorType) {
                this(totalCount, list);
                this.errorType = errorType;
            }
        }
    }

    /**
     * Runs on the looper given at construction, the one from getWorkLooper. Message 1 fetches a
     * page, 2 builds a fallback result, and 3 saves a first page to the cache.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<ViperListFragment> fragmentRef = null;

        public WorkHandler(Looper looper, ViperListFragment viperListFragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(viperListFragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ViperListFragment viperListFragment = this.fragmentRef.get();
            if (viperListFragment == null) {
                return;
            }
            switch (message.what) {
                case 1:
                    RequestParams requestParams = (RequestParams) message.obj;
                    ViperListResponse response = new ViperItemFetcher().fetchViperItems(requestParams.sort, requestParams.page, requestParams.pageSize, requestParams.sortArray);
                    // Only a response with both a positive total and at least one item counts as a
                    // success; anything else goes to the fallback.
                    if (response != null && response.getItems() != null && response.getTotalCount() > 0 && response.getItems().size() > 0) {
                        if (requestParams.page == 1) {
                            // The cache save is queued behind this message on the same handler, so
                            // the UI result is sent before the file is written.
                            Message.obtain(this, 3, new FetchResult(requestParams.sort, response.getItems())).sendToTarget();
                        }
                        Message.obtain(viperListFragment.uiHandler, 1, new UiHandler.ResultMessage(response.getTotalCount(), response.getItems())).sendToTarget();
                        return;
                    }
                    // A failed fetch reuses the same parameters for the fallback, with network
                    // mode 0.
                    Message.obtain(this, 2, requestParams).sendToTarget();
                    return;
                case 2:
                    RequestParams fallbackParams = (RequestParams) message.obj;
                    UiHandler.ResultMessage resultMessage = null;
                    // The cache is consulted only for first pages; later pages fail with total -1
                    // and no items.
                    if (fallbackParams.firstPage) {
                        List<ViperItem> cachedItems = viperListFragment.loadCache(fallbackParams.sort);
                        // The list's sort is passed as the cache type. A non-empty cache gives
                        // total 0, and an empty or missing one gives -1.
                        resultMessage = new UiHandler.ResultMessage((cachedItems == null || cachedItems.size() <= 0) ? -1 : 0, cachedItems, fallbackParams.networkMode);
                    } else {
                        resultMessage = new UiHandler.ResultMessage(-1, null, fallbackParams.networkMode);
                    }
                    Message.obtain(viperListFragment.uiHandler, 1, resultMessage).sendToTarget();
                    return;
                case 3:
                    FetchResult fetchResult = (FetchResult) message.obj;
                    viperListFragment.saveCache(fetchResult.items, fetchResult.cacheType);
                    return;
                default:
                    return;
            }
        }

        /**
         * networkMode defaults to 0 and firstPage to false unless a longer constructor sets them.
         */
        public static class RequestParams {
            public boolean firstPage;
            public int networkMode;
            public int page;
            public int pageSize;
            public int sort;
            public int[] sortArray;

            public RequestParams(int sort, int page, int pageSize, int[] sortArray) {
                this.sort = sort;
                this.page = page;
                this.pageSize = pageSize;
                this.sortArray = sortArray;
                this.networkMode = 0;
                this.firstPage = false;
            }

            public RequestParams(int sort, int page, int pageSize, int[] sortArray, boolean firstPage) {
                this(sort, page, pageSize, sortArray);
                this.firstPage = firstPage;
            }

            public RequestParams(int sort, int page, int pageSize, int[] sortArray, int networkMode, boolean firstPage) {
                this(sort, page, pageSize, sortArray);
                this.networkMode = networkMode;
                this.firstPage = firstPage;
            }
        }

        /**
         * cacheType holds the request's sort, which saveCache maps to a file.
         */
        public static class FetchResult {
            public int cacheType;
            public List<ViperItem> items;

            public FetchResult(int cacheType, List<ViperItem> list) {
                this.cacheType = cacheType;
                this.items = list;
            }
        }
    }
}
