/*
 * Shows a paged list of device models for one brand passed in the arguments, and lets the user
 * open a model's comment page or request a device that is missing from the list. Network calls run
 * on WorkHandler, which is bound to a worker looper, and each result is posted back to UiHandler
 * on the main thread, which updates the status views, the page counter and the list. The fragment
 * and both handlers share the `loading` flag and the `page` counter, so only one page request is
 * in flight at a time. Each successful non-empty page advances `page` by one. Paging stops when
 * the pull-to-refresh mode is set to DISABLED, which loadData checks first.
 */
package com.zaltatro.android.app.eq;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.comment.EqCommentsListFragment;
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.android.app.eq.net.DeviceInfoFetcher;
import com.zaltatro.android.app.eq.net.ViperModelFetcher;
import com.zaltatro.android.app.eq.widget.ApplyDeviceDialog;
import com.zaltatro.android.app.player.comment.CommentMediaHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViperCommunityModelFragment extends DelegateFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private UiHandler uiHandler;
    private WorkHandler workHandler;
    /**
     * True from the moment a page request is posted until UiHandler handles its result; loadData,
     * the refresh listeners and the scroll listener all check it, so a second page request is not
     * queued meanwhile.
     */
    private boolean loading;
    private ModelAdapter adapter;
    /**
     * Holds every model received so far; the adapter is handed this same list, so appendModels
     * only has to add to it and notify.
     */
    private ArrayList<ViperDevice.Model> models = new ArrayList<>();
    private View loadingView;
    private View refreshView;
    private ViperDevice.Brand brand;
    private ListView listView;
    /**
     * First visible position from the previous onScroll call, used to tell a downward scroll (the
     * position grew) from upward or repeated calls.
     */
    private int lastFirstVisible;
    private View emptyView;
    private PullToRefreshListView refreshList = null;
    /**
     * Next page to request, starting at 1; it is incremented only after a page comes back with at
     * least one model.
     */
    private int page = 1;
    /**
     * Created on first use and reused for every later tap.
     */
    private ApplyDeviceDialog applyDialog;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The fragment must be started with arguments holding a brand under "key_brand"; the
        // title, the dialog preset and every page request use it.
        brand = bundle.getParcelable("key_brand");
        // Handlers are created here rather than with the view so they outlive view recreation;
        // onDestroyView only empties their queues, and onDestroy also quits the work looper.
        initHandlers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viper_community_model_list, container, false);

        // This one inflated view holds both the loading indicator and the refresh panel;
        // showLoadingState, showEmptyState and hideStatusViews switch between them.
        emptyView = inflater.inflate(R.layout.viper_list_empty_layout, null);
        loadingView = emptyView.findViewById(R.id.loading_view);
        refreshView = emptyView.findViewById(R.id.refresh_view);
        refreshList = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Only pulling from the end is enabled, so more pages are fetched at the bottom; DISABLED
        // is later used to mean that paging has stopped.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setEmptyView(emptyView);
        refreshList.setLoadingDrawable(null);
        listView = refreshList.getRefreshableView();

        TextView refreshText = (TextView)refreshView.findViewById(R.id.refresh_bar_text);
        refreshText.setTextColor(Color.WHITE);

        adapter = new ModelAdapter(getContext());

        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        refreshView.findViewById(R.id.btn_refresh).setOnClickListener(this);
        view.findViewById(R.id.apply_device).setOnClickListener(this);

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loading) {
                    loadData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loading) {
                    loadData();
                }
            }
        });
        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                refreshList.refreshFooter();
            }
        });

        listView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                boolean needLoading = false;
                // Load the next page when scrolling down close to the end of the list
                if (firstVisibleItem > lastFirstVisible) {
                    // Worked example: with no headers or footers and 20 items, loading starts once
                    // first plus visible exceeds 18, e.g. first 10 and visible 9 gives 19. The
                    // inequality with totalItemCount skips a list holding only headers and
                    // footers, leaving the first load to onActivityCreated.
                    int headerFooterCount = listView.getHeaderViewsCount() + listView.getFooterViewsCount();
                    needLoading = workHandler != null && headerFooterCount != totalItemCount && (firstVisibleItem + visibleItemCount) > (totalItemCount - headerFooterCount - 2);
                    if (needLoading && !loading) {
                        loadData();
                    }
                }
                // Updated on every call, including upward scrolls, so the next comparison is
                // against the latest position.
                lastFirstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(int scrollState) {

            }
        });

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleColor(getContext().getResources().getColor(R.color.kg_eq_title));
        getTitleDelegate().setTitle(brand.getName());

        // Requests the first page; later pages come from scrolling near the end or pulling up.
        loadData();

    }

    private void initHandlers() {
        if (workHandler == null) {
            // Messages to workHandler run on the looper from getWorkLooper, so the blocking
            // fetches stay off the main thread; uiHandler takes the looper of the thread running
            // onCreate.
            workHandler = new WorkHandler(getWorkLooper(), this);
        }
        if (uiHandler == null) {
            uiHandler = new UiHandler(this);
        }
    }

    private void releaseHandlers() {
        if (workHandler != null) {
            // Pending fetches are dropped before the looper is quit, so no queued request runs
            // after the fragment is destroyed.
            workHandler.removeCallbacksAndMessages(null);
            if (workHandler.getLooper() != null) {
                workHandler.getLooper().quit();
            }
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Queued requests and results were just discarded, so the flag is reset; otherwise a
        // dropped result would leave loading true and block every later request from a recreated
        // view.
        loading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseHandlers();
    }

    private void loadData() {

        // DISABLED means either that all pages are loaded or that the refresh panel is showing;
        // only the refresh button sets PULL_FROM_END again.
        if (refreshList.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }

        if (loading) {
            // A request is already running; the gesture is completed so the pull indicator stops,
            // and the running request's result will update the list.
            refreshList.onRefreshComplete();
            return;
        }
        loading = true;
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            // Nothing was sent in either offline branch, so loading is cleared at once.
            loading = false;
            refreshList.onRefreshComplete();
            showEmptyState();
            showToast(getString(R.string.no_network));
        } else {
            if (!com.zaltatro.android.app.login.LoginManager.isOnlineMode()) {
                loading = false;
                refreshList.onRefreshComplete();
                showEmptyState();
                DisplayUtils.showOfflineDialog(getActivity());
            } else {
                showLoadingState();
                // what 0 with arg1 as page and obj as brand matches WorkHandler case 0; the page
                // number is copied into the message, so it is the value at send time that gets
                // fetched.
                Message.obtain(workHandler, 0, page, 0, brand).sendToTarget();
            }
        }
    }

    public void setLoading(boolean b) {
        loading = b;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // The clicked position can map to a header or footer rather than a model, so anything else
        // is ignored.
        if (!(item instanceof ViperDevice.Model)) {
            return;
        }
        ViperDevice.Model model = (ViperDevice.Model) item;
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIPER_MODEL_CLICK).setSvar1(model.getBrand().getName() + "-" + model.getName()));
        // The chosen model is posted on the default EventBus for any subscriber before the comment
        // page is opened.
        EventBus.getDefault().post(model);

        String brand_model_id = model.getId();
        // The title joins brand and model with " - ", e.g. brand X and model Y give "X - Y", while
        // the tracking value above uses "X-Y" without spaces.
        String brand_model_name = model.getBrand().getName() + " - " + model.getName();
        Bundle bundle = CommentMediaHelper.buildMediaBundle(null, brand_model_name, "", 2);
        bundle.putString("request_children_id", brand_model_id);
        bundle.putString("request_children_name", brand_model_name);
        bundle.putString("cmt_code_generator", "YOUR_CMT_CODE_GENERATOR");
        bundle.putParcelable("key_model", model);
        bundle.putString("entry_name", "其他");
        startFragment(EqCommentsListFragment.class, bundle);
    }

    private void showLoadingState() {
        // Only an empty list shows the loading indicator; with models already present, the list
        // stays in view during the fetch.
        if (models.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        if (models.size() == 0) {
            refreshView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Disabling the mode makes loadData return at once until the refresh button enables it
            // again.
            refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void hideStatusViews() {
        refreshView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        refreshList.onRefreshComplete();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private void appendModels(ArrayList<ViperDevice.Model> arrayList, int total) {
        models.addAll(arrayList);
        adapter.setModels(models);
        // total is the count reported with the page; e.g. with total 45 and pages of 20, the third
        // page brings the list to 45, so 45 >= 45 stops paging. Models are appended without
        // checking for duplicates.
        if (models.size() >= total) {
            refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.apply_device) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIPER_APPLY_DEVICE_CLICK));
            showApplyDialog();
        } else if (id == R.id.btn_refresh) {
            // The mode is restored before loadData, which would otherwise return at once; page is
            // not reset, so the retry asks for the same page that failed.
            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            loadData();
        }
    }

    private ApplyDeviceDialog.DeviceSubmitListener applyListener = new ApplyDeviceDialog.DeviceSubmitListener() {
        @Override
        public boolean onSubmit(String brandName, String modelName) {
            // Returns false after a toast when either name is empty, and true once the request is
            // queued on the work handler as message 1.
            if (TextUtils.isEmpty(brandName)) {
                showToast("品牌名称不能为空");
                return false;
            }

            if (TextUtils.isEmpty(modelName)) {
                showToast("型号名称不能为空");
                return false;
            }

            Message.obtain(workHandler, 1, new ApplyDeviceDialog.DeviceInfo2(brandName, modelName)).sendToTarget();
            return true;
        }
    };

    private void showApplyDialog() {
        if (applyDialog == null) {
            applyDialog = new ApplyDeviceDialog(getContext(), applyListener);
        }
        applyDialog.applyBlur();
        applyDialog.show();
        // The dialog instance is reused, so the current brand is preset on each show.
        applyDialog.setPresetBrand(brand.getName());
    }

    /**
     * Adapter over the fragment's shared model list; getItem and getModel index it directly, so
     * positions must be in range.
     */
    public static class ModelAdapter extends BaseAdapter{

        private ArrayList<ViperDevice.Model> models = new ArrayList<>();
        private Context context;

        public ModelAdapter(Context context) {
            this.context = context;
        }

        public void setModels(ArrayList<ViperDevice.Model> models) {
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return getModel(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable if the list changes.
            return position;
        }

        public ViperDevice.Model getModel(int position) {
            return models.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder2 holder;
            // Rows are inflated only when no recycled view is given; recycled rows reuse the
            // holder stored in their tag and skip the findViewById lookups.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.viper_community_model_item, parent,false);
                holder = new ViewHolder2();
                holder.nameView = (TextView)view.findViewById(R.id.model_name);
                holder.countView = (TextView)view.findViewById(R.id.comment_count);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder2)convertView.getTag();
            }

            ViperDevice.Model model = getModel(position);
            holder.nameView.setText(model.getName());
            String count = EQFunctionUtil.formatUsageCount(model.getCommentCount());
            holder.countView.setText(count);
            return view;
        }

        public static class ViewHolder2 {
            public TextView nameView;
            public TextView countView;
        }
    }

    /**
     * Applies fetch results on the thread that created it; it holds the fragment weakly, so queued
     * messages do not keep a destroyed fragment alive, and they are dropped once it is collected.
     */
    public static class UiHandler extends Handler {

        private WeakReference<ViperCommunityModelFragment> fragmentRef = null;

        public UiHandler(ViperCommunityModelFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ViperCommunityModelFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return ;
            }

            switch (msg.what) {
                case 0:
                    ViperModelFetcher.ModelListResult result = (ViperModelFetcher.ModelListResult)msg.obj;
                    // Status views and the loading flag are cleared before the result is examined,
                    // so every branch below leaves loading false.
                    fragment.hideStatusViews();
                    fragment.setLoading(false);
                    // Status 0 is a failure: a toast is shown, and if no models are loaded yet the
                    // refresh panel appears and paging is disabled.
                    if (result.getStatus() == 0) {
                        fragment.showToast("获取列表失败");
                        fragment.showEmptyState();
                    } else {
                        if (result.getModels() != null && result.getModels().size() > 0) {
                            fragment.setPage(fragment.getPage() + 1);
                            fragment.appendModels(result.getModels(), result.getTotal());
                        } else {
                            // A successful but empty page is taken as the end of the data: paging
                            // is disabled and page is not advanced.
                            fragment.refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                    break;
                case 1:
                    DeviceInfoFetcher.DeviceInfoResult info = (DeviceInfoFetcher.DeviceInfoResult)msg.obj;
                    String errorMsg;
                    // Status 1 gets a fixed success text; any other status shows the server's
                    // message, and the line below falls back to a generic failure text when that
                    // is empty.
                    if (info.status == 1) {
                        errorMsg = "申请已提交，优先开通高热度设备";
                    } else {
                        errorMsg = info.errorMessage;
                    }
                    errorMsg = TextUtils.isEmpty(errorMsg) ? "申请提交失败" : errorMsg;
                    fragment.showToast(errorMsg);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the blocking network fetches on the worker looper and forwards each result, whatever
     * its status, to the fragment's uiHandler with the same what code it received.
     */
    public static class WorkHandler extends Handler {
        private WeakReference<ViperCommunityModelFragment> fragmentRef = null;

        public WorkHandler(Looper looper, ViperCommunityModelFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ViperCommunityModelFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return ;
            }

            switch (msg.what) {
                case 0:
                    int page = msg.arg1;
                    ViperDevice.Brand brand = (ViperDevice.Brand)msg.obj;

                    ViperModelFetcher fetcher = new ViperModelFetcher();
                    // The page and brand come from the message, not from the fragment, so the
                    // fetch uses the values from when the request was sent.
                    ViperModelFetcher.ModelListResult result = fetcher.fetchModels(brand, page);

                    Message.obtain(fragment.uiHandler, 0, result).sendToTarget();

                    break;
                case 1:
                    ApplyDeviceDialog.DeviceInfo2 di = (ApplyDeviceDialog.DeviceInfo2)msg.obj;
                    DeviceInfoFetcher fetcher1 = new DeviceInfoFetcher();
                    // The fragment is reached through the weak reference; the result goes back as
                    // message 1 and is shown as a toast by UiHandler.
                    DeviceInfoFetcher.DeviceInfoResult ret = fetcher1.fetch(fragment.getContext(), di.brand, di.model);
                    Message.obtain(fragment.uiHandler, 1, ret).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }
}
