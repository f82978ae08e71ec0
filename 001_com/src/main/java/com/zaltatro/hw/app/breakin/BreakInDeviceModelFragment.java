/*
 * Lists the models of one brand, loaded page by page from a network protocol, and lets the user
 * pick one as the device in use or request a new brand and model. Network calls run on
 * WorkHandler, bound to a work looper, which posts each result to UiHandler on the main thread.
 * Both handlers hold the fragment weakly; they are created in onCreate and released in
 * onDestroyView. The loading flag, the page counter and the list mode together keep loadModels
 * from sending a second page request while one is out, and they stop paging once the total is
 * reached or a page comes back empty. A picked model is posted on the EventBus before the fragment
 * closes, and a model added through the dialog is posted the same way.
 */
package com.zaltatro.hw.app.breakin;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.net.DeviceInfoFetcher;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.database.breakin.BreakInDeviceDao;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.ui.dialog.AddDeviceDialog;
import com.zaltatro.hw.app.util.BreakInUtils;
import com.zaltatro.hw.biz.protocol.BreakInModelProtocol;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 型号
 */
public class BreakInDeviceModelFragment extends DelegateFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Runs fetches on the looper from getWorkLooper(); releaseHandlers quits that looper.
     */
    private WorkHandler workHandler;
    private UiHandler uiHandler;
    private PullToRefreshListView pullRefreshList;
    private ModelAdapter adapter;
    private View loadingView, refreshView, emptyView;
    /**
     * Brand whose models are listed, read from the "key_brand" argument. It is sent with each page
     * request and also used for the title and the add dialog.
     */
    private BreakInDeviceEntity.Brand brand;
    /**
     * All models loaded so far across pages; the adapter is pointed at this same list.
     */
    private ArrayList<BreakInDeviceEntity.Model> models = new ArrayList<>();
    /**
     * Next page to request, starting at 1; UiHandler increments it after each non-empty page.
     */
    private int page = 1;
    /**
     * True while a page request is out; loadModels sets it and the UiHandler result clears it.
     */
    private boolean loading;
    private ListView listView;
    /**
     * First visible position from the previous scroll event, used to detect downward scrolling.
     */
    private int lastFirstVisible;
    /**
     * Model currently in use, read from the "key_model" argument, which may be null; when another
     * model is picked, this one is set to not in use and saved.
     */
    private BreakInDeviceEntity.Model model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brand = getArguments().getParcelable("key_brand");
        model = getArguments().getParcelable("key_model");
        // The handlers are made here, before any view exists, so loadModels can post to
        // workHandler.
        initHandlers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.break_in_model_list, container, false);
        // The empty view holds both the loading spinner and the refresh panel; showLoadingView and
        // showEmptyView switch between them.
        emptyView = inflater.inflate(R.layout.viper_list_empty_layout, null);
        loadingView = emptyView.findViewById(R.id.loading_view);

        refreshView = emptyView.findViewById(R.id.refresh_view);

        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Only pull-from-end is enabled, so a refresh means loading the next page; switching to
        // DISABLED later marks the list as finished.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefreshList.setEmptyView(emptyView);
        pullRefreshList.setLoadingDrawable(null);
        listView = (ListView) pullRefreshList.getRefreshableView();
        ((TextView)refreshView.findViewById(R.id.refresh_bar_text)).setTextColor(Color.WHITE);

        adapter = new ModelAdapter(getContext());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        refreshView.findViewById(R.id.btn_refresh).setOnClickListener(this);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Both pull directions load the next page, and both are skipped while a request is
                // out.
                if (!loading) {
                    loadModels();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (!loading) {
                    loadModels();
                }
            }
        });
        pullRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                pullRefreshList.refreshFooter();
            }
        });

        listView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Load the next page when scrolling down near the end of the list
                if (firstVisibleItem > lastFirstVisible) {
                    int headerFooterCount = listView.getHeaderViewsCount() + listView.getFooterViewsCount();
                    // Counts only data rows. For 20 data rows with 1 header and 1 footer (total
                    // 22), the load fires once firstVisibleItem plus visibleItemCount exceeds 22 -
                    // 2 - 2 = 18. A list holding only headers and footers never triggers it.
                    if (workHandler != null &&
                            headerFooterCount != totalItemCount && visibleItemCount + firstVisibleItem > totalItemCount - headerFooterCount - 2) {
                        if (!loading) {
                            loadModels();
                        }
                    }
                }
                // Updated on every scroll event so the next comparison uses the latest position.
                lastFirstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(int scrollState) {

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        setupTitle();
        // First page load, after the title is set.
        loadModels();
    }

    private void setupTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle(brand.getBrandName());
    }

    /**
     * Each handler is created only if missing, so repeated calls reuse them.
     */
    private void initHandlers() {
        if (workHandler == null) {
            workHandler = new WorkHandler(getWorkLooper(), this);
        }

        if (uiHandler == null) {
            uiHandler = new UiHandler(this);
        }
    }

    /**
     * Drops pending messages on both handlers and quits the work looper, so queued fetches are
     * discarded when the view goes away.
     */
    private void releaseHandlers() {
        if (workHandler != null) {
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
        releaseHandlers();
    }

    /**
     * Gatekeeper for page requests. It returns when the list is DISABLED, and it only finishes the
     * refresh spinner if a request is already out. With no network, or when
     * UserVipHelper.isServiceFlag() is false, it clears loading, shows the empty view and a
     * message. Otherwise it posts what 0 to workHandler, with the current page in arg1 and the
     * brand as obj.
     */
    private void loadModels() {
        if (pullRefreshList.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }

        if (loading) {
            pullRefreshList.onRefreshComplete();
            return;
        }

        // Set before the checks so the flag covers the whole request; each early exit below resets
        // it.
        loading = true;
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            loading = false;
            pullRefreshList.onRefreshComplete();
            showEmptyView();
            showToast(getString(R.string.no_network));
            return;
        }

        if (!UserVipHelper.isServiceFlag()) {
            loading = false;
            pullRefreshList.onRefreshComplete();
            showEmptyView();
            DisplayUtils.showServiceUnavailable(getActivity());
            return;
        }

        showLoadingView();
        Message.obtain(workHandler, 0, page, 0, brand).sendToTarget();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // Positions past the loaded models, such as the footer row, are ignored.
        if (i >= models.size()) {
            return;
        }
        BreakInDeviceEntity.Model m = models.get(i);
        BreakInUtils.reportStageWithModel(3, m);
        if (m != null) {
            // If a different model was in use, a background task sets it to 0 and saves it. The
            // picked model gets flag 1 and is posted on the EventBus; the fragment then closes
            // whatever was clicked.
            if (model != null) {
                if (model.getModelId() != m.getModelId()) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            model.setDeviceUsing(0);
                            BreakInDeviceDao.updateModel(model);
                        }
                    });
                }
            }
            m.setDeviceUsing(1);
            EventBus.getDefault().post(m);
        }
        finish();
    }

    /**
     * The spinner appears only when nothing is loaded yet; later page loads leave the list as it
     * is.
     */
    private void showLoadingView() {
        if (models.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only to an empty list: it shows the refresh panel and disables paging, which the
     * refresh button in onClick turns back on.
     */
    private void showEmptyView() {
        if (models.size() == 0) {
            refreshView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void hideLoadingView() {
        refreshView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        pullRefreshList.onRefreshComplete();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Adds one page to the shared list. When the loaded count reaches the server's total, e.g. 20
     * of 20, it adds a footer that opens the add-model dialog and disables paging, so every later
     * loadModels call returns early.
     */
    private void appendModels(ArrayList<BreakInDeviceEntity.Model> models, int count) {
        this.models.addAll(models);
        adapter.setModels(this.models);
        if (this.models.size() >= count) {
            View footerView = LayoutInflater.from(getContext()).inflate(R.layout.break_in_add_model_footer, null);
            footerView.findViewById(R.id.break_in_add_model_footer_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BreakInUtils.reportStage(4);
                    showAddModelDialog();
                }
            });
            ((ListView) pullRefreshList.getRefreshableView()).addFooterView(footerView);
            pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refresh:
                // Turns paging back on after showEmptyView disabled it, then retries.
                pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                loadModels();
                break;
        }
    }

    /**
     * The dialog is built once and reused; the brand name is passed to it after it is shown.
     */
    private void showAddModelDialog() {
        if (addModelDialog == null) {
            addModelDialog = new AddDeviceDialog(getContext(), addModelListener);
        }
        addModelDialog.applyBlur();
        addModelDialog.show();
        addModelDialog.setBrand(brand.getBrandName());
    }

    private AddDeviceDialog addModelDialog;
    /**
     * Returns false with a toast when either name is empty. Otherwise it builds a local model with
     * a new id, marks it in use, posts it, and queues the request to the server.
     */
    private AddDeviceDialog.DeviceConfirmListener addModelListener = new AddDeviceDialog.DeviceConfirmListener() {
        @Override
        public boolean confirm(String s, String s1) {
            if (TextUtils.isEmpty(s)) {
                showToast("品牌名称不能为空");
                return false;
            }

            if (TextUtils.isEmpty(s1)) {
                showToast("型号名称不能为空");
                return false;
            }
            BreakInDeviceEntity.Brand brandx = new BreakInDeviceEntity.Brand();
            brandx.setBrandName(s);
            BreakInDeviceEntity.Model modelx = new BreakInDeviceEntity.Model(brandx);
            modelx.setModelName(s1);

            // Locally added models get decreasing ids
            int localSaveBreakInModelId = SettingPreferences.getInstance().getHifiLocalSaveBreakInModelId();
            // The stored counter is decremented and written back before use, so each added model
            // gets the next lower id; a stored -3 gives this model -4 and stores -4.
            --localSaveBreakInModelId;
            if (DebugLog.isEnabled()) {
                DebugLog.log("BreakInDeviceModelFragment", "localSaveBreakInModelId:" + localSaveBreakInModelId);
            }
            SettingPreferences.getInstance().setHifiLocalSaveBreakInModelId(localSaveBreakInModelId);
            modelx.setModelId(localSaveBreakInModelId);
            modelx.setDeviceUsing(1);
            BreakInUtils.reportStageWithModel(5, modelx);
            if (model != null && model.getModelId() == modelx.getModelId()) {
                return false;
            }

            // The previously used model is set to 0 and saved on a background task, as in
            // onItemClick.
            if (model != null) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        model.setDeviceUsing(0);
                        BreakInDeviceDao.updateModel(model);
                    }
                });
            }
            EventBus.getDefault().post(modelx);

            // Sends the brand and model names to workHandler as what 1; DeviceInfoFetcher handles
            // them there and the result comes back through UiHandler.
            Message.obtain(workHandler, 1, new AddDeviceDialog.DeviceInfo2(s, s1)).sendToTarget();

            return true;
        }
    };

    /**
     * Inner (non-static) class so getView can read the fragment's current model; it shows whatever
     * list setModels last received.
     */
    public class ModelAdapter extends BaseAdapter {
        private ArrayList<BreakInDeviceEntity.Model> models = new ArrayList<>();
        private Context context;

        @Override
        public Object getItem(int i) {
            return getModel(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public ModelAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the reference, so appends to the fragment's list appear after
         * notifyDataSetChanged.
         */
        public void setModels(ArrayList<BreakInDeviceEntity.Model> models) {
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        public BreakInDeviceEntity.Model getModel(int position) {
            return models.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ModelViewHolder viewHolder;
            // A row is inflated and its views cached in the tag only when no recycled view is
            // passed in.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.break_in_model_item, viewGroup, false);
                viewHolder = new ModelViewHolder();

                viewHolder.name = (TextView) view.findViewById(R.id.break_in_model_name);
                viewHolder.icon = (ImageView) view.findViewById(R.id.break_in_model_icon);
                viewHolder.useLabel = (TextView) view.findViewById(R.id.break_in_model_use);
                view.setTag(viewHolder);
            } else {
                viewHolder = (com.zaltatro.hw.app.breakin.BreakInDeviceModelFragment.ModelAdapter.ModelViewHolder) view.getTag();
            }
            BreakInDeviceEntity.Model model = getModel(position);
            viewHolder.name.setText(model.getModelName());

            Glide.with(viewHolder.icon.getContext()).load(model.getModelIcon()).error(R.drawable.break_in_model_defalut_logo).into(viewHolder.icon);

            // A row whose id matches the fragment's in-use model takes the first branch.
            if (BreakInDeviceModelFragment.this.model != null && BreakInDeviceModelFragment.this.model.getModelId() == model.getModelId()) {
                viewHolder.useLabel.setText("");
                viewHolder.useLabel.setEnabled(true);
            } else {
                viewHolder.useLabel.setText("");
                viewHolder.useLabel.setEnabled(true);
            }
            return view;
        }

        public class ModelViewHolder{
            public TextView name;
            private ImageView icon;
            private TextView useLabel;
    }
    }

    /**
     * Created in onCreate, so it runs on the main thread's looper. It holds the fragment weakly
     * and drops messages once the fragment is gone.
     */
    public static class UiHandler extends Handler {
        private WeakReference<BreakInDeviceModelFragment> fragmentRef = null;

        public UiHandler(BreakInDeviceModelFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BreakInDeviceModelFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                // Page result: loading and the refresh spinner are always cleared. Status 0 shows
                // a toast and, on the first page, the empty view. Otherwise a non-empty page
                // advances page and is appended, while an empty one disables paging.
                case 0:
                    BreakInModelProtocol.BreakInModelResult result = (BreakInModelProtocol.BreakInModelResult) msg.obj;
                    fragment.setLoading(false);
                    fragment.pullRefreshList.onRefreshComplete();
                    if (result.getStatus() == 0) {
                        fragment.showToast("");
                        // getPage() still holds the page just requested here, since it is only
                        // advanced below.
                        if (fragment.getPage() == 1) {
                            fragment.showEmptyView();
                        }
                    } else {
                        if (fragment.getPage() == 1) {
                            fragment.hideLoadingView();
                        }

                        if (result.getModels() != null && result.getModels().size() > 0) {
                            fragment.setPage(fragment.getPage() + 1);
                            fragment.appendModels(result.getModels(), result.getTotal());
                        } else {
                            fragment.pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                    break;
                case 1:
                    DeviceInfoFetcher.DeviceInfoResult result2 = (DeviceInfoFetcher.DeviceInfoResult) msg.obj;
                    String text;
                    // Status 1 shows a fixed message; any other status shows the server's error
                    // text when there is one.
                    if (result2.status == 1) {
                        text = "申请已提交，优先开通高热度设备";
                    } else {
                        text = result2.errorMessage;
                    }

                    fragment.showToast(TextUtils.isEmpty(text)? "":text);
                    break;
            }
        }
    }

    /**
     * Runs blocking fetches on the work looper and posts each result to the fragment's uiHandler
     * with the same what code: 0 for a model page and 1 for an add-device request.
     */
    public static class WorkHandler extends Handler {
        private WeakReference<BreakInDeviceModelFragment> fragmentRef = null;
        public WorkHandler(Looper looper, BreakInDeviceModelFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BreakInDeviceModelFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    int page = msg.arg1;
                    BreakInDeviceEntity.Brand brand = (BreakInDeviceEntity.Brand) msg.obj;
                    BreakInModelProtocol modelProtocol = new BreakInModelProtocol();
                    // Fetches the page and brand that loadModels put in arg1 and obj.
                    BreakInModelProtocol.BreakInModelResult result = modelProtocol.fetch(brand, page);
                    Message.obtain(fragment.uiHandler, 0, result).sendToTarget();
                    break;
                case 1:
                    AddDeviceDialog.DeviceInfo2 deviceInfo = (AddDeviceDialog.DeviceInfo2) msg.obj;
                    DeviceInfoFetcher fetcher = new DeviceInfoFetcher();
                    DeviceInfoFetcher.DeviceInfoResult result2 = fetcher.fetch(fragment.getContext(), deviceInfo.brand, deviceInfo.model);
                    Message.obtain(fragment.uiHandler, 1, result2).sendToTarget();

                    break;
            }
        }
    }
}
